/*
 * Holds only compile-time constants, grouped by area, for the rest of the program to share. The
 * groups are input ranges, numeric measurement kinds, scale geometry, Intent extra keys,
 * preference file names with their keys and defaults, theme colours, counters, error codes and
 * small nested holder classes. There are no methods and no mutable state. Each static final
 * primitive or String with a constant initializer is inlined into the classes that read it, so
 * changing a value takes effect only once those classes are recompiled.
 */
package jp.co.solnevan.mtl.beslim.constants;

/**
 * 共通定数。
 * 
 */
public class CommonConstData {
    // 画像の角丸半径(dp)
    public static final int IMAGELOADER_CORNER_RADIUS_DP = 8;

	/**
	 * 数値範囲の設定
	 */
	public static final double PARAM_DIRECT_INPUT_MAX = 450.0;
	/**
	 * Lower bound of 1.7, paired with PARAM_DIRECT_INPUT_MAX of 450.0 just above to give a
	 * directly entered value its range; for example, 1.6 lies below this bound and 450.5 lies
	 * above the maximum.
	 */
	public static final double PARAM_DIRECT_INPUT_MIN = 1.7;
	/**
	 * A separate ceiling of 97.0, far below the general 450.0, so a value such as 120.0 is within
	 * PARAM_DIRECT_INPUT_MAX but exceeds this one.
	 */
	public static final double PARAM_DIRECT_INPUT_MAX_PER = 97.0;

	/**
	 * 直接入力の種類を表すタイプ
	 */
	public static class DirectInputType {

		/**
		 * 体重
		 */
		public static final int WEIGHT = 0;

		/**
		 * BMI
		 */
		public static final int BMI = 1;

		/**
		 * 体脂肪
		 */
		public static final int BODYFAT = 2;

		/**
		 * 筋肉量
		 */
		public static final int MUSCLEMASS = 3;

		/**
		 * ウエスト
		 */
		public static final int WAIST = 4;

		/**
		 * メモ
		 */
		public static final int MEMO = 5;

        /**
         * Height
         */
        public static final int HEIGHT = 6;

        /**
         * Water
         */
        public static final int WATERMASS = 7;

        // 目標体重
        public static final int WEIGHT_GOAL = 100;
	}

	/*
	 * データ種類
	 */
	public static final int ISDEBUG = 1; // DebugMode
	/**
	 * These kind codes repeat DirectInputType one for one, from WEIGHT 0 up to WATERMASS 7, so a
	 * code from either set equals the matching member of the other; add any new kind to both with
	 * the same number. DirectInputType.WEIGHT_GOAL (100) has no counterpart here and lies outside
	 * 0..7.
	 */
	public static final int DATA_TYPE_WEIGHT = 0; // 体重種類
	public static final int DATA_TYPE_BMI = 1; // BMI種類
	public static final int DATA_TYPE_BODYFAT = 2; // 体脂肪種類
	public static final int DATA_TYPE_MUSCLEMASS = 3; // 筋肉量種類
	public static final int DATA_TYPE_WAIST = 4; // ウエスト種類
	public static final int DATA_TYPE_MEMO = 5; // メモ種類
	/**
	 * HEIGHT and WATERMASS continue the run after MEMO 5, keeping the codes 0..7 gapless.
	 */
	public static final int DATA_TYPE_HEIGHT = 6; // 身長種類
    public static final int DATA_TYPE_WATERMASS = 7; // 水分量種類
	public static final int VERSION = 1; // バージョン
	/**
	 * Format number for saved user data; PREF_DATAVERSION_DEFAULT is 0, below this 1, so a default
	 * reading can be told apart from the current format.
	 */
	public static final int USER_DATAVERSION = 1; // ユーザーデータの保存フォーマットバージョン

	/**
	 * Google Analytics トラッキングID
	 */
	public static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";

	/*
	 * SCALE
	 */
	public static final float SCALE_H_PIXEL = 208F; // スケールの高さ(ピクセル)
	/**
	 * Width and height of the scale image in pixels, as floats so that ratios computed from them
	 * are not truncated by integer division.
	 */
	public static final float SCALE_W_PIXEL = 2000F; // スケールの幅(ピクセル)
	/**
	 * Count of scale items shown at once for ordinary values; the percent scale below uses its own
	 * count of 10.
	 */
	public static final int SCALE_VIEW_NUM = 46; // スケールの表示数
	public static final int PERCENT_SCALE_VIEW_NUM = 10; // %スケールの表示数
	public static final float ONE_SCALE_DOTCOUNT = 20F;
	/**
	 * Same value, 20, as ONE_SCALE_DOTCOUNT above, but as an int instead of a float; keep the two
	 * in step if one changes.
	 */
	public static final int SCALE_COEFFICIENT_WEIGHT = 20; // スケールの係数(体重)

