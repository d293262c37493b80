/*
 * Plain holder of public view references for a color-present dialog; it has no behavior, so
 * whoever builds the dialog must assign each field before using it.
 */
package jp.co.solnevan.mtl.beslim.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;

/** カラープレゼントダイアログのビュー */
public class ColorPresentDialogViews {

	// ダイアログ
	public CustamAlertDialog dialog;

	public View layoutView;

	// メインテキスト１
	public TextView mainText1;

	// タイトル
	public TextView titleText;

	// メインテキスト２
	public TextView mainText2;

	// 記録済テキスト
	public TextView recordedText;

	// メインテキスト３
	public TextView mainText3;

	// OK
	public Button okButton;
}
