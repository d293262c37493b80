/*
 * Re-arms the daily alert when a broadcast arrives. Package added, restarted or replaced intents
 * are acted on only when their data names this app's package or its .dev variant; every other
 * action is acted on directly. In each case the stored alert setting chooses between scheduling
 * the alert and starting ResurrectionService. The private scheduler builds today's alert time from
 * the stored hour and minute and moves it to tomorrow if it has passed. It applies a one-time
 * daylight-saving correction tracked by a stored flag, then sets an exact wake-up alarm to
 * RememberReceiver and saves the ringing time and a started flag.
 */
package jp.co.solnevan.mtl.beslim.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.RecStyleApp;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.service.ResurrectionService;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;

/**
 *日時が変わった場合の通知を受け取るレシーバ
 */
public class SysdateReceiver extends BroadcastReceiver {
	private static final String TAG = SysdateReceiver.class.getSimpleName();

	/**
	 * The branch depends only on the action; both branches then pick the alarm or the service from
	 * the same alert setting.
	 */
	@Override
	public void onReceive ( Context context, Intent intent ) {
		// Package events use the private scheduler below, while all other actions go to static
		// helpers of RememberReceiver and ResurrectionService.
		String intentAction = intent.getAction();

		// パッケージ追加/再スタート/置換が
		// 発行されたらサービス復帰する
		if ( Intent.ACTION_PACKAGE_ADDED.equals(intentAction) ||
			 Intent.ACTION_PACKAGE_RESTARTED.equals(intentAction) ||
			 Intent.ACTION_PACKAGE_REPLACED.equals(intentAction) ) {
			RecStyleApp.Loge(TAG, intent.getComponent().getPackageName());
			RecStyleApp.Loge(TAG, intent.getDataString());
			// The data string must match one of the two package URIs exactly, so the same
			// broadcast for any other package does nothing.
			if ( intent.getDataString().equals("package:jp.co.solnevan.mtl.beslim")
				|| intent.getDataString().equals("package:jp.co.solnevan.mtl.beslim.dev")) {
				// The setting is read again in the else-if, so a disabled alert starts
				// ResurrectionService instead of setting an alarm.
				if (Store.loadSettingAlert(context)) {
					//RememberReceiverのアラームをオンに設定する
					startRememberService ( context );
				} else if (!Store.loadSettingAlert(context)) {
					// アラートが無効の場合は ResurrectionService を起動する
					context.startService(new Intent(context, ResurrectionService.class));
				}
			}

		} else {
			// 時間が有効になっている場合は、RememberReceiverのアラームをオンに設定する
			if (Store.loadSettingAlert(context)) {
				// Any action outside the three package actions reaches this branch, with no check
				// of the intent data.
				RememberReceiver.startRememberService(context);
			} else if (!Store.loadSettingAlert(context)) {
				// アラートが無効の場合は ResurrectionService を起動する
				ResurrectionService.startResurrectionService(context);
			}
		}
	}

	/**
	 * アラート通知のためAlarmマネージャを設定する
	 */
	private void startRememberService(Context context){

		Context appContext = context;

		//==============================================
		// タイムゾーン情報を取得
		//==============================================
		TimeZone tz = TimeZone.getDefault();
		boolean useDST = tz.useDaylightTime();			//タイムゾーンがサマータイムを使用しているか
		boolean isDST = tz.inDaylightTime(new Date());	//現在がサマータイム期間中か
		// The flag records that the one-time daylight-saving correction has been applied, so it is
		// not applied twice.
		boolean wInDstTime = Store.loadDaylightTimeFirstAdjustFlag(context);
		// Once the zone uses daylight saving but the current date is outside it, a set flag is
		// cleared and saved, so the correction can run again at the next start of daylight saving.
		if (useDST && !isDST && wInDstTime) {
			//次のタイミングではサマータイム補正は終了しているのでフラグをクリア
			wInDstTime = false;
			Store.saveDaylightTimeFirstAdjustFlag(appContext, wInDstTime);
		}

		//==============================================
		// 通知実行用のペンディングインテントを構築
		//
		// RememberReceiver で通知を実行
		//==============================================
		PendingIntent ai = PendingIntent.getBroadcast(
									appContext,
									-1,
									new Intent(appContext, RememberReceiver.class),
									PendingIntent.FLAG_ONE_SHOT |		//一度だけ使用する
									PendingIntent.FLAG_CANCEL_CURRENT |	//既存のものは取り消して作り直す
									PendingIntent.FLAG_IMMUTABLE);		//変更不可
		// The pending intent uses FLAG_CANCEL_CURRENT, so each call replaces any earlier pending
		// broadcast to RememberReceiver rather than adding a second one.
		AlarmManager am = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);

