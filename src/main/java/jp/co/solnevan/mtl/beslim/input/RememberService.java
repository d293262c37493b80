/*
 * Posts a daily weight-entry reminder at the time the user set, while reminders are enabled.
 * scheduleAlarm stores the next due time and sets a repeating alarm. Each run of onHandleIntent
 * acts only once that stored time has passed, and it always calls scheduleAlarm again, so every
 * run plans the next one. On dayOfWeek 1 (the comments' Sunday) the text compares the averages of
 * the last two weeks. On other days, or when a week has no data, fillNotification writes goal and
 * streak text into the NotificationText that onHandleIntent then posts.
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

/**
 * As an IntentService, onHandleIntent runs on a worker thread, one delivered intent at a time.
 */
public class RememberService extends IntentService {
	
	// 設定された時刻に、入力状況に応じた通知を出す
	
	// 表示する褒め言葉
	private static final String[] praiseMessages = {
			"Good!",
			"Nice!",
			"Great!",
			"Cool!",
			"Excellent!",
			"Wonderful!",
			"Marvellous!",
			"Amazing!",
			"Fantastic!",
			"Unbelievable!"
	};
	
	// 褒め言葉を切り替える連続日数
	private static final int[] thresholdDays = {
		2,
		4,
		8,
		15,
		30,
		60,
		100,
		200,
		300,
		365
	};

	// コンストラクタ
	public RememberService() {
		// The name given to super is the name of the service's worker thread.
		super("RememberService");
	}
	
	/**
	 * 次のRememberServiceを起動
	 * @param context
	 */
	public static void scheduleAlarm(Context context) {
		// Nothing is scheduled or stored when reminders are off; ResurrectionService schedules
		// itself only in that opposite case.
		if (AppPrefs.isReminderEnabled(context)) {
			Intent intent = new Intent(context, RememberService.class);
			// cancelAlarm builds an equal PendingIntent (same service class, request code -1), so
			// AlarmManager.cancel finds this alarm, and a later call to this method replaces it.
			PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			final AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
			
			// 設定する時間を取得
			CalendarDate calendar = new CalendarDate();
			DateUtil.setFromMillis(System.currentTimeMillis(), calendar);
			long systemMilis = DateUtil.toMillis(calendar);
			
			CalendarDate alarmCalendar = new CalendarDate();
			alarmCalendar.year = calendar.year; // 年
			alarmCalendar.month = calendar.month; // 月
			alarmCalendar.day = calendar.day; // 日
			alarmCalendar.hour = AppPrefs.getReminderHour(context); // 時間
			alarmCalendar.minute = AppPrefs.getReminderMinute(context); // 分
			alarmCalendar.second = 0; // 秒
			long newTime = DateUtil.toMillis(alarmCalendar);
			
			// If today's reminder time has already passed, the alarm moves to the next day; e.g.
			// with a 21:30 reminder at 22:00, the target becomes tomorrow at 21:30.
			if (systemMilis >= newTime) {
				DateUtil.shiftDayInto(calendar, alarmCalendar, 1);
				alarmCalendar.hour = AppPrefs.getReminderHour(context); // 時間
				alarmCalendar.minute = AppPrefs.getReminderMinute(context); // 分
				alarmCalendar.second = 0; // 秒
				newTime = DateUtil.toMillis(alarmCalendar);
			}
			
			// 通知時間を保存
			AppPrefs.setNextReminderTime(context, newTime);
			
			long interval = newTime - System.currentTimeMillis();
			// The first trigger lands on newTime, and the repeat interval is that same delay
			// (about 23.5 hours in the 22:00 example), not a day; the guard and the rescheduling
			// in onHandleIntent keep the notices on the set time.
			alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
			AppPrefs.setReminderScheduled(context, true);
		}
	}
	
