/*
 * Hides how an AsyncTask is started and returns the started task.
 */
package calvizo.core.task;

import android.os.AsyncTask;

public interface AsyncTaskRunner<Params, Progress, Result> {

	public AsyncTask<Params, Progress, Result> start(Params... params);
}
