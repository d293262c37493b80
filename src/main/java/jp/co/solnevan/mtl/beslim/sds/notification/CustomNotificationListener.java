/*
 * Takes the version and notice lists handed to onNotify and shows at most one dialog per call.
 * Priority runs from maintenance (code "9") to forced upgrade ("2"), then a normal upgrade ("1")
 * whose version differs from the saved one, then the first notice whose number beats the saved
 * one. Each dialog carries an id from 1010 to 1040 and the static tag, and the static
 * onCustomDialog handlers route the user's response by that id. Those handlers save the version or
 * notice number in the "sds" preferences, open the store page or end the app, and call the static
 * after-notification listener. When nothing is shown, onNotify calls that listener itself.
 */
package jp.co.solnevan.mtl.beslim.sds.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment;

import calvizo.sds.notification.DefaultNotificationListener;
import calvizo.sds.util.NotificationUtil;
import calvizo.sds.util.NotificationUtil.AppNotificationInfo;
import calvizo.sds.util.NotificationUtil.AppVersionInfo;
import calvizo.sds.util.NotificationUtil.OnCallAfterNotificationListener;

/**
 * 通知を表示してからコールバックします。
 * <p>
 * 通知処理を上書きしたい場合に使用します。
 * </p>
 */
public class CustomNotificationListener extends DefaultNotificationListener {
	/** タグ */
	public static final String TAG = CustomNotificationListener.class.getSimpleName();

	/**
	 * The activity hosts every dialog, while resources and preferences come from mContext, which
	 * is held by the base class.
	 */
	private Activity mActivity = null;
	// お知らせ情報を格納するリスト
	private List<AppNotificationInfo> mNotificationInfoList = null;
	/**
	 * Static, so one listener serves all instances, including the temporary ones the static click
	 * handlers create.
	 */
	private static OnCallAfterNotificationListener mListener;
	/**
	 * Passed into every CustomDialogDto built here; it stays null until setSimpleNameTag is
	 * called.
	 */
	private static String mSimpleNameTag;

	// お知らせ情報のプロパティ名
	private static final String PROPERTY_NAME_MESSAGE = "content"; // お知らせ内容
	private static final String PROPERTY_NAME_TITLE = "title"; // お知らせタイトル

	// 通知済みお知らせ番号を保存するプレファレンスのキー
	private static final String PREFS_NOTIFIED_INFO_NUMBER = "info_number"; // お知らせ番号

	/**
	 * 通知を表示した後にコールバックしたい場合はこのリスナーをセットします。
	 *
	 * @param listener 通知後にコールバックしたい処理
	 */
	public static void setOnCallAfterNotificationListener(OnCallAfterNotificationListener listener) {
		mListener = listener;
	}

	public static void setSimpleNameTag(String tag) {
		mSimpleNameTag = tag;
	}

	public static void setLocale(Context context, String localeName) {
		// The name is compared with the localized labels; anything other than the Japanese label,
		// English included, selects English.
		if ( localeName.equals(context.getResources().getString(R.string.label_app_settings_locale_english)) ) {
			NotificationUtil.setLocale(Locale.ENGLISH);
		} else if ( localeName.equals(context.getResources().getString(R.string.label_app_settings_locale_japanese)) ) {
			NotificationUtil.setLocale(Locale.JAPAN);
		} else {
			NotificationUtil.setLocale(Locale.ENGLISH);
		}
	}

	/**
	 * コンストラクタ
	 *
	 */
	public CustomNotificationListener (Activity activity) {

		// The base receives the application context, and the methods below read it back as
		// mContext.
		super(activity.getApplicationContext());

		this.mActivity = activity;
	}

	/**
	 * バージョン通知用リスナー
	 *
	 * @param vinfos バージョン情報のリスト
	 * @param ninfos お知らせ情報のリスト
	 */
	@Override
	public void onNotify(List<AppVersionInfo> vinfos, List<AppNotificationInfo> ninfos) {

		// お知らせ情報リストをセット
		mNotificationInfoList = ninfos;

		// バージョン情報通知呼び出し処理
		boolean ret = callVersionNotified(vinfos);
		// バージョン情報通知呼び出し処理で何も行っていなければ、お知らせ通知呼び出し処理
		if ( !ret ) { ret = procNotificationNotified(mNotificationInfoList); }

		// 通知処理を呼び出さなかった場合はコールバック
		if ( !ret && mListener != null ) { mListener.onCallAfterNotification(); }
	}

