/*
 * Shows a non-cancelable gender picker with two buttons. The Builder inflates the layout,
 * constructs the dialog and calls setView, which looks up both buttons and wires their listeners.
 * A tap saves "male" or "female" through Store, notifies the callback, then dismisses. Because the
 * dialog cannot be cancelled, a button tap is the way it closes, and dismiss detaches both
 * listeners before closing.
 */
package jp.co.solnevan.mtl.beslim.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.GenderSelectCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

public class GenderSelectDialog extends AlertDialog {
	public static final String TAG = "GenderSelectDialog";
	private Context mContext;
	private GenderSelectCallback callback;

	public Button mMaleButton;
	public Button mFemaleButton;

	public static class Builder {
		public Builder() {

		}

		/**
		 * setCancelable(false) stops the back key and outside taps from closing the dialog, so the
		 * user has to pick a gender.
		 */
		public GenderSelectDialog create(Context context,
				GenderSelectCallback callback) {
			LayoutInflater inflater = LayoutInflater.from(context);

			View rootView = inflater.inflate(R.layout.dlg_gender_select, null);
			GenderSelectDialog dlg = new GenderSelectDialog(context, callback);
			dlg.setCancelable(false);
			dlg.setView(context, rootView);
			return dlg;
		}
	}

	protected GenderSelectDialog(Context context,
			GenderSelectCallback callback) {
		super(context, AlertDialog.THEME_TRADITIONAL);
		mContext = context;
		this.callback = callback;
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	/**
	 * Must run before show: it installs rootView with zero spacing on every side and binds the
	 * left button to male and the right button to female.
	 */
	public void setView(Context context, View rootView) {
		setView(rootView, 0, 0, 0, 0);
		mMaleButton = (Button) rootView.findViewById(R.id.left_button);
		mFemaleButton = (Button) rootView.findViewById(R.id.right_button);

		setListeners();
	}

	@Override
	public void dismiss() {
		mMaleButton.setOnClickListener(null);
		mMaleButton = null;
		mFemaleButton.setOnClickListener(null);
		mFemaleButton = null;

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
				Store.saveGender(mContext, "male");
				callback.onGenderSelectCallback();
				dismiss();
			}
		});

		mFemaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Store.saveGender(mContext, "female");
				callback.onGenderSelectCallback();
				dismiss();
			}
		});
	}

}
