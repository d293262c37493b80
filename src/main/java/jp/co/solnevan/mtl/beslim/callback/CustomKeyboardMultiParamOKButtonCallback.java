/*
 * Listener receiving input type, two changed texts and a unit code.
 */
package jp.co.solnevan.mtl.beslim.callback;

public interface CustomKeyboardMultiParamOKButtonCallback {
	public void onCustomKeyboardMultiParamOKPressCallback(int inputType, String changeTxt1, String changeTxt2, int unit);
}
