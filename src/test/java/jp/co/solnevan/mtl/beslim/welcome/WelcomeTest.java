/*
 * Builds WelcomeActivity, presses its buttons with performClick and types values through the
 * keypad helper. It then checks Store, the alarm manager and the next started activity. The keypad
 * slides in and out, so each keypad entry idles the main looper for one second after opening and
 * again after OK.
 */
package jp.co.solnevan.mtl.beslim.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;

/** First-run setup on the welcome screen, values typed with the app's keypad. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by the test before click or type runs, since both look up views in it.
     */
    private WelcomeActivity activity;

    private void click(int id) {
        // Unlike the tap helper in the screens test, this does not check the click result.
        activity.findViewById(id).performClick();
    }

    /** Opens the keypad with the given button, waits for it to slide in, types the keys and presses OK. */
    private void type(int openButton, int... keys) {
        click(openButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int key : keys) {
            click(key);
        }
        click(R.id.ok_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void goalAndHeightTypedThenGoSavesAndOpensInput() {
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // Pressing go before any value is typed only shows a warning toast. Nothing starts, and
        // the first-run flag stays set.
        click(R.id.init_ipt_go_button);
        assertEquals(ctx.getString(R.string.init_setting_toast_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Store.loadFirstBootSettingFlag(ctx));

        // 6 5 5 types 65.5 (the keypad puts the point in), saved with the 50 g scale's two decimals.
        type(R.id.init_ipt_weightgoal_button, R.id.tenkey6button, R.id.tenkey5button, R.id.tenkey5button);
        // The keys 1 7 2 5 become 172.5, saved and shown with one decimal.
        type(R.id.init_ipt_height_button, R.id.tenkey1button, R.id.tenkey7button, R.id.tenkey2button, R.id.tenkey5button);
        assertEquals("65.50", Store.loadSettingWeightGoal(ctx, true));
        assertEquals("172.5", Store.loadSettingHeight(ctx));
        assertEquals("65.50", ((TextView) activity.findViewById(R.id.init_ipt_weightgoal_textView)).getText().toString());
        assertEquals("172.5", ((TextView) activity.findViewById(R.id.init_ipt_height_textView)).getText().toString());

        // With both values set, go clears the first-run flag, stamps the colour-count start date
        // and turns the reminder on with an alarm scheduled. It then starts the input screen with
        // the weight-open extra set and finishes.
        click(R.id.init_ipt_go_button);
        assertFalse(Store.loadFirstBootSettingFlag(ctx));
        assertTrue(Store.getColorPresentCountStartDate(ctx) > 0);
        assertTrue(Store.loadSettingAlert(ctx));
        assertNotNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", false));
        assertTrue(activity.isFinishing());
    }
}
