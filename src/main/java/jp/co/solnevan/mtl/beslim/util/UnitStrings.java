/*
 * Holds the unit label shown for each body measurement, filled from the stored unit system and the
 * stored fat and muscle unit settings. Status codes 0, 2, 3, 4, 6 and 7 select weight, fat,
 * muscle, waist, height and water in both getUnitString and setUnitString. The UI fields hold
 * separate on-screen labels for weight, waist and muscle.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.content.Context;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;

/**
 * ボディデータ単位の文字列を返します
 *
 *
 */
public class UnitStrings {

	public String weight;
	public String fat;
	public String muscle;
	public String height;
	public String waist;
	public String water;

	/**
	 * Outside metric, weightUI and waistUI come from separate for_ui resources, while muscleUI is
	 * always set together with muscle.
	 */
	public String weightUI;
	public String waistUI;
	public String muscleUI;

	public UnitStrings(Context context)
	{
		setAllUnitStrings(context);
	}

	public String getUnitString(int status)
	{
		switch (status) {
		case 0:
			return weight;
		case 2:
			return fat;
		case 3:
			return muscle;
		case 6:
			return height;
		case 4:
			return waist;
		case 7:
			return water;
		// Any other status, such as 1 or 5, gives an empty label.
		default:
			return "";
		}
	}


	public void setAllUnitStrings(Context context)
	{
		// 脂肪率、筋肉率の単位はアプリ内設定
		fat = getFatUnit(context, Store.loadFatUnit(context));
		muscleUI = muscle = getMuslceUnit(context, Store.loadMuscleUnit(context));

		if (Store.loadSettingUnit(context).equals("unit_metric")) {
			weight = context.getString(R.string.label_unit_kg);
			waist  = context.getString(R.string.label_unit_cm);
			height = context.getString(R.string.label_unit_cm);

			weightUI = context.getString(R.string.label_unit_kg);
			waistUI = context.getString(R.string.label_unit_cm);
		} else {
			weight = context.getString(R.string.label_unit_lb);
			waist  = context.getString(R.string.label_unit_inch);
			// Outside metric, height gets an empty label.
			height = "";
			weightUI = context.getString(R.string.label_unit_for_ui_lb);
			waistUI = context.getString(R.string.label_unit_for_ui_inch);
		}

		water = context.getString(R.string.label_unit_per);
	}

	public void setUnitString(Context context, int status, String unit)
	{
		// An unknown status changes nothing.
		switch (status) {
		case 0:
			weight = unit;
			weightUI = unit;
			break;
		case 2:
			fat = unit;
			break;
		case 3:
			muscleUI = muscle = unit;
			break;
		case 6:
			height = unit;
			break;
		case 4:
			waistUI = waist = unit;
			break;
		case 7:
			water = unit;
			break;
		}
	}

	public String getFatUnit(Context context, String calcUnit)
	{
		// Metric shows kg only for a stored KG setting, and imperial shows lb only for POUND.
		// Anything else, including pound under metric, falls back to the percent label.
		if (Store.loadSettingUnit(context).equals("unit_metric")) {
			if (UnitUtil.FatUnitType.KG.equals(calcUnit)) {
				return context.getString(R.string.label_unit_kg);
			} else {
				return context.getString(R.string.label_unit_per);
			}
		} else {
			if (UnitUtil.FatUnitType.POUND.equals(calcUnit)) {
				return context.getString(R.string.label_unit_lb);
			} else {
				return context.getString(R.string.label_unit_per);
			}
		}
	}

	public String getMuslceUnit(Context context, String calcUnit)
	{
		// Same rule as getFatUnit, applied to the muscle setting values.
		if (Store.loadSettingUnit(context).equals("unit_metric")) {
			if(UnitUtil.MuscleUnitType.KG.equals(calcUnit)) {
				return context.getString(R.string.label_unit_kg);
			} else {
				return context.getString(R.string.label_unit_per);
			}
		} else {
			if(UnitUtil.MuscleUnitType.POUND.equals(calcUnit)) {
				return context.getString(R.string.label_unit_lb);
			} else {
				return context.getString(R.string.label_unit_per);
			}
		}
	}
}