	/**
	 * タイトルなどを設定する
	 * @param calendar
	 * @param info
	 */
	private void fillNotification(CalendarDate calendar, NotificationText info) {
		// 初期値
		String lastWeight = null;
		
		// 多くとも7日前までしか遡らない
		for (int i = 0; i < 7; ++i) {
			// データ取得
			WeightEntry entry = DateUtil.loadWeightEntry(getApplicationContext(), calendar.year, calendar.month + 1, calendar.day);
			// Bit 1 of flags marks a day that has a recorded weight; other days are skipped.
			if ((entry.flags & 1) != 0) {
				lastWeight = entry.weight;
				break;
			}
			// 一日前にさかのぼる
			DateUtil.shiftDay(calendar, 0);
			
			// 日曜日に達したらそれ以上さかのぼらない
			if (calendar.dayOfWeek == 1) {
				// The scan stops at the first recorded day, after seven days, or once a shift
				// lands on dayOfWeek 1. The passed-in calendar is changed in place.
				break;
			}
		}
		
		// 最後の入力体重と目標体重の差を取得
		if (lastWeight != null) {
			String target = AppPrefs.getTargetWeight(getApplicationContext());
			// An empty target means no goal is set, and the defaults set by onHandleIntent stay in
			// place.
			if (!target.equals("")) {
				
				float inputLastWeight = Float.parseFloat(lastWeight);
				float inputTargetWeight = Float.parseFloat(target);
				
				// At or below the target, the difference is taken in tenths; e.g. last 58.5 and
				// target 60.0 give 585 - 600 = -15, shown as "-1.5".
				if (!(inputLastWeight > inputTargetWeight)) {
					int lastWeightInt = (int)(inputLastWeight * 10);
					lastWeightInt -= (int)(inputTargetWeight * 10);
					String decreaseWeight = Float.toString(lastWeightInt / 10.f);
					
					info.ticker = getString(R.string.tx_notify_ticker);
					if (AppPrefs.getWeightUnit(getApplicationContext()).equals("unit_metric")) {
						info.title = String.format("%s%s%s", getString(R.string.tx_notify_ticker_title_complete1), decreaseWeight, getString(R.string.tx_notify_ticker_title_complete2));
					} else {
						// 減量数
						info.title = String.format("%s%s%s", getString(R.string.tx_notify_ticker_title_complete1), decreaseWeight, getString(R.string.tx_notify_ticker_title_complete2_pound));
					}
					info.content = getString(R.string.tx_notify_content_text);
				} else {
					// Above the target, the same arithmetic gives a positive distance; e.g. 62.5
					// against 60.0 gives 625 - 600 = 25, shown as "2.5".
					int lastWeightInt = (int)(inputLastWeight * 10);
					lastWeightInt -= (int)(inputTargetWeight * 10);
					String decreaseWeight = Float.toString(lastWeightInt / 10.f);
					
					info.ticker = getString(R.string.tx_notify_ticker_basic);
					if (AppPrefs.getWeightUnit(getApplicationContext()).equals("unit_metric")) {
						info.title = String.format("%s%s%s", getString(R.string.tx_notify_title_basic1), decreaseWeight, getString(R.string.tx_notify_title_basic2));
					} else {
						// 減量数
						info.title = String.format("%s%s%s", getString(R.string.tx_notify_title_basic1), decreaseWeight, getString(R.string.tx_notify_title_basic2_pound));
					}
					info.content = getString(R.string.tx_notify_content_text);
				}
			}
		}
		
		getApplicationContext();
		CalendarDate cal = new CalendarDate();
		// The second scan always starts from today, whatever the first scan did to the calendar it
		// was given.
		DateUtil.setToday(cal);
		
		// さかのぼった日数
		int day = 0;
		int count = 0;
		while (true) {
			// データ取得
			WeightEntry entry = DateUtil.loadWeightEntry(getApplicationContext(), cal.year, cal.month + 1, cal.day);
			if ((entry.flags & 1) != 0) {
				++count;
			} else {
				// An unrecorded today (day 0) does not end the streak. The loop ends only at the
				// first unrecorded day before today, with count holding the recorded days it
				// passed.
				if (day != 0) {
					
					// 褒め言葉取得
					String message = null;
								
					// A streak of 0 or 1 days gets the plain content text and no praise.
					if (count <= 1) {
						info.content = getString(R.string.tx_notify_content_text);
					} else {
						int nextPraise = 0;
						int length = thresholdDays.length;
					
						// 2以上ならローテーション
						if (count >= thresholdDays[0]) {
							for (nextPraise = 1; nextPraise < length; ++nextPraise) {
								if (count < thresholdDays[nextPraise]) {
									--nextPraise;
									
									message = praiseMessages[nextPraise];
									break;
								}
							}
							
							// 有効な言葉が見つからない場合は最大の数を出す
							if (nextPraise == length) {
								message = praiseMessages[nextPraise - 1];
								}
						}
						
						// 頑張りメッセージ
						if (message != null) {
							info.content = String.format("%s %s%d%s%s", message, getString(R.string.tx_notify_text_basic_before), count, getString(R.string.tx_notify_text_basic), getString(R.string.tx_notify_text_basic_end_string));
						} else {
							info.content = String.format("%s%d%s%s", getString(R.string.tx_notify_text_basic_before), count, getString(R.string.tx_notify_text_basic), getString(R.string.tx_notify_text_basic_end_string));
						}
					}
					break;
				}
			}
			// 一日前にさかのぼる
			DateUtil.shiftDay(cal, 0);
			++day;
		}
	}
	
