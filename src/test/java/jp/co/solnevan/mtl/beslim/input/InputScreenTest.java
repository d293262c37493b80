/*
 * Drives the app's input screen under Robolectric the way a person would. Each test starts from
 * SplashActivity, follows its intent to InputActivity, and then taps, types on the keypad, picks
 * dates or hands back speech results. It checks the tab-separated daily record in Store, along
 * with the views and pop-ups shown. The main looper is paused, so the helpers move its clock by
 * hand with idle(). Where background threads take part, settle() also sleeps in real time. Each
 * test registers its screens in a shared list so the teardown can destroy them and reset
 * NotificationUtil's static check state.
 */
package jp.co.solnevan.mtl.beslim.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import stubserver.StubServer;

import calvizo.sds.util.NotificationUtil;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.splash.SplashActivity;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.voice.SpeechRecognizerActivity;

/** The input screen reached from the app's start, used as a person does. */
@RunWith(RobolectricTestRunner.class)
public class InputScreenTest {

    /**
     * Robolectric's application context, shared by Store calls, settings and shadows throughout a
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every InputActivity a test opened through show(); leave() walks this list so no screen
     * outlives its test.
     */
    private final List<ActivityController<InputActivity>> screens = new ArrayList<>();

    /** A returning user who has seen the launch pop-ups; the pop-up tests set their own flags. */
    @org.junit.Before
    public void seenPopups() {
        Store.saveColorPresentUpdateInfoSawFlag(app, true);
        // Every test starts with this update-dialog state, and only the auto-rotate pop-up test
        // overrides it (with 1).
        Store.saveUpdateDialogViewState(app, 2);
        Store.saveGender(app, "female");
        NotificationUtil.setCheckInterval(Long.MAX_VALUE);   // no server check (and no wait) unless a test asks for one
    }

