/*
 * Posts the daily reminder notification when its alarm fires, then schedules the next alarm, so
 * each one-shot alarm re-arms itself. onReceive builds the texts from stored daily entries. On
 * days other than Sunday it compares the latest weight of the week with the goal and counts the
 * run of consecutive input days. On Sunday it compares this week's and last week's average weight.
 * startRememberService works out the next alert time, saves it through Store and sets an exact
 * wake-up alarm, while cancelRememberService removes that alarm; each also switches
 * StartupReceiver on or off so that boot broadcasts follow the alert state.
 */
package jp.co.solnevan.mtl.beslim.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.DateUtils;

/**
 * アラームマネージャー用のレシーバー
 * 通知を出す
 */
public class RememberReceiver extends BroadcastReceiver {
	private static final String TAG = "RememberReceiver";

	/**
	 * Fixed ID, so a new reminder replaces one still showing instead of stacking beside it.
	 */
	private static final int NOTIFICATION_ID = 1;		// アプリからの通知を区別するためのID

	/**
	 * 通知のテキストをまとめたクラス
	 */
	private class NotifyTexts {
		/** 通知バーに表示するテキスト */
		String tickerText;
		/** 通知ドロワーに表示されるタイトル */
		String content_title;
		/** 通知ドロワーに表示される本文 */
		String content_text;
	}

	// Comboを判定するための定義
	private static final int COMBO_NAME_MAX	= 10;				// コンボ名の種類
	/**
	 * Ascending lower bounds of the combo ranges: getComboName maps a count in [tbl[k], tbl[k+1])
	 * to comboNameTbl[k] and 365 or more to the last name, so the length must match COMBO_NAME_MAX
	 * and the order of setComboName.
	 */
	private static final int comboStartPosTbl[] = {2, 4, 8, 15, 30, 60, 100, 200, 300, 365};	// Comboの開始位置
	/**
	 * Rebuilt from string resources by setComboName on every getComboName call.
	 */
	private String[] comboNameTbl;			// Comboの名前

