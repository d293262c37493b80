package jp.co.solnevan.mtl.beslim.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.beslim.constants.CommonConstData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.welcome.WelcomeActivity;

/** The launcher opens the first-run setup, then the input screen, or the passcode screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity as the home screen does and returns what it started. */
    private Intent launchFromHome() throws Exception {
        // The splash must finish itself once it has handed on to the next screen.
        Activity splash = StartApp.launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesByFirstRunAndPasscode() throws Exception {
        // A fresh store still has setup pending, so the first launch opens the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), launchFromHome().getComponent().getClassName());

        Store.saveFirstBootSettingFlag(ctx, false);
        // A device always has the auto-rotate setting, which the input screen reads.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Intent input = launchFromHome();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertTrue(input.getBooleanExtra(CommonConstData.INTENT_KEY_INPUT_WEIGHT_OPEN, false));
        // Launching the input intent also checks that the screen opens with its extras.
        assertTrue(StartApp.launch(input) instanceof InputActivity);
        // An update from an older version (setup done, update notice never set) shows the notice once.
        assertEquals(1, Store.loadUpdateDialogViewState(ctx));

        // Settings build up across the steps, so the passcode route is tested with setup already
        // done.
        Store.saveSettingPasswordLock(ctx, true);
        assertEquals(PassCodeActivity.class.getName(), launchFromHome().getComponent().getClassName());
    }
}
