/*
 * Static factory that always wraps the task in AsyncTaskRunnerHoneycomb, so every runner it
 * returns starts tasks on the shared thread pool.
 */
package calvizo.core.task;

import android.os.AsyncTask;

import calvizo.core.task.impl.AsyncTaskRunnerHoneycomb;

public class AsyncTaskRunnerFactory {

	protected AsyncTaskRunnerFactory() {
	}

	public static <Params, Progress, Result> AsyncTaskRunner<Params, Progress, Result> newAsyncTaskRunner(final AsyncTask<Params, Progress, Result> task) {
		return new AsyncTaskRunnerHoneycomb<Params, Progress, Result>(task);
	}
}
