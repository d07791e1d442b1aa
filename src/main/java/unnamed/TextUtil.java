/*
 * Splits text on one separator character and keeps empty pieces, gathering them in a Vector before
 * copying them into an array.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil {
    private TextUtil() {
    }

    /** The pieces of text between separators; "a;;b" gives "a", "" and "b". */
    public static String[] split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        for (int end = text.indexOf(separator); end != -1; end = text.indexOf(separator, start)) {
            pieces.addElement(text.substring(start, end));
            start = end + 1;
        }
        // The piece after the last separator is always added, so "a;" gives "a" and "", and text
        // with no separator gives one piece.
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
