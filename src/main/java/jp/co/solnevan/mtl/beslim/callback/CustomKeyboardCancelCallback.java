/*
 * Single-method listener interface with no arguments, for a cancel event.
 */
package jp.co.solnevan.mtl.beslim.callback;

public interface CustomKeyboardCancelCallback {
	public void onCustomKeyboardCanceled();
}
