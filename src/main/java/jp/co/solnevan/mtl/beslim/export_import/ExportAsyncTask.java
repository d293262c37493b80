/*
 * Exports the user's daily body records and goal settings to a quoted CSV-style file in the app's
 * external files directory, then offers the file to a mail app. onPreExecute runs on the UI
 * thread. It finds the oldest day with recorded data, counts the days from there to today, and
 * shows a cancellable progress dialog. doInBackground relies on the dates and count stored by
 * onPreExecute. It writes the header lines, a goal row and then one row per day, reporting
 * progress after each day. onPostExecute attaches and mails the file, or shows a failure dialog,
 * and then releases the activity and its dialog.
 */
package jp.co.solnevan.mtl.beslim.export_import;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.fragment.ProgressDialogFragment;
import jp.co.solnevan.mtl.beslim.model.api.response.ExportResultDto;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.FeetInch;
import jp.co.solnevan.mtl.beslim.util.SendMailUtil;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;

public class ExportAsyncTask extends AsyncTask<String, Integer, ExportResultDto> {

	/**
	 * Set through setIsCancelled and read once per day in the write loop; when true, the partial
	 * file is deleted and error code 1 is returned, which onPostExecute treats as a cancel and
	 * shows no error for.
	 */
	private boolean mIsCancelled = false;

	public void setIsCancelled(boolean is_cancelled) {
		mIsCancelled = is_cancelled;
	}

	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes; preCheckExport fails with code 1060 when external
	 * storage has less free space than this.
	 */
	static final private long MIN_FREE_BYTE_SIZE = 1024 * 1024 * 10; // 10MB

	private SettingActivity mParentActivity;
	private String mFilePath;
	private String mCharSet;

	private Resources mRes;

	private CalendarData  mTodayCalData;

	private CalendarData  mMaxOldCalData;
	private long  mMaxOldMillis;

	/**
	 * Today's date, captured in onPreExecute and used by doInBackground as the inclusive last day
	 * of the export.
	 */
	private CalendarData  mTodayCalendarBackup;

	/**
	 * Number of daily rows to write; it is also written as the "Num" line and used as the progress
	 * dialog's count.
	 */
	private int 	mDataMaxNum;

	// One day in milliseconds
	private static final Long  DAY_OF_MILLIS = 86400000L;

	private ProgressDialogFragment mProgressDlg = null;

	public ExportAsyncTask(SettingActivity parent_activity, String charSet) {
		super();
		mParentActivity = parent_activity;
		mCharSet = charSet;
		// Directory path ending in "/", passed to every DataExportToExternalStorage call that
		// removes, creates or writes the file.
		mFilePath = parent_activity.getExternalFilesDir(null) + "/";
		mRes = mParentActivity.getResources();
	}

