package app.language;

/**
 * Wird geworfen, wenn ein einstellbares Attribut als Wert ein Zeichen enthält, das aktuell nicht gespeichert werden soll.
 */
public final class ForbiddenCharException extends IllegalArgumentException {
    /**
     * This exception is unchecked, as a subclass of IllegalArgumentException, so the LanguageEntry
     * constructor throws it without declaring it.
     */
    public ForbiddenCharException(String problem) {
        super(problem);
    }
}
