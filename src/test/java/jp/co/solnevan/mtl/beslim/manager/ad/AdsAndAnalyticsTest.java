/*
 * Starts the input and settings screens under Robolectric, with remote config read from a
 * temporary properties file named by the remoteconfig.file system property. That property is set
 * once before the tests and cleared after them. Behaviour is checked only through ShadowLog
 * messages and the view tree. After a return from background, the app-open ad manager logs that it
 * has no ad, the ad container stays empty and the main looper goes idle. A stamp click still logs
 * an analytics event, and each screen logs a screen_view with its screen name.
 */
package jp.co.solnevan.mtl.beslim.manager.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;

/** Ads and analytics: the input screen with the ad, remote-config and analytics stand-ins of stubs/java. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void remoteConfig() throws Exception {
        // App-open ads on from the first start and every time: only the stand-ins keep them from showing.
        File file = File.createTempFile("remoteconfig", ".properties");
        // With ads valid, a start count of 0 and an interval of 1, the config lets an app-open ad
        // be asked for from the first start and on every return.
        Files.write(file.toPath(), ("app_open_ad_valid=true\napp_open_ad_start_count=0\napp_open_ad_interval=1\n"
                + "android_app_version=3.9.0\n").getBytes("UTF-8"));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    @AfterClass
    public static void noRemoteConfig() {
        System.clearProperty("remoteconfig.file");
    }

    private ActivityController<InputActivity> startInputScreen() {
        // First-run setting off and a stored gender skip the first-run setup. Auto-rotation 0
        // keeps the input screen from starting the rotating graph.
        Store.saveFirstBootSettingFlag(app, false);
        Store.saveGender(app, "male");
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        ActivityController<InputActivity> input = Robolectric.buildActivity(InputActivity.class).setup();
        // The focus change and the idle run the work the screen posts on showing.
        input.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text of each entry for the tag, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void noAdShowsAndTheInputScreenKeepsWorking() {
        // The manifest's provider that starts ProcessLifecycleOwner, which Robolectric does not create itself.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<InputActivity> controller = startInputScreen();
        // Back from the background: the app-open ad is asked for (remote config allows it) and none comes.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("AppOpenAdManager").contains("No ad to show (stand-in SDK never fills)."));
        InputActivity input = controller.get();
        // Still idle after idle() means nothing posted another request.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no request loops
        assertEquals(0, ((ViewGroup) input.findViewById(R.id.ad_outside)).getChildCount());

        input.findViewById(R.id.stamp_Button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isFinishing());
        // The log list doubles as the failure message, so a missing event shows what was logged
        // instead.
        assertTrue(logs("FirebaseAnalytics").toString(), logs("FirebaseAnalytics").stream().anyMatch(m -> m.startsWith("event stamp_on_switched")));
    }

    @Test
    public void theScreensSendTheirEventsToAnalytics() {
        startInputScreen();
        Robolectric.buildActivity(SettingActivity.class).setup();
        List<String> events = logs("FirebaseAnalytics");
        // Each screen logs its own screen_view as it starts, told apart only by the screen_name
        // value.
        assertTrue(events.toString(), events.stream().anyMatch(m -> m.startsWith("event screen_view") && m.contains("screen_name=入力画面")));
        assertTrue(events.toString(), events.stream().anyMatch(m -> m.startsWith("event screen_view") && m.contains("screen_name=設定画面")));
    }
}
