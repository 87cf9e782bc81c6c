/*
 * Wraps a checked UnsupportedEncodingException in an unchecked exception whose message names UTF-8
 * and carries the original message.
 */
package app.language;

import java.io.UnsupportedEncodingException;

/**
 * Wird geworfen, wenn eine UnsupportedEncodingException auftritt.
 */

public final class EncodingException extends RuntimeException {
    public EncodingException(UnsupportedEncodingException uee) {
        super("System unterstützt die Kodierung UTF-8 nicht! Fehlermeldung: " + uee.getMessage());
    }
}
