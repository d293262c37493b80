/*
 * Lets the user change the stored gender in two steps inside one non-cancelable dialog. The first
 * panel offers male and female. A tap records the choice in mTempSex, sets the confirmation text
 * and swaps to the second panel. OK there saves mTempSex through Store, notifies the callback and
 * dismisses, while Back returns to the first panel without saving. The Builder must call setView
 * before the dialog is shown, since setView locates every view and attaches the listeners.
 */
package jp.co.solnevan.mtl.beslim.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.GenderSelectUpdateCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

/** 性別変更ダイアログ */
public class GenderSelectUpdateDialog extends AlertDialog {
	public static final String TAG = "GenderSelectUpdateDialog";
	private Context mContext;
	private GenderSelectUpdateCallback callback;

	/**
	 * Gender picked on the first panel, "male" or "female". It is written to Store only when OK is
	 * pressed, so backing out leaves the stored value untouched.
	 */
	private String mTempSex;

	/**
	 * The two panels are toggled so that exactly one of them is visible at a time.
	 */
	public View mFirstView;
	public View mSecondView;

	public Button mMaleButton;
	public Button mFemaleButton;
	public Button mOkButton;
	public Button mBackButton;

	public TextView mSecondViewMainText;

	public static class Builder {
		public Builder() {

		}

		public GenderSelectUpdateDialog create(Context context,
				GenderSelectUpdateCallback callback) {

			LayoutInflater inflater = LayoutInflater.from(context);

			View rootView = inflater.inflate(R.layout.dlg_unit_select_update,
					null);
			GenderSelectUpdateDialog dlg = new GenderSelectUpdateDialog(
					context, callback);
			dlg.setCancelable(false);
			dlg.setView(context, rootView);
			return dlg;
		}
	}

	protected GenderSelectUpdateDialog(Context context,
			GenderSelectUpdateCallback callback) {
		super(context, AlertDialog.THEME_TRADITIONAL);

		mContext = context;
		this.callback = callback;
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	public void setView(Context context, View rootView) {
		setView(rootView, 0, 0, 0, 0);

		// The dialog always opens on the choice panel, whatever visibility the layout declares.
		mFirstView = (View) rootView.findViewById(R.id.first_layout);
		mFirstView.setVisibility(View.VISIBLE);

		mSecondView = (View) rootView.findViewById(R.id.second_layout);
		mSecondView.setVisibility(View.GONE);

		mMaleButton = (Button) rootView.findViewById(R.id.left_button);
		mFemaleButton = (Button) rootView.findViewById(R.id.right_button);
		mOkButton = (Button) rootView.findViewById(R.id.ok_button);
		mBackButton = (Button) rootView.findViewById(R.id.back_button);

		mSecondViewMainText = (TextView) rootView
				.findViewById(R.id.second_main_text);

		setListeners();
	}

	@Override
	public void dismiss() {
		mMaleButton.setOnClickListener(null);
		mMaleButton = null;
		mFemaleButton.setOnClickListener(null);
		mFemaleButton = null;
		mOkButton.setOnClickListener(null);
		mOkButton = null;
		mBackButton.setOnClickListener(null);
		mBackButton = null;

		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

	private void setListeners() {
		mMaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: tapping male stores "male" here and shows the male confirmation string;
				// pressing Back and then female overwrites it with "female" before anything is
				// saved.
				mTempSex = "male";
				mSecondViewMainText.setText(mContext.getResources().getString(
						R.string.sex_update_dialog_choise_male));
				mFirstView.setVisibility(View.GONE);
				mSecondView.setVisibility(View.VISIBLE);
			}
		});
		mFemaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTempSex = "female";
				mSecondViewMainText.setText(mContext.getResources().getString(
						R.string.sex_update_dialog_choise_female));
				mFirstView.setVisibility(View.GONE);
				mSecondView.setVisibility(View.VISIBLE);
			}
		});
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mTempSex is already set here, because the second panel holding this button only
				// appears after a gender tap.
				Store.saveGender(mContext, mTempSex);
				callback.onGenderSelectUpdateCallback();
				dismiss();
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirstView.setVisibility(View.VISIBLE);
				mSecondView.setVisibility(View.GONE);
			}
		});
	}
}
