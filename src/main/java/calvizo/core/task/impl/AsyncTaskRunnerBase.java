/*
 * Runner that starts its wrapped AsyncTask with plain execute(), so the platform's default
 * executor decides how tasks are scheduled.
 */
package calvizo.core.task.impl;

import android.os.AsyncTask;

import calvizo.core.task.AsyncTaskRunner;

/**
 * Runs the task with {@link AsyncTask#execute(Object...)}.
 */
public class AsyncTaskRunnerBase<Params, Progress, Result> implements AsyncTaskRunner<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> mTask;

	/**
	 * not null
	 */
	public AsyncTaskRunnerBase(final AsyncTask<Params, Progress, Result> task) {
		mTask = task;
	}

	@Override
	public AsyncTask<Params, Progress, Result> start(final Params... params) {
		// An AsyncTask executes only once, so a second start() on the same runner throws.
		return mTask.execute(params);
	}
}
