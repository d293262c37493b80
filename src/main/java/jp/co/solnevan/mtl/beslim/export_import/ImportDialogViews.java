/*
 * Public-field holder that bundles one custom alert dialog with its layout, its init, error and
 * success views, and its four image buttons.
 */
package jp.co.solnevan.mtl.beslim.export_import;

import android.view.View;
import android.widget.ImageButton;

import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;

public class ImportDialogViews {
	public CustamAlertDialog dialog;
	public View layoutView;
	public View   initView;
	public View   errorView;
	public View   successView;
	public ImageButton cancelButton;
	public ImageButton okButton;
	public ImageButton errorButton;
	public ImageButton successButton;


}
