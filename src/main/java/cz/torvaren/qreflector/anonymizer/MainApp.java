package cz.torvaren.qreflector.anonymizer;

import cz.torvaren.qreflector.anonymizer.gui.AnonymizerTab;
import cz.torvaren.qreflector.anonymizer.gui.HelpTab;
import cz.torvaren.qreflector.anonymizer.gui.LanguageManager;
import cz.torvaren.qreflector.anonymizer.gui.SharedUI;
import cz.torvaren.qreflector.anonymizer.gui.ViewerTab;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

/**
 * Main entry point of the qReflector Anonymizer.
 * <p>
 * This JavaFX application integrates the {@link AnonymizerTab},
 * {@link ViewerTab}, and {@link HelpTab} into a single window.
 * </p>
 * <p>
 * Supported languages: English and Czech (with manual toggle).
 * </p>
 */
public class MainApp extends Application {

    /**
     * Starts the JavaFX application.
     * <p>
     * Initializes the main window, navigation bar, and content views.
     * The navigation bar switches between Anonymize, Viewer, Help, and Language options.
     * </p>
     *
     * @param primaryStage The primary window for this application.
     */
    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle("qReflector - Anonymizer Tools");

        // A missing icon resource makes the Image constructor throw, so the catch lets startup
        // continue without an icon.
        try {
            // Try to set the application icon from resources
            Image icon = new Image(getClass().getResourceAsStream("/icon.png"));
            primaryStage.getIcons().add(icon);
        } catch (Exception e) {
            System.out.println("Ikona nebyla nalezena. Pokračuji bez ní.");
        }

        BorderPane mainLayout = new BorderPane();
        mainLayout.setStyle("-fx-background-color: #121a21;");

        // --- NAVIGATION BAR (TOP) ---
        HBox navBar = new HBox(15);
        navBar.setPadding(new Insets(15, 20, 15, 20));
        navBar.setStyle("-fx-background-color: #0b1014; -fx-border-color: #333; -fx-border-width: 0 0 1 0;");
        navBar.setAlignment(Pos.CENTER_LEFT);

        // Logo
        Label logoLabel = new Label("qReflector Tools");
        logoLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        logoLabel.setTextFill(Color.web(SharedUI.ACCENT_COLOR));
        logoLabel.setPadding(new Insets(0, 20, 0, 0));

        // Navigation Buttons
        Button btnAnonymize = new Button();
        Button btnViewer = new Button();
        Button btnHelp = new Button();

        // setActiveButton restyles only the buttons in this array, so any new navigation button
        // must be added here.
        Button[] navButtons = { btnAnonymize, btnViewer, btnHelp };
        for (Button btn : navButtons) {
            btn.setFont(Font.font("System", FontWeight.SEMI_BOLD, 14));
            btn.setStyle("-fx-background-color: transparent; -fx-text-fill: #888; -fx-cursor: hand;");
        }

        // Language Switcher (Right Aligned)
        HBox langBox = new HBox(5);
        langBox.setAlignment(Pos.CENTER_RIGHT);
        Button btnEn = new Button("EN");
        Button btnCz = new Button("CZ");
        for (Button b : new Button[] { btnEn, btnCz }) {
            b.setFont(Font.font("System", FontWeight.BOLD, 12));
            b.setStyle("-fx-background-color: transparent; -fx-text-fill: #888; -fx-cursor: hand;");
        }
        // These handlers only change the language. The visible text is refreshed by the listener
        // registered below.
        btnEn.setOnAction(e -> LanguageManager.setLanguage(LanguageManager.Language.EN));
        btnCz.setOnAction(e -> LanguageManager.setLanguage(LanguageManager.Language.CZ));

        // Spacer
        Region spacer = new Region();
        // Children are laid out left to right. The growing spacer pushes langBox to the right
        // edge, so it must stay between the navigation buttons and langBox.
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // The separator must stay at index 1, because the next line casts that child to Label.
        langBox.getChildren().addAll(btnEn, new Label("|"), btnCz);
        ((Label) langBox.getChildren().get(1)).setTextFill(Color.web("#555"));

        navBar.getChildren().addAll(logoLabel, btnAnonymize, btnViewer, btnHelp, spacer, langBox);
        mainLayout.setTop(navBar);

        // --- CONTENT AREA ---
        AnonymizerTab anonymizerTab = new AnonymizerTab(primaryStage);
        ViewerTab viewerTab = new ViewerTab(primaryStage);
        HelpTab helpTab = new HelpTab();

        // Function to update texts
        Runnable updateTexts = () -> {
            btnAnonymize.setText(LanguageManager.get("nav.anonymize"));
            btnViewer.setText(LanguageManager.get("nav.viewer"));
            btnHelp.setText(LanguageManager.get("nav.help"));

            // Highlight active lang
            if (LanguageManager.getLanguage() == LanguageManager.Language.EN) {
                // setStyle replaces the whole inline style, so any rule that should persist, such
                // as the hand cursor, must be repeated in these strings.
                btnEn.setStyle(
                        "-fx-background-color: transparent; -fx-text-fill: #00a8b5; -fx-font-weight: bold; -fx-cursor: hand;");
                btnCz.setStyle("-fx-background-color: transparent; -fx-text-fill: #888; -fx-cursor: hand;");
            } else {
                btnCz.setStyle(
                        "-fx-background-color: transparent; -fx-text-fill: #00a8b5; -fx-font-weight: bold; -fx-cursor: hand;");
                btnEn.setStyle("-fx-background-color: transparent; -fx-text-fill: #888; -fx-cursor: hand;");
            }
        };

        // The listener handles later switches. The immediate run gives the buttons their text
        // before the window is shown.
        LanguageManager.addListener(updateTexts);
        updateTexts.run(); // Init

        // Each tab is built once and reused, so its state survives switching views. Every handler
        // restyles the buttons and swaps the center node.
        btnAnonymize.setOnAction(e -> {
            setActiveButton(btnAnonymize, navButtons);
            mainLayout.setCenter(anonymizerTab);
        });

        btnViewer.setOnAction(e -> {
            setActiveButton(btnViewer, navButtons);
            mainLayout.setCenter(viewerTab);
        });

        btnHelp.setOnAction(e -> {
            setActiveButton(btnHelp, navButtons);
            mainLayout.setCenter(helpTab);
        });

        // Initial State Setup: select the default view
        btnAnonymize.fire();

        // By this point fire() has already set Anonymize as the center view and the active button.
        Scene scene = new Scene(mainLayout, 880, 640);
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    /**
     * Buttons are matched by identity. The active one gets the accent colour and underline, and
     * the rest are reset to grey.
     */
    private void setActiveButton(Button active, Button[] allButtons) {
        for (Button btn : allButtons) {
            if (btn == active) {
                btn.setStyle(
                        "-fx-background-color: transparent; -fx-text-fill: #00a8b5; -fx-border-color: #00a8b5; -fx-border-width: 0 0 2 0; -fx-cursor: hand;");
            } else {
                btn.setStyle(
                        "-fx-background-color: transparent; -fx-text-fill: #888; -fx-border-width: 0; -fx-cursor: hand;");
            }
        }
    }

    /**
     * Main method.
     * <p>
     * Launches the JavaFX application.
     * </p>
     *
     * @param args Command line arguments provided by the JVM.
     */
    public static void main(String[] args) {
        // Launches the JavaFX application. It may be called only once per JVM, and a second call
        // throws IllegalStateException.
        launch(args);
    }
}