	/*
	 * Intent Key
	 */
	public static final String INTENT_KEY_CURRENT_YEAR = "INTENT_KEY_CURRENT_YEAR";
	/**
	 * In this group each key string is identical to its constant name, so a key read back from an
	 * Intent can be matched to its constant by eye.
	 */
	public static final String INTENT_KEY_CURRENT_MONTH = "INTENT_KEY_CURRENT_MONTH";
	public static final String INTENT_KEY_CURRENT_DAY = "INTENT_KEY_CURRENT_DAY";
	public static final String INTENT_KEY_CURRENT_DAYOFWEEK = "INTENT_KEY_CURRENT_DAYOFWEEK";
	/**
	 * The first-boot keys mirror the current-date keys field for field: year, month, day and day
	 * of week.
	 */
	public static final String INTENT_KEY_FIRSTBOOT_YEAR = "INTENT_KEY_FIRSTBOOT_YEAR";
	public static final String INTENT_KEY_FIRSTBOOT_MONTH = "INTENT_KEY_FIRSTBOOT_MONTH";
	public static final String INTENT_KEY_FIRSTBOOT_DAY = "INTENT_KEY_FIRSTBOOT_DAY";
	public static final String INTENT_KEY_FIRSTBOOT_DAYOFWEEK = "INTENT_KEY_FIRSTBOOT_DAYOFWEEK";
	public static final String INTENT_KEY_INPUT_WEIGHT_OPEN = "INTENT_KEY_INPUT_WEIGHT_OPEN";
	public static final String INTENT_KEY_PASSCODE_VIEW = "INTENT_KEY_PASSCODE_VIEW";

	/*
	 * PREFERENCE
	 */
	public static final String PREF_FIREBASE_KEY = "firebase";
	public static final String PREF_KEY = "recruit_recstyle";
	public static final String PREF_SETTING_KEY = "setting";
	/**
	 * Marker string "no_data" paired with the user-data key above, to compare against when no user
	 * data has been stored.
	 */
	public static final String PREF_USER_DATA = "daily_user_data";
	public static final String PREF_DEFAULT_USER_DATA = "no_data";
	/**
	 * File name for the previous values, followed by one key per measure: weight, fat, muscle,
	 * waist and water mass; BMI, memo and height have no key here.
	 */
	public static final String PREF_OTHER_DATA_NAME = "other_data";
	public static final String PREF_NAME_OLD_USER_DATA = "old_user_data";
	public static final String PREF_KEY_OLD_WEIGHT = "old_weight";
	public static final String PREF_KEY_OLD_FAT = "old_fat";
	public static final String PREF_KEY_OLD_MUSCLE = "old_muscle";
	public static final String PREF_KEY_OLD_WAIST = "old_waist";
	public static final String PREF_KEY_OLD_WATERMASS = "old_watermass";

	/**
	 * Most-recent values use a separate file name and the same five measures, in the same order as
	 * the old-value keys above.
	 */
	public static final String PREF_NAME_MOST_RECENTLY_DATA = "most_recently_data";
	public static final String PREF_KEY_MOST_RECENTLY_WEIGHT = "most_recently_weight";
	public static final String PREF_KEY_MOST_RECENTLY_FAT = "most_recently_fat";
	public static final String PREF_KEY_MOST_RECENTLY_MUSCLE = "most_recently_muscle";
	public static final String PREF_KEY_MOST_RECENTLY_WAIST = "most_recently_waist";
	public static final String PREF_KEY_MOST_RECENTLY_WATERMASS = "most_recently_watermass";

	public static final String PREF_CONGRATS_KEY = "congrats";

	public static final String PREF_FIRSTBOOTFLAG = "first_boot_flag";
	/**
	 * First-boot flag defaults to true, so a fresh install with nothing stored reads as a first
	 * boot.
	 */
	public static final boolean PREF_FIRSTBOOTFLAG_DEFAULT = true;
	public static final String PREF_FIRSTBOOT_DATE = "firstboot_date";
	public static final String PREF_FIRSTBOOT_DATE_COMBERTED_FLAG = "firstboot_date_comberted_flag";
	public static final String PREF_CURRENT_DATE = "current_date";
	public static final String PREF_CURRENT_YEAR = "current_year";
	/**
	 * Current-date defaults of 9999 and 99 exceed any real month, day or weekday number, so a
	 * stored default cannot be mistaken for a real date.
	 */
	public static final int PREF_CURRENT_YEAR_DEFAULT = 9999;// default値を設定<br>
	public static final String PREF_CURRENT_MONTH = "current_month";
	public static final int PREF_CURRENT_MONTH_DEFAULT = 99;// default値を設定<br>
	public static final String PREF_CURRENT_DAY = "current_day";
	public static final int PREF_CURRENT_DAY_DEFAULT = 99;// default値を設定<br>
	public static final String PREF_CURRENT_DAYOFWEEK = "current_dayOfWeek";
	public static final int PREF_CURRENT_DAYOFWEEK_DEFAULT = 99;// default値を設定
	public static final String PREF_FIRSTBOOT_YEAR = "firstboot_year";
	/**
	 * First-boot defaults are 0, unlike the 9999 and 99 used for the current date, so an unset
	 * check must compare against the default of the matching group.
	 */
	public static final int PREF_FIRSTBOOT_YEAR_DEFAULT = 0;// default値を設定
	public static final String PREF_FIRSTBOOT_MONTH = "firstboot_month";
	public static final int PREF_FIRSTBOOT_MONTH_DEFAULT = 0;// default値を設定<br>
	public static final String PREF_FIRSTBOOT_DAY = "firstboot_day";
	public static final int PREF_FIRSTBOOT_DAY_DEFAULT = 0;// default値を設定<br>
	/**
	 * Keys for stored screen metrics: density, width and height.
	 */
	public static final String PREF_DENSITY = "density";
	public static final String PREF_DISPLAY_WIDTH = "display_width";
	public static final String PREF_DISPLAY_HEIGHT = "display_height";
	public static final String PREF_DAYLIGHTTIME_FIRST_ADJUST = "daylightTime_first_adjust";

