/*
 * Drives crash reporting end to end against a stub server that is started before and stopped after
 * each test. An uncaught exception on a thread is written to a file by the handler that init
 * installs, and nothing is sent; a second init, after the static handler field is cleared by
 * reflection, sends the kept report as a form to /sds/report/ and deletes the file. Caught
 * exceptions go straight out through ExceptionUtil.send, marked exceptionType 1 against 0 for a
 * crash. Await.until waits for sends that finish off the test thread.
 */
package calvizo.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import calvizo.sds.util.ExceptionUtil;
import stubserver.Await;
import stubserver.StubServer;

/** Crash and caught-exception reports reach the stub server's /sds/report/. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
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

    @Test
    public void anUncaughtExceptionIsKeptAndSentOnTheNextStart() throws Exception {
        // Saved so the finally block can put the process-wide default handler back after init has
        // run.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The private static sExceptionHandler field is cleared by reflection so init can run
        // again as on a fresh start.
        Field installed = R2ExceptionHandler.class.getDeclaredField("sExceptionHandler");
        installed.setAccessible(true);
        try {
            R2ExceptionHandler.init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crashed on purpose");
            });
            crashing.start();
            // join returns once the thread has died and its uncaught exception has been handled,
            // so the file exists by the next line.
            crashing.join();
            File report = app.getFileStreamPath("R2EXCEPTION.txt");
            assertTrue(report.exists());
            // Nothing is sent while the crash is handled; the report only waits in the file.
            assertTrue(server.received("/sds/report/").isEmpty());

            installed.set(null, null); // the next start of the process
            R2ExceptionHandler.init(app);
            Await.until(() -> !server.received("/sds/report/").isEmpty() && !report.exists());
            Map<String, String> form = server.received("/sds/report/").get(0);
            assertEquals("jp.co.solnevan.mtl.beslim", form.get("appIdText"));
            assertEquals("3.9.0", form.get("versionName"));
            assertEquals("0", form.get("exceptionType"));
            assertEquals("java.lang.IllegalStateException", form.get("errorName"));
            assertEquals("java.lang.IllegalStateException: crashed on purpose", form.get("errorLocation"));
            assertTrue(form.get("stackTrace").contains("CrashReportTest"));
            assertFalse(report.exists());
        } finally {
            // Cleared again so later tests start with no handler recorded.
            installed.set(null, null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aCaughtExceptionIsSent() throws Exception {
        // Sent directly, with no file step in between.
        ExceptionUtil.send(app, new UnsupportedOperationException("caught on purpose"));
        Await.until(() -> !server.received("/sds/report/").isEmpty());
        Map<String, String> form = server.received("/sds/report/").get(0);
        assertEquals("jp.co.solnevan.mtl.beslim", form.get("appIdText"));
        assertEquals("1", form.get("exceptionType"));
        assertEquals("java.lang.UnsupportedOperationException", form.get("errorName"));
        assertTrue(form.get("stackTrace").startsWith("java.lang.UnsupportedOperationException: caught on purpose"));
    }
}
