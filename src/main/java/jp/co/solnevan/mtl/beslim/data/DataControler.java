/*
 * Reads and writes one day's measurements as a tab-separated line and supplies locale-dependent
 * default values. getDailyUserData starts from a DailyUserData filled with defaults, loads the
 * stored line through Store, lets parseDailyUserData overwrite its fields, and then converts
 * weight, muscle and waist when the unit setting is not metric. userData2SaveString builds the
 * line in the same field order the parser reads, and extraParam2String returns waterMass on its
 * own. The get*DefaultValue methods choose constants by Locale.getDefault().getCountry() and
 * convert by the unit setting when asked.
 */
package jp.co.solnevan.mtl.beslim.data;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

import jp.co.solnevan.mtl.beslim.util.UnitUtil;

import calvizo.core.util.StringUtil;

public class DataControler {
    public static DailyUserData getDailyUserData(Context ctx, int year, int month, int day){
        DailyUserData undl = new DailyUserData(ctx);
        String dailyCsv = Store.loadDailyUserData(ctx, year, month, day);
        // When the stored value is the "no_data" marker, the object is returned exactly as the
        // constructor built it.
        if(!"no_data".equals(dailyCsv) ){
            parseDailyUserData(dailyCsv, undl);
			String unitStr = Store.loadSettingUnit(ctx);
			// Only weight, muscleMass and waist are converted here; bmi, bodyfat, stamp and memo
			// stay as parsed.
			if( !unitStr.equals("unit_metric")) {
                undl.weight = UnitUtil.getKg2PoundString(undl.weight);
                undl.muscleMass = UnitUtil.getKg2PoundString(undl.muscleMass);
                undl.waist = UnitUtil.getMetric2InchString(undl.waist);
                // Rounds to one decimal with half-up, so "37.795" becomes "37.8". A non-numeric
                // string makes the BigDecimal constructor throw NumberFormatException.
                undl.waist = new BigDecimal(undl.waist).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
	        }
        }
        return undl;
    }
    
    public static void parseDailyUserData(String dailyCsv, DailyUserData outData){
        String[] sss = dailyCsv.split(DailyUserData.DELIMITER);
        // A line with fewer than 7 fields leaves outData untouched, keeping its defaults; a
        // non-integer in field 0 or 4 makes parseInt throw.
        if (sss.length >= DailyUserData.DATA_MAX - 1) {
            outData.data_writed_bit = Integer.parseInt(sss[0]);
            outData.weight = sss[1];
            outData.bmi = sss[2];
            outData.bodyfat = sss[3];
            outData.stamp = Integer.parseInt(sss[4]);
            outData.waist = sss[5];
            outData.muscleMass = sss[6];
            // String.split drops trailing empty strings, so a line saved with an empty memo comes
            // back with 7 fields, and memo is set to DEFAULT_MEMO.
            if (sss.length == DailyUserData.DATA_MAX - 1) {
                outData.memo = DailyUserData.DEFAULT_MEMO;
            } else {
                outData.memo = sss[7];
            }
        }
    }
    
    public static String userData2SaveString(Context ctx, DailyUserData data){
        // String concatenation turns a null field into the text "null".
        String data_writed_bitStr = "" + data.data_writed_bit;
        String weightStr = data.weight + "";
        String bmiStr = data.bmi + "";
        String fatStr = data.bodyfat + "";
        String stampStr = data.stamp + "";
        String musStr = data.waist + "";
        String waiStr = data.muscleMass + "";
        String memoStr = data.memo + "";

        // The field order is bit set, weight, bmi, bodyfat, stamp, waist, muscleMass, memo,
        // matching parse indices 0 to 7; musStr holds waist and waiStr holds muscleMass. waterMass
        // is not part of this line.
        String dailyStr = data_writed_bitStr + DailyUserData.DELIMITER
                + weightStr + DailyUserData.DELIMITER + bmiStr
                + DailyUserData.DELIMITER + fatStr + DailyUserData.DELIMITER
                + stampStr + DailyUserData.DELIMITER + musStr
                + DailyUserData.DELIMITER + waiStr
                + DailyUserData.DELIMITER + memoStr;
        return dailyStr;
    }
    /**
     * Returns waterMass alone as text; it is kept apart from the main saved line.
     */
    public static String extraParam2String(Context ctx, DailyUserData data){
        String musStr = data.waterMass + "";
        String dailyStr = musStr;
        return dailyStr;
    }
    