	// データバージョン
	public static final String PREF_DATAVERSION_KEY = "dataversion";
	public static final String PREF_USER_DATAVERSION = "user_dataversion";
	/**
	 * Default 0 for the data-version keys above, lower than the current USER_DATAVERSION of 1.
	 */
	public static final int PREF_DATAVERSION_DEFAULT = 0;// default値を設定

	/**
	 * Preference file name and the keys under it for the app's version name and version code.
	 */
	public static final String PREF_NAME_VERSION = "version";
	public static final String PREF_KEY_VERSION_NAME = "version_name";
	public static final String PREF_KEY_VERSION_CODE = "version_code";

	// 音声認識の利用可否
	public static final String PREF_NAME_RECOGNITION_AVAILABLE = "recogintion_available";
	public static final String PREF_KEY_RECOGNITION_AVAILABLE = "key_recognition_available";

	// おすすめアプリ
	public static final String PREF_NAME_RECOMMENDAPPS = "recommendapps";
	public static final String PREF_KEY_RECOMMENDAPPS = "key_recommendapps";

	// 目標達成のお祝い表示フラグ
	public static final String PREF_CONGRATS_FLAG = "congrats_flag";
	/**
	 * Congratulation flags default to false; one key follows for each of weight, fat, muscle,
	 * waist and water.
	 */
	public static final boolean PREF_CONGRATS_FLAG_DEFAULT = false;
	public static final String PREF_CONGRATS_WEIGHT_FLAG = "congrats_weight_flag";
	public static final String PREF_CONGRATS_FAT_FLAG = "congrats_fat_flag";
	public static final String PREF_CONGRATS_MUSCLE_FLAG = "congrats_muscle_flag";
	public static final String PREF_CONGRATS_WAIST_FLAG = "congrats_waist_flag";
	public static final String PREF_CONGRATS_WATER_FLAG = "congrats_water_flag";

	// パスコードロックMode
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_PASSWORD_DEFAULT = "0000";

	/*
	 * Extra param
	 */
	public static final String PREF_NAME_EXTRA_PARAM_OLD_USER_DATA = "extra_param_old_user_data";
	/**
	 * File name for the most recent extra-parameter values, beside the old-user-data one above.
	 */
	public static final String PREF_NAME_MOST_RECENTLY_EXTRA_PARAM = "most_recently_extra_param";

	/**
	 * Keys for the extra-parameter feature; its switch, FeatureType.FEATURE_EXTRA_PARAM, is the
	 * constant false.
	 */
	public static final String PREF_EXTRA_PARAM_KEY = "extra_param";
	public static final String PREF_EXTRAPARAM_SAVEDATA_KEY = "extraparam_savedata";

	/*******************************************************/
	/* UNIT */
	/*******************************************************/
	public static final String PREF_KEY_UNIT = "unit";
	/**
	 * The three values that can be stored under PREF_KEY_UNIT; the key and the values are distinct
	 * strings, so avoid mixing them.
	 */
	public static final String UNIT_METRIC = "unit_metric";
	public static final String UNIT_IMPERIAL = "unit_imperial";
	public static final String UNIT_STONE = "unit_stone";

	/**
	 * Flag key for moving goal values when the stone unit is involved.
	 */
	public static final String PREF_GOALVALUE_STONE_MIGRATION_FLAG = "goalvalue_stone_migration";

	/*******************************************************/
	/* Extra Setting */
	/*******************************************************/
	public static final String PREF_NAME_EXTRA_SETTING = "extra_setting";
	/**
	 * Extra-setting file name and its water-mass goal key.
	 */
	public static final String PREF_KEY_EXTRA_WATERMASS_GOAL = "extrasetting_watermass_goal";

