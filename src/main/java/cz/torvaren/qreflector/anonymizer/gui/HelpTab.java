/*
 * Shows a scrollable help page with a title and two styled panels, each holding a bold header and
 * a wrapping body. The labels are created once as fields and styled by createSection, and their
 * texts come from LanguageManager keys. They are set at construction and again whenever the
 * language listener fires.
 */
package cz.torvaren.qreflector.anonymizer.gui;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class HelpTab extends ScrollPane {

    private final Label title = new Label();
    private final Label anonHeader = new Label();
    private final Label anonBody = new Label();
    private final Label viewHeader = new Label();
    private final Label viewBody = new Label();

    public HelpTab() {
        // Fitting the content to the viewport width lets the body labels wrap at that width
        // instead of widening the page into horizontal scrolling.
        setFitToWidth(true);
        setStyle("-fx-background-color: #121a21; -fx-background: #121a21; -fx-border-color: transparent;");

        VBox content = new VBox(20);
        content.setPadding(new Insets(20, 30, 20, 20));

        title.setFont(Font.font("System", FontWeight.BOLD, 24));
        title.setTextFill(Color.web(SharedUI.ACCENT_COLOR));

        content.getChildren().addAll(title,
                createSection(anonHeader, anonBody),
                createSection(viewHeader, viewBody)
        );

        setContent(content);
        // The direct call after registering fills the labels immediately, since they start empty.
        LanguageManager.addListener(this::updateLanguageTexts);
        updateLanguageTexts();
    }

    /**
     * Styles the given labels in place and wraps them in a padded panel. The labels stay the same
     * field objects, so updateLanguageTexts can change their text later without rebuilding the
     * panel.
     */
    private VBox createSection(Label header, Label body) {
        VBox box = new VBox(10);
        box.setPadding(new Insets(15));
        box.setStyle(SharedUI.createPanelStyle());

        header.setFont(Font.font("System", FontWeight.BOLD, 16));
        header.setTextFill(Color.WHITE);

        body.setTextFill(Color.web(SharedUI.TEXT_COLOR));
        body.setWrapText(true);
        body.setStyle("-fx-line-spacing: 5px; -fx-font-size: 13px;");

        box.getChildren().addAll(header, body);
        return box;
    }

    private void updateLanguageTexts() {
        title.setText(LanguageManager.get("help.title"));
        anonHeader.setText(LanguageManager.get("help.anonHeader"));
        anonBody.setText(LanguageManager.get("help.anonBody"));
        viewHeader.setText(LanguageManager.get("help.viewHeader"));
        viewBody.setText(LanguageManager.get("help.viewBody"));
    }
}
