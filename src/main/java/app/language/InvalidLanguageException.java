package app.language;

/**
 * Wird geworfen, wenn ein Sprachname ungültig ist
 */
public final class InvalidLanguageException extends Exception {

    /**
     * The message joins the rejected name with the given reason. A null name appears in the text
     * as "null".
     */
    public InvalidLanguageException(String name, String problem) {
       super("Die Sprache " + name + " ist ungültig. " + problem);
    }

}
