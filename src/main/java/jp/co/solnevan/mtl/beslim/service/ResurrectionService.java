/*
 * Builds and posts a daily reminder notification for users who have stopped recording their
 * weight, and keeps that reminder scheduled through AlarmManager. startResurrectionService stores
 * the next 20:00 firing time and sets an exact alarm that starts this service. When it runs,
 * onHandleIntent checks that stored time. It picks the default or goal-achieved wording from the
 * latest recorded weight, posts only when the run of days without weight is a positive multiple of
 * seven, and then always reschedules itself. cancelResurrectionService builds the same
 * PendingIntent so the alarm can be removed, and it clears the started flag that
 * startResurrectionService sets.
 */
package jp.co.solnevan.mtl.beslim.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.math.BigDecimal;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.receiver.RememberReceiver;
import jp.co.solnevan.mtl.beslim.receiver.StartupReceiver;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;

/**
 * 復活アラートサービスクラス.
 */
public class ResurrectionService extends IntentService {
    
    /**
     * Also serves as the worker thread name passed to IntentService in the constructor.
     */
    private static final String TAG = ResurrectionService.class.getSimpleName();
    
    /** 空日数の間隔 */
    private static final int INTERVAL_OF_EMPTY_DAYS = 7;
    
    /** この復活アラートに使用するnotification id */
    private static final int NOTIFICATION_ID = 1;
    
    /** 通知時間 */
    private static final int NOTIFICATION_TIME = 20;
    
    /** 通知分 */
    private static final int NOTIFICATION_MINUTE = 0;
    
    /** インターバルカウント最大値 */
    private static final int INTERVAL_MAX_COUNT = 200;
    
    /**
     * コンストラクタ.
     */
    public ResurrectionService() {
        super(TAG);
    }
    
