package jp.co.solnevan.mtl.beslim.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * AlertDialog that shows the given view without the default frame padding.
 */
public class CustamAlertDialog extends AlertDialog {

	public CustamAlertDialog(Context context) {
		super(context, AlertDialog.THEME_TRADITIONAL);
	}

	@Override
	public void setView(View view) {
		// Zero spacing on all four sides removes the default padding around the given view.
		setView(view, 0, 0, 0, 0);
	}
}
