/*
 * Drives SettingActivity, GeneralSettingActivity, SettingSupportActivity and the pages they open
 * by clicking their views, then checks both what Store saved and what the screens show. Every
 * open, tap and keypad entry ends by running the main looper forward one second, so posted work
 * and animations finish before the next assertion. Screens are chained by taking the intent a
 * clicked or finished activity started and building the next activity from it. The default locale
 * is put back after each test because one test switches it.
 */
package jp.co.solnevan.mtl.beslim.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import calvizo.core.view.SlideButton;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.WebViewActivity;
import jp.co.solnevan.mtl.beslim.contact.ContactActivity;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.support.FeedbackWebViewActivity;
import jp.co.solnevan.mtl.beslim.support.LicensesActivity;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;

/** The settings jobs (goals, units, colours, reset, help pages) through the settings screens, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, so restoreLocale can undo the Locale.UK switch made
     * in one test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Builds the activity through create, start and resume and gives its window focus, as a real
     * launch would. It then idles the looper so that work posted during start-up has run.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        idle();
        return a;
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due in that
        // time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View v) {
        // performClick returns true only when a click listener is attached, so tapping a view that
        // does nothing fails here.
        assertTrue(v.performClick());
        idle();
    }

    /**
     * Opens the keypad from row and presses one key per character, resolving the id named tenkey +
     * character + button. It then confirms with OK, so keys may hold only characters that have
     * such a button.
     */
    private static void keypad(Activity a, int row, String keys) {
        tap(a.findViewById(row));
        for (char k : keys.toCharArray()) {
            tap(a.findViewById(a.getResources().getIdentifier("tenkey" + k + "button", "id", a.getPackageName())));
        }
        tap(a.findViewById(R.id.ok_button));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // Robolectric records the most recently created dialog. Asserting that it is showing
        // guards against reading a stale one from an earlier step.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Presses back and returns the screen it starts. */
    private static Intent back(Activity a) {
        // Sends only the key-down event. The activity is expected to finish and start another
        // screen, whose intent is returned, or null if it started none.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void goalsAreSavedMetricAndShownInTheChosenUnitAndSwitchesSaveWhatTheyShow() {
        // Imperial is set before the screen opens, so keypad entries are read as pounds and
        // inches. 150 lb is saved as 68.03885 kg and 32 in as 32 × 2.54 = 81.28 cm, while the fat
        // goal is a percentage saved as typed.
        Store.saveSettingUnit(app, "unit_imperial");
        SettingActivity s = open(SettingActivity.class, new Intent());
        keypad(s, R.id.goalWeightBase_imageView, "150");
        keypad(s, R.id.goalWaistBase_imageView, "32");
        keypad(s, R.id.goalFatBase_imageView, "20");
        assertEquals("68.03885", Store.loadSettingWeightGoal(app, false));
        // The waist goal is read from the raw preferences file, because reading it through Store
        // would convert it back to inches.
        assertEquals("81.28", app.getSharedPreferences("setting", 0).getString("setting_waist_goal", ""));
        assertEquals("20.0", Store.loadSettingFatGoal(app));

        // Reopening checks that the screen rebuilds its values from storage. The metric values
        // show again as 150.0 lb and 32.0 in, and the marker for the unset muscle goal is visible.
        s = open(SettingActivity.class, new Intent());
        assertEquals("150.0", text(s, R.id.weightTextView));
        assertEquals("lb", text(s, R.id.weightUnitTextView));
        assertEquals("32.0", text(s, R.id.waistTextView));
        assertEquals(View.VISIBLE, s.findViewById(R.id.muscle_unset_image).getVisibility());

        // Clicked without idling: the click itself saves the setting, so the check can follow at
        // once.
        s.findViewById(R.id.slide_button_autoInput).performClick();
        assertFalse(Store.loadSettingAutoInput(app));
        tap(s.findViewById(R.id.alert_layout));
        Dialog picker = dialog();
        TimePicker tp = picker.findViewById(R.id.timePicker);
        // The picker is set before OK is pressed. The label pads both parts to two digits, giving
        // 07:05.
        tp.setCurrentHour(7);
        tp.setCurrentMinute(5);
        tap(picker.findViewById(R.id.dlg_time_picker_ok_button));
        assertEquals("07:05", text(s, R.id.alertTimeTextView));
        assertEquals(7, Store.loadSettingAlertTimeHour(app));
        assertEquals(5, Store.loadSettingAlertTimeMinute(app));

        // Voice on asks for the microphone; a refusal puts the switch and the setting back to off.
        SlideButton voice = s.findViewById(R.id.slide_button_voice);
        voice.performClick();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(s).getLastRequestedPermission().requestedPermissions);
        // The setting is already stored as on while the permission request is still pending.
        assertTrue(Store.loadSettingVoice(app));
        // A denied result is delivered as the answer to the permission request, and after it the
        // stored voice setting is off.
        s.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(voice.isChecked());
        assertFalse(Store.loadSettingVoice(app));
    }

    @Test
    public void generalSettingsChangeUnitStepAndGenderAndBackLeadsToTheInputDay() {
        // The UK locale makes the labels and the feet-and-inches text English, and the string
        // assertions below depend on that.
        Locale.setDefault(Locale.UK);
        CalendarData day = new CalendarData();
        // Store's current date uses a zero-based month, so 0 is the first month. The last
        // assertion checks that the day survives the trip back to the input screen.
        day.year = 2026;
        day.month = 0;
        day.day = 15;
        Store.setCurrentDate(app, day);

        SettingActivity s = open(SettingActivity.class, new Intent());
        tap(s.findViewById(R.id.generalLayout));
        GeneralSettingActivity g = open(GeneralSettingActivity.class, shadowOf(s).getNextStartedActivity());
        // Scale and gender are chosen from dialogs. The 100 g choice is stored as the number 100
        // and the male choice as the string male.
        tap(g.findViewById(R.id.input_scale_layout));
        tap(dialog().findViewById(R.id.button_100g));
        assertEquals(100, Store.loadInputScaleResolution(app));
        assertEquals("100g", text(g, R.id.input_scale_text));
        tap(g.findViewById(R.id.gender_layout));
        tap(dialog().findViewById(R.id.left_button));
        assertEquals("male", Store.loadGender(app));
        assertEquals("Male", text(g, R.id.gender_text));

        tap(g.findViewById(R.id.unit_layout));
        // The unit dialog also shows a feet-and-stone option, but feet-and-pounds is chosen, which
        // switches to imperial. In imperial the input-scale row is hidden.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.feetstone_button).getVisibility());
        tap(dialog().findViewById(R.id.feetpound_button));
        assertEquals("unit_imperial", Store.loadSettingUnit(app));
        assertEquals("Imperial (lb, ft, in)", text(g, R.id.unit_text));
        assertEquals("5'5\"", text(g, R.id.heightTextView));
        assertEquals(View.GONE, g.findViewById(R.id.input_scale_layout).getVisibility());
        // Height is typed as feet, and tapping multiSecondTextView moves entry to the inches part.
        // 5 ft 9 in is 69 in × 2.54 = 175.26 cm, stored metric and shown as 5'9".
        tap(g.findViewById(R.id.heightBase_imageView));
        tap(g.findViewById(R.id.tenkey5button));
        tap(g.findViewById(R.id.multiSecondTextView));
        tap(g.findViewById(R.id.tenkey9button));
        tap(g.findViewById(R.id.ok_button));
        assertEquals("175.26", Store.loadSettingHeight(app));
        assertEquals("5'9\"", text(g, R.id.heightTextView));

        // Back from general settings starts the settings screen again, and back from there starts
        // the input screen.
        s = open(SettingActivity.class, back(g));
        Intent next = back(s);
        assertEquals(InputActivity.class.getName(), next.getComponent().getClassName());
        // The input screen reads the auto-rotate setting, so the setting is written before that
        // screen is built.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        InputActivity input = open(InputActivity.class, next);
        // The weight unit is read from the page the view flipper currently shows.
        View page = ((ViewFlipper) input.findViewById(R.id.input_viewFlipper)).getCurrentView();
        assertEquals("lb", ((TextView) page.findViewById(R.id.weight_unit)).getText().toString());
        assertEquals(15, Store.getCurrentDate(app).day);
    }

    @Test
    public void colourChangesEveryScreenAndLockedColoursTellWhy() {
        SettingActivity s = open(SettingActivity.class, new Intent());
        // Colour radio buttons map to zero-based stored indexes: radioColor03 saves 2 and
        // radioColor07 saves 6. Finding the view with the colour's own id shows the screen now
        // uses that colour's layout.
        tap(s.findViewById(R.id.radioColor03));
        assertEquals(2, Store.loadSettingColor(app));
        assertNotNull(s.findViewById(R.id.c03_setting));

        // Blue is locked at first. Tapping it opens a dialog giving the three-day requirement and
        // zero days recorded, and the stored colour stays 2.
        tap(s.findViewById(R.id.radioColor07));
        Dialog why = dialog();
        assertEquals("3 days", ((TextView) why.findViewById(R.id.colorPresentDialog_mainTextView2)).getText().toString());
        assertEquals("Days recorded: 0", ((TextView) why.findViewById(R.id.colorPresentDialog_RecordedTextView)).getText().toString());
        assertEquals(2, Store.loadSettingColor(app));

        // Three days logged since the count started unlock blue when the input screen shows.
        long dayMs = 24L * 60 * 60 * 1000;
        // The count starts five days back, and the loop writes weight records one, two and three
        // days ago, all inside that window.
        Store.setColorPresentCountStartDate(app, System.currentTimeMillis() - 5 * dayMs);
        for (int d = 1; d <= 3; d++) {
            CalendarData day = new CalendarData();
            CalendarUtils.getMSec2CalData(System.currentTimeMillis() - d * dayMs, day);
            DailyUserData rec = new DailyUserData(app);
            rec.data_writed_bit = DailyUserData.WEIGHT_WRITED_BIT;
            rec.weight = "60.0";
            Store.saveDailyUserData(app, rec, day.year, day.month + 1, day.day);
        }
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Leaving settings starts the input screen, and opening that screen is expected to set the
        // blue lock state to 1. Only after that does the blue radio button save 6.
        open(InputActivity.class, back(s));
        assertEquals(1, Store.getBlueColorLockState(app));
        s = open(SettingActivity.class, new Intent());
        tap(s.findViewById(R.id.radioColor07));
        assertEquals(6, Store.loadSettingColor(app));
        assertNotNull(s.findViewById(R.id.c07_setting));
        // The support screen also picks up the chosen colour's layout.
        assertNotNull(open(SettingSupportActivity.class, new Intent()).findViewById(R.id.c07_setting_support));
    }

    @Test
    public void resetRemovesRecordsAndKeepsSettings() {
        // A record and some settings are written before the reset so both can be checked after it.
        // The record's month is one-based, as saveDailyUserData takes it.
        Store.saveSettingUnit(app, "unit_imperial");
        Store.saveSettingWeightGoal(app, "150");
        DailyUserData rec = new DailyUserData(app);
        rec.data_writed_bit = DailyUserData.WEIGHT_WRITED_BIT;
        rec.weight = "150.0";
        Store.saveDailyUserData(app, rec, 2026, 3, 1);

        SettingActivity s = open(SettingActivity.class, new Intent());
        tap(s.findViewById(R.id.supportLayout));
        SettingSupportActivity support = open(SettingSupportActivity.class, shadowOf(s).getNextStartedActivity());
        tap(support.findViewById(R.id.resetLayout));
        tap(dialog().findViewById(R.id.resetButton));
        // After the reset, looking up the record yields the no_data marker. The unit and the
        // metric weight goal (150 lb = 68.03885 kg) remain.
        assertEquals("no_data", Store.loadDailyUserData(app, 2026, 3, 1));
        assertEquals("unit_imperial", Store.loadSettingUnit(app));
        assertEquals("68.03885", Store.loadSettingWeightGoal(app, false));
    }

    private static WebView loaded(Activity a) {
        return a.findViewById(R.id.webview);
    }

    @Test
    public void helpTermsFeedbackLicencesAndContactOpenTheirPages() {
        SettingSupportActivity support = open(SettingSupportActivity.class, new Intent());
        // urls and rows are parallel arrays. Help and terms open WebViewActivity, feedback opens
        // FeedbackWebViewActivity, and each page must load the URL from its matching string
        // resource.
        String[] urls = {app.getString(R.string.HELP_URL), app.getString(R.string.TERM_URL), app.getString(R.string.FEEDBACK_URL)};
        int[] rows = {R.id.helpLayout, R.id.termLayout, R.id.feedbackLayout};
        WebView help = null;
        for (int i = 0; i < rows.length; i++) {
            tap(support.findViewById(rows[i]));
            Intent page = shadowOf(support).getNextStartedActivity();
            Class<? extends Activity> type = i < 2 ? WebViewActivity.class : FeedbackWebViewActivity.class;
            assertEquals(type.getName(), page.getComponent().getClassName());
            WebView web = loaded(open(type, page));
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            if (i == 0) {
                help = web;
            }
        }
        // The help address in the string resources is on the local host.
        assertTrue(urls[0].startsWith("http://localhost:"));

        // The help page's inquiry link opens the mail app with the inquiry address.
        assertTrue(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "app://inquiries/"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:" + app.getString(R.string.inquiry_mail)));
        assertEquals(app.getString(R.string.label_setting_InquiryMailBody2), mail.getStringExtra(Intent.EXTRA_TEXT));
        // An ordinary page address is not intercepted, so the WebView loads it itself.
        assertFalse(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, urls[1]));

        tap(support.findViewById(R.id.licensesLayout));
        WebView licences = loaded(open(LicensesActivity.class, shadowOf(support).getNextStartedActivity()));
        // The licence page is handed to the WebView as percent-encoded data, so the space in the
        // licence name appears as %20.
        assertTrue(shadowOf(licences).getLastLoadData().data.contains("Apache%20License"));

        // ContactActivity is built directly with a url extra, and the page it loads is that URL.
        Intent contact = new Intent().setClassName(app, ContactActivity.class.getName()).putExtra("url", urls[0]);
        assertEquals(urls[0], shadowOf(loaded(open(ContactActivity.class, contact))).getLastLoadedUrl());
    }
}
