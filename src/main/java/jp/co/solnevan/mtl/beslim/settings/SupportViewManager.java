/*
 * Builds the reset dialog for the support screen and exposes its views to the activity. The
 * constructor inflates the dialog layout, wraps it in a CustamAlertDialog, and finds the reset,
 * cancel and OK buttons and the confirm view in it, plus the reset row in the screen's view.
 * setOnClickListener hooks one listener to all four clickable views, and release detaches them and
 * drops every reference.
 */
package jp.co.solnevan.mtl.beslim.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;

/**
 * リセット Viewマネージャ
 *
 */
public class SupportViewManager {
	CustamAlertDialog voiceEnableDialog;

	View dialogView;
	CustamAlertDialog resetDialog;
	View confirmDialog;
	Button dialogResetButton;
	Button dialogCancelButton;
	Button dialogOkButton;

	RelativeLayout resetLayout;
	/**
	 * The given view must be the screen root, since the reset row and the dialog's parent are
	 * looked up under it.
	 */
	public SupportViewManager(View view) {
		// Layout inflater.
		LayoutInflater layoutInflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		dialogView = layoutInflater.inflate(
				R.layout.dlg_setting_reset, (ViewGroup)view.findViewById(R.id.setting_reset_dlg));
		resetDialog = new CustamAlertDialog(view.getContext());
		resetDialog.setView(dialogView);

		confirmDialog = (View) dialogView.findViewById(R.id.confirmDialog);
		dialogResetButton = (Button)dialogView.findViewById(R.id.resetButton);
		dialogCancelButton = (Button)dialogView.findViewById(R.id.cancelResetButton);
		dialogOkButton = (Button)dialogView.findViewById(R.id.okResetButton);
		
		resetLayout = (RelativeLayout)view.findViewById(R.id.resetLayout);
		
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		dialogResetButton.setOnClickListener(onClickListener);
		dialogCancelButton.setOnClickListener(onClickListener);
		dialogOkButton.setOnClickListener(onClickListener);

		resetLayout.setOnClickListener(onClickListener);
	}
	
	public void unsetOnClickListener() {
		dialogResetButton.setOnClickListener(null);
		dialogCancelButton.setOnClickListener(null);
		dialogOkButton.setOnClickListener(null);

		resetLayout.setOnClickListener(null);
	}
	/**
	 * After release every field is null, so no other method may be called on this manager.
	 */
	public void release() {
		unsetOnClickListener();
		dialogResetButton.setOnClickListener(null);
		dialogCancelButton.setOnClickListener(null);
		dialogOkButton.setOnClickListener(null);
		resetLayout.setOnClickListener(null);
		resetDialog = null;
		dialogView = null;
		confirmDialog = null;
		voiceEnableDialog = null;
		dialogResetButton = null;
		dialogCancelButton = null;
		dialogOkButton = null;
		resetLayout = null;
	}
	
}
