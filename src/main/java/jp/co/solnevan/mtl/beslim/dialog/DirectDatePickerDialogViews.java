package jp.co.solnevan.mtl.beslim.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;

/** 日付入力ダイアログ */
public class DirectDatePickerDialogViews {
	// ルートビュー
	public View mRootView;

	// ダイアログ
	public CustamAlertDialog dialog;

	// キャンセルボタン
	public Button mCancelButton;

	// DATE PICKER
	public DatePicker mDatePicker;

	// TODAYボタン
	public Button mTodayButton;

	// OKボタン
	public Button mOKButton;
}
