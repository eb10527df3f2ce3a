/*
 * Builds a tab that loads a mapping file, optionally password-encrypted, through MappingImporter
 * and shows its IP pairs and hostname pairs in two side-by-side two-column tables. A path reaches
 * the path field by typing, the file chooser or drag and drop, and a drop triggers the same load
 * handler by firing the load button. Loading replaces the contents of two backing lists, while the
 * tables show filtered views of them whose shared predicate the search field sets. All visible
 * texts come from LanguageManager and are refreshed through a listener registered in the
 * constructor.
 */
package cz.torvaren.qreflector.anonymizer.gui;

import cz.torvaren.qreflector.anonymizer.crypto.MappingData;
import cz.torvaren.qreflector.anonymizer.crypto.MappingImporter;

import java.io.File;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.crypto.AEADBadTagException;

/**
 * Each instance registers itself with LanguageManager while being built and stays in its listener
 * list afterwards.
 */
public class ViewerTab extends VBox {
    private final Label titleLabel = new Label();
    private final TextField pathField = SharedUI.createStyledTextField();
    /**
     * Created with empty text; updateLanguageTexts fills this and the other labels, prompts and
     * column headers.
     */
    private final Button browseBtn = SharedUI.createStyledButton("");
    private final PasswordField pwdField = new PasswordField();
    private final Button loadBtn = new Button();
    private final TextField searchField = SharedUI.createStyledTextField();
    private final Label dragDropHint = new Label();

    /**
     * Rows are map entries: getKey fills the first column and getValue the second.
     */
    private final TableView<Map.Entry<String, String>> ipTable = new TableView<>();
    private final TableView<Map.Entry<String, String>> hostTable = new TableView<>();
    private final TableColumn<Map.Entry<String, String>, String> ipCol1 = new TableColumn<>();
    private final TableColumn<Map.Entry<String, String>, String> ipCol2 = new TableColumn<>();
    private final TableColumn<Map.Entry<String, String>, String> hostCol1 = new TableColumn<>();
    private final TableColumn<Map.Entry<String, String>, String> hostCol2 = new TableColumn<>();