	/*******************************************************/
	/* Normal Setting */
	/*******************************************************/
	public static final String PREF_SETTING_BMI = "setting_bmi";
	/**
	 * Display toggles default to true for BMI, fat, memo, stamp and weight, and to false for
	 * muscle, waist and water mass.
	 */
	public static final boolean PREF_SETTING_BMI_DEFAULT = true;
	public static final String PREF_SETTING_FAT = "setting_fat";
	public static final boolean PREF_SETTING_FAT_DEFAULT = true;
	public static final String PREF_SETTING_FAT_GOAL = "setting_fat_goal";
	/**
	 * Goal defaults are Strings such as "20.0", not numbers, so readers parse them; they are
	 * written with a period, matching PREF_DECIMAL_POINT_TYPE_DEFAULT.
	 */
	public static final String PREF_SETTING_FAT_GOAL_DEFAULT = "20.0";
	/**
	 * This key, like "muscle unit", contains a space; use it exactly as written.
	 */
	public static final String PREF_SETTING_FAT_UNIT = "fat unit";
	public static final String PREF_SETTING_FAT_UNIT_DEFAULT = "percent";
	public static final String PREF_SETTING_GENDER = "gender";
	public static final String PREF_SETTING_HEIGHT_VALUE = "setting_height_value";
	/**
	 * "165.0" matches the float DEFAULT_HEIGHT of 165.0f further down; keep the two equal.
	 */
	public static final String PREF_SETTING_HEIGHT_VALUE_DEFAULT = "165.0";
	public static final String PREF_SETTING_MEMO = "setting_memo";
	public static final boolean PREF_SETTING_MEMO_DEFAULT = true;
	public static final String PREF_SETTING_MUSCLE = "setting_muscle";
	public static final boolean PREF_SETTING_MUSCLE_DEFAULT = false;
	public static final String PREF_SETTING_MUSCLE_GOAL = "setting_muscle_goal";
	public static final String PREF_SETTING_MUSCLE_GOAL_DEFAULT = "40.0";
	public static final String PREF_SETTING_MUSCLE_UNIT = "muscle unit";
	/**
	 * The muscle unit defaults to "kg" under the metric unit and to "pound" via the imperial
	 * default below.
	 */
	public static final String PREF_SETTING_MUSCLE_UNIT_DEFAULT = "kg";
	public static final String PREF_SETTING_MUSCLE_UNIT_IMPERIAL_DEFAULT = "pound";
	public static final String PREF_SETTING_STAMP = "setting_stamp";
	public static final boolean PREF_SETTING_STAMP_DEFAULT = true;
	public static final String PREF_SETTING_WAIST = "setting_waist";
	public static final boolean PREF_SETTING_WAIST_DEFAULT = false;
	public static final String PREF_SETTING_WAIST_GOAL = "setting_waist_goal";
	public static final String PREF_SETTING_WAIST_GOAL_DEFAULT = "75.0";
	public static final String PREF_SETTING_WATER_MASS = "setting_water_mass";
	public static final boolean PREF_SETTING_WATER_MASS_DEFAULT = false;
	public static final String PREF_SETTING_WEIGHT = "setting_weight";
	public static final boolean PREF_SETTING_WEIGHT_DEFAULT = true;
	public static final String PREF_SETTING_WEIGHT_GOAL = "setting_weight_goal";
	public static final String PREF_SETTING_WEIGHT_GOAL_DEFAULT = "55.0";

	public static final String PREF_SCALE_RESOLUTION = "scale_resolution";
	public static final String PREF_SETTING_COLOR = "setting_color";
	/**
	 * A default of 0 selects COLOR_BLACK from the theme colours below.
	 */
	public static final int PREF_SETTING_COLOR_DEFAULT = 0;

	// テーマカラー
	public static final int COLOR_BLACK = 0;
	/**
	 * Theme colours run gapless from 0 (black) to 6 (blue), so any stored value outside 0..6 names
	 * no colour.
	 */
	public static final int COLOR_WHITE = 1;
	public static final int COLOR_ORANGE = 2;
	public static final int COLOR_GREEN = 3;
	public static final int COLOR_PINK = 4;
	public static final int COLOR_RED = 5;
	public static final int COLOR_BLUE = 6;