    /*
     * (non Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        // Runs only once the stored ringing time has been reached, so an early start shows nothing
        // but still reschedules at the end. The default texts below are used unless the
        // achievement branch replaces them.
        if(System.currentTimeMillis() >= Store.loadSettingResurrectionAlertRingingTime(getApplicationContext())){
            NotifyTexts notifyTexts = new NotifyTexts();
            notifyTexts.tickerText = getString(R.string.tx_resurrection_ticker);
            notifyTexts.content_title = getString(R.string.tx_resurrection_content_title);
            notifyTexts.content_text = getString(R.string.tx_resurrection_content_text);
            
            // 今日の日付のカレンダーデータ作成
            CalendarData nowCalendarData = new CalendarData();
            CalendarUtils.getNowCalendar(nowCalendarData);
            
            // 復活アラートメッセージを定める
            
            // 直近の体重データをデータベースより取得します.
            String recentlyWeightStr = getRecentlyWeight(nowCalendarData);
            
            // null means no weight was recorded within the last INTERVAL_MAX_COUNT days, so the
            // default wording stays.
            if(recentlyWeightStr != null){
                // 1回でも体重データが入力されている場合の無視以外の処理
                String goalWeightValue = Store.loadSettingWeightGoal(getApplicationContext(), true);
                
                // An empty goal means none is set, and the default wording is kept.
                if(!goalWeightValue.equals("")){
                    BigDecimal recentlyWeightNBD = new BigDecimal(recentlyWeightStr);
                    BigDecimal goalWeightNBD = new BigDecimal(goalWeightValue);
                    
                    // 目標値に体重が達成している場合のみ
                    if(recentlyWeightNBD.doubleValue() <= goalWeightNBD.doubleValue()){
                        // 達成本文
                        
                        String thanksPoundText = recentlyWeightNBD.subtract(goalWeightNBD).toString();

                        thanksPoundText = CommonUtils.getUserDataToDisplayString(getApplicationContext(), thanksPoundText, 0);
                        
                        notifyTexts.tickerText = getString(R.string.tx_notify_ticker);
                        
                        // タイトル・テキスト
                        if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
                            notifyTexts.content_title = String.format("%s%s%s", getString(R.string.tx_resurrection_content_title_complete1), thanksPoundText, getString(R.string.tx_resurrection_content_title_complete2));
                        } else if (Store.loadSettingUnit(getApplicationContext()).equals("unit_stone")) {
                            // For the stone unit the pound difference is converted to
                            // stone-and-pound text before it goes into the title.
                            thanksPoundText = RememberReceiver.getPound2StonePoundString(thanksPoundText, false);
                            notifyTexts.content_title = String.format("%s%s%s", getString(R.string.tx_resurrection_content_title_complete1), thanksPoundText, getString(R.string.tx_resurrection_content_title_complete2_stone));
                        } else {
                            notifyTexts.content_title = String.format("%s%s%s", getString(R.string.tx_resurrection_content_title_complete1), thanksPoundText, getString(R.string.tx_resurrection_content_title_complete2_pound));
                        }
                        if (Store.loadDecimalPointType(getApplicationContext()).equals("comma")) {
                            // Only the first period in the assembled title becomes a comma. For
                            // example, "...-1.6..." becomes "...-1,6...".
                            notifyTexts.content_title = notifyTexts.content_title.replaceFirst("\\.", ",");
                        }
                        notifyTexts.content_text = getString(R.string.tx_resurrection_content_text_complete);
                    }
                }
            }
            
            // Texts are prepared on every run, but a notification is posted only on a reminder
            // day.
            if(hasReachedResurrectionDate(getApplicationContext()) == true){
                // 復活アラートを出すべきとき
                
                // 把握した復活アラート情報をもとに通知を行います
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                
                // Android 8+ shows only notifications posted on an existing channel: the daily one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Calling this on every run does not duplicate the channel, because a channel
                    // with an existing id is not created again.
                    notificationManager.createNotificationChannel(new NotificationChannel("recstyle_daily_channel", "\u30c7\u30a4\u30ea\u30fc\u901a\u77e5", NotificationManager.IMPORTANCE_HIGH));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "recstyle_daily_channel");
                
                // Common parameter
                int smallIcon = R.drawable.notification_icon;
                
                // Set Notification parameter
                builder.setSmallIcon(smallIcon);
                builder.setTicker(notifyTexts.tickerText);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(notifyTexts.content_title);
                builder.setContentText(notifyTexts.content_text);
                // Tapping the notification removes it.
                builder.setAutoCancel(true);
                
                // タップされた場合の動作について定義を行います
                Intent intentInput = new Intent(this, InputActivity.class);
                intentInput.putExtra("INTENT_KEY_PASSCODE_VIEW", true);
                intentInput.putExtra("INTENT_KEY_BOOT_FROM_NOTIFICATION", true);
                // FLAG_CANCEL_CURRENT replaces any earlier tap intent with request code 0.
                // FLAG_IMMUTABLE meets the mutability-flag rule of newer Android versions.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        intentInput,
                        PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
                // 初回起動時に復活アラート起動フラグセット前にサービスが起動しているケースは無視する
                if(Store.loadFirstBootSettingFlag(getApplicationContext()) == false){
                    // The fixed id 1 makes each new reminder replace the previous one rather than
                    // stack with it.
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        }
        // Runs whether or not a notification was shown, so the alarm chain always continues to the
        // next 20:00.
        startResurrectionService(getApplicationContext());
    }
    
    /**
     * 復活アラートをPendingIntentにセットします.
     * @param context Context
     */
    public static void startResurrectionService(Context context) {
        
        // When the stored alert setting is true, nothing is scheduled and the started flag is left
        // unchanged.
        if (Store.loadSettingAlert(context) == true) {
            return;
        }
        // StartupReceiver, which cancelRememberService disables, sets this check again after a reboot.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, StartupReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        
        // Request code -1 and the explicit service intent must match cancelResurrectionService
        // exactly, or its cancel would miss this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                -1, 
                new Intent(context, ResurrectionService.class),
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // 現在時刻のカレンダーデータを取得
        
        CalendarData nowCalData = new CalendarData();
        
        CalendarUtils.getMSec2CalData(System.currentTimeMillis(), nowCalData); 
        
        // Both times go through the same conversion, so the comparison below is made on one scale.
        long nowCalMSec = CalendarUtils.getCalData2MSec_hms(nowCalData);
        
        // 本日分の基準時刻を設定
        CalendarData setCalData = new CalendarData();
        setCalData.year = nowCalData.year;
        setCalData.month = nowCalData.month;
        setCalData.day = nowCalData.day;
        setCalData.hour = NOTIFICATION_TIME;
        setCalData.minute = NOTIFICATION_MINUTE;
        setCalData.second = 0;
        long setCalMSec = CalendarUtils.getCalData2MSec_hms(setCalData);
        
        // 現在時刻が本日の基準時刻以降か？
        if(nowCalMSec >= setCalMSec){
            // trueの場合基準時刻を明日とする
            CalendarUtils.getXDaysFeature(nowCalData, setCalData, 1);
            setCalData.hour = NOTIFICATION_TIME;
            setCalData.minute = NOTIFICATION_MINUTE;
            setCalData.second = 0;
            setCalMSec = CalendarUtils.getCalData2MSec_hms(setCalData);
        }
        
        // 復活時間を設定
        Store.saveSettingResurrectionAlertRingingTime(context, setCalMSec);
        
        // AlarmManagerにPendingIntent登録
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, setCalMSec, pendingIntent);
        
