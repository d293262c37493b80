package jp.co.solnevan.mtl.beslim.util;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

/**
 * 時間に関するユーティリティー
 *
 * ＜時間の単位に関して＞
 * 12:34:56:789　を9msecまで細かい時間表現を
 * ミリタイム(millitime)と定義する
 *
 */
public class TimeUtil {
	public static final long MILLITIME_PER_SECOND = 1000L; //  1000msec
	public static final long MILLITIME_PER_MINUTE = 1000L * 60;
	public static final long MILLITIME_PER_HOUR   = 1000L * 60 * 60;
	public static final long MILLITIME_PER_DAY    = 1000L * 60 * 60 * 24;
	public static final long MILLITIME_PER_WEEK   = 1000L * 60 * 60 * 24 * 7;

	/**
	 * 12時間表記か24時間表記か
	 * @param context
	 * @return 24時間表記ならtrue
	 */
	public static boolean isTime24(Context context) {
		try {
			return DateFormat.is24HourFormat(context);
		} catch (NullPointerException e ) {
			// The system setting is read directly here. Any value other than "12", including null,
			// counts as 24-hour.
			return !"12".equals(Settings.System.getString( context.getContentResolver(), "time_12_24"));
		}
	}

	/**
	 * 時間単位からその数値の参照
	 *
	 * 例： 1358429611111msec、時間指定OONDが3600000(1時間)の場合、13
	 *
	 * @param millitime
	 * @param oOND
	 * @return
	 */
	public static int getTime(long millitime, long oOND){
		long higherDigit = getHigherUnit(oOND);
		// Example: 1358429611111 % 86400000 = 48811111, and 48811111 / 3600000 = 13.
		return (int)(millitime % higherDigit / oOND);
	}

	/**
	 * ミリタイムを指定した単位の1ランク上の単位で切り捨て
	 *
	 * @param millitime
	 * @param truncateTime
	 * @return
	 */
	public static long truncateMillitime(long millitime, long truncateTime){
		long higherDigit = getHigherUnit(truncateTime);
		// This truncates to the next larger unit, not to truncateTime itself. For example,
		// MILLITIME_PER_SECOND drops everything below a minute.
		return millitime / higherDigit * higherDigit;
	}

	/**
	 * 指定したミリタイムを1000msec(1sec)の単位で切り捨て
	 * (1sec以下を切り捨て)
	 *
	 * @param millitime
	 * @return
	 */
	public static long truncateMsecOfMillitime(long millitime){
		// 1 is not a listed unit, so getHigherUnit returns 1000 and only the milliseconds are
		// dropped.
		return truncateMillitime(millitime, 1L);
	}

	/**
	 * 2つの時間を1sec(1000msec)の解像度で差をとる
	 *★減算→truncate→減算ではなく、truncate→減算の順となること
	 * ◇理由
	 *   例：1認識時：01-01 00:00:00:999
	 *       2認識時：01-01 00:00:02:000
	 *   という2つのタイムの場合を考慮
	 *   要するに過ぎ去る時に1sec未満(上記例では2:0.001)に意味はない。
	 *   その為先にtruncateしてから引算をすること
	 * @param earlierTime
	 * @param laterTime
	 * @see TimeUtil#getDiffFromCurrentTime(long)
	 * @return 単位はMillitime
	 * 　例：11:12:30 (7450sec) →  7450000ミリタイム
	 */
	public static long getDiffMilliTime(long earlierTime, long laterTime){
		// With the times from the doc comment (00:00:00.999 and 00:00:02.000) this gives 2000.
		// Subtracting first would give 1000.
		return truncateMsecOfMillitime(laterTime) - truncateMsecOfMillitime(earlierTime);
	}

	/**
	 * 現在時刻との差をとる
	 * @param laterTime
	 * @see TimeUtil#getDiffMilliTime(long, long)
	 * @return
	 */
	public static long getDiffFromCurrentTime(long laterTime) {
		return getDiffMilliTime(System.currentTimeMillis(), laterTime);
	}

	/**
	 * OONDの1ランク上の単位を返す
	 * 例:1000msec → 60000msec
	 * @param oOND
	 * @return
	 */
	public static long getHigherUnit(long oOND){
		// Only second, minute and hour are recognised. Every other value, including
		// MILLITIME_PER_DAY, maps to one second.
		if (MILLITIME_PER_SECOND == oOND) {
			return MILLITIME_PER_MINUTE;
		} else if (MILLITIME_PER_MINUTE == oOND) {
			return MILLITIME_PER_HOUR;
		} else if (MILLITIME_PER_HOUR == oOND) {
			return MILLITIME_PER_DAY;
		} else {
			return MILLITIME_PER_SECOND;
		}
	}

	/**
	 * 時間の合成
	 * @param hour
	 * @param minuite
	 * @return
	 */
	public static int gethhmm(int hour, int minuite) {
		// Example: 9 and 5 give 905. No range check is done.
		return (hour*100) + minuite;
	}

}
