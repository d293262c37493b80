/*
 * Holds feature switches. Switch.UNIT_VALUE_COMBERT is fixed at false, and the Debug check turns
 * the colour option on only when both its constant and the app's debuggable state allow it.
 */
package jp.co.solnevan.mtl.beslim.constants;

import android.content.Context;

import calvizo.core.util.ApplicationUtil;

public class FeatureConstants {
    public static class Switch {
        public static final boolean UNIT_VALUE_COMBERT = false;
    }
    public static class Debug {
        /**
         * Returns true only when COLOR_FREE_SELECT is true and
         * ApplicationUtil.isDebuggable(context) also returns true.
         */
        public static boolean isColorFreeSelectEnable(Context context) {
            return Constants.COLOR_FREE_SELECT
                    && ApplicationUtil.isDebuggable(context);
        }

        private static class Constants {
            public static final boolean COLOR_FREE_SELECT = true;
        }
    }
}
