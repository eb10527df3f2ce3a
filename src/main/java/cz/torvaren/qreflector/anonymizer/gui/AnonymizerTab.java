/*
 * Builds a JavaFX tab that collects a scanner report path, an output path, a scanner type and
 * optional reversible-mapping settings, then anonymizes the report on a background thread.
 * Browsing for an input file and dropping one on the tab both go through populateInputFile, which
 * also proposes output and mapping paths next to the input. The run button reads every setting on
 * the JavaFX thread and disables itself. The worker thread then picks a parser, writes the output,
 * optionally exports the mapping, and sends log lines and the button re-enable back through
 * Platform.runLater. All visible texts start empty and are filled by updateLanguageTexts, at
 * construction and on every LanguageManager change.
 */
package cz.torvaren.qreflector.anonymizer.gui;

import cz.torvaren.qreflector.anonymizer.crypto.MappingExporter;
import cz.torvaren.qreflector.anonymizer.scanners.AbstractScannerParser;
import cz.torvaren.qreflector.anonymizer.scanners.NessusParser;
import cz.torvaren.qreflector.anonymizer.scanners.OpenVasParser;
import cz.torvaren.qreflector.anonymizer.scanners.QualysParser;

import java.io.File;
import java.security.SecureRandom;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Controls kept as fields are the ones relabeled in updateLanguageTexts; the path fields and the
 * log area are constructor locals, reached by the handler lambdas that capture them.
 */
public class AnonymizerTab extends VBox {

    private final Label titleLabel = new Label();
    private final Label inputLabel = SharedUI.createStyledLabel("");
    private final Label outputLabel = SharedUI.createStyledLabel("");
    private final Button inputBrowseBtn = SharedUI.createStyledButton("");
    private final Button outputBrowseBtn = SharedUI.createStyledButton("");
    private final Label scannerLabel = SharedUI.createStyledLabel("");
    private final CheckBox reversibleCheck = new CheckBox();
    private final Label mapLabel = SharedUI.createStyledLabel("");
    private final Button mapBrowseBtn = SharedUI.createStyledButton("");
    private final Label passwordLabel = SharedUI.createStyledLabel("");
    private final TextField passwordField = SharedUI.createStyledTextField();
    private final Button generatePwdBtn = SharedUI.createStyledButton("");
    private final Button runBtn = new Button();
    private final Label dragDropHint = new Label();
    private final ComboBox<String> scannerComboBox = new ComboBox<>();