    /**
     * primaryStage is used only as the owner window of the file chooser.
     */
    public ViewerTab(Stage primaryStage) {
        setPadding(new Insets(20));
        setSpacing(12);

        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 20));
        titleLabel.setTextFill(Color.web(SharedUI.TEXT_COLOR));

        HBox loadBox = new HBox(15);
        loadBox.setAlignment(Pos.CENTER_LEFT);
        loadBox.setStyle(SharedUI.createPanelStyle());
        loadBox.setPadding(new Insets(15));

        pathField.setPrefWidth(280);
        pwdField.setPrefWidth(180);
        pwdField.setStyle("-fx-background-color: #2c3e50; -fx-text-fill: white; -fx-border-color: #555;");
        loadBtn.setStyle("-fx-background-color: " + SharedUI.ACCENT_COLOR + "; -fx-text-fill: #121a21; -fx-font-weight: bold;");
        loadBox.getChildren().addAll(pathField, browseBtn, pwdField, loadBtn);

        searchField.setPadding(new Insets(10));

        dragDropHint.setFont(Font.font("System", 12));
        dragDropHint.setTextFill(Color.web("#888888"));

        // Data lists wrapped in FilteredList for UI filtering
        ObservableList<Map.Entry<String, String>> ipData = FXCollections.observableArrayList();
        ObservableList<Map.Entry<String, String>> hostData = FXCollections.observableArrayList();

        // The tables are bound to these filtered views while loading writes to ipData and
        // hostData; the initial predicate p -> true shows every row until something is typed in
        // the search field.
        FilteredList<Map.Entry<String, String>> filteredIpData = new FilteredList<>(ipData, p -> true);
        FilteredList<Map.Entry<String, String>> filteredHostData = new FilteredList<>(hostData, p -> true);

        setupTable(ipTable, ipCol1, ipCol2, filteredIpData);
        setupTable(hostTable, hostCol1, hostCol2, filteredHostData);

        HBox tablesBox = new HBox(15, ipTable, hostTable);
        HBox.setHgrow(ipTable, Priority.ALWAYS);
        HBox.setHgrow(hostTable, Priority.ALWAYS);
        VBox.setVgrow(tablesBox, Priority.ALWAYS);

        // UI Search Logic
        searchField.textProperty().addListener((obs, oldV, newV) -> {
            // Both the search text and each entry are lowercased, so matching is a
            // case-insensitive substring test on key or value: typing "DB" keeps an entry keyed
            // "db01". Empty text shows all rows again, and the same predicate is applied to both
            // tables.
            String filter = newV.toLowerCase();
            Predicate<Map.Entry<String, String>> pred = entry ->
                    newV.isEmpty() || entry.getKey().toLowerCase().contains(filter) || entry.getValue().toLowerCase().contains(filter);
            filteredIpData.setPredicate(pred);
            filteredHostData.setPredicate(pred);
        });

        // Drag & Drop Logic
        this.setOnDragOver(event -> {
            // Any file drag is accepted as a copy so the cursor shows a drop is allowed; the
            // extension is checked only on drop.
            if (event.getDragboard().hasFiles()) event.acceptTransferModes(TransferMode.COPY);
            event.consume();
        });

        this.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;
            // Only the first dropped file is used, and only when its name ends in ".json" in any
            // letter case; otherwise the drop is reported as not completed.
            if (db.hasFiles() && !db.getFiles().isEmpty()) {
                File file = db.getFiles().get(0);
                if (file.getName().toLowerCase().endsWith(".json")) {
                    pathField.setText(file.getAbsolutePath());
                    // Firing the button reuses the load handler, so a dropped file gets the same
                    // checks and error alerts as a manual load.
                    loadBtn.fire();
                    success = true;
                }
            }
            event.setDropCompleted(success);
            event.consume();
        });

        browseBtn.setOnAction(e -> {
            FileChooser fc = new FileChooser();
            fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("JSON Files", "*.json"));
            // Returns null when the dialog is cancelled, leaving the path unchanged; choosing a
            // file does not load it until the load button is pressed.
            File file = fc.showOpenDialog(primaryStage);
            if (file != null) pathField.setText(file.getAbsolutePath());
        });

        loadBtn.setOnAction(e -> {
            // An empty path does nothing and shows no alert; a path of spaces is passed on as is.
            if (pathField.getText().isEmpty()) return;

            try {
                MappingData data = MappingImporter.importMap(new File(pathField.getText()), pwdField.getText());

                // When both maps are empty the current table contents are kept and only an alert
                // is shown.
                if (data.ips.isEmpty() && data.hostnames.isEmpty()) {
                    SharedUI.showAlert("Empty or Encrypted File", "No mapping data found. If this is an encrypted file, please provide the correct password.");
                    return;
                }

                // Clearing first makes a second load replace the previous file's rows instead of
                // appending to them.
                ipData.clear();
                hostData.clear();
                ipData.addAll(data.getDisplayIps().entrySet());
                hostData.addAll(data.getDisplayHostnames().entrySet());
                // Clearing the search text fires its listener, which resets the filter so every
                // newly loaded row is visible.
                searchField.clear();

            } catch (AEADBadTagException ex) {
                if (pwdField.getText().isEmpty()) {
                    SharedUI.showAlert("Password Required", "This file is encrypted. You must enter a password to view its contents.");
                } else {
                    SharedUI.showAlert("Decryption Failed", "Incorrect password or corrupted file.");
                }
            } catch (Exception ex) {
                // Any other failure shows the exception message and leaves the tables unchanged.
                SharedUI.showAlert("Error", "Could not load file: " + ex.getMessage());
            }
        });

        // The listener is registered first and the texts are set once immediately, so controls are
        // labelled before any language switch happens.
        LanguageManager.addListener(this::updateLanguageTexts);
        updateLanguageTexts();

        // Children are stacked top to bottom in this order inside the VBox.
        getChildren().addAll(titleLabel, loadBox, searchField, dragDropHint, tablesBox);
    }

    /**
     * Binds one table to its filtered list and two columns; clearing the columns first means a
     * repeated call does not duplicate them. Each cell gets a new read-only property from the
     * entry, and the constrained resize policy shares the table width between the two columns with
     * no spare filler column.
     */
    private void setupTable(TableView<Map.Entry<String, String>> table, TableColumn<Map.Entry<String, String>, String> c1, TableColumn<Map.Entry<String, String>, String> c2, FilteredList<Map.Entry<String, String>> data) {
        table.setItems(data);
        table.setStyle("-fx-base: " + SharedUI.PANEL_COLOR + "; -fx-control-inner-background: " + SharedUI.BG_COLOR + ";");
        c1.setCellValueFactory(p -> new SimpleStringProperty(p.getValue().getKey()));
        c2.setCellValueFactory(p -> new SimpleStringProperty(p.getValue().getValue()));
        table.getColumns().clear();
        table.getColumns().addAll(c1, c2);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Runs once from the constructor and again on every language change; the browse button reuses
     * the "anon.browse" key from the anonymize screen.
     */
    private void updateLanguageTexts() {
        titleLabel.setText(LanguageManager.get("viewer.title"));
        pathField.setPromptText(LanguageManager.get("viewer.selectJson"));
        browseBtn.setText(LanguageManager.get("anon.browse"));
        pwdField.setPromptText(LanguageManager.get("viewer.pwdPrompt"));
        loadBtn.setText(LanguageManager.get("viewer.loadBtn"));
        searchField.setPromptText(LanguageManager.get("viewer.searchPrompt"));
        dragDropHint.setText(LanguageManager.get("viewer.dragDropHint"));

        ipCol1.setText(LanguageManager.get("viewer.colOrigIp"));
        ipCol2.setText(LanguageManager.get("viewer.colAnonIp"));
        hostCol1.setText(LanguageManager.get("viewer.colOrigHost"));
        hostCol2.setText(LanguageManager.get("viewer.colAnonHost"));
    }
}