    /** The person leaves every screen a test opened, as the app's static pop-up state expects. */
    @org.junit.After
    public void leave() {
        for (ActivityController<InputActivity> c : screens) {
            // Screens a test has already destroyed are skipped; destroying them twice would throw
            // from the controller.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Puts back a five-minute interval (1000 * 60 * 5 = 300000 ms). Clearing the timestamp
        // keeps the next test from inheriting this one's last check.
        NotificationUtil.setCheckInterval(1000 * 60 * 5);
        NotificationUtil.clearCheckTimeStamp();
    }

    /** Starts the app as a user does and follows SplashActivity to the input screen. */
    private ActivityController<InputActivity> launch() {
        // Set before the splash runs, because every test expects the splash to go straight to
        // InputActivity.
        Store.saveFirstBootSettingFlag(app, false);
        // Auto-rotate defaults to off only when no test has set it. The auto-rotate pop-up test
        // puts 1 first, and that value must survive here.
        if (Settings.System.getString(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == null) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs whatever the splash posted at the current clock time, so its start of the next
        // screen is recorded before it is read.
        idle(0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());
        // The splash asks for the weight row to open; the weight-row test depends on this extra.
        assertTrue(next.getBooleanExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", false));
        return show(next);
    }

    private ActivityController<InputActivity> show(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. It does not give window
        // focus, so the next line delivers that by hand.
        ActivityController<InputActivity> c = Robolectric.buildActivity(InputActivity.class, intent).setup();
        c.get().onWindowFocusChanged(true);
        idle(0);
        // Registered only after setup succeeds, so leave() never sees a half-built controller.
        screens.add(c);
        return c;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then. With 0 it
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The day's page that is shown now. */
    private static View page(InputActivity a) {
        // Views are looked up inside the current ViewFlipper child because each day has its own
        // page with the same ids. A window-wide findViewById could return another day's view.
        return ((android.widget.ViewFlipper) a.findViewById(R.id.input_viewFlipper)).getCurrentView();
    }

    private static void tap(InputActivity a, int id) {
        // performClick returns false when no click listener is attached, so the assert also
        // catches a button that lost its handler.
        assertTrue(page(a).findViewById(id).performClick());
        idle(50);
    }

    private static String text(InputActivity a, int id) {
        return ((TextView) page(a).findViewById(id)).getText().toString();
    }

    /** Types digits on the custom keypad opened by a keypad button, then OK. */
    private static void keypad(InputActivity a, int button, String keys) {
        tap(a, button);
        // A second of looper time lets the keypad open before any digit is pressed.
        idle(1000);
        for (char k : keys.toCharArray()) {
            // Digit ids are looked up by resource name, so '7' becomes tenkey7button. The tests
            // read the last typed digit as tenths: "722" becomes 72.2 and "1500" becomes 150.0.
            int id = k == '.' ? R.id.tenkeyPeriodbutton : a.getResources().getIdentifier("tenkey" + k + "button", "id", a.getPackageName());
            assertTrue(a.findViewById(id).performClick());
        }
        assertTrue(a.findViewById(R.id.ok_button).performClick());
        idle(1000);
    }

    private String day(CalendarData d) {
        // The month is shifted by one because CalendarData months are zero-based, the same
        // numbering pick() passes straight to DatePicker.updateDate.
        return Store.loadDailyUserData(app, d.year, d.month + 1, d.day);
    }

    private static CalendarData now(int daysAgo) {
        CalendarData t = new CalendarData(), d = new CalendarData();
        CalendarUtils.getNowCalendar(t);
        // A negative count gives a later day, so now(-1) is tomorrow.
        CalendarUtils.getXDaysAgo(t, d, daysAgo);
        return d;
    }

    private static int popups(InputActivity a) {
        int n = 0;
        // Hint balloons are PopupWindows, not dialogs, so they are counted among the views the
        // shadow window manager holds, by their decor view class name.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (v.getClass().getName().contains("PopupDecorView")) n++;
        }
        return n;
    }

    /** Shown launch pop-ups, each named by a view id that only it holds. */
    private static List<String> dialogs() {
        // A LinkedHashSet keeps the order in which pop-ups appear in the shown-dialog list and
        // counts an id only once. The tests compare against ordered lists.
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        String[] keys = {"hint01_dlg_imageButton", "colorPresentUpdateInfoDialog_okButton", "ok_btn", "left_button"};
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in ShadowDialog's list, so only those still showing count.
            if (!d.isShowing()) continue;
            View v = d.getWindow().getDecorView();
            for (String k : keys) {
                if (v.findViewById(v.getResources().getIdentifier(k, "id", "jp.co.solnevan.mtl.beslim")) != null) names.add(k);
            }
        }
        return new ArrayList<>(names);
    }

    /** Waits (15 s at most) for the notice check to end and hand on to the pop-up chain. */
    private static List<String> popupsAfterCheck() {
        // Each round sleeps 100 ms of real time and moves the looper 100 ms, so 150 rounds cap the
        // wait at 15 s. The loop ends as soon as any known pop-up shows.
        for (int i = 0; i < 150 && dialogs().isEmpty(); i++) settle(1);
        return dialogs();
    }

    /** Lets background work (the notice check, the memo row's animation thread) end and reach the main thread. */
    private static void settle(int tenths) {
        for (int i = 0; i < tenths; i++) {
            // The real sleep gives other threads time to post to the main thread. The idle that
            // follows then runs what they posted.
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle(100);
        }
    }

    @Test
    public void keypadRecordsEachItemBmiFollowsHeightAndZeroClears() {
        Store.saveSettingHeight(app, "170.0");
        ActivityController<InputActivity> c = launch();
        InputActivity a = c.get();
        // With height 170.0, weight 72.2 gives 72.2 / 1.7² = 72.2 / 2.89 ≈ 24.98. The balloon
        // shows 24.9, so the value is cut, not rounded.
        keypad(a, R.id.weight_keypad_button, "722");
        assertEquals("24.9", text(a, R.id.bmi_balloon_textView));
        keypad(a, R.id.fat_keypad_button, "251");
        keypad(a, R.id.muscle_keypad_button, "501");
        keypad(a, R.id.waist_keypad_button, "801");
        // The fields run as first field, weight, BMI, fat, stamps, waist, muscle. String.split
        // drops trailing empty strings, so the memo at index 7 exists only once a memo is saved.
        assertEquals("31\t72.20\t24.9\t25.1\t0\t80.1\t50.10\t", day(now(0)));
        c.pause().stop().destroy();

        // A second launch on the same day shows the stored values in the closed rows.
        a = launch().get();
        assertEquals("72.20 25.1 50.10 80.1", text(a, R.id.weight_value_prev) + " " + text(a, R.id.bodyfat_value_prev)
                + " " + text(a, R.id.musclemass_value_prev) + " " + text(a, R.id.waist_value_prev));
        keypad(a, R.id.weight_keypad_button, "0");
        // Entering 0 clears the weight. The first record field then drops from 31 to 28, and the
        // row shows its not-entered text.
        assertEquals("28", day(now(0)).split("\t")[0]);
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.weight_prev_layout).findViewById(R.id.uninputted_textView).getVisibility());
    }

