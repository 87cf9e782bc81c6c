package app.language;

import java.util.Vector;

/**
 * es sind Methoden für die Arbeit mit Strings
 */
public final class StringUtils {

    /**
     * Teilt String an den Trennstellen auf und schreibt die Beiträge in einen Array
     *
     * @param separator   Cahrakter, an dem String geteilt werden soll
     * @param joinedArray String, der geteilt werden soll
     * @param keepEmpty   Wenn true, werden leere Einträge trotzdem zurückgegeben. Wenn false, werden leere Einträge übersprungen
     * @return Array
     */
    public static final String[] split(String separator, String joinedArray, boolean keepEmpty) {
        // Splits on every occurrence of the separator string. With keepEmpty, empty pieces at the
        // start, middle and end are kept: split(",", "a,,b", true) gives ["a", "", "b"], and with
        // false it gives ["a", "b"]. A null argument throws NullPointerException.
        Vector result = new Vector();
        int pos = joinedArray.length();

        while (pos >= 0) {
            int content = joinedArray.indexOf(separator);

            if (content > 0) {
                result.addElement(joinedArray.substring(0, content));
            }
            if (content == 0 && keepEmpty) {
                result.addElement("");
            }
            if (content >= 0) {
                if (content == pos) {
                    joinedArray = "";
                } else {
                    joinedArray = joinedArray.substring(content + separator.length());
                }
                pos = joinedArray.length();
            } else {
                // An empty remainder is added only with keepEmpty. This is what produces trailing
                // empty entries: "a," with keepEmpty gives ["a", ""], and "" gives [""].
                if (pos == 0 && keepEmpty) {
                    result.addElement(joinedArray);
                }
                if (pos != 0) {
                    result.addElement(joinedArray);
                }
                break;
            }
        }

        String[] stringResult = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            stringResult[i] = (String) result.elementAt(i);
        }
        return stringResult;
    }

    /**
     * Fügt mehrere Strings zu einem String zusammen. Leere Einträge werden ausgelassen.
     *
     * @param separator   Der Joiner, der zwischen Beiträge eingefügt werden soll
     * @param array       String Array
     * @param skipEmpties wird nicht ausgewertet
     * @return String oder {tt}null{/tt}, wenn kein Eintrag vorhanden ist
     */
    public static final String join(String separator, String[] array, boolean skipEmpties) {
        // Null and empty entries are always skipped, whatever skipEmpties says. For example,
        // join("-", {"a", "", "b"}, x) gives "a-b".
        String joined = null;
        if (array != null && array.length > 0) {
            boolean first = true;
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null && array[i].length() >= 1) {
                    if (first) {
                        joined = array[i];
                        first = false;
                    } else {
                        joined = joined + separator + array[i];
                    }
                }
            }
        }
        return joined;
    }

    /**
     * The array elements must not be null. A null value matches nothing.
     */
    public static final int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a new array that is one element longer, and the input array is not changed. A null
     * array throws NullPointerException.
     */
    public static final String[] append(String[] array, String newString) {
        Vector newValue = toVector(array);
        newValue.addElement(newString);
        return toArray(newValue);
    }

    /**
     * Keeps array[i] wherever selector[i] is true, in order. For example, {"a", "b", "c"} with
     * {true, false, true} gives {"a", "c"}.
     */
    public static final String[] filter(String[] array, boolean[] selector) {
        Vector newValue = new Vector();
        if (array.length != selector.length) {
            throw new IllegalArgumentException("Die Anzahl der zu vergleichenden Elemente stimmt nicht mit der Anzahl der Kriterien");
        }
        for (int i = 0; i < selector.length; i++) {
            if (selector[i]) {
                newValue.addElement(array[i]);
            }
        }
        return toArray(newValue);
    }

    public static final Vector toVector(String[] elements) {
        Vector vector = new Vector();
        for (int i = 0; i < elements.length; i++) {
            vector.addElement(elements[i]);
        }
        return vector;
    }

    /**
     * Every element must be a String, otherwise a ClassCastException is thrown.
     */
    private static String[] toArray(Vector elements) {
        String[] array = new String[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            array[i] = (String) elements.elementAt(i);
        }
        return array;
    }

}
