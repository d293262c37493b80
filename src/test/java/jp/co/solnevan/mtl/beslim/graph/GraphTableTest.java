package jp.co.solnevan.mtl.beslim.graph;

import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.ctx;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.data;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.graphIntent;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.open;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.prepare;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.record;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.settle;
import static jp.co.solnevan.mtl.beslim.graph.GraphScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.Store;

/** The tables the graph builds from the records (days, week and month averages) and where its goal line falls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w598dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTableTest {

    /**
     * month is 0-based as in CalendarData, so day(2024, 2, 6) is 6 March.
     */
    private static CalendarData day(int year, int month, int d) {
        CalendarData c = new CalendarData();
        c.year = year;
        c.month = month;
        c.day = d;
        return c;
    }

    @Test
    public void tablesOfDaysWeeksAndMonthsAndTheGoalLine() throws Exception {
        // There is no @Before here; prepare() sets ctx, which the shared helpers read.
        prepare();
        // The week tutorial is marked as seen, so it does not open over the graph.
        Store.saveWeekTutorialFlag(ctx, true);
        record(day(2024, 1, 27), "66.0", 0, "");
        // Two decimals, which make the averages that include this day keep two.
        record(day(2024, 1, 29), "65.55", 0, "");
        record(day(2024, 2, 1), "65.0", 0, "");
        record(day(2024, 2, 4), "64.5", 0, "");
        // Three stamp bits are set, counted as 3 below.
        record(day(2024, 2, 6), "64.0", 1 | 4 | 32, "memo");

        // Opened on Wednesday 2024-03-06, with the goal (64.0) reached on that day.
        GraphActivity a = open(graphIntent(day(2024, 2, 6)));
        settle(a);
        GraphData d = data(a);

        // Days: one column a day, the last on the opening day; a month tab on the 1st.
        int last = d.dataMax - 1;
        assertEquals(6, d.dayDataTbl[last].day);
        assertEquals(6400, d.dayDataTbl[last].weight);
        assertEquals(3, d.dayDataTbl[last].stampCount);
        assertEquals("memo", d.dayDataTbl[last].memo);
        assertEquals(-1, d.dayDataTbl[last - 1].weight);
        // Six days before 6 March 2024 is 29 February, a leap day; 1 March (last - 5) starts a new
        // month.
        assertEquals(6555, d.dayDataTbl[last - 6].weight);
        assertTrue(d.dayDataTbl[last - 5].monthBridgeFlag);
        assertFalse(d.dayDataTbl[last - 4].monthBridgeFlag);

        // Weeks run Monday to Sunday, the current one up to the opening day; averages keep two
        // decimals only when a record had them.
        int wl = d.weekDataMax - 1;
        assertEquals(3, d.weekDataTbl[wl].dayCount);
        assertEquals(4, d.weekDataTbl[wl].startDay);
        // 64.5 and 64.0 average 64.25, cut to 6420 since neither record has two decimals.
        assertEquals(6420, d.weekDataTbl[wl].weightAve);
        assertEquals(26, d.weekDataTbl[wl - 1].startDay);
        assertEquals(3, d.weekDataTbl[wl - 1].endDay);
        assertTrue(d.weekDataTbl[wl - 1].monthBridgeFlag);
        // (6600 + 6555 + 6500) / 3 = 6551.67, cut to 6551.
        assertEquals(6551, d.weekDataTbl[wl - 1].weightAve);
        assertEquals(-1, d.weekDataTbl[wl - 2].weightAve);

        // Months: the last column is the opening month.
        assertEquals(2, d.monthDataTbl[last].month);
        // March is (6500 + 6450 + 6400) / 3 = 6450. February is (6600 + 6555) / 2 = 6577.5, cut to
        // 6577. January has no record.
        assertEquals(6450, d.monthDataTbl[last].weightAve);
        assertEquals(6577, d.monthDataTbl[last - 1].weightAve);
        assertEquals(-1, d.monthDataTbl[last - 2].weightAve);

        // The goal line lies where a point of the goal value lies, and its view is centred there.
        GraphView gv = view(a);
        assertEquals(gv.getPlotPos(last).y, gv.getGoalY());
        // Idles 1.5 s so the goal view is in place before its position is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View goal = a.findViewById(R.id.gra_line_goal_include_layout);
        int header = a.getResources().getDimensionPixelSize(R.dimen.graph_header_height);
        // The goal view is placed in the screen under the header, so the header height is added; 1
        // px allows for rounding.
        assertEquals(gv.getGoalY() + header, goal.getY() + goal.getHeight() / 2f, 1f);

        // The goal is reached, but the congratulations wait a week past the first run (which the
        // app stores five years back), so none shows yet.
        assertEquals(View.GONE, a.findViewById(R.id.graph_dlg_congrats_layout).getVisibility());
    }
}
