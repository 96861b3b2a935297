package unnamed;

/**
 * Code of each language id: the strings file of id i is LanguageScreen.langPath + i, and the
 * event animation of a language is event-CODE.doi.
 */
public final class LocaleTable {
    /**
     * The index is the language id, so reordering changes what a stored id selects.
     */
    public static final String[] entries = {"en", "fr", "de", "it", "es", "pt"};

    private LocaleTable() {
    }
}
