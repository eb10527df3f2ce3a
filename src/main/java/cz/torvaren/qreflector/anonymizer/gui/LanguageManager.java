/*
 * Keeps English and Czech interface texts in two static key-to-text maps and picks between them
 * with one shared current-language field. Callers read texts through get, which looks up the
 * current language's map and falls back to the key itself. setLanguage changes the field and then
 * runs every registered listener in the order it was added, so each listener re-reads its texts
 * through get after the switch. All state is static and shared by every caller.
 */
package cz.torvaren.qreflector.anonymizer.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageManager {
    /**
     * Only these two values exist, and get treats anything other than CZ, including null, as
     * English.
     */
    public enum Language { EN, CZ }
    /**
     * Starts as EN, so get returns English texts until setLanguage is first called.
     */
    private static Language currentLanguage = Language.EN;
    /**
     * Runnables registered through addListener, kept for the life of the class and run in
     * insertion order on each language change.
     */
    private static final List<Runnable> listeners = new ArrayList<>();

    /**
     * English texts under dotted keys grouped by screen prefix ("nav.", "anon.", "viewer.",
     * "help.").
     */
    private static final Map<String, String> en = new HashMap<>();
    /**
     * Czech texts under the same keys as en; a key missing here falls back to the key string, not
     * to the English text.
     */
    private static final Map<String, String> cz = new HashMap<>();

    static {
        // --- ENGLISH (Default) ---
        en.put("nav.anonymize", "Anonymize Report");
        en.put("nav.viewer", "Mapping Viewer");
        en.put("nav.help", "Help");

        en.put("anon.title", "Anonymize Scanner Report");
        en.put("anon.input", "Input Report:");
        en.put("anon.output", "Output File:");
        en.put("anon.browse", "Browse...");
        en.put("anon.scanner", "Scanner Type:");
        en.put("anon.chooseScanner", "Choose Scanner...");
        en.put("anon.reversible", "Enable Reversible Mode (Generate Mapping JSON)");
        en.put("anon.mappingFile", "Mapping File:");
        en.put("anon.password", "Password:");
        en.put("anon.passwordPrompt", "Leave empty for plain text JSON...");
        en.put("anon.generate", "Generate");
        en.put("anon.btnRun", "ANONYMIZE REPORT");
        en.put("anon.dragDropHint", "💡 Tip: You can drag & drop the report file anywhere onto this window.");

        en.put("viewer.title", "Mapping Viewer (JSON)");
        en.put("viewer.selectJson", "Select mapping.json file...");
        en.put("viewer.pwdPrompt", "Password (if encrypted)");
        en.put("viewer.loadBtn", "Load Map");
        en.put("viewer.searchPrompt", "🔍 Search in Original or Anonymized values...");
        en.put("viewer.colOrigIp", "Original IP");
        en.put("viewer.colAnonIp", "Anonymized IP");
        en.put("viewer.colOrigHost", "Original Hostname / NetBIOS");
        en.put("viewer.colAnonHost", "Anonymized Hostname");
        en.put("viewer.dragDropHint", "💡 Tip: You can drag & drop the mapping JSON file anywhere onto this window.");

        en.put("help.title", "qReflector Anonymizer Guide");
        en.put("help.anonHeader", "Anonymize Report");
        // One string with embedded newlines, one numbered step per line, so the widget showing it
        // must render line breaks.
        en.put("help.anonBody", "1. Select your source XML or Nessus report using Browse or Drag & Drop.\n" +
                "2. Choose the correct Scanner Type. This is crucial for accurate IP and Hostname extraction.\n" +
                "3. If you need to de-anonymize the report later, enable 'Reversible Mode'.\n" +
                "4. Generate a password and store it safely.\n" +
                "5. Click Anonymize to process the file.");
        en.put("help.viewHeader", "Mapping Viewer");
        en.put("help.viewBody", "1. Use this tool to safely inspect generated .json mapping files.\n" +
                "2. Select or Drag & Drop the JSON file.\n" +
                "3. If the file was encrypted, enter the Password.\n" +
                "4. Use the full-text search bar to find original or pseudo names.");

        // --- CZECH ---
        cz.put("nav.anonymize", "Anonymizovat Report");
        cz.put("nav.viewer", "Prohlížeč Mapování");
        cz.put("nav.help", "Nápověda");

        cz.put("anon.title", "Anonymizace Skenovacího Reportu");
        cz.put("anon.input", "Vstupní Report:");
        cz.put("anon.output", "Výstupní Soubor:");
        cz.put("anon.browse", "Procházet...");
        cz.put("anon.scanner", "Typ Skeneru:");
        cz.put("anon.chooseScanner", "Vyber skener...");
        cz.put("anon.reversible", "Povolit reverzní režim (Generovat JSON mapování)");
        cz.put("anon.mappingFile", "Soubor Mapování:");
        cz.put("anon.password", "Heslo:");
        cz.put("anon.passwordPrompt", "Ponechte prázdné pro čitelný JSON...");
        cz.put("anon.generate", "Generovat");
        cz.put("anon.btnRun", "ANONYMIZOVAT REPORT");
        cz.put("anon.dragDropHint", "💡 Tip: Vstupní soubor můžete přetáhnout myší (Drag & Drop) kamkoliv do okna.");

        cz.put("viewer.title", "Prohlížeč Mapování (JSON)");
        cz.put("viewer.selectJson", "Vyberte soubor mapping.json...");
        cz.put("viewer.pwdPrompt", "Heslo (pokud je zašifrováno)");
        cz.put("viewer.loadBtn", "Načíst Mapu");
        cz.put("viewer.searchPrompt", "🔍 Hledat v původních nebo anonymizovaných hodnotách...");
        cz.put("viewer.colOrigIp", "Původní IP");
        cz.put("viewer.colAnonIp", "Anonymizovaná IP");
        cz.put("viewer.colOrigHost", "Původní Hostname / NetBIOS");
        cz.put("viewer.colAnonHost", "Anonymizovaný Hostname");
        cz.put("viewer.dragDropHint", "💡 Tip: Soubor JSON můžete přetáhnout myší (Drag & Drop) kamkoliv do okna.");

        cz.put("help.title", "Nápověda pro qReflector Anonymizer");
        cz.put("help.anonHeader", "Anonymizace Reportu");
        cz.put("help.anonBody", "1. Vyberte zdrojový XML nebo Nessus report pomocí tlačítka Procházet nebo Drag & Drop.\n" +
                "2. Zvolte správný Typ Skeneru. To je klíčové pro přesnou detekci IP a Hostnamů.\n" +
                "3. Pokud budete chtít report později de-anonymizovat, povolte 'Reverzní režim'.\n" +
                "4. Vygenerujte heslo a bezpečně si ho uložte.\n" +
                "5. Klikněte na Anonymizovat Report pro zpracování.");
        cz.put("help.viewHeader", "Prohlížeč Mapování");
        cz.put("help.viewBody", "1. Slouží k bezpečné prohlídce vygenerovaných .json souborů mapování.\n" +
                "2. Vyberte nebo přetáhněte JSON soubor.\n" +
                "3. Pokud byl soubor zašifrován, zadejte heslo.\n" +
                "4. Použijte vyhledávací pole pro rychlé nalezení konkrétních aktiv.");
    }

    /**
     * With CZ selected, get("anon.browse") returns "Procházet..."; get("no.such.key") returns
     * "no.such.key" in either language, so a mistyped key shows up as raw text instead of failing.
     */
    public static String get(String key) {
        Map<String, String> map = currentLanguage == Language.CZ ? cz : en;
        return map.getOrDefault(key, key);
    }

    public static Language getLanguage() { return currentLanguage; }

    /**
     * The field is set before notifying so listeners already see the new language; listeners run
     * even when lang equals the current language.
     */
    public static void setLanguage(Language lang) {
        currentLanguage = lang;
        notifyListeners();
    }

    /**
     * No duplicate check: adding the same Runnable twice makes it run twice per change.
     */
    public static void addListener(Runnable listener) { listeners.add(listener); }
    /**
     * Listeners run synchronously on the caller's thread; an exception from one skips the rest and
     * propagates to setLanguage's caller, and a listener must not call addListener while this loop
     * runs.
     */
    private static void notifyListeners() { for (Runnable r : listeners) r.run(); }
}
