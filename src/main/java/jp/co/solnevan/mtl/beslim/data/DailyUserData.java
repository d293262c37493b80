/*
 * Holds one day's measurements as strings, plus a bit set of which fields were written, a stamp
 * bit set and a memo. The constructor fills the fields with locale defaults from DataControler,
 * and DataControler.parseDailyUserData then overwrites them when a stored tab-separated line
 * exists. DELIMITER and DATA_MAX describe that line's layout. The constructor reads the unit
 * setting from Store, so its defaults are already in the units the user sees.
 */
package jp.co.solnevan.mtl.beslim.data;

import android.content.Context;

import jp.co.solnevan.mtl.beslim.util.UnitUtil;

public class DailyUserData {
	
    public static final String DEFAULT_WEIGHT = "60.0";
    public static final String DEFAULT_WEIGHT_DE = "90.0";
    public static final String DEFAULT_WEIGHT_US = "90.72";
    public static final String DEFAULT_WEIGHT_UK = "58.968";
    /**
     * DataControler adds one of these offsets to a saved weight goal to form the default weight,
     * then caps the result at 450.0.
     */
    public static final double DEFAULT_WEIGHT_ADD_VALUE = 10.0;
    public static final double DEFAULT_WEIGHT_DE_ADD_VALUE = 30.0;
    public static final double DEFAULT_WEIGHT_US_ADD_VALUE = 27.216;
    public static final double DEFAULT_WEIGHT_GB_ADD_VALUE = 9.072;
    public static final String DEFAULT_WAIST = "80.0";
    public static final String DEFAULT_WAIST_DE = "96";
    public static final String DEFAULT_WAIST_US = "96.6";
    public static final String DEFAULT_WAIST_UK = "78.74";
    public static final String DEFAULT_BMI = "20.2";
    public static final String DEFAULT_BODYFAT = "30.0";
    public static final String DEFAULT_BODYFAT_US = "35.0";
    public static final String DEFAULT_MUSCLEMASS = "40.0";
    public static final String DEFAULT_MUSCLEMASS_DE = "50.0";
    public static final String DEFAULT_MUSCLEMASS_US = "49.896";
    public static final String DEFAULT_MUSCLEMASS_UK = "40.824";
    public static final String DEFAULT_WATERMASS = "50.0";
    public static final String DEFAULT_WATERMASS_US = "50.0";
    public static final String DEFAULT_MEMO = "";

    public static final int DEFAULT_STAMP_ID = 0;
    /**
     * Each stamp is its own bit, so several can be combined in the stamp field; STAMP_MAX counts
     * the six bits.
     */
    public static final int STAMP_ID_01 = 1 << 0;
    public static final int STAMP_ID_02 = 1 << 1;
    public static final int STAMP_ID_03 = 1 << 2;
    public static final int STAMP_ID_04 = 1 << 3;
    public static final int STAMP_ID_05 = 1 << 4;
    public static final int STAMP_ID_06 = 1 << 5;
    public static final int STAMP_MAX = 6;

    public static final int NO_WRITED_BIT =     0x0000;
    /**
     * These bits are OR'd into data_writed_bit. For example, weight plus memo gives 0x01 | 0x40 =
     * 65, which is saved as the first field "65".
     */
    public static final int WEIGHT_WRITED_BIT =  0x0001 << 0;
    public static final int BMI_WRITED_BIT =  0x0001 << 1;
    public static final int FAT_WRITED_BIT =  0x0001 << 2;
    public static final int MUSCLE_WRITED_BIT =  0x0001 << 3;
    public static final int WAIST_WRITED_BIT =  0x0001 << 4;
    public static final int STAMP_WRITED_BIT =  0x0001 << 5;
    public static final int MEMO_WRITED_BIT =  0x0001 << 6;
    public static final int WATER_WRITED_BIT =  0x0001 << 7;
    
    /**
     * Number of tab-separated fields in a full saved line; the parser also accepts DATA_MAX - 1
     * fields when the memo field is absent.
     */
    public static final int DATA_MAX = 8;
	public static final String DELIMITER = "\t" ;
    
    public int data_writed_bit = NO_WRITED_BIT;
    public String weight;
    /**
     * The constructor does not set bmi, so it stays "0" until a stored line is parsed.
     */
    public String bmi = "0";
    public String bodyfat;
    public String muscleMass;
    public String waterMass;
    public String waist;
    public int stamp = DEFAULT_STAMP_ID;
    public String memo = DEFAULT_MEMO;

    public DailyUserData(Context ctx) {
        // Passing false asks for unconverted values, so the unit conversion below happens only
        // once.
        String defWeightKg = DataControler.getWeightDefaultValue(ctx, false);
        String defBodyFat = DataControler.getFatDefaultValue(ctx);
        String defMuscleKg = DataControler.getMuscleDefaultValue(ctx, false);
        String defWaistCm = DataControler.getWaistDefaultValue(ctx, false);
        String defWaterKg = DataControler.getWaterDefaultValue(ctx);
        String unit = Store.loadSettingUnit(ctx);
        // Any setting other than "unit_metric" takes the converting branch; bodyfat and waterMass
        // are the same in both branches.
        if( unit.equals("unit_metric")) {
            weight = defWeightKg;
            bodyfat = defBodyFat;
            muscleMass = defMuscleKg;
            waist = defWaistCm;
            waterMass = defWaterKg;
        }else{
            weight = UnitUtil.getKg2PoundString(defWeightKg);
            bodyfat = defBodyFat;
            muscleMass = UnitUtil.getKg2PoundString(defMuscleKg);
            waist = UnitUtil.getMetric2InchString(defWaistCm);
            waterMass = defWaterKg;
        }
    }
    
}
