/*
 * Drives the landscape graph screen under Robolectric with native graphics. prepare() stores
 * display size, flags and a 64.0 goal, record() saves weights through Store, open() builds and
 * draws a GraphActivityLandscape, and settle() waits out its opening animation. Reflection reads
 * the activity's private tables and current GraphView so they can be compared with values worked
 * out in the test. The static ctx must be set by prepare() before any other helper runs;
 * GraphTableTest imports these same helpers.
 */
package jp.co.solnevan.mtl.beslim.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;

import calvizo.core.util.DisplayUtil;

/** The graph screen opened from the input screen, through its scales, tabs, pages and balloon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h598dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphScreenTest {

    /**
     * Application context that prepare() sets again before each test, since each test gets a fresh
     * application; record, graphIntent and the other helpers read it.
     */
    static Context ctx;

    /** Prepares the app as SplashActivity and the first run leave it. */
    @Before
    public void setUp() {
        prepare();
    }

    static void prepare() {
        ctx = RuntimeEnvironment.getApplication();
        // Saves the shorter side as width and the longer as height whatever the orientation: under
        // w598dp-h360dp-land-xhdpi the display is 1196 by 720 px, so 720 goes in as width and 1196
        // as height.
        int w = DisplayUtil.getDisplayWidth(ctx), h = DisplayUtil.getDisplayHeight(ctx);
        Store.saveDisplayWidth(ctx, Math.min(w, h));
        Store.saveDisplayHeight(ctx, Math.max(w, h));
        Store.saveFirstBootSettingFlag(ctx, false);
        Store.saveGraphFirstBootFlag(ctx, false);
        // The goal-line text, the plot-position checks and the congratulations test all compare
        // against this 64.0.
        Store.saveSettingWeightGoal(ctx, "64.0");
        // Auto-rotation off keeps the input screen from starting the rotating graph by itself; the
        // first test turns it on at its end to check exactly that.
        Settings.System.putString(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
    }

    static CalendarData daysAgo(int n) {
        // today is filled from the clock, then the date n days earlier is derived from it. record
        // passes d.month + 1, so the month kept in CalendarData is one lower than the calendar
        // month.
        CalendarData today = new CalendarData(), d = new CalendarData();
        CalendarUtils.getNowCalendar(today);
        CalendarUtils.getXDaysAgo(today, d, n);
        d.dayofweek = CalendarUtils.getDayOfWeek(d.year, d.month, d.day);
        return d;
    }

    static void record(CalendarData d, String weight, int stamp, String memo) {
        DailyUserData u = new DailyUserData(ctx);
        // Only the weight-written bit is set, so no body fat is recorded; the fat tab check later
        // relies on that.
        u.data_writed_bit = DailyUserData.WEIGHT_WRITED_BIT;
        u.weight = weight;
        u.stamp = stamp;
        u.memo = memo;
        Store.saveDailyUserData(ctx, u, d.year, d.month + 1, d.day);
    }

    /** Opens the graph screen as the first focus and draw leave it. */
    static GraphActivity open(Intent intent) {
        // setup() runs create, start and resume; the focus change and a draw into an offscreen
        // bitmap follow so the graph views lay out and draw. The decor view must already have a
        // nonzero size, or Bitmap.createBitmap throws.
        GraphActivity a = Robolectric.buildActivity(GraphActivityLandscape.class, intent).setup().get();
        a.onWindowFocusChanged(true);
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return a;
    }

    /** Runs the draw loop until the opening animation (timed by the wall clock) has ended. */
    static void settle(GraphActivity a) throws Exception {
        // At most 60 rounds of 50 ms, about 3 s. The real sleep lets the wall-clock animation
        // advance, and the looper idle runs what it posted. If the flag never clears, the loop
        // stops and the extra 300 ms idle still runs.
        for (int i = 0; i < 60 && view(a).getInitAnimationBeFlag(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static Object field(GraphActivity a, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the private field is renamed, failing
        // the test instead of yielding null.
        Field f = GraphActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    static GraphView view(GraphActivity a) throws Exception {
        // Indexes by the flipper page now showing, so the result follows page changes.
        return ((GraphView[]) field(a, "graphViewArray"))[a.mCurrentViewFlipperNum];
    }

    static GraphData data(GraphActivity a) throws Exception {
        return (GraphData) field(a, "mGraphData");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(View v, float x0, float x1) {
        // Down at x0 and up at x1, both at y 300 and 50 ms apart. Equal x values make a tap, while
        // touch(page, 200, 900) makes a 700 px swipe to the right.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, 300, 0));
    }

    /** Average in hundredths of the weights recorded from..to days ago, cut to one decimal. */
    static int average(String[] weights, int from, int to) {
        int sum = 0, n = 0;
        // Walks from the oldest day (from) to the newest (to), summing hundredths rounded from the
        // strings and skipping days with no record.
        for (int i = from; i >= to; i--) {
            if (weights[i] != null) { sum += Math.round(Float.parseFloat(weights[i]) * 100); n++; }
        }
        // -1 matches the tables' value for a period with no record. The division truncates to a
        // tenth: days 6 and 5 give (6550 + 6580) / 2 = 6565, cut to 6560.
        return n == 0 ? -1 : sum / n / 10 * 10;
    }

    @Test
    public void graphShowsRecordedDaysByScaleTabAndPage() throws Exception {
        String[] w = new String[21]; // index = days ago
        // Days 3, 4, 7 and 9 to 19 stay empty. The record 20 days back lies beyond the first day
        // page and serves the paging check.
        w[0] = "63.8"; w[1] = "65.1"; w[2] = "64.9"; w[5] = "65.8"; w[6] = "65.5"; w[8] = "66.0"; w[20] = "67.0";
        for (int i = 0; i < w.length; i++) {
            // Only today gets stamps (two ids ORed) and the memo "goal!", which the balloon checks
            // read back.
            if (w[i] != null) record(daysAgo(i), w[i], i == 0 ? DailyUserData.STAMP_ID_01 | DailyUserData.STAMP_ID_02 : 0, i == 0 ? "goal!" : "");
        }

        // The input screen's graph button opens the landscape graph on today.
        ActivityController<InputActivity> in = Robolectric.buildActivity(InputActivity.class).setup();
        in.get().findViewById(R.id.footer_graphButton).performClick();
        // Robolectric records the started intent instead of launching it, so the test opens the
        // activity itself from that intent.
        Intent next = shadowOf(in.get()).getNextStartedActivity();
        assertEquals(GraphActivityLandscape.class.getName(), next.getComponent().getClassName());
        // Switches the configuration to landscape before the graph is built, so it inflates with
        // land resources; the qualifier stays for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land");
        GraphActivity a = open(next);
        GraphData d = data(a);

        // The week tutorial is offered; its OK switches to the week scale, which averages each week.
        a.findViewById(R.id.week_tutorial_weekfade_button).performClick();
        a.findViewById(R.id.week_tutorial_ok_button).performClick();
        settle(a);
        assertTrue(Store.loadWeekTutorialFlag(ctx));
        assertEquals(View.VISIBLE, a.findViewById(R.id.graph_scale_week_imageView).getVisibility());
        // dayCount is how many days of the current week reach up to today. The current week
        // therefore spans days-ago dayCount-1 to 0, and the previous one dayCount+6 to dayCount.
        // On a Wednesday with Monday-started weeks that is 2..0 and 9..3.
        int wl = d.weekDataMax - 1, days = d.weekDataTbl[wl].dayCount;
        assertEquals(average(w, days - 1, 0), d.weekDataTbl[wl].weightAve);
        assertEquals(average(w, days + 6, days), d.weekDataTbl[wl - 1].weightAve);

        // Month scale: the last column averages this month.
        a.findViewById(R.id.graph_select_month_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.graph_scale_month_imageView).getVisibility());
        int last = d.dataMax - 1, today = daysAgo(0).day;
        // This month spans days-ago today-1 to 0. The min keeps the range inside the 21 entries,
        // so on the 25th it reads 20..0 instead of 24..0.
        assertEquals(average(w, Math.min(today - 1, 20), 0), d.monthDataTbl[last].weightAve);

        // Day scale: one column a day ending today, gaps empty, today's point below the goal line.
        a.findViewById(R.id.graph_select_day_button).performClick();
        GraphView gv = view(a);
        // Weights are held in hundredths, so 63.8 becomes 6380. last - 3 is three days ago, which
        // has no record and holds -1.
        assertEquals(6380, d.dayDataTbl[last].weight);
        assertEquals(6510, d.dayDataTbl[last - 1].weight);
        assertEquals(-1, d.dayDataTbl[last - 3].weight);
        // Screen y grows downward. So 63.8 today plots below the 64.0 goal line, 65.1 yesterday
        // above it, and 66.0 eight days back above 65.8 five days back.
        assertTrue(gv.getPlotPos(last).y > gv.getGoalY());
        assertTrue(gv.getPlotPos(last - 1).y < gv.getGoalY());
        assertTrue(gv.getPlotPos(last - 8).y < gv.getPlotPos(last - 5).y);
        assertEquals("64.0", text(a, R.id.gra_line_goal_value_text));

        // The balloon shows the newest day with its value, stamps and memo.
        assertEquals(View.VISIBLE, a.findViewById(R.id.balloon_root_layout).getVisibility());
        assertEquals("63.8kg  BMI 23.4", text(a, R.id.balloon_weight_text));
        assertEquals("goal!", text(a, R.id.balloon_memo_text));
        // The stamp bits set for today make the alcohol icon visible, while the sick icon stays
        // gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.balloon_stamp_alcohol).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.balloon_stamp_sick).getVisibility());

        // Touching another point moves the balloon there.
        View page = a.findViewById(R.id.graphView_layout);
        // Column width in px. The tap lands at the centre of column last - 6, six days ago (65.5),
        // taking columns to start at x 0 of the page.
        int col = a.getResources().getDimensionPixelSize(R.dimen.grp_calendar_date_width_dp);
        touch(page, (last - 6) * col + col / 2, (last - 6) * col + col / 2);
        assertTrue(text(a, R.id.balloon_weight_text).startsWith("65.5kg"));

        // A swipe to the right pages back a screen; the right arrow pages forward again.
        String footer = text(a, R.id.graph_footer_date_textView);
        // A rightward swipe pages back one screen and rebuilds the tables for earlier days. The
        // record 20 days ago then sits at last - 20 + dataMax, e.g. 7 with 14 columns; that index
        // exists only when dataMax lies between 11 and 20.
        touch(page, 200, 900);
        assertNotEquals(footer, text(a, R.id.graph_footer_date_textView));
        assertEquals(6700, d.dayDataTbl[last - 20 + d.dataMax].weight);
        a.findViewById(R.id.graph_footer_r_allow_imageButton).performClick();
        assertEquals(footer, text(a, R.id.graph_footer_date_textView));
        assertEquals(6380, d.dayDataTbl[last].weight);

        // Another item tab: no body fat is recorded, so no balloon.
        a.findViewById(R.id.graph_header_center_fat_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.graph_header_marker_fat_imageView).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.balloon_root_layout).getVisibility());

        // Back returns to the input screen on the same day; the settings button opens Settings.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("INTENT_KEY_INPUT_RECOVER_CURRENTDAY", 0));
        a.findViewById(R.id.graph_header_settingButton).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.finish();

        // The tutorial shows only once.
        GraphActivity again = open(next);
        settle(again);
        // The stored tutorial flag keeps the tutorial views out of the layout, so the lookup
        // returns null rather than a hidden view.
        assertNull(again.findViewById(R.id.week_tutorial_weekfade_button));

        // With auto-rotate on, turning the input screen to landscape opens the rotating graph.
        Settings.System.putString(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "1");
        ActivityController<InputActivity> turned = Robolectric.buildActivity(InputActivity.class).create();
        Intent rotating = shadowOf(turned.get()).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), rotating.getComponent().getClassName());
        GraphActivity rot = Robolectric.buildActivity(GraphActivity.class, rotating).setup().get();
        assertFalse(rot.isFinishing());
        assertEquals(View.INVISIBLE, rot.findViewById(R.id.graph_header_inputButton).getVisibility());
    }

    static Intent graphIntent(CalendarData day) {
        // The month goes in as CalendarData keeps it. The first-boot extras are fixed, with month
        // 0 for the first month.
        Intent i = new Intent(ctx, GraphActivityLandscape.class);
        i.putExtra("INTENT_KEY_CURRENT_YEAR", day.year);
        i.putExtra("INTENT_KEY_CURRENT_MONTH", day.month);
        i.putExtra("INTENT_KEY_CURRENT_DAY", day.day);
        i.putExtra("INTENT_KEY_CURRENT_DAYOFWEEK", CalendarUtils.getDayOfWeek(day.year, day.month, day.day));
        i.putExtra("INTENT_KEY_FIRSTBOOT_YEAR", 2019);
        i.putExtra("INTENT_KEY_FIRSTBOOT_MONTH", 0);
        i.putExtra("INTENT_KEY_FIRSTBOOT_DAY", 1);
        return i;
    }

    /** Reaching the goal shows the congratulations once; its button leads to the review prompt and the store. */
    @Test
    @Config(qualifiers = "w598dp-h360dp-land-xhdpi")
    public void goalReachedShowsCongratsAndReviewPromptAsPrefsSay() throws Exception {
        Store.getFirstBootTime(ctx);
        Store.firstBootTime5YearShift(ctx); // a first run more than a week (plus the app's 5 years) ago
        // Yesterday 65.0, today 63.8, so today crosses below the 64.0 goal set in prepare().
        record(daysAgo(1), "65.0", 0, "");
        record(daysAgo(0), "63.8", 0, "");

        GraphActivity a = open(graphIntent(daysAgo(0)));
        settle(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.graph_dlg_congrats_layout).getVisibility());
        assertEquals(a.getString(R.string.label_graph_congrats_weight), text(a, R.id.graph_dlg_congrats_textView));
        // Congratulations flag 0 is stored while the dialog shows; that stored flag keeps the
        // second visit from showing it.
        assertTrue(Store.loadCongratsFlag(ctx, 0));

        // OK hides the congratulations and raises the review AlertDialog. Its positive button
        // stores the review flag and opens ACTION_VIEW on app_url formatted with the package name.
        a.findViewById(R.id.graph_dlg_congrats_ok_button).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.graph_dlg_congrats_layout).getVisibility());
        AlertDialog review = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(review.isShowing());
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the flag and the started intent are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(Store.loadReviewFlag(ctx));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(a.getString(R.string.app_url, a.getPackageName()), store.getDataString());

        // Shown once: the next visit has no congratulations.
        GraphActivity again = open(graphIntent(daysAgo(0)));
        settle(again);
        assertEquals(View.GONE, again.findViewById(R.id.graph_dlg_congrats_layout).getVisibility());

        // With its flag cleared it shows again, but the review prompt, once answered, does not.
        Store.saveCongratsFlag(ctx, 0, false);
        GraphActivity third = open(graphIntent(daysAgo(0)));
        settle(third);
        third.findViewById(R.id.graph_dlg_congrats_ok_button).performClick();
        assertEquals(review, ShadowAlertDialog.getLatestDialog());
    }
}
