/*
 * Checks that switching to Czech fires a registered listener once, that keys then resolve to Czech
 * text, and that an unknown key comes back as itself.
 */
package cz.torvaren.qreflector.anonymizer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanguageManagerTest {
    @AfterEach
    void reset() {
        // The language is static state, so it is set back to English to keep it from leaking into
        // later tests.
        LanguageManager.setLanguage(LanguageManager.Language.EN);
    }

    @Test
    void switchToCzechNotifiesListenersAndTranslates() {
        List<String> seen = new ArrayList<>();
        LanguageManager.addListener(() -> seen.add(LanguageManager.get("nav.help")));

        LanguageManager.setLanguage(LanguageManager.Language.CZ);

        assertEquals(List.of("Nápověda"), seen);
        assertEquals("Prohlížeč Mapování", LanguageManager.get("nav.viewer"));
        // A key without a translation is returned unchanged.
        assertEquals("nav.other", LanguageManager.get("nav.other"));
    }
}