		//==============================================
		//現在日時取得
		//==============================================
		CalendarData calsys = new CalendarData();
		CalendarUtils.getMSec2CalData(System.currentTimeMillis(), calsys);
	    // Both the current time and the alert time go through the same conversion, so the two
	    // values below compare on the same scale.
	    long curtime = CalendarUtils.getCalData2MSec_hms(calsys);

		//==============================================
		//設定時刻取得
		//==============================================
		CalendarData caldata = new CalendarData();
		// The alert time takes today's date from the current time, so only the hour and minute
		// come from settings.
		caldata.year = calsys.year;	// 年
		caldata.month = calsys.month;	// 月
		caldata.day = calsys.day;		// 日
		caldata.hour = Store.loadSettingAlertTimeHour(context);	// 時
		caldata.minute = Store.loadSettingAlertTimeMinute(context);	// 分
		// Seconds are zeroed, so the alarm fires on the minute, and a current time equal to it
		// counts as passed: at 07:00:00 with a 07:00 alert, 86,400,000 ms is added, giving 07:00
		// tomorrow.
		caldata.second = 0;	// 秒
		long setting_time = CalendarUtils.getCalData2MSec_hms(caldata);

		//==============================================
		//サマータイムの1時間ずれ(ずらして＋取り戻す)
		//==============================================
		//サマータイムでなければズレを考慮しない
		int dstoffset = 0;							//時間ズレ解消用のサマータイム時間のオフセット
		// The offset is set only when DST is on now, was off at today's set time, and the flag is
		// still false. It is used only if the alarm rolls to tomorrow: alert 01:00 before a 02:00
		// change, 3,600,000 ms savings, gives tomorrow 01:00 instead of 02:00.
		if (useDST) {								//タイムゾーンがサマータイムを使用している場合
			// The value is passed to Date as epoch milliseconds, so the zone is asked whether
			// today's alert moment itself falls in daylight time.
			if (isDST) {							//現在サマータイム期間中
				//今日の設定時刻がサマータイム期間外か（サマータイム開始直後か）をチェック
				if (!tz.inDaylightTime(new Date(setting_time))) {
					//サマータイム開始直後のため1時間ズレを防ぐ「最初の」サマータイム調整が必要
					if (!wInDstTime) {
						//サマータイムのずれ解消用の値を設定
						dstoffset = tz.getDSTSavings();
					}
				}
			}
		}

		//==============================================
		// 通知実行時刻をチェック
		//==============================================
		if (curtime >= setting_time) {
			//次回アラームは明日に設定
			setting_time = setting_time + (24*60*60*1000);

			//サマータイムでのオフセット時間解消を行う必要があるかをチェック
			if (dstoffset > 0) {
				//サマータイムのオフセット分だけ通知時刻を早める
				setting_time = setting_time - dstoffset;
				//サマータイムでのズレ解消が完了
				wInDstTime = true;
				//サマータイム解消済みなので次回は無視するようにフラグを設定
				Store.saveDaylightTimeFirstAdjustFlag(appContext, wInDstTime);
			}
		}

		//通知時刻を保存する
		Store.saveSettingAlertRingingTime(context, setting_time);

		//==============================================
		// 次回の通知処理を設定...
		//　アラームはサマータイム無視が出来るようにUTCで設定
		//==============================================
 		am.setExactAndAllowWhileIdle(
						AlarmManager.RTC_WAKEUP,
						setting_time,	//設定した時刻になると、起動
						ai);

		//通知がセットされていることを保存する
		Store.saveSettingAlertStartedFlag(context, true);
	}
}
