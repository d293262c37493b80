/*
 * Imports a CSV file, chosen by Uri, into goal settings and daily records in the background.
 * onPreExecute pre-scans the file with getUserDataNumOrOther to learn the data count, BOM, layout
 * kind and charset. It stores that result in mPreResultDto and shows a progress dialog sized to
 * the count. doInBackground reopens the file with CSVReader in the detected charset, reads the
 * fifth non-blank record as goal values, skips the sixth as headers, and saves each later record
 * as one day's data. Every step writes its error code and line/item positions into mPreResultDto,
 * and onPostExecute chooses the success, cancel or failure dialog from that code.
 */
package jp.co.solnevan.mtl.beslim.export_import;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.fragment.ProgressDialogFragment;
import jp.co.solnevan.mtl.beslim.model.api.response.ImportResultDto;
import jp.co.solnevan.mtl.beslim.splash.SplashActivity;
import jp.co.solnevan.mtl.beslim.util.ToolUtil;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;

public class ImportAsyncTask extends AsyncTask<String, Integer, ImportResultDto> {

	private SplashActivity activity;
	private Context mContext;
	private Uri mUri;
	/**
	 * Static and shared by all instances; each constructor replaces it with the device's short
	 * date format and makes it strict.
	 */
	private static SimpleDateFormat mLocaleDateFormat;
	/**
	 * Tried before the locale format when parsing dates; the constructor makes it strict, so an
	 * impossible day such as month 2, day 30 is rejected instead of rolled over.
	 */
	private static SimpleDateFormat mAppDateFormat=new SimpleDateFormat("yyyy/M/d");
	private Resources mRes;
	private ProgressDialogFragment mProgressDlg;
	/**
	 * Created in onPreExecute and filled by the pre-scan; doInBackground keeps writing into the
	 * same object and returns it to onPostExecute.
	 */
	private ImportResultDto mPreResultDto;
	private boolean mIsCancelled;
	/**
	 * The four defaults are read once in the constructor and pre-filled into every DailyUserData,
	 * so a blank column in a row keeps its default.
	 */
	private String weightDefault;
	private String fatDefault;
	private String muscleDefault;
	private String waistDefault;
	/**
	 * Feet part of the height from goal column 3 of the newer layout, kept so that
	 * saveSettingHeightIn (column 4) can combine it with inches.
	 */
	private String mHeightFt;
	
	/**
	 * Only raises the flag; the background loop notices it at its next isImportCancelled check,
	 * which happens between records, so a record already in progress is finished first.
	 */
	public void setIsCancelled(boolean isCancelled) {
		this.mIsCancelled = isCancelled;
	}
	
	public ImportAsyncTask(SplashActivity activity, Uri uri) {
		this.activity = activity;
		this.mContext = activity.getApplicationContext();
		this.mUri = uri;
		this.mRes = activity.getResources();
		mAppDateFormat.setLenient(false);
		// The cast relies on DateFormat.getDateFormat returning a SimpleDateFormat.
		mLocaleDateFormat=(SimpleDateFormat)DateFormat.getDateFormat(mContext);
		mLocaleDateFormat.setLenient(false);
		
		weightDefault = DataControler.getWeightDefaultValue(mContext, false);
		fatDefault = DataControler.getFatDefaultValue(mContext);
		muscleDefault = DataControler.getMuscleDefaultValue(mContext, false);
		waistDefault = DataControler.getWaistDefaultValue(mContext, false);
	}
	
	
	@Override
	protected void onPreExecute() {
		// The pre-scan opens and reads the file here, on the main thread, before the dialog is
		// shown; its result object is the one doInBackground continues to fill.
		mPreResultDto = getUserDataNumOrOther(mContext,mUri,new ImportResultDto());
		CustomDialogDto dto = new CustomDialogDto(300, SplashActivity.TAG);
		dto.title = mContext.getResources().getString(R.string.import_string_please_wait);
		dto.message = mContext.getResources().getString(R.string.import_string_importing_data);
		dto.is_actiity = true;
		dto.label_negative = mContext.getResources().getString(R.string.label_dialog_button_interruption);
		// Progress maximum; stays 0 when the pre-scan stopped before reading a count from the
		// third line.
		dto.int_param_01 = 0; // 進捗用データ数
		if (mPreResultDto != null && mPreResultDto.getDataNum() != 0)
		{
			dto.int_param_01 = mPreResultDto.getDataNum();
		}
		mProgressDlg = ProgressDialogFragment.createDialogFragment(dto);
		mProgressDlg.setProgress(0);

		mProgressDlg.show(activity, mProgressDlg);
	}
	
