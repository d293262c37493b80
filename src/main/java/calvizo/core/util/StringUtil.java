package calvizo.core.util;

/**
 * String Utility
 */
public class StringUtil {

    /**
     * Constructor
     */
    protected StringUtil() {}

    /**
     * Return whether the string is empty.
     * @param str String
     * @return <b>true</b> if str is null or has no characters, <b>false</b> otherwise.
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Return whether the string is not empty.
     * @param str String
     * @return <b>true</b> if str has at least one character, <b>false</b> otherwise.
     */
    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    /**
     * Return whether the string is blank.
     * @param str String
     * @return <b>true</b> if str is null, empty or white space only, <b>false</b> otherwise.
     */
    public static boolean isBlank(final String str) {
        // trim() removes only characters up to U+0020, so a string of other Unicode spaces, such
        // as the ideographic space, is not blank here.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Return whether the string is not blank.
     * @param str String
     * @return <b>true</b> if str has a character other than white space, <b>false</b> otherwise.
     */
    public static boolean isNotBlank(final String str) {
        return !isBlank(str);
    }

    /**
     * Compare two strings, either of which may be null.
     * @param str1 String
     * @param str2 String
     * @return <b>true</b> if both are null or both are equal, <b>false</b> otherwise.
     */
    public static boolean equals(final String str1, final String str2) {
        // Null equals only null; a non-null str1 uses String.equals, which gives false for a null
        // str2.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Replace each run of white space with one space and trim both ends.
     * @param str String
     * @return Squeezed string, or null if str is null.
     */
    public static String squeezeSpace(final String str) {
        if (str == null) {
            return null;
        }
        // Without flags \s matches only ASCII white space, so " a \t\n b " becomes "a b" while an
        // ideographic space is kept.
        return str.replaceAll("\\s+", " ").trim();
    }
}
