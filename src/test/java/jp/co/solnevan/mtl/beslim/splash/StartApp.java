/*
 * Runs as a JUnit test so that Robolectric provides the application. It then walks the chain of
 * screens set off by the launch intent: launch builds each activity from its intent, and the next
 * started activity's intent feeds the loop until a screen starts nothing. The last screen's decor
 * view is printed text by text and drawn into a bitmap. Native graphics mode makes that drawing
 * produce real pixels.
 */
package jp.co.solnevan.mtl.beslim.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StubServer;

/**
 * The start command (README, "Start"): starts the app as the launcher does (RecStyleApp, then the
 * manifest's MAIN/LAUNCHER activity), follows the screens it starts to the one that shows, prints
 * that screen's texts and saves a screenshot in target/screenshots/start.png. The local stub server
 * (stubs/server) answers the app's servers meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stopped in finally, so the server is shut down even when a screen fails to start or the
        // screenshot cannot be written.
        StubServer server = StubServer.start();   // the app's servers, answered locally
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher activity for this package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each pass launches one screen, so a screen that forwards and finishes is replaced by the
        // screen it started.
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            activity = launch(intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, which setup and window focus have given
        // it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // mkdirs creates target/screenshots when it is absent. PNG is lossless, so the quality
        // value of 100 has no effect.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Also used by StartFlowTest. The component's class is loaded by reflection, and asSubclass
     * throws ClassCastException when it is not an Activity.
     */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    private static void printTexts(View view) {
        // A view that is not shown cuts off its whole subtree, so texts inside gone or invisible
        // parents are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
