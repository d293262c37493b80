package calvizo.core.security;

import android.os.Build;

/**
 * Fixes for the SecureRandom (PRNG) of old Android versions.
 */
public final class PRNGFixes {

    /**
     * Constructor
     */
    private PRNGFixes() {}

    /**
     * Apply the fixes. Only API 16 to 18 needed them; the app's minimum is API 21, so this does
     * nothing and no fix is carried here.
     */
    public static void apply() {
        // JELLY_BEAN_MR2 is API 18, so every release from API 19 on returns here at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
    }
}
