/*
 * Robolectric tests against a local StubServer, started fresh for each test and stopped after it.
 * In the first, the input screen fetches the recommended apps into Store, Settings builds one row
 * per app for the user's gender, and tapping a row opens a link. In the second, a body that does
 * not parse leaves no list and hides the whole section.
 */
package jp.co.solnevan.mtl.beslim.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.manager.api.ApiManagerRecommendApp;
import jp.co.solnevan.mtl.beslim.model.api.request.ApiRequestDto;
import stubserver.Await;
import stubserver.StubServer;

/** The recommended apps fetched from the stub server, shown in Settings for the user's gender. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits through Await.until for the condition, then idles the main looper so that results
     * handed over from other threads are applied.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inputScreenFetchesAppsAndSettingsShowsTheRowsForTheGender() throws Exception {
        Store.saveFirstBootSettingFlag(app, false);
        Store.saveGender(app, "female");
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // The fetch starts from the input screen, and the wait below ends once Store holds a list.
        Robolectric.buildActivity(InputActivity.class).setup().get().onWindowFocusChanged(true);
        await(() -> Store.getRecommendApps(app) != null);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LinearLayout rows = settings.findViewById(R.id.setting_menu_recommend_app_container);
        // Waits until every row's icon drawable is set. With no rows this is true at once, and the
        // count assertion then fails.
        await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((ImageView) rows.getChildAt(i).findViewById(R.id.recomend_app_icon)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The rows without a gender and for "female"; the icons loaded, so none was dropped.
        assertEquals(2, rows.getChildCount());
        assertEquals("Walk Log", ((TextView) rows.getChildAt(0).findViewById(R.id.recommend_app_link_title)).getText());
        assertEquals("Cycle Diary", ((TextView) rows.getChildAt(1).findViewById(R.id.recommend_app_link_title)).getText());
        // Only the first row shows the "new" mark.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.recomend_app_new_icon).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.recomend_app_new_icon).getVisibility());

        // Not installed: the install URL when the row has one, else the store page.
        rows.getChildAt(1).performClick();
        // The link intent is read from the application's shadow, where the row's click records it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("https://recommend.example/install/cyclediary", open.getDataString());
        // The first row has no install URL, so it opens the store page with a referrer.
        rows.getChildAt(0).performClick();
        open = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=jp.example.walklog&referrer=RecStyle", open.getDataString());
    }

    @Test
    public void aBodyThatDoesNotParseClearsTheListAndHidesTheSection() throws Exception {
        // A temporary data directory whose app-list file holds an HTML error page. The server is
        // restarted on it, so the list request gets that body.
        File data = Files.createTempDirectory("stub").toFile();
        File list = new File(data, "app2apps/android_app2app_en2.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "<html>Service Unavailable</html>".getBytes("UTF-8"));
        server.stop();
        server = StubServer.start(data);
        // Seeding a non-null list shows that the null checked below comes from clearing it, not
        // from it never being set.
        Store.setRecommendApps(app, "{\"apps\":[]}");
        // The API call returns null for a body that does not parse.
        assertNull(ApiManagerRecommendApp.getRecommendApps(app, new ApiRequestDto()));
        assertNull(Store.getRecommendApps(app));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no list stored, Settings hides the whole recommended-apps section as GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_recommend_app_root_layout).getVisibility());
    }
}
