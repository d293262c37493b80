package calvizo.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * ID Utility
 */
public class IdUtil {

    /**
     * Prefs name
     */
    private static final String PREFS_NAME = "r2id";

    /**
     * Pref key
     */
    private static final String PREFS_KEY_UUID = "uuid";

    /**
     * Constructor
     */
    protected IdUtil() {}

    /**
     * Return the UUID of this install. It is made on the first call and kept in SharedPreferences.
     * @param context Context
     * @return UUID
     */
    public static synchronized String getUUID(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_KEY_UUID, null);
        // Only the first call on an install makes the id; synchronized keeps two threads from each
        // making and storing a different one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is stored before it is returned.
            prefs.edit().putString(PREFS_KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
