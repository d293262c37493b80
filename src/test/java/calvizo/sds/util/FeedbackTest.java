/*
 * Sends a feedback message and rating to a stub server and checks the form fields, then stops the
 * server and checks that the next message is kept in a file. Once the server is back and an
 * activity is set up, the kept message is resent and the file removed. The server is started
 * inside the test and stopped in After only when one exists, because the test stops and restarts
 * it.
 */
package calvizo.sds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import stubserver.Await;
import stubserver.StubServer;

/** Feedback reaches the stub server's /sds/opinion/, and is kept and sent again when it was away. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void feedbackIsSentAndWhenTheServerIsAwayKeptAndSentAgain() throws Exception {
        server = StubServer.start();
        FeedbackUtil.send(app, "グラフが見やすい", 9);
        Await.until(() -> !server.received("/sds/opinion/").isEmpty());
        Map<String, String> form = server.received("/sds/opinion/").get(0);
        assertEquals("グラフが見やすい", form.get("opinionInfo"));
        assertEquals("9", form.get("rate"));
        assertEquals("jp.co.solnevan.mtl.beslim", form.get("appIdText"));
        assertEquals("3.9.0", form.get("versionName"));
        assertNotNull(form.get("appKey"));
        assertNotNull(form.get("deviceId"));

        // With the server down the send cannot succeed, so the message is expected in
        // R2FEEDBACK.txt instead.
        server.stop();
        File kept = app.getFileStreamPath("R2FEEDBACK.txt");
        FeedbackUtil.send(app, "使いやすいです", 8);
        Await.until(kept::exists);
        assertTrue(kept.exists());

        server = StubServer.start();
        Robolectric.buildActivity(Activity.class).setup(); // the next screen shown resends what was kept
        Await.until(() -> !server.received("/sds/opinion/").isEmpty() && !kept.exists());
        // A new server instance records from scratch, so entry 0 is the resent second message.
        form = server.received("/sds/opinion/").get(0);
        assertEquals("使いやすいです", form.get("opinionInfo"));
        assertEquals("8", form.get("rate"));
        assertFalse(kept.exists());
    }
}
