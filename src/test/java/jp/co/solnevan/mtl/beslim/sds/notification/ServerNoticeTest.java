package jp.co.solnevan.mtl.beslim.sds.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import calvizo.sds.util.NotificationUtil;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import stubserver.StubServer;

/**
 * Launch pop-ups, server side: the notice and the version-up answers of the stub server (stubs/server/data/sds) shown on
 * the input screen through CustomNotificationListener. The server leaves out the notices out of term or of
 * the app's version range (numbers 11 and 12), so notice 10 is the one shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh stub server per test, stopped after each.
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void setVersionName(String versionName) {
        // The app's version as the server's range check sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** The title and message of the newest dialog once its message is there. */
    private static String awaitDialog(String before) throws InterruptedException {
        String text = before;
        // At most 500 rounds of 20 ms, about 10 s. Stops on the first text that differs from
        // before, so passing the last shown text waits for the next dialog.
        for (int i = 0; i < 500 && (text == null || text.equals(before)); i++) {
            // Runs the callbacks the server answer posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Null until the dialog has inflated its message view.
            TextView message = dialog == null ? null : dialog.findViewById(R.id.custom_dialog_fragment_message);
            text = message == null ? null : ((TextView) dialog.findViewById(R.id.custom_dialog_fragment_title)).getText()
                    + " / " + message.getText();
        }
        return text;
    }

    @Test
    public void noticeNormalAndForcedVersionUpShowOnTheInputScreen() throws Exception {
        Store.saveFirstBootSettingFlag(app, false);
        Store.saveGender(app, "male");
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Cleared before each check below as well, so each one goes to the server.
        NotificationUtil.clearCheckTimeStamp();
        // An input screen an earlier test left resumed (never paused) still marks its pop-up chain as running.
        Field chain = InputActivity.class.getDeclaredField("mOnCallAfterNotificationListener");
        chain.setAccessible(true);
        // The field is static, hence the null target.
        chain.set(null, null);
        setVersionName("3.9.1");
        InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
        // Window focus is what starts the launch pop-up chain.
        input.onWindowFocusChanged(true);
        String shown = awaitDialog(null);
        assertEquals("お知らせ / グラフ画面で週ごとの記録を見られるようになりました。", shown);

        // One behind the 3.9.1 the server offers: the ordinary update prompt.
        setVersionName("3.9.0");
        NotificationUtil.clearCheckTimeStamp();
        NotificationUtil.check(input, new CustomNotificationListener(input), null);
        shown = awaitDialog(shown);
        assertEquals(app.getString(R.string.popup_sds_update_title) + " / 新しいバージョン3.9.1があります。更新しますか？", shown);

        // Far enough back that the server answers with the forced update.
        setVersionName("3.0.0");
        NotificationUtil.clearCheckTimeStamp();
        NotificationUtil.check(input, new CustomNotificationListener(input), null);
        shown = awaitDialog(shown);
        assertEquals(app.getString(R.string.popup_sds_force_update_title)
                + " / このバージョンはご利用いただけません。最新版に更新してください。", shown);
    }
}
