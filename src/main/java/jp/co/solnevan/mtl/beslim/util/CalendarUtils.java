/*
 * Static helpers that read, shift and convert dates held in CalendarData, whose month is 0-based
 * and whose dayofweek uses Calendar's values 1 (Sunday) to 7 (Saturday). Many methods build a
 * java.util.Calendar in the default time zone from those fields, shift it by days or years, and
 * copy the fields back into a result object the caller supplies. updateCalendar and the month-step
 * methods instead change fields by hand, carrying the month into the year. The direction and type
 * constants choose branches in updateCalendar and getDateFeatureORAgo. The millisecond converters
 * link CalendarData to epoch milliseconds.
 */
package jp.co.solnevan.mtl.beslim.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.solnevan.mtl.beslim.data.CalendarData;

/**
 * カレンダー関連操作クラス
 */
public class CalendarUtils {

	/**
	 * カレンダー更新方向：昨日
	 */
	public final static int UPDATEDIRECTION_YESTERDAY = 0;

	/**
	 * カレンダー更新方向：明日
	 */
	public final static int UPDATEDIRECTION_TOMORROW = 1;

	/**
	 * カレンダー更新方向：直接指定
	 */
	public final static int UPDATEDIRECTION_DIRECT_INPUT = 2;

	/**
	 * 年月日取得：日
	 */
	public final static int GETDATETYPE_DAY = 0;

	/**
	 * 年月日取得：月
	 */
	public final static int GETDATETYPE_MONTH = 1;

	/**
	 * 取得方向：過去
	 */
	public final static int GETDATEDIRECTION_AGO = 0;

	/**
	 * 取得方向：未来
	 */
	public final static int GETDATEDIRECTION_FEATURE = 1;

