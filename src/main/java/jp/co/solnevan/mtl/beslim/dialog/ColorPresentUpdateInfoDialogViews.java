/*
 * Plain holder of public view references for the present-color info dialog, with no behavior: the
 * dialog, its root layout, a main text, two color texts, a title and an OK button.
 */
package jp.co.solnevan.mtl.beslim.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;

/** プレゼントカラー情報ダイアログのビュー */
public class ColorPresentUpdateInfoDialogViews {

	// ダイアログ
	public CustamAlertDialog dialog;

	public View layoutView;

	// メインテキスト
	public TextView mainText;

	// カラーテキスト１
	public TextView colorText1;

	// カラーテキスト２
	public TextView colorText2;

	// タイトル
	public TextView titleText;

	// OK
	public Button okButton;
}
