/*
 * Lets subclasses start on AsyncTask's shared thread pool through executePararel, so several tasks
 * can run at once.
 */
package jp.co.solnevan.mtl.beslim.task;

import android.os.AsyncTask;

public abstract class ExecutorAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * 並列実行できるようにするメソッド
     */
    public void executePararel(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

}
