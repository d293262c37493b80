/*
 * Plain JUnit checks, with no Robolectric, of CalendarUtils shifting a CalendarData in place or
 * into a result object. They also cover UnitUtil and CommonUtils converting number strings between
 * units. The date helper builds a CalendarData with a zero-based month. assertDate compares year,
 * month and day as one string, so a failure shows the whole date.
 */
package jp.co.solnevan.mtl.beslim.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.solnevan.mtl.beslim.data.CalendarData;

/** Day and month shifting across month and year ends, and the unit conversions. */
public class CalendarAndUnitTest {

    private static CalendarData date(int year, int month, int day, int dayofweek) {
        CalendarData d = new CalendarData();
        d.year = year;
        d.month = month;
        d.day = day;
        d.dayofweek = dayofweek;
        return d;
    }

    private static void assertDate(int year, int month, int day, CalendarData d) {
        assertEquals(year + "/" + month + "/" + day, d.year + "/" + d.month + "/" + d.day);
    }

    @Test
    public void dayShiftCrossesMonthAndYearEnds() {
        // 2020 is a leap year: day 28 of month index 1 steps to 29, then to day 1 of month index
        // 2. The day of week steps from the given 6 to 7, then wraps to 1.
        CalendarData d = date(2020, 1, 28, 6);
        CalendarUtils.updateCalendar(d, CalendarUtils.UPDATEDIRECTION_TOMORROW);
        assertDate(2020, 1, 29, d);
        CalendarUtils.updateCalendar(d, CalendarUtils.UPDATEDIRECTION_TOMORROW);
        assertDate(2020, 2, 1, d);
        assertEquals(1, d.dayofweek);

        // Day 31 of month index 11 rolls the year forward, and stepping to yesterday rolls it
        // back.
        d = date(2020, 11, 31, 5);
        CalendarUtils.updateCalendar(d, CalendarUtils.UPDATEDIRECTION_TOMORROW);
        assertDate(2021, 0, 1, d);
        CalendarUtils.updateCalendar(d, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
        assertDate(2020, 11, 31, d);

        // 2021 is not a leap year, so the day before day 1 of month index 2 is day 28. The day of
        // week wraps from 1 down to 7.
        d = date(2021, 2, 1, 1);
        CalendarUtils.updateCalendar(d, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
        assertDate(2021, 1, 28, d);
        assertEquals(7, d.dayofweek);

        CalendarData result = new CalendarData();
        // Three days after day 30 of month index 11 lands on day 2 of month 0 in the next year,
        // and three days back returns to it.
        CalendarUtils.getXDaysFeature(date(2021, 11, 30, 0), result, 3);
        assertDate(2022, 0, 2, result);
        CalendarUtils.getXDaysAgo(date(2022, 0, 2, 0), result, 3);
        assertDate(2021, 11, 30, result);
    }

    @Test
    public void monthShiftCrossesYearEnd() {
        CalendarData d = date(2020, 10, 1, 0);
        // The first argument is null, and d itself is shifted. Month index 10 plus 3 gives month 1
        // of the next year, and 2 back gives month 11 of the first year.
        CalendarUtils.getXMonthFeature(null, d, 3);
        assertDate(2021, 1, 1, d);
        CalendarUtils.getXMonthAgo(null, d, 2);
        assertDate(2020, 11, 1, d);
    }

    @Test
    public void weightAndLengthConversions() {
        // 150 lb × 0.45359237 gives 68.03885 kg, and 70 kg ÷ 0.45359237 gives 154.32 lb. A string
        // that is not a number yields an empty string.
        assertEquals("68.03885", UnitUtil.getPound2KgString("150"));
        assertEquals("154.32", UnitUtil.getKg2PoundString("70"));
        assertEquals("", UnitUtil.getPound2KgString("abc"));
        // 31.5 in × 2.54 = 80.01 cm, and 80 cm ÷ 2.54 = 31.49606 in.
        assertEquals("80.01", UnitUtil.getInch2MetricString("31.5"));
        assertEquals("31.49606", UnitUtil.getMetric2InchString("80"));

        // 170 cm is about 66.93 in, which is 5 ft with 6.93 in rounded to 7. 182.88 cm is exactly
        // 72 in, or 6 ft, and the inches part is left out when it is zero.
        FeetInch fi = UnitUtil.getMetric2FeetInchString("170");
        assertEquals(5, fi.feet);
        assertEquals(7, fi.roundingInch);
        assertEquals("5'7\"", UnitUtil.getFeetInchString(fi));
        assertEquals("6'", UnitUtil.getFeetInchString(UnitUtil.metric2feetInch(182.88)));
        assertEquals("6'", UnitUtil.getFeetInchString(UnitUtil.metric2feetInch(182.0)));   // 5'11.65" rounds up into a foot
        // feet2metric turns 5 ft 7 in, which is 67 in, into 67 × 2.54 = 170.18 cm.
        assertEquals(170.18, UnitUtil.feet2metric(5, 7), 0.0);

        // 143.5 lb is 10 st (140 lb) with 3.5 lb over, and combining 10 st and 3.5 lb gives 143.5
        // back.
        assertEquals("10", CommonUtils.getPoundToStoneString("143.5"));
        assertEquals("3.5", CommonUtils.getPoundToRemainderStonePoundString("143.5"));
        assertEquals("143.5", CommonUtils.getCombertStoneToPoundData("10", "3.5", 0).inputDataStr);
    }
}
