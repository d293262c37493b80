/*
 * Checks that a runner from AsyncTaskRunnerFactory runs a task's background step with the given
 * argument and then delivers onPostExecute on the main thread.
 */
package calvizo.core.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskRunnerTest {

    private final List<Integer> posted = new ArrayList<>();

    private class Doubler extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Doubles the first parameter, so start(21) should produce 42.
            return params[0] * 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            posted.add(result);
        }
    }

    @Test
    public void runnerRunsTheTaskAndDeliversItsResult() throws Exception {
        AsyncTask<Integer, Void, Integer> task = AsyncTaskRunnerFactory.newAsyncTaskRunner(new Doubler()).start(21);
        // get waits up to ten seconds for the background result.
        assertEquals(42, (int) task.get(10, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so the looper must be idled before the
        // result shows up in posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(42), posted);
    }
}