	@Override
	protected void onPreExecute() {
		// Search back from today to the first boot day for the oldest day with recorded data
		CalendarData install_cal = Store.getFirstBootTime(mParentActivity);
		mTodayCalData = new CalendarData();
		CalendarUtils.getNowCalendar(mTodayCalData);

		CalendarData now_cal = new CalendarData();
		CalendarUtils.getNowCalendar(now_cal);

		mTodayCalendarBackup = new CalendarData();
		now_cal.Copy(mTodayCalendarBackup);

		long now_msec = CalendarUtils.getYYYYMMDD2MSec(now_cal);
		long install_msec = CalendarUtils.getYYYYMMDD2MSec(install_cal);

		mMaxOldCalData = new CalendarData();
		now_cal.Copy(mMaxOldCalData);
		mMaxOldMillis = now_msec;

		// Each day from today back to the first boot day (inclusive) is checked; every day with
		// any data bit set overwrites mMaxOldCalData, so the last match, the oldest one, wins. If
		// no day has data, it stays at today.
		while (now_msec >= install_msec) {
			DailyUserData  user_data = DataControler.getDailyUserData(mParentActivity,
					now_cal.year, (now_cal.month + 1), now_cal.day);

			if (user_data.data_writed_bit != 0) {
				now_cal.Copy(mMaxOldCalData);
				mMaxOldMillis = now_msec;
			}

			// Step one day back
			CalendarUtils.updateCalendar(now_cal, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
			// Keeps now_msec in step with now_cal so the loop ends once the install day has been
			// checked.
			now_msec -= DAY_OF_MILLIS;
		}

		// Number of days to export
		long old_msec = CalendarUtils.getYYYYMMDD2MSec(mMaxOldCalData);
		long today_msec = CalendarUtils.getYYYYMMDD2MSec(mTodayCalendarBackup);
		// Example: the oldest recorded day is three days before today, so the difference is 3 *
		// 86,400,000 ms, term_day = 3, and four rows (both ends included) are exported.
		int term_day = (int)((today_msec - old_msec) / DAY_OF_MILLIS);
		mDataMaxNum = term_day + 1;


		Context appContext = mParentActivity.getApplicationContext();
		CustomDialogDto dto = new CustomDialogDto(200, SettingActivity.TAG);
		dto.title = appContext.getResources().getString(R.string.export_string_please_wait);
		dto.message = appContext.getResources().getString(R.string.export_string_exporting_data);
		dto.is_actiity = true;
		dto.label_negative = appContext.getResources().getString(R.string.label_dialog_button_cancel);
		// Hands the day count to the dialog; onProgressUpdate later sets progress from 1 up to
		// this count, one step per exported day.
		dto.int_param_01 = mDataMaxNum;

		mProgressDlg = ProgressDialogFragment.createDialogFragment(dto);
		mProgressDlg.setProgress(0);

		mProgressDlg.show(mParentActivity, mProgressDlg);
	}

	@Override
	protected ExportResultDto doInBackground(String... param) {
		ExportResultDto export_result_dto = new ExportResultDto();
		ExportResultDto ret = null;

		// Remove any file left from a previous export
		DataExportToExternalStorage.removeFile(mFilePath);

		// On a storage failure the error code is already set on the dto, and it is returned before
		// anything is written.
		ret = preCheckExport(export_result_dto);
		if (ret.isFailed()) {
			return ret;
		}

		long now_msec_from = CalendarUtils.getYYYYMMDD2MSec(mMaxOldCalData);

		CalendarData now_cal = new CalendarData();
		mTodayCalendarBackup.Copy(now_cal);

		long now_msec_to = CalendarUtils.getYYYYMMDD2MSec(now_cal);

		// The BOM is written before openWriteFile opens the same path for the text lines in the
		// chosen character set.
		ret = DataExportToExternalStorage.putBOM(mFilePath, ret);
		if (ret.isFailed()) {
			return ret;
		}

		String version = "";
		PackageManager pm = null;
		try {
			pm = mParentActivity.getPackageManager();
			// The versionName goes into the "Version" line; if the package is not found, that line
			// reads "Version " with nothing after it.
			PackageInfo pi = pm.getPackageInfo("jp.co.solnevan.mtl.beslim", PackageManager.GET_META_DATA);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Version stays empty
		}

		ret = DataExportToExternalStorage.openWriteFile(mFilePath, mCharSet, ret);
		if (ret.isFailed()) {
			return ret;
		}

		ret = DataExportToExternalStorage.put("\"RecStyle\"", ret);
		if (ret.isFailed()) {
			return ret;
		}

		// Version x.y.z
		ret = DataExportToExternalStorage.put("\"Version " + version + "\"", ret);
		if (ret.isFailed()) {
			return ret;
		}

		// Num nnn
		ret = DataExportToExternalStorage.put("\"Num " + mDataMaxNum + "\"", ret);
		if (ret.isFailed()) {
			return ret;
		}


		// The goal header has 12 columns, in the same order as the 12 placeholders of
		// target_record below; changing one requires changing the other.
		ret = DataExportToExternalStorage.put(getTargetHeaderStrings(), ret);
		if (ret.isFailed()) {
			return ret;
		}

		String target_weight_kg = "-";
		String target_weight_lb = "-";
		String height_cm = "-";
		String height_ft = "-";
		String height_in = "-";
		String target_fat = "-";
		String target_muscle_kg = "-";
		String target_muscle_lb = "-";
		String target_waist_cm = "-";
		String target_waist_in = "-";
		String unit_type = Store.loadSettingUnit(mParentActivity);
		// Only the column for the current unit setting is filled; the other unit's column stays
		// "-". Empty stored strings also become "-".
		if (unit_type.equals("unit_metric")) {
			// Metric
			target_weight_kg = Store.loadSettingWeightGoal(mParentActivity, true);
			target_weight_kg = target_weight_kg.equals("") ? "-" : target_weight_kg;
			height_cm = Store.loadSettingHeight(mParentActivity);
			height_cm = height_cm.equals("") ? "-" : height_cm;
			target_fat = Store.loadSettingFatGoal(mParentActivity);
			target_fat = target_fat.equals("") ? "-" : target_fat;
			target_muscle_kg = Store.loadSettingMuscleGoal(mParentActivity);
			target_muscle_kg = target_muscle_kg.equals("") ? "-" : target_muscle_kg;
			target_waist_cm = Store.loadSettingWaistGoal(mParentActivity);
			target_waist_cm = target_waist_cm.equals("") ? "-" : target_waist_cm;
		} else {
			// Yard/Pound
			target_weight_lb = Store.loadSettingWeightGoal(mParentActivity, true);
			target_weight_lb = target_weight_lb.equals("") ? "-" : target_weight_lb;
			FeetInch  feetInch = UnitUtil.getMetric2FeetInchString(Store.loadSettingHeight(mParentActivity));
			// A zero feet or inch value from the conversion is written as "-" rather than 0.
			height_ft = (feetInch.feet > 0) ? Integer.toString(feetInch.feet) : "-";
			height_in = (feetInch.inch > 0) ? Double.toString(feetInch.inch) : "-";

			target_fat = Store.loadSettingFatGoal(mParentActivity);
			target_fat = target_fat.equals("") ? "-" : target_fat;
			target_muscle_lb = Store.loadSettingMuscleGoal(mParentActivity);
			target_muscle_lb = target_muscle_lb.equals("") ? "-" : target_muscle_lb;
			target_waist_in = Store.loadSettingWaistGoal(mParentActivity);
			target_waist_in = target_waist_in.equals("") ? "-" : target_waist_in;
		}

		// Color present
		long color_present_start_msec = Store.getColorPresentCountStartDate(mParentActivity);
		String color_present_start_date = "-";
		// A stored start time of 0 means no start date, so the column stays "-".
		if (color_present_start_msec != 0) {
			CalendarData cal = new CalendarData();
			CalendarUtils.getMSec2CalData(color_present_start_msec, cal);
			// The month in CalendarData is zero-based (rows elsewhere print month + 1), so it is
			// incremented here before formatting as year/month/day.
			cal.month++;
			color_present_start_date = String.format("%s/%s/%s", cal.year, cal.month, cal.day);
			color_present_start_date = color_present_start_date.equals("") ? "-" : color_present_start_date;
		}
		String color_present_combo_num = Integer.toString(Store.getColorPresentComboNum(mParentActivity));
		color_present_combo_num = color_present_combo_num.equals("") ? "-" : color_present_combo_num;

		String target_record = String.format("\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"",
				target_weight_kg, target_weight_lb,
				height_cm, height_ft, height_in,
				target_fat,
				target_muscle_kg, target_muscle_lb,
				target_waist_cm, target_waist_in, color_present_start_date, color_present_combo_num);

		ret = DataExportToExternalStorage.put(target_record, ret);
		if (ret.isFailed()) {
			return ret;
		}

		ret = DataExportToExternalStorage.put(getUserDataHeaderStrings(), ret);
		if (ret.isFailed()) {
			return ret;
		}

		// Write one record per day, from the oldest recorded day up to today
		now_msec_from = CalendarUtils.getYYYYMMDD2MSec(mMaxOldCalData);
		// Rewinds now_cal to the oldest recorded day; it and now_msec_from then advance together,
		// one day per iteration.
		mMaxOldCalData.Copy(now_cal);

		int progress_num = 0;
		// Both ends are inclusive, so today is always written. The loop normally runs mDataMaxNum
		// times, matching the "Num" line.
		while (now_msec_from <= now_msec_to) {
			if (mIsCancelled) {
				// Discard the partially written file
				DataExportToExternalStorage.removeFile(mFilePath);
				ret.setErrorCode(1);
				return ret;
			}

			String 	stamp = "-";
			String 	memo = "-";

			DailyUserData  user_data = DataControler.getDailyUserData(mParentActivity,
					now_cal.year, (now_cal.month + 1), now_cal.day);

			StringBuilder user_record = new StringBuilder();
			String weightKg = "-";
			String weightLb = "-";
			String bmi = "-";
			String bodyFat = "-";
			String muscleKg = "-";
			String muscleLb = "-";
			String waistCm = "-";
			String waistIn = "-";

			// data_writed_bit flags which fields the day holds: 1 weight, 2 BMI, 4 body fat, 8
			// muscle, 0x10 waist, 0x20 stamp, 0x40 memo. For example, 0x05 fills only the weight
			// and body fat columns, and every other column stays "-".
			if (user_data.data_writed_bit != 0) {
				// weight
				if ((user_data.data_writed_bit & 1) != 0) {
					// metric
					if (Store.loadSettingUnit(mParentActivity).equals("unit_metric")) {
						weightKg = user_data.weight;
					} else {
					// Yard / Pound
						weightLb = user_data.weight;
					}
				}

				// bmi
				if ((user_data.data_writed_bit & 2) != 0) {
					bmi = user_data.bmi;
				}

				// bodyfat
				if ((user_data.data_writed_bit & 4) != 0) {
					bodyFat = user_data.bodyfat;
				}

				// muscle
				if ((user_data.data_writed_bit & 8) != 0) {
					// metric
					if (Store.loadSettingUnit(mParentActivity).equals("unit_metric")) {
						muscleKg = user_data.muscleMass;
					} else {
					// Yard / Pound
						muscleLb = user_data.muscleMass;
					}
				}

				// waist
				if ((user_data.data_writed_bit & 0x10) != 0) {
					// metric
					if (Store.loadSettingUnit(mParentActivity).equals("unit_metric")) {
						waistCm = user_data.waist;
					} else {
					// Yard / Pound
						waistIn = user_data.waist;
					}
				}

				// stamp
				if ((user_data.data_writed_bit & 0x20) != 0) {
					stamp = getStampStrings(user_data.stamp);
				}

				// memo
				if ((user_data.data_writed_bit & 0x40) != 0) {
					memo = escapeCsvField(user_data.memo);
				}
			}

			// Fields are wrapped in quotes; quotes inside the memo are doubled. A line break in the
			// memo stays inside its quotes, where the import's reader reads it back.
			user_record.append(String.format("\"%s/%s/%s\"", now_cal.year, (now_cal.month + 1), now_cal.day));
			user_record.append(String.format(",\"%s\"", weightKg));
			user_record.append(String.format(",\"%s\"", weightLb));
			user_record.append(String.format(",\"%s\"", bmi));
			user_record.append(String.format(",\"%s\"", bodyFat));
			user_record.append(String.format(",\"%s\"", muscleKg));
			user_record.append(String.format(",\"%s\"", muscleLb));
			user_record.append(String.format(",\"%s\"", waistCm));
			user_record.append(String.format(",\"%s\"", waistIn));

			user_record.append(String.format(",\"%s\"", stamp));
			user_record.append(String.format(",\"%s\"", memo));

			ret = DataExportToExternalStorage.put(user_record.toString(), ret);
			if (ret.isFailed()) {
				return ret;
			}

			// Step one day forward
			CalendarUtils.updateCalendar(now_cal, CalendarUtils.UPDATEDIRECTION_TOMORROW);

			now_msec_from += DAY_OF_MILLIS;


			// Progress is published after the row is written, so the last value equals the number
			// of rows written.
			publishProgress(++progress_num);
		}


		// Reached only when every row was written; each early return above skips this close.
		DataExportToExternalStorage.closeWriteFile();



		return ret;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread with the count passed to publishProgress in the write loop.
		mProgressDlg.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(ExportResultDto result) {
		// Success is read from result.result; every failure falls through to the error_code check.
		if (result.result == true) {
			// Send the exported file by mail
			Intent mail_intent = SendMailUtil.createSendMailIntent("", "", "");

			// Rebuilds the full path of the exported file from the same external files directory
			// that the constructor used for mFilePath.
			String attach_file_name = DataExportToExternalStorage.getFileNameWithPath(
					mParentActivity.getExternalFilesDir(null).toString());

			SendMailUtil.addFile(mail_intent, attach_file_name);

			SendMailUtil.addFile(mParentActivity.getApplicationContext(),
					mail_intent, attach_file_name);

			// Without an app that can handle the mail intent, startActivity throws, and a short
			// toast is shown instead.
			try {
				mParentActivity.startActivity(mail_intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mParentActivity, "Mail app not found.", Toast.LENGTH_SHORT).show();
			}
		}
		else if (result.error_code != 1) {
			// Cancellation shows no error dialog
			mParentActivity.showExportFailueDialog(result);
		}
		// The dialog is dismissed after success, failure and cancel alike, and the activity and
		// calendar references are then cleared.
		if (null != mProgressDlg) {
			mProgressDlg.dismissAllowingStateLoss();
		}
		mProgressDlg = null;
		mTodayCalendarBackup = null;
		mMaxOldCalData = null;
		mTodayCalData = null;
		mRes = null;
		mParentActivity = null;
	}

	/**
	 * Doubles every double quote so the memo fits inside its quoted field: he said "hi" becomes he
	 * said ""hi"". A null memo is returned unchanged.
	 */
	private static String escapeCsvField(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "\"\"");
	}

	/**
	 * Header line for the goal values.
	 * @return
	 */
	private String getTargetHeaderStrings() {
		// Twelve quoted, comma-separated, localized labels; the order must match the target_record
		// format in doInBackground.
		StringBuilder return_value = new StringBuilder();

		return_value.append(String.format("\"%s\"", mRes.getString(R.string.import_header_target_weight_kg)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_target_weight_lb)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_height_cm)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_height_ft)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_height_in)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_target_body_fat)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_target_muscle_kg)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_target_muscle_lb)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_target_waist_cm)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_target_waist_in)));

		// Color present
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_color_gift_start_date)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_color_gift_count)));

		return return_value.toString();
	}

	private String getUserDataHeaderStrings() {
		// Eleven quoted labels; the order must match the per-day row built in doInBackground.
		StringBuilder return_value = new StringBuilder();

		return_value.append(String.format("\"%s\"", mRes.getString(R.string.import_header_date)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_weight_kg)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_weight_lb)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_bmi)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_body_fat)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_muscle_kg)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_muscle_lb)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_waist_cm)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_waist_in)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_stamp)));
		return_value.append(String.format(",\"%s\"", mRes.getString(R.string.import_header_notes)));


		return return_value.toString();
	}

	/**
	 * Stamp bits as bracketed labels.
	 * @param stamp_data
	 * @return
	 */
	private String getStampStrings(int stamp_data) {
		// Appends one bracketed localized label per set bit, in bit order. For example, stamp_data
		// 0x06 gives "[alcohol label][exercise label]", and 0 gives an empty string.
		StringBuilder return_value = new StringBuilder();
		if ((stamp_data & 1) != 0) {
			return_value.append(String.format("[%s]", mRes.getString(R.string.label_input_stamp_ovarate)));
		}


		if ((stamp_data & 2) != 0) {
			return_value.append(String.format("[%s]", mRes.getString(R.string.label_input_stamp_alcohol)));
		}

		if ((stamp_data & 4) != 0) {
			return_value.append(String.format("[%s]", mRes.getString(R.string.label_input_stamp_exercise)));
		}

		if ((stamp_data & 8) != 0) {
			return_value.append(String.format("[%s]", mRes.getString(R.string.label_input_stamp_menstruating)));
		}

		if ((stamp_data & 0x10) != 0) {
			return_value.append(String.format("[%s]", mRes.getString(R.string.label_input_stamp_bowel_movement)));
		}

		if ((stamp_data & 0x20) != 0) {
			return_value.append(String.format("[%s]", mRes.getString(R.string.label_input_stamp_poor_health)));
		}


		return return_value.toString();
	}


	/**
	 * Checks that external storage is writable and has enough free space.
	 * @return
	 */
	private ExportResultDto preCheckExport(ExportResultDto dto) {
		// The checks run in order: no storage (1050), then read-only (1040), then too little free
		// space (1060). The first failing check sets its code and returns the same dto.
		String state = Environment.getExternalStorageState();

		// Storage not present
		if (Environment.MEDIA_REMOVED .equals(state) ||
			Environment.MEDIA_UNMOUNTED.equals(state)) {
			dto.setErrorCode(1050);
			return dto;
		}

		// Read only
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			dto.setErrorCode(1040);
			return dto;
		}

		// Free space of at least 10MB
	    if (Environment.getExternalStorageDirectory().getFreeSpace() < MIN_FREE_BYTE_SIZE) {
			dto.setErrorCode(1060);
			return dto;
	    }

	    // Code 0 lets doInBackground continue past its isFailed check and go on to the export.
	    dto.setErrorCode(0);
		return dto;
	}

}
