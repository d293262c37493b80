package jp.co.solnevan.mtl.beslim.receiver;

import android.content.Context;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.Store;

/**
 * Test helper: the app reads the local time through Calendar in the default zone, so a zone whose
 * offset is chosen here makes "now" a given weekday and time; callers restore the zone.
 */
public final class TestClock {

    /** Local now becomes the coming dayOfWeek (0: today) at h:m:s; dst 1 / -1: daylight time began / ended at 02:00 today. */
    public static void set(int dayOfWeek, int h, int m, int s, int dst) {
        // Example: now 10:00:00 UTC and the target 19:59:57 give an offset of +9:59:57, so local
        // now reads 19:59:57.
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        // Today's UTC date at the target time. The local date under the new zone becomes this
        // date, so month and day below are the local ones.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), h, m, s);
        c.set(Calendar.MILLISECOND, 0);
        // Days to the coming weekday (Calendar.SUNDAY is 1). From Wednesday (4): Saturday (7) is
        // +3, Monday (2) is (2 - 4 + 7) % 7 = 5, Wednesday itself is 0.
        if (dayOfWeek > 0) c.add(Calendar.DATE, (dayOfWeek - c.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // Negative when the target is earlier than UTC now. The int holds about ±24 days, which
        // covers the largest case of nearly seven days.
        int offset = (int) (c.getTimeInMillis() - now);
        int month = c.get(Calendar.MONTH), day = c.get(Calendar.DATE);
        // dst > 0: daylight time runs from today 02:00 to the 1st six months on, and raw plus one
        // hour equals offset. dst < 0: it ends today 02:00, so raw alone equals offset. Either way
        // local now is h:m:s.
        TimeZone.setDefault(dst > 0 ? new SimpleTimeZone(offset - 3600000, "Dst", month, day, 0, 7200000, (month + 6) % 12, 1, 0, 7200000)
                : dst < 0 ? new SimpleTimeZone(offset, "Dst", (month + 6) % 12, 1, 0, 7200000, month, day, 0, 7200000)
                : new SimpleTimeZone(offset, "Test"));
    }

    /** Local time daysFromToday days from today at h:m. */
    public static long at(int daysFromToday, int h, int m) {
        Calendar c = Calendar.getInstance();
        // Reads the default zone, so it follows set(). A date past the month's end rolls into the
        // next month.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + daysFromToday, h, m, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Saves a weight (kg) for the local day daysAgo days before today. */
    public static void weigh(Context ctx, int daysAgo, String kg) {
        Calendar c = Calendar.getInstance();
        // Local calendar day, so it moves with the zone set() chose.
        c.add(Calendar.DATE, -daysAgo);
        DailyUserData d = new DailyUserData(ctx);
        d.data_writed_bit = DailyUserData.WEIGHT_WRITED_BIT;
        d.weight = kg;
        // Store takes the month 1-based, while Calendar gives 0-11.
        Store.saveDailyUserData(ctx, d, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    /** Waits until the wall clock has reached time (at most a few seconds in these tests). */
    public static void waitUntil(long time) throws InterruptedException {
        while (System.currentTimeMillis() < time) Thread.sleep(50);
    }
}