	// バージョン情報通知呼び出しメソッド
	private boolean callVersionNotified(List<AppVersionInfo> vinfos) {

		// An empty version list returns false, so onNotify goes on to the notice list.
		if ( vinfos.isEmpty() ) { return false; }

		// バージョン情報を保持するオブジェクト
		AppVersionInfo vinfo_maintenance = null; // メンテナンス（強制的にサービスを停止する）
		AppVersionInfo vinfo_forceUpgrade = null; // 強制アップグレード
		AppVersionInfo vinfo_upgrade = null; // 通常アップグレード（通知済みのバージョンと異なっていたら通知する）

		// バージョン情報リストからループで取り出し
		for ( AppVersionInfo vinfo : vinfos ) {

			// Codes other than "9", "2" and "1" are skipped.
			String code = vinfo.versionUpCd;

			if ( "9".equals(code) ) {
				// メンテナンスの場合は無条件に break します
				vinfo_maintenance = vinfo;
				// Maintenance stops the scan at once: for codes ["1","2","9","2"] the first two
				// are kept, the scan stops at "9", and maintenance wins below.
				break;
			} else if ( "2".equals(code) ) {
				// 強制アップグレードの場合は最初に見つかったものを保持します
				if ( vinfo_forceUpgrade == null ) { vinfo_forceUpgrade = vinfo; }
			} else if ( "1".equals(code) ) {
				// 通常アップグレードの場合は最初に見つかったものを保持します
				if ( vinfo_upgrade == null ) { vinfo_upgrade = vinfo; }
			}
		}

		// vinfo オブジェクトが未設定の場合は通知処理を呼び出さない
		if ( vinfo_maintenance == null && vinfo_forceUpgrade == null && vinfo_upgrade == null ) {
			return false;
		}

		boolean ret = false;

		if ( vinfo_maintenance != null ) {

			// The timestamp is cleared only for maintenance and forced upgrade, not for a normal
			// upgrade.
			NotificationUtil.clearCheckTimeStamp();
			ret = procStopServiceNotified(vinfo_maintenance);

		} else if ( vinfo_forceUpgrade != null ) {

			NotificationUtil.clearCheckTimeStamp();
			ret = procForceUpgradeNotified(vinfo_forceUpgrade);

		} else {

			// This may return false when the version was already saved, which lets onNotify try
			// the notice list.
			ret = procUpgradeNotified(vinfo_upgrade);
		}

		return ret;
	}