	/**
	 * 指定カレンダーデータに現在時間を設定します。
	 * 
	 * @param data
	 *            設定カレンダーデータ
	 */
	public static void getNowCalendar(CalendarData data) {

		// Rejects null before any field is written.
		if (data == null) {
			throw new IllegalArgumentException("引数エラー:null");
		}

		// Current time in the default time zone; the month is 0-based, so January gives 0.
		Calendar calendar = Calendar.getInstance();
		data.year = calendar.get(Calendar.YEAR);
		data.month = calendar.get(Calendar.MONTH);
		data.day = calendar.get(Calendar.DAY_OF_MONTH);
		data.hour = calendar.get(Calendar.HOUR_OF_DAY);
		data.minute = calendar.get(Calendar.MINUTE);
		data.second = calendar.get(Calendar.SECOND);
		data.dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 指定カレンダーデータを更新します。<br>
	 * ＊更新方向が直接指定の場合、更新は行われません。 「更新方向」に「昨日」または「明日」を指定してください。
	 * 
	 * @param data
	 *            更新カレンダーデータ
	 * @param updown
	 *            更新方向
	 */
	public static void updateCalendar(CalendarData data, int updown) {

		// Moves one day by hand, rolling past the month's last day into day 1 of the next month
		// and from December into January. Example: 31 Dec 2020 (month 11) becomes 1 Jan 2021
		// (month 0). Any other direction value, including UPDATEDIRECTION_DIRECT_INPUT, leaves
		// data unchanged.
		if (updown == UPDATEDIRECTION_TOMORROW) {
			data.day++;
			if (data.day > getLastDay(data.year, data.month, 1)) {
				data.month++;
				if (data.month >= 12) {
					data.year++;
					data.month = 0;
				}
				data.day = 1;
			}
			// dayofweek is stepped, not recomputed from the date, so it must already be correct on
			// entry; it wraps from 7 (Saturday) to 1 (Sunday).
			data.dayofweek++;
			if (data.dayofweek > 7) {
				data.dayofweek = 1;
			}
		} else if (updown == UPDATEDIRECTION_YESTERDAY) {
			// Going back from day 1 moves to the last day of the previous month, and from January
			// (month 0) to December of the previous year. Example: 1 Mar 2020 becomes 29 Feb 2020.
			data.day--;
			if (data.day < 1) {
				data.month--;
				if (data.month < 0) {
					data.year--;
					data.month = 11;
				}
				// Looked up after the month and year have changed, so the length of the new month
				// is used.
				data.day = getLastDay(data.year, data.month, 1);
			}
			data.dayofweek--;
			if (data.dayofweek < 1) {
				data.dayofweek = 7;
			}
		}
	}

	/**
	 * 指定した年月の最終日取得します。
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return 日付
	 */
	public static int getLastDay(int year, int month, int day) {

		// Only year and month decide the result, while the time fields keep their current values.
		// Example: year 2020, month 1 gives 29.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		int df = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return df;

	}

	/**
	 * 指定された西暦不自由型日付文字列の曜日を取得します。 カレンダークラスで定義されている曜日を使用してください。 日曜日の場合の例):Calendar.SUNDAY
	 * 
	 * @param ymd
	 *            西暦不自由型日付文字列(YYYY/MM/DD型固定)
	 * @return 曜日(Calendarクラス定義)
	 */
	public static int getDayOfWeek(String ymd) {

		if (ymd == null || ymd.length() != "YYYY/MM/DD".length()) {
			throw new IllegalArgumentException("引数の文字列[" + ymd + "]は不正です。");
		}

		// The input month is 1-based and is converted to the 0-based month that GregorianCalendar
		// expects. So "2020/01/15" is evaluated as 15 January 2020. Only the length is
		// checked, not the separators.
		int year = Integer.parseInt(ymd.substring(0, 4));
		int month = Integer.parseInt(ymd.substring(5, 7)) - 1;
		int day = Integer.parseInt(ymd.substring(8, 10));

		// Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7). Non-digits in the number
		// positions make parseInt throw NumberFormatException, and a day such as 32 rolls into the
		// next month because GregorianCalendar is lenient by default.
		return new GregorianCalendar(year, month, day)
				.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 指定された年月日の曜日を取得します。 カレンダークラスで定義されている曜日を使用してください。 日曜日の場合の例):Calendar.SUNDAY
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return 曜日(Calendarクラス定義)
	 */
	public static int getDayOfWeek(int year, int month, int day) {

		// Here month is 0-based, unlike the string form; (2020, 0, 15) means 15 January 2020.
		return new GregorianCalendar(year, month, day)
				.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 指定日数後の年月日を取得します。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定日数後年月日
	 * @param dateCount
	 *            日数
	 */
	public static void getXDaysFeature(CalendarData baseDay,
			CalendarData resultDay, int dateCount) {

		// Adds calendar days in the default zone, so a daylight-saving change does not move the date.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.clear();
		calendar1.set(baseDay.year, baseDay.month, baseDay.day);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.clear();
		// Adding dateCount to the day field relies on the calendar's lenient rollover. Example: 30
		// Jan plus 3 gives day 33 of January, which is read back as 2 Feb. A negative count goes
		// backward.
		calendar2.set(baseDay.year, baseDay.month, baseDay.day + dateCount);

		resultDay.year = calendar2.get(Calendar.YEAR);
		resultDay.month = calendar2.get(Calendar.MONTH);
		resultDay.day = calendar2.get(Calendar.DAY_OF_MONTH);

		// The hour, minute and second fields come from the base date at midnight, and dayofweek
		// comes from the result.
		resultDay.hour = calendar1.get(Calendar.HOUR_OF_DAY);
		resultDay.minute = calendar1.get(Calendar.MINUTE);
		resultDay.second = calendar1.get(Calendar.SECOND);

		resultDay.dayofweek = calendar2.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 
	 * 時分秒まで含めて指定年月日のx日後を算出する。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定日数後年月日
	 * @param dateCount
	 *            取得間隔
	 */
	public static void getXDaysFeature_hms(CalendarData baseDay,
			CalendarData resultDay, int dateCount) {

		Calendar calendar1 = Calendar.getInstance();
		calendar1.clear();
		calendar1.set(baseDay.year, baseDay.month, baseDay.day, baseDay.hour,
				baseDay.minute, baseDay.second);

		// dateCount is widened to long before multiplying, so large counts do not overflow int.
		// For example, 30 days is 2,592,000,000 ms, which is more than int's 2,147,483,647.
		long dtmSec = calendar1.getTimeInMillis() + (long) (dateCount)
				* (long) (24 * 60 * 60 * 1000);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.clear();
		calendar2.setTimeInMillis(dtmSec);

		// Unlike getXDaysFeature, every field including the time of day comes from the shifted
		// instant.
		resultDay.year = calendar2.get(Calendar.YEAR);
		resultDay.month = calendar2.get(Calendar.MONTH);
		resultDay.day = calendar2.get(Calendar.DAY_OF_MONTH);

		resultDay.hour = calendar2.get(Calendar.HOUR_OF_DAY);
		resultDay.minute = calendar2.get(Calendar.MINUTE);
		resultDay.second = calendar2.get(Calendar.SECOND);

		resultDay.dayofweek = calendar2.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 
	 * 指定年月日のx日前を算出する。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定日数前年月日
	 * @param dateCount
	 *            取得間隔
	 */
	public static void getXDaysAgo(CalendarData baseDay,
			CalendarData resultDay, int dateCount) {

		Calendar calendar1 = Calendar.getInstance();
		calendar1.clear();
		// Counts back from midnight of the base date in whole 86,400,000 ms days.
		calendar1.set(baseDay.year, baseDay.month, baseDay.day);
		long dtmSec = calendar1.getTimeInMillis() - (long) (dateCount)
				* (long) (24 * 60 * 60 * 1000);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.clear();
		calendar2.setTimeInMillis(dtmSec);

		resultDay.year = calendar2.get(Calendar.YEAR);
		resultDay.month = calendar2.get(Calendar.MONTH);
		resultDay.day = calendar2.get(Calendar.DAY_OF_MONTH);

		// calendar1 was cleared before its date was set, so these time fields are midnight and not
		// baseDay's own time.
		resultDay.hour = calendar1.get(Calendar.HOUR_OF_DAY);
		resultDay.minute = calendar1.get(Calendar.MINUTE);
		resultDay.second = calendar1.get(Calendar.SECOND);

		resultDay.dayofweek = calendar2.get(Calendar.DAY_OF_WEEK);

	}

	/**
	 * 指定月数後の年月を取得します。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定月数後年月
	 * @param monthCount
	 *            月数
	 */
	public static void getXMonthFeature(CalendarData baseDay,
			CalendarData resultDay, int monthCount) {

		// Starts from the year and month already held in resultDay and steps it one month at a
		// time. Example: month 10 (November) plus 3 gives month 1 (February) of the next year. A
		// zero or negative count changes nothing, and day and dayofweek are not touched.
		for (int i = 0; i < monthCount; i++) {

			resultDay.month++;
			if (resultDay.month >= 12) {
				resultDay.year++;
				resultDay.month = 0;
			}
		}
	}

	/**
	 * 指定月数前の年月を取得します。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定月数前年月
	 * @param monthCount
	 *            月数
	 */
	public static void getXMonthAgo(CalendarData baseDay,
			CalendarData resultDay, int monthCount) {

		// Example: month 1 (February) minus 3 gives month 10 (November) of the previous year. A
		// zero or negative count changes nothing.
		for (int i = 0; i < monthCount; i++) {

			if (resultDay.month <= 0) {
				resultDay.year--;
				resultDay.month = 11;
			} else {
				resultDay.month--;
			}
		}
	}

	/**
	 * 指定年数後の年月を取得します。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定年月日
	 * @param yearCount
	 *            年数
	 */
	public static void getXYearsFeature(CalendarData baseDay,
			CalendarData resultDay, int yearCount) {

		Calendar calendar1 = Calendar.getInstance();
		calendar1.clear();
		calendar1.set(baseDay.year, baseDay.month, baseDay.day);

		// Years are added as calendar years, so crossing 29 February keeps the same day.
		// Example: 1 March 2019 plus 1 year gives 1 March 2020.
		Calendar calendar3 = (Calendar) calendar1.clone();
		// Calendar.add clamps the day when the target month is shorter: 29 Feb 2020 plus 1 year
		// gives 28 Feb 2021.
		calendar3.add(Calendar.YEAR, yearCount);
		long dtmSec = calendar3.getTimeInMillis();

		Calendar calendar2 = Calendar.getInstance();
		calendar2.clear();
		calendar2.setTimeInMillis(dtmSec);

		resultDay.year = calendar2.get(Calendar.YEAR);
		resultDay.month = calendar2.get(Calendar.MONTH);
		resultDay.day = calendar2.get(Calendar.DAY_OF_MONTH);

		resultDay.hour = calendar1.get(Calendar.HOUR_OF_DAY);
		resultDay.minute = calendar1.get(Calendar.MINUTE);
		resultDay.second = calendar1.get(Calendar.SECOND);

		resultDay.dayofweek = calendar2.get(Calendar.DAY_OF_WEEK);

	}

	/**
	 * 指定年数前の年月を取得します。
	 * 
	 * @param baseDay
	 *            基準年月日
	 * @param resultDay
	 *            指定年数前年月
	 * @param yearCount
	 *            年数
	 */
	public static void getXYearsAgo(CalendarData baseDay,
			CalendarData resultDay, int yearCount) {

		Calendar calendar1 = Calendar.getInstance();
		calendar1.clear();
		calendar1.set(baseDay.year, baseDay.month, baseDay.day);

		Calendar calendar3 = (Calendar) calendar1.clone();
		// Negating yearCount makes add move backward; 29 Feb 2024 minus 1 year gives 28 Feb 2023.
		calendar3.add(Calendar.YEAR, -yearCount);
		long dtmSec = calendar3.getTimeInMillis();

		Calendar calendar2 = Calendar.getInstance();
		calendar2.clear();
		calendar2.setTimeInMillis(dtmSec);

		resultDay.year = calendar2.get(Calendar.YEAR);
		resultDay.month = calendar2.get(Calendar.MONTH);
		resultDay.day = calendar2.get(Calendar.DAY_OF_MONTH);

		resultDay.hour = calendar1.get(Calendar.HOUR_OF_DAY);
		resultDay.minute = calendar1.get(Calendar.MINUTE);
		resultDay.second = calendar1.get(Calendar.SECOND);

		resultDay.dayofweek = calendar2.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 指定期間内の指定間隔(日付/月)数後または前の年月を取得します。<br>
	 *
	 * @param dateType
	 *            取得種別(日/月)
	 * @param resultDate
	 *            もとの年月日
	 * @param getPoint
	 *            求める日付
	 * @param baseDate
	 *            指定期間開始年月日
	 * @param endDate
	 *            指定期間終了年月日
	 * @param dateCount
	 *            日数
	 * @param getType
	 *            取得方向
	 */
	public static boolean getDateFeatureORAgo(int dateType,
			CalendarData resultDate, CalendarData getPoint,
			CalendarData baseDate, CalendarData endDate, int dateCount,
			int getType) {

		// Moves getPoint by dateCount days or months inside the period from baseDate to endDate,
		// clamping it to the edge it reaches. It returns false without moving getPoint when no
		// move is possible, and true otherwise.
		long dtmSec1;
		long dtmSec2;
		long area;
		Calendar calendar1 = Calendar.getInstance();

		// Month mode compares first-of-month instants, so only year and month take part in the
		// comparisons.
		if (dateType == GETDATETYPE_MONTH) {

			calendar1.clear();
			calendar1.set(baseDate.year, baseDate.month, 1);
			dtmSec1 = calendar1.getTimeInMillis();
			calendar1.clear();
			calendar1.set(endDate.year, endDate.month, 1);
			dtmSec2 = calendar1.getTimeInMillis();
			calendar1.clear();
			calendar1.set(resultDate.year, resultDate.month, 1);
			area = calendar1.getTimeInMillis();

			if (getType == GETDATEDIRECTION_FEATURE) {

				// Forward in month mode: if resultDate is already in the end month, nothing moves.
				if (area == dtmSec2) {
					return false;
				}

				// getPoint, not resultDate, is stepped here, so it must hold the starting month on
				// entry.
				for (int i = 0; i < dateCount; i++) {

					getPoint.month++;
					if (getPoint.month >= 12) {
						getPoint.year++;
						getPoint.month = 0;
					}
				}

				calendar1.clear();
				calendar1.set(getPoint.year, getPoint.month, 1);
				area = calendar1.getTimeInMillis();

				// Reaching or passing the end month clamps getPoint to endDate, including its day.
				// Example: end is June, getPoint is April and the count is 3; July is past June,
				// so getPoint becomes endDate.
				if (area >= dtmSec2) {

					getPoint.year = endDate.year;
					getPoint.month = endDate.month;
					getPoint.day = endDate.day;

					return true;
				}

			} else {

				// Backward steps are tried on a copy first. If the target lies before baseDate's
				// month, false is returned and getPoint is left unchanged.
				int tmpyear = getPoint.year;
				int tmpmonth = getPoint.month;

				for (int i = 0; i < dateCount; i++) {

					if (tmpmonth <= 0) {
						tmpyear--;
						tmpmonth = 11;
					} else {
						tmpmonth--;
					}
				}

				calendar1.clear();
				calendar1.set(tmpyear, tmpmonth, 1);
				area = calendar1.getTimeInMillis();

				if (area < dtmSec1) {
					return false;
				}

				for (int i = 0; i < dateCount; i++) {

					if (getPoint.month <= 0) {
						getPoint.year--;
						getPoint.month = 11;
					} else {
						getPoint.month--;
					}
				}

				calendar1.clear();
				calendar1.set(getPoint.year, getPoint.month, 1);
				area = calendar1.getTimeInMillis();

				// The earlier check ruled out anything before the start month, so this only
				// matches when getPoint lands exactly on it; getPoint then takes baseDate,
				// including its day.
				if (area <= dtmSec1) {

					getPoint.year = baseDate.year;
					getPoint.month = baseDate.month;
					getPoint.day = baseDate.day;

				}
			}
			// Both month directions report true once getPoint has moved; its day stays as it was
			// unless it was clamped.
			return true;

		} else {

			// Day mode compares midnight instants of the three dates.
			calendar1.clear();
			calendar1.set(baseDate.year, baseDate.month, baseDate.day);
			dtmSec1 = calendar1.getTimeInMillis();
			calendar1.clear();
			calendar1.set(endDate.year, endDate.month, endDate.day);
			dtmSec2 = calendar1.getTimeInMillis();
			calendar1.clear();
			calendar1.set(resultDate.year, resultDate.month, resultDate.day);
			area = calendar1.getTimeInMillis();

			if (getType == GETDATEDIRECTION_FEATURE) {

				// Forward: if resultDate is already the end date, nothing moves.
				if (area == dtmSec2) {
					return false;
				}

			} else {

				// Backward: if resultDate is already the start date, nothing moves.
				if (area == dtmSec1) {
					return false;
				}
			}

			// One step in milliseconds, computed in long.
			long tempcount = (long) (dateCount) * (long) (24 * 60 * 60 * 1000);

			if (getType == GETDATEDIRECTION_FEATURE) {

				// The step starts from resultDate, not from getPoint; reaching or passing endDate
				// clamps getPoint to endDate.
				area += tempcount;

				if (area >= dtmSec2) {

					getPoint.year = endDate.year;
					getPoint.month = endDate.month;
					getPoint.day = endDate.day;

					return true;
				}

			} else {

				// Reaching or going before baseDate clamps getPoint to baseDate.
				area -= tempcount;

				if (area <= dtmSec1) {

					getPoint.year = baseDate.year;
					getPoint.month = baseDate.month;
					getPoint.day = baseDate.day;

					return true;
				}
			}

			// getPoint takes its date from the shifted instant. The time fields come from
			// calendar1, which last held resultDate at midnight, so they are 0, and dayofweek is
			// not updated.
			Calendar calendar2 = Calendar.getInstance();
			calendar2.clear();
			calendar2.setTimeInMillis(area);

			getPoint.year = calendar2.get(Calendar.YEAR);
			getPoint.month = calendar2.get(Calendar.MONTH);
			getPoint.day = calendar2.get(Calendar.DAY_OF_MONTH);
			getPoint.hour = calendar1.get(Calendar.HOUR_OF_DAY);
			getPoint.minute = calendar1.get(Calendar.MINUTE);
			getPoint.second = calendar1.get(Calendar.SECOND);

			return true;
		}
	}

	/**
	 * CalendarDataからミリ秒に変換（日付のみ）
	 *
	 * @param data
	 *            ミリ秒変換したいデータ
	 * @return ミリ秒数
	 */
	public static long getYYYYMMDD2MSec(CalendarData data) {

		// clear() drops the time of day, so the result is midnight of the date in the default time
		// zone.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();

		calendar.set(data.year, data.month, data.day);
		return calendar.getTimeInMillis();
	}

	/**
	 * CalendarDataからミリ秒に変換（日時）
	 *
	 * @param data
	 *            ミリ秒変換したいデータ
	 * @return ミリ秒数
	 */
	public static long getCalData2MSec_hms(CalendarData data) {

		Calendar calendar = Calendar.getInstance();
        calendar.clear();

        // month is 0-based, as in every CalendarData here.
        calendar.set(data.year, data.month, data.day, data.hour, data.minute, data.second);

		return calendar.getTimeInMillis();
    }

	/**
	 * ミリ秒からCalendarDataに変換
	 *
	 * @param pmsec
	 *            ミリ秒
	 * @param data
	 *            返り値
	 */
	public static void getMSec2CalData(long pmsec, CalendarData data) {

		// Fields are read in the default time zone, so the same millisecond value can give
		// different dates on devices set to different zones.
		Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTimeInMillis(pmsec);

        data.year = calendar.get(Calendar.YEAR);
        data.month = calendar.get(Calendar.MONTH);
        data.day = calendar.get(Calendar.DAY_OF_MONTH);
        data.hour = calendar.get(Calendar.HOUR_OF_DAY);
        data.minute = calendar.get(Calendar.MINUTE);
        data.second = calendar.get(Calendar.SECOND);
        data.dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
	}


	/**
	 * Calendarの曜日表記を取得する
	 */
	public static String getDayOfWeekString(int day){
		// Any value outside Calendar.SUNDAY to Calendar.SATURDAY (1 to 7) matches no case and
		// returns an empty string.
		String week = "";

		switch (day) {
			case Calendar.SUNDAY:
				week = "SUN";
				break;
			case Calendar.MONDAY:
				week = "MON";
				break;
			case Calendar.TUESDAY:
				week = "TUE";
				break;
			case Calendar.WEDNESDAY:
				week = "WED";
				break;
			case Calendar.THURSDAY:
				week = "THU";
				break;
			case Calendar.FRIDAY:
				week = "FRI";
				break;
			case Calendar.SATURDAY:
				week = "SAT";
				break;
		}

		return week;
	}

}
