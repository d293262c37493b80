/*
 * Checks two Store rules against Robolectric's application context. Goals are saved converted to
 * metric and converted back on load for whichever unit is current. CommonUtils counts the days
 * with a weight entry between the colour-count start date and today. Each test writes straight
 * through Store, and the unit saved first decides how the goals saved after it are converted.
 */
package jp.co.solnevan.mtl.beslim.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;

/** Goals kept metric whatever the unit, and the logged-day count that unlocks colours. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void goalsAreStoredMetricAndReadInTheCurrentUnit() {
        // 143.5 lb in stone mode is stored as 143.5 × 0.45359237 = 65.0905 kg. The flag given to
        // loadSettingWeightGoal picks the stored metric value (false) or the value in the current
        // unit (true).
        Store.saveSettingUnit(ctx, "unit_stone");
        Store.saveSettingWeightGoal(ctx, "143.5");
        // An empty goal stays empty rather than being converted.
        Store.saveSettingMuscleGoal(ctx, "");
        assertEquals("65.0905", Store.loadSettingWeightGoal(ctx, false));
        assertEquals("143.5", Store.loadSettingWeightGoal(ctx, true));
        assertEquals("", Store.loadSettingMuscleGoal(ctx));

        Store.saveSettingUnit(ctx, "unit_imperial");
        // 100 lb is kept as 45.35923 kg and 31.5 in as 31.5 × 2.54 = 80.01 cm, which the metric
        // reads below return unchanged.
        Store.saveSettingMuscleGoal(ctx, "100");
        Store.saveSettingWaistGoal(ctx, "31.5");
        assertEquals("100.0", Store.loadSettingMuscleGoal(ctx));
        assertEquals("31.5", Store.loadSettingWaistGoal(ctx));

        Store.saveSettingUnit(ctx, "unit_metric");
        assertEquals("65.0905", Store.loadSettingWeightGoal(ctx, true));
        assertEquals("45.35923", Store.loadSettingMuscleGoal(ctx));
        assertEquals("80.01", Store.loadSettingWaistGoal(ctx));
    }

    /**
     * Saves one record for the calendar day containing msec. The month is passed one-based, hence
     * month + 1, and bit says which fields count as written.
     */
    private void record(long msec, int bit) {
        CalendarData day = new CalendarData();
        CalendarUtils.getMSec2CalData(msec, day);
        DailyUserData d = new DailyUserData(ctx);
        d.data_writed_bit = bit;
        d.weight = "60.0";
        d.waist = "70.0";
        Store.saveDailyUserData(ctx, d, day.year, day.month + 1, day.day);
    }

    @Test
    public void colourUnlockCountsWeighedDaysFromTheStartDateToToday() {
        // Of six records only three are expected to count: the start day, start + 3 and today
        // carry the weight bit. The day before the start, the waist-only day and tomorrow are left
        // out.
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        long start = now - 10 * day;
        Store.setColorPresentCountStartDate(ctx, start);
        record(start - 2 * day, DailyUserData.WEIGHT_WRITED_BIT);
        record(start, DailyUserData.WEIGHT_WRITED_BIT);
        record(start + day, DailyUserData.WAIST_WRITED_BIT);
        record(start + 3 * day, DailyUserData.WEIGHT_WRITED_BIT | DailyUserData.WAIST_WRITED_BIT);
        record(now, DailyUserData.WEIGHT_WRITED_BIT);
        record(now + day, DailyUserData.WEIGHT_WRITED_BIT);
        assertEquals(3, CommonUtils.geColorPresentInputedCount(ctx));
    }
}