	/**
	 * 通常アップグレード通知メソッド
	 *
	 * @param vinfo バージョン情報
	 * @return true(通知した場合)
	 */
	private boolean procUpgradeNotified(AppVersionInfo vinfo) {

		// 通知済みバージョン名を取得
		SharedPreferences prefs = mContext.getSharedPreferences("sds", Context.MODE_PRIVATE);
		// The empty default means any non-empty version name counts as new before the first save.
		String notifiedVersion = prefs.getString("notified", ""); // 通知済みバージョン名（SharedPreferences 名、キー、デフォルト値を指定）

		// バージョン情報のバージョン名
		String versionName = vinfo.version;

		// 通知済みバージョンと更新バージョンが異なっている場合のみ実行
		if ( !notifiedVersion.equals(versionName) ) {

			// These defaults reach the dialog unchanged when no newer notice exists, so the number
			// stays -1 and the title and message stay null.
			int number = -1; // お知らせ番号
			String title = null; // お知らせタイトル
			String message = null; // お知らせ内容

			if ( !mNotificationInfoList.isEmpty() ) {

				int nb = mNotificationInfoList.size();
				if ( nb > 0 ) {

					// プレファレンスから通知済みお知らせ番号を取得
					int lastInfoNumber = prefs.getInt(PREFS_NOTIFIED_INFO_NUMBER, -1);

					// お知らせ情報から現在のお知らせ番号を取得
					AppNotificationInfo info = mNotificationInfoList.get(0);
					// Only the first notice is examined; with nothing saved the threshold is -1,
					// and with 5 saved a notice numbered 6 is attached while 5 is not.
					number = info.number;

					// お知らせ番号が、通知済みのお知らせ番号より大きい場合、アラートにメッセージを設定
					if ( number > lastInfoNumber ) {

						String string = info.getProperty(PROPERTY_NAME_TITLE);
						// An empty title property falls back to the resource title.
						title = ( !TextUtils.isEmpty(string) ) ? string : mContext.getString(R.string.popup_sds_information_Title);
						string = info.getProperty(PROPERTY_NAME_MESSAGE);
						// The message may be empty, in which case onClickSaveVersion skips the
						// notice dialog after the user answers.
						message = string;
					}
				}
			}

			// ダイアログのビルド
			CustomDialogDto dto = new CustomDialogDto(1010, mSimpleNameTag);
			// Id 1010 routes the positive button to saving the version and the negative button to
			// the store page without exiting.
			dto.title = mContext.getResources().getString(R.string.popup_sds_update_title);
			dto.message = vinfo.message; // 配信されたバージョン情報からメッセージを取得
			dto.label_positive = mContext.getResources().getString(R.string.popup_sds_update_button_cancel);
			dto.label_negative = mContext.getResources().getString(R.string.popup_sds_update_button_ok);
			// The version and notice travel in the dto because the static handlers only see the
			// dto after the dialog closes.
			dto.str_param_01 = versionName;
			dto.int_param_02 = number;
			dto.str_param_02 = title;
			dto.str_param_03 = message;
			dto.is_actiity = true;

			CustomDialogFragment fragment = CustomDialogFragment.createDialogFragment(dto);
			fragment.show(mActivity, fragment);

			// The version is not saved here; saving waits for the user's answer, so the dialog
			// shows again on the next call until then.
			return true;
		}

		return false;
	}

	/**
	 * 強制アップグレード通知メソッド
	 *
	 * @param vinfo バージョン情報
	 * @return true(正常)
	 */
	private boolean procForceUpgradeNotified(AppVersionInfo vinfo) {

		// ダイアログのビルド
		CustomDialogDto dto = new CustomDialogDto(1020, mSimpleNameTag);
		// Id 1020 opens the store page and ends the app on both positive and cancel.
		dto.title = mContext.getResources().getString(R.string.popup_sds_force_update_title);
		dto.message = vinfo.message; // 配信されたバージョン情報からメッセージを取得
		dto.label_positive = mContext.getResources().getString(R.string.popup_sds_force_update_button);
		dto.is_actiity = true;

		CustomDialogFragment fragment = CustomDialogFragment.createDialogFragment(dto);
		fragment.show(mActivity, fragment);

		return true;
	}

	/**
	 * サービス停止通知メソッド
	 *
	 * @param vinfo バージョン情報
	 * @return true(正常)
	 */
	private boolean procStopServiceNotified(AppVersionInfo vinfo) {

		// ダイアログのビルド
		CustomDialogDto dto = new CustomDialogDto(1030, mSimpleNameTag);
		// Id 1030 ends the app on both positive and cancel.
		dto.title = mContext.getResources().getString(R.string.popup_sds_stop_service_title);
		dto.message = vinfo.message; // 配信されたバージョン情報からメッセージを取得
		dto.label_positive = mContext.getResources().getString(R.string.popup_sds_stop_service_button);
		dto.is_actiity = true;

		CustomDialogFragment fragment = CustomDialogFragment.createDialogFragment(dto);
		fragment.show(mActivity, fragment);

		return true;
	}