	public static final String PREF_SETTING_SOUND = "setting_sound";
	public static final boolean PREF_SETTING_SOUND_DEFAULT = true;
	public static final String PREF_SETTING_ALERT = "setting_alert";
	public static final boolean PREF_SETTING_ALERT_DEFAULT = true;
	public static final String PREF_SETTING_ALERT_HOUR = "setting_alert_hour";
	/**
	 * Together with the minute default of 0 below, the default alert time is 20:00; an hour of 20
	 * presumes a 24-hour clock.
	 */
	public static final int PREF_SETTING_ALERT_HOUR_DEFAULT = 20;
	public static final String PREF_SETTING_ALERT_MINUTE = "setting_alert_minute";
	public static final int PREF_SETTING_ALERT_MINUTE_DEFAULT = 0;
	public static final String PREF_SETTING_VOICE = "setting_voice";
	public static final boolean PREF_SETTING_VOICE_DEFAULT = false;
	public static final String PREF_SETTING_AUTO_INPUT = "setting_auto_input";
	public static final boolean PREF_SETTING_AUTO_INPUT_DEFAULT = true;
	public static final String PREF_SETTING_PASSWORDLOCK = "setting_passwordlock";
	public static final boolean PREF_SETTING_PASSWORDLOCK_DEFAULT = false;
	// 各設定のデフォルト値 未設定を表す。
	public static final String PREF_SETTING_UNSET = "";

	/**
	 * Stamp-hint file name, followed by one key per stamp kind.
	 */
	public static final String PREF_STAMPHINT_KEY = "stamp_hint";
	public static final String PREF_STAMPHINT_ALCOHOL = "stamp_hint_alchol";
	public static final String PREF_STAMPHINT_EXARCISE = "stamp_hint_exercise";
	public static final String PREF_STAMPHINT_OVEREAT = "stamp_hint_overeat";
	public static final String PREF_STAMPHINT_PERIOD = "stamp_hint_period";
	public static final String PREF_STAMPHINT_SICK = "stamp_hint_sick";
	public static final String PREF_STAMPHINT_WC = "stamp_hint_wc";

	/*
	 * 更新情報ダイアログPREFKEY
	 */
	public static final String PREF_SETTING_UPDATE_DIALOG_VIEW_STATE = "update_dialog_view_state";
	/**
	 * Key for the update dialog's view state, which takes values from UPDATE_DIALOG_VIEW_STATE
	 * below.
	 */
	public static final String PREF_SETTING_IS_UPDATE_INFO_VIEW = "is_update_info_view";

	/**
	 * View states 0, 1 and 2; UNSET being 0 makes it the value an int default of 0 gives.
	 */
	public static class UPDATE_DIALOG_VIEW_STATE {
		public static final int UNSET = 0;
		public static final int UNREAD = 1;
		public static final int READ = 2;
	}

	// key_update_info
	public static final String PREF_KEYNAME_UPDATEINFO = "key_update_info";
	public static final String PREF_UPDATEINFO_KEY = "update_info";

	// 小数点種別
	public static final String PREF_DECIMAL_POINT_TYPE = "decimal_point_type";

	/**
	 * Same literal, "period", as DecimalPointType.DECIMAL_POINT_PERIOD; changing one without the
	 * other breaks equality checks between them.
	 */
	public static final String PREF_DECIMAL_POINT_TYPE_DEFAULT = "period";

	/**
	 * The two accepted decimal-point settings, "comma" and "period".
	 */
	public static class DecimalPointType {
		/**
		 * コンマ
		 */
		public static final String DECIMAL_POINT_COMMA = "comma";
		/**
		 * ピリオド
		 */
		public static final String DECIMAL_POINT_PERIOD = "period";

	}

	// 起動回数
	public static final String PREF_BOOT_COUNT_KEY = "boot_count";
	/**
	 * Boot count starts at 0; the import, export, graph-tap and input counters below also default
	 * to 0.
	 */
	public static final int PREF_BOOT_COUNT_DEFAULT = 0;

	public static final String PREF_VOICE_FIRST_KEY = "voicefirst";
	public static final String PREF_REVIEW_KEY = "review";
	public static final String PREF_FIRSTBOOT_KEY = "firstboot";

	/**
	 * The review flag defaults to false, while the first-boot setting flag defaults to true.
	 */
	public static final String PREF_REVIEW_FLAG = "review_flag";
	public static final boolean PREF_REVIEW_FLAG_DEFAULT = false;
	public static final String PREF_FIRSTBOOT_SETTING_FLAG = "firstboot_setting_flag";
	public static final boolean PREF_FIRSTBOOT_SETTING_FLAG_DEFAULT = true;

	// 音声入力復活の通知フラグ
	public static final String PREF_VOICE_RESURRECTION_NOTICE = "voice_resurrection_notice";
	/**
	 * The voice-resurrection notice flag defaults to false, so the notice counts as not yet shown.
	 */
	public static final boolean PREF_VOICE_RESURRECTION_NOTICE_DEFAULT = false;

	// week tutorial 表示フラグ
	public static final String PREF_WEEK_TUTORIAL = "week_tutorial";