        // 復活アラート起動フラグセット
        Store.saveSettingResurrectionAlertStartedFlag(context, true);
    }
    
    /**
     * 復活アラートをキャンセルする. 
     * @param context Context
     */
    public static void cancelResurrectionService(Context context) {
        // Rebuilt with identical intent, request code and flags so that AlarmManager.cancel
        // matches the alarm set by startResurrectionService.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                -1, 
                new Intent(context, ResurrectionService.class),
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // 復活アラート起動フラグリセット
        Store.saveSettingResurrectionAlertStartedFlag(context, false);
    }
    
    /**
     * 復活アラートを発動する時間に達しているかを返すメソッド
     * @param context Context
     * @return 復活アラートを発動する日であればtrue
     */
    private boolean hasReachedResurrectionDate(Context context){
        // 今日から遡って体重データが入力されていない日付が続いている日数を数えます.
        
        // 今日の日付を取得します
        CalendarData nowCal = new CalendarData();
        CalendarUtils.getNowCalendar(nowCal);

        // Counts consecutive days without a weight record, starting with today.
        int intervalCnt = 0;
        
        // weight flagが立っていればその日の時点でカウントを終了します.
        for(int day=0; day<INTERVAL_MAX_COUNT; day++){
            // The lookup takes a month one higher than the value held in CalendarData.
            DailyUserData dailyUserData = DataControler.getDailyUserData(getApplicationContext(), nowCal.year, nowCal.month + 1, nowCal.day);
            
            // Bit 1 of data_writed_bit marks that weight was recorded for that day.
            if((dailyUserData.data_writed_bit & 1) != 0){
                // 体重データが記録されているときのみカウント終了
                break;
            }
            
            intervalCnt++;
            // 一日前に遡る
            CalendarUtils.updateCalendar(nowCal, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
            
        }
        
        // If all 200 days are empty, no history is assumed and no reminder is sent.
        if(intervalCnt == INTERVAL_MAX_COUNT){
            // 履歴が存在しないと判定します(新規登録ユーザーと判断)
            return false;
        }else{
            // 再アラート実行するのはintervalCntがINTERVAL_OF_EMPTY_DAYSの倍数の日のみ
            if(intervalCnt != 0 && intervalCnt%INTERVAL_OF_EMPTY_DAYS == 0){
                // 復活アラートを実行する日である場合のみtrue
                return true;
            }else{
                return false;
            }
        }
    }
    
    /**
     * 指定日から遡って直近に記録された体重を取得します.
     * @param nowCalendarData 検索開始日(遡った日付に更新される)
     * @return 体重の文字列. 見つからない場合はnull
     */
    private String getRecentlyWeight(CalendarData nowCalendarData) {
        // Moves the caller's CalendarData back day by day, so afterwards it holds the date of the
        // match, or a date 200 days earlier when nothing is found.
        for (int day=0; day<INTERVAL_MAX_COUNT; day++) {
            DailyUserData dailyUserData = DataControler.getDailyUserData(getApplicationContext(), nowCalendarData.year, nowCalendarData.month + 1, nowCalendarData.day);
            
            if ((dailyUserData.data_writed_bit & 1) != 0) {
                // Returns the stored weight string as it is. The caller parses it with BigDecimal.
                return dailyUserData.weight;
            }
            CalendarUtils.updateCalendar(nowCalendarData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
        }
        return null;
    }
    
    /**
     * Notificationのテキスト情報クラス.
     */
    private class NotifyTexts {
        /** ticker text */
        String tickerText;
        
        /** notification content title */
        String content_title;
        
        /** notification content text */
        String content_text;
    }
}
