/*
 * Supplies the dark color palette and static factories that build uniformly styled JavaFX labels,
 * text fields, buttons, panel style strings and a warning dialog for the tabs to share.
 */
package cz.torvaren.qreflector.anonymizer.gui;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class SharedUI {

    // Color Palette
    public static final String BG_COLOR = "#121a21";
    public static final String PANEL_COLOR = "#1e272e";
    public static final String ACCENT_COLOR = "#00a8b5";
    public static final String TEXT_COLOR = "#e0e0e0";

    /**
     * Returns inline CSS for container panels; the border rgba(0, 168, 181, 0.3) is ACCENT_COLOR
     * (#00a8b5 = 0,168,181) at 30% opacity, written out separately, so changing ACCENT_COLOR does
     * not change it.
     */
    public static String createPanelStyle() {
        return "-fx-background-color: " + PANEL_COLOR + "; " +
                "-fx-border-color: rgba(0, 168, 181, 0.3); " +
                "-fx-border-radius: 8; " +
                "-fx-background-radius: 8;";
    }

    public static Label createStyledLabel(String text) {
        Label label = new Label(text);
        label.setTextFill(Color.web(TEXT_COLOR));
        label.setFont(Font.font("System", FontWeight.SEMI_BOLD, 12));
        // Keeps the label at least 110 px wide even for short texts.
        label.setMinWidth(110);
        return label;
    }

    public static TextField createStyledTextField() {
        TextField tf = new TextField();
        tf.setStyle("-fx-background-color: #2c3e50; -fx-text-fill: white; -fx-border-color: #555; -fx-border-radius: 3; -fx-font-size: 13px;");
        return tf;
    }

    public static Button createStyledButton(String text) {
        Button btn = new Button(text);
        btn.setStyle("-fx-background-color: transparent; -fx-border-color: " + ACCENT_COLOR + "; -fx-text-fill: " + ACCENT_COLOR + "; -fx-border-radius: 3; -fx-cursor: hand;");
        return btn;
    }

    /**
     * Always shows a WARNING dialog and blocks in showAndWait until the user closes it, so it must
     * be called on the JavaFX application thread.
     */
    public static void showAlert(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(title);
        // A null header drops the header area, leaving only the title bar and the message.
        alert.setHeaderText(null);

        // Custom styling for the Alert popup
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.setStyle("-fx-background-color: " + PANEL_COLOR + "; -fx-border-color: " + ACCENT_COLOR + "; -fx-border-width: 1;");
        dialogPane.setMinWidth(400);
        // Letting the minimum height follow the preferred size lets the dialog grow to fit a long
        // wrapped message.
        dialogPane.setMinHeight(Region.USE_PREF_SIZE);

        // A custom Label replaces the default content so the message wraps and uses the palette's
        // text color.
        Label contentLabel = new Label(message);
        contentLabel.setWrapText(true);
        contentLabel.setTextFill(Color.web(TEXT_COLOR));
        contentLabel.setFont(Font.font("System", 14));
        dialogPane.setContent(contentLabel);

        alert.showAndWait();
    }
}
