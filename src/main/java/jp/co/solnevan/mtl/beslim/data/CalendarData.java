package jp.co.solnevan.mtl.beslim.data;

/**
 * Date and time as fields; month is 0-based and dayofweek holds Calendar.DAY_OF_WEEK values.
 */
public class CalendarData {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int dayofweek;

	public CalendarData() {
	}

	/**
	 * Copies every field of this object into dst.
	 */
	public void Copy(CalendarData dst) {
		// The copy goes into dst, not from it; this object is left as it is, and dst must not be
		// null.
		dst.year = year;
		dst.month = month;
		dst.day = day;
		dst.hour = hour;
		dst.minute = minute;
		dst.second = second;
		dst.dayofweek = dayofweek;
	}
}
