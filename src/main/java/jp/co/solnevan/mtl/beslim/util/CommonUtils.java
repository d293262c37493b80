/*
 * Static helpers shared across the app. They check and request runtime permissions, choosing
 * READ_MEDIA_AUDIO on API 33 and above or WRITE_EXTERNAL_STORAGE below it. They compute and
 * classify BMI, scale display sizes, count days with weight input, and handle the locale decimal
 * separator. They also turn typed plain, feet/inch and stone/pound values into
 * ParamInputResultData with rounding and upper caps. The only mutable state is the cached display
 * coefficient. Every decimal-precision branch depends on getWeightDecimalKetaNum(), which always
 * returns 2, so the two-decimal paths are the ones taken.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.ParamInputResultData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.manager.pref.TempPrefManager;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;

public class CommonUtils {

	public static final int TYPE_WEIGHT = 0;
	public static final int TYPE_BMI = 1;
	public static final int TYPE_BODYFAT = 2;
	public static final int TYPE_WAIST = 3;
	public static final int TYPE_MUSCLEMASS = 4;
	public static final int TYPE_HEIGHT = 5;
	public static final int TYPE_OTHER = 99;
		
	/**
	 * A value of -1 means not computed yet. getDisplayCoefficient fills it on its first call and
	 * keeps it for the rest of the process.
	 */
	private static float dispCoefficient = -1;
	
	/**
	 * The request codes 1, 2 and 3 let the activity's permission-result callback tell the three
	 * kinds of request apart.
	 */
	public static final int REQUEST_CODE_RECORD_AUDIO = 1;
	private static final String[] PERMISSIONS_RECORD_AUDIO = {
			Manifest.permission.RECORD_AUDIO
	};

	public static final int REQUEST_CODE_STORAGE = 2;
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private static final String[] PERMISSIONS_STORAGE_NEW = {
			Manifest.permission.READ_MEDIA_AUDIO
	};
	public static final int REQUEST_CODE_NOTIFICATION = 3;
	private static final String[] PERMISSIONS_NOTIFICATION = {
			Manifest.permission.POST_NOTIFICATIONS
	};

	public static boolean hasRecordAudioPermissions(Context con) {
		return hasPermissions(con, PERMISSIONS_RECORD_AUDIO);
	}

	public static boolean hasStoragePermissions(Context con) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return hasPermissions(con, PERMISSIONS_STORAGE_NEW);
		} else {
			return hasPermissions(con, PERMISSIONS_STORAGE);
		}
	}

	/**
	 * This returns false at the first permission that is not granted, and true for an empty array.
	 */
	private static boolean hasPermissions(Context con, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(con, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestRecordAudioPermissions(Activity activity) {
		activity.requestPermissions(
				PERMISSIONS_RECORD_AUDIO, REQUEST_CODE_RECORD_AUDIO);
	}

	public static void requestStoragePermissions(Activity activity) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.requestPermissions(
					PERMISSIONS_STORAGE_NEW, REQUEST_CODE_STORAGE);
		} else {
			activity.requestPermissions(
					PERMISSIONS_STORAGE, REQUEST_CODE_STORAGE);
		}
	}

	public static void requestNotificationPermissions(Activity activity) {
		activity.requestPermissions(
				PERMISSIONS_NOTIFICATION, REQUEST_CODE_NOTIFICATION);
	}

	/**
	 * shouldShowRequestPermissionRationale is false both before the first request and after a
	 * permanent denial. The stored "requested before" flag separates the two, so true means the
	 * user must grant the permission in system settings.
	 */
	public static boolean needsSettingsRecordAudioPermissions(Activity activity) {
		return (TempPrefManager.isRequestRecordAudioPermissionsAfterFirstTime(activity.getApplicationContext())
				&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO));
	}

	public static boolean needsSettingsStoragePermissions(Activity activity) {
		return (TempPrefManager.isRequestStoragePermissionsAfterFirstTime(activity.getApplicationContext())
				&& !ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
								? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}

	/** BMI計算（string） BMI = kg ÷ ( m × m )
	 * @param weight  体重（float）
	 * @param height  身長（float）
	 * @param mUnitType kg/lb の判断変数
	 * @return  BMI
	 */
	public static float getBMI(float weight , float height , String mUnitType){

			String weightString = null;

			// Imperial and stone weights are taken as pounds and converted to kg through
			// UnitUtil's string conversion. Any other unit type passes weight through as kg, and
			// height must be in metres for the overload below.
			if(mUnitType.equals("unit_imperial") || mUnitType.equals("unit_stone")){
				weightString = UnitUtil.getPound2KgString(String.valueOf(weight));
				}
			float kgWeight = 0;

			if(weightString!=null){
				kgWeight = Float.valueOf(weightString).floatValue();
			}
			else{
				kgWeight = weight;
			}

		return getBMI(kgWeight,height);
	}

	/** 体重スケールの表示単位ドット数 */
	public static int getOneScaleDotCount(Context con) {
		// The result is 20 dots at coefficient 1 and 30 at coefficient 1.5.
		return (int)( 20.0f * getDisplayCoefficient(con) );
	}

	/** 端末のサイズ比調査
	 * @param con
	 * @return
	 */
	public static float getDisplayCoefficient(Context con) {
		if (dispCoefficient <= 0) {
			WindowManager w = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			// A density of 2.0 or less maps to 1, and anything higher maps to 1.5. For example,
			// density 3.0 gives 1.5.
			if( metrics.density <= 2.0f ) {
				dispCoefficient = 1f;
			} else {
				dispCoefficient = 1.5f;
			}
		}
		return dispCoefficient;
	}

	/** タブレットの向き判定 */
	public static boolean isTabletDisplay(Context con) {
	    //初期値設定
	    boolean result = false;

	    WindowManager w = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
	    int disposition =w.getDefaultDisplay().getRotation();
	    int width = DisplayUtil.getDisplayWidth(con);
	    int height = DisplayUtil.getDisplayHeight(con);

	    //幅の方が高さより小さい　かつ　90度・270度回転の場合
	    if (width < height && (disposition == android.view.Surface.ROTATION_90 || disposition == android.view.Surface.ROTATION_270)) {
	        result = true;

	        //幅の方が高さより大きい　かつ　0度・180度回転の場合
	    } else if (width > height && (disposition == android.view.Surface.ROTATION_0 || disposition == android.view.Surface.ROTATION_180)) {
	        result = true;
	    }
	    return result;
	}

	/** 色プレゼント用の開始日から現在までの体重入力日数を取得
	 * @param con
	 * @return
	 */
	public static int geColorPresentInputedCount( Context con ){
		int ret = 0;
		int i = 0;

		//// 現時刻msec取得
		long cmsec = System.currentTimeMillis();
		CalendarData cdata = new CalendarData();
		DailyUserData dailyData = null;

		//前回（最新）の（日単位・曜日回数）入力回数が開始された時刻msec取得
		long ssec = Store.getColorPresentCountStartDate( con );
		CalendarUtils.getMSec2CalData( ssec , cdata );

		//現時刻の日データまでループする
		for (i=0; i<36500; i++){
			dailyData = new DailyUserData( con );
			DataControler.parseDailyUserData( Store.loadDailyUserData( con, cdata.year , cdata.month+1, cdata.day ), dailyData );

			if( ( dailyData.data_writed_bit & 1 ) != 0 ){
				ret++;
			}
			CalendarUtils.updateCalendar( cdata , 1 );

            // 現時刻を超えたら終了
			if( CalendarUtils.getYYYYMMDD2MSec( cdata ) > cmsec ){
				break;
			}
		}
		return ret;
	}

	/** 体重小数点以下の桁数 取得
	 * @return
	 */
	public static int getWeightDecimalKetaNum() {

		// "100" has length 3, and 3 - 1 gives 2, so this method always returns 2.
		int ketaNum = String.valueOf(100).length();
		if (ketaNum > 0){
			//要素数から桁数を取得するため-1する
			ketaNum--;
		}

		return ketaNum;
	}

	/**
	 * 小数点の表記方法を設定と保存
	 * setting.xml 保存先 decimal_point_type
	 * 現在のlocaleの数値表記にカンマが含まれる場合
	 * 	comma
	 * それ以外の場合
	 * 	period
	 */
	public static void setDecimalPointFormat(Context con) {
		//String setting 保存先 decimal_point_type
		String readParamDecimalPointType = null;

		//現在のlocaleを取得
		NumberFormat format = NumberFormat.getNumberInstance();
		// The number 1.23 is formatted with the default locale, and a comma in the output can only
		// be the decimal separator. For example, "1,23" saves "comma" and "1.23" saves "period";
		// no grouping separator appears below 1000.
		String str = format.format(1.23);

		//小数点区切りの文字を、カンマかドットか取得
		int pointPos = str.indexOf(",");

		if(pointPos != -1) {
			readParamDecimalPointType = "comma";
		} else
		{
			readParamDecimalPointType = "period";
		}

		Store.saveDecimalPointType(con, readParamDecimalPointType);
	}

	public static String getDecimalPointComma2Period( String str , String decimalPointType ) {
		String ret_str = str;

		// Periods become commas only when the type is "comma", so "65.4" becomes "65,4". Any other
		// type returns str unchanged.
		if( decimalPointType.equals( "comma" ) == true )
		{
			ret_str = str.replaceAll("[.]", ",");
		}

		return ret_str;
	}

	/**
	 * 数値が小数点第二位までに対応した場合に数値が第二位まであるかチェック
	 * @param str
	 * @return	true：第二位=0 だった場合	false：第二位=0以外[1-9] だった場合
	 */
	public static boolean checkDecimal2pZero(String str) {
		if(getWeightDecimalKetaNum() >= 2) {
			BigDecimal bd = new BigDecimal(str);

			/* 第二位小数点を取得
			 * 100倍して100の剰余を取る
			 * 10の剰余を取る
			 * 第一位小数点を取得
			 */
			BigDecimal bigDecimalChange = new BigDecimal(100);
			// This multiplies by 100 and truncates to int; %100 then %10 leaves the second decimal
			// digit. For example, "65.40" gives 6540, then 40, then 0, so true; "65.43" gives 3,
			// so false. str must use a period, or BigDecimal throws NumberFormatException.
			BigDecimal bigDecimalMultiplySecondValue = bd.multiply(bigDecimalChange);
			int secondPercent = bigDecimalMultiplySecondValue.intValue() % 100;
			int bigDecimalDivideDeci1pValue0 = secondPercent % 10;
			BigDecimal bigDecimalDivideValue1 = bigDecimalMultiplySecondValue.divide(bigDecimalChange);

			if(bigDecimalDivideDeci1pValue0 == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 小数点第二位が0の場合は小数点第一位までにする
	 * @param str
	 * @return	returnStr 整形した数値
	 */
	public static String decimal2pCut(String str) {
		String returnStr = str;

		String DecimalPointChange = str;

		// Commas are normalised to periods first, so locale-formatted input parses.
		DecimalPointChange = DecimalPointChange.replaceAll("[,]", ".");

		if(getWeightDecimalKetaNum() >= 2) {
			BigDecimal bd = new BigDecimal(DecimalPointChange);

			/* 第二位小数点以下を削除する
			 * 100倍して100の剰余を取る
			 * 10の剰余を取る
			 * 第一位小数点までにする
			 */
			BigDecimal bigDecimalChange = new BigDecimal(100);
			BigDecimal bigDecimalMultiplySecondValue = bd.multiply(bigDecimalChange);

			int secondPercent = bigDecimalMultiplySecondValue.intValue() % 100;
			BigDecimal bigDecimalDivideValue1 = bigDecimalMultiplySecondValue.divide(bigDecimalChange);

			// When the second decimal is 0, the value is cut to one decimal with ROUND_DOWN. For
			// example, "65,40" becomes "65.4" and "65" becomes "65.0". Otherwise "65.43" stays
			// "65.43", because the exact division by 100 keeps scale 2.
			if((secondPercent % 10) == 0) {
				bigDecimalDivideValue1 = bigDecimalDivideValue1.setScale((getWeightDecimalKetaNum() -1),BigDecimal.ROUND_DOWN);
			}
			returnStr = bigDecimalDivideValue1.toString();
		}
		return returnStr;
	}

	/**
	 * 小数点以下の長さを返す
	 * @param str
	 * @return
	 */
	public static int getDecimalLength(String str) {
		int len;
		if(str == null) {
			return 0;
		}
		String strsp = ".";
		// Only a period counts as the separator. For example, "12.345" gives 3, while "12,345",
		// null and integers give 0.
		int spIndex = str.indexOf(strsp);
		if(spIndex == -1) {
			return 0;
		} else {
			len = str.substring(spIndex + 1) .length();
		}
		return len;
	}

	/**
	 * ParamInputResultDataに指定する値に変換する
	 * @param con
	 * @param inputData
	 * @param directInputType	直接入力種別
	 * @return
	 */
	public static ParamInputResultData  getDirectInputValueToParamValue( Context con, String inputData, int directInputType ) {

		ParamInputResultData ret = new ParamInputResultData();

		// 一旦初期値を設定
		ret.inputDataStr = null;
		ret.directInputType = directInputType;

		// 値の変換 カンマ区切りをピリオドに変換
		inputData = inputData.replaceAll( "[,]", "." );

		// Empty input or a lone separator returns inputDataStr as null, with only directInputType
		// set.
		if( inputData.equals( "" ) || inputData.equals( "." ) ){
			return ret;
		}

		// 単位系を取得
		int dataKind = directInputTypeToDataKind( ret.directInputType );

		// The value is rounded by the rules for the data kind mapped from directInputType. For
		// example, with metric units and resolution 50, weight keeps two decimals.
		String retStr = CommonUtils.getUserDataToDisplayString( con, inputData, dataKind);

		try {
			Double inputValue = Double.valueOf( retStr );
		}
		// 変換失敗....値ではないものを渡されているだけなので、処理をやめて次へ流す
		catch(NumberFormatException e) {
		}

		ret.inputDataStr = retStr;

		Double tmp_retValue = 0.0;
        try {

            tmp_retValue = Double.parseDouble(retStr);

            // Any value numerically equal to zero, such as "0" or "0.00", is normalised to "0.0".
            // Text that does not parse is kept as it is.
            if (tmp_retValue == 0) {
                ret.inputDataStr = "0.0";

            } else {
                ret.inputDataStr = retStr;
            }
        }
        //小数点以外が入力された場合の処理
        catch (NumberFormatException e) {
            ret.inputDataStr = retStr;
        }

		return ret;
	}

	/**
	 * フィートとインチの数値コンバート
	 * @param feetString
	 * @param inchString
	 * @return
	 */
	public static ParamInputResultData getCombertFeetAndInchData( String feetString, String inchString ) {
		ParamInputResultData ret = new ParamInputResultData();
		ret.inputDataStr = null;

		// Conversion runs when either string holds a value; otherwise feet and inch keep
		// ParamInputResultData's defaults. Both strings must be non-null, and non-numeric text
		// throws NumberFormatException to the caller.
		if( (!feetString.equals( "" ) && !feetString.equals( "." ) )
				|| (!inchString.equals( "" ) && !inchString.equals( "." ) )) {

			if (StringUtil.isNotEmpty(feetString) && !feetString.equals(".")) {
				// Fractions are dropped by the int cast, so 5.9 feet counts as 5.
				ret.feet = (int) Double.parseDouble(feetString);
			}

			if (StringUtil.isNotEmpty(inchString) && !inchString.equals(".")) {
				ret.inch = (int) Double.parseDouble(inchString);
			}

			//inchが12以上の場合はfeetに繰り上げる
			ret.feet += (ret.inch / 12);
			ret.inch = (ret.inch % 12);

			double cm = UnitUtil.feet2metric(ret.feet, ret.inch);
			// Heights above 450 cm are replaced by the feet and rounded inches of 450 cm.
			if (cm > 450.0) {
				FeetInch fi = UnitUtil.metric2feetInch(450.0);
				ret.feet = fi.feet;
				ret.inch = fi.roundingInch;
			}
		}
		return ret;
	}

	/**
	 * パラメータ上限値を取得
	 * @param con
	 * @param dataKind
	 * @return
	 */
	public static double getInputParamMax( Context con, int dataKind ) {
		// Every kind gets 450 except kinds 2 and 3, which drop to 97 only with metric units and
		// the matching percent setting.
		double ret = 450.0;

		switch( dataKind ) {
			//体脂肪率
			case 2:
				if( Store.loadSettingUnit( con ).equals( "unit_metric" ) && Store.loadFatUnit( con ).equals( "percent" ) ){
					ret = 97;
				}
				else {
					ret = 450.0;
				}
				break;

			//筋肉率
			case 3:
				if( Store.loadSettingUnit( con ).equals( "unit_metric" ) && Store.loadMuscleUnit( con ).equals( "percent" ) ){
					ret = 97;
				}
				else {
					ret = 450.0;
				}
				break;
		}

		return ret;
	}

	/**
	 * ストーンとポンド(混在した)データから の数値コンバート
	 * @param stoneString
	 * @param poundString
	 * @param directInputType	直接入力種別
	 * @return
	 */
	public static ParamInputResultData getCombertStoneToPoundData( String stoneString, String poundString, int directInputType ) {

		ParamInputResultData ret = new ParamInputResultData();
		ret.inputDataStr = null;
		ret.directInputType = directInputType;

		if ((!stoneString.equals("")) && (!stoneString.equals(".")) || ((!poundString.equals("")) && (!poundString.equals(".")))) {
			double stoneDoubleData = 0;
			double poundDoubleData = 0;
			if (StringUtil.isNotEmpty(stoneString) && !stoneString.equals(".")) {
				// Parsing here happens before the try below, so non-numeric text propagates
				// NumberFormatException to the caller. If one field is empty it counts as 0.
				stoneDoubleData = Double.parseDouble(stoneString);
			}
			if (StringUtil.isNotEmpty(poundString) && !poundString.equals(".")) {
				poundDoubleData = Double.parseDouble(poundString);
			}

			//ストーン → ポンド変換
			String stringPound = Double.toString(stoneDoubleData * 14.0 + poundDoubleData);
			try {
				Double doublePound = Double.parseDouble(stringPound);
				DecimalFormat df;
				double secondSize = 0;
				double divadeValue = 0;
				if(getWeightDecimalKetaNum() >= 2) {
					secondSize = 100;		//表示桁数第二位までの場合は100
					divadeValue = 0.005;
				} else {
					secondSize = 10;		//表示桁数第一位までの場合は10
					divadeValue = 0.05;
				}

				Double floatPound;
				if(ret.directInputType == 0 || ret.directInputType == 3 || ret.directInputType == 100) {
					//入力の小数桁数に合わせて表示形式を決める
					if((CommonUtils.getDecimalLength(stringPound)) >= 2) {
						df = new DecimalFormat("0.00");
					} else {
						df = new DecimalFormat("0.0");
					}
					// Adding 0.005 and truncating at 100x rounds half-up to two decimals. For
					// example, 143.5 gives 14350.5, which truncates to 14350, so 143.5. The
					// pattern follows the raw string's decimal count: "143.5" has one decimal, so
					// "0.0".
					floatPound = (double)(int)((doublePound + divadeValue) * secondSize) / secondSize;

				} else {
					//小数点第一位までに丸める
					df = new DecimalFormat("0.0");
					// Types other than 0, 3 and 100 are rounded half-up to one decimal.
					floatPound = (double)(int)((doublePound + 0.05) * 10f) / 10;
				}
				//マイナス除去
				if( floatPound < 0 ){
					floatPound = 0.0;
				}

				//上限値で丸める
				switch( ret.directInputType ){
					case 0:
					case 100:
					case 3:
					case 4:
					case 6:
						if ( floatPound > 450.0 ){
							floatPound = 450.0;
						}
						break;

					case 2:
					case 7:
						if ( floatPound > 97.0 ){
							floatPound = 97.0;
						}
						break;
				}

				String str_value = df.format( floatPound );
				// DecimalFormat follows the default locale, so a comma separator is turned back
				// into a period before the value is stored and parsed.
				str_value = str_value.replaceAll("[,]", ".");

				//ポンドデータ
				ret.inputDataStr = str_value;

				Double tmp_retValue = 0.0;
				tmp_retValue = Double.parseDouble(ret.inputDataStr);

				if (tmp_retValue == 0) {
					ret.inputDataStr = "0.0";

				} else {
					ret.inputDataStr = str_value;
				}

				//ストーンデータ
				ret.stone  = CommonUtils.getPoundToStoneString( ret.inputDataStr );
				//stone除外あまりpound
				ret.pound = CommonUtils.getPoundToRemainderStonePoundString( ret.inputDataStr );
			}
			// 変換失敗....値ではないものを渡されているだけなので、処理をやめて次へ流す
			catch(NumberFormatException e) {
				ret.inputDataStr = stringPound;
			}
		}
		return ret;
	}

	/**
	 * ポンド ⇒ ストーン 変換
	 * @param str
	 * @return
	 */
	public static String getPoundToStoneString( String str ) {

		//	カンマ区切りをピリオドに変換
		str = str.replaceAll("[,]", ".");

		Double pound = Double.valueOf( str );
		//切り捨て
		Double stone = (double)(int) ( pound / 14.0 );
		return Integer.toString(stone.intValue());
	}

	/**
	 * 割った際のあまりの Pound を返す
	 * @param str
	 * @return
	 */
	public static String getPoundToRemainderStonePoundString( String str ) {
		//	カンマ区切りをピリオドに変換
		str = str.replaceAll("[,]", ".");

		Double remainderPound = Double.valueOf( str );
		// The remainder is taken as a double. Its magnitude is rounded half-up to one decimal and
		// its sign is restored afterwards; any zero result, including a negative zero, becomes
		// "0.0".
		remainderPound = remainderPound % 14.0;
		String strRemainderPound;
		DecimalFormat df;
		df = new DecimalFormat("0.0");
		//小数点第一位までに丸める
		Double floatRemainderPound = (double)(int)((Double.valueOf(Math.abs(remainderPound)) + 0.05) * 10f) / 10;

		if( remainderPound < 0 ){
			floatRemainderPound *= -1;
		}

		strRemainderPound = df.format( floatRemainderPound );

		strRemainderPound = strRemainderPound.replaceAll("[,]", ".");

		Double tmp_retValue = 0.0;
		tmp_retValue = Double.parseDouble(strRemainderPound);

		if (tmp_retValue == 0) {
			strRemainderPound = "0.0";
		}
		return strRemainderPound;
	}

	/**
	 * 筆記体の場合DINフォントに変更するためtextSizeを合わせる
	 * @return 日本・韓国の場合　false その他の場合 true
	 */
	public static boolean isDINTextSizeAdjust() {
		// Only the JP and KR countries return false; every other country, including an empty one,
		// returns true.
		if(Locale.getDefault().getCountry().equals("JP") || Locale.getDefault().getCountry().equals("KR")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * String値からユーザーデータを合致したString値に変更
	 * @param con
	 * @param str
	 * @param dataKind
	 * @return
	 */
	public static String getUserDataToDisplayString( Context con, String str, int dataKind ) {

		BigDecimal temp_value;
		BigDecimal ret;
		int roundDownDecimalPointPosCount = 1;

		switch( dataKind ) {
			//体重
			case 0:
				// Values keep one decimal by default. Weight, fat and muscle keep two only with
				// metric units and input scale resolution 50, and fat and muscle must also be in
				// kg; that count goes to UnitUtil.getRoundDownString.
				if( Store.loadSettingUnit( con ).equals( "unit_metric" ) && Store.loadInputScaleResolution( con ) == 50 ){
					roundDownDecimalPointPosCount = 2;
				}
				break;
			//体脂肪
			case 2:
				if( Store.loadSettingUnit( con ).equals( "unit_metric" ) && Store.loadFatUnit( con ).equals( "kg" ) && Store.loadInputScaleResolution( con ) == 50 ){
					roundDownDecimalPointPosCount = 2;
				}
				break;
			//筋肉
			case 3:
				if( Store.loadSettingUnit( con ).equals( "unit_metric" ) && Store.loadMuscleUnit( con ).equals( "kg" ) && Store.loadInputScaleResolution( con ) == 50 ){
					roundDownDecimalPointPosCount = 2;
				}
				break;
		}

		String temp = UnitUtil.getRoundDownString( str, roundDownDecimalPointPosCount );

		temp_value = new BigDecimal( temp );
		ret = temp_value; // 画面表示時はこのようになる

		return ret.toString();
	}

	/**
	 * ダイアログ内のScrollViewのフェード長を設定する
	 * @param dialog
	 * @param scrollViewId	ScrollViewのID
	 * @param dimenId	フェード長のdimensID
	 */
	public static void setScrollViewFadingEdgeLength( Dialog dialog, int scrollViewId, int dimenId ) {
		// The method returns quietly when the dialog is null, the id is not found, or the view is
		// not a ScrollView, because the ClassCastException is caught. The dimension is converted
		// to whole pixels.
		if( dialog != null && dialog.getContext().getResources() != null ) {
			ScrollView scrollView;
			try {
				scrollView = (ScrollView) dialog.findViewById( scrollViewId );
				if( scrollView == null ) {
					return;
				}
			} catch( Exception e ) {
				return;
			}
			scrollView.setFadingEdgeLength( dialog.getContext().getResources().getDimensionPixelSize( dimenId ) );
		}
	}

	/**
	 * View内のScrollViewのフェード長を設定する
	 * @param view
	 * @param scrollViewId	ScrollViewのID
	 * @param dimenId	フェード長のdimensID
	 */
	public static void setScrollViewFadingEdgeLength( View view, int scrollViewId, int dimenId ) {
		// This follows the same rules as the Dialog overload, but looks the id up inside view.
		if( view != null && view.getResources() != null ) {
			ScrollView scrollView;
			try {
				scrollView = (ScrollView) view.findViewById( scrollViewId );
				if( scrollView == null ) {
					return;
				}
			} catch( Exception e ) {
				return;
			}
			scrollView.setFadingEdgeLength( view.getResources().getDimensionPixelSize( dimenId ) );
		}
	}

	private static int directInputTypeToDataKind( int directInputType ){
		int ret = 0;

		// Types 2, 3, 4 and 6 map to the same data kind. Everything else, such as 0, 7 or 100,
		// falls back to 0 and gets weight's rounding rules.
		switch( directInputType ){
			case 6:
				ret = 6;
				break;

			case 2:
				//体脂肪率
				ret = 2;
				break;

			case 3:
				//筋肉率
				ret = 3;
				break;

			case 4:
				ret = 4;
				break;
		}

		return ret;
	}

	/** 指定身長、体重のBMIを返す.
	 * @param kg 体重
	 * @param m 身長
	 * @return BMI
	 */
	public static float getBMI( float kg, float m ) {

		float bmi = kg / ( m * m );

		// 小数点第二位以下を切り捨て
		int base = (int) ( bmi * 10 );
		bmi = (float) base / 10 ;

		return bmi;
	}

	/** BMI判断.
	 * @param bmi
	 * @return
	 *    0 : 18.5未満（痩せ型）
	 *    1 : 18.5以上 25未満（普通体型）
	 *    2 : 25以上（太った）
	 */
	public static int judgeBMIIndex( float bmi ) {
		// Exactly 18.5 returns 1 and exactly 25.0 returns 2. NaN fails both comparisons and
		// returns 1.
		if( bmi < 18.5f ) {
			return 0;
		} else if ( bmi >= 25.0f ) {
			return 2;
		} else {
			return 1;
		}
	}
}
