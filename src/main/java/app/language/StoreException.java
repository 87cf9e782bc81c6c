/*
 * Runtime exception for record store failures. A byte type code only picks the message text, and
 * the cause is kept in its own field and returned by getRootCause.
 */
package app.language;

/**
 * Exception, die geworfen wird, wenn Zugriff auf Datenstore nicht klappt
 */
public final class StoreException extends RuntimeException {

    private Exception cause = null;

    static final byte GENERAL_ERROR = 0;
    static final byte STORE_FULL = 1;
    static final byte NOT_FOUND = 2;
    static final byte STORE_NOT_OPEN = 3;
    static final byte RECORD_INVALID = 4;

    /**
     * Codes without a case fall to the default, so RECORD_INVALID reads as "unbestimmt (4)".
     */
    private final static String describeType(byte type) {
        String result = "In der Datenbank wurde ein Fehler des Typs '";
        switch (type) {
            case StoreException.STORE_FULL:
                result = result + "Datenbank ist voll";
                break;
            case StoreException.NOT_FOUND:
                result = result + "Datei wurde nicht gefunden";
                break;
            case StoreException.STORE_NOT_OPEN:
                result = result + "Datei ist nicht geöffnet";
                break;
            case StoreException.GENERAL_ERROR:
                result = result + "allgemein";
                break;
            default:
                result = result + "unbestimmt (" + type + ")";
        }
        result = result + "' ausgelöst.";
        return result;
    }

    /**
     * Used when closing a store fails; it carries no cause.
     */
    public StoreException() {
        super(StoreException.describeType(StoreException.GENERAL_ERROR));
        this.cause = null;
    }

    public StoreException(byte type, Exception cause) {
        super(StoreException.describeType(type));
        this.cause = cause;
    }

    public final Exception getRootCause() {
        // A missing cause is replaced once by a placeholder exception, so callers never get null.
        if (cause==null) {cause = new Exception("Keine Ursache angegeben.");}
        return cause;
    }
}
