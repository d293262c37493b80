/*
 * Nudges a user who has turned regular reminders off, through a fixed 20:00 alarm that uses the
 * same schedule-guard-reschedule cycle as RememberService. scheduleAlarm stores the next due time
 * and sets the alarm. onHandleIntent acts only once that time has passed and then schedules the
 * next run. Its notice is posted only when the days since the last recorded weight are a nonzero
 * multiple of seven. If the last recorded weight is at or below the target, the text reports how
 * far under the goal it is.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.app.core.data.util.DateUtil;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.common.AppPrefs;
import jp.co.solnevan.mtl.beslim.common.CalendarDate;
import jp.co.solnevan.mtl.beslim.common.WeightEntry;

public class ResurrectionService extends IntentService {

	// コンストラクタ
	public ResurrectionService() {
		super("ResurrectionService");
	}
	
	/**
	 * アラームセット
	 * @param context
	 */
	public static void scheduleAlarm(Context context) {
		// This is the inverse of RememberService's check: the alarm is set only while regular
		// reminders are disabled.
		if (!AppPrefs.isReminderEnabled(context)) {
		
			Intent intent = new Intent(context, ResurrectionService.class);
			PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			
			CalendarDate calendar = new CalendarDate();
			DateUtil.setFromMillis(System.currentTimeMillis(), calendar);
			long systemMilis = DateUtil.toMillis(calendar);
			
			CalendarDate alarmCalendar = new CalendarDate();
			alarmCalendar.year = calendar.year; // 年
			alarmCalendar.month = calendar.month; // 月
			alarmCalendar.day = calendar.day; // 日
			// The hour is fixed at 20:00. At 21:00, today's 20:00 has passed, so the alarm goes to
			// tomorrow at 20:00, and the repeat interval becomes about 23 hours.
			alarmCalendar.hour = 20; // 時間
			alarmCalendar.minute = 0; // 分
			alarmCalendar.second = 0; // 秒
			long newTime = DateUtil.toMillis(alarmCalendar);
			
			if (systemMilis >= newTime) {
				DateUtil.shiftDayInto(calendar, alarmCalendar, 1);
				alarmCalendar.hour = 20; // 時間
				alarmCalendar.minute = 0; // 分
				alarmCalendar.second = 0; // 秒
				newTime = DateUtil.toMillis(alarmCalendar);
			}
			
			AppPrefs.setNextResurrectionTime(context, newTime);
			
			long interval = newTime - System.currentTimeMillis();
			alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
			AppPrefs.setResurrectionScheduled(context, true);
		}
	}

	/**
	 * アラームキャンセル
	 * @param context
	 */
	public static void cancelAlarm(Context context) {
		Intent intent = new Intent(context, ResurrectionService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// This PendingIntent matches the one built in scheduleAlarm (same class, request code -1),
		// so the cancel hits the alarm that was set.
		AppPrefs.setResurrectionScheduled(context, false);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// 通知時刻を過ぎているか確認する
		if (System.currentTimeMillis() >= AppPrefs.getNextResurrectionTime(getApplicationContext())) {
			// 通知コンテンツを作成する
			ResurrectionNotice notice = new ResurrectionNotice();
	
			// デフォルトの値をセット
			notice.ticker = getString(R.string.tx_resurrection_ticker);
			notice.title = getString(R.string.tx_resurrection_content_title);
			notice.content = getString(R.string.tx_resurrection_content_text);
			
			CalendarDate cal = new CalendarDate();
			DateUtil.setToday(cal);
		
			String lastWeight = null;
			// Only the last 200 days are searched for a recorded weight. If none is found, the
			// default texts stay.
			for (int i = 0; i < 200; ++i) {
				// データ取得
				WeightEntry entry = DateUtil.loadWeightEntry(getApplicationContext(), cal.year, cal.month + 1, cal.day);
				if ((entry.flags & 1) != 0) {
					lastWeight = entry.weight;
					break;
				}
				// 一日前にさかのぼる
				DateUtil.shiftDay(cal, 0);
			}
			
			if (lastWeight != null) {
				// 目標体重が設定されているかチェック
				String target = AppPrefs.getTargetWeight(getApplicationContext());
				if (!target.equals("")) {
					float inputLastWeight = Float.parseFloat(lastWeight);
					float inputTargetWeight = Float.parseFloat(target);
					
					// Reaching the goal switches to the completion title with the difference in
					// tenths; e.g. 58.5 against 60.0 shows "-1.5".
					if (inputLastWeight <= inputTargetWeight) {
						
						int lastWeightInt = (int)(inputLastWeight * 10);
						lastWeightInt -= (int)(inputTargetWeight * 10);
						
						String decreaseWeight = Float.toString(lastWeightInt / 10.f);
						
						notice.ticker = getString(R.string.tx_notify_ticker);
						if (AppPrefs.getWeightUnit(getApplicationContext()).equals("unit_metric")) {
							notice.title = String.format("%s%s%s", getString(R.string.tx_resurrection_content_title_complete1), decreaseWeight, getString(R.string.tx_resurrection_content_title_complete2));
						} else {
							// 減量数
							notice.title = String.format("%s%s%s", getString(R.string.tx_resurrection_content_title_complete1), decreaseWeight, getString(R.string.tx_resurrection_content_title_complete2_pound));
						}
						notice.content = getString(R.string.tx_resurrection_content_text_complete);
					}
				}
			}
			
			getApplicationContext();
			cal = new CalendarDate();
			DateUtil.setToday(cal);
	
			int count = 0;
			for (; count < 200; ++count) {
				// データ取得
				WeightEntry entry = DateUtil.loadWeightEntry(getApplicationContext(), cal.year, cal.month + 1, cal.day);
				// count ends as the number of unrecorded days before the most recent recorded one:
				// 0 if today is recorded, and 200 if no recorded day was found.
				if ((entry.flags & 1) != 0) {
					break;
				}
				// 一日前にさかのぼる
				DateUtil.shiftDay(cal, 0);
			}
	
			// 通知の設定を行う
			if (count != 200) {
				// 最終入力日から7の倍数日
				if (count != 0 && count % 7 == 0) {
						
					// Notificationを作成する
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					// This point is reached only when count is below 200 and a nonzero multiple of
					// 7. A last entry 14 days ago posts a notice; one 10 days ago does not.
					Notification notification = new Notification(R.drawable.notification_icon, notice.ticker, System.currentTimeMillis());

					// 『入力』タブを起動するようにIntentを加工する
					Intent notificationIntent = new Intent(this, InputActivity.class);
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
					notification.setLatestEventInfo(getApplicationContext(), notice.title , notice.content, contentIntent);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
					if (!AppPrefs.isNotificationMuted(getApplicationContext())) {
						// Id 1 is shared with RememberService's notice. A muted setting skips
						// posting but not the rescheduling that follows.
						notificationManager.notify(1, notification);
					}
				}
			}
		}

		// 次の通知へ
		scheduleAlarm(getApplicationContext());
	}

}