	/**
	 * Stores error code 1, which onPostExecute maps to activity.onImportCancelled, so any return
	 * right after this check is reported as a cancel.
	 */
	private boolean isImportCancelled(){
		if(mIsCancelled){
			mPreResultDto.setErrorCode(1);
		}
		return mIsCancelled;
	}
	
	@Override
	protected ImportResultDto doInBackground(String... params) {
		//初回のインポートチェック結果がエラーだった場合、そのまま終わらす
		if(mPreResultDto.isFailed()){
			// The pre-scan's error code and positions go to onPostExecute unchanged.
			return mPreResultDto;
		}

		//入力チェックを抜けたが万が一キャンセルされていたら何もせずにキャンセルを返す
		if(isImportCancelled()){return mPreResultDto;}
		
		// The pre-scan left the position at the last line it read; resetting it keeps error
		// reports from pointing at that line.
		mPreResultDto.setFileLinePos(0);
		
		//ファイルの読み込み処理
		InputStream in = null;
		// The Uri is opened a second time because the pre-scan closed its own stream.
		try {
			in = mContext.getContentResolver().openInputStream(
					Uri.parse(mUri.toString()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mPreResultDto.setErrorCode(2000);
			return mPreResultDto;
		}

		if (in == null)
		{
			mPreResultDto.setErrorCode(2000);
			return mPreResultDto;
		}
		
		CSVReader reader = null;
		
		try {
			
			// The charset was chosen during the pre-scan from the header line, as Shift-JIS or
			// UTF-8.
			reader = new CSVReader(new InputStreamReader(in, mPreResultDto.getCharsetName()));

			// Counts non-blank records, not columns: record 5 holds goals, record 6 holds headers,
			// and records 7 onward hold daily data.
			int columnPos = 0;
			int dres;
			String[] nextLine;	
			
			//ここでキャンセルされていたらキャンセルを返す
			if(isImportCancelled()){return mPreResultDto;}
			
			while (true) {
				nextLine = reader.readNext();

				if (nextLine == null)
				{
					// Reaching end of input with no earlier error is success (code 0).
					mPreResultDto.setErrorCode(0);
					break;
				}
				
				//ファイルの中でキャンセルされていたらキャンセルを返す
				if(isImportCancelled()){
					return mPreResultDto;
				}
				

				
				// Keeps the reader's current file line in the result, so a failure in this record
				// reports its line.
				mPreResultDto.setFileLinePos(reader.getFileLinePos());
				
				// A record that is empty, or holds a single empty field (a blank line), is skipped
				// without counting.
				if(nextLine.length > 0 && !(nextLine.length == 1 && TextUtils.isEmpty(nextLine[0]))){
					columnPos++;
					
					// The first four records are not imported here; the pre-scan already took the
					// data count from the third.
					if(columnPos < 5) continue; 
					
					//5行目は目標値
					if(columnPos == 5){
						// Goal values are applied before any daily row; on failure the helper has
						// already stored the error code.
						dres = importGetGoalValue(mContext, nextLine, mPreResultDto);
						if(dres == 0){
							continue;
						}else{
							//エラーで終了
							return mPreResultDto;
						}
					}

					//6行目は列見出しなので読み飛ばす
					if(columnPos <= 6) continue;
					
					//閉じ引用符のエラーチェック
					if(reader.isNoEndQuotation()){
						// Item position 0 reports the whole line rather than one field.
						mPreResultDto.setLineItemPos(0);
						mPreResultDto.setErrorCode(2230);
						return mPreResultDto;
					}
					
					//引数の位置は１オリジンで返す
					dres = importGetUserData(mContext, nextLine, mPreResultDto);
					if(dres == 0){
						// Data rows start at record 7, so the first data row reports progress 1.
						publishProgress(columnPos - 6);
					}else{
						//エラーで終了
						return mPreResultDto;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure stops the import with code 2300; finally closes the reader and with
			// it the stream underneath.
			mPreResultDto.setErrorCode(2300);
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (Exception e) {}
			}
		}		
		// Reached after the end-of-input break (code 0) or after an IOException.
		return mPreResultDto;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// The dialog is null once onPostExecute has run.
		if (mProgressDlg != null) {
			mProgressDlg.setProgress(progress[0].intValue());
		}
	}

	@Override
	protected void onPostExecute(ImportResultDto dto) {
		// Code 0 shows success, code 1 means cancelled, and every other code shows the failure
		// dialog with the result's positions and value.
		switch (dto.getErrorCode()) {
		case 0:
			activity.showImportSuccessDialog();
			break;
		case 1:
			activity.onImportCancelled();
			break;
		default:
			activity.showImportFailueDialog(dto);
			break;
		}
		if (mProgressDlg != null) {
			// dismissAllowingStateLoss lets the dismiss go through even after the activity has
			// saved its state.
			mProgressDlg.dismissAllowingStateLoss();
			mProgressDlg = null;
		}
		mProgressDlg = null;
		// References are dropped so the finished task no longer holds the activity or context.
		mContext = null;
		activity = null;
	}

	/**
	 * "[飲食][アルコール][運動][生理]"形式のstringを生理＋運動＋アルコール＋飲食の順にセット。
	 * 
	 * @throws NotMatchException
	 */
	private int stampStrToStampBitUTF8(String stampStr)
			throws Exception {
		// Empty input yields 0, so setStamp sets no stamp bit.
		if (TextUtils.isEmpty(stampStr)) {
			return 0;
		}
		int stampBit = 0;
		String[] stampStrArray;

		// Two forms are accepted. In the bracketed form, "[運動] [生理]" becomes "[運動][生理]" and splits
		// on "]" into "[運動" and "[生理", each passed through trimUni with '['. Without a leading
		// bracket, the tokens are separated by spaces, such as "Alcohol Exercise".
		if (stampStr.charAt(0) == '[') {
			stampStr = stampStr.replaceAll("] ", "]");
			stampStrArray = stampStr.split("]", 0);
		} else {
			stampStrArray = stampStr.split(" ", 0);
		}

		for (String tmp : stampStrArray) {
			String _tmp = ToolUtil.trimUni(tmp, '[');

			// Each token may be the Japanese literal, the localized resource label or the English
			// word. The bits are 1 for overeating, 2 for alcohol, 4 for exercise, 8 for period, 16
			// for bowel movement and 32 for unwell, so "Alcohol Exercise" gives 2|4 = 6.
			if (_tmp.equals("飲食")||_tmp.equals("食べ過ぎ") ||
					_tmp.equals(mRes.getString(R.string.label_input_stamp_ovarate)) || _tmp.equals("Overeat")) {
				stampBit = stampBit | 1;
			} else if (_tmp.equals("アルコール")||
					_tmp.equals(mRes.getString(R.string.label_input_stamp_alcohol)) || _tmp.equals("Alcohol")) {
				stampBit = stampBit | (1 << 1);
			} else if (_tmp.equals("運動") ||
					_tmp.equals(mRes.getString(R.string.label_input_stamp_exercise)) || _tmp.equals("Exercise")) {
				stampBit = stampBit | (1 << 2);
			} else if (_tmp.equals("生理") ||
					_tmp.equals(mRes.getString(R.string.label_input_stamp_menstruating)) || _tmp.equals("Period")) {
				stampBit = stampBit | (1 << 3);
			} else if (_tmp.equals("お通じ") ||
					_tmp.equals(mRes.getString(R.string.label_input_stamp_bowel_movement)) || _tmp.equals("Constipation")) {
				stampBit = stampBit | (1 << 4);
			} else if (_tmp.equals("体調不良") ||
					_tmp.equals(mRes.getString(R.string.label_input_stamp_poor_health)) || _tmp.equals("Unwell")) {
				stampBit = stampBit | (1 << 5);
			} else {
				// Any unrecognized token fails the whole value; importGetUserData reports it as
				// 2330.
				throw new NotMatchException();
			}
		}

		return stampBit;
	}

	private int importGetGoalValue(Context context, String[] lineItem,
			ImportResultDto resultDto) {

		Integer errMsgCode = null;
		int errItemPos = 0;
		int _ret = 0;

		// Position 0 until the first field is reached, so null or too-short rows report the whole
		// line.
		resultDto.setLineItemPos(0);

		loop: {
			if (lineItem == null) {
				errMsgCode = 2100;
				break loop;
			}

			// getGoalItemsNum is the minimum field count for this layout; extra fields are walked
			// but ignored by the setters' switches.
			if (lineItem.length < resultDto.getGoalItemsNum()) {
				errMsgCode = 2110;
				break loop;
			}
			
			// Any unit setting other than "unit_metric" is treated as imperial.
			boolean isMetric = Store.loadSettingUnit(context).equals(
					"unit_metric");
			int i = 0;
			String _v;

			// errItemPos is the 1-based field number shown in errors, while i is the 0-based
			// column index passed to the setters. Both advance for skipped blank or "-" fields, so
			// positions stay aligned.
			for (String item : lineItem) {
				errItemPos++;
				resultDto.setLineItemPos(errItemPos);
				_v = ToolUtil.trimUni(item, '"');

				if (!TextUtils.isEmpty(_v) && !_v.equals("-")) {
					try {
						// Each setting is saved as soon as its field passes, so an error in a
						// later column leaves earlier goal columns already stored.
						if(resultDto.isOld())setOldCsvGoalValues(context, i, _v,
								isMetric);
						else setNowCsvGoalValues(context, i, _v,
								isMetric);
					} catch (Exception e) {
						e.printStackTrace();
						resultDto.setErrorValue(item);

						// Exception types map to codes: parse error 2120, out of range 2130, bad
						// date 2140, and anything else 2150.
						if (e instanceof NumberFormatException) {
							errMsgCode = 2120;
						} else if (e instanceof OverRangeException) {
							errMsgCode = 2130;
						} else if (e instanceof DateFormatException) {
							errMsgCode = 2140;
						}else {
							errMsgCode = 2150;
						}

						break loop;
					}
				}
				i++;
			}
		}

		if (errMsgCode != null) {
			resultDto.setErrorCode(errMsgCode);
			_ret = errMsgCode;
		}

		return _ret;
	}
	
	private void setOldCsvGoalValues(Context context, int itemPos,
			String _value, boolean isMetric) throws Exception {

		// The older layout has one column per goal, and height is stored as given with no unit
		// conversion.
		switch (itemPos) {
		case 0: // Target Weight
			_value = _value.trim();
			saveSettingGaolWeightKg(context, _value, isMetric);
			break;

		case 1: // Current Height
			_value = _value.trim();
			saveSettingHeightCm(context, _value);
			break;

		case 2: // Target Body Fat Rate
			_value = _value.trim();
			saveSettingGaolBodyFat(context, _value);
			break;

		case 3: // Target Muscle MAss
			_value = _value.trim();
			saveSettingGoalMuscleMassKg(context, _value, isMetric);
			break;

		case 4: // Target Waist
			_value = _value.trim();
			saveSettingGoalWaistCm(context, _value, isMetric);
			break;
		}
	}

	private void setNowCsvGoalValues(Context context, int itemPos,
			String _value, boolean isMetric) throws Exception {

		// When both the kg and lb columns are filled, both write the same setting and the later
		// column wins. Height works the same way: cm is saved first, then the ft plus in pair
		// recomputes it and overwrites it.
		_value = _value.trim();

		switch (itemPos) {
		case 0: // Target Weight kg
			saveSettingGaolWeightKg(context, _value, isMetric);
			break;
		case 1: // Target Weight lb
			saveSettingGaolWeightLb(context, _value, isMetric);
			break;
		case 2: // Current Height cm
			saveSettingHeightCm(context, _value);
			break;
		case 3: // Current Height ft
			chkSettingHeightFt(_value);
			break;
		case 4: // Current Height in
			saveSettingHeightIn(context, _value);
			break;
		case 5: // Target Body Fat Rate
			saveSettingGaolBodyFat(context, _value);
			break;
		case 6: // Target Muscle MAss kg
			saveSettingGoalMuscleMassKg(context, _value, isMetric);
			break;
		case 7: // Target Muscle MAss lb
			saveSettingGoalMuscleMassLb(context, _value, isMetric);
			break;
		case 8: // Target Waist cm
			saveSettingGoalWaistCm(context, _value, isMetric);
			break;
		case 9: // Target Waist in
			saveSettingGoalWaistIn(context, _value, isMetric);
			break;
		case 10: // Color Gift
			saveColorGiftStartDate(context, _value);
			break;
		case 11: // Color Gift
			saveColorGiftCount(context, _value);
			break;
		}
	}

	private void saveSettingGaolWeightKg(Context context, String _value,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpGoal = Double.parseDouble(_value);
		// Negative or too-large values throw, and exactly 0 returns without saving. A stored value
		// is kept in kg for metric users and converted to pounds otherwise.
		if (!chkNumberValueRange(tmpGoal)) {
			return;
		}

		String finalValue = (isMetric == false) ? UnitUtil
				.getKg2PoundString(_value) : _value;

		Store.saveSettingWeightGoal(context, finalValue);
	}

	private void saveSettingGaolWeightLb(Context context, String _value,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpGoal = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpGoal)) {
			return;
		}

		// The mirror of the kg case: pounds are converted to kg only when the app is metric.
		String finalValue = (isMetric == true) ? UnitUtil
				.getPound2KgString(_value) : _value;

		Store.saveSettingWeightGoal(context, finalValue);
	}

	private void saveSettingHeightCm(Context context, String _value)
			throws Exception {
		// 数値をチェックする
		double tmpHeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpHeight)) {
			return;
		}
		// Saved as given in cm whatever the unit setting.
		Store.saveSettingHeight(context, _value);
	}

