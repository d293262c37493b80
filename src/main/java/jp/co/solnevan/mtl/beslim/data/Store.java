/*
 * Persists the app's per-day body records, display and goal settings, one-time flags, usage
 * counters and cached server data in Android SharedPreferences. Each group sits under its own
 * preference name, opened with mode 0, which is Context.MODE_PRIVATE. Most values have a matching
 * save and load method that must agree on preference name, key and default, and every write uses
 * commit, which writes synchronously before returning. Weight, muscle mass and waist readings are
 * normalised to kilograms and centimetres on save and converted back on load according to
 * loadSettingUnit, so the unit setting must already be current on both sides. Only the
 * daily-record methods are guarded by a lock.
 */
package jp.co.solnevan.mtl.beslim.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseRecommendAppDto;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;

import com.google.gson.Gson;
import calvizo.core.util.StringUtil;

/**
 * SharedPreferenceのstoreを担当する
 *
 */
public class Store {
  
  private static final String TAG = "Store";
  /**
   * Monitor shared by saveDailyUserData, loadDailyUserData and clearAllDailyUserData so that,
   * within this process, a day's record is not read or cleared while another thread is in the
   * middle of writing one. Because it is static, one lock covers every Context passed in.
   */
  private static final Object mUserDataLock = new Object();
  
  /**
   * ユーザデータをSharedPreferenceに保存する
   * @param ctx
   * @param userdata
   * @param year
   * @param month
   * @param day
   * @return
   */
  public static boolean saveDailyUserData(final Context ctx,
                                          final DailyUserData userdata,
                                          final int year,
                                          final int month,
                                          final int day) {
    // The unit lookup, conversion, serialisation and commit all run while holding the lock, so a
    // concurrent load in this process sees the record either before or after the whole save.
    synchronized (mUserDataLock) {
      // A fresh DailyUserData is filled field by field so that the unit conversion below changes
      // only this copy, and the caller's object keeps its values in the display unit. A field
      // added to DailyUserData but not copied here is saved with whatever the constructor gives
      // it.
      final DailyUserData saveuserdata = new DailyUserData(ctx);
      saveuserdata.data_writed_bit = userdata.data_writed_bit;
      saveuserdata.weight = userdata.weight;
      saveuserdata.bmi = userdata.bmi;
      saveuserdata.bodyfat = userdata.bodyfat;
      saveuserdata.muscleMass = userdata.muscleMass;
      saveuserdata.waist = userdata.waist;
      saveuserdata.stamp = userdata.stamp;
      saveuserdata.memo = userdata.memo;
      
      // 保存する際にはKgかcmに統一しておく
      final String settingUnit = loadSettingUnit(ctx);
      // Any unit other than the exact string unit_metric is treated as pounds and inches. Weight
      // and muscle mass go through a pound-to-kilogram conversion and waist through an
      // inch-to-metric conversion. Body fat, BMI, stamp, memo and the written-bit field are stored
      // unchanged. With no unit saved, loadSettingUnit returns unit_metric and nothing is
      // converted.
      if(!settingUnit.equals("unit_metric")){
        saveuserdata.weight = UnitUtil.getPound2KgString(saveuserdata.weight);
        saveuserdata.muscleMass = UnitUtil.getPound2KgString(saveuserdata.muscleMass);
        saveuserdata.waist = UnitUtil.getInch2MetricString(saveuserdata.waist);
      }
      
      // Serialisation is delegated to DataControler, and the single string it returns is the whole
      // stored record for that day.
      final String userdata_string = DataControler.userData2SaveString(ctx, saveuserdata);
      boolean isSaved = false;
      try{
        // Records live in the recruit_recstyle preference set, and clearAllDailyUserData wipes
        // that entire set.
        final SharedPreferences pref = ctx.getSharedPreferences("recruit_recstyle", 0);
        final SharedPreferences.Editor editor = pref.edit();
        // The key joins the name, year, month and day with underscores and no zero padding, so
        // month 3 and day 9 give a key ending in _3_9. loadDailyUserData must build exactly the
        // same string. Saving the same date again overwrites the earlier record.
        editor.putString("daily_user_data" + "_" + year + "_" + month + "_" + day, userdata_string);
        editor.commit();
        // isSaved becomes true only once commit has returned without throwing. Any exception from
        // getSharedPreferences, putString or commit is swallowed and leaves the result false, so
        // callers learn of a failure only through the boolean.
        isSaved = true;
      } catch(final Exception exception) {
      }
      return isSaved;
    }
  }

  /**
   * ユーザデータをSharedPreferenceから読み出す
   * @param ctx
   * @param year
   * @param month
   * @param day
   * @return
   */
  public static String loadDailyUserData(final Context ctx,
                                         final int year,
                                         final int month,
                                         final int day) {
    // Reading under the same lock as saveDailyUserData means a read does not interleave with a
    // save running in this process.
    synchronized (mUserDataLock) {
      final SharedPreferences pref = ctx.getSharedPreferences("recruit_recstyle", 0);
      // The %s placeholders render the int arguments as plain decimal digits, which yields the
      // same key as the string concatenation in saveDailyUserData. A date that was never saved
      // returns the sentinel string no_data rather than null. The stored string is returned as is,
      // in metric units; no conversion back to the display unit happens here.
      return pref.getString(String.format("%s_%s_%s_%s", "daily_user_data", year, month, day), "no_data");
    }
  }

  /**
   * ユーザーデータをSharedPreferenceから全て削除する
   * @param context
   */
  public static void clearAllDailyUserData(final Context context) {
    // Clears every key in recruit_recstyle, which removes the records for all dates in one commit.
    // It holds the daily-data lock so that it cannot overlap a save in this process.
    synchronized (mUserDataLock) {
      final SharedPreferences pref = context.getSharedPreferences("recruit_recstyle", 0);
      final SharedPreferences.Editor editor = pref.edit();
      editor.clear().commit();
    }
  }
  
  /**
   * 画面の自動回転グラフが選択された場合に表示するダイアログの表示フラグをセットする
   * @param ctx
   * @param firstbootflag
   */
  public static void saveAutorotateGraphHitDialogShowFlag(final Context ctx, final boolean firstbootflag) {
    // This dialog flag is kept under the key first_boot_flag in the firstboot set. The same set
    // also holds the no-auto-rotate, graph first-boot, date-shift and voice notice flags, so a
    // clear of firstboot would reset all of them.
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    final SharedPreferences.Editor editor = pref.edit();

    editor.putBoolean("first_boot_flag", firstbootflag);
    editor.commit();
  }