	// アラーム
	public static final String PREF_ALERT_STARTED_FLAG = "alert_started_flag";
	/**
	 * The alert-started flag defaults to false.
	 */
	public static final boolean PREF_ALERT_STARTED_FLAG_DEFAULT = false;
	public static final String PREF_ALERT_RINGING_TIME = "alert_feature_time";
	public static final int PREF_RESURRECTION_ALERT_RINGING_TIME_DEFAULT = 0;
	// 復活アラーム
	public static final String PREF_RESURRECTION_ALERT_STARTED_FLAG = "resurrection_alert_started_flag";

	/**
	 * The resurrection alert's started flag also defaults to false.
	 */
	public static final boolean PREF_RESURRECTION_ALERT_STARTED_FLAG_DEFAULT = false;

	public static final String PREF_RESURRECTION_ALERT_RINGING_TIME = "alert_feature_time";
	public static final int PREF_ALERT_RINGING_TIME_DEFAULT = 0;

	// IMPORT件数
	public static final String PREF_IMPORT_COUNT_KEY = "import_count";
	/**
	 * Number of imports, starting from 0.
	 */
	public static final int PREF_IMPORT_COUNT_DEFAULT = 0;

	// EXPORT件数
	public static final String PREF_EXPORT_COUNT_KEY = "export_count";
	/**
	 * Number of exports, starting from 0.
	 */
	public static final int PREF_EXPORT_COUNT_DEFAULT = 0;

	// グラフ週単位ボタンタップ件数
	public static final String PREF_GRAPH_WEEK_COUNT_KEY = "graph_week_count";
	public static final int PREF_GRAPH_WEEK_COUNT_DEFAULT = 0;

	// グラフ月単位ボタンタップ件数
	public static final String PREF_GRAPH_MONTH_COUNT_KEY = "graph_month_count";
	public static final int PREF_GRAPH_MONTH_COUNT_DEFAULT = 0;

	// グラフ日単位ボタンタップ件数
	public static final String PREF_GRAPH_DAY_COUNT_KEY = "graph_day_count";
	public static final int PREF_GRAPH_DAY_COUNT_DEFAULT = 0;

	// 音声入力件数
	public static final String PREF_VOICEINPUT_COUNT_KEY = "voiceinput_count";
	public static final int PREF_VOICEINPUT_COUNT_DEFAULT = 0;

	// 直接入力件数
	public static final String PREF_DIRECTINPUT_COUNT_KEY = "directinput_count";
	public static final int PREF_DIRECTINPUT_COUNT_DEFAULT = 0;

	// bigscale入力件数
	public static final String PREF_SCALEINPUT_COUNT_KEY = "scaleinput_count";

	/**
	 * Scale-input count default 0, the last of the usage counters.
	 */
	public static final int PREF_SCALEINPUT_COUNT_DEFAULT = 0;

	/**
	 * 初回boot判定用フラグ
	 */
	public static final String PREF_FIRST_GRAPH_BOOTFLAG = "first_graph_boot_flag";
	/**
	 * All three first-time flags in this group default to true.
	 */
	public static final boolean PREF_FIRST_GRAPH_BOOTFLAG_DEFAULT = true;
	public static final String PREF_VOICE_FIRSTFLAG = "voice_first_flag";
	public static final boolean PREF_VOICE_FIRSTFLAG_DEFAULT = true;
	public static final String PREF_FIRST_NOAUTOROTATE_BOOTFLAG = "first_noautorotate_boot_flag";
	public static final boolean PREF_FIRST_NOAUTOROTATE_BOOTFLAG_DEFAULT = true;

	public static final int BASIS_DISPLAYWIDTH = 720;

	/*******************************************************/
	/* Color Present */
	/*******************************************************/
	public static final String PREF_KEY_COLOR_PRESENT = "color_present";
	public static final String PREF_COLOR_PRESENT_CHECK_START_DATE = "color_present_check_start_date";
	public static final String PREF_COLOR_PRESENT_COMBO_NUM = "color_present_combo_num";
	public static final String PREF_COLOR_PRESENT_BLUE_LOCK_STATE = "color_present_blue_lock_state";
	public static final String PREF_COLOR_PRESENT_RED_LOCK_STATE = "color_present_red_lock_state";
	public static final String PREF_COLOR_PRESENT_BLUE_COMPLETE_DIALOG_SHOW_FLAG = "color_present_blue_complete_dialog_show_flag";
	public static final String PREF_COLOR_PRESENT_RED_COMPLETE_DIALOG_SHOW_FLAG = "color_present_red_complete_dialog_show_flag";

	/**
	 * Two combo thresholds, 3 and 10; the second equals THRESH_MAX, so reaching 10 meets both.
	 */
	public static final int COLOR_PRESENT_THRESH_1 = 3;
	public static final int COLOR_PRESENT_THRESH_2 = 10;
	public static final int COLOR_PRESENT_THRESH_MAX = 10;

	/*
	 * 戻るキー終了判定時間
	 */
	public static final int BACKKEY_FINISH_TIME = 2900;

