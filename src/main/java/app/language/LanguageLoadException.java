package app.language;

/**
 * Speichert beim Erstellen die noch nicht gespeicherte Phase der alten Sprache
 */
public final class LanguageLoadException extends Exception {

    /**
     * Ist die alte Sprache nicht aktuell gespeichert, wird ihre geladene Phase gespeichert.
     *
     * @param oldLanguage die alte Sprache
     */
    public LanguageLoadException(Language oldLanguage) {
        // Building this exception has a side effect: unsaved changes of the old language's loaded
        // phase are written. oldLanguage must not be null.
        if (!oldLanguage.isUpToDate()) oldLanguage.savePhase(oldLanguage.getPhase());
    }
}
