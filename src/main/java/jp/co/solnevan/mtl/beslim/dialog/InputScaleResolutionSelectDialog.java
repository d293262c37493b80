/*
 * Lets the user choose a 50 g or 100 g input scale resolution in a non-cancelable dialog. The
 * Builder inflates the layout and calls setView, which reads the enabled and disabled text colors,
 * finds the views and wires listeners. It then highlights the current setting through
 * setTextStyle. Choosing an option saves 50 or 100 through Store, restyles, calls the callback
 * with 0 and dismisses. Cancel just dismisses without saving.
 */
package jp.co.solnevan.mtl.beslim.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.UnitSelectCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

/** スケールレゾリューション変更ダイアログ */
public class InputScaleResolutionSelectDialog extends AlertDialog {
	public static final String TAG = "InputScaleResolutionSelectDialog";
	private Context mContext;
	private UnitSelectCallback callback;

	private Button mButton_50g;
	private Button mButton_100g;
	private TextView mText_50g;
	private TextView mText_100g;

	private Button mCancelButton;

	/**
	 * Resolved color values rather than resource ids, filled in setView. setTextStyle needs them
	 * to be set first.
	 */
	private int mEnableTextColorId;
	private int mDisableTextColorId;

	public static class Builder {
		public Builder() {

		}

		public InputScaleResolutionSelectDialog create(Context context,
				UnitSelectCallback callback) {

			LayoutInflater inflater = LayoutInflater.from(context);

			View rootView = inflater.inflate(
					R.layout.dlg_input_scale_resolution_select, null);
			InputScaleResolutionSelectDialog dlg = new InputScaleResolutionSelectDialog(
					context, callback);
			dlg.setCancelable(false);
			dlg.setView(context, rootView);
			return dlg;
		}
	}

	protected InputScaleResolutionSelectDialog(Context context,
			UnitSelectCallback callback) {
		super(context, AlertDialog.THEME_TRADITIONAL);

		mContext = context;
		this.callback = callback;
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	public void setView(Context context, View rootView) {
		setView(rootView, 0, 0, 0, 0);

		mEnableTextColorId = ContextCompat.getColor(context,
				R.color.cl_blackFont);
		mDisableTextColorId = ContextCompat.getColor(context,
				R.color.cl_grayFont);

		mButton_50g = (Button) rootView.findViewById(R.id.button_50g);
		mButton_100g = (Button) rootView
				.findViewById(R.id.button_100g);

		mText_50g = (TextView) rootView.findViewById(R.id.text_50g);
		mText_100g = (TextView) rootView.findViewById(R.id.text_100g);

		mCancelButton = (Button) rootView.findViewById(R.id.cancel_button);

		// setTextStyle runs after the colors and views are found, so the dialog opens showing the
		// stored resolution.
		setListeners();

		setTextStyle();

	}

	@Override
	public void dismiss() {

		// Clears the cancel and both option listeners and their references, then closes through
		// the platform dismiss.
		mCancelButton.setOnClickListener(null);
		mCancelButton = null;
		mButton_50g.setOnClickListener(null);
		mButton_50g = null;
		mButton_100g
				.setOnClickListener(null);
		mButton_100g = null;

		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

	private void setListeners() {

		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mButton_50g.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved with the application context; setTextStyle reads this value back to decide
				// which option is highlighted.
				Store.saveInputScaleResolution(mContext.getApplicationContext(),
						50);
				setTextStyle();
				// Passes 0 for both options; the chosen value lives in Store, not in the callback
				// argument.
				callback.onUnitSelectCallback(0);
				dismiss();
			}
		});

		mButton_100g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Store.saveInputScaleResolution(mContext.getApplicationContext(),
						100);
				setTextStyle();
				callback.onUnitSelectCallback(0);
				dismiss();
			}
		});
	}

	/**
	 * Highlights exactly one option. A stored 50 marks 50 g as on with the enabled color and 100 g
	 * as off with the disabled color; any other value, such as 100, marks 100 g instead.
	 */
	private void setTextStyle() {
		if (Store.loadInputScaleResolution(mContext) == 50) {
			mButton_50g.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			mText_50g.setTextColor(mEnableTextColorId);
			mButton_100g.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mText_100g.setTextColor(mDisableTextColorId);
		} else {
			mButton_50g.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mText_50g.setTextColor(mDisableTextColorId);
			mButton_100g.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			mText_100g.setTextColor(mEnableTextColorId);
		}
	}

}
