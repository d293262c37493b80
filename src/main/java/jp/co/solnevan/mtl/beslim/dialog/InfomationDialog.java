/*
 * Shows a non-cancelable update-information dialog whose body text comes from the caller. The
 * Builder inflates the layout, fills the main text, creates the dialog and runs setView to wire
 * the OK button. Pressing OK records in Store that the update info has been seen, notifies the
 * callback, then dismisses.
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
import jp.co.solnevan.mtl.beslim.callback.DismissUpdateDialogCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

/** アップデート情報ダイアログ */
public class InfomationDialog extends AlertDialog {
	public static final String TAG = "InfomationDialog";
	private Context mContext;
	private DismissUpdateDialogCallback callback;
	private Button okButton;

	public static class Builder {
		public Builder() {

		}

		public InfomationDialog create(Context context,
				DismissUpdateDialogCallback callback, String mainText) {
			LayoutInflater inflater = LayoutInflater.from(context);

			View rootView = inflater.inflate(R.layout.dlg_infomation, null);

			TextView mainTextView = (TextView) rootView
					.findViewById(R.id.main_text);

			// A null text, or a layout with no main text view, keeps whatever text the layout
			// itself defines.
			if (mainTextView != null && mainText != null) {
				mainTextView.setText(mainText);
			}

			InfomationDialog dlg = new InfomationDialog(context, callback);
			dlg.setCancelable(false);
			dlg.setView(context, rootView);
			return dlg;
		}
	}

	protected InfomationDialog(Context context,
			DismissUpdateDialogCallback callback) {
		super(context, AlertDialog.THEME_TRADITIONAL);
		mContext = context;
		this.callback = callback;
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	public void setView(Context context, View rootView) {
		setView(rootView, 0, 0, 0, 0);

		okButton = (Button) rootView.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the show-update-info flag and stores view state 2 before notifying, so
				// the callback already sees the saved state.
				Store.saveIsUpdateInfoView(mContext, false);
				Store.saveUpdateDialogViewState(mContext, 2);
				callback.onDismissUpdateDialogCallback();
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {

		// Detaches the listener and drops the button reference before the platform dismiss runs.
		okButton.setOnClickListener(null);
		okButton = null;

		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

}