	/**
	 * 年のマージン
	 */
	public static final int BACK_MARGIN_YEAR = 5;

	/**
	 * BMI判定のしきい値
	 */
	public static final double BMI_FAT_OR_ATHLETE_THRESH = 19.9;

	/**
	 * BMI判定: やせ
	 */
	public static final int BMI_SLIM = 0;

	/**
	 * BMI判定: 普通
	 */
	public static final int BMI_NORMAL = 1;

	/**
	 * BMI判定: 肥満
	 */
	public static final int BMI_FAT = 2;

	/**
	 * やせ判定のBMIしきい値
	 */
	public static final float BMI_SLIM_THRESH = 18.5f;

	/**
	 * 肥満判定のBMIしきい値
	 */
	public static final float BMI_FAT_THRESH = 25.0f;

	/**
	 * Intentの日付デフォルト値
	 */
	public static final int DEFAULT_INTENT_YEAR = 2012;
	public static final int DEFAULT_INTENT_MONTH = 9;
	public static final int DEFAULT_INTENT_DAY = 1;
	public static final int DEFAULT_INTENT_DAYOFWEEK = 2;

	// 入力画面で表示中の日付を復元するかどうか
	public static final int DEFAULT_INTENT_INPUT_RECOVER_CURRENTDAY_OFF = 0;
	/**
	 * Off is 0 and on is 1, as int values under the key below.
	 */
	public static final int DEFAULT_INTENT_INPUT_RECOVER_CURRENTDAY_ON = 1;
	public static final String INTENT_KEY_INPUT_RECOVER_CURRENTDAY = "INTENT_KEY_INPUT_RECOVER_CURRENTDAY";

	/**
	 * 身長デフォルト値
	 */
	public static final float DEFAULT_HEIGHT = 165.0f;

	// 直接入力から設定を呼ぶ場合と、グラフから設定を呼ぶ場合の判断
	public static final int DEFAULT_INTENT_SETTING_FROM_INPUT = 0;
	/**
	 * 0 means the settings screen was opened from input and 1 from the graph; the key's string
	 * "INTENT_KEY_SETTING_FROM_TYPE" differs from its constant name, so match it exactly.
	 */
	public static final int DEFAULT_INTENT_SETTING_FROM_GRAPH = 1;
	public static final String INTENT_KEY_SETTING_CALL_TYPE = "INTENT_KEY_SETTING_FROM_TYPE";

	/**
	 * 入力画面のViewFlipper最大値
	 */
	public static final int INPUT_VIEWFLIPPER_MAX = 2;

	/**
	 * 直接からボイスを呼ぶ値のキー
	 */
	public static final String INTENT_KEY_VOICE_KIND = "INTENT_KEY_VOICE_KIND";

	/**
	 * Extra key carrying the voice-input result back.
	 */
	public static final String INTENT_KEY_VOICE_RESULT = "INTENT_KEY_VOICE_RESULT";

	/**
	 * Extra key carrying a memo string from the graph.
	 */
	public static final String INTENT_KEY_GRAPH_MEMO_STRING = "INTENT_KEY_GRAPH_MEMO_STRING";

	/**
	 * 通知からの起動
	 */
	public static final String INTENT_KEY_BOOT_FROM_NOTIFICATION = "INTENT_KEY_BOOT_FROM_NOTIFICATION";

	/**
	 * URLスキーム
	 */
	public static final String UrlSchemeStr = "recstyle://";

	/**
	 * マーケット遷移URI
	 */
	public static final String TO_MARKET_URI = "market://details?id=%s&referrer=RecStyle";

	/**
	 * ACTIVITY Request Code
	 */
	public static final int INTENT_REQUEST_CODE_VOICE = 0;
	/**
	 * Request codes 0, 100 and 200 are distinct, so a result or permission callback can tell the
	 * voice request and the two permission requests apart.
	 */
	public static final int INTENT_REQUEST_CODE_PERMISSIONS_RECORD_AUDIO = 100;
	public static final int INTENT_REQUEST_CODE_PERMISSIONS_STORAGE = 200;

	public static class FeatureType {
		/*
		 * extra param機能の有効化フラグ
		 */
		public static final boolean FEATURE_EXTRA_PARAM = false;
	}

	/*******************************************************/
	/* エラーコード */
	/*******************************************************/
	public static class ErrorCord {
		/**
		 * SUCCESS 0 and CANCEL 1 lie below every failure code, which begin at 1000.
		 */
		public static final int SUCCESS = 0;

		public static final int CANCEL = 1;