	private void chkSettingHeightFt(String _value) throws Exception {
		// 数値をチェックする
		double tmpHeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpHeight)) {
			return;
		}
		// Only remembered here; a zero value returns early and leaves the previous mHeightFt.
		mHeightFt = _value;
	}

	private void saveSettingHeightIn(Context context, String _value)
			throws Exception {
		// 数値をチェックする
		double tmpHeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpHeight)) {
			return;
		}

		// Needs mHeightFt from column 3 of the same row; if it is still null this constructor
		// throws and the row fails with 2150. BigDecimal keeps the decimal strings exact: 5 ft and
		// 7 in give 5×12+7 = 67 inches before inch2metric converts them.
		BigDecimal _ft = new BigDecimal(mHeightFt);
		BigDecimal _12 = new BigDecimal(12d);
		BigDecimal _veryTemp = _ft.multiply(_12);
		BigDecimal _in = new BigDecimal(_value);
		_veryTemp = _veryTemp.add(_in);
		double _tmp = _veryTemp.doubleValue();
		_tmp = UnitUtil.inch2metric(_tmp);
		Store.saveSettingHeight(context, Double.toString(_tmp));
	}

	private void saveSettingGaolBodyFat(Context context, String _value)
			throws Exception {
		// 数値をチェックする
		double tmpGoal = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpGoal)) {
			return;
		}

		// Body fat has no unit variant and is stored as given.
		Store.saveSettingFatGoal(context, _value);
	}

	private void saveSettingGoalMuscleMassKg(Context context, String _value,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWaist = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWaist)) {
			return;
		}

		// Like the weight goal: kg is converted to pounds when the app is not metric.
		String finalValue = (isMetric == false) ? UnitUtil
				.getKg2PoundString(_value) : _value;

		Store.saveSettingMuscleGoal(context, finalValue);
	}

	private void saveSettingGoalMuscleMassLb(Context context, String _value,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWaist = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWaist)) {
			return;
		}

		String finalValue = (isMetric == true) ? UnitUtil
				.getPound2KgString(_value) : _value;

		Store.saveSettingMuscleGoal(context, finalValue);
	}

	private void saveSettingGoalWaistCm(Context context, String _value,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWaist = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWaist)) {
			return;
		}

		// Centimetres are converted to inches when the app is not metric.
		String finalValue = (isMetric == false) ? UnitUtil
				.getMetric2InchString(_value) : _value;

		Store.saveSettingWaistGoal(context, finalValue);
	}

	private void saveSettingGoalWaistIn(Context context, String _value,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWaist = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWaist)) {
			return;
		}

		// Inches are converted to centimetres when the app is metric.
		String finalValue = (isMetric == true) ? UnitUtil
				.getInch2MetricString(_value) : _value;

		Store.saveSettingWaistGoal(context, finalValue);
	}

	private void saveColorGiftStartDate(Context context, String _value)
			throws Exception {
		Date date;

		date = parseDateStringAndReturnDate(_value);

		if (date != null) {
			long mills = date.getTime();
			// The stored start date only moves earlier: a parsed date later than the current one
			// is ignored.
			if (mills < Store.getColorPresentCountStartDate(context)) {
				Store.setColorPresentCountStartDate(context, mills);
			}
		} else {
			// An unparsable date reaches importGetGoalValue as 2140.
			throw new DateFormatException();
		}
	}

	private void saveColorGiftCount(Context context, String _value)
			throws Exception {
		// A non-integer throws NumberFormatException, reported as 2120.
		int giftCount = Integer.parseInt(_value);

		if (giftCount > 0) {
			Store.saveColorPresentUpdateInfoSawFlag(context, true);
		}

		// インポートしたコンボ数の方が自分より大きかったら上書きする。
		if (giftCount > Store.getColorPresentComboNum(context)) {
			Store.setColorPresentComboNum(context, giftCount);
			if (giftCount >= 3) {
				Store.setBlueColorLockState(context, 2);
				Store.setBlueColorDialogShowFlag(context, true);
			}
			if (giftCount >= 10) {
				Store.setRedColorLockState(context, 2);
				Store.setRedColorDialogShowFlag(context, true);
			}
		}
	}		
	
	// 1行分の日次データを読み込んで保存する
	private int importGetUserData(Context context, String[] lineItem,
			ImportResultDto rest) {
		
		Integer errMsgCode = null;
		int errItemPos = 0;
		int _ret = 0;

		// Position 0 until the first field, so structural errors report the whole line.
		rest.setLineItemPos(0);
		
		loop:{
			if (lineItem == null || lineItem.length <= 0) {
				errMsgCode = 2200;
				break loop;
			}
	
			// getUserDataItemsNum is the minimum field count for the detected layout.
			if (lineItem.length < rest.getUserDataItemsNum()) {
				errMsgCode = 2220;
				break loop;
			}
	
			DailyUserData dud = new DailyUserData(context);
	
			// unitがmetricならtrue
			boolean isMetric = Store.loadSettingUnit(context).equals(
					"unit_metric");
			dud.weight = weightDefault;
			dud.bodyfat = fatDefault;
			dud.muscleMass = muscleDefault;
			dud.waist = waistDefault;
			// The bits record which fields came from the file: bit 0 weight, 1 BMI, 2 body fat, 3
			// muscle, 4 waist, 5 stamp and 6 memo.
			dud.data_writed_bit = 0;
			Calendar calendar = null;
			int i = 0;
			String _value = null;
	
			for (String _d : lineItem) {
				errItemPos++;
				rest.setLineItemPos(errItemPos);
				_value = ToolUtil.trimUni(_d, '"');
	
				// 空欄と"-"は読み飛ばす
				if (!TextUtils.isEmpty(_value) && !_value.equals("-")) {
					switch (i) {
					case 0: // date形式です
						// Column 0 must be a date in either accepted format; otherwise the row
						// fails with 2210 and the raw field.
						calendar = parseDateString(_value);
						if (calendar == null) {
							rest.setErrorValue(_d);
							errMsgCode = 2210;
							break loop;
						}
						break;
	
					default:
						try {
							if(rest.isOld())setOldCsvItemValues(i, _value, dud, isMetric);
							else setNowCsvItemValues(i, _value, dud, isMetric);
						} catch (Exception e) {
							e.printStackTrace();
							rest.setErrorValue(_d);
	
							// Exception types map to codes: parse error 2310, out of range 2320,
							// unknown stamp 2330, and anything else 2300.
							if (e instanceof NumberFormatException) {
								errMsgCode = 2310;
							} else if (e instanceof OverRangeException) {
								errMsgCode = 2320;
							} else if (e instanceof NotMatchException) {
								errMsgCode = 2330;
							}else {
								errMsgCode = 2300;
							}
							// Leaving the block here skips the save below, so nothing from a
							// failing row is stored.
							break loop;
						}
						break;
					}
				}
				i++;
			}
	
			// 1つも取得できなかった or カレンダーデータが無い場合お書き込み無し。
			if (calendar != null && dud.data_writed_bit != 0) {
				Store.saveDailyUserData(context, dud,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
		
		if(errMsgCode != null){
			rest.setErrorCode(errMsgCode);
			_ret = errMsgCode;
		}
		return _ret;
	}

	private void setOldCsvItemValues(int itemPos, String _value,
			DailyUserData dud, boolean isMetric) throws Exception {

		// The memo keeps its surrounding spaces; every other field is trimmed before parsing.
		if (itemPos != 7) { // メモ以外の場合のみトリムをかける。
			_value = _value.trim();
		}

		// Column 0 (the date) never reaches here, and unknown positions fall through the switch
		// and are ignored.
		switch (itemPos) {
		case 1: // weight
			setWeightKg(_value, dud, isMetric);
			break;
		case 2: // bmi
			setBmi(_value, dud);
			break;
		case 3: // bodyfat
			setBodyFat(_value, dud);
			break;
		case 4: // muscle
			setMuscleMassKg(_value, dud, isMetric);
			break;
		case 5: // waist
			setWaistCm(_value, dud, isMetric);
			break;
		case 6: // kireiminx
			// 今のところスタンプのみ
			setStamp(_value, dud);
			break;
		case 7: // memo
			setMemo(_value, dud);
			break;
		}
	}

	private void setNowCsvItemValues(int itemPos, String _value,
			DailyUserData dud, boolean isMetric) throws Exception {

		// In the newer layout the memo is column 10, so only it escapes trimming.
		if (itemPos != 10) { // メモ以外の場合のみトリムをかける。
			_value = _value.trim();
		}

		// When both the kg and lb columns are filled, the later column overwrites the weight and
		// sets the same bit; muscle and waist behave the same way.
		switch (itemPos) {
		case 1: // weight kg
			setWeightKg(_value, dud, isMetric);
			break;
		case 2: // weight lb
			setWeightLb(_value, dud, isMetric);
			break;
		case 3: // bmi
			setBmi(_value, dud);
			break;
		case 4: // bodyfat
			setBodyFat(_value, dud);
			break;
		case 5: // muscle kg
			setMuscleMassKg(_value, dud, isMetric);
			break;
		case 6: // muscle lb
			setMuscleMassLb(_value, dud, isMetric);
			break;
		case 7: // waist cm
			setWaistCm(_value, dud, isMetric);
			break;
		case 8: // waist in
			setWaistIn(_value, dud, isMetric);
			break;
		case 9: // kireiminx
			// 今のところスタンプのみ
			setStamp(_value, dud);
			break;
		case 10: // memo
			setMemo(_value, dud);
			break;
		}
	}

	private static Date parseDateStringAndReturnDate(String dateStr) {
		Date convDate = null;

		try {
			// The app's year/month/day format with slashes is tried first; a parse exception just
			// falls through to the device's locale format.
			convDate = mAppDateFormat.parse(dateStr);
		} catch (Exception e) {
		}

		if (convDate == null) {
			try {
				convDate = mLocaleDateFormat.parse(dateStr);
			} catch (Exception e) {				
				// Null only when both formats reject the string.
				return null;
			}
		}
		return convDate;
	}

	private static Calendar parseDateString(String dateStr) {
		Date dt = parseDateStringAndReturnDate(dateStr);
		if(dt==null) return null;
		// Calendar.getInstance applies the default time zone, so the year, month and day read from
		// it match the parsed local date.
		Calendar dc = Calendar.getInstance();
		dc.setTime(dt);	
		return dc;
	}

	private boolean chkNumberValueRange(double inputValue) throws Exception {
		boolean isValid = false;

		// 数値を範囲をチェックする
		if (inputValue < 0 || inputValue > 999.999) {
			throw new OverRangeException();
		} else if (inputValue > 0) {
			isValid = true;
		}

		return isValid;
	}

	private void setWeightKg(String _value, DailyUserData dud,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWeight)) {
			return;
		}
		// The daily weight is stored in the app's current unit: kg for metric, converted to pounds
		// otherwise.
		String finalValue = (isMetric == false) ? UnitUtil
				.getKg2PoundString(_value) : _value;
		dud.weight = finalValue;
		dud.data_writed_bit = dud.data_writed_bit | (1);
	}

	private void setWeightLb(String _value, DailyUserData dud,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWeight)) {
			return;
		}
		// Pounds are converted to kg only when the app is metric.
		String finalValue = (isMetric == true) ? UnitUtil
				.getPound2KgString(_value) : _value;
		dud.weight = finalValue;
		dud.data_writed_bit = dud.data_writed_bit | (1);
	}

	private void setBmi(String _value, DailyUserData dud) throws Exception {
		// 数値をチェックする
		double tmpBmi = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpBmi)) {
			return;
		}
		// BMI is stored as written; it is neither converted nor recomputed.
		dud.bmi = _value;
		dud.data_writed_bit = dud.data_writed_bit | (1 << 1);
	}

	private void setBodyFat(String _value, DailyUserData dud) throws Exception {
		// 数値をチェックする
		double tmpValue = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpValue)) {
			return;
		}
		dud.bodyfat = _value;
		dud.data_writed_bit = dud.data_writed_bit | (1 << 2);
	}

	private void setMuscleMassKg(String _value, DailyUserData dud,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWeight)) {
			return;
		}
		// Handled like weight: converted to pounds when the app is not metric.
		String finalValue = (isMetric == false) ? UnitUtil
				.getKg2PoundString(_value) : _value;
		dud.muscleMass = finalValue;
		dud.data_writed_bit = dud.data_writed_bit | (1 << 3);
	}

	private void setMuscleMassLb(String _value, DailyUserData dud,
			boolean isMetric) throws Exception {
		// 数値をチェックする
		double tmpWeight = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWeight)) {
			return;
		}
		String finalValue = (isMetric == true) ? UnitUtil
				.getPound2KgString(_value) : _value;
		dud.muscleMass = finalValue;
		dud.data_writed_bit = dud.data_writed_bit | (1 << 3);
	}

	private void setWaistCm(String _value, DailyUserData dud, boolean isMetric)
			throws Exception {
		// 数値をチェックする
		double tmpWaist = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWaist)) {
			return;
		}
		// Centimetres are converted to inches for imperial users.
		String finalValue = (isMetric == false) ? UnitUtil
				.getMetric2InchString(_value) : _value;
		dud.waist = finalValue;
		dud.data_writed_bit = dud.data_writed_bit | (1 << 4);
	}

	private void setWaistIn(String _value, DailyUserData dud, boolean isMetric)
			throws Exception {
		// 数値をチェックする
		double tmpWaist = Double.parseDouble(_value);
		if (!chkNumberValueRange(tmpWaist)) {
			return;
		}
		// Inches are converted to centimetres for metric users.
		String finalValue = (isMetric == true) ? UnitUtil
				.getInch2MetricString(_value) : _value;
		dud.waist = finalValue;
		dud.data_writed_bit = dud.data_writed_bit | (1 << 4);
	}

	private void setStamp(String _value, DailyUserData dud) throws Exception {
		// スタンプ文字列をビット値に変換する
		dud.stamp = stampStrToStampBitUTF8(_value);

		if (dud.stamp != 0) {
			dud.data_writed_bit = dud.data_writed_bit | (1 << 5);
		}
	}

	private void setMemo(String _value, DailyUserData dud) throws Exception {
		dud.memo = _value;

		// Always marks the row, because callers reach here only for a field that is neither empty
		// nor "-".
		dud.data_writed_bit = dud.data_writed_bit | (1 << 6);
	}

	/**
	 * These three exceptions carry no message and only steer the choice of error code.
	 */
	private class NotMatchException extends Exception {
	};

	private class OverRangeException extends Exception {
	};

	private class DateFormatException extends Exception {
	};

	private ImportResultDto getUserDataNumOrOther(Context context, Uri uri,
			ImportResultDto rest) {
		Integer errMsgCode = null;
		String errorValue;
		//3行目が複数列かどうかのフラグ
		boolean fileKind = false;
		
		loop:{
			/*
			 * Uri→Streamの作成
			 */
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(
						Uri.parse(uri.toString()));
			} catch (FileNotFoundException e) {
				errMsgCode = 2000;
				break loop;
			}

			if (in == null) {
				errMsgCode = 2000;
				break loop;
			}

			//Streamから1行ずつ読み込む
			InputStreamReader fr = null;
			BufferedReader br = null;
			try {
				// The pre-scan always reads as UTF-8, whatever the file's real encoding.
				fr = new InputStreamReader(in, "UTF-8");
				br = new BufferedReader(fr);
				String line;
				String charCode = "";
				int nlines = 0;
				// 空行を除いた行数
				int ndataLines = 0;

				while ((line = br.readLine()) != null) {
					//最初の一行目にBOM付きかそうじゃないかを調べる
					if(nlines == 0)rest.setHasBom(UTF8Util.hasBOM(line));
					nlines++;
					// Physical lines, blank ones included, so error positions match the file.
					rest.setFileLinePos(nlines);
					
					if(TextUtils.isEmpty(line)){
						continue;
					}

					ndataLines++;
					
					// Only non-blank lines count; the first two are not checked here.
					if(ndataLines < 3) continue;
					
					// ndataLines == 3の場合(３行目のみ)
					if(ndataLines == 3){
						String[] tmpHeader = line.split(",",0);
						if (line.endsWith(",") || tmpHeader.length > 1) {
							fileKind = true;
						}

						// データ数を取得する。
						String[] dataNumRet = ToolUtil.trimUni(
								tmpHeader[0], '"').split(" ", 0);
						if (dataNumRet.length == 2) {

							try {
								rest.setDataNum(Integer
										.parseInt(dataNumRet[1]));
							} catch (NumberFormatException e) {
								errorValue = tmpHeader[0];
								rest.setErrorValue(errorValue);
								rest.setLineItemPos(1);
								errMsgCode = 2030;
								break loop;
							}
						} else {
							errorValue = tmpHeader[0];
							rest.setErrorValue(errorValue);
							rest.setLineItemPos(1);
							errMsgCode = 2020;
							break loop;
						}
					}
					
					//6行目(列見出し)の場合
					if(ndataLines >= 6 && ndataLines == 6){
						String items[] = line.split(",");
						if (items.length > 8) {
							if(fileKind == true) rest.setFileKind("D");
							else rest.setFileKind("C");
						} else if (items.length == 8) {
							if(fileKind == true) rest.setFileKind("B");
							else rest.setFileKind("A");
						} else {
							errMsgCode = 2040;
							break loop;
						}
						
						if (TextUtils.isEmpty(rest.getCharsetName())) {
							// The word is encoded as Shift-JIS and decoded as UTF-8, which matches
							// how that word reads when a Shift-JIS file goes through the UTF-8
							// reader above.
							if (line.contains(new String("日時".getBytes("Shift-JIS"),
									"UTF-8"))) {
								charCode = "Shift-JIS";
							} else {
								charCode = "UTF-8";
							}
							rest.setCharsetName(charCode);
						}
						
						// Scanning stops at the header, so the data count comes from the third
						// line, not from counting rows.
						break;
					}
				}

				// Fewer than six non-blank lines cannot hold goals and headers, giving 2010.
				if(ndataLines < 6){
					errMsgCode = 2010;
					break loop;
				}

				errMsgCode = 0;
			} catch (Exception e) {
				// Any other failure, such as an unsupported encoding, is reported as 2300.
				errMsgCode = 2300;
				break loop;
			}finally{
				if(br != null){
					try {
						br.close();
					} catch (Exception e) {}
				}
			}
		}

		// Returns the same object it was given, with the final code written even on success (0).
		rest.setErrorCode(errMsgCode);
		return rest;
	}
}
