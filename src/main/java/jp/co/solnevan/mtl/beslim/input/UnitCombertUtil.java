/*
 * Rewrites stored daily body-fat or muscle values after a unit change and then saves the new unit
 * setting. execute first calls getData, which walks day by day from today back to the first-boot
 * date, wrapping each day's record in a CombertData that is enabled only when bit 1 and the kind's
 * bit are set in its data_writed_bit. fatCombert or muscleCombert then converts each enabled
 * record using that day's weight, formats it with UnitUtil.getRoundDownString to one digit, and
 * saves it under its date. The static fatCombert holds the fat arithmetic on plain strings.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;

public class UnitCombertUtil {
	/**
	 * One entry per day from today back to first boot, newest first, including days that are not
	 * enabled.
	 */
	private List<CombertData>mCombertDataBuf;
	private int mDataNum;
	private int mDataMaxNum; // 最古のデータ日から今日までを対象とする total data

	private CalendarData mTodayCalData;
	private CalendarData mTodayCalendarBackup;
	private CalendarData mMaxOldCalData;
	private long mMaxOldMillis;
	private Context mContext;

	/**
	 * 24 × 60 × 60 × 1000 milliseconds.
	 */
	private static final Long DAY_OF_MILLIS = 86400000L;
	private static final String NO_DATA_MARK = "-";
	public static final String TAG = "UnitCombertUtil";

	class CombertData {
		DailyUserData userData;
		CalendarData calendar;
		boolean isEnable;

		/**
		 * Date fields go into a fresh CalendarData because the caller keeps moving the same
		 * readCalendar back a day; userData stays the same object, so later edits change the
		 * record that gets saved.
		 */
		public void Copy(CalendarData calendar, DailyUserData dailyData) {
			this.calendar = new CalendarData();
			this.calendar.year = calendar.year;
			this.calendar.month = calendar.month;
			this.calendar.day = calendar.day;
			userData = dailyData;
		}
	}
	UnitCombertUtil(Context context) {
		mContext = context;
		mCombertDataBuf = new ArrayList<CombertData>();
	}

	/**
	 * Returns false with nothing saved when no day has data of this kind, or when dataKind is
	 * neither 2 nor 3, since getData resets mDataNum to 0 before its switch.
	 */
	public boolean execute(int dataKind, String beforeUnit, String afterUnit) {
		// DBから対象データを読み込み
		getData(dataKind);
		if(mDataNum == 0) {
			// DBに読み込み対象データが無いため、終了
			return false;
		}
		switch(dataKind) {
			case 2: { // 体脂肪
				fatCombert(beforeUnit, afterUnit);				
			}
			break;
			case 3: { // 筋肉量
				muscleCombert(beforeUnit, afterUnit);				
			}
			break;
		}
		return true;
	}
	// 体脂肪率の単位変換を行う
	// 対応する単位はパーセント、kg、ポンド
	private void fatCombert(String beforeUnit, String afterUnit) {
		Iterator<CombertData> itr = mCombertDataBuf.iterator();
		CombertData combData;
		// 今のところ必要ないが、イテレータなので、
		// ループ中にデータの追加等をした場合は、
		// ConcurrentModificationExceptionを発生するので、
		// イテレータを使う場合は同期をとるなどの考慮が必要である
		while(itr.hasNext()) {
			combData = itr.next();
			if(combData.isEnable) {
				// Each day is converted with that same day's weight string.
				double afterFat = fatCombert(beforeUnit, afterUnit, combData.userData.bodyfat, combData.userData.weight);

				// The double goes through Double.toString before formatting, e.g. 12.345 becomes
				// "12.345" and then a one-digit string.
				String strAfterFat = UnitUtil.getRoundDownString(Double.toString(afterFat), 1);
				combData.userData.bodyfat = strAfterFat;

				// The save call takes a month one higher than CalendarData.month, as every save in
				// this class does.
				Store.saveDailyUserData(mContext, combData.userData,
						combData.calendar.year,
						combData.calendar.month + 1,
						combData.calendar.day);
			}
		}

		// 単位の変更を保存する（単位は変換後の単位）
		Store.saveFatUnit(mContext, afterUnit);
	}
	// 筋肉量の単位変換を行う
	// 対応する単位はパーセント、kg、ポンド
	private void muscleCombert(String beforeUnit, String afterUnit) {
		// Unit pairs other than the four below change nothing, including the saved unit setting.
		Iterator<CombertData> itr = mCombertDataBuf.iterator();
		CombertData combData;
		// 今のところ必要ないが、イテレータなので、
		// ループ中にデータの追加等をした場合は、
		// ConcurrentModificationExceptionを発生するので、
		// イテレータを使う場合は同期をとるなどの考慮が必要である

		// パーセントからkgへの変換の場合
		if(beforeUnit.equals("percent") && afterUnit.equals("kg")) {
			// Percent of weight to mass, e.g. 45 with weight 60.0 gives 0.45 × 60.0 = 27.0.
			while(itr.hasNext()) {
				combData = itr.next();

				if(combData.isEnable) {
					// A muscleMass or weight that isn't a number throws NumberFormatException and
					// ends the loop, with earlier days already saved.
					Double dMusclePercent = Double.parseDouble(combData.userData.muscleMass);
					dMusclePercent = dMusclePercent / 100;

					Double dWeight = Double.parseDouble(combData.userData.weight);
					Double dAfterMuscle = dMusclePercent * dWeight;

					String strAfterMuscle = Double.toString(dAfterMuscle);

					strAfterMuscle = UnitUtil.getRoundDownString(strAfterMuscle, 1);
					combData.userData.muscleMass = strAfterMuscle;

					Store.saveDailyUserData(mContext, combData.userData,
							combData.calendar.year,
							combData.calendar.month + 1,
							combData.calendar.day);
				}
			}
			// 単位の変更を保存する（単位は変換後の単位）
			Store.saveMuscleUnit(mContext, afterUnit);
		} else if(beforeUnit.equals("kg") && afterUnit.equals("percent")) {
			// Mass back to percent of weight, e.g. 27.0 over 60.0 gives 0.45 × 100 = 45.0.
			while(itr.hasNext()) {
				combData = itr.next();

				if(combData.isEnable) {
					Double dMuscle = Double.parseDouble(combData.userData.muscleMass);
					Double dWeight = Double.parseDouble(combData.userData.weight);

					Double dAfterMuscle = dMuscle / dWeight;
					dAfterMuscle = dAfterMuscle * 100;

					String strAfterMuscle = Double.toString(dAfterMuscle);

					strAfterMuscle = UnitUtil.getRoundDownString(strAfterMuscle, 1);
					combData.userData.muscleMass = strAfterMuscle;

					Store.saveDailyUserData(mContext, combData.userData,
							combData.calendar.year,
							combData.calendar.month + 1,
							combData.calendar.day);
				}
			}
			// 単位の変更を保存する（単位は変換後の単位）
			Store.saveMuscleUnit(mContext, afterUnit);
		} else if(beforeUnit.equals("percent") && afterUnit.equals("pound")) {
			// Computed exactly as the percent-to-kg branch: percent / 100 × weight.
			while(itr.hasNext()) {
				combData = itr.next();

				if(combData.isEnable) {
					Double dMusclePercent = Double.parseDouble(combData.userData.muscleMass);
					dMusclePercent = dMusclePercent / 100;

					Double dWeight = Double.parseDouble(combData.userData.weight);
					Double dAfterMuscle = dMusclePercent * dWeight;

					String strAfterMuscle = Double.toString(dAfterMuscle);

					strAfterMuscle = UnitUtil.getRoundDownString(strAfterMuscle, 1);
					combData.userData.muscleMass = strAfterMuscle;

					Store.saveDailyUserData(mContext, combData.userData,
							combData.calendar.year,
							combData.calendar.month + 1,
							combData.calendar.day);
				}
			}
			// 単位の変更を保存する（単位は変換後の単位）
			Store.saveMuscleUnit(mContext, afterUnit);
		} else if(beforeUnit.equals("pound") && afterUnit.equals("percent")) {
			// Computed exactly as the kg-to-percent branch: mass / weight × 100.
			while(itr.hasNext()) {
				combData = itr.next();

				if(combData.isEnable) {
					Double dMuscle = Double.parseDouble(combData.userData.muscleMass);
					Double dWeight = Double.parseDouble(combData.userData.weight);

					Double dAfterMuscle = dMuscle / dWeight;
					dAfterMuscle = dAfterMuscle * 100;

					String strAfterMuscle = Double.toString(dAfterMuscle);

					strAfterMuscle = UnitUtil.getRoundDownString(strAfterMuscle, 1);
					combData.userData.muscleMass = strAfterMuscle;

					Store.saveDailyUserData(mContext, combData.userData,
							combData.calendar.year,
							combData.calendar.month + 1,
							combData.calendar.day);
				}
			}
			// 単位の変更を保存する（単位は変換後の単位）
			Store.saveMuscleUnit(mContext, afterUnit);
		}
	}

	private void getData(int dataKind) {
		// Reset before the switch so an unsupported kind returns with a count of 0.
		mDataNum = 0;
		long copyDayOfMillis;
		int writeBitMask;
		switch(dataKind) {
			case 2: { // 体脂肪
				// A day counts for this kind only when this bit and bit 1 are both set, e.g.
				// data_writed_bit 5 enables fat but not muscle.
				writeBitMask = 4;
			}
			break;
			case 3: { // 筋肉量
				writeBitMask = 8;
			}
			break;
			default: {
				return;
			}
		}
		// 操作実施時のカレンダー情報を取得
		CalendarData beginCalendar = Store.getFirstBootTime(mContext);
		mTodayCalData = new CalendarData();
		CalendarUtils.getNowCalendar(mTodayCalData);

		CalendarData readCalendar = new CalendarData();
		CalendarUtils.getNowCalendar(readCalendar);
		mTodayCalendarBackup = new CalendarData();
		readCalendar.Copy(mTodayCalendarBackup);

		copyDayOfMillis = DAY_OF_MILLIS;

		// beginTime starts at today and endTime is the first-boot date; the >= test includes the
		// first-boot day itself.
		long beginTime = CalendarUtils.getYYYYMMDD2MSec(readCalendar);
		long endTime = CalendarUtils.getYYYYMMDD2MSec(beginCalendar);
		mMaxOldCalData = new CalendarData();
		readCalendar.Copy(mMaxOldCalData);
		mMaxOldMillis = beginTime;

		// 今日から初回起動日まで1日ずつ遡って読み込む
		while(beginTime >= endTime) {
			DailyUserData readData = DataControler.getDailyUserData( mContext, readCalendar.year, readCalendar.month + 1, readCalendar.day);

			CombertData combertData = new CombertData();
			combertData.Copy(readCalendar, readData);

			// ユーザ入力済の判定（意味あるデータがあるか）
			if((readData.data_writed_bit & writeBitMask) != 0 && (readData.data_writed_bit & 1) != 0) {
				// Enabled days are counted in mDataNum, which execute checks before converting.
				combertData.isEnable = true;
				readCalendar.Copy(mMaxOldCalData);
				// Walking backward, each enabled day overwrites this, so after the loop it holds
				// the oldest one, or today if none was found.
				mMaxOldMillis = beginTime;
				mDataNum++;
			} else {
				combertData.isEnable = false;
			}
			mCombertDataBuf.add(combertData);
			// Calendar and millisecond counter step back one day together on each pass.
			CalendarUtils.updateCalendar( readCalendar, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
			beginTime -= copyDayOfMillis;
		}
		// 最古のデータ日から今日までの日数を計算
		long  MaxOldMillis = CalendarUtils.getYYYYMMDD2MSec(mMaxOldCalData);
		// Days from the oldest enabled day to today inclusive, e.g. 3 days apart gives 3 + 1 = 4.
		mDataMaxNum = (int)((CalendarUtils.getYYYYMMDD2MSec(mTodayCalendarBackup) - MaxOldMillis) / copyDayOfMillis) + 1;
	}

	/**
	 * Converts one fat value using the same day's weight; any unit pair other than the four
	 * handled returns 0.0.
	 */
	public static double fatCombert(String beforeUnit, String afterUnit, String beforeFat, String weight) {
		double afterFat = 0.0;

		// パーセントからkgへの変換もしくはパーセントからポンドへの変換の場合
		if((beforeUnit.equals("percent") && afterUnit.equals("kg")) ||
				(beforeUnit.equals("percent") && afterUnit.equals("pound")) ) {
			// 体脂肪のパーセント値を取得
			Double dFatPercent = Double.parseDouble(beforeFat);
			// 20 becomes 0.20, so with weight 60.0 the result is 12.0.
			dFatPercent = dFatPercent / 100;

			// 体重を取得
			Double dWeight = Double.parseDouble(weight);

			// kg値を計算
			afterFat = dWeight * dFatPercent;
		} else if((beforeUnit.equals("kg") && afterUnit.equals("percent")) ||
				// kgからパーセントへの変換もしくはポンドからパーセントへの変換の場合
				(beforeUnit.equals("pound") && afterUnit.equals("percent")) ) {
			// 体脂肪値を取得
			Double dFat = Double.parseDouble(beforeFat);

			// 体重を取得
			Double dWeight = Double.parseDouble(weight);

			// パーセント値を計算
			afterFat = dFat / dWeight;
			// E.g. 12.0 over 60.0 is 0.2, times 100 gives 20.0; a weight of "0" gives Infinity, or
			// NaN when the fat is also 0, rather than an exception.
			afterFat = afterFat * 100;
		}
		return afterFat;
	}
}