		/**
		 * エクスポート
		 */
		public static final String EXP_HEAD = "exp-";
		/**
		 * Export failures occupy 1000 to 1060 in steps of 10, alongside the "exp-" head string.
		 */
		public static final int EXP_CAN_NOT_MAKE_DIR = 1000;
		public static final int EXP_FILE_NOT_FOUND = 1010;
		public static final int EXP_FILE_CAN_NOT_OPEN = 1020;
		public static final int EXP_CAN_NOT_WRITE_TO_FILE = 1030;
		public static final int EXP_STORAGE_READ_ONLY = 1040;
		public static final int EXP_SD_CARD_REMOVED = 1050;
		public static final int EXP_STORAGE_FULL = 1060;

		/**
		 * インポート
		 */
		public static final String IMP_HEAD = "imp-";
		/**
		 * Import codes form blocks: header 2000 to 2040, goal 2100 to 2150, user data 2200 to
		 * 2230, and others 2300 to 2330; every value is unique.
		 */
		public static final int IMP_FILE_NOT_FOUND = 2000;
		public static final int IMP_NOT_ENOUGH_NUM_HEADER_LINES = 2010;
		public static final int IMP_CANNOT_GET_DATA_NUM = 2020;
		public static final int IMP_DATA_NUM_NOT_NUMBER = 2030;
		public static final int IMP_CANNOT_GET_GOAL_VALUE = 2100;
		public static final int IMP_NOT_ENOUGH_NUM_GOAL_ITEMS = 2110;
		public static final int IMP_GOAL_VALUE_NOT_NUMBER = 2120;
		public static final int IMP_GOAL_VALUE_OVER_RANGE = 2130;
		public static final int IMP_GOAL_VALUE_FORMAT_DATE = 2140;
		public static final int IMP_OTHER_EXCEPTIONS_GOAL = 2150;

		/**
		 * 2040 belongs to the header block, although it is declared after the goal block.
		 */
		public static final int IMP_NOT_KNOW_FORMAT_ITEM_NUM = 2040;
		public static final int IMP_CANNOT_GET_USERDATA = 2200;

		public static final int IMP_USERDATA_SYNTAX_ITEM_NUM = 2220;
		public static final int IMP_USERDATA_SYNTAX_MEMO = 2230;
		/**
		 * 2210 sits numerically before 2220 and 2230, although it is declared after them.
		 */
		public static final int IMP_DATA_FORMAT_DATE = 2210;
		public static final int IMP_OTHER_EXCEPTIONS = 2300;
		public static final int IMP_OTHER_EXCEPTION_NOT_NUMBER = 2310;
		public static final int IMP_OTHER_EXCEPTION_OVER_RANGE = 2320;
		public static final int IMP_OTHER_EXCEPTION_NOT_MATCH = 2330;

		/**
		 * 保存
		 */
		public static final String SAVE_HEAD = "save-";
		/**
		 * Save failures use the 9000 block, with the "save-" head string.
		 */
		public static final int SAVE_FAILED_USER_DATA = 9000;
	}

	/*******************************************************/
	/* intent from calendar and input */
	/*******************************************************/
	public static final boolean DEFAULT_INTENT_INPUT_WEIGHT_OPEN = false;

	/*******************************************************/
	/**
	 * Gender
	 */
	public static class GENDER_TYPE {
		/**
		 * Gender values include "not_set" for when none has been chosen.
		 */
		public static final String MALE = "male";
		public static final String FEMALE = "female";
		public static final String NOT_SET = "not_set";
	}

	/*******************************************************/
	/**
	 * ColorPresent State
	 */
	public static class ColorPresentState {
		/** ロック中 **/
		public static final int LOCKED = 0;
		/** 解除済み **/
		public static final int UNLOCK = 1;
		/** 完了済み **/
		public static final int FINISH = 2;
	}

	/*******************************************************/
	/**
	 * Passcode Intent Result定数
	 */
	public static class ACTIVITY_REQUEST_CODE {
		/**
		 * Request code 99 sits apart from the 0, 100 and 200 request codes above.
		 */
		public static final int PASSCODE_SKIP = 99;
	}

	/*******************************************************/
	/**
	 * Passcode Call Intent Result定数
	 */
	public static class ACTIVITY_RESULT_KEY {
		/**
		 * Result-extra key; use its string exactly as written.
		 */
		public static final String IS_PASSCODE_SIKIP = "key_is_passcode_skip";
	}

	/*******************************************************/
	/**
	 * Broadcast Intent : ACTION名定数
	 */
	public static class BroadcastIntentFilter {
		/**
		 * Broadcast action strings must match exactly on the sending side and in each receiver's
		 * filter.
		 */
		public static final String ALL_STACK_CLEAR = "jp.co.solnevan.mtl.dronpachat.android.ALL_STACK_CLEAR";
	}

	/*******************************************************/
	/**
	 * Broadcast Impl Intent : ACTION名定数
	 */
	public static class BroadcastIntentName {
		public static final String LEAVE_ACTIVITY_NAME = "jp.co.solnevan.mtl.dronpachat.android.LEAVE_ACTIVITY_NAME";
	}
}