	@Override
	public void onReceive(Context context, Intent intent) {
		// startRememberService writes this ringing time, so a broadcast that arrives before it
		// posts nothing; the alarm is still re-armed at the end of this method in either case.
		if (System.currentTimeMillis() >= Store.loadSettingAlertRingingTime(context)) {
			// 鳴動時刻を過ぎていれば通知
			// 通知の内容を設定
			NotifyTexts notifyTexts = new NotifyTexts();
			// Default texts, kept unless the weight, goal or combo steps below replace them.
			notifyTexts.tickerText	= context.getString(R.string.tx_notify_ticker);
			notifyTexts.content_title	= context.getString(R.string.tx_notify_content_title);
			notifyTexts.content_text	= context.getString(R.string.tx_notify_content_text);

			// 現在日時を取得
			CalendarData	nowCalendarData = new CalendarData();	// カレンダーデータ
			CalendarUtils.getNowCalendar(nowCalendarData);
			// dayofweek holds java.util.Calendar constants; Sunday switches to the weekly summary.
			if (nowCalendarData.dayofweek != Calendar.SUNDAY) {
				// 日曜日でない場合
				getBasicNotifyTexts(context, nowCalendarData, notifyTexts);
			} else {
				// 日曜日はサマリーを表示
				WeeklyWeightData weeklyWeightData = getWeeklyWeightDataAve(context, nowCalendarData);		// 平均体重データ
				// 平均データの取得に失敗したら通常のメッセージを出す
				if ((weeklyWeightData.thisWeekWeightAverageBigDecimal.doubleValue() == -1) ||
						(weeklyWeightData.lastWeekWeightAverageBigDecimal.doubleValue() == -1)) {
					// getWeeklyWeightDataAve moved nowCalendarData back by up to two weeks, so it
					// is reset to now before the fallback texts are built from it.
					CalendarUtils.getNowCalendar(nowCalendarData);
					getBasicNotifyTexts(context, nowCalendarData, notifyTexts);
				} else {
					// 平均値のテキスト
					String aveText = CommonUtils.getUserDataToDisplayString(context, String.valueOf(weeklyWeightData.thisWeekWeightAverageBigDecimal.doubleValue()), 0);		// 体重（平均）の文字列
					notifyTexts.tickerText = context.getString(R.string.tx_notify_ticker_text_summary);
					if (Store.loadSettingUnit(context).equals("unit_metric")) {
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_ticker_title_summary1),			// 平均データ用のメッセージ
								aveText,
								context.getString(R.string.tx_notify_ticker_title_summary2));
					} else if (Store.loadSettingUnit(context).equals("unit_stone")) {
						aveText = getPound2StonePoundString(aveText, false);
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_ticker_title_summary1),			// 平均データ用のメッセージ
								aveText,
								context.getString(R.string.tx_notify_ticker_title_summary2_stone));
					} else {
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_ticker_title_summary1),			// 平均データ用のメッセージ
								aveText,
								context.getString(R.string.tx_notify_ticker_title_summary2_pound));
					}
					// 小数点表示切替設定
					if (Store.loadDecimalPointType(context).equals("comma")){
						// Only the first '.' in the assembled title is swapped, e.g. 60.5 becomes
						// 60,5.
						notifyTexts.content_title = notifyTexts.content_title.replaceFirst("\\.", ",");
					}

					String avePlusMinus = "";
					// Zero and gains get an explicit '+', while a loss keeps the minus carried in
					// the formatted number, e.g. 0.25 shows as +0.25 and -0.75 keeps its own sign.
					if(weeklyWeightData.averageDiffBigDecimal.floatValue() >= 0) {
						avePlusMinus = "+";
					}
					// averageDiffBigDecimal is set here, because getWeeklyWeightDataAve fills it
					// whenever both averages passed the -1 check above.
					String aveDiffText = CommonUtils.getUserDataToDisplayString(context, String.valueOf(weeklyWeightData.averageDiffBigDecimal), 0);
					if (Store.loadSettingUnit(context).equals("unit_metric")) {
						notifyTexts.content_text = String.format("%s%s%s%s",
								context.getString(R.string.tx_notify_ticker_text_summary1),			// 比較データ用のメッセージ
								avePlusMinus,
								aveDiffText,
								context.getString(R.string.tx_notify_ticker_text_summary2));
					} else if (Store.loadSettingUnit(context).equals("unit_stone")) {
						aveDiffText = getPound2StonePoundString(aveDiffText, false);
						notifyTexts.content_text = String.format("%s%s%s%s",
								context.getString(R.string.tx_notify_ticker_text_summary1),			// 比較データ用のメッセージ
								avePlusMinus,
								aveDiffText,
								context.getString(R.string.tx_notify_ticker_text_summary2_stone));
					} else {
						notifyTexts.content_text = String.format("%s%s%s%s",
								context.getString(R.string.tx_notify_ticker_text_summary1),			// 比較データ用のメッセージ
								avePlusMinus,
								aveDiffText,
								context.getString(R.string.tx_notify_ticker_text_summary2_pound));
					}

					// 小数点表示切替設定
					if (Store.loadDecimalPointType(context).equals("comma")){
						notifyTexts.content_text = notifyTexts.content_text.replaceFirst("\\.", ",");
					}

				}
			}

			// 通知を発行
			NotificationManager		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification			notification;
			// The date text and the custom layout below are shown only by the pre-Android-O and
			// legacy notification paths, which use contentView; the Android O branch uses plain
			// title and text.
			String notifyDateText = DateUtils.getNotifyDateText(context, System.currentTimeMillis());
			// 通知の表示内容を設定
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
			contentView.setTextViewText(R.id.notify_title_text, notifyTexts.content_title);
			contentView.setTextViewText(R.id.notify_content_text, notifyTexts.content_text);
			contentView.setTextViewText(R.id.notify_date_text, notifyDateText);
			contentView.setImageViewResource(R.id.notify_icon, R.drawable.notify_circle_icon);

			// Notificationタップ時に呼び出されるActivityを登録
			Intent runIntent = new Intent(context, InputActivity.class);
			// InputActivity receives both boolean extras as true when it is opened from this
			// notification.
			runIntent.putExtra("INTENT_KEY_PASSCODE_VIEW", true);
			// 通知からの起動であることを示すフラグを設定する
			runIntent.putExtra("INTENT_KEY_BOOT_FROM_NOTIFICATION", true);
			// FLAG_CANCEL_CURRENT replaces any older pending intent for the same activity, so a
			// tap always carries these extras; FLAG_IMMUTABLE is required on recent Android
			// versions.
			PendingIntent appIntent = PendingIntent.getActivity(context, 0, runIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				// From Android O a channel is needed, and it is created before notify below;
				// creating an existing channel ID again keeps the user's settings for it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel channel	= new NotificationChannel("recstyle_daily_channel", "\u30c7\u30a4\u30ea\u30fc\u901a\u77e5", NotificationManager.IMPORTANCE_HIGH);
					// OREO(API 26)以降の通知チャンネルはNotificationCompatクラスで作る
					notification = new NotificationCompat.Builder(context, "recstyle_daily_channel")
							.setContentIntent(appIntent)
							.setTicker(notifyTexts.tickerText)
							.setSmallIcon(R.drawable.notification_icon)
							.setContentTitle(notifyTexts.content_title)
							.setContentText(notifyTexts.content_text)
							.setWhen(System.currentTimeMillis())
							.build();
					notificationManager.createNotificationChannel(channel);
				} else {
					// Class.forName throws ClassNotFoundException when Notification.Builder is
					// absent, which sends control to the legacy constructor in the catch block.
					Class.forName("android.app.Notification$Builder");
					notification = new Notification.Builder(context)
							.setContentIntent(appIntent)
							.setContent(contentView)
							.setSmallIcon(R.drawable.notification_icon)
							.setTicker(notifyTexts.tickerText)
							.setWhen(System.currentTimeMillis())
							.getNotification();
				}
			} catch (ClassNotFoundException e) {
				// Notification.Builderが無い場合
				 notification = new Notification(R.drawable.notification_icon, notifyTexts.tickerText, System.currentTimeMillis());
				 notification.contentIntent = appIntent;
				 notification.contentView = contentView;
			}
			// 通知はタップされたら消す
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 初回起動設定フラグが立っていない場合のみ通知する
			if (!Store.loadFirstBootSettingFlag(context)) {
				// The analytics event is counted only when a notification is actually posted.
				notificationManager.notify(NOTIFICATION_ID, notification);
				// Firebase Analytics(プッシュ通知の実施回数)
				FirebaseAnalyticsAccessor.sendEvent("push", null);
			}
		}

		// Runs whether or not a notification was posted: the alarm is one-shot, so without this
		// call no further reminder would ever be scheduled.
		startRememberService(context);

	}

	/**
	 * アラートの初期（直近の体重）から通知する内容のセット
	 * @param context
	 * @param nowCalendarData
	 * @param notifyTexts
	 */
	private void getBasicNotifyTexts(Context context, CalendarData nowCalendarData, NotifyTexts notifyTexts) {
		// 体重を取得
		String recentlyWeight = getRecentlyWeight(context, nowCalendarData);		// 今日から遡った直近の入力データ

		// 目標体重と比較して大きい場合そのことを通知メッセージとして表示
		if (recentlyWeight != null) {
			// Title and ticker are changed only when a recent weight and a non-empty goal both
			// exist; otherwise the defaults set by the caller remain.
			String goalWeight = Store.loadSettingWeightGoal(context, true);
			if (!goalWeight.equals("")) {
				// Both strings must parse as decimal numbers, or the BigDecimal constructor throws
				// NumberFormatException.
				BigDecimal recentlyWeightBigDecimal = new BigDecimal(recentlyWeight);
				BigDecimal goalWeightBigDecimal = new BigDecimal(goalWeight);

				// Example: recent 62.4 against goal 60.0 shows a remaining 2.4; 59.5 against 60.0
				// takes the goal-reached branch with 0.5, and an exact match also goes there with
				// 0.
				if (recentlyWeightBigDecimal.doubleValue() > goalWeightBigDecimal.doubleValue()) {
					String restText = CommonUtils.getUserDataToDisplayString(context, String.valueOf(recentlyWeightBigDecimal.subtract(goalWeightBigDecimal).toString()), 0);
					notifyTexts.tickerText = context.getString(R.string.tx_notify_ticker_basic);
					if (Store.loadSettingUnit(context).equals("unit_metric")) {
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_title_basic1),			// 比較データ用のメッセージ
								restText,
								context.getString(R.string.tx_notify_title_basic2));
					} else if (Store.loadSettingUnit(context).equals("unit_stone")) {
						restText = getPound2StonePoundString(restText, false);
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_title_basic1),			// 比較データ用のメッセージ
								restText,
								context.getString(R.string.tx_notify_title_basic2_stone));
					} else {
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_title_basic1),			// 比較データ用のメッセージ
								restText,
								context.getString(R.string.tx_notify_title_basic2_pound));
					}

					// 小数点表示切替設定
					if (Store.loadDecimalPointType(context).equals("comma")){
						notifyTexts.content_title = notifyTexts.content_title.replaceFirst("\\.", ",");
					}

					notifyTexts.content_text = context.getString(R.string.tx_notify_content_text);
				} else {
					// 目標達成の場合はこちらのテキスト設定処理に移る
					String goalText = CommonUtils.getUserDataToDisplayString(context, String.valueOf(goalWeightBigDecimal.subtract(recentlyWeightBigDecimal)), 0);
					notifyTexts.tickerText = context.getString(R.string.tx_notify_ticker);
					if (Store.loadSettingUnit(context).equals("unit_metric")) {
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_ticker_title_complete1),		// 体重<=目標の場合のメッセージ
								goalText,
								context.getString(R.string.tx_notify_ticker_title_complete2));
					} else if (Store.loadSettingUnit(context).equals("unit_stone")) {
						goalText = getPound2StonePoundString(goalText, false);
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_ticker_title_complete1),		// 体重<=目標の場合のメッセージ
								goalText,
								context.getString(R.string.tx_notify_ticker_title_complete2_stone));
					} else {
						notifyTexts.content_title = String.format("%s%s%s",
								context.getString(R.string.tx_notify_ticker_title_complete1),		// 体重<=目標の場合のメッセージ
								goalText,
								context.getString(R.string.tx_notify_ticker_title_complete2_pound));
					}

					// 小数点表示切替設定
					if (Store.loadDecimalPointType(context).equals("comma")){
						notifyTexts.content_title = notifyTexts.content_title.replaceFirst("\\.", ",");
					}

					notifyTexts.content_text = context.getString(R.string.tx_notify_content_text);
				}
			}
		}
		// Comboを取得
		int comboCount = getComboCount(context);

		// content_text is decided here in every case, replacing whatever was set above; a run of 0
		// or 1 days gives the plain default text.
		if (comboCount <= 1) {
			notifyTexts.content_text = context.getString(R.string.tx_notify_content_text);
		} else {
			// コンボ名
			String comboName = getComboName(context, comboCount);
			// Example: a 5-day run gives the second combo name, then the text before the number,
			// 5, and the two closing strings.
			if (comboName != null) {
				notifyTexts.content_text = String.format( "%s %s%d%s%s",
						comboName,
						context.getString(R.string.tx_notify_text_basic_before),
						comboCount,
						context.getString(R.string.tx_notify_text_basic),
						context.getString(R.string.tx_notify_text_basic_end_string));
			} else {
				notifyTexts.content_text = String.format( "%s%d%s%s",
						context.getString(R.string.tx_notify_text_basic_before),
						comboCount,
						context.getString(R.string.tx_notify_text_basic),
						context.getString(R.string.tx_notify_text_basic_end_string));
			}
		}
	}

	/**
	 * 指定日から遡った直近の入力データを取得する
	 * @param context
	 * @return 直近の入力データ
	 */
	private String getRecentlyWeight(Context context, CalendarData nowCalendarData) {
		// Searches back from today through Monday of the same week (from a Sunday, through the
		// previous Monday), returning the first stored weight or null when none is found; it moves
		// the caller's nowCalendarData as it goes.
		for (int i = 0; i < 7; i++) {
			//データベースから取り出すデータのキー指定
			DailyUserData	dailyUserData = DataControler.getDailyUserData(context, nowCalendarData.year, nowCalendarData.month + 1, nowCalendarData.day);

			// The lowest bit of data_writed_bit marks a day that has a weight entry; every lookup
			// in this file uses this test.
			if ((dailyUserData.data_writed_bit & 1) != 0) {
				return dailyUserData.weight;
			}

			// 1日前のデータを判定する
			CalendarUtils.updateCalendar(nowCalendarData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);

			// 日曜日だったら終了（週内のデータのみ判定）
			if (nowCalendarData.dayofweek == Calendar.SUNDAY) {
				// The check follows the step back, so a Sunday is read only when it is the
				// starting day.
				break;
			}
		}
		return null;
	}

	/**
	 * 過去1週間の体重の平均値と、1つ前の週間の体重の平均値と、それらの差分値をまとめたデータ
	 * 日曜から遡った現在の週間、その1週間前の体重の平均値、その差分値を取得する
	 * 初めの週などで平均が取れない場合、値は-1を入れる
	 *
	 */
	private class WeeklyWeightData {
		/**
		 * Scale 2 after division; -1 marks a week without data, and the difference below stays
		 * null unless both weeks have an average.
		 */
		BigDecimal		thisWeekWeightAverageBigDecimal;	// 現在の週の平均値
		BigDecimal		lastWeekWeightAverageBigDecimal;	// 1週間前の平均値
		BigDecimal		averageDiffBigDecimal;			// 平均値の差
	}
	/**
	 * 日曜から遡った現在の週間、その1週間前の体重の平均値、その差分値を取得する
	 * @param context
	 * @param todayCalendarData 今日のカレンダーデータ
	 * @return
	 */
	private WeeklyWeightData getWeeklyWeightDataAve(Context context, CalendarData todayCalendarData) {
		// Both averages start at -1, the marker onReceive tests before it uses any of these
		// values.
		WeeklyWeightData weeklyWeightData = new WeeklyWeightData();
		weeklyWeightData.thisWeekWeightAverageBigDecimal = new BigDecimal(-1);
		weeklyWeightData.lastWeekWeightAverageBigDecimal = new BigDecimal(-1);

		// 日付を固定
		int year = todayCalendarData.year;
		// The passed calendar is itself stepped back day by day, so the caller sees it up to two
		// weeks earlier afterwards; these locals copy its current date for each lookup.
		int month = todayCalendarData.month;
		int day = todayCalendarData.day;

		// 日曜から遡った現在の週
		BigDecimal totalWeightBigDecimal	= new BigDecimal(0);	//合計体重の初期値
		int	dataCount = 0;			// 平均を取るデータの個数

		// Called on a Sunday, this loop reads that Sunday back to Monday, seven days, and stops
		// with the calendar on the previous Sunday, where the second loop starts.
		for (int i = 0; i < 7; i++) {
			DailyUserData	dailyUserData = DataControler.getDailyUserData(context, year, month + 1, day);

			// なんかデータが入っている場合加算、データ数もカウント
			if ((dailyUserData.data_writed_bit & 1) != 0) {
				totalWeightBigDecimal  = totalWeightBigDecimal.add(new BigDecimal(dailyUserData.weight));

				dataCount ++;
			}

			// 前の日のデータを見るように日付の変更
			CalendarUtils.updateCalendar(todayCalendarData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);

			// 日付を元に戻す
			year = todayCalendarData.year;
			month = todayCalendarData.month;
			day = todayCalendarData.day;

			// 日曜日だったら終了（週内のデータのみ判定）
			if (todayCalendarData.dayofweek == Calendar.SUNDAY) {
				break;
			}
		}

		// データがが0個の場合平均は計算できない
		if (totalWeightBigDecimal.doubleValue() == 0) {
			return weeklyWeightData;
		}
		// 平均を取る
		weeklyWeightData.thisWeekWeightAverageBigDecimal = totalWeightBigDecimal.divide(new BigDecimal(dataCount), 2, BigDecimal.ROUND_HALF_UP);

		// 1週間前の体重の取得
		totalWeightBigDecimal	= new BigDecimal(0);	//合計体重の初期値
		dataCount = 0;			// 平均を取るデータの個数

		// Reads the previous Sunday back to its Monday in the same way.
		for (int i = 0; i < 7; i++) {
			DailyUserData	dailyUserData = DataControler.getDailyUserData(context, year, month + 1, day);

			// なんかデータが入っている場合加算、データ数もカウント
			if ((dailyUserData.data_writed_bit & 1) != 0) {
				totalWeightBigDecimal = totalWeightBigDecimal.add(new BigDecimal(dailyUserData.weight));
				dataCount ++;
			}

			// 前の日のデータを見るように日付の変更
			CalendarUtils.updateCalendar(todayCalendarData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);

			// 日付を元に戻す
			year = todayCalendarData.year;
			month = todayCalendarData.month;
			day = todayCalendarData.day;

			// 日曜日だったら終了（週内のデータのみ判定）
			if (todayCalendarData.dayofweek == Calendar.SUNDAY) {
				break;
			}
		}

		// データがが0個の場合平均は計算できない
		if (totalWeightBigDecimal.doubleValue() == 0) {
			return weeklyWeightData;
		}
		// 平均を取る
		weeklyWeightData.lastWeekWeightAverageBigDecimal = totalWeightBigDecimal.divide(new BigDecimal(dataCount), 2, BigDecimal.ROUND_HALF_UP);

		// 平均値の差を取る
		weeklyWeightData.averageDiffBigDecimal = weeklyWeightData.thisWeekWeightAverageBigDecimal.subtract(weeklyWeightData.lastWeekWeightAverageBigDecimal);

		return weeklyWeightData;
	}

	/**
	 * アラームマネージャーにより通知の起動設定
	 * @param context
	 */
	public static void startRememberService(Context context) {
		// StartupReceiver is enabled even when alerts are off, before the early return below, so
		// boot broadcasts keep reaching it; DONT_KILL_APP keeps the running process alive through
		// the change.
		ComponentName receiver = new ComponentName(context, StartupReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		TimeZone tz = TimeZone.getDefault();
		// タイムゾーンがサマータイムを使用するかどうかを取得
		boolean isUseDaylightTime = tz.useDaylightTime();
		// 現在サマータイム期間中か確認
		boolean nowInDaylightTime = tz.inDaylightTime(new Date());
		// サマータイム開始時のオフセット調整済みフラグをロード
		boolean isDaylightTimeFirstAdjustFlag = Store.loadDaylightTimeFirstAdjustFlag(context);
		// Once daylight time has ended, the adjusted flag is cleared so that the next start of
		// daylight time can be adjusted again.
		if (isUseDaylightTime && !nowInDaylightTime && isDaylightTimeFirstAdjustFlag) {
			// サマータイム期間外になったら調整済みフラグをオフにする
			Store.saveDaylightTimeFirstAdjustFlag(context, false);
			isDaylightTimeFirstAdjustFlag = false;
		}


		// アラート設定がオフの場合はアラームをかけない
		if (!Store.loadSettingAlert(context)) return;

		//  通知発行時に作動するレシーバーを登録
		Intent intent = new Intent(context, RememberReceiver.class);
		// The same explicit intent and request code -1 are used by cancelRememberService and
		// StartupReceiver, so all of them address one pending broadcast and a new alarm replaces
		// the earlier one.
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
		// Hour and minute come from the stored alert time; seconds are zeroed so the alarm fires
		// on the minute.
		alertCalData.hour = Store.loadSettingAlertTimeHour(context);
		alertCalData.minute = Store.loadSettingAlertTimeMinute(context);
		alertCalData.second = 0;

		// nowTimeHms and settingTime are both built with getCalData2MSec_hms on today's date, so
		// the comparison below tells whether today's alert time has passed.
		long settingTime = CalendarUtils.getCalData2MSec_hms(alertCalData);	// 設定時刻
		// サマータイム開始直後で未調整の場合は、そのずれ分をオフセットとする
		int offset = 0;
		// Only on the first day of daylight time, when today's set time was still standard time and
		// not yet adjusted: the next day's alarm is pulled earlier by the DST saving, e.g. 3600000 ms.
		if (isUseDaylightTime && nowInDaylightTime &&
			!tz.inDaylightTime(new Date(settingTime)) &&		// 今日の設定時刻はサマータイムではない
			!isDaylightTimeFirstAdjustFlag) {		// 調整済みフラグがない
			offset = tz.getDSTSavings();		// サマータイムのずれ（ミリ秒）
		}
		// Example: alert 07:00 and now 21:30 give tomorrow's 07:00, settingTime plus 86400000 ms;
		// at exactly 07:00 the alarm also moves to tomorrow because the test is >=.
		if (nowTimeHms >= settingTime) {
			// 設定時刻が現在時刻以前の場合は翌日の設定時刻
			settingTime += 86400000L;
			// サマータイムのオフセットをアラートに反映させる
			if (offset > 0) {
				// The saved flag stops later calls in the same daylight period from subtracting
				// again, until it is cleared above after daylight time ends.
				settingTime -= offset;
				// オフセットを適用したので調整済みフラグを保存しておく
				Store.saveDaylightTimeFirstAdjustFlag(context, true);
			}

		}

		// 次回の鳴動時刻を保存してアラームを設定
		Store.saveSettingAlertRingingTime(context, settingTime);
		// setExactAndAllowWhileIdle can fire even in Doze idle mode; the ringing time saved just
		// before is what onReceive compares with the current time.
		alm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, settingTime, pendingIntent);
		Store.saveSettingAlertStartedFlag(context, true);
	}

	/**
	 * アラーム開始済みアラームを停止
	 * @param context
	 */
	public static void cancelRememberService(Context context) {
		// Boot broadcasts no longer reach StartupReceiver after this, and the pending intent is
		// built exactly as in startRememberService so that AlarmManager.cancel matches the
		// scheduled alarm.
		ComponentName receiver = new ComponentName(context, StartupReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		Intent intent = new Intent(context, RememberReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager	alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		// アラームが開始済みとした保存内容を更新
		Store.saveSettingAlertStartedFlag(context, false);
	}

	/**
	 * 今日から遡って連続して入力の有る日数をカウントする
	 * 今日の入力が無い場合は昨日から数える
	 * @param context
	 * @return	コンボ数を返す
	 */
	private int getComboCount(Context context) {
		// Counts consecutive days with an entry going back from today; a missing entry today is
		// skipped, but one on any earlier day ends the loop, its only exit. Example: no entry
		// today, entries yesterday and the day before, none three days ago gives 2.
		CalendarData	nowCalendarData = new CalendarData();	// カレンダーデータ
		CalendarUtils.getNowCalendar(nowCalendarData);
		int	comboCount = 0;		// コンボの数
		boolean noInput = false;		// 今日の判定が済んだかどうか
		for (int i = 0;; i++){
			DailyUserData	dailyUserData = DataControler.getDailyUserData(context, nowCalendarData.year, nowCalendarData.month + 1, nowCalendarData.day);
			// データあり
			if ((dailyUserData.data_writed_bit & 1) != 0) {
				comboCount++;
			} else {
				if (noInput) break;		// 今日以外でデータなしなら終わり
			}
			// True after the first pass, so only today's missing entry is passed over.
			noInput = true;

			// 今日から遡って
			CalendarUtils.updateCalendar(nowCalendarData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
		}
		return comboCount;
	}

	/**
	 * Combo数の名前を取得する
	 * @param context
	 * @param comboCount
	 * @return
	 */
	private String getComboName(Context context, int comboCount) {
		// Maps comboCount through the ranges of comboStartPosTbl: 2-3 gives index 0, 4-7 index 1,
		// 8-14 index 2, and so on up to 300-364 at index 8.
		setComboName(context);		// Comboの名前を設定

		String		comboName = null;

		int comboNameIndex = 0;
		int i = 0;

		// Comboの設定値でindexを決める
		if (comboCount >= comboStartPosTbl[0]) {
			// i and comboNameIndex step together, so the chosen name index is one below the bound
			// that first exceeds the count. Example: 20 passes the bounds 4, 8 and 15, then 20 <
			// 30 at i=4 picks index 3.
			for (i = 1; i < comboStartPosTbl.length; i++,comboNameIndex++) {
				if (comboCount < comboStartPosTbl[i]) {
					comboName = comboNameTbl[comboNameIndex];
					break;
				}
			}
		}
		// i reaches the table length only when no bound exceeded the count, that is 365 or more,
		// with comboNameIndex then at 9, the last name; a count below 2 leaves i at 0 and returns
		// null.
		if (i == comboStartPosTbl.length) {
			comboName = comboNameTbl[comboNameIndex];
		}
		return comboName;
	}

	/**
	 * Combo数の名前の文字列を設定
	 */
	private void setComboName(Context context) {
		// The index order must follow comboStartPosTbl, since getComboName picks names by range
		// position.
		comboNameTbl = new String[COMBO_NAME_MAX];

		comboNameTbl[0] = context.getString(R.string.tx_notify_combo_Good);
		comboNameTbl[1] = context.getString(R.string.tx_notify_combo_Nice);
		comboNameTbl[2] = context.getString(R.string.tx_notify_combo_Great);
		comboNameTbl[3] = context.getString(R.string.tx_notify_combo_Cool);
		comboNameTbl[4] = context.getString(R.string.tx_notify_combo_Excellent);
		comboNameTbl[5] = context.getString(R.string.tx_notify_combo_Wonderful);
		comboNameTbl[6] = context.getString(R.string.tx_notify_combo_Marvellous);
		comboNameTbl[7] = context.getString(R.string.tx_notify_combo_Amazing);
		comboNameTbl[8] = context.getString(R.string.tx_notify_combo_Fantastic);
		comboNameTbl[9] = context.getString(R.string.tx_notify_combo_Unbelievable);
	}

	/**
	 * 通知やウィジェットの表示用に、ポンドからストーンに直した文字列を取得する
	 * @param pound2StonePound
	 * @param isWithSign
	 * @return
	 */
	public static String getPound2StonePoundString(String pound2StonePound, boolean isWithSign) {
		// With isWithSign true, only a leading '-' gives a minus, and every other input, zero
		// included, gets '+'; with it false, no sign is added.
		String poundSign = "";
		if (isWithSign) {
			int minus = pound2StonePound.indexOf("-");		// -がなかったらプラスにしてしまう
			if (minus == 0) {
				poundSign = "-";
			} else {
				poundSign = "+";
			}
		}
		//  ポンドをストーンに合わせて表示を変える
		String poundString = CommonUtils.getPoundToStoneString(pound2StonePound);	// ストーン部分
		String restPoundString = CommonUtils.getPoundToRemainderStonePoundString(pound2StonePound);	// 余りポンド部分
		// マイナスが二つ表記される場合を回避
		restPoundString = restPoundString.replaceAll("-", "");
		// A stone part of "0" is left out, so only pounds are shown; otherwise both appear, e.g.
		// "1st 3lb" when the helpers return "1" and "3".
		if (!poundString.equals("0")) {
			return String.format("%s%sst %slb", poundSign, poundString, restPoundString);
		} else {
			return String.format("%s%slb", poundSign, restPoundString);
		}
	}

}