	/**
	 * 新規お知らせ通知メソッド
	 *
	 * @param ninfos お知らせ情報のリスト
	 * @return true(通知した場合)
	 */
	private boolean procNotificationNotified(List<AppNotificationInfo> ninfos) {

		if ( ninfos.isEmpty() ) { return false; }

		// お知らせ情報の件数を取得
		int nb = ninfos.size();
		if ( nb <= 0 ) { return false; }

		// プレファレンスから通知済みお知らせ番号を取得
		SharedPreferences prefs = mContext.getSharedPreferences("sds", Context.MODE_PRIVATE);
		// Unlike the upgrade path, a notice is dropped only when a number has been saved and the
		// notice's number does not exceed it: saved 5 skips 5 and 4 but shows 6.
		int lastInfoNumber = prefs.getInt(PREFS_NOTIFIED_INFO_NUMBER, -1);

		// お知らせ情報を取得
		AppNotificationInfo info = ninfos.get(0);

		// お知らせ番号
		int number = info.number;

		// お知らせ番号が通知済みのお知らせ番号以下の場合は何もしない
		if ( lastInfoNumber >= 0 && number <= lastInfoNumber ) { return false; }

		// お知らせタイトル
		String string = info.getProperty(PROPERTY_NAME_TITLE);
		String title = ( !TextUtils.isEmpty(string) ) ? string : mContext.getString(R.string.popup_sds_information_Title);

		// お知らせメッセージ
		string = info.getProperty(PROPERTY_NAME_MESSAGE);
		// A notice without a message returns false, so onNotify calls the listener instead.
		if ( TextUtils.isEmpty(string) ) { return false; }
		String message = string;

		// お知らせタイトルとメッセージを出す
		showNotificationNotified(mActivity, number, title, message);

		// True is returned even if the activity is finishing and no dialog appears, in which case
		// onNotify does not call the listener.
		return true;
	}

	/**
	 * お知らせダイアログ表示
	 *
	 * @param activity アクティビティ
	 * @param infoNumber お知らせ番号
	 * @param title タイトル
	 * @param message メッセージ
	 */
	private static void showNotificationNotified(Activity activity, int infoNumber, String title, String message) {

		if ( activity == null || activity.isFinishing() ) { return; }

		// ダイアログのビルド
		Context context = activity.getApplicationContext();
		// Id 1040 carries the notice number in int_param_01, and both positive and cancel save it.
		CustomDialogDto dto = new CustomDialogDto(1040, mSimpleNameTag);
		dto.title = title;
		dto.message = message;
		dto.label_positive = context.getResources().getString(R.string.label_dialog_button_ok);
		dto.int_param_01 = infoNumber;
		dto.is_actiity = true;

		CustomDialogFragment fragment = CustomDialogFragment.createDialogFragment(dto);
		fragment.show(activity, fragment);
	}

