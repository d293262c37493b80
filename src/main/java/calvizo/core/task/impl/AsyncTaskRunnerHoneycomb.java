/*
 * Runner handed out by the factory; it holds one AsyncTask and starts it with executeOnExecutor,
 * so several tasks can run at the same time.
 */
package calvizo.core.task.impl;

import android.os.AsyncTask;

import calvizo.core.task.AsyncTaskRunner;

/**
 * Runs the task on {@link AsyncTask#THREAD_POOL_EXECUTOR}.
 */
public class AsyncTaskRunnerHoneycomb<Params, Progress, Result> implements AsyncTaskRunner<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> mTask;

	/**
	 * not null
	 */
	public AsyncTaskRunnerHoneycomb(final AsyncTask<Params, Progress, Result> task) {
		mTask = task;
	}

	@Override
	public AsyncTask<Params, Progress, Result> start(final Params... params) {
		// As with execute(), the task runs at most once; a second start() throws.
		return mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