    @Test
    public void weightRowOpensAtStartAndItsScaleRecordsWeight() {
        Store.saveMostRecentlyWeight(app, "60.0");
        Store.saveSettingHeight(app, "170.0");
        InputActivity a = launch().get();
        // 20 ms covers one frame of the row's draw loop. The height check below needs the row
        // fully open.
        idle(20);   // one frame of the draw loop opens the row whole, without easing
        assertEquals(View.GONE, page(a).findViewById(R.id.weight_prev_layout).getVisibility());
        assertEquals(calvizo.core.util.DisplayUtil.dipToPx(a, jp.co.solnevan.mtl.beslim.util.CassetteViewController.LINE_WIDE_HEIGHT),
                page(a).findViewById(R.id.weight_scale_layout).getLayoutParams().height);
        // The row records 60.0, the most recent weight saved above, without any typing. The open
        // row shows that value with two decimals.
        assertEquals("60.0", day(now(0)).split("\t")[1]);   // opening the row records the shown value
        assertEquals("60.00", text(a, R.id.weight_value_open));
        androidx.recyclerview.widget.RecyclerView scale = page(a).findViewById(R.id.weight_recycler_view);
        // Scrolls the scale by fifteen steps of its own step width. Three seconds of looper time
        // let the smooth scroll finish and the value be stored.
        scale.smoothScrollBy(a.getResources().getDimensionPixelSize(R.dimen.scale_step_width) * 15, 0);
        idle(3000);
        String weight = day(now(0)).split("\t")[1];
        // The scroll direction raises the weight. The stored value is passed as the assert
        // message, so a failure shows it.
        assertTrue(weight, Float.parseFloat(weight) > 60f);
        assertEquals(weight, text(a, R.id.weight_value_open));

        // A screen opened without INTENT_KEY_INPUT_WEIGHT_OPEN keeps the weight row closed.
        a = show(new Intent(app, InputActivity.class)).get();   // without the extra the row stays closed
        idle(500);
        assertEquals(View.VISIBLE, page(a).findViewById(R.id.weight_prev_layout).getVisibility());
        assertEquals(View.INVISIBLE, page(a).findViewById(R.id.weight_scale_layout).getVisibility());
    }

    @Test
    public void imperialAndStoneScreensShowConvertedValuesAndStoreKeepsKg() {
        Store.saveSettingUnit(app, "unit_imperial");
        InputActivity a = launch().get();
        // In imperial units "1500" means 150.0 lb. The store keeps kilograms: 150 × 0.45359237 ≈
        // 68.04.
        keypad(a, R.id.weight_keypad_button, "1500");
        assertEquals("150.0", text(a, R.id.weight_value_prev));
        assertEquals(68.04f, Float.parseFloat(day(now(0)).split("\t")[1]), 0.01f);
        Store.saveSettingUnit(app, "unit_stone");
        a = launch().get();
        // The same 68.04 kg reads as 150 lb, which is 10 stone (140 lb) and 10.0 lb.
        assertEquals("10 10.0", text(a, R.id.weight_value_stone_prev) + " " + text(a, R.id.weight_value_pound_prev));
    }

