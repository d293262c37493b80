/*
 * Lets the user pick the unit system (metric, feet and pounds, or feet and stone) in a
 * non-cancelable dialog. The Builder inflates the layout, creates the dialog with a
 * caller-supplied inputType and calls setView, which gathers colors and views, wires listeners and
 * styles the options. A choice saves the unit string through Store, adjusts the fat and muscle
 * units where needed, restyles, passes inputType back through the callback and dismisses.
 * setTextStyle hides the stone option outside the UK locale and highlights whichever unit is
 * stored.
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

import java.util.Locale;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.UnitSelectCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

/** 単位変更ダイアログ */
public class UnitSelectDialog extends AlertDialog {
	public static final String TAG = "UnitSelectDialog";
	private Context mContext;
	private UnitSelectCallback callback;

	private Button mMetricButton;
	private Button mFeetPoundButton;
	private Button mFeetStoneButton;
	private TextView mMetricText;
	private TextView mFeetPoundText;
	private TextView mFeetStoneText;

	private Button mCancelButton;

	private int mEnableTextColorId;
	private int mDisableTextColorId;

	/**
	 * Value from the caller that is not read here, except to be handed back unchanged in each
	 * unit-choice callback.
	 */
	private int mInputType;

	public static class Builder {
		public Builder() {

		}

		public UnitSelectDialog create(Context context,
				UnitSelectCallback callback, int inputType) {

			LayoutInflater inflater = LayoutInflater.from(context);

			View rootView = inflater.inflate(R.layout.dlg_unit_select, null);
			UnitSelectDialog dlg = new UnitSelectDialog(context, callback,
					inputType);
			dlg.setCancelable(false);
			dlg.setView(context, rootView);
			return dlg;
		}
	}

	protected UnitSelectDialog(Context context, UnitSelectCallback callback,
			int inputType) {
		super(context, AlertDialog.THEME_TRADITIONAL);

		mContext = context;
		this.callback = callback;
		mInputType = inputType;
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	public void setView(Context context, View rootView) {
		setView(rootView, 0, 0, 0, 0);

		// Resolved colors for the selected and unselected option texts; they must be set before
		// setTextStyle runs.
		mEnableTextColorId = ContextCompat.getColor(context,
				R.color.cl_blackFont);
		mDisableTextColorId = ContextCompat.getColor(context,
				R.color.cl_grayFont);

		mMetricButton = (Button) rootView.findViewById(R.id.metric_button);
		mFeetPoundButton = (Button) rootView.findViewById(R.id.feetpound_button);
		mFeetStoneButton = (Button) rootView.findViewById(R.id.feetstone_button);

		mMetricText = (TextView) rootView.findViewById(R.id.metric_text);
		mFeetPoundText = (TextView) rootView.findViewById(R.id.feetpound_text);
		mFeetStoneText = (TextView) rootView.findViewById(R.id.feetstone_text);

		mCancelButton = (Button) rootView.findViewById(R.id.cancel_button);

		setListeners();

		setTextStyle();

	}

	@Override
	public void dismiss() {

		// Detaches all four button listeners and clears their references before the platform
		// dismiss; the stone button is cleared even when hidden.
		mCancelButton.setOnClickListener(null);
		mCancelButton = null;
		mMetricButton.setOnClickListener(null);
		mMetricButton = null;
		mFeetPoundButton.setOnClickListener(null);
		mFeetPoundButton = null;
		mFeetStoneButton.setOnClickListener(null);
		mFeetStoneButton = null;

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
				// Cancel closes without saving and without calling back.
				dismiss();
			}
		});

		mMetricButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Store.saveSettingUnit(mContext.getApplicationContext(),
						"unit_metric");
				// Metric turns only a "pound" fat or muscle unit into "kg". For example, fat
				// "pound" and muscle "kg" both end as "kg", and any other stored value is left
				// alone.
				if (Store.loadFatUnit(mContext).equals("pound")) {
					Store.saveFatUnit(mContext, "kg");
				}
				if (Store.loadMuscleUnit(mContext).equals("pound")) {
					Store.saveMuscleUnit(mContext, "kg");
				}
				setTextStyle();
				callback.onUnitSelectCallback(mInputType);
				dismiss();
			}
		});

		mFeetPoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Store.saveSettingUnit(mContext.getApplicationContext(),
						"unit_imperial");
				// Mirror of the metric case: a "kg" fat or muscle unit becomes "pound". For
				// example, fat "kg" and muscle "pound" both end as "pound".
				if (Store.loadFatUnit(mContext).equals("kg")) {
					Store.saveFatUnit(mContext, "pound");
				}
				if (Store.loadMuscleUnit(mContext).equals("kg")) {
					Store.saveMuscleUnit(mContext, "pound");
				}
				setTextStyle();
				callback.onUnitSelectCallback(mInputType);
				dismiss();
			}
		});

		mFeetStoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stone sets only the setting unit and leaves the fat and muscle units as they
				// were. Unlike the other two options, it saves with the dialog context rather than
				// the application context.
				Store.saveSettingUnit(mContext, "unit_stone");
				setTextStyle();
				callback.onUnitSelectCallback(mInputType);
				dismiss();
			}
		});

	}

	private void setTextStyle() {
		// Compares only the default locale's country code with the UK's, so the stone row shows
		// for any language paired with that country and hides for every other country.
		String local = Locale.getDefault().getCountry();
		if (local.equals(Locale.UK.getCountry())) {
			mFeetStoneButton.setVisibility(View.VISIBLE);
			mFeetStoneText.setVisibility(View.VISIBLE);
		} else {
			mFeetStoneButton.setVisibility(View.GONE);
			mFeetStoneText.setVisibility(View.GONE);
		}

		// Exactly one option is highlighted for each recognized value. If the stored unit matches
		// none of the three strings, the backgrounds and colors stay as they were.
		if (Store.loadSettingUnit(mContext).equals("unit_metric")) {
			mMetricButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			mMetricText.setTextColor(mEnableTextColorId);
			mFeetPoundButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mFeetPoundText.setTextColor(mDisableTextColorId);
			mFeetStoneButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mFeetStoneText.setTextColor(mDisableTextColorId);
		} else if (Store.loadSettingUnit(mContext).equals("unit_imperial")) {
			mMetricButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mMetricText.setTextColor(mDisableTextColorId);
			mFeetPoundButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			mFeetPoundText.setTextColor(mEnableTextColorId);
			mFeetStoneButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mFeetStoneText.setTextColor(mDisableTextColorId);
		} else if (Store.loadSettingUnit(mContext).equals("unit_stone")) {
			mMetricButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mMetricText.setTextColor(mDisableTextColorId);
			mFeetPoundButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			mFeetPoundText.setTextColor(mDisableTextColorId);
			mFeetStoneButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			mFeetStoneText.setTextColor(mEnableTextColorId);
		}
	}

}
