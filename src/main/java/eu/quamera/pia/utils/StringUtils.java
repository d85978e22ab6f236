/*
 * Helpers that strip the form's formatting and cut substrings without index errors.
 */
package eu.quamera.pia.utils;

/** Text helpers for the card form. */
public final class StringUtils {

    private StringUtils() {
    }

    /** The content without the form's formatting: the spaces of a card number, the slash of a date. */
    public static String cleanPatternFromContent(String content) {
        // "12/25" becomes "1225"; every whitespace character, tabs included, is removed, not only
        // spaces.
        return content.replaceAll("[\\s/]", "");
    }

    /** substring with the bounds kept inside the text. */
    public static String safeSubString(String text, int start, int end) {
        // Both bounds are clamped into 0..length and end is kept at least as large as start: for
        // "abc", (1, 10) gives "bc" and (5, 2) gives "".
        int from = Math.max(0, Math.min(start, text.length()));
        return text.substring(from, Math.max(from, Math.min(end, text.length())));
    }
}
