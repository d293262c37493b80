/*
 * Single-method listener interface with no arguments and no return value.
 */
package jp.co.solnevan.mtl.beslim.callback;

public interface DismissUpdateDialogCallback {
	
	public void onDismissUpdateDialogCallback();
}
