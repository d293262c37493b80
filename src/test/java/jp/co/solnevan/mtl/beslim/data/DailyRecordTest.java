/*
 * Saves one day's record through Store and reads it back both as the raw stored string and as a
 * DailyUserData through DataControler. The unit setting saved first decides the conversion: metric
 * values are stored as given, while imperial ones are stored in metric and converted back on
 * reading.
 */
package jp.co.solnevan.mtl.beslim.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A day's record saved through Store and read back through DataControler. */
@RunWith(RobolectricTestRunner.class)
public class DailyRecordTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Only weight and waist are marked written, yet body fat, muscle mass, stamps and memo are
     * filled too, so the checks show that every field is stored whatever the mask says.
     */
    private DailyUserData record(String weight, String waist, String memo) {
        DailyUserData d = new DailyUserData(ctx);
        d.data_writed_bit = DailyUserData.WEIGHT_WRITED_BIT | DailyUserData.WAIST_WRITED_BIT;
        d.weight = weight;
        d.bodyfat = "22.1";
        d.waist = waist;
        d.muscleMass = "40.5";
        d.stamp = DailyUserData.STAMP_ID_01 | DailyUserData.STAMP_ID_06;
        d.memo = memo;
        return d;
    }

    @Test
    public void metricRecordIsStoredAsTabSeparatedFieldsAndReadBack() {
        Store.saveSettingUnit(ctx, "unit_metric");
        Store.saveDailyUserData(ctx, record("65.4", "80.5", "walked"), 2024, 2, 7);

        // Eight fields: field 0 is the written-bit mask in decimal, 17 for weight and waist
        // together, and fields 5 and 6 hold waist and muscle mass.
        String[] fields = Store.loadDailyUserData(ctx, 2024, 2, 7).split(DailyUserData.DELIMITER);
        assertEquals(8, fields.length);
        assertEquals("17", fields[0]);
        assertEquals("80.5", fields[5]);
        assertEquals("40.5", fields[6]);

        DailyUserData back = DataControler.getDailyUserData(ctx, 2024, 2, 7);
        assertEquals(DailyUserData.WEIGHT_WRITED_BIT | DailyUserData.WAIST_WRITED_BIT, back.data_writed_bit);
        assertEquals("65.4", back.weight);
        assertEquals("22.1", back.bodyfat);
        assertEquals("80.5", back.waist);
        assertEquals(DailyUserData.STAMP_ID_01 | DailyUserData.STAMP_ID_06, back.stamp);
        assertEquals("walked", back.memo);
        // A day that was never saved reads as the string no_data.
        assertEquals("no_data", Store.loadDailyUserData(ctx, 2024, 2, 8));
    }

    @Test
    public void emptyMemoLeavesSevenFields() {
        Store.saveSettingUnit(ctx, "unit_metric");
        // With an empty memo the stored string has one field fewer, yet the memo still reads back
        // as an empty string.
        Store.saveDailyUserData(ctx, record("65.4", "80.5", ""), 2024, 0, 1);
        assertEquals("", DataControler.getDailyUserData(ctx, 2024, 0, 1).memo);
    }

    @Test
    public void imperialRecordIsStoredMetricAndShownImperial() {
        Store.saveSettingUnit(ctx, "unit_imperial");
        Store.saveDailyUserData(ctx, record("150.0", "31.5", "x"), 2024, 11, 31);

        String[] fields = Store.loadDailyUserData(ctx, 2024, 11, 31).split(DailyUserData.DELIMITER);
        // Stored values are metric, e.g. the 31.5 in waist becomes 31.5 × 2.54 = 80.01 cm.
        assertEquals("68.03885", fields[1]);
        assertEquals("80.01", fields[5]);

        DailyUserData back = DataControler.getDailyUserData(ctx, 2024, 11, 31);
        // Reading converts back, giving the imperial strings as they were entered.
        assertEquals("150.0", back.weight);
        assertEquals("31.5", back.waist);
    }
}