	/**
	 * RememberServiceを止める
	 * @param context
	 */
	public static void cancelAlarm(Context context) {
		Intent intent = new Intent(context, RememberService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// The scheduled flag is cleared even when no alarm was pending.
		AppPrefs.setReminderScheduled(context, false);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// 通知時刻を過ぎているか確認する
		if (System.currentTimeMillis() >= AppPrefs.getNextReminderTime(getApplicationContext())) {
			NotificationText info = new NotificationText();
		
			// デフォルトの値をセット
			info.ticker = getString(R.string.tx_notify_ticker);
			info.title = getString(R.string.tx_notify_content_title);
			info.content = getString(R.string.tx_notify_content_text);
		
			// 日付を取得する
			CalendarDate cal = new CalendarDate();
			DateUtil.setToday(cal);
		
			// On dayOfWeek 1 the recent week runs from today back to the previous dayOfWeek 1. The
			// scan then goes on from that day for the week before.
			if (cal.dayOfWeek == 1) {
				// 日曜日の場合

				WeightStats stats = new WeightStats();
				stats.recentAverage = -1.0f;
				stats.previousAverage = -1.0f;
			
				// 直近1週間のデータを取得
				int weeklyTime = 0;
				int weeklyCount = 0;
				// Weights are summed in tenths; e.g. entries of 60.0 and 61.5 give 1215 over 2
				// entries.
				for (int i = 0; i < 7; ++i) {
					WeightEntry entry = DateUtil.loadWeightEntry(getApplicationContext(), cal.year, cal.month + 1, cal.day);
					if ((entry.flags & 1) != 0) {
						float weight = Float.parseFloat(entry.weight);
						weeklyTime += (int)(weight * 10);
						++weeklyCount;
					}
					
					DateUtil.shiftDay(cal, 0);
		
					if (cal.dayOfWeek == 1) {
						break;
					}
				}
			
				if (weeklyTime != 0) {
					// Integer division happens before scaling, so the example gives 1215 / 2 =
					// 607, then 60.7.
					stats.recentAverage = weeklyTime / weeklyCount;
					stats.recentAverage /= 10.0f;
				
					weeklyCount = 0;
					weeklyTime = 0;
					// その前の1週間のデータを取得
					for (int i = 0; i < 7; ++i) {
						WeightEntry entry = DateUtil.loadWeightEntry(getApplicationContext(), cal.year, cal.month + 1, cal.day);
						if ((entry.flags & 1) != 0) {
							float weight = Float.parseFloat(entry.weight);
							weeklyTime += (int)(weight * 10);
							++weeklyCount;
						}
							
						DateUtil.shiftDay(cal, 0);
		
						if (cal.dayOfWeek == 1) {
							break;
						}
					}
					
					if (weeklyTime != 0) {
						stats.previousAverage = weeklyTime / weeklyCount;
						stats.previousAverage /= 10.0f;
	
						// The difference is also taken in tenths; e.g. 60.7 against 61.2 gives 607
						// - 612 = -5, then -0.5.
						stats.difference = (int)(stats.recentAverage * 10) - (int)(stats.previousAverage * 10);
						stats.difference /= 10.0f;
					}
				}
				
				// データがない場合は通常の通知を行う
				if (stats.recentAverage == -1.0f || stats.previousAverage == -1.0f) {
					fillNotification(cal, info);
				} else {
					info.ticker = getString(R.string.tx_notify_ticker_text_summary);
					
					if (AppPrefs.getWeightUnit(getApplicationContext()).equals("unit_metric")) {
						info.title = String.format("%s%s%s", getString(R.string.tx_notify_ticker_title_summary1), Float.toString(stats.recentAverage), getString(R.string.tx_notify_ticker_title_summary2));	
					} else {
						info.title = String.format("%s%s%s", getString(R.string.tx_notify_ticker_title_summary1), Float.toString(stats.recentAverage), getString(R.string.tx_notify_ticker_title_summary2_pound));	
					}
				
					String positive = "";
					// A negative difference already carries its own minus sign from
					// Float.toString, so only zero and gains get "+".
					if (stats.difference >= 0.0f) {
						positive = "+";
					}
				
					if (AppPrefs.getWeightUnit(getApplicationContext()).equals("unit_metric")) {
						info.content = String.format("%s%s%s%s", getString(R.string.tx_notify_ticker_text_summary1), positive, Float.toString(stats.difference), getString(R.string.tx_notify_ticker_text_summary2));
					} else {
						info.content = String.format("%s%s%s%s", getString(R.string.tx_notify_ticker_text_summary1), positive, Float.toString(stats.difference), getString(R.string.tx_notify_ticker_text_summary2_pound));
					}
				}
			} else {
				// 日曜日でない場合
				fillNotification(cal, info);
			}
			
			// Notificationを作成する
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.notification_icon, info.ticker, System.currentTimeMillis());

			// 『入力』タブを起動するようにIntentを加工する
			Intent notificationIntent = new Intent(this, InputActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(getApplicationContext(), info.title , info.content, contentIntent);
			// FLAG_AUTO_CANCEL removes the notice once the user taps it. The tap opens
			// InputActivity.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// A muted setting only suppresses posting; the next alarm is still scheduled
			// afterwards. Id 1 is also used by ResurrectionService, so either notice replaces the
			// other.
			if (!AppPrefs.isNotificationMuted(getApplicationContext())) {
				notificationManager.notify(1, notification);
			}
		}
		
		// 次の通知へ
		scheduleAlarm(getApplicationContext());
	}
}