  /**
   * 画面の自動回転グラフが選択された場合に表示するダイアログの表示フラグを読む
   * @param ctx
   * @return
   */
  public static boolean loadAutorotateGraphHitDialogShowFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    // Returns true until saveAutorotateGraphHitDialogShowFlag has stored a value.
    return pref.getBoolean("first_boot_flag", true);
  }
  
  /**
   * 最初の起動時間を読み込む
   * 未保存なら現在から5年前の日付を保存する
   * @param ctx
   * @return
   */
  public static CalendarData getFirstBootTime(final Context ctx) {
    // tempday starts as a default CalendarData. On the first call it is filled from the clock and
    // moved back; on later calls it is filled from storage.
    CalendarData tempday = new CalendarData();
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot_date", 0);
    // A stored year of 0, which is also the default when the key is absent, marks that no
    // first-boot date has been saved yet.
    final int first_boot_year = pref.getInt("firstboot_year", 0);

    if (first_boot_year == 0) {
      try {
        // If reading the current date throws IllegalArgumentException, the trace is printed and
        // the method carries on with whatever tempday already holds. In that case the persisted
        // date is derived from the default CalendarData.
        CalendarUtils.getNowCalendar(tempday);
      } catch (final IllegalArgumentException e) {
        e.printStackTrace();
      }

      // The date is moved back 5 years in place, using tempday as both source and target, and then
      // persisted. A current year of Y is therefore stored and returned as Y minus 5. Later calls
      // return that stored date unchanged unless firstBootTime5YearShift moves it.
      CalendarUtils.getXYearsAgo(tempday, tempday, 5);

      final SharedPreferences.Editor editor = pref.edit();
      editor.putInt("firstboot_year", tempday.year);
      editor.putInt("firstboot_month", tempday.month);
      editor.putInt("firstboot_day", tempday.day);
      editor.commit();
    } else {
      // Month and day use a default of 0. That default only shows up if the year key exists
      // without the other two keys; the branch above writes all three together.
      tempday.year = pref.getInt("firstboot_year", 0);
      tempday.month = pref.getInt("firstboot_month", 0);
      tempday.day = pref.getInt("firstboot_day", 0);
    }
    return tempday;
  }
  
  /**
   * 選択している現在の日付をセットする
   * @param ctx
   * @param currentdate
   */
  public static void setCurrentDate(final Context ctx, final CalendarData currentdate) {
    // All four fields go out in one commit. getCurrentDate uses the year alone to decide whether a
    // date has been saved.
    final SharedPreferences pref = ctx.getSharedPreferences("current_date", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("current_year", currentdate.year);
    editor.putInt("current_month", currentdate.month);
    editor.putInt("current_day", currentdate.day);
    editor.putInt("current_dayOfWeek", currentdate.dayofweek);
    editor.commit();
  }

  /**
   * 現在、選択している日付を読み込む
   * @param ctx
   * @return
   */
  public static CalendarData getCurrentDate(final Context ctx) {
    CalendarData tempdate = null;
    final SharedPreferences pref = ctx.getSharedPreferences("current_date", 0);
    // 9999 is the not-set sentinel. If no year was ever saved, the method returns null, so callers
    // must handle a null result.
    final int year = pref.getInt("current_year", 9999);

    if (year != 9999) {
      tempdate = new CalendarData();
      tempdate.year = pref.getInt("current_year", 9999);
      // The 99 defaults only appear if a year was saved but the other keys are missing.
      // setCurrentDate always writes all four keys.
      tempdate.month = pref.getInt("current_month", 99);
      tempdate.day = pref.getInt("current_day", 99);
      tempdate.dayofweek = pref.getInt("current_dayOfWeek", 99);
    }

    return tempdate;
  }
  
  /**
   * 全ての設定情報を削除する
   * @param context
   */
  public static void clearAllSettingData(final Context context) {
    // Clears every key in the setting set: display toggles, colour, goals, height, unit, password,
    // alert times and flags, decimal point and display size all fall back to their load defaults.
    // Values kept in extra_param or extra_setting are not touched, such as the water-mass flag and
    // goal, gender and the muscle and fat units.
    final SharedPreferences pref = context.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.clear().commit();
  }
  
  /**
  * 設定情報のカラーをStoreする
  * @param ctx
  * @param color
  */
  public static void saveSettingColor(final Context ctx, final int color) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("setting_color", color);
    editor.commit();
  }
  
  /**
   * 設定情報のカラーを読み込み
   * デフォルトは0
   * @param ctx
   */
  public static int loadSettingColor(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Returns 0 until a colour has been saved.
    return pref.getInt("setting_color", 0);
  }
  
  /**
   * 設定情報の体重をStoreする
   * @param ctx
   * @param weight_flag
   */
  public static void saveSettingWeight(final Context ctx, final boolean weight_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_weight", weight_flag);
    editor.commit();
  }
  
  /**
   * 設定情報の体重を読み込む
   * @param ctx
   * @return デフォルトはtrue
   */
  public static boolean loadSettingWeight(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // With nothing saved, the weight, fat, BMI, memo and stamp toggles load as true, while waist,
    // muscle and water mass load as false.
    return pref.getBoolean("setting_weight", true);
  }
  
  /**
   * 設定情報の体脂肪率をStoreする
   * @param ctx
   * @param fat_flag
   */
  public static void saveSettingFat(final Context ctx, final boolean fat_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_fat", fat_flag);
    editor.commit();
  }
  
  /**
   * 設定情報の体脂肪率を読み込む
   * @param ctx
   * @return　デフォルトはtrue
   */
  public static boolean loadSettingFat(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_fat", true);
  }
  
  /**
   * 設定情報のBMIをStoreする
   * @param ctx
   * @param bmi_flag
   */
  public static void saveSettingBMI(final Context ctx, final boolean bmi_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_bmi", bmi_flag);
    editor.commit();
  }
  
  /**
   * 設定情報のBMIを読み込む
   * @param ctx
   * @return デフォルトはtrue
   */
  public static boolean loadSettingBMI(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_bmi", true);
  }
  
  
  /**
   * 設定情報のメモをStoreする
   * @param ctx
   * @param memo_flag
   */
  public static void saveSettingMemo(final Context ctx, final boolean memo_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_memo", memo_flag);
    editor.commit();
  }
  
  /**
   * 設定情報のメモを読み込む
   * @param ctx
   * @return　デフォルトはtrue
   */
  public static boolean loadSettingMemo(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_memo", true);
  }
  
  /**
   * 設定情報のスタンプをStoreする
   * @param ctx
   * @param stamp_flag
   */
  public static void saveSettingStamp(final Context ctx, final boolean stamp_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_stamp", stamp_flag);
    editor.commit();
  }
  
  /**
   * 設定情報のスタンプを読み込む
   * @param ctx
   * @return　デフォルトはtrue
   */
  public static boolean loadSettingStamp(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_stamp", true);
  }

  /**
   * 設定情報のウエストをStoreする
   * @param ctx
   * @param waist_flag
   */
  public static void saveSettingWaist(final Context ctx, final boolean waist_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_waist", waist_flag);
    editor.commit();
  }

  /**
   * 設定情報のウエストを読み込む
   * @param ctx
   * @return　デフォルトはfalse
   */
  public static boolean loadSettingWaist(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_waist", false);
  }
  
  /**
   * 設定情報の筋肉量
   * @param ctx
   * @param muscle_flag
   */
  public static void saveSettingMuscle(final Context ctx, final boolean muscle_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_muscle", muscle_flag);
    editor.commit();
  }

  /**
   * 設定情報の筋肉量を読み込む
   * @param ctx
   * @return　デフォルトはfalse
   */
  public static boolean loadSettingMuscle(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_muscle", false);
  }
  
  /**
   * 設定情報の水分量
   * @param ctx
   * @param water_mass_flag
   */
  public static void saveSettingWatermass(final Context ctx, final boolean water_mass_flag) {
    // The water-mass flag is stored in extra_param rather than setting, so clearAllSettingData
    // does not reset it.
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_water_mass", water_mass_flag);
    editor.commit();
  }

  /**
   * 設定情報の水分量を読み込む
   * @param ctx
   * @return　デフォルトはfalse
   */
  public static boolean loadSettingWatermass(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    return pref.getBoolean("setting_water_mass", false);
  }
  
  /**
   * 設定情報の体重目標をStoreする
   * @param ctx
   * @param weight_goal
   */
  public static void saveSettingWeightGoal(final Context ctx, String weight_goal) {
    // 保存する際にはMetric単位で保存する
    final String settingUnit = loadSettingUnit(ctx);
    // For any unit other than unit_metric, a goal that StringUtil.isNotEmpty accepts is converted
    // from pounds and stored in kilograms. Otherwise an empty string is stored, so the conversion
    // never receives an empty value.
    if(!settingUnit.equals("unit_metric")){
      if(StringUtil.isNotEmpty(weight_goal)) {
        weight_goal = UnitUtil.getPound2KgString(weight_goal);
      } else {
        weight_goal = "";
      }
    }
    
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("setting_weight_goal", weight_goal);
    editor.commit();
  }
  
  /**
   * 設定情報の体重目標を読み込む
   * @param ctx
   * @param isStringFormat trueなら設定単位に変換する
   * @return　デフォルトは空文字
   */
  public static String loadSettingWeightGoal(final Context ctx, boolean isStringFormat) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Stored goals are in kilograms, and a goal that was never saved reads as an empty string.
    String goalWeight = pref.getString("setting_weight_goal", "");
    // With isStringFormat false, the kilogram value is returned as stored whatever the unit
    // setting. With true and a non-metric unit, a non-empty value is converted to pounds, and an
    // empty one stays empty.
    if (isStringFormat) {
      final String settingUnit = loadSettingUnit(ctx);
      if (!settingUnit.equals("unit_metric")) {
        if (StringUtil.isNotEmpty(goalWeight)) {
          goalWeight = UnitUtil.getKg2PoundString(goalWeight);
        }
      }
    }
    return goalWeight;
  }
  
  /**
   * 設定情報の身長をStoreする
   * @param ctx
   * @param height_value
   */
  public static void saveSettingHeight(final Context ctx, final String height_value) {
    // Height is stored and returned as given, with no unit conversion. The string default 165.0
    // applies until a value is saved.
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("setting_height_value", height_value);
    editor.commit();
  }
  
  /**
   * 設定情報の身長を読み込む
   * @param ctx
   * @return　デフォルトは"165.0"
   */
  public static String loadSettingHeight(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getString("setting_height_value", "165.0");
  }

  /**
   * 設定情報の脂肪率目標をStoreする
   * @param ctx
   * @param fat_goal
   */
  public static void saveSettingFatGoal(final Context ctx, final String fat_goal) {
    // The fat goal is kept exactly as given, with no unit conversion on save or on load.
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("setting_fat_goal", fat_goal);
    editor.commit();
  }

  /**
   * 設定情報の脂肪率目標を読み込む
   * @param ctx
   * @return　デフォルトは空文字
   */
  public static String loadSettingFatGoal(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getString("setting_fat_goal", "");
  }

  /**
   * 設定情報の筋肉目標をStoreする
   * @param ctx
   * @param muscle_goal
   */
  public static void saveSettingMuscleGoal(final Context ctx, String muscle_goal) {
    // 保存する際にはMetric単位で保存する
    final String settingUnit = loadSettingUnit(ctx);
    // A non-empty goal entered under a non-metric unit is converted from pounds to kilograms. An
    // empty goal is stored unchanged.
    if(!settingUnit.equals("unit_metric")){
      if(StringUtil.isNotEmpty(muscle_goal)) {
        muscle_goal = UnitUtil.getPound2KgString(muscle_goal);
      }
    }
    
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("setting_muscle_goal", muscle_goal);
    editor.commit();
  }

  /**
   * 設定情報の筋肉目標を読み込む
   * @param ctx
   * @return　デフォルトは空文字
   */
  public static String loadSettingMuscleGoal(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);

    String goalMuscle = pref.getString("setting_muscle_goal", "");

    // There is no format switch here, unlike loadSettingWeightGoal. A non-empty stored kilogram
    // goal is converted to pounds whenever the unit is not unit_metric.
    final String unit = loadSettingUnit(ctx);
    if (!unit.equals("unit_metric")) {
      if (StringUtil.isNotEmpty(goalMuscle)) {
        goalMuscle = UnitUtil.getKg2PoundString(goalMuscle);
      }
    }

    return goalMuscle;
  }

  /**
   * 設定情報のウエスト目標をStoreする
   * @param ctx
   * @param waist_goal
   */
  public static void saveSettingWaistGoal(final Context ctx, String waist_goal) {
    // A non-empty waist goal under a non-metric unit is converted from inches to the metric unit
    // before storing. An empty value is stored unchanged.
    final String unit = loadSettingUnit(ctx);
    if (!unit.equals("unit_metric")) {
      if(StringUtil.isNotEmpty(waist_goal)) {
        waist_goal = UnitUtil.getInch2MetricString(waist_goal);
      }
    }
    
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("setting_waist_goal", waist_goal);
    editor.commit();
  }

  /**
   * 設定情報のウエスト目標を読み込む
   * @param ctx
   * @return　デフォルトは空文字
   */
  public static String loadSettingWaistGoal(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    String goalWaist = pref.getString("setting_waist_goal", "");
    
    final String unit = loadSettingUnit(ctx);
    if (!unit.equals("unit_metric")) {
      if(StringUtil.isNotEmpty(goalWaist)) {
        // The stored metric value is converted to inches and then rounded half-up to one decimal
        // place. For example, a converted string of 31.46 becomes 31.5 and 31.44 becomes 31.4. The
        // BigDecimal constructor throws NumberFormatException if the conversion returns a string
        // that is not numeric.
        final String metric2InchString = UnitUtil.getMetric2InchString(goalWaist);
        final BigDecimal bd = new BigDecimal(metric2InchString).setScale(1, BigDecimal.ROUND_HALF_UP);
        goalWaist = bd.toString();
      }
    }

    return goalWaist;
  }
  /**
   * 設定の水分量目標を保存します
   * @param ctx
   * @param medicationTaking
   */
  public static void saveExtraSetting_WaterMassGoal(final Context ctx, final String medicationTaking) {
    // The water-mass goal is kept in its own extra_setting set and stored as given under
    // extrasetting_watermass_goal, with no unit conversion. It reads back as an empty string until
    // saved.
    final SharedPreferences pref = ctx.getSharedPreferences("extra_setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("extrasetting_watermass_goal", medicationTaking);
    editor.commit();
  }
  
  /**
   * 設定の水分量目標を読み込みます
   * @param ctx
   */
  public static String loadExtraSetting_WaterMassGoal(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_setting", 0);
    return pref.getString("extrasetting_watermass_goal", "");
  }
  
  /**
   * 設定情報のパスワードロックをStoreする
   * @param ctx
   * @param passwordlock_flag
   */
  public static void saveSettingPasswordLock(final Context ctx, final boolean passwordlock_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_passwordlock", passwordlock_flag);
    editor.commit();
  }

  /**
   * 設定情報のパスワードロックを読み込む
   * @param ctx
   * @return デフォルトはfalse
   */
  public static boolean loadSettingPasswordLock(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_passwordlock", false);
  }
  
  /**
   * 設定情報のサウンドをStoreする
   * @param ctx
   * @param sound_flag
   */
  public static void saveSettingSound(final Context ctx, final boolean sound_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_sound", sound_flag);
    editor.commit();
  }

  /**
   * 設定情報のサウンドを読み込む
   * @param ctx
   * @return　デフォルトはtrue
   */
  public static boolean loadSettingSound(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_sound", true);
  }

  /**
   * 設定情報のアラートをStoreする
   * @param ctx
   * @param alert_flag
   */
  public static void saveSettingAlert(final Context ctx, final boolean alert_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_alert", alert_flag);
    editor.commit();
  }
  
  /**
   * 設定情報のアラートを読み込む
   * @param ctx
   * @return　デフォルトはtrue
   */
  public static boolean loadSettingAlert(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_alert", true);
  }
  
  /**
   * 設定音声をStoreする
   * @param ctx
   * @param voice_flag
   */
  public static void saveSettingVoice(final Context ctx, final boolean voice_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_voice", voice_flag);
    editor.commit();
  }
  /**
   * 設定音声を読み込む
   * @param ctx
   * @return デフォルトはfalse
   */
  public static boolean loadSettingVoice(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getBoolean("setting_voice", false);
  }
  
  /**
   * 設定情報の自動入力をStoreする
   * @param ctx
   * @param autoinput_flag
   */
  public static void saveSettingAutoInput(final Context ctx, final boolean autoinput_flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("setting_auto_input", autoinput_flag);
    editor.commit();
  }
  
  /**
   * 設定情報の自動入力を読み込む
   * @param ctx
   * @return デフォルトはtrue
   */
  public static boolean loadSettingAutoInput(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Defaults to true. The loadMostRecently methods read this flag and, when it is false, ignore
    // saved readings and return DataControler defaults.
    return pref.getBoolean("setting_auto_input", true);
  }
  
  /**
   * 設定情報のパスワードをStoreする
   * @param ctx
   * @param password
   */
  public static void saveSettingPassword(final Context ctx, final String password) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("password", password);
    editor.commit();
  }
  
  /**
   * 設定情報のパスワードを読み込む
   * @param ctx
   * @return デフォルトは"0000"
   */
  public static String loadSettingPassword(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Returns the string 0000 until saveSettingPassword has stored a value.
    return pref.getString("password", "0000");
  }
  
  /**
   * スタンプとメモ画面のヒントをStoreする
   * @param ctx
   * @param stamp_hint_flag
   * @param stamp
   */
  public static void saveStampHintFlag(final Context ctx, final boolean stamp_hint_flag, final int stamp) {
    final SharedPreferences pref = ctx.getSharedPreferences("stamp_hint", 0);
    final SharedPreferences.Editor editor = pref.edit();

    String key = "";
    // Stamp values 2, 4, 8, 16 and 32 each select their own hint key. Every other value, including
    // 0, 1 and combinations such as 6, falls through to stamp_hint_overeat. loadStampHintFlag
    // repeats this switch, and the two must stay identical for a saved flag to be read back.
    switch (stamp) {
      case 2:
        key = "stamp_hint_alchol";
        break;
      case 4:
        key = "stamp_hint_exercise";
        break;
      case 8:
        key = "stamp_hint_period";
        break;
      case 16:
        key = "stamp_hint_wc";
        break;
      case 32:
        key = "stamp_hint_sick";
        break;
      default:
        key = "stamp_hint_overeat";
        break;
    }

    editor.putBoolean(key, stamp_hint_flag);
    editor.commit();
  }
  
  /**
   * Reads the hint flag for a stamp value, using the same value-to-key mapping as
   * saveStampHintFlag.
   */
  public static boolean loadStampHintFlag(final Context ctx, final int stamp) {
    final SharedPreferences pref = ctx.getSharedPreferences("stamp_hint", 0);

    String key = "";
    switch (stamp) {
      case 2:
        key = "stamp_hint_alchol";
        break;
      case 4:
        key = "stamp_hint_exercise";
        break;
      case 8:
        key = "stamp_hint_period";
        break;
      case 16:
        key = "stamp_hint_wc";
        break;
      case 32:
        key = "stamp_hint_sick";
        break;
      default:
        key = "stamp_hint_overeat";
        break;
    }

    // A hint whose key was never saved reads as true.
    return pref.getBoolean(key, true);
  }
  
  /**
   * スタンプのヒントを全て削除する
   * @param context
   */
  public static void clearAllStampHintFlag(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("stamp_hint", 0);
    final SharedPreferences.Editor editor = pref.edit();
    // Removes every per-stamp hint key at once, so all of them read as true again afterwards.
    editor.clear().commit();
  }
  
  /**
   * バージョン管理をセットする
   * @param ctx
   * @param version
   */
  public static void saveDataVersion(final Context ctx, final int version) {
    // The data-version marker is kept in its own dataversion set, and loadDataVersion returns 0
    // until one has been saved.
    final SharedPreferences pref = ctx.getSharedPreferences("dataversion", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("user_dataversion", version);
    editor.commit();
  }
  /**
   * バージョン管理を読み込む
   * @param ctx
   * @return デフォルトは0
   */
  public static int loadDataVersion(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("dataversion", 0);
    return pref.getInt("user_dataversion", 0);
  }
  
  /**
   * 直近の体重をStoreする
   * @param ctx
   * @param weight
   */
  public static void saveMostRecentlyWeight(final Context ctx, final String weight) {
    final String settingUnit = loadSettingUnit(ctx);
    String saveWeight = weight;
    // Under any non-metric unit, the weight is converted from pounds to kilograms before storing,
    // so most_recently_weight holds kilograms whichever unit was active.
    if(!settingUnit.equals("unit_metric")){
      saveWeight = UnitUtil.getPound2KgString(saveWeight);
    }

    final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("most_recently_weight", saveWeight);
    editor.commit();
  }
  
  /**
   * 直近の体重を読み込む
   * @param ctx
   * @return
   */
  public static String loadMostRecentlyWeight(final Context ctx) {
    // The DataControler default is computed first because both branches use it. It is the return
    // value when auto input is off, and the fallback when nothing has been saved.
    final String grandau_default = DataControler.getWeightDefaultValue(ctx, false);
    
    // With auto input off, the saved weight is ignored and the default is returned, converted to
    // pounds for any unit other than unit_metric.
    if(loadSettingAutoInput(ctx) == false) { // 自動入力がOFFなら、デフォルト値を返す
      final String settingUnit = loadSettingUnit(ctx);
      if(!settingUnit.equals("unit_metric")){
        return UnitUtil.getKg2PoundString(grandau_default);
      }
      return grandau_default;
    } else {
      final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
      // When the key is absent, the default comes back here and goes through the same conversion
      // as a saved value, so both are treated as kilograms.
      String mostweight = pref.getString("most_recently_weight", grandau_default);
      
      //Store時はkgで保存してあるので読み込み時に対応させる
      final String settingUnit = loadSettingUnit(ctx);
      if(!settingUnit.equals("unit_metric")){
       // An empty stored string skips the conversion and is returned empty.
       if(StringUtil.isNotEmpty(mostweight)) {
        mostweight = UnitUtil.getKg2PoundString(mostweight);
       }
      }
      return mostweight;
    }
  }
  
  /**
   * 直近の脂肪率をStoreする
   * @param ctx
   * @param fat
   */
  public static void saveMostRecentlyFat(final Context ctx, final String fat) {
    final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    // Body fat is stored as given; neither this method nor loadMostRecentlyFat converts it.
    editor.putString("most_recently_fat", fat);
    editor.commit();
  }

  /**
   * 直近の脂肪率を読み込む
   * @param ctx
   * @return
   */
  public static String loadMostRecentlyFat(final Context ctx) {
    final String grandau_default = DataControler.getFatDefaultValue(ctx);
    // With auto input off, the DataControler fat default is returned. Otherwise the saved value is
    // returned, or that same default if nothing was saved.
    if(loadSettingAutoInput(ctx) == false) { // 自動入力がOFFなら、デフォルト値を返す
      return grandau_default;
    } else {
      final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
      return pref.getString("most_recently_fat", grandau_default);
    }
  }
  
  /**
   * 直近の筋肉量をStoreする
   * @param ctx
   * @param muscle
   */
  public static void saveMostRecentlyMuscle(final Context ctx, String muscle) {
    final String settingUnit = loadSettingUnit(ctx);
    // Under a non-metric unit, the muscle value is converted from pounds to kilograms before
    // storing.
    if(!settingUnit.equals("unit_metric")){
      muscle = UnitUtil.getPound2KgString(muscle);
    }
    final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("most_recently_muscle", muscle);
    editor.commit();
  }
  
  /**
   * 直近の筋肉量を読み込む
   * @param ctx
   * @return
   */
  public static String loadMostRecentlyMuscle(final Context ctx) {
    String grandau_default = DataControler.getMuscleDefaultValue(ctx, false);
    // Follows the same flow as loadMostRecentlyWeight. With auto input off, the default is
    // converted to pounds for a non-metric unit; otherwise the stored kilograms, or the default,
    // are converted when non-empty.
    if(loadSettingAutoInput(ctx) == false) { // 自動入力がOFFなら、デフォルト値を返す
      final String settingUnit = loadSettingUnit(ctx);
      if(!settingUnit.equals("unit_metric")){
        return UnitUtil.getKg2PoundString(grandau_default);
      }
      return grandau_default;
    } else {
      final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
      String mostmuscle = pref.getString("most_recently_muscle", grandau_default);
      
      String settingUnit = loadSettingUnit(ctx);
      if(!settingUnit.equals("unit_metric")){
        if(StringUtil.isNotEmpty(mostmuscle)) {
          mostmuscle = UnitUtil.getKg2PoundString(mostmuscle);
        }
      }
      return mostmuscle;
    }
  }
  
  /**
   * 直近のウエストをStoreする
   * @param ctx
   * @param waist
   */
  public static void saveMostRecentlyWaist(final Context ctx, String waist) {
    final String settingUnit = loadSettingUnit(ctx);
    // Under a non-metric unit, the waist reading is converted from inches to the metric unit;
    // under unit_metric it is stored as given.
    if (!settingUnit.equals("unit_metric")) {
      waist = UnitUtil.getInch2MetricString(waist);
    }
    final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("most_recently_waist", waist);
    editor.commit();
  }
  
  /**
   * 直近のウエストを読み込む
   * @param ctx
   * @return
   */
  public static String loadMostRecentlyWaist(final Context ctx) {
    String grandau_default = DataControler.getWaistDefaultValue(ctx, false);
    // With auto input off, the metric default is converted to inches for a non-metric unit. Unlike
    // loadSettingWaistGoal, no one-decimal rounding is applied to the result.
    if (loadSettingAutoInput(ctx) == false) { // 自動入力がOFFなら、デフォルト値を返す
      
      final String settingUnit = loadSettingUnit(ctx);
      if (!settingUnit.equals("unit_metric")) {
        return UnitUtil.getMetric2InchString(grandau_default);
      }
      return grandau_default;
    } else {
      final SharedPreferences pref = ctx.getSharedPreferences("most_recently_data", 0);
      // Returns the stored metric waist, or the default if none was saved. A non-empty value is
      // converted to inches when the unit is not unit_metric.
      String mostwaist = pref.getString("most_recently_waist", grandau_default);
      
      String settingUnit = loadSettingUnit(ctx);
      // Metricから読み込みの場合
      if(!settingUnit.equals("unit_metric")){
        if(StringUtil.isNotEmpty(mostwaist)) {
          mostwaist = UnitUtil.getMetric2InchString(mostwaist);
        }
      }

      return mostwaist;
    }
  }
  
  /**
   * 直近のユーザーデータをShared Prefから全て削除する
   * @param context
   */
  public static void clearAllMostRecentlyData(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("most_recently_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    // Removes the latest weight, fat, muscle and waist readings together. After this, loads with
    // auto input on return the DataControler defaults.
    editor.clear().commit();
  }

  /**
   * ベスランの体重をStoreする
   * @param ctx
   * @param weight
   */
  public static void saveOldWeight(final Context ctx, final String weight) {
    final String settingUnit = loadSettingUnit(ctx);
    String saveWeight = weight;
    // The old_user_data methods convert only when the unit is exactly unit_imperial, while the
    // methods above convert for any unit other than unit_metric. Under any other non-metric value,
    // the weight here is stored as given.
    if(settingUnit.equals("unit_imperial")){
      saveWeight = UnitUtil.getPound2KgString(saveWeight);
    }
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("old_weight", saveWeight);
    editor.commit();
  }

  /**
   * ベスランの体重を読み込む
   * @param ctx
   * @return
   */
  public static String loadOldWeight(final Context ctx) {
    final String grandau_default = DataControler.getWeightDefaultValue(ctx, false);
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    // An absent old_weight falls back to the DataControler weight default. That default is then
    // converted like a stored kilogram value when the unit is unit_imperial.
    String mostweight = pref.getString("old_weight", grandau_default);
    
    final String settingUnit = loadSettingUnit(ctx);
    if(settingUnit.equals("unit_imperial")){
     if(StringUtil.isNotEmpty(mostweight)) {
      mostweight = UnitUtil.getKg2PoundString(mostweight);
     }
    }
    return mostweight;
  }

  /**
   * ベスランの脂肪率をStoreする
   * @param ctx
   * @param fat
   */
  public static void saveOldFat(final Context ctx, final String fat) {
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("old_fat", fat);
    editor.commit();
  }

  /**
   * ベスランの脂肪率を読み込む
   * @param ctx
   * @return
   */
  public static String loadOldFat(final Context ctx) {
    final String grandau_default = DataControler.getFatDefaultValue(ctx);
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    // The old fat value is read without any unit conversion and falls back to the DataControler
    // fat default.
    String mostfat = pref.getString("old_fat", grandau_default);

    return mostfat;
  }

  /**
   * ベスランの筋肉量をStoreする
   * @param ctx
   * @param muscle
   */
  public static void saveOldMuscle(final Context ctx, final String muscle) {
    final String settingUnit = loadSettingUnit(ctx);
    String saveMuscle = muscle;
    // Uses the same unit_imperial-only rule as saveOldWeight: pounds are converted to kilograms
    // only for that exact unit.
    if(settingUnit.equals("unit_imperial")){
      saveMuscle = UnitUtil.getPound2KgString(saveMuscle);
    }
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("old_muscle", saveMuscle);
    editor.commit();
  }

  /**
   * ベスランの筋肉量を読み込む
   * @param ctx
   * @return
   */
  public static String loadOldMuscle(final Context ctx) {
    final String grandau_default = DataControler.getMuscleDefaultValue(ctx, false);
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    String mostmass = pref.getString("old_muscle", grandau_default);
    
    final String settingUnit = loadSettingUnit(ctx);
    // A non-empty value is converted to pounds only under unit_imperial; every other unit returns
    // the stored or default value unchanged.
    if(settingUnit.equals("unit_imperial")){
     if(StringUtil.isNotEmpty(mostmass)) {
      mostmass = UnitUtil.getKg2PoundString(mostmass);
     }
    }
    return mostmass;
  }

  /**
   * ベスランのウエストをStoreする
   * @param ctx
   * @param waist
   */
  public static void saveOldWaist(final Context ctx, final String waist) {
    final String settingUnit = loadSettingUnit(ctx);
    String saveWaist = waist;
    // Inches are converted to the metric unit only when the unit is exactly unit_imperial.
    if(settingUnit.equals("unit_imperial")){
      saveWaist = UnitUtil.getInch2MetricString(saveWaist);
    }
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("old_waist", saveWaist);
    editor.commit();
  }

  /**
   * ベスランのウエストを読み込む
   * @param ctx
   * @return
   */
  public static String loadOldWaist(final Context ctx) {
    final String grandau_default = DataControler.getWaistDefaultValue(ctx, false);
    
    final SharedPreferences pref = ctx.getSharedPreferences("old_user_data", 0);
    String mostwaist = pref.getString("old_waist", grandau_default);
    
    final String settingUnit = loadSettingUnit(ctx);
    // A non-empty value is converted to inches only under unit_imperial, and no one-decimal
    // rounding is applied, unlike loadSettingWaistGoal.
    if(settingUnit.equals("unit_imperial")){
      if(StringUtil.isNotEmpty(mostwaist)) {
        mostwaist = UnitUtil.getMetric2InchString(mostwaist);
      }
    }
    return mostwaist;
  }

  /**
   * ベスランのユーザーデータをShared Prefから全て削除する
   * @param context
   */
  public static void clearAllOldData(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("old_user_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    // Clears the weight, fat, muscle and waist entries in old_user_data in one commit. Later loads
    // return the DataControler defaults.
    editor.clear().commit();
  }

  public static void saveReviewFlag(final Context ctx, final boolean reviewflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("review", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("review_flag", reviewflag);
    editor.commit();
  }

  public static boolean loadReviewFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("review", 0);
    // Returns false until saveReviewFlag has stored a value.
    return pref.getBoolean("review_flag", false);
  }
  
  /**
   * 音声ベス君を利用するかどうかの最初のフラグ
   * @param ctx
   * @param firstbootflag
   */
  public static void saveVoiceFirstFlag(final Context ctx, final boolean firstbootflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("voicefirst", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("voice_first_flag", firstbootflag);
    editor.commit();
  }
  
  public static boolean loadVoiceFirstFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("voicefirst", 0);
    // Returns true until saveVoiceFirstFlag writes a value.
    return pref.getBoolean("voice_first_flag", true);
  }
  
  /**
   * アラーム時間 時間をセットする
   * @param ctx
   * @param hour
   */
  public static void saveSettingAlertTimeHour(final Context ctx, final int hour) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("setting_alert_hour", hour);
    editor.commit();
  }
  
  public static int loadSettingAlertTimeHour(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // With no saved time, the hour defaults to 20. Together with the minute default of 0 from
    // loadSettingAlertTimeMinute, this gives 20:00.
    return pref.getInt("setting_alert_hour", 20);
  }
  
  /**
   * アラーム時間 分をセットする
   * @param ctx
   * @param minute
   */
  public static void saveSettingAlertTimeMinute(final Context ctx, final int minute) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("setting_alert_minute", minute);
    editor.commit();
  }
  
  public static int loadSettingAlertTimeMinute(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getInt("setting_alert_minute", 0);
  }
  
  /**
   *  通常通知 Alert Ringing Time をセットする
   * @param ctx
   * @param alert_time
   */
  public static void saveSettingAlertRingingTime(final Context ctx, final long alert_time) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putLong("alert_feature_time", alert_time);
    editor.commit();
  }
  
  public static long loadSettingAlertRingingTime(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // The ringing time is a long stored under alert_feature_time in the setting set, and it reads
    // 0 until a value is saved.
    return pref.getLong("alert_feature_time", 0);
  }
  
  /**
   *  復活通知 Alert Ringing Time をセットする
   * @param ctx
   * @param alert_time
   */
  public static void saveSettingResurrectionAlertRingingTime(final Context ctx, final long alert_time) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putLong("alert_feature_time", alert_time);
    editor.commit();
  }
  
  public static long loadSettingResurrectionAlertRingingTime(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getLong("alert_feature_time", 0);
  }
  
  /**
   * 画面の自動回転不可端末時のダイアログ表示フラグをセットする
   * @param ctx
   * @param firstbootflag
   */
  public static void saveNoAutoRotateFirstBootFlag(final Context ctx, final boolean firstbootflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("first_noautorotate_boot_flag", firstbootflag);
    editor.commit();
  }
  
  public static boolean loadNoAutoRotateFirstBootFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    // The no-auto-rotate dialog flag defaults to true until saved.
    return pref.getBoolean("first_noautorotate_boot_flag", true);
  }
  
  /**
   * app起動後の最初のグラフ表示フラグをセットする
   */
  public static void saveGraphFirstBootFlag(final Context ctx, final boolean firstbootflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("first_graph_boot_flag", firstbootflag);
    editor.commit();
  }
  
  public static boolean loadGraphFirstBootFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    // The graph first-boot flag defaults to true until saveGraphFirstBootFlag writes it.
    return pref.getBoolean("first_graph_boot_flag", true);
  }
  
  /**
   * 通常通知 再起動時のスタートフラグをセットする
   * @param ctx
   * @param alertflag
   */
  public static void saveSettingAlertStartedFlag(final Context ctx, final boolean alertflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("alert_started_flag", alertflag);
    editor.commit();
  }
  
  public static boolean loadSettingAlertStartedFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // The alert started flag lives in setting, so clearAllSettingData resets it to its default of
    // false.
    return pref.getBoolean("alert_started_flag", false);
  }
  
  /**
   * 復活通知 再起動時のスタートフラグをセットする
   * @param ctx
   * @param alertflag
   */
  public static void saveSettingResurrectionAlertStartedFlag(final Context ctx, final boolean alertflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("resurrection_alert_started_flag", alertflag);
    editor.commit();
  }
  
  public static boolean loadSettingResurrectionAlertStartedFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // The resurrection started flag is separate from alert_started_flag and also defaults to
    // false.
    return pref.getBoolean("resurrection_alert_started_flag", false);
  }
  
  /**
   * 起動時の設定画面表示フラグをセットする
   * @param ctx
   * @param firstbootflag
   */
  public static void saveFirstBootSettingFlag(final Context ctx, final boolean firstbootflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("firstboot_setting_flag", firstbootflag);
    editor.commit();
  }
  
  public static boolean loadFirstBootSettingFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Because this flag is kept in setting, clearAllSettingData removes it, and afterwards it
    // reads true again.
    return pref.getBoolean("firstboot_setting_flag", true);
  }

  /**
   * おめでとう系の記録フラグの保存
   * @param context
   * @param type
   * @param congratsflag
   */
  public static void saveCongratsFlag(final Context context, final int type, final boolean congratsflag) {
    final SharedPreferences pref = context.getSharedPreferences("congrats", 0);
    final SharedPreferences.Editor editor = pref.edit();
    // key stays null for any type outside 0 to 3, and in that case nothing is written or
    // committed.
    String key = null;
    switch (type) {
      case 0:
        key = "congrats_weight_flag";
        break;
      case 1:
        key = "congrats_fat_flag";
        break;
      case 2:
        key = "congrats_muscle_flag";
        break;
      case 3:
        key = "congrats_waist_flag";
        break;
    }
    if (key != null) {
      editor.putBoolean(key, congratsflag);
      editor.commit();
    }
  }

  public static boolean loadCongratsFlag(final Context context, final int type) {
    final SharedPreferences pref = context.getSharedPreferences("congrats", 0);
    String key = null;
    boolean check = false;
    // Types 0 to 4 map to keys. Any other type leaves key null, and the method returns false
    // without reading storage.
    switch (type) {
      case 0:
        key = "congrats_weight_flag";
        break;
      case 1:
        key = "congrats_fat_flag";
        break;
      case 2:
        key = "congrats_muscle_flag";
        break;
      case 3:
        key = "congrats_waist_flag";
        break;
      case 4:
        key = "congrats_water_flag";
        break;
    }
    if (key != null) {
      // A known type whose flag was never saved also reads as false.
      check = pref.getBoolean(key, false);
    }
    return check;
  }
  
  public static boolean loadOldCongratsFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("congrats", 0);
    // Reads the single key congrats_flag from the congrats set, which is separate from the
    // per-type keys above, and defaults to false.
    return pref.getBoolean("congrats_flag", false);
  }
  
  /**
   * 起動回数をカウント
   * @param context
   */
  public static void countUpBootCount(final Context context) {
    int count = loadBootCount(context);
    // Reads, increments and writes back the count. It stops at Integer.MAX_VALUE instead of
    // wrapping to a negative number: 41 becomes 42, while MAX_VALUE stays MAX_VALUE. Every counter
    // below uses this pattern and stores its value in other_data.
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("boot_count", count);
    editor.commit();
  }

  public static int loadBootCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    // Returns 0 before the first call to countUpBootCount.
    return pref.getInt("boot_count", 0);
  }

  /**
   * 起動時のグラフのタブが「日」のカウント
   * @param context
   */
  public static void countUpGraphDayCount(final Context context) {
    // Counts graph_day_count, starting from 0 and saturating like countUpBootCount.
    int count = loadGraphDayCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("graph_day_count", count);
    editor.commit();
  }

  public static int loadGraphDayCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("graph_day_count", 0);
  }

  /**
   * 起動時のグラフのタブが「週」のカウント
   * @param context
   */
  public static void countUpGraphWeekCount(final Context context) {
    // Counts graph_week_count with the same read, increment and saturating write.
    int count = loadGraphWeekCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("graph_week_count", count);
    editor.commit();
  }

  public static int loadGraphWeekCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("graph_week_count", 0);
  }

  /**
   * 起動時のグラフのタブが「月」のカウント
   * @param context
   */
  public static void countUpGraphMonthCount(final Context context) {
    // Counts graph_month_count with the same read, increment and saturating write.
    int count = loadGraphMonthCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("graph_month_count", count);
    editor.commit();
  }

  public static int loadGraphMonthCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("graph_month_count", 0);
  }

  /**
   * 直接入力のカウント
   * @param context
   */
  public static void countUpDirectInputCount(final Context context) {
    // Counts directinput_count, saturating at Integer.MAX_VALUE.
    int count = loadDirectInputCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("directinput_count", count);
    editor.commit();
  }

  public static int loadDirectInputCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("directinput_count", 0);
  }

  /**
   * 音声入力のカウント
   * @param context
   */
  public static void countUpVoiceInputCount(final Context context) {
    // Counts voiceinput_count, saturating at Integer.MAX_VALUE.
    int count = loadVoiceInputCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("voiceinput_count", count);
    editor.commit();
  }

  public static int loadVoiceInputCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("voiceinput_count", 0);
  }

  /**
   * scale入力のカウント
   * @param context
   */
  public static void countUpScaleInputCount(final Context context) {
    // Counts scaleinput_count, saturating at Integer.MAX_VALUE.
    int count = loadScaleInputCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("scaleinput_count", count);
    editor.commit();
  }

  public static int loadScaleInputCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("scaleinput_count", 0);
  }
  /**
   * データエクスポート回数
   * @param context
   */
  public static void countUpExportCount(final Context context) {
    // Counts export_count, saturating at Integer.MAX_VALUE.
    int count = loadExportCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("export_count", count);
    editor.commit();
  }
  public static int loadExportCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("export_count", 0);
  }
  /**
   * データインポート回数
   * @param context
   */
  public static void countUpImportCount(final Context context) {
    // Counts import_count, saturating at Integer.MAX_VALUE.
    int count = loadImportCount(context);
    if (count < Integer.MAX_VALUE) {
      count++;
    }
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("import_count", count);
    editor.commit();
  }
  public static int loadImportCount(final Context context) {
    final SharedPreferences pref = context.getSharedPreferences("other_data", 0);
    return pref.getInt("import_count", 0);
  }
  
  public static void saveVoiceResurrectionNoticeFlag(final Context ctx, final boolean firstbootflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("voice_resurrection_notice", firstbootflag);
    editor.commit();
  }
  
  public static boolean loadVoiceResurrectionNoticeFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    // The voice resurrection notice flag lives in firstboot under voice_resurrection_notice and
    // defaults to false.
    return pref.getBoolean("voice_resurrection_notice", false);
  }
  
  public static void saveColorPresentUpdateInfoSawFlag(final Context ctx, final boolean flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("update_info", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("key_update_info", flag);
    editor.commit();
  }
  
  public static boolean loadColorPresentUpdateInfoSawFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("update_info", 0);
    // Stored in its own update_info set under key_update_info, defaulting to false until saved.
    return pref.getBoolean("key_update_info", false);
  }
  
  /**
   * Versionを記録する
   */
  public static void saveAppVersionCode(final Context ctx, final int app_version_code) {
    // The version code and version name share the version set. The code defaults to 0 and the name
    // to an empty string before the first save.
    final SharedPreferences pref = ctx.getSharedPreferences("version", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("version_code", app_version_code);
    editor.commit();
  }
  
  public static int loadAppVersionCode(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("version", 0);
    return pref.getInt("version_code", 0);
  }
  
  /**
   * Versionを記録する
   */
  public static void saveAppVersionName(final Context ctx, final String app_version_name) {
    final SharedPreferences pref = ctx.getSharedPreferences("version", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("version_name", app_version_name);
    editor.commit();
  }
  
  public static String loadAppVersionName(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("version", 0);
    return pref.getString("version_name", "");
  }

  /**
   * 設定情報のUnitをStoreする
   * @param ctx
   * @param unitType
   */
  public static void saveSettingUnit(final Context ctx, final String unitType) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    // This string drives every conversion in this class. The daily, most-recent and goal methods
    // convert for any value other than unit_metric, while the old_user_data methods convert only
    // for unit_imperial. Changing the unit does not rewrite stored values, which remain in metric.
    editor.putString("unit", unitType);
    editor.commit();
  }
  
  /**
   * 設定情報のUnitを読み込む
   * @param ctx
   * @return デフォルトは"unit_metric"
   */
  public static String loadSettingUnit(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Defaults to unit_metric, so with nothing saved no unit conversion takes place anywhere in
    // this class.
    return pref.getString("unit", "unit_metric");
  }
  
  /**
   * 保存済みの最初の起動時間を一度だけ4年前にシフトする
   * @param ctx
   */
  public static void firstBootTime5YearShift(final Context ctx) {
    final SharedPreferences flagPref = ctx.getSharedPreferences("firstboot", 0);
    // The flag under firstboot_date_comberted_flag records that the one-time shift has either been
    // done or was not needed.
    final boolean flag = flagPref.getBoolean("firstboot_date_comberted_flag", false);
    
    // 最初の起動時間が存在しない場合はフラグのみstoreする
    CalendarData tempday = new CalendarData();
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot_date", 0);
    final int first_boot_year = pref.getInt("firstboot_year", 0);
    // With no stored first-boot date there is nothing to shift, so only the flag is set. A date
    // created later by getFirstBootTime is therefore not shifted by this method.
    if ( first_boot_year == 0 ) {
      saveFirstBootTime5YearShiftFlag(ctx, true);
      return;
    }
    
    // 未変換ならシフトする
    if (flag == false) {
      tempday.year = pref.getInt("firstboot_year", 0);
      tempday.month = pref.getInt("firstboot_month", 0);
      tempday.day = pref.getInt("firstboot_day", 0);
      
      // The stored date is moved back 4 years in place, so a stored year of Y becomes Y minus 4.
      // The flag is then committed, and later calls find it true and leave the date alone.
      CalendarUtils.getXYearsAgo(tempday, tempday, 4);
      
      final SharedPreferences.Editor editor = pref.edit();
      editor.putInt("firstboot_year", tempday.year);
      editor.putInt("firstboot_month", tempday.month);
      editor.putInt("firstboot_day", tempday.day);
      editor.commit();
      
      saveFirstBootTime5YearShiftFlag(ctx, true);
    }
  }
  
  public static void saveFirstBootTime5YearShiftFlag(final Context ctx, final boolean flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("firstboot", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("firstboot_date_comberted_flag", flag);
    editor.commit();
  }
  

  /**
   * カラープレゼントの進捗数
   * @param ctx
   * @param progress
   */
  public static void setColorPresentComboNum(final Context ctx, final int progress) {
    // All colour-present values share the color_present set. They are a progress count and the
    // blue and red lock states as ints defaulting to 0, per-colour completion dialog flags
    // defaulting to false, and a start date stored as a long defaulting to 0.
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("color_present_combo_num", progress);
    editor.commit();
  }
  
  public static int getColorPresentComboNum(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    return pref.getInt("color_present_combo_num", 0);
  }
  
  public static void setBlueColorLockState(final Context ctx, final int state) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("color_present_blue_lock_state", state);
    editor.commit();
  }
  
  public static int getBlueColorLockState(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    return pref.getInt("color_present_blue_lock_state", 0);
  }
  
  public static void setRedColorLockState(final Context ctx, final int state) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("color_present_red_lock_state", state);
    editor.commit();
  }
  
  public static int getRedColorLockState(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    return pref.getInt("color_present_red_lock_state", 0);
  }
  
  public static void setRedColorDialogShowFlag(final Context ctx, final boolean state) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("color_present_red_complete_dialog_show_flag", state);
    editor.commit();
  }
  
  public static boolean getRedColorDialogShowFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    return pref.getBoolean("color_present_red_complete_dialog_show_flag", false);
  }
  
  public static void setBlueColorDialogShowFlag(final Context ctx, final boolean state) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("color_present_blue_complete_dialog_show_flag", state);
    editor.commit();
  }
  
  public static boolean getBlueColorDialogShowFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    return pref.getBoolean("color_present_blue_complete_dialog_show_flag", false);
  }
  
  public static void setColorPresentCountStartDate(final Context ctx, final long date) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putLong("color_present_check_start_date", date);
    editor.commit();
  }
  
  public static long getColorPresentCountStartDate(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("color_present", 0);
    return pref.getLong("color_present_check_start_date", 0);
  }
  
  /**
   * 小数点設定をStoreする
   * @param ctx
   * @param pointType
   */
  public static void saveDecimalPointType(final Context ctx, final String pointType) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("decimal_point_type", pointType);
    editor.commit();
  }
  
  /**
   * 小数点設定をLoadする
   * 初期値はperiod
   * @param ctx
   */
  public static String loadDecimalPointType(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Returns period until a decimal point type has been saved.
    return pref.getString("decimal_point_type" , "period");
  }
  
  /**
   * 画面の横幅をStoreする
   * @param ctx
   * @param width
   */
  public static void saveDisplayWidth(final Context ctx, final int width) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("display_width", width);
    editor.commit();
  }
  
  /**
   * 画面の横幅を読み込む
   * 初期値は0
   * @param ctx
   */
  public static int loadDisplayWidth(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    // Both display width and display height return 0 until a value has been saved.
    return pref.getInt("display_width" , 0);
  }
  
  /**
   * 画面の縦幅をStoreする
   * @param ctx
   * @param height
   */
  public static void saveDisplayHeight(final Context ctx, final int height) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("display_height", height);
    editor.commit();
  }
  
  /**
   * 画面の縦幅を読み込む
   * 初期値は0
   * @param ctx
   */
  public static int loadDisplayHeight(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("setting", 0);
    return pref.getInt("display_height" , 0);
  }
  
  public static void saveIsRecognitionAvailable(final Context ctx, final boolean flag) {
    final SharedPreferences pref = ctx.getSharedPreferences("recogintion_available", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("key_recognition_available", flag);
    editor.commit();
  }
  
  public static boolean loadIsRecognitionAvailable(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("recogintion_available", 0);
    // Kept in its own recogintion_available set, and reads true until a result has been stored.
    return pref.getBoolean("key_recognition_available", true);
  }
  
  /**
   * おすすめアプリを設定する
   * @param ctx
   * @param recommendApp
   */
  public static void setRecommendApps(final Context ctx, final String recommendApp) {
    final SharedPreferences pref = ctx.getSharedPreferences("recommendapps", 0);
    // The string is stored verbatim. getRecommendApps later parses it with Gson as
    // ApiResponseRecommendAppDto, so it has to be JSON in that shape.
    pref.edit().putString("key_recommendapps", recommendApp).commit();
  }
  
  /**
   * おすすめアプリを取得する
   * @param ctx
   * @return
   */
  public static ApiResponseRecommendAppDto getRecommendApps(final Context ctx)
  {
    final SharedPreferences pref = ctx.getSharedPreferences("recommendapps", 0);
    // A null default separates never-saved from saved. When nothing was stored, null is returned
    // without Gson being invoked.
    final String recommendAppsJson = pref.getString("key_recommendapps", null);
    ApiResponseRecommendAppDto responseRecommendApp = null;
    if (recommendAppsJson != null) {
      final Gson gson = new Gson();
      // Gson maps the JSON onto the DTO. Malformed JSON makes fromJson throw JsonSyntaxException,
      // which this method does not catch.
      responseRecommendApp = gson.fromJson(recommendAppsJson, ApiResponseRecommendAppDto.class);
    }
    
    return responseRecommendApp;
  }
  
  public static String loadGender(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns the string not_set until saveGender has stored a value.
    return pref.getString("gender", "not_set");
  }

  public static void saveGender(final Context ctx, final String gender) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("gender", gender);
    editor.commit();
  }

  public static String loadMuscleUnit(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // A stored muscle unit is returned when present; only the fallback depends on the unit
    // setting. The fallback is kg for unit_metric and pound for any other value. saveMuscleUnit
    // must use the same key, which contains a space.
    if (loadSettingUnit(ctx).equals("unit_metric")){
      return pref.getString("muscle unit", "kg");
    }
    return pref.getString("muscle unit", "pound");
  }

  public static void saveMuscleUnit(final Context ctx, final String muscleUnit) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("muscle unit", muscleUnit);
    editor.commit();
  }

  public static String loadFatUnit(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns percent until saveFatUnit has stored a value under the key fat unit.
    return pref.getString("fat unit", "percent");
  }

  public static void saveFatUnit(Context ctx, String fatUnit) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putString("fat unit", fatUnit);
    editor.commit();
  }

  public static boolean loadIsUpdateInfoView(Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Reads true until saveIsUpdateInfoView has stored a value.
    return pref.getBoolean("is_update_info_view", true);
  }

  public static void saveIsUpdateInfoView(Context ctx, boolean isUpdateInfoView) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("is_update_info_view", isUpdateInfoView);
    editor.commit();
  }

  /**
   * Dialogの表示状態フラグを取得する
   * @param ctx
   */
  public static int loadUpdateDialogViewState(Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns 0 until saveUpdateDialogViewState has stored a state.
    return pref.getInt("update_dialog_view_state", 0);
  }
  
  /**
   * Dialogの表示状態フラグを保存する
   * @param ctx
   * @param dialogFlag
   */
  public static void saveUpdateDialogViewState(Context ctx, int dialogFlag) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("update_dialog_view_state", dialogFlag);
    editor.commit();
  }
  
  public static boolean loadGoalValueStoneMigrationFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns false until saveGoalValueStoneMigrationFlag has stored true.
    return pref.getBoolean("goalvalue_stone_migration", false);
  }

  public static void saveGoalValueStoneMigrationFlag(final Context ctx, final boolean migrationflag) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("goalvalue_stone_migration", migrationflag);
    editor.commit();
  }
  
  /**
   * 入力画面： 体重の解像度を読み込む
   * 初期値は「50」
   * @param ctx
   */
  public static int loadInputScaleResolution(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns 50 until saveInputScaleResolution has stored a value.
    return pref.getInt("scale_resolution" , 50);
  }

  /**
   * 入力画面： 体重の解像度をセットする
   * @param ctx
   * @param resolution
   */
  public static void saveInputScaleResolution(final Context ctx, final int resolution) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putInt("scale_resolution", resolution);
    editor.commit();
  }
  
  /**
   * サマータイムの初回調整フラグを設定する
   */
  public static void saveDaylightTimeFirstAdjustFlag(final Context ctx, final boolean daylightTimeFirstAdjust) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("daylightTime_first_adjust", daylightTimeFirstAdjust);
    editor.commit();
  }

  public static boolean loadDaylightTimeFirstAdjustFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns false until saveDaylightTimeFirstAdjustFlag has stored a value.
    return pref.getBoolean("daylightTime_first_adjust", false);
  }
  
  /**
   * 「週」タブのチュートリアル表示フラグを設定する
   */
  public static void saveWeekTutorialFlag(final Context ctx, final boolean weekTutorial) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    final SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("week_tutorial", weekTutorial);
    editor.commit();
  }

  public static boolean loadWeekTutorialFlag(final Context ctx) {
    final SharedPreferences pref = ctx.getSharedPreferences("extra_param", 0);
    // Returns false until saveWeekTutorialFlag has stored a value.
    return pref.getBoolean("week_tutorial", false);
  }
}
