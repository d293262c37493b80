/*
 * Formats dates for notifications, input headers, graph balloons and graph footers in the device's
 * day, month and year order. Every formatter first calls getDateType, which reads the system date
 * format order and maps it to one of three DateType codes. It then switches on that code to
 * arrange the fields. Callers pass months 0-based as Calendar does, and each formatter adds one
 * before printing; weekday names come from CalendarUtils.getDayOfWeekString. The order is read
 * again on every call and nothing is cached, so a change to the system setting shows up on the
 * next format.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import jp.co.solnevan.mtl.beslim.graph.GraphFooterDateStrings;
import jp.co.solnevan.mtl.beslim.input.InputHeaderCalendarText;

public class DateUtils {
	/**
	 * 通知日付文字列の取得
	 * @param context
	 * @param notifyTime
	 * @return
	 */
    public static String getNotifyDateText(Context context, long notifyTime) {
    	// Builds a Calendar in the default time zone from the epoch milliseconds, so the printed
    	// fields are local date parts.
    	Calendar cal = Calendar.getInstance();
    	cal.clear();
    	cal.setTimeInMillis(notifyTime);
    	int dateType = getDateType(context);
    	switch(dateType) {
    	case DateType.YMD:
    		// Calendar months are 0-based, hence the +1: the fifth day of month index 0 in year y
    		// prints as "y/1/5".
    		return String.format("%d/%d/%d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DATE));
    	case DateType.DMY:
    		return String.format("%d/%d/%d", cal.get(Calendar.DATE), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.YEAR));
    	default:
    		// Reached for MDY, which is also what getDateType returns for any order it does not
    		// recognise.
    		return String.format("%d/%d/%d", (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DATE), cal.get(Calendar.YEAR));
    	}
    }

	/**
	 * 日付フォーマット(YMD/DMY/MDY)の取得
	 * @param context
	 * @return
	 */
    public static int getDateType(Context context) {
		// getDateFormatOrder yields the characters 'd', 'M' and 'y' in the user's preferred order;
		// joining and upper-casing them gives a key, e.g. ['d','M','y'] becomes "DMY".
		char[] dateFormatOrder = DateFormat.getDateFormatOrder(context);
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<dateFormatOrder.length;i++)  {
			sb.append(dateFormatOrder[i]);
		}
		String dateFormat = sb.toString().toUpperCase();
		// Only YMD and DMY are matched explicitly; every other key falls through to MDY, so this
		// method returns only YMD, DMY or MDY and never UNKNOWN.
		if (dateFormat.equals(DateFormatString.YMD)) {
			// 年/月/日
			return DateType.YMD;
		} else if (dateFormat.equals(DateFormatString.DMY)) {
			// 日/月/年
			return DateType.DMY;
		} else {
			// 月/日/年(そのほか)
			return DateType.MDY;
		}
    }

	/**
	 * InputHeaderの日付文字列の取得
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @param weekOfDay
	 * @return
	 */
	public static InputHeaderCalendarText getInputHeaderCalendarText(Context context, int year, int month, int day, int weekOfDay) {
		// All three parts start empty, so the result never holds null text; one of the cases below
		// always overwrites them because getDateType returns only these three codes.
		InputHeaderCalendarText text = new InputHeaderCalendarText();
		text.lText = "";
		text.mText = "";
		text.rText = "";
		int dateType = getDateType(context);
		switch(dateType) {
		case DateType.MDY:
			// MDY puts the weekday on the left, month.day in the middle and the year on the right;
			// e.g. month 0 and day 5 give middle text "1.5".
			text.lText = CalendarUtils.getDayOfWeekString(weekOfDay);
			text.mText = Integer.toString(month + 1) + "." + Integer.toString(day);
			text.rText = Integer.toString(year);
			break;
		// YMD mirrors MDY, with the year on the left and the weekday on the right.
		case DateType.YMD:
			text.lText = Integer.toString(year);
			text.mText = Integer.toString(month + 1) + "." + Integer.toString(day);
			text.rText = CalendarUtils.getDayOfWeekString(weekOfDay);
			break;
		// DMY keeps the weekday-left layout of MDY but swaps day and month, so month 0 and day 5
		// give "5.1".
		case DateType.DMY:
			text.lText = CalendarUtils.getDayOfWeekString(weekOfDay);
			text.mText = Integer.toString(day) + "." + Integer.toString(month + 1);
			text.rText = Integer.toString(year);
			break;
		}
		return text;
	}

	/**
	 * グラフバルーン日付文字列(日)の取得
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @param weekOfDay
	 * @return
	 */
	public static String getGraphBalloonCalendarDayText(Context context, int year, int month, int day, int weekOfDay) {
		// text starts null, but each value getDateType can return has a case, so a string is
		// always produced.
		String text = null;
		int dateType = getDateType(context);
		switch(dateType) {
		case DateType.MDY:
			text = CalendarUtils.getDayOfWeekString(weekOfDay) + " " + Integer.toString(month + 1) + "." + Integer.toString(day) + " " + Integer.toString(year);
			break;
		case DateType.YMD:
			// YMD moves the weekday to the end; e.g. year y, month 2 and day 9 print "y.3.9
			// <weekday>".
			text = Integer.toString(year) + "." + Integer.toString(month + 1) + "." + Integer.toString(day) + " " + CalendarUtils.getDayOfWeekString(weekOfDay);
			break;
		case DateType.DMY:
			text = CalendarUtils.getDayOfWeekString(weekOfDay) + " " + Integer.toString(day) + "." + Integer.toString(month + 1) + " " + Integer.toString(year);
			break;
		}
		return text;
	}

	/**
	 * グラフバルーン日付文字列(週)の取得
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @param weekOfDay
	 * @param endDay
	 * @param endWeekOfDay
	 * @param count
	 * @return
	 */
	public static String getGraphBalloonCalendarWeekText(Context context, int year, int month, int day, int weekOfDay, int endDay, int endWeekOfDay, int count) {
		String text = null;
		// A count of 1 or less renders a single day exactly as getGraphBalloonCalendarDayText
		// does; a larger count appends a range end.
		if (count <= 1) {
			int dateType = getDateType(context);
			switch(dateType) {
			case DateType.MDY:
				text = CalendarUtils.getDayOfWeekString(weekOfDay) + " " + Integer.toString(month + 1) + "." + Integer.toString(day) + " " + Integer.toString(year);
				break;
			case DateType.YMD:
				text = Integer.toString(year) + "." + Integer.toString(month + 1) + "." + Integer.toString(day) + " " + CalendarUtils.getDayOfWeekString(weekOfDay);
				break;
			case DateType.DMY:
				text = CalendarUtils.getDayOfWeekString(weekOfDay) + " " + Integer.toString(day) + "." + Integer.toString(month + 1) + " " + Integer.toString(year);
				break;
			}
		} else {
			int dateType = getDateType(context);
			switch(dateType) {
			case DateType.MDY:
				// The range end carries only the end weekday and endDay, with no month or year;
				// e.g. month 0, day 29 and endDay 4 give "<wd> 1.29 y - <wd> 4".
				text = CalendarUtils.getDayOfWeekString(weekOfDay) + " " + Integer.toString(month + 1) + "." + Integer.toString(day) + " " + Integer.toString(year) + " - "
					+ CalendarUtils.getDayOfWeekString(endWeekOfDay) + " " + Integer.toString(endDay);
				break;
			case DateType.YMD:
				// For YMD the end puts endDay before its weekday, following the start's
				// number-then-weekday order.
				text = Integer.toString(year) + "." + Integer.toString(month + 1) + "." + Integer.toString(day) + " " + CalendarUtils.getDayOfWeekString(weekOfDay) + " - " + Integer.toString(endDay) + " "
					+ CalendarUtils.getDayOfWeekString(endWeekOfDay);
				break;
			case DateType.DMY:
				text = CalendarUtils.getDayOfWeekString(weekOfDay) + " " + Integer.toString(day) + "." + Integer.toString(month + 1) + " " + Integer.toString(year) + " - "
					+ CalendarUtils.getDayOfWeekString(endWeekOfDay) + " " + Integer.toString(endDay);
				break;
			}
		}
		return text;
	}

	/**
	 * グラフバルーン日付文字列(月)の取得
	 * @param context
	 * @param year
	 * @param month
	 * @return
	 */
	public static String getGraphBalloonCalendarMonthText(Context context, int year, int month) {
		// MDY and DMY share the month-first form "m.y", while YMD and the default print "y.m";
		// e.g. month 11 gives "12.y" or "y.12".
		String text = null;
		int dateType = getDateType(context);
		switch(dateType) {
		case DateType.MDY:
		case DateType.DMY:
			text = Integer.toString(month + 1) + "." + Integer.toString(year);
			break;
		case DateType.YMD:
		default:
			text = Integer.toString(year) + "." + Integer.toString(month + 1);
			break;
		}
		return text;
	}

	/**
	 * グラフフッター日付文字列(日)の取得
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @param weekOfDay
	 * @param endYear
	 * @param endMonth
	 * @param endDay
	 * @param endWeekOfDay
	 * @return
	 */
	public static GraphFooterDateStrings getGraphFooterDayDate(Context context, int year, int month, int day, int weekOfDay, int endYear, int endMonth, int endDay, int endWeekOfDay) {
		// Both footer strings use the same pattern for a given order, so the start and end of a
		// range always read alike.
		GraphFooterDateStrings strings = new GraphFooterDateStrings();
		int dateType = getDateType(context);
		switch(dateType) {
		case DateType.MDY:
			strings.firstDateString   = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(weekOfDay), month + 1, day, year);
			strings.lastDateString = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(endWeekOfDay), endMonth + 1, endDay, endYear);
			break;
		case DateType.YMD:
			strings.firstDateString   = String.format("%d.%d.%d %s", year, month + 1, day, CalendarUtils.getDayOfWeekString(weekOfDay));
			strings.lastDateString = String.format("%d.%d.%d %s", endYear, endMonth + 1, endDay, CalendarUtils.getDayOfWeekString(endWeekOfDay));
			break;
		case DateType.DMY:
			strings.firstDateString   = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(weekOfDay), day, month + 1, year);
			strings.lastDateString = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(endWeekOfDay), endDay, endMonth + 1, endYear);
			break;
		}
		return strings;
	}

	/**
	 * グラフフッター日付文字列(週)の取得
	 * @param context
	 * @param year
	 * @param month
	 * @param day
	 * @param weekOfDay
	 * @param endYear
	 * @param endMonth
	 * @param endDay
	 * @param endWeekOfDay
	 * @return
	 */
	public static GraphFooterDateStrings getGraphFooterWeekDate(Context context, int year, int month, int day, int weekOfDay, int endYear, int endMonth, int endDay, int endWeekOfDay) {
		// Formats field for field exactly as getGraphFooterDayDate does.
		GraphFooterDateStrings strings = new GraphFooterDateStrings();
		int dateType = getDateType(context);
		switch(dateType) {
		case DateType.MDY:
			strings.firstDateString   = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(weekOfDay), month + 1, day, year);
			strings.lastDateString = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(endWeekOfDay), endMonth + 1, endDay, endYear);
			break;
		case DateType.YMD:
			strings.firstDateString   = String.format("%d.%d.%d %s", year, month + 1, day, CalendarUtils.getDayOfWeekString(weekOfDay));
			strings.lastDateString = String.format("%d.%d.%d %s", endYear, endMonth + 1, endDay, CalendarUtils.getDayOfWeekString(endWeekOfDay));
			break;
		case DateType.DMY:
			strings.firstDateString   = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(weekOfDay), day, month + 1, year);
			strings.lastDateString = String.format("%s %d.%d %d", CalendarUtils.getDayOfWeekString(endWeekOfDay), endDay, endMonth + 1, endYear);
			break;
		}
		return strings;
	}

	/**
	 * グラフフッター日付文字列(月)の取得
	 * @param context
	 * @param year
	 * @param month
	 * @param endYear
	 * @param endMonth
	 * @return
	 */
	public static GraphFooterDateStrings getGraphFooterMonthDate(Context context, int year, int month, int endYear, int endMonth) {
		// Follows the same month-first or year-first rule as getGraphBalloonCalendarMonthText;
		// e.g. under YMD, months 0 and 5 yield "y.1" and "y.6".
		GraphFooterDateStrings strings = new GraphFooterDateStrings();
		int dateType = getDateType(context);
		switch(dateType) {
		case DateType.MDY:
		case DateType.DMY:
			strings.firstDateString   = String.format("%d.%d", month + 1, year);
			strings.lastDateString = String.format("%d.%d", endMonth + 1, endYear);
			break;
		case DateType.YMD:
		default:
			strings.firstDateString   = String.format("%d.%d", year, month + 1);
			strings.lastDateString = String.format("%d.%d", endYear, endMonth + 1);
			break;
		}
		return strings;
	}

	/**
	 * 日付フォーマット種別
	 */
	public static final class DateType {
		/**
		 * Codes returned by getDateType; the numbers serve only as switch labels.
		 */
		public static final int UNKNOWN = -1;
		public static final int MDY = 1;
		public static final int YMD = 0;
		public static final int DMY = 2;
	}

	/**
	 * Upper-case order keys that getDateType compares with the joined, upper-cased system order.
	 */
	private static final class DateFormatString {
		private static final String MDY = "MDY";
		private static final String YMD = "YMD";
		private static final String DMY = "DMY";
	}
}