	/**
	 * バージョン保存クリック
	 *
	 * @param activity アクティビティ
	 * @param version バージョン
	 * @param infoNumber お知らせ番号
	 * @param title タイトル
	 * @param message メッセージ
	 * @param listener リスナー
	 */
	private static void onClickSaveVersion(Activity activity, String version, int infoNumber, String title, String message, OnCallAfterNotificationListener listener) {

		// Nothing is saved if the activity is finishing.
		if ( activity == null || activity.isFinishing() ) { return; }

		// 通知されたバージョン名を保存
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("sds", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Saving the version stops procUpgradeNotified from offering the same version again.
		editor.putString("notified", version);
		editor.apply();

		// With a notice attached, its dialog follows, and its own 1040 response calls the
		// listener, so the listener runs once at the end of the chain.
		if ( TextUtils.isEmpty(message) ) {
			// お知らせ情報がなければコールバック
			if ( listener != null ) { listener.onCallAfterNotification(); }
		} else {
			// お知らせタイトルとメッセージを出す
			showNotificationNotified(activity, infoNumber, title, message);
		}
	}

	/**
	 * キャンセル時バージョン保存
	 *
	 * @param context コンテキスト
	 * @param version バージョン
	 * @param listener リスナー
	 */
	private static void onCancel(Context context, String version, OnCallAfterNotificationListener listener) {

		// 通知されたバージョン名を保存
		SharedPreferences prefs = context.getSharedPreferences("sds", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Cancel saves the version but drops any attached notice; since its number is not saved,
		// the notice can still appear on a later onNotify.
		editor.putString("notified", version);
		editor.apply();
		// コールバック
		if ( listener != null ) {listener.onCallAfterNotification(); }
	}

	/**
	 * GooglePlay クリック
	 *
	 * @param activity アクティビティ
	 * @param finish アプリ終了するか
	 * @param listener リスナー
	 */
	private static void onClickGooglePlay(Activity activity, boolean finish, OnCallAfterNotificationListener listener) {

		// GooglePlay のページを開く
		new CustomNotificationListener(activity).showGooglePlay();


		// アプリ終了
		if ( finish ) {
			// These handlers are static, so each action builds a fresh instance around the
			// activity to reach the base methods.
			new CustomNotificationListener(activity).killApp();
		}
	}

	/**
	 * アプリ終了クリック
	 *
	 * @param activity アクティビティ
	 */
	private static void onClickExit(Activity activity) {

		// アプリ終了
		new CustomNotificationListener(activity).killApp();
	}

	/**
	 * お知らせ番号保存クリック
	 *
	 * @param context コンテキスト
	 * @param infoNumber お知らせ番号
	 * @param listener リスナー
	 */
	private static void onClickSaveInfoNumber(Context context, int infoNumber, OnCallAfterNotificationListener listener) {

		// 通知されたお知らせ番号を保存
		SharedPreferences prefs = context.getSharedPreferences("sds", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The saved number becomes the threshold in both procUpgradeNotified and
		// procNotificationNotified.
		editor.putInt(PREFS_NOTIFIED_INFO_NUMBER, infoNumber);
		editor.apply();
		// コールバック
		if ( listener != null ) {listener.onCallAfterNotification(); }
	}

	/**
	 * カスタムダイアログポジティブクリック
	 *
	 * @param activity アクティビティ
	 * @param dto 各種パラメータ
	 * @param listener リスナー
	 */
	public static void onCustomDialogPosiClick(Activity activity, CustomDialogDto dto, OnCallAfterNotificationListener listener) {

		// Unknown ids fall to default and do nothing, and no listener is called.
		switch ( dto.dialog_id ) {

		case 1010:

			// バージョンorメッセージを保存
			onClickSaveVersion(activity, dto.str_param_01, dto.int_param_02, dto.str_param_02, dto.str_param_03, listener);
			break;

		case 1020:

			// GooglePlayへ＆アプリ終了
			onClickGooglePlay(activity, true, listener);
			break;

		case 1030:

			// アプリ終了
			onClickExit(activity);
			break;

		case 1040:

			// お知らせ番号保存
			onClickSaveInfoNumber(activity, dto.int_param_01, listener);
			break;

		default:
			break;
		}
	}

	/**
	 * カスタムダイアログネガティブクリック
	 *
	 * @param activity アクティビティ
	 * @param dto 各種パラメータ
	 * @param listener リスナー
	 */
	public static void onCustomDialogNegaClick(Activity activity, CustomDialogDto dto, OnCallAfterNotificationListener listener) {

		// Only id 1010 has a negative action; it opens the store page without saving the version
		// or calling the listener.
		if ( dto.dialog_id == 1010 ) {

			// GooglePlayへ処理のみ
			onClickGooglePlay(activity, false, listener);
		}
	}

	/**
	 * カスタムダイアログキャンセル
	 *
	 * @param activity アクティビティ
	 * @param dto 各種パラメータ
	 * @param listener リスナー
	 */
	public static void onCustomDialogCancel(Activity activity, CustomDialogDto dto, OnCallAfterNotificationListener listener) {

		// Cancel mirrors the positive handler except for 1010, which saves the version without
		// showing any attached notice.
		switch ( dto.dialog_id ) {

		case 1010:

			// バージョン保存のみ
			onCancel(activity, dto.str_param_01, listener);
			break;

		case 1020:

			// GooglePlayへ＆アプリ終了
			onClickGooglePlay(activity, true, listener);
			break;

		case 1030:

			// アプリ終了
			onClickExit(activity);
			break;

		case 1040:

			// お知らせ番号保存
			onClickSaveInfoNumber(activity, dto.int_param_01, listener);
			break;

		default:
			break;
		}
	}
}
