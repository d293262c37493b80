/*
 * Robolectric tests of ResurrectionService, the daily come-back check. They arm it for 20:00, call
 * onHandleIntent directly so that it posts notification id 1 and re-arms, and tabulate which gaps
 * since the last weight record give a notice. setUp turns the reminder off, the state in which
 * this check is armed. TestClock shifts the default zone and tearDown restores it.
 */
package jp.co.solnevan.mtl.beslim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.receiver.TestClock;

/** The "come back" notification after whole weeks without records. */
@RunWith(RobolectricTestRunner.class)
public class ComeBackNotificationTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
    private final NotificationManager manager = ctx.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private final TimeZone savedZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Store.saveFirstBootSettingFlag(ctx, false);
        Store.saveSettingAlert(ctx, false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void reminderOffArmsTheDailyCheckThatPostsTheComeBackNotice() throws Exception {
        // At 19:59:57, today's 20:00 is three seconds away. The last weight, 7 days ago, is one
        // whole week back, so the check should post.
        TestClock.set(0, 19, 59, 57, 0);
        TestClock.weigh(ctx, 7, "65.0");
        ResurrectionService.startResurrectionService(ctx);   // as Settings, Welcome and boot do with the reminder off
        // Only the check's alarm is armed here, so the earliest scheduled alarm is that one.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ResurrectionService.class.getName(), fired.getComponent().getClassName());
        assertEquals(TestClock.at(0, 20, 0), alarm.triggerAtTime);

        // Waits past 20:00 so that the service runs at or after its set time.
        TestClock.waitUntil(alarm.triggerAtTime);
        // Runs the handler on the test thread, so the notification exists by the next line.
        Robolectric.setupService(ResurrectionService.class).onHandleIntent(fired);

        Notification n = notifications.getNotification(1);
        assertEquals(ctx.getString(R.string.tx_resurrection_content_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ctx.getString(R.string.tx_resurrection_content_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A notification posted on a channel that was never created would not show, so the channel
        // is looked up by its id.
        assertNotNull("posted on an existing channel", manager.getNotificationChannel(String.valueOf(n.getChannelId())));
        assertEquals(InputActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting, the check is re-armed for tomorrow at 20:00.
        assertEquals(TestClock.at(1, 20, 0), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void lastDaylightTimeDayChecksTomorrow() {
        // Daylight time ended at 02:00 today, and at 21:00 today's 20:00 has passed, so the check
        // goes to tomorrow at 20:00 despite the longer day.
        TestClock.set(0, 21, 0, 0, -1);
        ResurrectionService.startResurrectionService(ctx);
        assertEquals(TestClock.at(1, 20, 0), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void noticeComesOnlyAfterWholeWeeksWithoutRecords() {
        TestClock.set(0, 12, 0, 0, 0);
        // Gaps of 7 and 14 days post a notice, while 0, 6, 15 and no record at all do not.
        int[] lastRecordDaysAgo = {0, 6, 7, 14, 15, -1};   // -1: nothing ever recorded
        boolean[] posted = {false, false, true, true, false, false};
        for (int i = 0; i < posted.length; i++) {
            Store.clearAllDailyUserData(ctx);
            if (lastRecordDaysAgo[i] >= 0) TestClock.weigh(ctx, lastRecordDaysAgo[i], "65.0");
            // Resetting the last ringing time makes each round due, and cancelAll leaves size()
            // counting only this round's notice.
            Store.saveSettingResurrectionAlertRingingTime(ctx, 0);
            manager.cancelAll();
            Robolectric.setupService(ResurrectionService.class).onHandleIntent(new Intent(ctx, ResurrectionService.class));
            assertEquals("last record " + lastRecordDaysAgo[i] + " days ago", posted[i], notifications.size() == 1);
        }
    }
}
