/*
 * Single-method callback interface that delivers one result value of type T.
 */
package jp.co.solnevan.mtl.beslim.callback;

public interface AsyncTaskCallback<T> {
	
	void onFinishTask(T result);
}
