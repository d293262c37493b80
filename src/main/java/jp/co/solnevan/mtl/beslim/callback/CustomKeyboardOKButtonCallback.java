/*
 * Listener receiving the entered text together with its input type.
 */
package jp.co.solnevan.mtl.beslim.callback;

public interface CustomKeyboardOKButtonCallback {
	public void onCustomKeyboardOKPress(String inputTxt, int inputType);
}