    /**
     * Builds the default weight from the saved goal plus a country offset, or from a country
     * constant when no goal is saved, and converts it only when isConvertVal is true.
     */
    public static String getWeightDefaultValue(Context ctx, boolean isConvertVal){
        String goalStr = Store.loadSettingWeightGoal(ctx, false);
        String goal;
        if (StringUtil.isNotEmpty(goalStr)) {
            // Double.parseDouble throws NumberFormatException if the saved goal is not numeric.
            double goalVal = Double.parseDouble(goalStr);
            if (Locale.getDefault().getCountry().equals("US")) {
                goalVal += DailyUserData.DEFAULT_WEIGHT_US_ADD_VALUE;
            } else if (Locale.getDefault().getCountry().equals("GB")) {
                goalVal += DailyUserData.DEFAULT_WEIGHT_GB_ADD_VALUE;
            } else if (Locale.getDefault().getCountry().equals("DE")){
				goalVal += DailyUserData.DEFAULT_WEIGHT_DE_ADD_VALUE;
			}else{
                goalVal += DailyUserData.DEFAULT_WEIGHT_ADD_VALUE;
            }
            // The result is capped at 450.0: a goal of 445.0 outside US, GB and DE gives 445.0 +
            // 10.0 = 455.0, which is cut to 450.0, while a goal of 50.0 gives "60.0".
            if (450.0 < goalVal) {
                goalVal = 450.0;
            }

            goal = Double.toString(goalVal);
        } else {
            if (Locale.getDefault().getCountry().equals("US")) {
                goal = DailyUserData.DEFAULT_WEIGHT_US;
            } else if (Locale.getDefault().getCountry().equals("GB")) {
                goal = DailyUserData.DEFAULT_WEIGHT_UK;
            }  else if (Locale.getDefault().getCountry().equals("DE")){
				goal = DailyUserData.DEFAULT_WEIGHT_DE;
			}else {
                goal = DailyUserData.DEFAULT_WEIGHT;
            }

        }
        // The unit check runs only when isConvertVal is true; the DailyUserData constructor passes
        // false and converts for itself.
        if (isConvertVal){
            if (!Store.loadSettingUnit(ctx).equals("unit_metric")) {
                goal = UnitUtil.getKg2PoundString(goal);
            }
        }
        return goal;
    }
    public static String getFatDefaultValue(Context ctx){
        String rtn;
        // US and DE share the higher body-fat default; every other country gets DEFAULT_BODYFAT.
        if (Locale.getDefault().getCountry().equals("US")
				|| Locale.getDefault().getCountry().equals("DE")) {
            rtn = DailyUserData.DEFAULT_BODYFAT_US;
        } else {
            rtn = DailyUserData.DEFAULT_BODYFAT;
        }
        return rtn;
    }

    public static String getMuscleDefaultValue(Context ctx, boolean isConvertVal) {
        String rtn;
    	if (Locale.getDefault().getCountry().equals("US")) {
            rtn = DailyUserData.DEFAULT_MUSCLEMASS_US;
        } else if (Locale.getDefault().getCountry().equals("GB")) {
            rtn = DailyUserData.DEFAULT_MUSCLEMASS_UK;
        }else if (Locale.getDefault().getCountry().equals("DE")){
			rtn = DailyUserData.DEFAULT_MUSCLEMASS_DE;
		}
        else {
            rtn = DailyUserData.DEFAULT_MUSCLEMASS;
        }

        // Only a non-metric unit setting triggers the pound conversion, and only when isConvertVal
        // is true.
        if (isConvertVal) {
            if (!Store.loadSettingUnit(ctx).equals("unit_metric")) {
                rtn = UnitUtil.getKg2PoundString(rtn);
            }
    	}
    	return rtn;
    }

    public static String getWaistDefaultValue(Context ctx, boolean isConvertVal) {
        String rtn;
    	if (Locale.getDefault().getCountry().equals("US")) {
            rtn = DailyUserData.DEFAULT_WAIST_US;
        } else if (Locale.getDefault().getCountry().equals("GB")) {
            rtn = DailyUserData.DEFAULT_WAIST_UK;
        }else if (Locale.getDefault().getCountry().equals("DE")){
			rtn = DailyUserData.DEFAULT_WAIST_DE;
		} else {
            rtn = DailyUserData.DEFAULT_WAIST;
        }

        // Only a non-metric unit setting triggers the inch conversion, and only when isConvertVal
        // is true.
        if (isConvertVal) {
            if (!Store.loadSettingUnit(ctx).equals("unit_metric")) {
                rtn = UnitUtil.getMetric2InchString(rtn);
            }
        }
    	return rtn;
    }

    public static String getWaterDefaultValue(Context ctx) {
        String rtn;
        // US and DE pick DEFAULT_WATERMASS_US; both constants hold "50.0", so every locale gets
        // the same value.
        if (Locale.getDefault().getCountry().equals("US")
				|| Locale.getDefault().getCountry().equals("DE")) {
            rtn = DailyUserData.DEFAULT_WATERMASS_US;
        } else {
            rtn = DailyUserData.DEFAULT_WATERMASS;
        }
        return rtn;
    }
}
