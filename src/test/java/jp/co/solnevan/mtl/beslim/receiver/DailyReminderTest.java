/*
 * Robolectric tests of the daily weight reminder. They arm the alarm from the Settings switch,
 * boot, clock, date and zone broadcasts and a package replacement, fire it, and check the title
 * and text built from saved weights, then follow where a tap on the notification leads. TestClock
 * shifts the JVM-wide default zone so that "now" is a chosen weekday and time, and tearDown puts
 * back the zone captured when the instance was built. The shadow alarm and notification managers
 * let each test read the scheduled alarms and notification id 1.
 */
package jp.co.solnevan.mtl.beslim.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.NotifyBootActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.constants.CommonConstData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.service.ResurrectionService;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;

/** The daily reminder (alarm, notification, re-arming, opening it). */
@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(ctx.getSystemService(NotificationManager.class));
    /**
     * Captured at construction, before any TestClock.set call; without restoring it, later tests
     * in the same JVM would run in a shifted zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Every expected time below, such as at(0, 21, 0), and every distance, such as 62.5 - 60.0
        // = 2.50, rests on the 21:00 reminder and the 60.0 goal set here.
        Store.saveFirstBootSettingFlag(ctx, false);
        Store.saveSettingAlertTimeHour(ctx, 21);
        Store.saveSettingAlertTimeMinute(ctx, 0);
        Store.saveSettingWeightGoal(ctx, "60.0");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Checks every scheduled alarm and returns the first one whose PendingIntent targets the given
     * class by name. It returns null when there is none, which the tests use to assert that an
     * alarm is absent.
     */
    private ScheduledAlarm alarmFor(Class<?> target) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(target.getName())) return a;
        }
        return null;
    }

    /**
     * Cancels each alarm through the AlarmManager service so that the shadow drops it. Each
     * re-arming step can then be checked from an empty list.
     */
    private void clearAlarms() {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) ctx.getSystemService(AlarmManager.class).cancel(a.operation);
    }

    /**
     * Runs the receiver the way a fired alarm would, then reads notification id 1, which is null
     * if nothing was posted.
     */
    private Notification remind() {
        new RememberReceiver().onReceive(ctx, new Intent(ctx, RememberReceiver.class));
        return notifications.getNotification(1);
    }

    /**
     * An explicit intent carrying this app's package URI, as sent after the app is updated,
     * delivered straight to SysdateReceiver.
     */
    private Intent packageReplaced() {
        return new Intent(Intent.ACTION_PACKAGE_REPLACED).setData(Uri.parse("package:" + ctx.getPackageName())).setClass(ctx, SysdateReceiver.class);
    }

    /**
     * Reads a notification extra as a String; a missing key fails the test with an exception.
     */
    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void settingsSwitchArmsTheAlarmWhoseIntentPostsTheReminder() throws Exception {
        // Starts with the reminder off, so the single click below turns it on.
        Store.saveSettingAlert(ctx, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.onWindowFocusChanged(true);
        // Wednesday at 20:59:56 local time: today's 21:00 is still ahead, and waitUntil below
        // blocks for only about four seconds.
        TestClock.set(Calendar.WEDNESDAY, 20, 59, 56, 0);
        // These are three consecutive days ending today. Today's 62.5 against the 60.0 goal gives
        // 2.50 in the title, and the three days give the streak count 3 with the "Good" combo.
        TestClock.weigh(ctx, 2, "63.0");
        TestClock.weigh(ctx, 1, "62.8");
        TestClock.weigh(ctx, 0, "62.5");

        settings.findViewById(R.id.slide_button_alert).performClick();   // reminder on
        assertTrue(Store.loadSettingAlert(ctx));
        ScheduledAlarm alarm = alarmFor(RememberReceiver.class);
        // Set to today at 21:00, because that time has not yet passed.
        assertEquals(TestClock.at(0, 21, 0), alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // While the reminder is on, no come-back check is armed.
        assertNull(alarmFor(ResurrectionService.class));

        // The wall clock must pass the trigger time before the alarm fires, so that the receiver
        // runs at or after 21:00.
        TestClock.waitUntil(alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        // fireAlarm only queues the broadcast; idling the main looper delivers it to
        // RememberReceiver.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = notifications.getNotification(1);
        assertEquals("recstyle_daily_channel", n.getChannelId());
        assertEquals(ctx.getString(R.string.tx_notify_title_basic1) + "2.50" + ctx.getString(R.string.tx_notify_title_basic2),
                text(n, Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.tx_notify_combo_Good) + " " + ctx.getString(R.string.tx_notify_text_basic_before)
                + 3 + ctx.getString(R.string.tx_notify_text_basic) + ctx.getString(R.string.tx_notify_text_basic_end_string),
                text(n, Notification.EXTRA_TEXT));
        // After posting, the receiver arms the next alarm for tomorrow at 21:00.
        assertEquals(TestClock.at(1, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);

        // Turning the reminder off cancels its alarm and arms ResurrectionService instead. Since
        // 21:00 has now passed, the check falls on tomorrow at 20:00.
        settings.findViewById(R.id.slide_button_alert).performClick();   // reminder off
        assertFalse(Store.loadSettingAlert(ctx));
        assertNull(alarmFor(RememberReceiver.class));
        assertEquals(TestClock.at(1, 20, 0), alarmFor(ResurrectionService.class).triggerAtTime);
        assertEquals("boot sets the check again", PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx, StartupReceiver.class)));
    }

    @Test
    public void tappingTheReminderOpensTheInputScreen() {
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // The tap intent is the one saved in the notification's PendingIntent, and it must target
        // InputActivity.
        Intent tap = shadowOf(remind().contentIntent).getSavedIntent();
        assertEquals(InputActivity.class.getName(), tap.getComponent().getClassName());

        // screen open, no lock: through NotifyBootActivity to a fresh input screen
        ActivityController<InputActivity> open = Robolectric.buildActivity(InputActivity.class,
                new Intent(ctx, InputActivity.class).putExtra(CommonConstData.INTENT_KEY_INPUT_WEIGHT_OPEN, true)).setup();
        // Delivering the tap to an input screen that is already open makes it start
        // NotifyBootActivity and finish itself.
        open.newIntent(new Intent(tap));
        Intent boot = shadowOf(open.get()).getNextStartedActivity();
        assertEquals(NotifyBootActivity.class.getName(), boot.getComponent().getClassName());
        assertTrue(open.get().isFinishing());
        // NotifyBootActivity then starts a fresh InputActivity with the weight-open extra set to
        // true.
        NotifyBootActivity notifyBoot = Robolectric.buildActivity(NotifyBootActivity.class, boot).setup().get();
        Intent input = shadowOf(notifyBoot).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        assertTrue(input.getBooleanExtra(CommonConstData.INTENT_KEY_INPUT_WEIGHT_OPEN, false));

        // lock on: through the passcode screen, whether the input screen is open or not
        Store.saveSettingPasswordLock(ctx, true);
        // With the lock on and a code saved, the tap must reach PassCodeActivity on both paths.
        Store.saveSettingPassword(ctx, "1234");
        open = Robolectric.buildActivity(InputActivity.class,
                new Intent(ctx, InputActivity.class).putExtra(CommonConstData.INTENT_KEY_INPUT_WEIGHT_OPEN, true)).setup();
        // Drops the starts made during setup, so the next read sees only what the tap caused.
        shadowOf(open.get()).clearNextStartedActivities();
        open.newIntent(new Intent(tap));
        assertEquals(PassCodeActivity.class.getName(), shadowOf(open.get()).getNextStartedActivity().getComponent().getClassName());
        // Cold start: an input screen built straight from the tap intent also goes to the passcode
        // screen.
        InputActivity cold = Robolectric.buildActivity(InputActivity.class, new Intent(tap)).setup().get();
        assertEquals(PassCodeActivity.class.getName(), shadowOf(cold).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootAndClockChangesArmTheAlarmAgain() {
        // Today at 12:00, so 21:00 lies ahead and each re-arm lands on today.
        TestClock.set(0, 12, 0, 0, 0);
        // sendBroadcast reaches the manifest receivers only once the main looper is idled.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestClock.at(0, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);

        // Clearing before each action proves that the action arms the alarm by itself; the action
        // string names any failing case.
        for (String action : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            clearAlarms();
            ctx.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, TestClock.at(0, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);
        }
        clearAlarms();
        // The receiver is called directly, so no looper idle is needed.
        new SysdateReceiver().onReceive(ctx, packageReplaced());
        assertEquals(TestClock.at(0, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);

        // reminder off: boot arms the come-back check instead
        Store.saveSettingAlert(ctx, false);
        // With the reminder now off, the boot broadcast must arm the 20:00 check rather than the
        // 21:00 reminder.
        clearAlarms();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarmFor(RememberReceiver.class));
        assertEquals(TestClock.at(0, 20, 0), alarmFor(ResurrectionService.class).triggerAtTime);
    }

    @Test
    public void firstDaylightTimeDayKeepsTheSetTime() {
        // set time after the change at 02:00: tomorrow at the set time, from each copy of the rule
        TestClock.set(0, 22, 0, 0, 1);
        // At 22:00 on the day daylight time began, 21:00 has passed, so each path (the service
        // helper, StartupReceiver on boot, SysdateReceiver on replacement) must give tomorrow at
        // 21:00.
        RememberReceiver.startRememberService(ctx);
        assertEquals(TestClock.at(1, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);
        clearAlarms();
        new StartupReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TestClock.at(1, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);
        clearAlarms();
        new SysdateReceiver().onReceive(ctx, packageReplaced());
        assertEquals(TestClock.at(1, 21, 0), alarmFor(RememberReceiver.class).triggerAtTime);

        // set time before the change: today's alarm was an hour late, tomorrow's is pulled back once
        Store.saveSettingAlertTimeHour(ctx, 1);
        // At 03:30 on the change day with a 01:00 reminder, the next alarm is tomorrow at 01:00.
        // The flag checked below records that the one-time pull-back was applied.
        TestClock.set(0, 3, 30, 0, 1);
        RememberReceiver.startRememberService(ctx);
        assertEquals(TestClock.at(1, 1, 0), alarmFor(RememberReceiver.class).triggerAtTime);
        assertTrue(Store.loadDaylightTimeFirstAdjustFlag(ctx));
    }

    @Test
    public void streakCountsBackFromYesterdayWhenTodayIsEmpty() {
        // Wednesday noon, with nothing saved for today.
        TestClock.set(Calendar.WEDNESDAY, 12, 0, 0, 0);
        // Days 1 to 4 are consecutive, day 5 is a gap, and day 6 comes before the gap. The streak
        // counts 4 from yesterday and stops at the gap. Yesterday's 59.5 sits 0.50 under the 60.0
        // goal, which gives the "complete" title, and 4 gets "Nice" where 3 got "Good".
        for (int day = 1; day <= 4; day++) TestClock.weigh(ctx, day, "59.5");
        TestClock.weigh(ctx, 6, "59.0");
        Notification n = remind();
        assertEquals(ctx.getString(R.string.tx_notify_ticker_title_complete1) + "0.50" + ctx.getString(R.string.tx_notify_ticker_title_complete2),
                text(n, Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.tx_notify_combo_Nice) + " " + ctx.getString(R.string.tx_notify_text_basic_before)
                + 4 + ctx.getString(R.string.tx_notify_text_basic) + ctx.getString(R.string.tx_notify_text_basic_end_string),
                text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void sundayShowsTheWeeklyAverages() {
        // On Sunday, days 0 to 6 ago fall in this week and days 7 to 13 in last week.
        TestClock.set(Calendar.SUNDAY, 12, 0, 0, 0);
        TestClock.weigh(ctx, 0, "61.0");   // this week: Monday to today
        TestClock.weigh(ctx, 6, "61.4");
        TestClock.weigh(ctx, 7, "62.0");   // last week: the Monday before to last Sunday
        TestClock.weigh(ctx, 13, "62.6");
        TestClock.weigh(ctx, 14, "70.0");  // two weeks ago: not counted
        Notification n = remind();
        // This week averages (61.0 + 61.4) / 2 = 61.20 and last week (62.0 + 62.6) / 2 = 62.30, so
        // the change is -1.10. If day 14's 70.0 were counted, last week's figure would shift.
        assertEquals(ctx.getString(R.string.tx_notify_ticker_title_summary1) + "61.20" + ctx.getString(R.string.tx_notify_ticker_title_summary2),
                text(n, Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.tx_notify_ticker_text_summary1) + "-1.10" + ctx.getString(R.string.tx_notify_ticker_text_summary2),
                text(n, Notification.EXTRA_TEXT));

        // nothing last week: the basic message, from today's weight
        Store.clearAllDailyUserData(ctx);
        Store.saveSettingAlertRingingTime(ctx, 0);   // the alarm is due again
        // Only today's 61.0 is left, so the basic title shows 61.0 - 60.0 = 1.00.
        TestClock.weigh(ctx, 0, "61.0");
        assertEquals(ctx.getString(R.string.tx_notify_title_basic1) + "1.00" + ctx.getString(R.string.tx_notify_title_basic2),
                text(remind(), Notification.EXTRA_TITLE));
    }
}