    @Test
    public void stampsToggleForTheDayAndEachHintShowsOnce() {
        InputActivity a = launch().get();
        int[] ids = {R.id.stamp_Button1, R.id.stamp_Button2, R.id.stamp_Button3, R.id.stamp_Button4, R.id.stamp_Button5, R.id.stamp_Button6};
        for (int i = 0; i < 6; i++) {
            tap(a, ids[i]);
            // Each first tap shows exactly one hint balloon and clears the hint flag keyed 1 << i
            // (1, 2, 4 … 32).
            assertEquals(1, popups(a));
            assertFalse(Store.loadStampHintFlag(app, 1 << i));
        }
        assertEquals("35", day(now(0)).split("\t")[0]);   // stamps, and the weight row opened at start
        // With all six stamps on, the field reads 63, which is 1 + 2 + 4 + 8 + 16 + 32, the same
        // six keys.
        assertEquals("63", day(now(0)).split("\t")[4]);
        for (int id : ids) tap(a, id);
        assertEquals("0", day(now(0)).split("\t")[4]);
        tap(a, ids[0]);
        // Turning a stamp on again shows no balloon, because its hint flag stays cleared.
        assertEquals(0, popups(a));
    }

    @Test
    public void memoIsSavedAndShownAgain() {
        ActivityController<InputActivity> c = launch();
        InputActivity a = c.get();
        tap(a, R.id.memo_prev_layout);
        // The memo row runs an animation thread, so real time is needed before the edit field can
        // be used.
        settle(5);
        ((TextView) page(a).findViewById(R.id.memo_editText)).setText("ran 5 km");
        tap(a, R.id.memo_button);
        settle(5);
        // The memo is stored at index 7, after the empty trailing field of a record with no memo.
        assertEquals("ran 5 km", day(now(0)).split("\t")[7]);
        c.pause().stop().destroy();
        assertEquals("ran 5 km", text(launch().get(), R.id.memo_row_textView));
    }

    @Test
    public void arrowsAndDatePickerMoveBetweenDaysEachWithItsRecord() {
        InputActivity a = launch().get();
        keypad(a, R.id.weight_keypad_button, "700");
        // Today's page has the right arrow disabled because no later day can be shown.
        assertFalse(a.findViewById(R.id.header_r_allow_imageView).isEnabled());
        assertTrue(a.findViewById(R.id.header_l_allow_imageView).performClick());
        idle(1000);
        keypad(a, R.id.weight_keypad_button, "710");
        // The left arrow moved to yesterday, and each day kept its own weight.
        assertEquals("71.00", day(now(1)).split("\t")[1]);
        assertEquals("70.00", day(now(0)).split("\t")[1]);
        assertTrue(a.findViewById(R.id.header_r_allow_imageView).performClick());
        idle(1000);
        assertEquals("70.00", text(a, R.id.weight_value_prev));

        CalendarData first = Store.getFirstBootTime(app), five = now(0);
        CalendarUtils.getXYearsAgo(now(0), five, 5);
        // The first boot time is compared with a date five years back, and the date picker's range
        // starts at that date.
        assertEquals(five.year + "/" + five.month + "/" + five.day, first.year + "/" + first.month + "/" + first.day);
        pick(a, first);
        // At the first boot day the left arrow is disabled, matching the right arrow on today.
        assertFalse(a.findViewById(R.id.header_l_allow_imageView).isEnabled());
        pick(a, now(-1));   // tomorrow is refused
        // A date after today is refused with a toast, and the page stays where it was.
        assertEquals(a.getString(R.string.label_input_directInput_maxError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pick(a, now(1));
        // Picking yesterday shows the 71.00 entered there earlier.
        assertEquals("71.00", text(a, R.id.weight_value_prev));
    }

    private static void pick(InputActivity a, CalendarData d) {
        assertTrue(a.findViewById(R.id.year_textView).performClick());
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) dlg.findViewById(R.id.datePicker)).updateDate(d.year, d.month, d.day);
        assertTrue(dlg.findViewById(R.id.directDatePickerDialog_okButton).performClick());
        idle(1000);
    }

    @Test
    public void launchPopupsFollowTheirFlags() {
        Store.saveGender(app, "not_set");
        // Both flags are cleared here, so the colour-unlock notice and the gender question are
        // both due.
        Store.saveColorPresentUpdateInfoSawFlag(app, false);
        InputActivity a = launch().get();
        // auto-rotate off: the footer balloon, then the colour-unlock notice and the gender question
        assertEquals(List.of("colorPresentUpdateInfoDialog_okButton", "left_button"), popupsAfterCheck());
        assertEquals(View.VISIBLE, a.findViewById(R.id.footer_balloon_layout).getVisibility());
    }