    public AnonymizerTab(Stage primaryStage) {
        setPadding(new Insets(20));
        setSpacing(12);

        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 20));
        titleLabel.setTextFill(Color.web(SharedUI.TEXT_COLOR));

        // --- INPUT FILE GRID ---
        GridPane fileGrid = new GridPane();
        fileGrid.setHgap(15);
        fileGrid.setVgap(12);
        fileGrid.setStyle(SharedUI.createPanelStyle());
        fileGrid.setPadding(new Insets(15));

        // These locals are passed into populateInputFile, because that method is not a lambda and
        // cannot capture them.
        TextField inputPathField = SharedUI.createStyledTextField();
        TextField outputPathField = SharedUI.createStyledTextField();

        fileGrid.add(inputLabel, 0, 0);
        fileGrid.add(inputPathField, 1, 0);
        fileGrid.add(inputBrowseBtn, 2, 0);
        fileGrid.add(outputLabel, 0, 1);
        fileGrid.add(outputPathField, 1, 1);
        fileGrid.add(outputBrowseBtn, 2, 1);
        GridPane.setHgrow(inputPathField, Priority.ALWAYS);
        GridPane.setHgrow(outputPathField, Priority.ALWAYS);

        // --- SETTINGS BOX ---
        VBox settingsBox = new VBox(12);
        settingsBox.setStyle(SharedUI.createPanelStyle());
        settingsBox.setPadding(new Insets(15));

        HBox scannerBox = new HBox(15);
        scannerBox.setAlignment(Pos.CENTER_LEFT);

        // --- CUSTOM DROPDOWN MENU ---
        scannerComboBox.getItems().addAll("Nessus", "Qualys", "OpenVAS");
        scannerComboBox.setStyle("-fx-background-color: #2c3e50; -fx-border-color: #555; -fx-border-radius: 3; -fx-pref-width: 150px;");

        // Dark theme for the dropdown button text: grey prompt, bold white selection
        scannerComboBox.setButtonCell(new ListCell<>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(scannerComboBox.getPromptText());
                    setTextFill(Color.web("#888888")); // Placeholder text color
                } else {
                    setText(item);
                    setTextFill(Color.WHITE); // Selected text color
                    setFont(Font.font("System", FontWeight.BOLD, 13)); // MAKES THE TEXT BOLD
                }
            }
        });

        scannerBox.getChildren().addAll(scannerLabel, scannerComboBox);

        reversibleCheck.setTextFill(Color.web(SharedUI.TEXT_COLOR));

        // --- REVERSIBLE ANONYMIZATION SECTION ---
        VBox reversibleMenu = new VBox(12);
        reversibleMenu.setPadding(new Insets(10, 0, 0, 10));
        reversibleMenu.setStyle("-fx-border-color: #333; -fx-border-width: 0 0 0 2; -fx-padding: 0 0 0 15;");
        // The menu starts both invisible and unmanaged, so it takes no space in the settings panel
        // until the checkbox is ticked; hiding it alone would leave an empty gap.
        reversibleMenu.setVisible(false);
        reversibleMenu.setManaged(false);

        GridPane mapGrid = new GridPane();
        mapGrid.setHgap(15);
        mapGrid.setVgap(12);

        TextField mapPathField = SharedUI.createStyledTextField();
        mapGrid.add(mapLabel, 0, 0);
        mapGrid.add(mapPathField, 1, 0);
        mapGrid.add(mapBrowseBtn, 2, 0);
        GridPane.setHgrow(mapPathField, Priority.ALWAYS);

        HBox passwordBox = new HBox(15);
        passwordBox.setAlignment(Pos.CENTER_LEFT);
        passwordField.setPrefWidth(250);
        passwordBox.getChildren().addAll(passwordLabel, passwordField, generatePwdBtn);

        reversibleMenu.getChildren().addAll(mapGrid, passwordBox);

        // Visible and managed are switched together from the same checkbox state, so the panel
        // grows and shrinks with the menu.
        reversibleCheck.setOnAction(e -> {
            reversibleMenu.setVisible(reversibleCheck.isSelected());
            reversibleMenu.setManaged(reversibleCheck.isSelected());
        });

        settingsBox.getChildren().addAll(scannerBox, reversibleCheck, reversibleMenu);

        // --- RUN ACTION & LOGS ---
        runBtn.setFont(Font.font("System", FontWeight.BOLD, 14));
        runBtn.setMaxWidth(Double.MAX_VALUE);
        runBtn.setStyle("-fx-background-color: #00a8b5; -fx-text-fill: #121a21; -fx-padding: 12; -fx-background-radius: 5;");

        dragDropHint.setFont(Font.font("System", 12));
        dragDropHint.setTextFill(Color.web("#888888"));

        TextArea logArea = new TextArea();
        logArea.setEditable(false);
        logArea.setPrefRowCount(5);
        logArea.setStyle("-fx-control-inner-background: #121a21; -fx-text-fill: #00a8b5; -fx-border-color: #333; -fx-font-family: monospace;");

        // --- DRAG AND DROP LOGIC ---
        setOnDragOver(event -> {
            if (event.getDragboard().hasFiles()) event.acceptTransferModes(TransferMode.COPY);
            event.consume();
        });

        // Only the first dropped file is used, and only if its lowercased name ends in .xml or
        // .nessus; for example, "SCAN.NESSUS" is accepted and also selects Nessus. An .xml file
        // leaves the scanner choice as it was. Any other file reports the drop as not completed.
        setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasFiles() && !db.getFiles().isEmpty()) {
                File file = db.getFiles().get(0);
                String name = file.getName().toLowerCase();
                if (name.endsWith(".xml") || name.endsWith(".nessus")) {
                    populateInputFile(file, inputPathField, outputPathField, mapPathField);
                    if (name.endsWith(".nessus")) {
                        scannerComboBox.setValue("Nessus");
                    }
                    success = true;
                }
            }
            event.setDropCompleted(success);
            event.consume();
        });

        // --- BROWSE LOGIC ---
        inputBrowseBtn.setOnAction(e -> {
            FileChooser fc = new FileChooser();
            fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Reports", "*.xml", "*.nessus"));
            File file = fc.showOpenDialog(primaryStage);
            if (file != null) populateInputFile(file, inputPathField, outputPathField, mapPathField);
        });

        outputBrowseBtn.setOnAction(e -> {
            FileChooser fc = new FileChooser();
            fc.setTitle("Save Anonymized Report");

            String selectedScanner = scannerComboBox.getValue();
            String forcedExtension = ".xml";
            String filterName = "XML Files";

            // The forced extension is .nessus when Nessus is selected or the input ends in
            // .nessus, so a Nessus selection wins even over an .xml input; otherwise it is .xml.
            if ("Nessus".equals(selectedScanner) || inputPathField.getText().toLowerCase().endsWith(".nessus")) {
                forcedExtension = ".nessus";
                filterName = "Nessus Files";
            }

            // An existing output path seeds the dialog: its folder is used only if it exists, and
            // its last extension is swapped for the forced one. For example, "anonymized_scan.xml"
            // with Nessus selected becomes "anonymized_scan.nessus". The dotIndex > 0 test keeps a
            // leading-dot name such as ".report" whole.
            String currentPath = outputPathField.getText();
            if (!currentPath.isEmpty()) {
                File currentFile = new File(currentPath);
                if (currentFile.getParentFile() != null && currentFile.getParentFile().exists()) {
                    fc.setInitialDirectory(currentFile.getParentFile());
                }
                String fileName = currentFile.getName();
                int dotIndex = fileName.lastIndexOf('.');
                if (dotIndex > 0) fileName = fileName.substring(0, dotIndex);
                fc.setInitialFileName(fileName + forcedExtension);
            }

            fc.getExtensionFilters().clear();
            // Only the forced extension is offered as a filter, so the save dialog matches the
            // format the parser will write.
            fc.getExtensionFilters().add(new FileChooser.ExtensionFilter(filterName, "*" + forcedExtension));

            File f = fc.showSaveDialog(primaryStage);
            if (f != null) {
                String path = f.getAbsolutePath();
                // The chosen path is made to end in the forced extension, with a case-insensitive
                // check, so "out" becomes "out.xml" while "OUT.XML" is kept as it is.
                if (!path.toLowerCase().endsWith(forcedExtension)) {
                    path += forcedExtension;
                }
                outputPathField.setText(path);
            }
        });

        // Works like the output dialog, except that the current file name is offered unchanged and
        // .json is the only extension, appended if missing.
        mapBrowseBtn.setOnAction(e -> {
            FileChooser fc = new FileChooser();
            fc.setTitle("Save Mapping File");
            String currentPath = mapPathField.getText();
            if (!currentPath.isEmpty()) {
                File currentFile = new File(currentPath);
                if (currentFile.getParentFile() != null && currentFile.getParentFile().exists()) {
                    fc.setInitialDirectory(currentFile.getParentFile());
                }
                fc.setInitialFileName(currentFile.getName());
            }
            fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("JSON Files", "*.json"));

            File f = fc.showSaveDialog(primaryStage);
            if (f != null) {
                String path = f.getAbsolutePath();
                if (!path.toLowerCase().endsWith(".json")) path += ".json";
                mapPathField.setText(path);
            }
        });

        // Builds a 16-character password from a 70-character alphabet (26 upper, 26 lower, 10
        // digits, 8 symbols), drawing each character uniformly with SecureRandom. That gives about
        // 16 × log2(70) ≈ 98 bits. It overwrites whatever is in the password field.
        generatePwdBtn.setOnAction(e -> {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*";
            SecureRandom rnd = new SecureRandom();
            StringBuilder sb = new StringBuilder(16);
            for (int i = 0; i < 16; i++) sb.append(chars.charAt(rnd.nextInt(chars.length())));
            passwordField.setText(sb.toString());
        });

        // --- EXECUTE ---
        runBtn.setOnAction(e -> {
            // An empty input path is ignored silently, while a missing scanner type gets an alert
            // below.
            if(inputPathField.getText().isEmpty()) return;

            // Dropdown not selected
            if (scannerComboBox.getValue() == null) {
                SharedUI.showAlert("Missing Scanner Type", "Please select a scanner type (Nessus, Qualys, OpenVAS) before running.");
                return;
            }

            logArea.appendText("Starting " + scannerComboBox.getValue() + " anonymization...\n");
            // The button is disabled before the worker starts, so a second click cannot launch a
            // parallel run; only the worker's finally block enables it again.
            runBtn.setDisable(true);

            // The settings are read here, on the JavaFX thread, so edits made during the run don't
            // reach it.
            String scannerName = scannerComboBox.getValue();
            File inputFile = new File(inputPathField.getText());
            File outputFile = new File(outputPathField.getText());
            boolean reversible = reversibleCheck.isSelected();
            // The mapping file and password are captured even when reversible mode is off; they
            // are used only if reversible is true.
            File mapFile = new File(mapPathField.getText());
            String password = passwordField.getText();

            // The work runs off the JavaFX thread to keep the window responsive. Every control
            // change made from this thread is posted through Platform.runLater, because JavaFX
            // controls may only be changed on their own thread.
            new Thread(() -> {
                try {
                    // Instantiate the correct parser. Any name not listed throws
                    // IllegalStateException, which ends up in the log.
                    AbstractScannerParser parser = switch (scannerName) {
                        case "Nessus" -> new NessusParser();
                        case "Qualys" -> new QualysParser();
                        case "OpenVAS" -> new OpenVasParser();
                        default -> throw new IllegalStateException("Unknown scanner");
                    };

                    // Run the parser
                    parser.parseAndAnonymize(inputFile, outputFile);

                    Platform.runLater(() -> logArea.appendText("SUCCESS: Anonymized XML saved.\n"));

                    if (reversible) {
                        // If the export throws, the earlier XML success line stays in the log and
                        // is followed by the error, so a failed mapping export is visible after a
                        // successful anonymization.
                        MappingExporter.exportMap(
                                parser.getIpMap(), parser.getHostMap(),
                                parser.getPrimaryIpMap(), parser.getPrimaryHostMap(),
                                mapFile, password
                        );
                        Platform.runLater(() -> logArea.appendText("SUCCESS: Mapping JSON saved.\n"));
                    }
                } catch (Exception ex) {
                    // Only the exception message is logged; an exception without a message shows
                    // as "ERROR: null".
                    Platform.runLater(() -> logArea.appendText("ERROR: " + ex.getMessage() + "\n"));
                } finally {
                    // This runs after success or any failure, and it is queued after the log lines
                    // already posted, so the button comes back only once the messages are shown.
                    Platform.runLater(() -> runBtn.setDisable(false));
                }
            }).start();
        });

        // The listener keeps the texts current on later language changes; the direct call fills
        // them now, since every label was created with empty text.
        LanguageManager.addListener(this::updateLanguageTexts);
        updateLanguageTexts();

        getChildren().addAll(titleLabel, fileGrid, settingsBox, dragDropHint, runBtn, logArea);
    }

    /**
     * Fills the input field with the absolute path and proposes sibling output and mapping paths,
     * overwriting any earlier edits. For example, "/scans/week1.nessus" gives
     * "/scans/anonymized_week1.nessus" and "/scans/mapping_week1.json". A name without a dot keeps
     * its full name as the base and gets no extension on the output.
     */
    private void populateInputFile(File file, TextField input, TextField output, TextField map) {
        input.setText(file.getAbsolutePath());
        String originalName = file.getName();
        int dotIndex = originalName.lastIndexOf('.');
        String baseName = (dotIndex == -1) ? originalName : originalName.substring(0, dotIndex);
        String extension = (dotIndex == -1) ? "" : originalName.substring(dotIndex);

        output.setText(new File(file.getParentFile(), "anonymized_" + baseName + extension).getAbsolutePath());
        map.setText(new File(file.getParentFile(), "mapping_" + baseName + ".json").getAbsolutePath());
    }

    /**
     * The three Browse buttons share one key. The prompt set here is what the custom button cell
     * shows while no scanner is chosen.
     */
    private void updateLanguageTexts() {
        titleLabel.setText(LanguageManager.get("anon.title"));
        inputLabel.setText(LanguageManager.get("anon.input"));
        outputLabel.setText(LanguageManager.get("anon.output"));
        inputBrowseBtn.setText(LanguageManager.get("anon.browse"));
        outputBrowseBtn.setText(LanguageManager.get("anon.browse"));
        scannerLabel.setText(LanguageManager.get("anon.scanner"));

        // Sets the prompt text for the scanner dropdown
        scannerComboBox.setPromptText(LanguageManager.get("anon.chooseScanner"));

        reversibleCheck.setText(LanguageManager.get("anon.reversible"));
        mapLabel.setText(LanguageManager.get("anon.mappingFile"));
        mapBrowseBtn.setText(LanguageManager.get("anon.browse"));
        passwordLabel.setText(LanguageManager.get("anon.password"));
        passwordField.setPromptText(LanguageManager.get("anon.passwordPrompt"));
        generatePwdBtn.setText(LanguageManager.get("anon.generate"));
        runBtn.setText(LanguageManager.get("anon.btnRun"));
        dragDropHint.setText(LanguageManager.get("anon.dragDropHint"));
    }
}
