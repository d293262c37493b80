package calvizo.core.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display Utility
 */
public class DisplayUtil {

    /**
     * Constructor
     */
    protected DisplayUtil() {}

    /**
     * Convert dip to px. The density is read on each call, since the app may change it at run time.
     * @param context Context
     * @param dip dip
     * @return px
     */
    public static int dipToPx(final Context context, final int dip) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dip at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Convert px to dip. The density is read on each call, since the app may change it at run time.
     * @param context Context
     * @param px px
     * @return dip
     */
    public static int pxToDip(final Context context, final int px) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounded the same way: 5 px at density 1.5 is 3.33, plus 0.5 gives 3 dip.
        return (int) (px / density + 0.5f);
    }

    /**
     * Return the display width.
     * @param context Context
     * @return Display width (px)
     */
    public static int getDisplayWidth(final Context context) {
        return getDisplaySize(context).x;
    }

    /**
     * Return the display height.
     * @param context Context
     * @return Display height (px)
     */
    public static int getDisplayHeight(final Context context) {
        return getDisplaySize(context).y;
    }

    /**
     * Display.getSize follows the current rotation, so width and height swap when the device is in
     * landscape.
     */
    private static Point getDisplaySize(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size;
    }
}
