package calvizo.core.util;

import android.content.Context;

/**
 * The Util of Configuration
 */
public class ConfigUtil {
    
    /** Debug Mode */
    private static boolean sIsDebug;

    /**
     * Constructor
     */
    protected ConfigUtil() {
    }

    /**
     * Return whether application is debug mode.
     * @return <b>true</b> if application is debug mode, <b>false</b> otherwise.
     */
    public static boolean isDebug() {
        // This is false until one of the setDebug overloads is called. Each overload overwrites
        // the other's value.
        return sIsDebug;
    }

    /**
     * Set debug mode.
     * @param isDebug <b>true</b> if application is debug mode, <b>false</b> otherwise.
     */
    public static void setDebug(final boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * Set debug mode automatically.
     * @param context Application context
     */
    public static void setDebug(final Context context) {
        // This replaces any value set earlier by setDebug(boolean).
        sIsDebug = ApplicationUtil.isDebuggable(context);
    }

}
