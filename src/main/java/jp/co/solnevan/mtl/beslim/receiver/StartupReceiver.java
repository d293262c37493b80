/*
 * Re-arms the daily reminder after the device finishes booting, since AlarmManager alarms do not
 * survive a reboot. On ACTION_BOOT_COMPLETED it either schedules the next RememberReceiver alarm
 * or, with alerts off, starts ResurrectionService's alarm. The scheduling repeats the time and
 * daylight-saving logic of RememberReceiver.startRememberService, reads and writes the same Store
 * values and uses the same pending intent, but it leaves every component's enabled state
 * unchanged.
 */
package jp.co.solnevan.mtl.beslim.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.service.ResurrectionService;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;

/**
 * 起動時にデイリーアラートを設定するレシーバー
 *
 */
public class StartupReceiver extends BroadcastReceiver {

    private static final String TAG = "StartupReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Only the boot broadcast is handled; any other action, or none, does nothing.
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// With alerts on, the daily alarm is set; with alerts off, ResurrectionService's daily
			// check is scheduled instead.
			if (Store.loadSettingAlert(context)) {
				// デイリーアラートをかける
				startRememberService(context);
			} else if (!Store.loadSettingAlert(context)){
				// アラートがオフの場合はResurrectionServiceのアラームをかける
				ResurrectionService.startResurrectionService(context);
			}
		}
	}

	/**
	 * Has no alert-setting check, because onReceive already made it; the time and the pending
	 * intent must match RememberReceiver's, so that cancelRememberService can cancel an alarm set
	 * here.
	 */
	private void startRememberService(Context context) {
		TimeZone tz = TimeZone.getDefault();

		// タイムゾーンがサマータイムを使用するかどうかを取得
		boolean isUseDaylightTime = tz.useDaylightTime();
		// 現在サマータイム期間中か確認
		boolean nowInDaylightTime = tz.inDaylightTime(new Date());
		// サマータイム開始時のオフセット調整済みフラグをロード
		boolean isDaylightTimeFirstAdjustFlag = Store.loadDaylightTimeFirstAdjustFlag(context);
		if (isUseDaylightTime && !nowInDaylightTime && isDaylightTimeFirstAdjustFlag) {
			// サマータイム期間外になったら調整済みフラグをオフにする
			Store.saveDaylightTimeFirstAdjustFlag(context, false);
			isDaylightTimeFirstAdjustFlag = false;
		}

		//  通知発行時に作動するレシーバーを登録
		Intent intent = new Intent(context, RememberReceiver.class);
		// Request code -1 and the RememberReceiver intent match
		// RememberReceiver.startRememberService, so an alarm set here replaces, or is replaced by,
		// one set there.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		CalendarData nowCalData = new CalendarData();
		CalendarUtils.getMSec2CalData(System.currentTimeMillis(), nowCalData);
		// 現在時刻チェックと通知発行時刻設定
		long nowTimeHms = CalendarUtils.getCalData2MSec_hms(nowCalData);	// 現時刻

		// ユーザーの設定時刻を取得
		CalendarData alertCalData = new CalendarData();
		alertCalData.year = nowCalData.year;
		alertCalData.month = nowCalData.month;
		alertCalData.day = nowCalData.day;
		alertCalData.hour = Store.loadSettingAlertTimeHour(context);
		alertCalData.minute = Store.loadSettingAlertTimeMinute(context);
		alertCalData.second = 0;

		long settingTime = CalendarUtils.getCalData2MSec_hms(alertCalData);	// 設定時刻
		// サマータイム開始直後で未調整の場合は、そのずれ分をオフセットとする
		int offset = 0;
		if (isUseDaylightTime && nowInDaylightTime &&
				!tz.inDaylightTime(new Date(settingTime)) &&		// 今日の設定時刻はサマータイムではない
				!isDaylightTimeFirstAdjustFlag) {		// 調整済みフラグがない
			offset = tz.getDSTSavings();		// サマータイムのずれ（ミリ秒）
		}
		// Example: after a reboot at 22:00 with an alert time of 07:00, the alarm is set for 07:00
		// the next day.
		if (nowTimeHms >= settingTime) {
			// 設定時刻が現在時刻以前の場合は翌日の設定時刻
			settingTime += 86400000L;
			// サマータイムのオフセットをアラートに反映させる
			if (offset > 0) {
				settingTime -= offset;
				// オフセットを適用したので調整済みフラグを保存しておく
				Store.saveDaylightTimeFirstAdjustFlag(context, true);
			}

		}

		// アラームは次回のみしかかからないので、アラーム時刻を保存する
		Store.saveSettingAlertRingingTime(context, settingTime);
		// The alarm fires RememberReceiver, whose onReceive schedules each following day itself.
		alm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, settingTime, pendingIntent);

		Store.saveSettingAlertStartedFlag(context, true);
	}
}
