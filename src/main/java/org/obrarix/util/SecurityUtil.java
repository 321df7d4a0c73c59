package org.obrarix.util;

/**
 * Methods for common security related tasks.
 */
public final class SecurityUtil {
    /** The character that "non-filterable chars" will
     * be replaced with.
     */
    private static final char REPLACEMENT_CHAR = ' ';

    /**
     * Method for filtering a string. This method
     * will replace TAB spaces, chat-key related
     * characters and carriage returns.
     * @param str the string to strip
     * @return stripped string
     */
    public static String filterStr(String str) {
        // The single-argument form also replaces carriage returns.
        return SecurityUtil.filterStr(str, true);
    }

    /**
     * Filters each string in the given array using the default filter.
     * @param arr the array to filter.
     * @return the same array, but with its elements set to a filtered copy.
     */
    public static String[] filterStrArray(String[] arr) {
        // Changes the given array in place and returns the same reference; a null element throws.
        for(int x=0;x<arr.length;x++) {
            arr[x] = SecurityUtil.filterStr(arr[x]);
        }
        return arr;
    }

    /**
     * Method for filtering a string. This method
     * will replace TAB spaces, chat-key related
     * characters and optionally carriage returns.
     * @param str the string to strip
     * @param translateNewLines translate carriage returns to whitespace
     * @return stripped string
     */
    public static String filterStr(String str, boolean translateNewLines) {
        // Replace control characters with whitespace
        str = str.replace((char)0x01,REPLACEMENT_CHAR);
        str = str.replace((char)0x02,REPLACEMENT_CHAR);
        str = str.replace((char)0x03,REPLACEMENT_CHAR);

        // Replace tabs with whitespace
        str = str.replace((char)0x09,REPLACEMENT_CHAR);

        // If flagged, replace carriage returns.
        if(translateNewLines) {
            // Only carriage return is replaced; line feed is left as it is.
            str = str.replace((char)0x0D,REPLACEMENT_CHAR);
        }
        // Each replacement swaps one char for one char, so the length never changes.
        return str;
    }

    /**
     * Check if the given position for wall items is correct.
     * Currently the position is returned unchanged.
     * @param  pos the wall position
     * @return corrected position
     */
    public static String checkWallPosition(String pos) {
        // TODO: complete this
        return pos;
    }
}
