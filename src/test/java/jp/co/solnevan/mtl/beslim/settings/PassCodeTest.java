/*
 * Robolectric test of the app lock. The Settings lock switch opens SettingPassCodeActivity, where
 * a code entered twice is saved. A pause, stop and restart of Settings then brings up
 * PassCodeActivity, which refuses a wrong code and opens the input screen for the right one.
 */
package jp.co.solnevan.mtl.beslim.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;

/** A passcode set in Settings is asked when the app comes back, and only the right one opens it. */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

    /**
     * Indexed by digit, so that c - '0' picks the key; a non-digit character would index out of
     * range.
     */
    private static final int[] KEYS = {R.id.tenkey0button, R.id.tenkey1button, R.id.tenkey2button,
            R.id.tenkey3button, R.id.tenkey4button, R.id.tenkey5button, R.id.tenkey6button,
            R.id.tenkey7button, R.id.tenkey8button, R.id.tenkey9button};

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Taps the digits on the screen's keypad and waits out the screen's short pause after four. */
    private static void enter(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(KEYS[c - '0']).performClick();
        }
        // Runs main-looper tasks delayed by up to one second, such as the screen's reaction after
        // the fourth digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Asserts that the started intent targets the expected screen, then drives it to resumed with
     * focus so that its keypad can be tapped.
     */
    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().windowFocusChanged(true).get();
    }

    @Test
    public void setInSettingsAskedOnReturnWrongCodeRefused() {
        Store.saveFirstBootSettingFlag(ctx, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().windowFocusChanged(true).get();
        // The lock switch starts the passcode setting screen, read below as the next started
        // activity.
        settings.findViewById(R.id.slide_button_lock).performClick();

        SettingPassCodeActivity setting = open(SettingPassCodeActivity.class, shadowOf(settings).getNextStartedActivity());
        // The first entry and its confirmation. Only after both are the lock flag and the code
        // saved.
        enter(setting, "2580");
        enter(setting, "2580");
        assertTrue(Store.loadSettingPasswordLock(ctx));
        assertEquals("2580", Store.loadSettingPassword(ctx));

        // Back on Settings, the user leaves the app and comes back to it.
        Intent back = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class, back).setup().windowFocusChanged(true);
        // Leaving and returning through this lifecycle is what makes Settings start the passcode
        // screen.
        again.pause().stop().restart().start().resume();

        PassCodeActivity lock = open(PassCodeActivity.class, shadowOf(again.get()).getNextStartedActivity());
        enter(lock, "2581");
        // A wrong code starts nothing and shows the error layout instead.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.errorLayout).getVisibility());

        enter(lock, "2580");
        Intent input = shadowOf(lock).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertTrue(input.getBooleanExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", false));
    }
}
