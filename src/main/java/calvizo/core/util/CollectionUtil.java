package calvizo.core.util;

import java.util.Collection;

/**
 * Collection Utility
 */
public class CollectionUtil {

    /**
     * Constructor
     */
    private CollectionUtil() {
    }

    /**
     * Return last index of Collection object.
     * @param c Collection object
     * @return Last index
     */
    public static int getLastIndex(final Collection<?> c) {
        // Null and empty both give 0, the same as a one-element collection, so this result cannot
        // tell them apart.
        if (isEmpty(c)) {
            return 0;
        }
        return c.size() - 1;
    }

    /**
     * Return whether Collection object is empty.
     * @param c Collection Object
     * @return <b>true</b> if c is empty, <b>false</b> otherwise.
     */
    public static boolean isEmpty(final Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
