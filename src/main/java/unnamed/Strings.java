package unnamed;

import java.util.Vector;

/**
 * The string table of the chosen language. A language ships as one UTF-8 text file,
 * LanguageScreen.langPath followed by its id (see LocaleTable), with one entry per line: the
 * language's name; whether its link menu entry is on (1 or 0); whether its exit link is on; the
 * link entry's text; that text in the demo; the link's address; then the strings from id 0 on.
 * A "\n" in a line stands for a line break.
 */
public final class Strings {
    /**
     * Six header lines come before string 0.
     */
    private static final int HEADER = 6;
    private static Strings instance;
    /**
     * Language id of each language in the list, in the order getLanguageNames gives them.
     */
    public static int[] languageIndexes;
    private static String[] names;

    private String[] header = new String[HEADER];
    private String[] table = new String[0];
    private int current = -1;

    /**
     * Reads only the first line of each file, the name. Ids with no file are skipped, so files 0
     * and 2 alone give languageIndexes {0, 2}.
     */
    private Strings() {
        Vector found = new Vector();
        for (int id = 0; id < LocaleTable.entries.length; id++) {
            String[] lines = readLines(Config.readBytes(LanguageScreen.langPath + id), 1);
            if (lines != null) {
                found.addElement(new Object[]{new Integer(id), lines[0]});
            }
        }
        languageIndexes = new int[found.size()];
        names = new String[found.size()];
        for (int i = 0; i < names.length; i++) {
            Object[] entry = (Object[]) found.elementAt(i);
            languageIndexes[i] = ((Integer) entry[0]).intValue();
            names[i] = (String) entry[1];
        }
    }

    public static Strings getInstance() {
        if (instance == null) {
            instance = new Strings();
        }
        return instance;
    }

    public static String get(int id) {
        String[] table = getInstance().table;
        // An id out of range or without an entry gives "" and never null.
        return (id >= 0 && id < table.length && table[id] != null) ? table[id] : "";
    }

    /**
     * The language id of the language with that name, or -1.
     */
    public static int findLanguage(String name) {
        // Makes sure names is filled before the loop reads it.
        getInstance();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return languageIndexes[i];
            }
        }
        return -1;
    }

    /**
     * True when no choice is left to make: a language was chosen before, or only one ships.
     */
    public final boolean hasLanguages() {
        return savedLanguage() != -1 || names.length == 1;
    }

    public final int getCurrentLanguage() {
        int saved = savedLanguage();
        // With no saved choice, the first language found is used; this needs at least one language
        // file.
        return saved != -1 ? saved : languageIndexes[0];
    }

    public final String[] getLanguageNames() {
        return names;
    }

    public final int getLanguageCount() {
        return names.length;
    }

    /**
     * Reads the strings of language id from path + id, or from data when it is given, and keeps
     * the choice for the next start.
     */
    public final void loadLanguage(String path, byte[] data, int id) {
        // When data is given, path + id is not read.
        String[] lines = readLines(data != null ? data : Config.readBytes(path + id), Integer.MAX_VALUE);
        // When there is no file, the current table, the language id and the saved choice all stay
        // as they were.
        if (lines == null) {
            return;
        }
        // A file needs at least the six header lines, or the copy throws.
        System.arraycopy(lines, 0, header, 0, HEADER);
        table = new String[lines.length - HEADER];
        System.arraycopy(lines, HEADER, table, 0, table.length);
        current = id;
        // The id is kept as one byte, which savedLanguage reads back.
        Config.saveRecord("language", new byte[]{(byte) id}, 1);
    }

    /**
     * Whether the language turns on its link menu entry (true) or its exit link (false).
     */
    public final boolean checkRestart(boolean menuEntry) {
        // False before any language has loaded. Only the exact text "1" turns the entry on.
        return current != -1 && header[menuEntry ? 1 : 2].equals("1");
    }

    public final String getHint(int id, boolean demo) {
        // The id is not used; the text comes from the header of the language loaded.
        return header[demo ? 4 : 3];
    }

    public final String getShortHint(int id) {
        return header[5];
    }

    private static int savedLanguage() {
        byte[] record = Config.loadRecord("language", 1);
        if (record == null) {
            return -1;
        }
        // A saved id counts only while a file for that language is still found.
        for (int i = 0; i < languageIndexes.length; i++) {
            if (languageIndexes[i] == record[0]) {
                return record[0];
            }
        }
        return -1;
    }

    /**
     * The first max lines of the UTF-8 text, or null when there is none.
     */
    static String[] readLines(byte[] data, int max) {
        if (data == null) {
            return null;
        }
        String text = Config.fromUtf8(data, 0, data.length);
        Vector lines = new Vector();
        int start = 0;
        // Using <= rather than < means a trailing newline gives one last empty line, so "a\nb\n"
        // gives "a", "b", "". With max 1 only the name is read.
        while (start <= text.length() && lines.size() < max) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Lines ending in CRLF lose their CR.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // The two characters backslash and n become a real line break.
            lines.addElement(HudPanel.replaceAll(line, "\\n", "\n"));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