    @Test
    public void serverNoticesComeFirstThenTheChainGoesOn() throws Exception {
        // The check runs only in this test, because the interval set in seenPopups is restored to
        // five minutes.
        NotificationUtil.setCheckInterval(1000 * 60 * 5);
        Store.saveGender(app, "not_set");
        StubServer server = StubServer.start();
        try {
            launch();
            // Each notice must be answered before the next one shows, so the order of these calls
            // is the order the app shows them in.
            answerNotice("3.9.1");            // the update notice, answered "later"
            answerNotice("週ごとの記録");       // then the newest information notice
            // After both notices, only the gender question is left in the chain.
            assertEquals(List.of("left_button"), popupsAfterCheck());
        } finally {
            server.stop();
        }
    }

    private static void answerNotice(String text) {
        // Polls for up to 150 rounds of settle(1), about 15 s, for a showing dialog whose message
        // contains the text, then taps its positive button.
        for (int i = 0; i < 150; i++) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.isShowing() ? d.findViewById(R.id.custom_dialog_fragment_message) : null;
                if (message != null && message.getText().toString().contains(text)) {
                    assertTrue(d.findViewById(R.id.custom_dialog_fragment_positive_button).performClick());
                    idle(100);
                    return;
                }
            }
            settle(1);
        }
        // Reached only when no matching notice appeared in time.
        fail("no notice with " + text);
    }

    @Test
    public void launchPopupsWithAutoRotateShowTheGraphHintFirst() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Store.saveColorPresentUpdateInfoSawFlag(app, false);
        // Update state 1 adds the dialog with ok_btn after the graph hint.
        Store.saveUpdateDialogViewState(app, 1);
        launch();
        assertEquals(List.of("hint01_dlg_imageButton", "ok_btn"), popupsAfterCheck());
    }

    @Test
    public void newerRemoteVersionPromptsUpdateAndOpensStore() throws Exception {
        // A remote version of 3.9.0 shows no update prompt, while 3.10.0 does.
        assertEquals(List.of(), updateDialogs("3.9.0"));
        List<Dialog> shown = updateDialogs("3.10.0");
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).findViewById(R.id.positiveButton).performClick());
        // The positive button starts a view intent aimed at the store package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
    }

    private List<Dialog> updateDialogs(String version) throws Exception {
        java.io.File f = java.io.File.createTempFile("remoteconfig", ".properties");
        java.nio.file.Files.write(f.toPath(), ("android_app_version=" + version + "\n").getBytes());
        // The remote config is read from the file this system property names, written here with a
        // single android_app_version key.
        System.setProperty("remoteconfig.file", f.getPath());
        try {
            // Clears dialogs from earlier launches so only this launch's prompt is counted.
            ShadowDialog.reset();
            launch();
            idle(100);
            List<Dialog> found = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.positiveButton) != null) found.add(d);
            }
            return found;
        } finally {
            // Runs even when an assert fails, so no other test sees this property or file.
            System.clearProperty("remoteconfig.file");
            f.delete();
        }
    }

    @Test
    public void voiceResultLandsInItemAndMemo() {
        Store.saveSettingVoice(app, true);
        // Voice input needs the audio permission, so it is granted before the screen starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ActivityController<InputActivity> c = launch();
        InputActivity a = c.get();
        tap(a, R.id.weight_voice_button);
        Dialog hint = ShadowDialog.getLatestDialog();
        // The first voice tap shows a hint dialog, and its OK leads on to the recogniser screen.
        assertTrue(hint.findViewById(R.id.dlg_voice_hint_ok_button).performClick());
        speak(c, "65.5", 0, true);
        assertEquals("65.50", text(a, R.id.weight_value_prev));
        tap(a, R.id.memo_voice_button);
        // Memo input uses voice kind 5 and takes the first result without a choice button. Weight
        // input uses kind 0 and needs one.
        speak(c, "walked to work", 5, false);
        // The record is read only after the screen has left the foreground.
        c.pause();
        String[] record = day(now(0)).split("\t");
        assertEquals("65.50", record[1]);
        assertEquals("walked to work", record[7]);
    }

    /** Plays the recogniser's part in SpeechRecognizerActivity and hands its result back. */
    private void speak(ActivityController<InputActivity> c, String heard, int kind, boolean chooseButton) {
        ShadowActivity.IntentForResult req = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(SpeechRecognizerActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(kind, req.intent.getIntExtra("INTENT_KEY_VOICE_KIND", -1));
        // The input screen is paused while the recogniser screen covers it, as on a device.
        c.pause();
        ActivityController<SpeechRecognizerActivity> v = Robolectric.buildActivity(SpeechRecognizerActivity.class, req.intent).setup();
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(heard)));
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The shadow recogniser delivers the heard text as the recognition result list.
        recognizer.triggerOnResults(results);
        if (chooseButton) assertTrue(v.get().findViewById(R.id.dlg_voice_resultButton1).performClick());
        // The recogniser screen finishes by itself once a result is taken.
        assertTrue(v.get().isFinishing());
        // Hands the recogniser's result code and intent to the input screen's onActivityResult
        // before it resumes.
        shadowOf(c.get()).receiveResult(req.intent, shadowOf(v.get()).getResultCode(), shadowOf(v.get()).getResultIntent());
        v.pause().stop().destroy();
        c.resume();
        idle(500);
    }

    @Test
    public void staleTodayRestartsTheScreenOnTheNewDay() {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        try {
            // Etc/GMT+12 is UTC−12 and Etc/GMT-14 is UTC+14, 26 hours apart. At any moment the
            // second zone's date is at least one day later, so the stored today goes stale.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Etc/GMT+12"));
            ActivityController<InputActivity> c = launch();
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Etc/GMT-14"));
            // Resuming on the new day closes the screen and starts it again with the weight row
            // open.
            c.pause().resume();
            assertTrue(c.get().isFinishing());
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", false));
        } finally {
            // Restored even on failure, because the default time zone is shared by all later
            // tests.
            java.util.TimeZone.setDefault(tz);
        }
    }

    @Test
    public void turningToLandscapeSavesAndOpensTheGraph() {
        ActivityController<InputActivity> c = launch();
        keypad(c.get(), R.id.weight_keypad_button, "655");
        // Landscape qualifiers and a 90° rotation make the rebuilt screen see a turned device.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(((android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(android.view.Surface.ROTATION_90);
        // the system rebuilds the screen: the old one leaves, the new one's onCreate turns to the graph
        c.pause().stop().destroy();
        // Only create() runs, since the new screen turns to the graph from onCreate.
        InputActivity turned = Robolectric.buildActivity(InputActivity.class, c.getIntent()).create().get();
        Intent next;
        do {
            next = shadowOf(turned).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(jp.co.solnevan.mtl.beslim.graph.GraphActivityLandscape.class.getName(), next.getComponent().getClassName());
        assertTrue(turned.isFinishing());
        // The weight typed before turning was stored by the screen that left.
        assertEquals("65.50", day(now(0)).split("\t")[1]);
    }

    @Test
    public void addItemDialogHidesItemsAndChangesUnitsWithConversion() {
        InputActivity a = launch().get();
        keypad(a, R.id.weight_keypad_button, "800");
        keypad(a, R.id.muscle_keypad_button, "400");
        // the dialog shows only when asked for, not on its own as the screen opens
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.dlg_additem_ok_button) != null));
        tap(a, R.id.footer_additem_button);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Turns the fat item off, and the muscle unit button changes the unit to percent.
        assertTrue(root.findViewById(R.id.dlg_additem_fat_button).performClick());
        assertTrue(root.findViewById(R.id.muscle_unitChangeButton).performClick());
        assertTrue(root.findViewById(R.id.dlg_additem_ok_button).performClick());
        idle(500);
        assertFalse(Store.loadSettingFat(app));
        assertEquals("percent", Store.loadMuscleUnit(app));
        assertEquals(View.GONE, page(a).findViewById(R.id.bodyfat_prev_layout).getVisibility());
        assertEquals("%", text(a, R.id.musclemass_unit));
        // A follow-up dialog asks whether to convert stored records. Its OK turns 40.0 kg of
        // muscle at 80.0 kg weight into 40 / 80 × 100 = 50.0 %.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick());   // convert the records
        idle(500);
        assertEquals("50.0", day(now(0)).split("\t")[6]);
        assertEquals("50.0", text(a, R.id.musclemass_value_prev));
    }
}
