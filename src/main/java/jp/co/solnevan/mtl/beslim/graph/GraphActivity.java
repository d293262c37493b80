/*
 * Shows the user's recorded body measurements as a graph with day, week and month scales and five
 * measurement kinds, chosen by the header buttons: weight, fat, muscle, waist and water.
 * makeDataTbl reads stored daily records through DataControler into the three tables of one shared
 * GraphData. Values are held as hundredths, with -1 for no data, and the calendar strip, footer,
 * balloon and both GraphView pages read those tables by slot index. Setup runs in a fixed order:
 * onCreate calls init for the views, onResume calls createGraphView once to build data and graphs,
 * and the first onWindowFocusChanged creates the balloon controller and places the goal line.
 * After that, taps and flicks change currentScale, currentDataKind, touchSelectPos or the calData
 * window, and each change goes through updateGraph or gotoNextPage to rebuild layout and data. A
 * Handler loop redraws the shown page about every 17 ms and, once its opening animation ends,
 * drives the one-time goal overlay and its shine fades.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Random;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.GraphInitAnimFinishCallback;
import jp.co.solnevan.mtl.beslim.callback.GraphSwipeAnimFinishCallback;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.DateUtils;
import jp.co.solnevan.mtl.beslim.util.UnitStrings;
import jp.co.solnevan.mtl.beslim.view.CustomTextView;
import jp.co.solnevan.mtl.beslim.view.GraphViewFlipper;

import calvizo.core.util.StringUtil;

/**
 * One activity that is its own touch, click and animation listener and also takes the two
 * animation-finished callbacks named in its interfaces; this is passed to both GraphViews and to
 * the flipper, so all input and animation events meet in the shared fields below.
 */
public class GraphActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, GraphInitAnimFinishCallback, GraphSwipeAnimFinishCallback {

    private static final String TAG = "GraphActivity";

    private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Direction codes for gotoNextPage. FLICK_LEFT is used when the finger ends left of where it
     * went down and by the right footer arrow; it calls showNext and maps to flag 1 in
     * checkNextscreenEnable. FLICK_RIGHT is the opposite case and calls showPrevious.
     */
    private static final int FLICK_LEFT = 0;
    private static final int FLICK_RIGHT = 1;
    private GraphActivity.FooterViews footerViews;
    private GraphActivity.ScaleChangeViews scaleChangeViews;
    private GraphActivity.HeaderStrViews headerStrViews;
    private GraphActivity.SwipeGraphHintDialogViews swipeGraphHintDialogViews;
    private GraphActivity.CongratsDialogViews congratsDialogViews;
    private GraphActivity.MemoViews memoViews;
    private HeaderViews headerViews;

    private LayoutInflater inflater;
    private Resources res;

    private float density = 0.0f;
    /**
     * Color theme index 0 to 6 from settings. It picks one of seven screen layouts in init and the
     * matching calendar cell layouts in makeCalendarLayout, where any other value falls back to
     * the first set.
     */
    private int mColorType;
    /**
     * Unit setting string. The value "unit_stone" switches balloon values to stone and pound text
     * and shrinks the balloon weight font, and the string is also handed to CommonUtils.getBMI.
     */
    private String mUnitType;
    /**
     * Scale factors handed to the GraphViews; createGraphView shows how each one is derived.
     */
    private float mDisplayWidthRatio;
    private float mDisplayHeightRatio;
    private ImageButton headerInputButton;
    private ImageButton headerSettingButton;
    private UnitStrings mUnitStrings;

    /**
     * Selected measurement kind: 0 weight, 1 fat, 2 muscle, 3 waist, 4 water, as set by the header
     * buttons in onClick. It drives every per-kind switch in this class and starts at 0.
     */
    private int currentDataKind;
    /**
     * Selected scale: 0 day, 1 week, 2 month. It picks which GraphData table a slot index refers
     * to, so touchSelectPos and the calendar cells are rebuilt whenever it changes.
     */
    private int currentScale;
    /**
     * Two pages for the view flipper. Only the one at mCurrentViewFlipperNum is drawn, updated and
     * asked for plot positions; a page turn switches the index and rebuilds that page.
     */
    private GraphView graphViewArray[] = new GraphView[2];

    /**
     * Reference date of the shown window; makeDataTbl builds all three tables around it.
     * gotoNextPage hands it to checkNextscreenEnable as the working date, and nothing else assigns
     * it after initValues.
     */
    private CalendarData calData;
    /**
     * firstBootData is the earliest date the tables reach back to. todayDate is the starting
     * calData and serves as the newer bound in isFirstWeek and checkNextscreenEnable.
     */
    private CalendarData firstBootData;
    private CalendarData todayDate;

    /**
     * Index of the shown flipper page, kept in 0..1 by the wrapping in gotoNextPage.
     */
    int mCurrentViewFlipperNum = 0;

    /**
     * Guards the one-time setup in onWindowFocusChanged, which needs measured view sizes; later
     * focus changes skip that setup.
     */
    private boolean isWindowFocusChanged = false;
    /**
     * True while the first-use swipe hint dialog is open. While it is set, onGraphInitAnimFinished
     * holds back the balloon, and the dialog's OK button shows the balloon after a short timer
     * instead.
     */
    private boolean mBalloonVisibleWaitFlag = false;

    private final static int DIRECTION_HORIZONTAL = 0;
    private final static int DIRECTION_VERTICAL = 1;

    /**
     * Calendar sizes in whole pixels, each rounded from a dimension resource in createGraphView;
     * mCalendarDateWidthPix also changes with the scale in updateGraph.
     */
    private int mCalendarRightMarginPix;
    private int mCalendarDateWidthPix;
    private int mCalendarMonthTabWidthPix;
    private int mCalendarYearTabWidthPix;
    private int mCalendarTabHeightPix;
    /**
     * One cell layout per slot of the current scale, rebuilt by makeCalendarLayout. Slot indexes
     * from touch, the selection markers and touchSelectPos index straight into it, so they must
     * come from the same scale.
     */
    private RelativeLayout[] calendarIncludeDateLayout;
    private RelativeLayout calendarTabIncludeDateLayout;
    private RelativeLayout calendarRootLayout;
    private RelativeLayout upperCalendarRootLayout;
    /**
     * Selected slot in the current scale's table, or -1 for none. It drives the selection marker,
     * the balloon and the GraphView highlight.
     */
    private int touchSelectPos;
    private RelativeLayout mScaleLayout;
    /**
     * Minimum finger travel in pixels for a flick, read from a dimension.
     * judgeFlickOrTapAndScreenMove compares it with distances, not with speeds.
     */
    private int mFlingVelocity;
    private GraphBalloonController mGraphBalloonController;
    private GraphData mGraphData;

    /**
     * Number of day slots, and also of month slots, that fit the screen width; createGraphView
     * works it out. mWeekDataMax is the same count for the week cells.
     */
    int mDataMax;

    int mWeekDataMax;

    /**
     * Armed on ACTION_DOWN over a graph page. It is cleared when a flick is judged, either on
     * ACTION_UP or by the 200 ms check on ACTION_MOVE, and also by a touch on the balloon area.
     * Once it is cleared, the rest of the gesture is not judged again.
     */
    private static boolean mHorizontalFlickDetectingFlag = false;

    /**
     * Milliseconds after touch-down at which a finger still moving is judged as a flick without
     * waiting for it to lift.
     */
    private static final int mFlickDetectingTime = 200;

    /**
     * Back key exit guard. The first back press sets it and shows a toast, a second press within
     * 2.9 s finishes the activity, and a timer clears it otherwise.
     */
    private boolean finishEnableFlag;
    /**
     * Kept so onAnimationEnd can tell the memo panel's exit slide from any other animation.
     */
    private TranslateAnimation exitAnimation;

    /**
     * MotionEvent time of the last ACTION_DOWN on a graph page; later event times are compared
     * with it.
     */
    private static long lastTouchDownTime = 0;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; flick distances are measured from them.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Delay between draw loop ticks; 1000 / 17 gives about 59 redraws per second.
     */
    public static final int DRAW_LOOP_WAIT_MS = 17;

    /**
     * congratsFlag says the goal overlay is due for the current kind, as decided by
     * checkCongratsFlag. congratsIsDrawed stops drawUpdate from showing the overlay a second time.
     */
    private boolean congratsFlag;

    private boolean congratsIsDrawed;

    private static final int CONGRATS_JUDGE_DAYS = 7;

    /**
     * Shine effect for one image of the goal overlay. Each call to move, made once per draw tick,
     * advances a small state machine. INIT shows the image and falls into FADE_IN, which ramps
     * alpha from 0 to 255 in 350 ms. WAIT then pauses 0 to 500 ms, FADE_OUT ramps back to 0 in 700
     * ms, and WAIT leads back to FADE_IN, so the shine pulses until stopped. STATE_END is set only
     * by forceFinish, and no case in move handles it, so move then changes nothing.
     */
    public class CongratsEffectFadeAnimation {

        private static final int FADE_WAIT_BASE_TIME = 0;

        /**
         * Fade lengths in milliseconds; alpha uses the 0 to 255 scale of ImageView.setAlpha(int).
         */
        private static final int FADEIN_TOTAL_TIMEMS = 350;
        private static final int FADEOUT_TOTAL_TIMEMS = 700;
        private static final int STATE_INIT = 1;
        private static final int STATE_FADE_IN = 2;
        private static final int STATE_WAIT = 3;
        private static final int STATE_FADE_OUT = 4;
        private static final int STATE_END = 5;

        private ImageView shineView;

        /**
         * True while the effect is running; forceFinish clears it.
         */
        private boolean beFlag;

        /**
         * nextState is where STATE_WAIT goes once waitTime has passed: FADE_OUT after a fade-in,
         * FADE_IN after a fade-out.
         */
        private int state = STATE_INIT;
        private int nextState = STATE_FADE_IN;

        private int alpha;
        /**
         * Millisecond clock truncated to int. Differences stay right because both readings lose
         * the same high bits and int subtraction wraps, so nowTime - startTime is the true elapsed
         * time while it stays under about 24 days.
         */
        private int startTime;
        private int waitTime;

        Random rand;

        private DecelerateInterpolator interpolator;

        /**
         * Each instance drives one shine image and starts hidden at alpha 0; the visible fade
         * begins on the first call to move.
         */
        public CongratsEffectFadeAnimation(ImageView view) {
            super();
            shineView = view;
            init();
        }


        private boolean getBeFlag() {
            return beFlag;
        }


        /**
         * Stops the effect: the image is hidden, the state is marked ended, and move no longer
         * changes anything.
         */
        private void forceFinish() {
            beFlag = false;
            state = STATE_END;
            shineView.setVisibility(View.INVISIBLE);
            if (null != interpolator) {
                interpolator = null;
            }
        }

        private void forceReset() {
            shineView.setVisibility(View.INVISIBLE);
            if (null != interpolator) {
                interpolator = null;
            }
            beFlag = true;
            state = STATE_INIT;
        }

        /**
         * Called once from the constructor. Each of the five images gets its own Random, so each
         * draws its own pauses.
         */
        private void init() {
            beFlag = true;
            state = STATE_INIT;
            alpha = 0;

            rand = new Random();
            waitTime = FADE_WAIT_BASE_TIME;

            interpolator = new DecelerateInterpolator();
            startTime = (int) System.currentTimeMillis();

            shineView.setAlpha(alpha);
            shineView.setVisibility(View.INVISIBLE);
        }

        /**
         * Random pause of 0, 100, 200, 300, 400 or 500 ms, since nextInt(6) returns 0 to 5 and the
         * base is 0.
         */
        private int getWaitTime() {
            return FADE_WAIT_BASE_TIME + (rand.nextInt(6)) * 100;
        }

        /**
         * Called on each draw tick while the goal overlay is visible. Alpha is worked out from
         * elapsed time on every tick rather than from the previous alpha, so a late tick skips
         * frames without slowing the fade.
         */
        private void move() {
            switch (state) {
                // First tick: reset alpha, show the image and take the start time, then fall into
                // FADE_IN so this tick already sets an alpha.
                case STATE_INIT: {
                    alpha = 0;
                    beFlag = true;
                    shineView.setAlpha(alpha);
                    shineView.setVisibility(View.VISIBLE);
                    startTime = (int) System.currentTimeMillis();

                    state = STATE_FADE_IN;
                }
                // falls through into the fade-in step
                case STATE_FADE_IN: {
                    // Fade-in trace: k runs from 1 down to 0 as time passes, and
                    // DecelerateInterpolator gives 1 - (1 - k)^2, so alpha = 255 * (t / 350)^2. At
                    // t = 0 alpha is 0, at t = 175 it is 255 - 191 = 64. From t = 350 on the
                    // elapsed time is clamped, alpha reaches 255 and the state moves to WAIT with
                    // a new random pause.
                    int nowTime = (int) System.currentTimeMillis();
                    int difference = nowTime - startTime;
                    int distance = FADEIN_TOTAL_TIMEMS;
                    if (difference >= distance) {
                        difference = distance;
                    }
                    distance -= difference;
                    float k = (float) distance / (float) FADEIN_TOTAL_TIMEMS;
                    float d = interpolator.getInterpolation(k)
                            * 255;
                    alpha = 255 - (int) d;
                    if (alpha >= 255) {
                        alpha = 255;
                        state = STATE_WAIT;
                        nextState = STATE_FADE_OUT;
                        waitTime = getWaitTime();
                        startTime = (int) System.currentTimeMillis();
                    }
                    shineView.setAlpha(alpha);
                    break;
                }

                // Pause between fades. It only switches to nextState and restarts the clock for
                // the next fade.
                case STATE_WAIT: {
                    int nowTime = (int) System.currentTimeMillis();
                    int difference = nowTime - startTime;
                    if (difference >= waitTime) {
                        state = nextState;
                        startTime = (int) System.currentTimeMillis();
                    }
                    break;
                }

                // Fade-out trace with the same curve over 700 ms: alpha = 255 * (1 - (t / 700)^2).
                // At t = 350 alpha is 191 and at t = 700 it is 0; the state then waits a random
                // pause and fades in again.
                case STATE_FADE_OUT: {
                    int nowTime = (int) System.currentTimeMillis();
                    int difference = nowTime - startTime;
                    int distance = FADEOUT_TOTAL_TIMEMS;
                    if (difference >= distance) {
                        difference = distance;
                    }
                    distance -= difference;
                    float k = (float) distance / (float) FADEOUT_TOTAL_TIMEMS;
                    float d = interpolator.getInterpolation(k)
                            * 255;
                    alpha = (int) d;
                    if (alpha <= 0) {
                        alpha = 0;
                        state = STATE_WAIT;
                        nextState = STATE_FADE_IN;
                        waitTime = getWaitTime();
                        startTime = (int) System.currentTimeMillis();
                    }
                    shineView.setAlpha(alpha);
                    break;
                }
            }
        }
    }


    /**
     * 604,800,000 ms, the span isFirstWeek allows between calData and today.
     */
    private static final long ONE_WEEK_MSEC = 7L * 24L * 60L * 60L * 1000L;

    /**
     * Number of GraphView pages in the flipper; mCurrentViewFlipperNum wraps at this count.
     */
    private static final int VIEWFLIPPER_PAGE_MAX = 2;
    private GraphViewFlipper viewFlipper;


    /**
     * The balloon weight text size is multiplied by this in stone mode, so a size of 20 becomes
     * 18.
     */
    private static float BALLOON_STONE_WEIGHT_TEXT_SIZE_COEFFICIENT = 0.9f;

    /**
     * Number of shine images on the goal overlay, each driven by its own
     * CongratsEffectFadeAnimation.
     */
    private static final int CONGRATS_SHINE_EFFECT_NUM = 5;
    private CongratsEffectFadeAnimation congratsEffectFadeAnimations[] = new CongratsEffectFadeAnimation[CONGRATS_SHINE_EFFECT_NUM];

    GraphGoalLineControler mGoalLineControler;

    /**
     * Week tutorial callbacks. The OK button stores that the tutorial was seen, which makes
     * isWeekTutorialEnable return false from then on, and it switches the graph to week scale as
     * if the week button had been pressed.
     */
    private final GraphWeekTutorialControler.EventCallback mGraphWeekTutorialEventCallback = new GraphWeekTutorialControler.EventCallback() {

        @Override
        public void onWeekButtonClick() {

        }

        @Override
        public void onOKButtonClick() {
            Store.saveWeekTutorialFlag(getApplicationContext(), true);
            changeScale(R.id.graph_select_week_button);
        }
    };

    /**
     * Chooses between leaving this screen and building it. When auto-rotate is on and a phone is
     * at ROTATION_0 or ROTATION_180, or a tablet is at ROTATION_90 or ROTATION_270, goInputScreen
     * finishes this activity and opens InputActivity, and init never runs. In every other case
     * init builds the views, and onResume later builds the graph.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int orientationDef = mDisplay.getRotation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isTablet = CommonUtils.isTabletDisplay(getApplicationContext());
        if (
                (!isTablet
             && (orientationDef == Surface.ROTATION_0  || orientationDef == Surface.ROTATION_180)
             && !Settings.System.getString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")
                )
             ||
                (isTablet
             && (orientationDef == Surface.ROTATION_90  || orientationDef == Surface.ROTATION_270)
             && !Settings.System.getString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")
                )
           ) {
            goInputScreen();
        } else {
            init();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // First focus only. By now the views are laid out, so the GraphView can build its point
        // table and the goal line can be placed from it. The balloon controller is made here
        // because its offsets come from the scale selector's measured size, and the week tutorial
        // is shown when isWeekTutorialEnable allows it.
        if (!isWindowFocusChanged) {
            graphViewArray[mCurrentViewFlipperNum].forceMakePointTable();
            startGoalLineAnimation();
            if (isWeekTutorialEnable(mGraphData.weekDataTbl,mDataMax,currentDataKind)) {
                GraphWeekTutorialControler.getInstance(this).init((RelativeLayout) findViewById(R.id.graph_root_layout),mGraphWeekTutorialEventCallback).show(0);
            }
            {
                mScaleLayout = (RelativeLayout)findViewById(R.id.graph_select_date_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mScaleLayout.getLayoutParams();
                // Balloon offsets are the scale selector's height plus its top margin and its
                // width plus its left margin; a height of 80 with a top margin of 10 gives a top
                // of 90.
                int top = mScaleLayout.getHeight() + params.topMargin;
                int left = mScaleLayout.getWidth() + params.leftMargin;
                mGraphBalloonController = new GraphBalloonController(this.getApplicationContext(),findViewById(R.id.balloon_root_layout),top,left);
                if (mUnitType.equals("unit_stone")) {
                    float size = mGraphBalloonController.getWeightTextSize();
                    size *= BALLOON_STONE_WEIGHT_TEXT_SIZE_COEFFICIENT;
                    mGraphBalloonController.setWeightTextSize(size);
                }
            }
            isWindowFocusChanged = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Resets per-screen state and reads the window dates from the launching Intent. Months are
     * zero-based here, as the +1 in the DataControler calls and in the month labels shows.
     * todayDate starts as a copy of calData and does not change, while calData is the date the
     * window is built around.
     */
    private void initValues() {
        Store.saveNoAutoRotateFirstBootFlag(this,false);
        mUnitType = Store.loadSettingUnit(getApplicationContext());
        finishEnableFlag = false;
        mUnitStrings = new UnitStrings(getApplicationContext());
        currentDataKind = 0;
        currentScale = 0;

        calData = new CalendarData();
        firstBootData = new CalendarData();
        todayDate = new CalendarData();

        Intent intent = getIntent();

        calData.year = intent.getIntExtra("INTENT_KEY_CURRENT_YEAR", 2012);
        calData.month = intent.getIntExtra("INTENT_KEY_CURRENT_MONTH", 9);
        calData.day = intent.getIntExtra("INTENT_KEY_CURRENT_DAY",	1);
        calData.dayofweek = intent.getIntExtra("INTENT_KEY_CURRENT_DAYOFWEEK", 2);

        firstBootData.year = intent.getIntExtra("INTENT_KEY_FIRSTBOOT_YEAR", 2012);
        firstBootData.month = intent.getIntExtra("INTENT_KEY_FIRSTBOOT_MONTH", 9);
        firstBootData.day = intent.getIntExtra("INTENT_KEY_FIRSTBOOT_DAY",	1);
        firstBootData.dayofweek = intent.getIntExtra("INTENT_KEY_FIRSTBOOT_DAYOFWEEK", 2);

        todayDate.year = calData.year;
        todayDate.month = calData.month;
        todayDate.day = calData.day;
        todayDate.dayofweek = calData.dayofweek;

        touchSelectPos = -1;

        mFlingVelocity = (int)getResources().getDimension(R.dimen.flingVelocity_dp);
    }

    /**
     * Builds the view layer only: the values, the holder objects, the themed layout and the
     * listeners. The graph data and GraphViews are built later by createGraphView, which onResume
     * calls.
     */
    private void init(){

        initValues();

        footerViews = new FooterViews();
        scaleChangeViews = new ScaleChangeViews();
        headerStrViews = new HeaderStrViews();
        swipeGraphHintDialogViews = new SwipeGraphHintDialogViews();
        congratsDialogViews = new CongratsDialogViews();
        memoViews = new MemoViews();
        headerViews = new HeaderViews();

        // The color setting picks one of seven full-screen layouts. Every findViewById below is
        // shared by all of them, so each layout must hold the same view ids.
        mColorType = Store.loadSettingColor(this);
        if(mColorType == 0){
            setContentView(R.layout.c01_graph_screen);
        }
        else if(mColorType == 1){
            setContentView(R.layout.c02_graph_screen);
        }
        else if(mColorType == 2){
            setContentView(R.layout.c03_graph_screen);
        }
        else if(mColorType == 3){
            setContentView(R.layout.c04_graph_screen);
        }
        else if(mColorType == 4){
            setContentView(R.layout.c05_graph_screen);
        }
        else if(mColorType == 5){
            setContentView(R.layout.c06_graph_screen);
        }
        else if(mColorType == 6){
            setContentView(R.layout.c07_graph_screen);
        }

        calendarRootLayout = (RelativeLayout)findViewById(R.id.graph_calendar_layout);
        upperCalendarRootLayout = (RelativeLayout)findViewById(R.id.graph_uppercalendar_layout);

        // Footer arrows page the window; clearFooterViews sets their visibility on every footer
        // update.
        footerViews.dateText	= (TextView) 	findViewById(R.id.graph_footer_date_textView);
        footerViews.lButton 	= (ImageButton)	findViewById(R.id.graph_footer_l_allow_imageButton);
        footerViews.rButton 	= (ImageButton)	findViewById(R.id.graph_footer_r_allow_imageButton);

        footerViews.lButton.setOnClickListener(this);
        footerViews.rButton.setOnClickListener(this);

        scaleChangeViews.dayButton 	= (ImageButton) findViewById(R.id.graph_select_day_button);
        scaleChangeViews.weekButton 	= (ImageButton) findViewById(R.id.graph_select_week_button);
        scaleChangeViews.monthButton 	= (ImageButton) findViewById(R.id.graph_select_month_button);
        scaleChangeViews.daySelectImage = (ImageView) findViewById(R.id.graph_scale_day_imageView);
        scaleChangeViews.weekSelectImage = (ImageView) findViewById(R.id.graph_scale_week_imageView);
        scaleChangeViews.monthSelectImage = (ImageView) findViewById(R.id.graph_scale_month_imageView);

        scaleChangeViews.dayButton.setOnClickListener(this);
        scaleChangeViews.weekButton.setOnClickListener(this);
        scaleChangeViews.monthButton.setOnClickListener(this);

        // Header kind buttons. headerStrUpdate hides the optional ones and disables the selected
        // one.
        headerStrViews.weightLeftSeparator	= (ImageView) findViewById(R.id.graph_header_center_separator_weightleft_imageView);
        headerStrViews.weightButton	= (CustomTextView) findViewById(R.id.graph_header_center_weight_button);
        headerStrViews.weightRightSeparator	= (ImageView) findViewById(R.id.graph_header_center_separator_weightright_imageView);
        headerStrViews.weightMarker	= (ImageView) findViewById(R.id.graph_header_marker_weight_imageView);

        headerStrViews.fatButton	= (CustomTextView) findViewById(R.id.graph_header_center_fat_button);
        headerStrViews.fatRightSeparator	= (ImageView) findViewById(R.id.graph_header_center_separator_fatright_imageView);
        headerStrViews.fatMarker	= (ImageView) findViewById(R.id.graph_header_marker_fat_imageView);

        headerStrViews.muscleButton	= (CustomTextView) findViewById(R.id.graph_header_center_muscle_button);
        headerStrViews.muscleRightSeparator	= (ImageView) findViewById(R.id.graph_header_center_separator_muscleright_imageView);
        headerStrViews.muscleMarker	= (ImageView) findViewById(R.id.graph_header_marker_muscle_imageView);

        headerStrViews.waistButton	= (CustomTextView) findViewById(R.id.graph_header_center_waist_button);
        headerStrViews.waistRightSeparator	= (ImageView) findViewById(R.id.graph_header_center_separator_waistright_imageView);
        headerStrViews.waistMarker	= (ImageView) findViewById(R.id.graph_header_marker_waist_imageView);

        headerStrViews.waterButton	= (CustomTextView) findViewById(R.id.graph_header_center_water_button);
        headerStrViews.waterRightSeparator	= (ImageView) findViewById(R.id.graph_header_center_separator_waterright_imageView);
        headerStrViews.waterMarker	= (ImageView) findViewById(R.id.graph_header_marker_water_imageView);

        headerStrViews.weightLayout	= (RelativeLayout) findViewById(R.id.graph_header_center_weight_layout);
        headerStrViews.fatLayout	= (RelativeLayout) findViewById(R.id.graph_header_center_fat_layout);
        headerStrViews.muscleLayout	= (RelativeLayout) findViewById(R.id.graph_header_center_muscle_layout);
        headerStrViews.waistLayout	= (RelativeLayout) findViewById(R.id.graph_header_center_waist_layout);
        headerStrViews.waterLayout	= (RelativeLayout) findViewById(R.id.graph_header_center_water_layout);

        headerStrViews.weightButton.setOnClickListener(this);
        headerStrViews.fatButton.setOnClickListener(this);
        headerStrViews.muscleButton.setOnClickListener(this);
        headerStrViews.waistButton.setOnClickListener(this);
        headerStrViews.waterButton.setOnClickListener(this);

        congratsDialogViews.parentLayout = (RelativeLayout) findViewById(R.id.graph_dlg_congrats_layout);
        congratsDialogViews.okButton = (Button) findViewById(R.id.graph_dlg_congrats_ok_button);
        congratsDialogViews.baseView = (ImageView) findViewById(R.id.graph_dlg_congrats_base_imageView);
        congratsDialogViews.textView = (TextView) findViewById(R.id.graph_dlg_congrats_textView);

        // onTouch returns true for the overlay layout, so touches on it are consumed there.
        congratsDialogViews.parentLayout.setOnTouchListener(this);
        congratsDialogViews.okButton.setOnClickListener(this);

        // Memo panel, plus the header label that replaces the default header while the panel is
        // open; onGraphBalloonTouched opens it.
        memoViews.scrollView = (ScrollView) findViewById(R.id.memo_scrollView);
        memoViews.textView = (TextView) findViewById(R.id.memo_textView);

        headerViews.relativeLayout = (RelativeLayout) findViewById(R.id.graph_header_default_layout);
        headerViews.textView = (TextView) findViewById(R.id.graph_header_memo_label);

        // Needs the headerStrViews fields filled in above.
        headerStrUpdate();

        headerInputButton = (ImageButton)findViewById(R.id.graph_header_inputButton);
        headerInputButton.setOnClickListener(this);
        headerSettingButton = (ImageButton)findViewById(R.id.graph_header_settingButton);
        headerSettingButton.setOnClickListener(this);

        // With auto-rotate on, the input button is hidden. With it off ("0") the button is shown,
        // and the back key also leads to the input screen, as onKeyUp shows.
        String orientationDefStr = Settings.System.getString(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        if (!orientationDefStr.equals("0")) {
            headerInputButton.setVisibility(View.INVISIBLE);
        } else {
            headerInputButton.setVisibility(View.VISIBLE);
        }

        setCurrentScaleImage(currentScale);
    }

    /**
     * Builds the data tables, the calendar strip, the hint dialog, both GraphViews and the effect
     * objects. onResume calls it every time, but a non-null inflater means it has already run, so
     * later resumes return at once; onDestroy sets inflater back to null.
     */
    private void createGraphView() {

         if(inflater != null){
                 return;
        }

        inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // res must be set before getCalendarDateWidth, which reads it.
        res = getResources();

        mCalendarDateWidthPix = getCalendarDateWidth(currentScale);
        // mDisplayWidthRatio is the stored display height over 1196 and mDisplayHeightRatio is the
        // stored width over 720; only the first is passed to the GraphViews.
        this.mDisplayWidthRatio = (float)Store.loadDisplayHeight(getApplicationContext()) / 1196.0f;
        this.mDisplayHeightRatio = (float)Store.loadDisplayWidth(getApplicationContext()) / 720.0f;

        // Adding 0.5 before the int cast rounds to the nearest pixel, so 47.6 becomes 48 and 47.4
        // becomes 47.
        mCalendarMonthTabWidthPix = (int)(res.getDimension(R.dimen.grp_calendar_monthtab_width_dp)+0.5f);
        mCalendarYearTabWidthPix = (int)(res.getDimension(R.dimen.grp_calendar_yeartab_width_dp)+0.5f);
        mCalendarTabHeightPix = (int)(res.getDimension(R.dimen.grp_calendar_tab_height_dp)+0.5f);
        mCalendarRightMarginPix = (int)(res.getDimension(R.dimen.grp_calendar_date_right_margin_dp)+0.5f);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int mCalendarWidthPix = point.x;

        // The pair worked out from the stored display height is overwritten by the next pair, so
        // the slot counts come from the current window width. Trace: width 1920, right margin 40
        // and day cell 60 give (1920 - 40) / 60 = 31 day slots; integer division drops any partial
        // cell.
        mDataMax 		= (Store.loadDisplayHeight(getApplicationContext()) - mCalendarRightMarginPix) 	/ 	getCalendarDateWidth(0);
        mWeekDataMax 	= (Store.loadDisplayHeight(getApplicationContext()) - mCalendarRightMarginPix) 	/ 	getCalendarDateWidth(1);

        mDataMax 		= (mCalendarWidthPix - mCalendarRightMarginPix) 	/ 	getCalendarDateWidth(0);
        mWeekDataMax 	= (mCalendarWidthPix - mCalendarRightMarginPix) 	/ 	getCalendarDateWidth(1);

        // The swipe hint dialog is built every time but shown only while the graph first-boot flag
        // is set; its OK button clears that flag in onClick.
        AlertDialog.Builder hintDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);
        swipeGraphHintDialogViews.hintDialogLayout = inflater.inflate(
                R.layout.dlg_swipegraph_hint,
                (ViewGroup) findViewById(R.id.dlg_swipegraph_hint_root));
        hintDialogBuilder.setView(swipeGraphHintDialogViews.hintDialogLayout);
        swipeGraphHintDialogViews.hintDialog = hintDialogBuilder.create();

        swipeGraphHintDialogViews.hintDialogButton = (ImageButton)swipeGraphHintDialogViews.hintDialogLayout.findViewById(R.id.dlg_swipegraph_hint_ok_button);
        swipeGraphHintDialogViews.hintDialogButton.setOnClickListener(this);

        if (Store.loadGraphFirstBootFlag(this)) {
            mBalloonVisibleWaitFlag = true;
            swipeGraphHintDialogViews.hintDialog.show();
        }

        // A kind has a goal when its stored goal text is non-empty. These flags later decide in
        // isGoalValueEnable whether the goal line is drawn.
        boolean isWeightGoalEnable = !Store.loadSettingWeightGoal(getApplicationContext(),true).equals("") ? true : false;
        boolean isFatGoalEnable = !Store.loadSettingFatGoal(this).equals("") ? true : false;
        boolean isMuscleGoalEnable = !Store.loadSettingMuscleGoal(this).equals("") ? true : false;
        boolean isWaist = !Store.loadSettingWaistGoal(this).equals("") ? true : false;
        boolean isWaterGoalEnable = !Store.loadExtraSetting_WaterMassGoal(this).equals("") ? true : false;

        // GraphData is sized from the slot counts, so its tables match the calendar cell count for
        // each scale.
        mGraphData = new GraphData(mDataMax, mWeekDataMax, mColorType, isWeightGoalEnable,isFatGoalEnable,isMuscleGoalEnable,isWaist,isWaterGoalEnable);
        mGraphData.weightGoal = Store.loadSettingWeightGoal(getApplicationContext(),true);
        mGraphData.fatGoal = Store.loadSettingFatGoal(getApplicationContext());
        mGraphData.muscleGoal = Store.loadSettingMuscleGoal(getApplicationContext());
        mGraphData.waistGoal = Store.loadSettingWaistGoal(getApplicationContext());
        mGraphData.waterGoal = Store.loadExtraSetting_WaterMassGoal(getApplicationContext());

        // makeDataTbl must run before makeCalendarLayout and the GraphViews, which read the tables
        // by slot.
        makeDataTbl(currentDataKind, currentScale);
        makeCalendarLayout(currentScale);

        RelativeLayout graphViewLayout = (RelativeLayout)findViewById(R.id.graphView_layout);
        // Both pages share the same GraphData and take this activity as their callback; they
        // differ only in the boolean argument. Touch listeners go on both pages and on their
        // parent layouts, and onTouch acts on the layout ids.
        graphViewArray[0] = new GraphView(this,mGraphData,currentDataKind, currentScale, mCalendarDateWidthPix, mDisplayWidthRatio,true,this);
        graphViewLayout.addView(graphViewArray[0]);
        graphViewArray[0].setOnTouchListener(this);

        RelativeLayout graphViewLayout2 = (RelativeLayout)findViewById(R.id.graphView_layout2);
        graphViewArray[1] = new GraphView(this,mGraphData,currentDataKind, currentScale, mCalendarDateWidthPix, mDisplayWidthRatio,false,this);
        graphViewLayout2.addView(graphViewArray[1]);
        graphViewArray[1].setOnTouchListener(this);

        graphViewLayout.setOnTouchListener(this);
        graphViewLayout2.setOnTouchListener(this);

        // The flipper starts without auto-flipping and is given this activity as its animation
        // callback.
        viewFlipper = (GraphViewFlipper) findViewById(R.id.graph_viewFlipper);
        viewFlipper.setAutoStart(false);
        viewFlipper.setAnimationCallback(this);

        // Preselect the newest slot that has data for the current kind, so a balloon can appear
        // once the opening animation ends.
        touchSelectPos = getNewScreenTouchPos(currentDataKind, currentScale);
        updateFooterViews(touchSelectPos);
        updateDayMarkerSelect(touchSelectPos, touchSelectPos);


        graphViewArray[mCurrentViewFlipperNum].setSelectedPos(touchSelectPos);

        // Judged after makeDataTbl, because checkCongratsFlag reads the newest day slot.
        congratsFlag = checkCongratsFlag(currentDataKind);
        congratsIsDrawed = false;

        congratsEffectFadeAnimations[0] = new CongratsEffectFadeAnimation((ImageView) findViewById(R.id.graph_dlg_congrats_shine1_imageView));
        congratsEffectFadeAnimations[1] = new CongratsEffectFadeAnimation((ImageView) findViewById(R.id.graph_dlg_congrats_shine2_imageView));
        congratsEffectFadeAnimations[2] = new CongratsEffectFadeAnimation((ImageView) findViewById(R.id.graph_dlg_congrats_shine3_imageView));
        congratsEffectFadeAnimations[3] = new CongratsEffectFadeAnimation((ImageView) findViewById(R.id.graph_dlg_congrats_shine4_imageView));
        congratsEffectFadeAnimations[4] = new CongratsEffectFadeAnimation((ImageView) findViewById(R.id.graph_dlg_congrats_shine5_imageView));

        // The goal line's movement lasts 900 ms.
        mGoalLineControler = new GraphGoalLineControler(getApplicationContext(),findViewById(R.id.gra_line_goal_include_layout));
        mGoalLineControler.setmDulation(900L);

    }

    /**
     * Decides whether the goal overlay is due for a kind. It returns false if the old congrats
     * flag or this kind's saved flag is set, or if the date given by getXDaysFeature has not been
     * reached. Otherwise it compares the newest day slot with the goal, both in hundredths: muscle
     * counts as reached at or above the goal, every other kind at or below it. Example: weight
     * goal "60.5" becomes 6050, and a newest weight of 6040 gives true.
     */
    private boolean checkCongratsFlag(int dataKind) {
        if (Store.loadOldCongratsFlag(getApplicationContext())){
            return false;
        }
        if (Store.loadCongratsFlag(getApplicationContext(),dataKind)){
            return false;
        }

        // goal achievement is judged only once enough days have passed since the first boot
        CalendarData firstBootCal = Store.getFirstBootTime(this.getApplicationContext());
        CalendarData enableCalData = new CalendarData();
        CalendarData nowCalData = new CalendarData();
        CalendarUtils.getXDaysFeature(firstBootCal, enableCalData, 1832);
        CalendarUtils.getNowCalendar(nowCalData);

        long enableCal = CalendarUtils.getCalData2MSec_hms(enableCalData);
        long nowCal = CalendarUtils.getCalData2MSec_hms(nowCalData);

        if (nowCal < enableCal){
            return false;
        }

        // These defaults make the test fail when the newest day has no value: for most kinds 99999
        // <= 0 is false, and muscle sets up 0 >= 99999, also false. With a value but an empty
        // goal, positive values fail the same way.
        int nowValue = 99999;
        int targetValue = 0;

        switch(dataKind) {
        case 0:
            // The last slot of the day table is the newest day of the window.
            if (mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].weight != -1) {
                nowValue = mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].weight;
                String targetText = Store.loadSettingWeightGoal(this.getApplicationContext(),true);
                if (!targetText.equals("")) {
                    float temp = Float.parseFloat(targetText) * 100.0f;
                    targetValue = (int) temp;
                } else {
                    targetValue = 0;
                }
            }
            break;

        case 1:
            if (mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].fat != -1) {
                nowValue = mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].fat;
                String targetText = Store.loadSettingFatGoal(this.getApplicationContext());
                if (!targetText.equals("")) {
                    float temp = Float.parseFloat(targetText) * 100.0f;
                    targetValue = (int) temp;
                } else {
                    targetValue = 0;
                }
            }
            break;
        case 2:
            if (mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].muscle != -1) {
                nowValue = mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].muscle;
                String targetText = Store.loadSettingMuscleGoal(this.getApplicationContext());
                if (!targetText.equals("")) {
                    targetValue = (int)(Float.parseFloat(targetText) * 100.0f);
                } else {
                    targetValue = 99999;
                }
            } else {
                nowValue = 0;
                targetValue = 99999;
            }
            break;
        case 3:
            if (mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].waist != -1) {
                nowValue = mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].waist;
                String targetText = Store.loadSettingWaistGoal(this.getApplicationContext());
                if (!targetText.equals("")) {
                    targetValue = (int)(Float.parseFloat(targetText) * 100.0f);
                } else {
                    targetValue = 0;
                }
            }
            break;
        case 4:
            if (mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].water != -1) {
                nowValue = mGraphData.dayDataTbl[mGraphData.dayDataTbl.length - 1].water;
                String targetText = Store.loadExtraSetting_WaterMassGoal(this.getApplicationContext());
                if (!targetText.equals("")) {
                    targetValue = (int)(Float.parseFloat(targetText) * 100.0f);
                } else {
                    targetValue = 0;
                }
            }
            break;
        }

        if (dataKind == 2) {
            if (nowValue >= targetValue) {
                return true;
            } else {
                return false;
            }
        } else {
            if (nowValue <= targetValue) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * isFinishing is true when onCreate took the goInputScreen path. init never ran then, so
     * building the graph would find no views.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(isFinishing()){
            return;
        }

        createGraphView();

        CommonUtils.setDecimalPointFormat(getApplicationContext());

        // Both pages get the stored decimal point type on every resume.
        for(GraphView view : graphViewArray){
            view.setDecimalPointType(Store.loadDecimalPointType(getApplicationContext()));
        }

        // The draw loop runs only between onResume and onPause.
        startDrawLoopThread();

    }

    @Override
    protected void onPause() {
        destroyDrawLoopThread();
        super.onPause();
    }

    /**
     * Equal distances count as vertical; only the two distances decide the result.
     */
    protected int getFlickDirection(float touchX, float distX, float touchY, float distY){
        int direction = DIRECTION_HORIZONTAL;
        float absDistX = Math.abs(distX);
        float absDistY = Math.abs(distY);
        if(absDistY >= absDistX){
            direction = DIRECTION_VERTICAL;
        }else{
            direction = DIRECTION_HORIZONTAL;
        }
        return direction;
    }

    /**
     * Judges a gesture by its distance from the touch-down point. Both distances under
     * mFlingVelocity means a tap, and a mostly vertical move also returns false; neither changes
     * the page. Otherwise the page turns and the method returns true. Trace: threshold 50, dx -80,
     * dy 20 is horizontal, and the finger ended left of its start, so gotoNextPage(FLICK_LEFT)
     * runs.
     */
    protected boolean judgeFlickOrTapAndScreenMove(float touchX, float distX, float touchY, float distY){
        float absDistX = Math.abs(distX);
        float absDistY = Math.abs(distY);
        if(absDistX < mFlingVelocity && absDistY < mFlingVelocity){

            return false;
        }
        int direction = getFlickDirection(touchX,absDistX, touchY, absDistY);
        if(direction == DIRECTION_VERTICAL){

            return false;
        }
        if(touchX < lastTouchX){
            gotoNextPage(FLICK_LEFT);
        }else{
            gotoNextPage(FLICK_RIGHT);
        }
        return true;
    }

    /**
     * Lets a slow drag turn the page before the finger lifts. On a move more than 200 ms after
     * touch-down, with the flick still armed, it disarms and judges the distance so far. Because
     * it disarms, ACTION_UP will not judge the gesture again; onTouch ignores the return value.
     */
    protected boolean checkTimeoutAutoHorizontalFlick(MotionEvent event){

        float nowTouchX = event.getRawX();
        float nowTouchY = event.getRawY();
        long nowEventTime = event.getEventTime();
        if(mHorizontalFlickDetectingFlag && (nowEventTime - lastTouchDownTime) > mFlickDetectingTime){
            mHorizontalFlickDetectingFlag = false;
            return judgeFlickOrTapAndScreenMove(nowTouchX, nowTouchX - lastTouchX, nowTouchY, nowTouchY - lastTouchY);
        }else{
            return false;
        }
    }

    /**
     * Routes touches by view id. On the graph layouts a quick horizontal move becomes a page
     * change, and a tap becomes a slot selection or a balloon tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        switch (id) {
            case R.id.balloon_root_layout:
                // Touches on the balloon area are consumed and disarm any pending flick.
                mHorizontalFlickDetectingFlag = false;
                return true;
           case R.id.graph_dlg_congrats_layout:
                return true;
            case R.id.graphView_layout:
            case R.id.graphView_layout2:

                int action = event.getAction();

                switch(action){
                    // Returning true on ACTION_DOWN is what makes Android deliver the rest of the
                    // gesture here.
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        lastTouchDownTime = event.getEventTime();
                        mHorizontalFlickDetectingFlag = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // The flick was already judged by the 200 ms check, so lifting the finger
                        // only counts as a balloon tap.
                        if(!mHorizontalFlickDetectingFlag){
                            if(mGraphBalloonController.isHit((int)x,(int) y)){
                                onGraphBalloonTouched();
                            }
                            return false;
                        }
                        mHorizontalFlickDetectingFlag = false;
                        // Not a flick: a tap on the balloon opens its memo, and any other tap
                        // looks for the slot under the finger.
                        if(!judgeFlickOrTapAndScreenMove(x, x - lastTouchX, y, y - lastTouchY)){
                            if(null != mGraphBalloonController){
                                if(mGraphBalloonController.isHit((int)x, (int)y)){
                                    onGraphBalloonTouched();
                                    return false;
                                }

                                // Slot count for the current scale, matching the calendar cells.
                                int daySize = 0;
                                switch(currentScale){
                                    case 0:
                                        daySize = mGraphData.dataMax;
                                        break;
                                    case 1:
                                        daySize = mGraphData.weekDataMax;
                                        break;
                                    case 2:
                                        daySize = mGraphData.dataMax;
                                        break;
                                }

                                // Slot i spans i * w to (i + 1) * w pixels in the view's own
                                // coordinates (getX, not the raw coordinates used for flicks).
                                // Both ends are inclusive, so a shared edge goes to the left slot.
                                // Trace: w = 60 and x = 130 select slot 2, while x = 120 selects
                                // slot 1.
                                int startX = 0;
                                for(int i = 0; i <daySize; i++){
                                    int endX = startX + mCalendarDateWidthPix;
                                    if(event.getX() >= startX && event.getX() <= endX){
                                        // Tapping the selected slot again clears the selection and
                                        // hides the balloon; tapping another slot selects it and
                                        // shows the balloon.
                                        int oldSelectPos = touchSelectPos;
                                        touchSelectPos = -1;
                                        if(oldSelectPos != i){
                                            touchSelectPos = i;
                                            showBalloon();
                                        }else{
                                            mGraphBalloonController.invisible();
                                        }
                                        updateFooterViews(touchSelectPos);

                                        graphViewArray[mCurrentViewFlipperNum].setSelectedPos(touchSelectPos);

                                        // The old marker is hidden before the new one is shown;
                                        // with -1 on either side that step is skipped.
                                        updateDayMarkerSelect(oldSelectPos, touchSelectPos);

                                        break;
                                    }
                                    startX = endX;
                                }
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        checkTimeoutAutoHorizontalFlick(event);
                        return false;
             }
            break;
        }
        return false;
    }

    /**
     * Fills all three GraphData tables from stored daily records around calData; the kind and
     * scale arguments do not change what is built. Values are stored as hundredths in ints, with
     * -1 for no data, and BMI as a float with -1.0f for none. The day table covers dataMax days,
     * the week table up to weekDataMax weeks and the month table dataMax months, and DataControler
     * is read once for each day covered.
     */
    private void makeDataTbl(int kind, int scale) {

        CalendarData work_calData = new CalendarData();

        // Height text from settings, "165.0" when empty, is divided by 100 (165.0 becomes 1.65)
        // before it goes to CommonUtils.getBMI.
        String str = Store.loadSettingHeight(this);
        if (str.equals("")) {
            str = "165.0";
        }

        float heightF = Float.parseFloat(str);
        heightF = heightF / 100.0f;

        work_calData.year = calData.year;
        work_calData.month = calData.month;
        work_calData.day = calData.day;
        work_calData.dayofweek = CalendarUtils.getDayOfWeek(work_calData.year, work_calData.month , work_calData.day);
        int roopCount = 0;
        // Steps back from calData while any of year, month or day is still greater than the
        // first-boot value, and stops after dataMax - 1 steps. With a short history the window
        // starts at first boot and runs past calData into later, empty days; with a long one the
        // window ends on calData.
        while ((work_calData.year > firstBootData.year)
        || (work_calData.month > firstBootData.month)
        || (work_calData.day > firstBootData.day)) {
            CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
            roopCount++;
            if (roopCount >= mGraphData.dataMax-1) {
                break;
            }
        }

        // Walks forward one day per slot, so slot 0 is the oldest day and slot dataMax - 1 the
        // newest.
        for (int loop = 0; loop < mGraphData.dataMax; loop++) {
            DailyUserData dailyUserData = DataControler.getDailyUserData(this, work_calData.year, (work_calData.month+1), work_calData.day);
            // No record bits at all: every field gets its no-data value.
            if (dailyUserData.data_writed_bit == 0) {
                mGraphData.dayDataTbl[loop].weight = -1;
                mGraphData.dayDataTbl[loop].fat = -1;
                mGraphData.dayDataTbl[loop].muscle = -1;
                mGraphData.dayDataTbl[loop].waist = -1;
                mGraphData.dayDataTbl[loop].water = -1;
                mGraphData.dayDataTbl[loop].bmi = -1.0f;
                mGraphData.dayDataTbl[loop].stamp = 0;
                mGraphData.dayDataTbl[loop].stampCount = 0;
                mGraphData.dayDataTbl[loop].memo = "";
            } else {
                // Record bits: 1 weight, 2 BMI, 4 fat, 8 muscle, 0x10 waist, 0x80 water. Each
                // value present is scaled by 100 with BigDecimal and truncated by intValue, so
                // 62.5 is stored as 6250.
                if ((dailyUserData.data_writed_bit & 1) != 0) {
                    BigDecimal b1 = new BigDecimal(dailyUserData.weight);
                    BigDecimal b2 = new BigDecimal(100);
                    int engW = b1.multiply(b2).intValue();
                    mGraphData.dayDataTbl[loop].weight = engW;
                } else {
                    mGraphData.dayDataTbl[loop].weight = -1;
                }

                if ((dailyUserData.data_writed_bit & 4) != 0) {
                    BigDecimal b1 = new BigDecimal(dailyUserData.bodyfat);
                    BigDecimal b2 = new BigDecimal(100);
                    int engW = b1.multiply(b2).intValue();
                    mGraphData.dayDataTbl[loop].fat = engW;

                } else {
                    mGraphData.dayDataTbl[loop].fat = -1;
                }

                if ((dailyUserData.data_writed_bit & 8) != 0) {
                    BigDecimal b1 = new BigDecimal(dailyUserData.muscleMass);
                    BigDecimal b2 = new BigDecimal(100);
                    int engW = b1.multiply(b2).intValue();
                    mGraphData.dayDataTbl[loop].muscle = engW;

                } else {
                    mGraphData.dayDataTbl[loop].muscle = -1;
                }

                if ((dailyUserData.data_writed_bit & 0x10) != 0) {
                    BigDecimal b1 = new BigDecimal(dailyUserData.waist);
                    BigDecimal b2 = new BigDecimal(100);
                    int engW = b1.multiply(b2).intValue();
                    mGraphData.dayDataTbl[loop].waist = engW;
                } else {
                    mGraphData.dayDataTbl[loop].waist = -1;
                }

                if ((dailyUserData.data_writed_bit & 0x80) != 0) {
                    BigDecimal b1 = new BigDecimal(dailyUserData.waterMass);
                    BigDecimal b2 = new BigDecimal(100);
                    int engW = b1.multiply(b2).intValue();
                    mGraphData.dayDataTbl[loop].water = engW;
                } else {
                    mGraphData.dayDataTbl[loop].water = -1;
                }

                // A stored BMI is used first. Failing that, BMI is worked out from the weight and
                // the height, and without a weight it is -1.0f.
                if ((dailyUserData.data_writed_bit & 2) != 0) {
                    mGraphData.dayDataTbl[loop].bmi = Float.valueOf(dailyUserData.bmi);
                } else if ((dailyUserData.data_writed_bit & 1) != 0) {
                    float writedBMI = CommonUtils.getBMI(Float.valueOf(dailyUserData.weight), heightF, mUnitType);
                    mGraphData.dayDataTbl[loop].bmi = writedBMI;
                } else {
                    mGraphData.dayDataTbl[loop].bmi = -1.0f;
                }

                // stampCount is how many of the six low stamp bits are set, 0 to 6; stamp 0b101
                // gives 2. makeCalendarLayout picks the marker icon from it.
                mGraphData.dayDataTbl[loop].stamp = dailyUserData.stamp;
                mGraphData.dayDataTbl[loop].stampCount = 0;
                if ((dailyUserData.stamp & 1) != 0) {
                    mGraphData.dayDataTbl[loop].stampCount++;
                }
                if ((dailyUserData.stamp & 2) != 0) {
                    mGraphData.dayDataTbl[loop].stampCount++;
                }
                if ((dailyUserData.stamp & 4) != 0) {
                    mGraphData.dayDataTbl[loop].stampCount++;
                }
                if ((dailyUserData.stamp & 8) != 0) {
                    mGraphData.dayDataTbl[loop].stampCount++;
                }
                if ((dailyUserData.stamp & 0x10) != 0) {
                    mGraphData.dayDataTbl[loop].stampCount++;
                }
                if ((dailyUserData.stamp & 0x20) != 0) {
                    mGraphData.dayDataTbl[loop].stampCount++;
                }
                mGraphData.dayDataTbl[loop].memo = dailyUserData.memo;
            }

            mGraphData.dayDataTbl[loop].year = work_calData.year;
            mGraphData.dayDataTbl[loop].month = work_calData.month;
            mGraphData.dayDataTbl[loop].day = work_calData.day;
            mGraphData.dayDataTbl[loop].dayOfWeek = CalendarUtils.getDayOfWeek(work_calData.year, work_calData.month , work_calData.day);

            CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_TOMORROW);
        }

        {
            // A slot is a month bridge when its month differs from the slot before it. Slot 0
            // never is, since the check starts from its own month. makeCalendarLayout draws a
            // month tab on bridge slots.
            int old_month = mGraphData.dayDataTbl[0].month;
            for (int loop = 0; loop < mGraphData.dataMax; loop++) {
                if (old_month != mGraphData.dayDataTbl[loop].month) {
                    mGraphData.dayDataTbl[loop].monthBridgeFlag = true;
                    old_month = mGraphData.dayDataTbl[loop].month;
                } else {
                    mGraphData.dayDataTbl[loop].monthBridgeFlag = false;
                }
            }
        }

        // The week table starts again from calData and walks backward one week at a time.
        work_calData.year = calData.year;
        work_calData.month = calData.month;
        work_calData.day = calData.day;
        work_calData.dayofweek = CalendarUtils.getDayOfWeek(calData.year, calData.month, calData.day);

        // When calData is within a week of today (isFirstWeek), the newest week is cut off at
        // calData. Otherwise the walk first moves forward to the first day-of-week value 1 on or
        // after calData, so the newest week is the full week ending on that day.
        boolean firstWeek_isSmall = isFirstWeek(work_calData,todayDate);
        if (!firstWeek_isSmall) {
            if (work_calData.dayofweek != 1) {
                for (int i = 0; i < 7; i++) {
                    CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_TOMORROW);
                    if (work_calData.dayofweek == 1) {
                        break;
                    }
                }
            }
            // One day past the value-1 day, so the backward walk below starts by stepping onto
            // that value-1 day and counting it.
            CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_TOMORROW);
        }

        boolean weekTbl_counting = true;
        int weekTbl_max = mGraphData.weekDataMax;
        int roopCount_week = 0;
        // Builds weeks from the last slot toward slot 0, counting one day per backward step; the
        // loop stops at first boot or after weekDataMax weeks. In the first-week case stepping
        // stops at a day-of-week value 2 day, which starts that week. Trace: calData two days
        // after a value-2 day steps back twice, reaches value 2 and stops, and with the extra day
        // added below the week has 3 days.
        while (true) {
            mGraphData.weekDataTbl[--weekTbl_max].dayCount = 0;
            for (int i = 0; i < 7; i++) {
                if (firstWeek_isSmall) {
                    if (work_calData.dayofweek == 2) {
                        break;
                    }
                }
                CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
                mGraphData.weekDataTbl[weekTbl_max].dayCount++;

                // The first-boot test is made field by field: year, month and day must all be at
                // or below the first-boot values.
                if ((work_calData.year <= firstBootData.year)
                        && (work_calData.month <= firstBootData.month)
                        && (work_calData.day <= firstBootData.day)) {
                    weekTbl_counting = false;
                    break;
                }
            }
            // A short first week gets one extra day for the day the loop did not step over. Every
            // other week is 7 days, except one cut short at first boot, which keeps its count.
            if (firstWeek_isSmall) {
                mGraphData.weekDataTbl[weekTbl_max].dayCount++;
            } else if (weekTbl_counting) {
                mGraphData.weekDataTbl[weekTbl_max].dayCount = 7;
            }

            if (!weekTbl_counting) {
                break;
            }

            roopCount_week++;
            if (roopCount_week >= mGraphData.weekDataMax) {
                break;
            }
            firstWeek_isSmall = false;
        }


        // Second pass: walks forward from where the first pass stopped, taking dayCount days for
        // each slot from slot 0 upward, and sums each kind's values over those days.
        for (int loop = 0; loop < mGraphData.weekDataMax; loop++) {
            mGraphData.weekDataTbl[loop].monthBridgeFlag = false;
            mGraphData.weekDataTbl[loop].weightAve = 0;
            mGraphData.weekDataTbl[loop].fatAve = 0;
            mGraphData.weekDataTbl[loop].muscleAve = 0;
            mGraphData.weekDataTbl[loop].waistAve = 0;
            mGraphData.weekDataTbl[loop].waterAve = 0;
            mGraphData.weekDataTbl[loop].bmiAve = 0.0f;
            mGraphData.weekDataTbl[loop].weightDataCount = 0;
            mGraphData.weekDataTbl[loop].bmiDataCount = 0;
            mGraphData.weekDataTbl[loop].fatDataCount = 0;
            mGraphData.weekDataTbl[loop].muscleDataCount = 0;
            mGraphData.weekDataTbl[loop].waistDataCount = 0;
            mGraphData.weekDataTbl[loop].waterDataCount = 0;
            // Last day of the month the week starts in, used to spot a week that runs into the
            // next month.
            int lastDay = CalendarUtils.getLastDay(work_calData.year, work_calData.month,work_calData.day);

            mGraphData.weekDataTbl[loop].startYear = work_calData.year;
            mGraphData.weekDataTbl[loop].startMonth = work_calData.month;
            mGraphData.weekDataTbl[loop].startDay = work_calData.day;
            mGraphData.weekDataTbl[loop].startDayOfWeek = CalendarUtils.getDayOfWeek(
                work_calData.year, work_calData.month , work_calData.day);
            // A week after slot 0 that starts on day 1, or one whose days pass the month's last
            // day, is a month bridge; its month tab then shows endMonth.
            if(loop > 0){
                if(work_calData.day == 1){
                    mGraphData.weekDataTbl[loop].monthBridgeFlag = true;
                }
            }

            boolean isBitCnt1w = false;
            boolean isBitCnt1m = false;
            for (int i = 0; i < mGraphData.weekDataTbl[loop].dayCount; i++) {

                if(i < mGraphData.weekDataTbl[loop].dayCount-1){
                    if(work_calData.day + 1 > lastDay){
                        mGraphData.weekDataTbl[loop].monthBridgeFlag = true;
                    }
                }

                DailyUserData dailyUserData = DataControler.getDailyUserData(this, work_calData.year, (work_calData.month+1), work_calData.day);
                if (dailyUserData.data_writed_bit == 0) {

                } else {
                    if ((dailyUserData.data_writed_bit & 1) != 0) {
                        // isBitCnt1w turns true once any weight in the period has two or more
                        // decimals, as counted by CommonUtils.getDecimalLength. While it stays
                        // false, the average is cut to one decimal further down, so 6237 becomes
                        // 6230; isBitCnt1m does the same for muscle.
                        if(!isBitCnt1w){
                            isBitCnt1w = CommonUtils.getDecimalLength(dailyUserData.weight) >= 2 ? true : false;
                        }
                        BigDecimal b1 = new BigDecimal(dailyUserData.weight);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.weekDataTbl[loop].weightAve += engW;

                        mGraphData.weekDataTbl[loop].weightDataCount++;
                    }

                    if ((dailyUserData.data_writed_bit & 4) != 0) {
                        BigDecimal b1 = new BigDecimal(dailyUserData.bodyfat);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.weekDataTbl[loop].fatAve += engW;

                        mGraphData.weekDataTbl[loop].fatDataCount++;
                    }

                    if ((dailyUserData.data_writed_bit & 8) != 0) {
                        if(!isBitCnt1m){
                            isBitCnt1m = CommonUtils.getDecimalLength(dailyUserData.muscleMass) >= 2 ? true : false;
                        }
                        BigDecimal b1 = new BigDecimal(dailyUserData.muscleMass);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.weekDataTbl[loop].muscleAve += engW;

                        mGraphData.weekDataTbl[loop].muscleDataCount++;
                    }

                    if ((dailyUserData.data_writed_bit & 0x10) != 0) {
                        BigDecimal b1 = new BigDecimal(dailyUserData.waist);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.weekDataTbl[loop].waistAve += engW;

                        mGraphData.weekDataTbl[loop].waistDataCount++;
                    }

                    if ((dailyUserData.data_writed_bit & 0x80) != 0) {
                        BigDecimal b1 = new BigDecimal(dailyUserData.waterMass);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.weekDataTbl[loop].waterAve += engW;

                        mGraphData.weekDataTbl[loop].waterDataCount++;
                    }

                    if ((dailyUserData.data_writed_bit & 2) != 0) {
                        mGraphData.weekDataTbl[loop].bmiAve += Float.valueOf(dailyUserData.bmi);
                        mGraphData.weekDataTbl[loop].bmiDataCount++;
                    } else if ((dailyUserData.data_writed_bit & 1) != 0) {
                        float writedBMI = CommonUtils.getBMI(Float.valueOf(dailyUserData.weight), heightF, mUnitType);
                        mGraphData.weekDataTbl[loop].bmiAve += Float.valueOf(writedBMI);
                        mGraphData.weekDataTbl[loop].bmiDataCount++;
                    }
                }

                // The period's last day becomes its end date for the footer, the balloon and the
                // calendar labels.
                if(i == mGraphData.weekDataTbl[loop].dayCount-1){
                    mGraphData.weekDataTbl[loop].endYear = work_calData.year;
                    mGraphData.weekDataTbl[loop].endMonth = work_calData.month;
                    mGraphData.weekDataTbl[loop].endDay = work_calData.day;
                    mGraphData.weekDataTbl[loop].endDayOfWeek = CalendarUtils.getDayOfWeek(
                                work_calData.year, work_calData.month , work_calData.day);
                }

                CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_TOMORROW);
            }

            // Integer averages truncate, so weights of 62.50 and 62.25 sum to 12475 and average
            // 6237. A period with no values gets -1.
            if (mGraphData.weekDataTbl[loop].weightDataCount > 0) {
                mGraphData.weekDataTbl[loop].weightAve = mGraphData.weekDataTbl[loop].weightAve / mGraphData.weekDataTbl[loop].weightDataCount;
            } else {
                mGraphData.weekDataTbl[loop].weightAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].fatDataCount > 0) {
                mGraphData.weekDataTbl[loop].fatAve = mGraphData.weekDataTbl[loop].fatAve / mGraphData.weekDataTbl[loop].fatDataCount;
            } else {
                mGraphData.weekDataTbl[loop].fatAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].muscleDataCount > 0) {
                mGraphData.weekDataTbl[loop].muscleAve = mGraphData.weekDataTbl[loop].muscleAve / mGraphData.weekDataTbl[loop].muscleDataCount;
            } else {
                mGraphData.weekDataTbl[loop].muscleAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].waistDataCount > 0) {
                mGraphData.weekDataTbl[loop].waistAve = mGraphData.weekDataTbl[loop].waistAve / mGraphData.weekDataTbl[loop].waistDataCount;
            } else {
                mGraphData.weekDataTbl[loop].waistAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].waterDataCount > 0) {
                mGraphData.weekDataTbl[loop].waterAve = mGraphData.weekDataTbl[loop].waterAve / mGraphData.weekDataTbl[loop].waterDataCount;
            } else {
                mGraphData.weekDataTbl[loop].waterAve = -1;
            }
            // BMI averages are rounded half up to one decimal, so a sum of 67.0 over 3 days gives
            // 22.3.
            if (mGraphData.weekDataTbl[loop].bmiDataCount > 0) {
                BigDecimal b1 = new BigDecimal(mGraphData.weekDataTbl[loop].bmiAve);
                BigDecimal b2 = new BigDecimal(mGraphData.weekDataTbl[loop].bmiDataCount);
                b1 = b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP);
                mGraphData.weekDataTbl[loop].bmiAve = b1.floatValue();
            } else {
                mGraphData.weekDataTbl[loop].bmiAve = -1.0f;
            }
            // An average of exactly 0 is also read as no data.
            if (mGraphData.weekDataTbl[loop].weightAve == 0) {
                mGraphData.weekDataTbl[loop].weightAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].fatAve == 0) {
                mGraphData.weekDataTbl[loop].fatAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].muscleAve == 0) {
                mGraphData.weekDataTbl[loop].muscleAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].waistAve == 0) {
                mGraphData.weekDataTbl[loop].waistAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].waterAve == 0) {
                mGraphData.weekDataTbl[loop].waterAve = -1;
            }
            if (mGraphData.weekDataTbl[loop].bmiAve == 0.0f) {
                mGraphData.weekDataTbl[loop].bmiAve = -1.0f;
            }

            if(!isBitCnt1w){
                if(mGraphData.weekDataTbl[loop].weightAve != -1){
                    mGraphData.weekDataTbl[loop].weightAve = (mGraphData.weekDataTbl[loop].weightAve / 10) * 10;
                }
            }
            if(!isBitCnt1m){
                if(mGraphData.weekDataTbl[loop].muscleAve != -1){
                    mGraphData.weekDataTbl[loop].muscleAve = (mGraphData.weekDataTbl[loop].muscleAve / 10) * 10;
                }
            }
        }


        // Month table: moves back from calData one month at a time until the first-boot month is
        // reached, capped at dataMax - 1 months. When the cap is hit, the first month starts on
        // day 1.
        work_calData.year = calData.year;
        work_calData.month = calData.month;
        work_calData.day = calData.day;
        work_calData.dayofweek = CalendarUtils.getDayOfWeek(calData.year, calData.month, calData.day);

        roopCount_week = 0;
        while ((work_calData.year != firstBootData.year) || (work_calData.month != firstBootData.month)) {
            // Month index 0 wraps to 11 of the year before.
            if (--work_calData.month < 0) {
                work_calData.year--;
                work_calData.month = 11;
            }
            roopCount_week++;
            if (roopCount_week >= mGraphData.dataMax-1) {
                work_calData.day = 1;
                break;
            }
        }

        // Reached the first-boot month, so the first slot starts on the first-boot day.
        if ((work_calData.year == firstBootData.year)
                && (work_calData.month == firstBootData.month)) {
            work_calData.day = firstBootData.day;
        }

        // Each slot sums days from its start day through the month's last day; the walk then rolls
        // into day 1 of the next month, so only the first slot can start mid-month. Trace: start
        // day 15 in a 30-day month reads 16 days.
        for (int loop = 0; loop < mGraphData.dataMax; loop++) {
            mGraphData.monthDataTbl[loop].weightAve = 0;
            mGraphData.monthDataTbl[loop].fatAve = 0;
            mGraphData.monthDataTbl[loop].muscleAve = 0;
            mGraphData.monthDataTbl[loop].waistAve = 0;
            mGraphData.monthDataTbl[loop].waterAve = 0;
            mGraphData.monthDataTbl[loop].bmiAve = 0.0f;
            mGraphData.monthDataTbl[loop].weightDataCount = 0;
            mGraphData.monthDataTbl[loop].bmiDataCount = 0;
            mGraphData.monthDataTbl[loop].fatDataCount = 0;
            mGraphData.monthDataTbl[loop].muscleDataCount = 0;
            mGraphData.monthDataTbl[loop].waistDataCount = 0;
            mGraphData.monthDataTbl[loop].waterDataCount = 0;

            mGraphData.monthDataTbl[loop].year = work_calData.year;
            mGraphData.monthDataTbl[loop].month = work_calData.month;

            int startDay = work_calData.day;
            int lastDay = CalendarUtils.getLastDay(work_calData.year, work_calData.month, work_calData.day);

            boolean isBitCnt1w = false;
            boolean isBitCnt1m = false;
            for (int i = startDay-1; i < lastDay; i++) {

                DailyUserData dailyUserData = DataControler.getDailyUserData(this, work_calData.year, (work_calData.month+1), work_calData.day);
                if (dailyUserData.data_writed_bit == 0) {
                } else {
                    if ((dailyUserData.data_writed_bit & 1) != 0) {
                        if(!isBitCnt1w){
                            isBitCnt1w = CommonUtils.getDecimalLength(dailyUserData.weight) >= 2 ? true : false;
                        }
                        BigDecimal b1 = new BigDecimal(dailyUserData.weight);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.monthDataTbl[loop].weightAve += engW;
                        mGraphData.monthDataTbl[loop].weightDataCount++;
                    }
                    if ((dailyUserData.data_writed_bit & 4) != 0) {
                        BigDecimal b1 = new BigDecimal(dailyUserData.bodyfat);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.monthDataTbl[loop].fatAve += engW;
                        mGraphData.monthDataTbl[loop].fatDataCount++;
                    }
                    if ((dailyUserData.data_writed_bit & 8) != 0) {
                        if(!isBitCnt1m){
                            isBitCnt1m = CommonUtils.getDecimalLength(dailyUserData.muscleMass) >= 2 ? true : false;
                        }
                        BigDecimal b1 = new BigDecimal(dailyUserData.muscleMass);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.monthDataTbl[loop].muscleAve += engW;
                        mGraphData.monthDataTbl[loop].muscleDataCount++;
                    }
                    if ((dailyUserData.data_writed_bit & 0x10) != 0) {
                        BigDecimal b1 = new BigDecimal(dailyUserData.waist);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.monthDataTbl[loop].waistAve += engW;
                        mGraphData.monthDataTbl[loop].waistDataCount++;
                    }
                    if ((dailyUserData.data_writed_bit & 0x80) != 0) {
                        BigDecimal b1 = new BigDecimal(dailyUserData.waterMass);
                        BigDecimal b2 = new BigDecimal(100);
                        int engW = b1.multiply(b2).intValue();
                        mGraphData.monthDataTbl[loop].waterAve += engW;
                        mGraphData.monthDataTbl[loop].waterDataCount++;
                    }
                    if ((dailyUserData.data_writed_bit & 2) != 0) {
                        mGraphData.monthDataTbl[loop].bmiAve += Float.valueOf(dailyUserData.bmi);
                        mGraphData.monthDataTbl[loop].bmiDataCount++;
                    } else if ((dailyUserData.data_writed_bit & 1) != 0) {
                        float writedBMI = CommonUtils.getBMI(Float.valueOf(dailyUserData.weight), heightF, mUnitType);
                        mGraphData.monthDataTbl[loop].bmiAve += Float.valueOf(writedBMI);
                        mGraphData.monthDataTbl[loop].bmiDataCount++;
                    }
                }

                CalendarUtils.updateCalendar(work_calData, CalendarUtils.UPDATEDIRECTION_TOMORROW);
            }

            if (mGraphData.monthDataTbl[loop].weightDataCount > 0) {
                mGraphData.monthDataTbl[loop].weightAve = mGraphData.monthDataTbl[loop].weightAve / mGraphData.monthDataTbl[loop].weightDataCount;
            } else {
                mGraphData.monthDataTbl[loop].weightAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].fatDataCount > 0) {
                mGraphData.monthDataTbl[loop].fatAve = mGraphData.monthDataTbl[loop].fatAve / mGraphData.monthDataTbl[loop].fatDataCount;
            } else {
                mGraphData.monthDataTbl[loop].fatAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].muscleDataCount > 0) {
                mGraphData.monthDataTbl[loop].muscleAve = mGraphData.monthDataTbl[loop].muscleAve / mGraphData.monthDataTbl[loop].muscleDataCount;
            } else {
                mGraphData.monthDataTbl[loop].muscleAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].waistDataCount > 0) {
                mGraphData.monthDataTbl[loop].waistAve = mGraphData.monthDataTbl[loop].waistAve / mGraphData.monthDataTbl[loop].waistDataCount;
            } else {
                mGraphData.monthDataTbl[loop].waistAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].waterDataCount > 0) {
                mGraphData.monthDataTbl[loop].waterAve = mGraphData.monthDataTbl[loop].waterAve / mGraphData.monthDataTbl[loop].waterDataCount;
            } else {
                mGraphData.monthDataTbl[loop].waterAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].bmiDataCount > 0) {
                BigDecimal b1 = new BigDecimal(mGraphData.monthDataTbl[loop].bmiAve);
                BigDecimal b2 = new BigDecimal(mGraphData.monthDataTbl[loop].bmiDataCount);
                b1 = b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP);
                mGraphData.monthDataTbl[loop].bmiAve = b1.floatValue();
            } else {
                mGraphData.monthDataTbl[loop].bmiAve = -1.0f;
            }
            if (mGraphData.monthDataTbl[loop].weightAve == 0) {
                mGraphData.monthDataTbl[loop].weightAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].fatAve == 0) {
                mGraphData.monthDataTbl[loop].fatAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].muscleAve == 0) {
                mGraphData.monthDataTbl[loop].muscleAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].waistAve == 0) {
                mGraphData.monthDataTbl[loop].waistAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].waterAve == 0) {
                mGraphData.monthDataTbl[loop].waterAve = -1;
            }
            if (mGraphData.monthDataTbl[loop].bmiAve == 0.0f) {
                mGraphData.monthDataTbl[loop].bmiAve = -1.0f;
            }

            if(!isBitCnt1w){
                if(mGraphData.monthDataTbl[loop].weightAve != -1){
                    mGraphData.monthDataTbl[loop].weightAve = (mGraphData.monthDataTbl[loop].weightAve / 10) * 10;
                }
            }
            if(!isBitCnt1m){
                if(mGraphData.monthDataTbl[loop].muscleAve != -1){
                    mGraphData.monthDataTbl[loop].muscleAve = (mGraphData.monthDataTbl[loop].muscleAve / 10) * 10;
                }
            }
        }
    }

    /**
     * Cell width in pixels for a scale, rounded to the nearest pixel. Day and month share one
     * dimension, week uses its own, and any other scale gives 1. It reads res, so it works only
     * after createGraphView has set that field.
     */
    private int getCalendarDateWidth(int scale) {
        float width = 1.0f;
        switch(scale) {
            case 0:
                width = res.getDimension(R.dimen.grp_calendar_date_width_dp);
                break;
            case 1:
                width = res.getDimension(R.dimen.grp_calendar_week_date_width_dp);
                break;
            case 2:
                width = res.getDimension(R.dimen.grp_calendar_date_width_dp);
                break;
        }
        int pix = (int)(width+0.5f);
        return pix;
    }

    /**
     * Rebuilds the calendar strip for a scale. It removes the old cells from calendarRootLayout,
     * clears every month and year tab, then inflates one themed cell per slot and chains them left
     * to right. Cell ids are i + 1, and each cell after the first is placed RIGHT_OF the id of the
     * one before it. Starting at 1 keeps every anchor id non-zero, since RelativeLayout treats 0
     * as no anchor.
     */
    private void makeCalendarLayout(int scale) {

        Resources res = this.getResources();

        if(calendarIncludeDateLayout != null){
            for(int i=0;i<calendarIncludeDateLayout.length;i++){
               RelativeLayout layout = calendarIncludeDateLayout[i];
                if(layout != null){
                    calendarRootLayout.removeView(layout);
                    calendarIncludeDateLayout[i] = null;
                }
            }
        }
        calendarIncludeDateLayout = null;

        int dateMax = 0;
        switch(scale){
            case 0:
                dateMax = mGraphData.dataMax;
                break;
            case 1:
                dateMax = mGraphData.weekDataMax;
                break;
            case 2:
                dateMax = mGraphData.dataMax;
                break;
        }
        calendarIncludeDateLayout = new RelativeLayout[dateMax];

        upperCalendarRootLayout.removeAllViews();

        switch(scale){
            case 0:
            {
                for(int i=0;i<mGraphData.dataMax;i++){
                    switch(mColorType){
                        case 0:
                        default:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c01_graph_calendar_date, null);
                            break;
                        case 1:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c02_graph_calendar_date, null);
                            break;
                        case 2:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c03_graph_calendar_date, null);
                            break;
                        case 3:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c04_graph_calendar_date, null);
                            break;
                        case 4:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c05_graph_calendar_date, null);
                            break;
                        case 5:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c06_graph_calendar_date, null);
                            break;
                        case 6:
                            calendarIncludeDateLayout[i] = (RelativeLayout)inflater.inflate(
                                    R.layout.c07_graph_calendar_date, null);
                            break;
                    }

                    // Cells are mCalendarDateWidthPix wide and fill the strip's height, so
                    // updateGraph sets that width before it calls here.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCalendarDateWidthPix, MP);

                    TextView day = (TextView)calendarIncludeDateLayout[i].findViewById(R.id.date_textView);
                    day.setText( Integer.toString(mGraphData.dayDataTbl[i].day) );

                    ImageView memoMarker = (ImageView)calendarIncludeDateLayout[i].findViewById(R.id.graph_calendar_marker_memo_imageView);
                    // The memo marker shows when the day has memo text.
                    if(mGraphData.dayDataTbl[i].memo.equals("")){
                        memoMarker.setVisibility(View.INVISIBLE);
                    }else{
                        memoMarker.setVisibility(View.VISIBLE);
                    }

                    ImageView imageMarker = (ImageView)calendarIncludeDateLayout[i].findViewById(R.id.graph_calendar_marker_imageView);

                    // Marker icon by stampCount 1 to 6, hidden at 0. The icons come from the first
                    // color set for every theme.
                    switch(mGraphData.dayDataTbl[i].stampCount){
                        case 0:
                            imageMarker.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            imageMarker.setImageDrawable(res.getDrawable(R.drawable.c01_gra_day_marker_icon1));
                            imageMarker.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imageMarker.setImageDrawable(res.getDrawable(R.drawable.c01_gra_day_marker_icon2));
                            imageMarker.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            imageMarker.setImageDrawable(res.getDrawable(R.drawable.c01_gra_day_marker_icon3));
                            imageMarker.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            imageMarker.setImageDrawable(res.getDrawable(R.drawable.c01_gra_day_marker_icon4));
                            imageMarker.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            imageMarker.setImageDrawable(res.getDrawable(R.drawable.c01_gra_day_marker_icon5));
                            imageMarker.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            imageMarker.setImageDrawable(res.getDrawable(R.drawable.c01_gra_day_marker_icon6));
                            imageMarker.setVisibility(View.VISIBLE);
                             break;
                    }

                    calendarIncludeDateLayout[i].setId(i+1);

                    if(i > 0){
                        params.addRule(RelativeLayout.RIGHT_OF, i);
                    }
                    calendarRootLayout.addView(calendarIncludeDateLayout[i], params);

                    // The month tab sits in the upper strip at the cell's left edge, i * w pixels;
                    // with w = 60 the tab for slot 12 is at 720. Its label is the 1-based month.
                    if(mGraphData.dayDataTbl[i].monthBridgeFlag){
                        calendarTabIncludeDateLayout = (RelativeLayout) inflater.inflate(R.layout.graph_calendar_monthtab, null);

                        RelativeLayout.LayoutParams paramsTab = new RelativeLayout.LayoutParams(mCalendarMonthTabWidthPix, mCalendarTabHeightPix);
                        paramsTab.setMargins(mCalendarDateWidthPix * i, 0, 0, 0);
                        TextView month = (TextView)calendarTabIncludeDateLayout.findViewById(R.id.monthtab_textView);
                        month.setText( Integer.toString(mGraphData.dayDataTbl[i].month+1) );
                        upperCalendarRootLayout.addView(calendarTabIncludeDateLayout, paramsTab);
                    }
                }
                break;
            }
            case 1:{
                for(int i=0;i<mGraphData.weekDataMax;i++){
                    switch(mColorType){
                        case 0:
                        default:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c01_graph_calendar_date_week, null);
                            break;
                        case 1:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c02_graph_calendar_date_week, null);
                            break;
                        case 2:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c03_graph_calendar_date_week, null);
                            break;
                        case 3:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c04_graph_calendar_date_week, null);
                            break;
                        case 4:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c05_graph_calendar_date_week, null);
                            break;
                        case 5:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c06_graph_calendar_date_week, null);
                            break;
                        case 6:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c07_graph_calendar_date_week, null);
                            break;
                     }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCalendarDateWidthPix, MP);

                    TextView day = (TextView)calendarIncludeDateLayout[i].findViewById(R.id.date_textView);
                    // A one-day week shows only its start day; longer weeks show start-end, such
                    // as 28-3 across a month end.
                    if(mGraphData.weekDataTbl[i].dayCount <= 1){
                        day.setText("" + mGraphData.weekDataTbl[i].startDay);
                    }else{
                        day.setText(mGraphData.weekDataTbl[i].startDay + "-" + mGraphData.weekDataTbl[i].endDay);
                    }

                    calendarIncludeDateLayout[i].setId(i+1);

                    if(i > 0){
                        params.addRule(RelativeLayout.RIGHT_OF, i);
                    }
                    calendarRootLayout.addView(calendarIncludeDateLayout[i], params);

                    if(mGraphData.weekDataTbl[i].monthBridgeFlag){
                        calendarTabIncludeDateLayout = (RelativeLayout) inflater.inflate(R.layout.graph_calendar_monthtab, null);

                        RelativeLayout.LayoutParams paramsTab = new RelativeLayout.LayoutParams(mCalendarMonthTabWidthPix, mCalendarTabHeightPix);
                        paramsTab.setMargins(mCalendarDateWidthPix * i, 0, 0, 0);
                        TextView month = (TextView)calendarTabIncludeDateLayout.findViewById(R.id.monthtab_textView);
                        // The tab of a bridging week shows the month the week ends in.
                        month.setText( Integer.toString(mGraphData.weekDataTbl[i].endMonth+1) );
                        upperCalendarRootLayout.addView(calendarTabIncludeDateLayout, paramsTab);
                    }
                }
                break;
            }
            case 2:{
                for(int i=0;i<mGraphData.dataMax;i++){
                    switch(mColorType){
                        case 0:
                        default:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c01_graph_calendar_date, null);
                            break;
                        case 1:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c02_graph_calendar_date, null);
                            break;
                        case 2:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c03_graph_calendar_date, null);
                            break;
                        case 3:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c04_graph_calendar_date, null);
                            break;
                        case 4:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c05_graph_calendar_date, null);
                            break;
                        case 5:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c06_graph_calendar_date, null);
                            break;
                        case 6:
                            calendarIncludeDateLayout[i]= (RelativeLayout)inflater.inflate(
                                    R.layout.c07_graph_calendar_date, null);
                        break;
                   }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCalendarDateWidthPix, MP);

                    // On month scale each cell is labelled with its 1-based month, and both
                    // markers are hidden.
                    TextView month = (TextView)calendarIncludeDateLayout[i].findViewById(R.id.date_textView);
                    month.setText( Integer.toString(mGraphData.monthDataTbl[i].month+1) );

                    ImageView memoMarker = (ImageView)calendarIncludeDateLayout[i].findViewById(R.id.graph_calendar_marker_memo_imageView);
                    memoMarker.setVisibility(View.INVISIBLE);

                    ImageView imageMarker = (ImageView)calendarIncludeDateLayout[i].findViewById(R.id.graph_calendar_marker_imageView);
                    imageMarker.setVisibility(View.INVISIBLE);

                    calendarIncludeDateLayout[i].setId(i+1);

                    if(i > 0){
                        params.addRule(RelativeLayout.RIGHT_OF, i);
                    }

                    calendarRootLayout.addView(calendarIncludeDateLayout[i], params);

                    // Month index 0 starts a year, so a year tab is placed over that cell.
                    if(mGraphData.monthDataTbl[i].month == 0){
                        calendarTabIncludeDateLayout = (RelativeLayout) inflater.inflate(R.layout.graph_calendar_yeartab, null);

                        RelativeLayout.LayoutParams paramsTab = new RelativeLayout.LayoutParams(mCalendarYearTabWidthPix, MP);
                        paramsTab.setMargins(mCalendarDateWidthPix * i, 0, 0, 0);
                        TextView year = (TextView)calendarTabIncludeDateLayout.findViewById(R.id.yeartab_textView);
                        year.setText( Integer.toString(mGraphData.monthDataTbl[i].year) );
                        upperCalendarRootLayout.addView(calendarTabIncludeDateLayout, paramsTab);
                    }
                }
                }
                break;
        }
    }

    /**
     * Locks portrait and finishes before starting InputActivity, passing the recover-current-day
     * extra as 1.
     */
    private void goInputScreen() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
        Intent calIntent = new Intent(this, InputActivity.class);
        calIntent.putExtra("INTENT_KEY_INPUT_RECOVER_CURRENTDAY", 1);
        startActivity(calIntent);
    }

    /**
     * Empties the date text and sets arrow visibility: the right arrow shows when a FLICK_LEFT
     * move is allowed, the left arrow when a FLICK_RIGHT move is allowed. Each check is handed a
     * copy of calData as its working date, and the copy is refilled before the second check.
     */
    private void clearFooterViews() {
        footerViews.dateText.setText("");

        CalendarData calWork = new CalendarData();

        calWork.year = calData.year;
        calWork.month = calData.month;
        calWork.day = calData.day;
        calWork.hour = calData.hour;
        calWork.minute = calData.minute;
        calWork.second = calData.minute;
        calWork.dayofweek = CalendarUtils.getDayOfWeek(calData.year, calData.month, calData.day);

        if (checkNextscreenEnable(FLICK_LEFT, calData,calWork)) {
            footerViews.rButton.setVisibility(ImageButton.VISIBLE);
        } else {
            footerViews.rButton.setVisibility(ImageButton.INVISIBLE);
        }

        calWork.year = calData.year;
        calWork.month = calData.month;
        calWork.day = calData.day;
        calWork.hour = calData.hour;
        calWork.minute = calData.minute;
        calWork.second = calData.minute;
        calWork.dayofweek = CalendarUtils.getDayOfWeek(calData.year, calData.month, calData.day);

        if (checkNextscreenEnable(FLICK_RIGHT, calData,calWork)) {
            footerViews.lButton.setVisibility(ImageButton.VISIBLE);
        } else {
            footerViews.lButton.setVisibility(ImageButton.INVISIBLE);
        }
    }

    /**
     * Shows the span of the whole window, from the first slot's date to the last slot's, for the
     * current scale; nowPos does not change the text.
     */
    private void updateFooterViews(int nowPos) {

        clearFooterViews();

        switch(currentScale){
            case 0:
            {
            int max = mGraphData.dataMax-1;
                GraphFooterDateStrings dateStrings = DateUtils.getGraphFooterDayDate(
                        getApplicationContext(),
                        mGraphData.dayDataTbl[0].year,
                        mGraphData.dayDataTbl[0].month,
                        mGraphData.dayDataTbl[0].day,
                        mGraphData.dayDataTbl[0].dayOfWeek,
                        mGraphData.dayDataTbl[max].year,
                        mGraphData.dayDataTbl[max].month,
                        mGraphData.dayDataTbl[max].day,
                        mGraphData.dayDataTbl[max].dayOfWeek
                        );
                String str = String.format("%s - %s",dateStrings.firstDateString , dateStrings.lastDateString);
                footerViews.dateText.setText(str);
                break;
                }
            case 1:
            {
                int max = mGraphData.weekDataMax-1;

                GraphFooterDateStrings dateStrings = DateUtils.getGraphFooterWeekDate(
                    getApplicationContext(),
                        mGraphData.weekDataTbl[0].startYear,
                        mGraphData.weekDataTbl[0].startMonth,
                        mGraphData.weekDataTbl[0].startDay,
                        mGraphData.weekDataTbl[0].startDayOfWeek,
                        mGraphData.weekDataTbl[max].endYear,
                        mGraphData.weekDataTbl[max].endMonth,
                        mGraphData.weekDataTbl[max].endDay,
                        mGraphData.weekDataTbl[max].endDayOfWeek
                        );
                String str = String.format("%s - %s",dateStrings.firstDateString , dateStrings.lastDateString);

                footerViews.dateText.setText(str);
                break;
            }
            case 2:
            {
            int max = mGraphData.dataMax-1;
            GraphFooterDateStrings monthDateStrings = DateUtils.getGraphFooterMonthDate(
                            getApplicationContext(),
                            mGraphData.monthDataTbl[0].year,
                            mGraphData.monthDataTbl[0].month,
                            mGraphData.monthDataTbl[max].year,
                            mGraphData.monthDataTbl[max].month);
                String str = String.format("%s - %s",monthDateStrings.firstDateString , monthDateStrings.lastDateString);

                footerViews.dateText.setText(str);
                break;
            }
        }
    }

    /**
     * Hides the selection marker on oldPos and shows it on selectPos, skipping either one that is
     * -1. Both must index the current calendarIncludeDateLayout, and passing the same slot twice
     * leaves it shown.
     */
    private  void updateDayMarkerSelect(int oldPos, int selectPos) {
        if(oldPos != -1){
            ImageView markerSelect = (ImageView)calendarIncludeDateLayout[oldPos].findViewById(R.id.graph_calendar_day_marker_select_imageView);
            markerSelect.setVisibility(View.INVISIBLE);
        }

        if(selectPos != -1){
            ImageView markerSelect = (ImageView)calendarIncludeDateLayout[selectPos].findViewById(R.id.graph_calendar_day_marker_select_imageView);
            markerSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the highlight image of the selected scale button and hides the other two.
     */
    private void setCurrentScaleImage(int scale) {
        switch(scale){
            case 0:
                scaleChangeViews.daySelectImage.setVisibility(ImageView.VISIBLE);
                    scaleChangeViews.weekSelectImage.setVisibility(ImageView.INVISIBLE);
                    scaleChangeViews.monthSelectImage.setVisibility(ImageView.INVISIBLE);
            break;

            case 1:
                scaleChangeViews.daySelectImage.setVisibility(ImageView.INVISIBLE);
                scaleChangeViews.weekSelectImage.setVisibility(ImageView.VISIBLE);
                scaleChangeViews.monthSelectImage.setVisibility(ImageView.INVISIBLE);
                break;

            case 2:
                scaleChangeViews.daySelectImage.setVisibility(ImageView.INVISIBLE);
                scaleChangeViews.weekSelectImage.setVisibility(ImageView.INVISIBLE);
                scaleChangeViews.monthSelectImage.setVisibility(ImageView.VISIBLE);
                break;
        }
    }

    /**
     * The fat, muscle, waist and water buttons show only when enabled in settings, while weight
     * always shows; with none of them enabled, the separators beside weight are hidden. The
     * selected kind's button is disabled and its marker shown, so pressing it again does nothing.
     */
    private void headerStrUpdate() {
        boolean isLeftButtonEnabled = false;

        {
            if (Store.loadSettingFat(getApplicationContext())) {
                headerStrViews.fatLayout.setVisibility(View.VISIBLE);
                isLeftButtonEnabled = true;
            }else{
                headerStrViews.fatLayout.setVisibility(View.GONE);
            }
        }

        {
            if (Store.loadSettingMuscle(getApplicationContext())) {
                headerStrViews.muscleLayout.setVisibility(View.VISIBLE);
                isLeftButtonEnabled = true;
            }else{
                headerStrViews.muscleLayout.setVisibility(View.GONE);
            }
        }

        {
            if (Store.loadSettingWaist(getApplicationContext())) {
                headerStrViews.waistLayout.setVisibility(View.VISIBLE);
                isLeftButtonEnabled = true;
            }else{
                headerStrViews.waistLayout.setVisibility(View.GONE);
            }
        }
        {
            if (Store.loadSettingWatermass(getApplicationContext())) {
                headerStrViews.waterLayout.setVisibility(View.VISIBLE);
                isLeftButtonEnabled = true;
            }else{
                headerStrViews.waterLayout.setVisibility(View.GONE);
            }
        }
        if (!isLeftButtonEnabled) {
            headerStrViews.weightLeftSeparator.setVisibility(View.INVISIBLE);
            headerStrViews.weightRightSeparator.setVisibility(View.INVISIBLE);
        }
        switch (currentDataKind) {
        case 0:
            headerStrViews.weightMarker.setVisibility(View.VISIBLE);
            headerStrViews.fatMarker.setVisibility(View.INVISIBLE);
            headerStrViews.muscleMarker.setVisibility(View.INVISIBLE);
            headerStrViews.waistMarker.setVisibility(View.INVISIBLE);
            headerStrViews.waterMarker.setVisibility(View.INVISIBLE);

            headerStrViews.weightButton.setEnabled(false);
            headerStrViews.fatButton.setEnabled(true);
            headerStrViews.muscleButton.setEnabled(true);
            headerStrViews.waistButton.setEnabled(true);
            headerStrViews.waterButton.setEnabled(true);
            break;

            case 1:
                headerStrViews.weightMarker.setVisibility(View.INVISIBLE);
                headerStrViews.fatMarker.setVisibility(View.VISIBLE);
                headerStrViews.muscleMarker.setVisibility(View.INVISIBLE);
                headerStrViews.waistMarker.setVisibility(View.INVISIBLE);
                headerStrViews.waterMarker.setVisibility(View.INVISIBLE);

                headerStrViews.weightButton.setEnabled(true);
                headerStrViews.fatButton.setEnabled(false);
                headerStrViews.muscleButton.setEnabled(true);
                headerStrViews.waistButton.setEnabled(true);
                headerStrViews.waterButton.setEnabled(true);
                break;

            case 2:
                headerStrViews.weightMarker.setVisibility(View.INVISIBLE);
                headerStrViews.fatMarker.setVisibility(View.INVISIBLE);
                headerStrViews.muscleMarker.setVisibility(View.VISIBLE);
                headerStrViews.waistMarker.setVisibility(View.INVISIBLE);
                headerStrViews.waterMarker.setVisibility(View.INVISIBLE);

                headerStrViews.weightButton.setEnabled(true);
                headerStrViews.fatButton.setEnabled(true);
                headerStrViews.muscleButton.setEnabled(false);
                headerStrViews.waistButton.setEnabled(true);
                headerStrViews.waterButton.setEnabled(true);
                break;

            case 3:
                headerStrViews.weightMarker.setVisibility(View.INVISIBLE);
                headerStrViews.fatMarker.setVisibility(View.INVISIBLE);
                headerStrViews.muscleMarker.setVisibility(View.INVISIBLE);
                headerStrViews.waistMarker.setVisibility(View.VISIBLE);
                headerStrViews.waterMarker.setVisibility(View.INVISIBLE);

                headerStrViews.weightButton.setEnabled(true);
                headerStrViews.fatButton.setEnabled(true);
                headerStrViews.muscleButton.setEnabled(true);
                headerStrViews.waistButton.setEnabled(false);
                headerStrViews.waterButton.setEnabled(true);
                break;

            case 4:
                headerStrViews.weightMarker.setVisibility(View.INVISIBLE);
                headerStrViews.fatMarker.setVisibility(View.INVISIBLE);
                headerStrViews.muscleMarker.setVisibility(View.INVISIBLE);
                headerStrViews.waistMarker.setVisibility(View.INVISIBLE);
                headerStrViews.waterMarker.setVisibility(View.VISIBLE);

                headerStrViews.weightButton.setEnabled(true);
                headerStrViews.fatButton.setEnabled(true);
                headerStrViews.muscleButton.setEnabled(true);
                headerStrViews.waistButton.setEnabled(true);
                headerStrViews.waterButton.setEnabled(false);
                break;
        }
    }

    /**
     * Rebuilds everything that depends on kind or scale on the shown page. The old marker is
     * hidden first, using the old touchSelectPos and the old cells, before makeCalendarLayout
     * replaces them. The cell width is set before the calendar and the GraphView receive it, and
     * the page's point table is rebuilt before the goal line reads its Y.
     */
    private void updateGraph(int kind, int scale) {

        initDensity(this);

        if(touchSelectPos != -1){
            ImageView markerSelect = (ImageView)calendarIncludeDateLayout[touchSelectPos].findViewById(R.id.graph_calendar_day_marker_select_imageView);
            markerSelect.setVisibility(View.INVISIBLE);
        }

        touchSelectPos = getNewScreenTouchPos(kind,scale);
        updateFooterViews(touchSelectPos);

        mCalendarDateWidthPix = getCalendarDateWidth(scale);
        setCurrentScaleImage(scale);
        makeCalendarLayout(scale);

        graphViewArray[mCurrentViewFlipperNum].updateScale(kind, scale, mCalendarDateWidthPix);

        graphViewArray[mCurrentViewFlipperNum].setSelectedPos(touchSelectPos);

        updateDayMarkerSelect(touchSelectPos, touchSelectPos);

        graphViewArray[mCurrentViewFlipperNum].forceMakePointTable();
        mGoalLineControler.moveY(graphViewArray[mCurrentViewFlipperNum].getGoalY());
    }

    /**
     * Scans from the newest slot backward and returns the first slot whose value for the kind and
     * scale is not -1, or -1 when no slot has data. Trace: on day scale with weight data in slots
     * 3 and 5 of 31, slots 30 down to 6 are empty, so 5 is returned.
     */
    private int getNewScreenTouchPos(int kind, int scale){
        int TMax = (scale == 0 ? mDataMax : scale == 1 ? mWeekDataMax : scale == 2 ? mDataMax : 0);
        boolean isBreak = false;
        int retPos = -1;
        for(int i = TMax-1; i >= 0; i--){
            switch(kind){
                case 0:
                    switch(scale){
                        case 0:
                            if(mGraphData.dayDataTbl[i].weight != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 1:
                            if(mGraphData.weekDataTbl[i].weightAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 2:
                            if(mGraphData.monthDataTbl[i].weightAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        }
                        break;
                case 1:
                    switch(scale){
                        case 0:
                            if(mGraphData.dayDataTbl[i].fat != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 1:
                            if(mGraphData.weekDataTbl[i].fatAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 2:
                            if(mGraphData.monthDataTbl[i].fatAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        }
                        break;
                case 2:
                    switch(scale){
                        case 0:
                            if(mGraphData.dayDataTbl[i].muscle != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 1:
                            if(mGraphData.weekDataTbl[i].muscleAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 2:
                            if(mGraphData.monthDataTbl[i].muscleAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        }
                        break;

                case 3:
                    switch(scale){
                        case 0:
                            if(mGraphData.dayDataTbl[i].waist != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 1:
                            if(mGraphData.weekDataTbl[i].waistAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 2:
                            if(mGraphData.monthDataTbl[i].waistAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        }
                        break;

                case 4:
                    switch(scale){
                        case 0:
                            if(mGraphData.dayDataTbl[i].water!= -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 1:
                            if(mGraphData.weekDataTbl[i].waterAve!= -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        case 2:
                            if(mGraphData.monthDataTbl[i].waterAve != -1){
                                isBreak = true;
                                retPos = i;
                            }
                            break;
                        }
                        break;
            }

            if(isBreak){
                break;
            }
        }

        return retPos;
    }

    /**
     * Counts, in Store, how often each scale is chosen.
     */
    private void countUpDataScaleCount(int scale){
        switch(scale){
            case 0:
                Store.countUpGraphDayCount(this);
                break;
            case 1:
                Store.countUpGraphWeekCount(this);
                break;
            case 2:
                Store.countUpGraphMonthCount(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the header, the footer, the scale buttons, the hint dialog and
        // the goal overlay.
        int id = v.getId();

        switch (id) {
        case R.id.graph_header_inputButton:
            {
                goInputScreen();
            break;
            }
        case R.id.graph_header_settingButton:
            {
                // Same leave-and-open pattern as goInputScreen, opening SettingActivity with the
                // from-type extra set to 1.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
                Intent settingintent = new Intent(this, SettingActivity.class);
                settingintent.putExtra("INTENT_KEY_SETTING_FROM_TYPE", 1);
                startActivity(settingintent);
            break;
            }
        // The left arrow maps to FLICK_RIGHT and the right arrow to FLICK_LEFT, matching the
        // finger direction of a swipe.
        case R.id.graph_footer_l_allow_imageButton:
            gotoNextPage(FLICK_RIGHT);
            break;

        case R.id.graph_footer_r_allow_imageButton:
            gotoNextPage(FLICK_LEFT);
            break;

        case R.id.graph_select_day_button:
        case R.id.graph_select_week_button:
        case R.id.graph_select_month_button:
                changeScale(id);
                break;

        case R.id.graph_header_center_weight_button:
        case R.id.graph_header_center_fat_button:
        case R.id.graph_header_center_muscle_button:
        case R.id.graph_header_center_waist_button:
        case R.id.graph_header_center_water_button:
            // Picks the new kind from the button id. Nothing happens when the kind is unchanged,
            // and headerStrUpdate also keeps the selected button disabled.
            int oldDataKind = currentDataKind;
            if (id == R.id.graph_header_center_weight_button) {
                currentDataKind = 0;
            } else if (id == R.id.graph_header_center_fat_button) {
                currentDataKind = 1;
            } else if (id == R.id.graph_header_center_muscle_button) {
                currentDataKind = 2;
            } else if (id == R.id.graph_header_center_waist_button) {
                currentDataKind = 3;
            } else if (id == R.id.graph_header_center_water_button) {
                currentDataKind = 4;
            }

            if (currentDataKind != oldDataKind) {
                // The rebuild steps run between setDrawUpdateLockFlag(true) and
                // setDrawUpdateLockFlag(false) on the shown page. On day scale the opening
                // animation restarts; on week and month scale it is finished at once.
                graphViewArray[mCurrentViewFlipperNum].setDrawUpdateLockFlag(true);
                headerStrUpdate();
                updateGraph(currentDataKind, currentScale);

                if(currentScale == 0){
                    graphViewArray[mCurrentViewFlipperNum].initAnimForceReset();
                } else {
                    graphViewArray[mCurrentViewFlipperNum].initAnimForceFinish();
                }

                startGoalLineAnimation();
                graphViewArray[mCurrentViewFlipperNum].setDrawUpdateLockFlag(false);

                // The overlay check and the balloon follow the new kind. While the opening
                // animation runs, the balloon stays hidden and onGraphInitAnimFinished shows it
                // later.
                congratsFlag = checkCongratsFlag(currentDataKind);
                congratsIsDrawed = false;

                if(!graphViewArray[mCurrentViewFlipperNum].getInitAnimationBeFlag()){
                    showBalloon();
                }else{
                    mGraphBalloonController.invisible();
                }

                // The week tutorial is released, then shown again only if it still applies to the
                // new kind.
                GraphWeekTutorialControler.getInstance(this).release();
                if (isWeekTutorialEnable(mGraphData.weekDataTbl,mDataMax,currentDataKind)) {
                    GraphWeekTutorialControler.getInstance(this).init((RelativeLayout) findViewById(R.id.graph_root_layout),mGraphWeekTutorialEventCallback).show(0);
                }
            }

            break;

        case R.id.dlg_swipegraph_hint_ok_button:
            // The first-boot flag is cleared before isWeekTutorialEnable runs, because that check
            // returns false while the flag is set.
            Store.saveGraphFirstBootFlag(this, false);
            if (isWeekTutorialEnable(mGraphData.weekDataTbl,mDataMax,currentDataKind)) {
                    GraphWeekTutorialControler.getInstance(this).init((RelativeLayout) findViewById(R.id.graph_root_layout),mGraphWeekTutorialEventCallback).show(0);
            }
            swipeGraphHintDialogViews.hintDialog.dismiss();

            // The balloon held back by the dialog appears 200 ms later through a one-shot timer
            // whose onTick does nothing.
            if(mBalloonVisibleWaitFlag){
                mBalloonVisibleWaitFlag = false;

                CountDownTimer timer = new CountDownTimer(200, 200) {
                    @Override
                    public void onTick(long arg0) {
                    }

                    @Override
                    public void onFinish() {
                        showBalloon();
                    }
                };
                timer.start();
            }
            break;
        case R.id.graph_dlg_congrats_ok_button:
            // Hides the overlay, then opens the store rating prompt.
            congratsDialogViews.parentLayout.setVisibility(View.GONE);
            showReviewDialog();
            break;
        }
    }

    /**
     * Back key handling. With the memo panel open the press is consumed here, and the panel closes
     * on key up. With auto-rotate off the key goes to the superclass. Otherwise the first press
     * shows a toast and arms finishEnableFlag for 2.9 s, and a second press in that time finishes
     * the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode != KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }
        if(memoViews.scrollView.getVisibility() == ScrollView.VISIBLE){
            return true;
        }

        String isOrientationAuto = Settings.System.getString(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        if (isOrientationAuto.equals("0")) {
            return super.onKeyDown(keyCode, event);
        }

        if(finishEnableFlag) {
            finish();
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.toast_exit), Toast.LENGTH_SHORT);
            toast.show();
            finishEnableFlag = true;

            CountDownTimer timer = new CountDownTimer(2900L, 2900L) {
                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    finishEnableFlag = false;
                }
            };
            timer.start();
        }

        return true;
    }

    /**
     * Back key release: closes the memo panel with its slide-out and shows the week tutorial again
     * if it applies; with auto-rotate off it opens the input screen. The back key is always
     * consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode != KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }

        if(memoViews.scrollView.getVisibility() == ScrollView.VISIBLE){
            if (isWeekTutorialEnable(mGraphData.weekDataTbl,mDataMax,currentDataKind)) {
                GraphWeekTutorialControler.getInstance(GraphActivity.this).init((RelativeLayout) findViewById(R.id.graph_root_layout),mGraphWeekTutorialEventCallback).show(0);
            }
            startMemoViewExitAnimation();
            return true;
        }

        String isOrientationAuto = Settings.System.getString(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        if (isOrientationAuto.equals("0")) {
            goInputScreen();
         }

        return true;
    }

    /**
     * Asks CalendarUtils.getDateFeatureORAgo whether a move in a direction is allowed, passing
     * first boot and today as the bounds. The span is in days on day and week scale with mode 0,
     * where week scale uses weeks times 7, so 10 weeks give 70; month scale passes mDataMax with
     * mode 1. FLICK_LEFT maps to direction flag 1, FLICK_RIGHT to 0.
     */
    private  boolean checkNextscreenEnable(int direction, CalendarData nowCal, CalendarData tempCal) {

        boolean retflag = false;

        int dataMax = 0;
        switch(currentScale){
            case 0:
                dataMax = mDataMax;
                break;
            case 1:
                dataMax = mWeekDataMax * 7;
                break;
            case 2:
                dataMax = mDataMax;
                break;
        }

        if(currentScale != 2){
            retflag = CalendarUtils.getDateFeatureORAgo(
                    0,
                    nowCal,
                    tempCal,
                    firstBootData,
                    todayDate,
                    dataMax,
                    direction == FLICK_LEFT ? 1 : 0
                    );
        }else{
            retflag = CalendarUtils.getDateFeatureORAgo(
                    1,
                    nowCal,
                    tempCal,
                    firstBootData,
                    todayDate,
                    dataMax,
                    direction == FLICK_LEFT ? 1 : 0
                    );
        }
        return retflag;
    }

    /**
     * Turns the page when checkNextscreenEnable allows it, with calData as the working date. The
     * opening animation is finished and turned off, the flipper slides in the matching direction,
     * and the page index wraps, so 1 + 1 becomes 0 and 0 - 1 becomes 1. The tables are then
     * rebuilt around calData, updateGraph redraws the newly shown page, and the balloon is hidden
     * until onGraphSwipeAnimFinished shows it.
     */
    public void gotoNextPage(int direction){

        boolean  nextScreenEnable = checkNextscreenEnable(direction, calData,calData);
        if (nextScreenEnable) {

        graphViewArray[mCurrentViewFlipperNum].initAnimForceFinish();
            graphViewArray[mCurrentViewFlipperNum].setInitAnimValid(false);

            if(direction == FLICK_LEFT){
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_slideright_in);
                // The in-animation's events go to the flipper, which holds this activity as its
                // animation callback.
                anim.setAnimationListener(viewFlipper);
                viewFlipper.setInAnimation(anim);

                anim = AnimationUtils.loadAnimation(this, R.anim.activity_slideleft_out);
                viewFlipper.setOutAnimation(anim);

                viewFlipper.showNext();

                mCurrentViewFlipperNum++;
                if(mCurrentViewFlipperNum > VIEWFLIPPER_PAGE_MAX-1){
                    mCurrentViewFlipperNum = 0;
                }
                }else if(direction == FLICK_RIGHT){
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_slideleft_in);
                anim.setAnimationListener(viewFlipper);
                viewFlipper.setInAnimation(anim);

                anim = AnimationUtils.loadAnimation(this, R.anim.activity_slideright_out);
                viewFlipper.setOutAnimation(anim);

                viewFlipper.showPrevious();

                mCurrentViewFlipperNum--;
                if(mCurrentViewFlipperNum < 0){
                    mCurrentViewFlipperNum = VIEWFLIPPER_PAGE_MAX-1;
                }
            }

            // The first argument does not change what makeDataTbl builds; it rebuilds every table
            // around calData as it now stands.
            makeDataTbl(0, currentScale);

            updateGraph(currentDataKind, currentScale);

            if(null != mGraphBalloonController){
                mGraphBalloonController.invisible();
            }
        }
    }

    /**
     * Stops the draw loop and releases the views and data. footerViews is null when onCreate went
     * straight to goInputScreen and init never ran, and the release block is skipped then.
     */
    @Override
    public void onDestroy() {
        destroyDrawLoopThread();
        inflater = null;
        if(null != mGraphBalloonController){
            mGraphBalloonController.release();
            mGraphBalloonController = null;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cleanupView(findViewById(R.id.graph_root_layout));

        if(footerViews != null){

            GraphWeekTutorialControler.getInstance(GraphActivity.this).release();

            footerViews = null;
            scaleChangeViews  = null;
            headerStrViews = null;
            swipeGraphHintDialogViews.hintDialogButton.setOnClickListener(null);
            swipeGraphHintDialogViews = null;
            mGraphData = null;

            // Both pages are released and their slots nulled; drawUpdate checks the shown slot for
            // null before drawing.
            for (int i = 0; i < VIEWFLIPPER_PAGE_MAX; i++) {
                graphViewArray[i].setOnTouchListener(null);
                graphViewArray[i].release();
                graphViewArray[i] = null;
            }

            calData = null;

            firstBootData = null;

            todayDate = null;

            viewFlipper = null;
        }
        super.onDestroy();
    }

    /**
     * Holders for groups of views looked up in init; their package-private fields are set
     * directly.
     */
    public class FooterViews {
        TextView dateText;
        ImageButton lButton;
        ImageButton rButton;
    }

    public class ScaleChangeViews {
       ImageButton dayButton;
        ImageButton weekButton;
        ImageButton monthButton;
        ImageView daySelectImage;
        ImageView weekSelectImage;
        ImageView monthSelectImage;
    }

    /**
     * For each kind: the header button, its separator and its selected-marker, plus the layout
     * that headerStrUpdate hides for disabled kinds.
     */
    public class HeaderStrViews {
        ImageView weightLeftSeparator;
        CustomTextView weightButton;
        ImageView weightRightSeparator;
        ImageView weightMarker;

        CustomTextView fatButton;
        ImageView fatRightSeparator;
        ImageView fatMarker;

        CustomTextView muscleButton;
        ImageView muscleRightSeparator;
        ImageView muscleMarker;

        CustomTextView waistButton;
        ImageView waistRightSeparator;
        ImageView waistMarker;

        CustomTextView waterButton;
        ImageView waterRightSeparator;
        ImageView waterMarker;

        RelativeLayout weightLayout;
        RelativeLayout fatLayout;
        RelativeLayout muscleLayout;
        RelativeLayout waistLayout;
        RelativeLayout waterLayout;

    }

    /**
     * The first-use swipe hint dialog, built in createGraphView.
     */
    public class SwipeGraphHintDialogViews {
        View hintDialogLayout;
        AlertDialog hintDialog;
        ImageButton hintDialogButton;
    }

    /**
     * Goal overlay that drawUpdate shows once per kind.
     */
    public class CongratsDialogViews {
        RelativeLayout parentLayout;
        Button okButton;
        ImageView baseView;
        TextView textView;
    }

    public class MemoViews {
        ScrollView scrollView;
        TextView textView;
    }

    public class HeaderViews {
        RelativeLayout relativeLayout;
        TextView textView;
    }

    /**
     * Shows the balloon when the opening animation ends, unless the hint dialog is still open; in
     * that case the dialog's OK button shows it.
     */
    @Override
    public void onGraphInitAnimFinished() {
         if (!mBalloonVisibleWaitFlag) {
            showBalloon();
        }
    }

    /**
     * After a page slide ends, the balloon returns for the selected slot, if there is one.
     */
    @Override
    public void onGraphSwipeAnimFinished() {
        showBalloon();
    }

    /**
     * On day scale, a balloon tap whose selected slot has memo text opens the memo panel: the week
     * tutorial is released, the header swaps to its memo label and the panel slides in. Other
     * scales and empty memos do nothing.
     */
    public void onGraphBalloonTouched(){

        if(currentScale == 0){
            if(touchSelectPos != -1 && touchSelectPos <  mGraphData.dayDataTbl.length){
                if(StringUtil.isNotEmpty(mGraphData.dayDataTbl[touchSelectPos].memo)){
                    GraphWeekTutorialControler.getInstance(GraphActivity.this).release();
                    headerViews.relativeLayout.setVisibility(RelativeLayout.GONE);
                    headerViews.textView.setVisibility(TextView.VISIBLE);
                    memoViews.scrollView.setVisibility(ScrollView.VISIBLE);
                    memoViews.textView.setVisibility(TextView.VISIBLE);
                    memoViews.textView.setText(mGraphData.dayDataTbl[touchSelectPos].memo);
                    startMemoViewEnterAnimation();
                }
            }
        }

    }

    /**
     * Stone formatting applies to weight always and to muscle when the muscle unit is not
     * "percent", and only when the unit setting is "unit_stone".
     */
    public static boolean isStone(Context context, int kind, String unit) {

        boolean stone = false;
        if((kind == 0) ||
           ((kind == 2) && (Store.loadMuscleUnit(context).equals("percent") == false))) {
            stone = true;
        }

        if (stone && unit.equals("unit_stone")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-null while the draw loop runs; each tick checks it to decide whether to queue the next
     * one.
     */
    private DrawLoopHandler drawLoopHandler;
    /**
     * Main-thread Handler used as a frame loop: each message runs drawUpdate and queues the next
     * message 17 ms later.
     */
    private class DrawLoopHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            drawUpdate();
            if(drawLoopHandler != null){
                drawLoopHandler.sleep(DRAW_LOOP_WAIT_MS);
            }
        }

        /**
         * Removing pending messages first keeps at most one tick queued, so repeated calls never
         * speed up the loop.
         */
        public void sleep(long delayMills) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMills);
        }
    }
    /**
     * No thread is started. The handler is created on the calling thread, which is the UI thread
     * in onResume, and the first tick is queued with no delay; a non-null handler means the loop
     * is already running.
     */
    private void startDrawLoopThread(){
        if(drawLoopHandler == null){
            drawLoopHandler = new DrawLoopHandler();
            drawLoopHandler.sleep(0);
        }
    }

    /**
     * Clearing the field ends the loop: a tick already queued still runs drawUpdate once, then
     * sees null and queues nothing.
     */
    private void destroyDrawLoopThread(){
        if(drawLoopHandler != null){
            drawLoopHandler = null;
        }
    }

    /**
     * Store rating prompt, shown until its positive button stores the flag. That button opens the
     * store page built from the app_url string and the package name. The negative button only
     * closes the dialog, so the prompt can appear again next time.
     */
    private void showReviewDialog(){

        boolean isNoticeReview = Store.loadReviewFlag(getApplicationContext());

        if (!isNoticeReview) {
            new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL)
                    .setIcon(R.drawable.icon)
                    .setTitle(getString(R.string.review_notice_title))
                    .setMessage(getString(R.string.review_notice))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.review_evaluation), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Store.saveReviewFlag(getApplicationContext(),true);
                            String Url = getResources().getString(R.string.app_url, getPackageName());
                            Uri uri = Uri.parse(Url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    }).setNegativeButton(getString(R.string.review_participate),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }

    }

    /**
     * One frame: redraw the shown page, then, once its opening animation has ended, handle the
     * goal overlay. The overlay shows at most once per kind, since congratsIsDrawed and the stored
     * per-kind flag stop repeats. Kinds 0 to 3 also set the overlay text and send an analytics
     * event with the kind's category, while kind 4 shows the overlay without either. While the
     * overlay is visible, every shine effect advances one step.
     */
    private void drawUpdate(){

        GraphView graphView = graphViewArray[mCurrentViewFlipperNum];

        if(graphView != null){
            graphView.drawUpdate();

            if(!graphViewArray[mCurrentViewFlipperNum].getInitAnimationBeFlag()){

                if (congratsFlag && !congratsIsDrawed) {
                    Bundle param = new Bundle();
                    switch(currentDataKind) {
                        case 0:
                        {
                            congratsDialogViews.textView.setText(getString(R.string.label_graph_congrats_weight));
                            param.putString("category", "body_weight");
                            FirebaseAnalyticsAccessor.sendEvent("goal_achieved_imp", param);
                        }
                            break;
                        case 1:
                        {
                            congratsDialogViews.textView.setText(getString(R.string.label_graph_congrats_fat));
                            param.putString("category", "body_fat");
                            FirebaseAnalyticsAccessor.sendEvent("goal_achieved_imp", param);
                        }
                            break;
                        case 2:
                        {
                            congratsDialogViews.textView.setText(getString(R.string.label_graph_congrats_muscle));
                            param.putString("category", "muscle_mass");
                            FirebaseAnalyticsAccessor.sendEvent("goal_achieved_imp", param);
                        }
                            break;
                        case 3:
                        {
                            congratsDialogViews.textView.setText(getString(R.string.label_graph_congrats_waist));
                            param.putString("category", "waist");
                            FirebaseAnalyticsAccessor.sendEvent("goal_achieved_imp", param);
                        }
                            break;
                        case 4:
                            break;
                    }
                    congratsDialogViews.parentLayout.setVisibility(View.VISIBLE);
                    congratsIsDrawed = true;
                    // The stored per-kind flag makes checkCongratsFlag return false for this kind
                    // from then on.
                    Store.saveCongratsFlag(GraphActivity.this, currentDataKind, true);
                    congratsFlag = false;
                }

                if(congratsDialogViews.parentLayout.getVisibility() == RelativeLayout.VISIBLE){
                    for(int i=0; i<CONGRATS_SHINE_EFFECT_NUM; i++){
                        congratsEffectFadeAnimations[i].move();
                    }
                }
            }
        }
    }

    /**
     * Slides the memo panel vertically over 300 ms, from the stored display width in pixels below
     * its place up to its place.
     */
    private void startMemoViewEnterAnimation() {
        Animation anim = new TranslateAnimation(
             0  ,0 ,
                Store.loadDisplayWidth(getApplicationContext()),0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300L);
        memoViews.scrollView.startAnimation(anim);
    }


    /**
     * Reverse slide over 300 ms; when it ends, onAnimationEnd hides the panel and restores the
     * header.
     */
    private void startMemoViewExitAnimation() {
        exitAnimation = new TranslateAnimation(
             0  ,0 ,
             0, Store.loadDisplayWidth(getApplicationContext()));
        exitAnimation.setAnimationListener(this);
        exitAnimation.setInterpolator(new AccelerateInterpolator());
        exitAnimation.setDuration(300L);
        memoViews.scrollView.startAnimation(exitAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == exitAnimation) {
            memoViews.scrollView.setAnimation(null);
            headerViews.relativeLayout.setVisibility(RelativeLayout.VISIBLE);
            headerViews.textView.setVisibility(TextView.GONE);
            memoViews.scrollView.setVisibility(ScrollView.GONE);
            memoViews.textView.setVisibility(TextView.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    /**
     * Balloon date text for a slot in the current scale: one day, a week's range with its day
     * count, or a month.
     */
    private String getBalloonDateString(int plotNo){
        String retDateStr = "";
        switch(currentScale){
        case 0:
                retDateStr =
                DateUtils.getGraphBalloonCalendarDayText(
                    getApplicationContext(),
                        mGraphData.dayDataTbl[plotNo].year,
                        mGraphData.dayDataTbl[plotNo].month,
                        mGraphData.dayDataTbl[plotNo].day,
                        mGraphData.dayDataTbl[plotNo].dayOfWeek
                        );
            break;
        case 1:
            retDateStr = DateUtils.getGraphBalloonCalendarWeekText(
                    getApplicationContext(),
                    mGraphData.weekDataTbl[plotNo].startYear,
                    mGraphData.weekDataTbl[plotNo].startMonth,
                    mGraphData.weekDataTbl[plotNo].startDay,
                    mGraphData.weekDataTbl[plotNo].startDayOfWeek,
                    mGraphData.weekDataTbl[plotNo].endDay,
                    mGraphData.weekDataTbl[plotNo].endDayOfWeek,
                    mGraphData.weekDataTbl[plotNo].dayCount);
            break;
        case 2:
            retDateStr = DateUtils.getGraphBalloonCalendarMonthText(
                    getApplicationContext(),
                    mGraphData.monthDataTbl[plotNo].year,
                    mGraphData.monthDataTbl[plotNo].month);
            break;
        }
        return retDateStr;

    }

    /**
     * Balloon value text for a slot, or null when the slot has no data, in which case showBalloon
     * shows nothing. Weight also gets a BMI suffix when a height is set and the slot has a BMI.
     */
    private String getBalloonValueString(int plotNo){

        String bmiString = "";
        int rawValue = 0;
        switch(currentScale){
        case 0:
            switch(currentDataKind){
            case 0:
                rawValue = mGraphData.dayDataTbl[plotNo].weight;
                break;
            case 1:
                rawValue = mGraphData.dayDataTbl[plotNo].fat;
                break;
            case 2:
                rawValue = mGraphData.dayDataTbl[plotNo].muscle;
                break;
            case 3:
                rawValue = mGraphData.dayDataTbl[plotNo].waist;
                break;
            case 4:
                rawValue = mGraphData.dayDataTbl[plotNo].water;
                break;
            }
            if(currentDataKind == 0){
                if(!Store.loadSettingHeight(getApplicationContext()).equals("")){
                    if (mGraphData.dayDataTbl[plotNo].bmi != -1.0f) {
                        bmiString = "  BMI " + Float.toString(mGraphData.dayDataTbl[plotNo].bmi);
                    }
                }
            }
            break;

        case 1:
            switch(currentDataKind){
            case 0:
                rawValue = mGraphData.weekDataTbl[plotNo].weightAve;
                break;
            case 1:
                rawValue = mGraphData.weekDataTbl[plotNo].fatAve;
                break;
            case 2:
                rawValue = mGraphData.weekDataTbl[plotNo].muscleAve;
                break;
            case 3:
                rawValue = mGraphData.weekDataTbl[plotNo].waistAve;
                break;
            case 4:
                rawValue = mGraphData.weekDataTbl[plotNo].waterAve;
                break;
            }

            if(currentDataKind == 0){
                if(!Store.loadSettingHeight(getApplicationContext()).equals("")){
                    if (mGraphData.weekDataTbl[plotNo].bmiAve != -1.0f) {
                        bmiString = "  BMI " + Float.toString(mGraphData.weekDataTbl[plotNo].bmiAve);
                    }
                }
            }
            break;

        case 2:
            switch(currentDataKind){
            case 0:
                rawValue = mGraphData.monthDataTbl[plotNo].weightAve;
                break;
            case 1:
                rawValue = mGraphData.monthDataTbl[plotNo].fatAve;
                break;
            case 2:
                rawValue = mGraphData.monthDataTbl[plotNo].muscleAve;
                break;
            case 3:
                rawValue = mGraphData.monthDataTbl[plotNo].waistAve;
                break;
            case 4:
                rawValue = mGraphData.monthDataTbl[plotNo].waterAve;
                break;
            }

            if(currentDataKind == 0){
                if(!Store.loadSettingHeight(getApplicationContext()).equals("")){
                    if (mGraphData.monthDataTbl[plotNo].bmiAve != -1.0f) {
                        bmiString = "  BMI " + Float.toString(mGraphData.monthDataTbl[plotNo].bmiAve);
                    }
                }
            }
            break;
        }
        if(rawValue == -1){
            return null;
        }

        // Splits hundredths into a whole part and a fraction. When
        // CommonUtils.getWeightDecimalKetaNum() is 2 or more, a non-zero last digit keeps two
        // decimals and otherwise one: 6235 gives 62.35, 6230 gives 62.3 and 6205 gives 62.05.
        int value = rawValue;
        int lowValue = value % 100;
        boolean isDecimal = false;
        if(CommonUtils.getWeightDecimalKetaNum() >= 2){
            isDecimal = lowValue % 10 != 0 ? true : false;
            if(!isDecimal){
                lowValue /= 10;
            }
        }

        String unitString = "";
        switch(currentDataKind){
        case 0:
            unitString = mUnitStrings.weight;
            break;

        case 1:
            unitString = mUnitStrings.fat;
            break;

        case 2:
            unitString = mUnitStrings.muscle;
            break;

        case 3:
            unitString = mUnitStrings.waist;
            break;

        case 4:
            unitString = mUnitStrings.water;
            break;
        }

        String returnStr = "";
        // Stone text: value / 100 as a decimal string goes to CommonUtils for the st and lb parts,
        // with no unit string and no decimal point conversion.
        if (isStone(getApplicationContext(), currentDataKind, mUnitType)) {
            String poundStr = "";
            poundStr = Double.toString((double)value / (double)100);
            returnStr = String.format("%sst %slb%s",
                CommonUtils.getPoundToStoneString(poundStr),
                CommonUtils.getPoundToRemainderStonePoundString(poundStr),
                bmiString);
        } else {
            if(!isDecimal){
                returnStr  = String.format("%d.%d"+"%s%s",(int)(value/100),lowValue,unitString,bmiString);
            }else{
                returnStr  = String.format("%d.%02d"+"%s%s",(int)(value/100),lowValue,unitString,bmiString);

            }
            // Switches the decimal mark to the stored decimal point type.
            returnStr = CommonUtils.getDecimalPointComma2Period(returnStr, Store.loadDecimalPointType(getApplicationContext()));
        }

        return returnStr;
    }

    /**
     * Stamps and memos exist only on day scale; other scales give 0 and an empty string.
     */
    private int getBalloonStampBit(int plotNo){
        int retStampBit = 0;
        switch(currentScale){
        case 0:
            retStampBit = mGraphData.dayDataTbl[plotNo].stamp;
            break;
        }
        return retStampBit;
    }

    private String getBalloonMemo(int plotNo){
        String retMemoString = "";
        switch(currentScale){
        case 0:
            if(StringUtil.isNotEmpty(mGraphData.dayDataTbl[plotNo].memo)){
                retMemoString = mGraphData.dayDataTbl[plotNo].memo;
            }
            break;
        }
        return retMemoString;
    }

    /**
     * Makes the controller if the first focus has not done so yet. It always hides the balloon,
     * then shows it again only for a selected slot with data, at that slot's plot position on the
     * shown page, passing the header's height.
     */
    private void showBalloon() {

        if(null == mGraphBalloonController){
            mScaleLayout = (RelativeLayout)findViewById(R.id.graph_select_date_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mScaleLayout.getLayoutParams();
            int top = mScaleLayout.getHeight() + params.topMargin;
            int left = mScaleLayout.getWidth() + params.leftMargin;
            mGraphBalloonController = new GraphBalloonController(this.getApplicationContext(),findViewById(R.id.balloon_root_layout),top,left);
        }
        mGraphBalloonController.invisible();
        if(touchSelectPos == -1){
            return;
        }
        String valueStr = getBalloonValueString(touchSelectPos);
        if(valueStr == null){
            return;
        }
        GraphBalloonObject balloonPos = graphViewArray[mCurrentViewFlipperNum].getPlotPos(touchSelectPos);
        mGraphBalloonController.setDateText(getBalloonDateString(touchSelectPos));
        mGraphBalloonController.setValueText(valueStr);
        mGraphBalloonController.setStamp(getBalloonStampBit(touchSelectPos));
        mGraphBalloonController.setMemo(getBalloonMemo(touchSelectPos));
        mGraphBalloonController.visible(balloonPos.x, balloonPos.y, headerViews.relativeLayout.getHeight());
    }

    /**
     * True when calData is not after today and at most seven days before it, compared in
     * milliseconds; exactly 7 days back is true, 8 is false.
     */
    private boolean isFirstWeek(CalendarData calData,CalendarData todayData){
        long dateMSec = CalendarUtils.getYYYYMMDD2MSec(calData);
        long todayMSec = CalendarUtils.getYYYYMMDD2MSec(todayData);
        if (dateMSec > todayMSec) {
            return false;
        }
        long subMSec = todayMSec - dateMSec;
        if (subMSec <= ONE_WEEK_MSEC) {
            return true;
        }
        return false;
    }

    /**
     * True unless the kind's goal flag, set from a non-empty goal text in createGraphView, is
     * false.
     */
    private boolean isGoalValueEnable(int dataKind){
        switch(dataKind){
            case 0:
                if(!mGraphData.weightGoalEnable){
                    return false;
                }
                break;
            case 1:
                if(!mGraphData.fatGoalEnable){
                    return false;
                }
                break;
            case 2:
                if(!mGraphData.muscleGoalEnable){
                    return false;
                }
                break;
            case 3:
                if(!mGraphData.waistGoalEnable){
                    return false;
                }
                break;
            case 4:
                if(!mGraphData.waterGoalEnable){
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Unit label for the goal line, using the same mapping as the balloon.
     */
    private String getCurrentUnitString(int dataKind){
        String unitString = "";
        switch(dataKind){
        case 0:
            unitString = mUnitStrings.weight;
            break;

        case 1:
            unitString = mUnitStrings.fat;
            break;

        case 2:
            unitString = mUnitStrings.muscle;
            break;

        case 3:
            unitString = mUnitStrings.waist;
            break;

        case 4:
            unitString = mUnitStrings.water;
            break;
        }
        return unitString;
    }

    /**
     * The kind's goal text from GraphData, with the decimal mark converted for display.
     */
    private String getGoalValue(int dataKind){
        String retStr = "";
        switch (dataKind) {
            case 0:
                retStr = mGraphData.weightGoal;
                break;

            case 1:
                retStr = mGraphData.fatGoal;
                break;

            case 2:
                retStr = mGraphData.muscleGoal;
                break;

            case 3:
                retStr = mGraphData.waistGoal;
                break;

            case 4:
                retStr = mGraphData.waterGoal;
                break;
        }
        retStr = CommonUtils.getDecimalPointComma2Period(retStr,Store.loadDecimalPointType(getApplicationContext()));
        return retStr;
    }


    /**
     * Places the goal line at the shown page's goal Y with its value and unit, or hides it when
     * the kind has no goal. The page's point table must be up to date, so callers run this after
     * forceMakePointTable or updateGraph.
     */
    private void startGoalLineAnimation(){

        boolean isValueEnable = isGoalValueEnable(currentDataKind);

        if(isValueEnable){
             mGoalLineControler.setValue(getGoalValue(currentDataKind));
             mGoalLineControler.setUnit(getCurrentUnitString(currentDataKind));
             mGoalLineControler.initMoveY(graphViewArray[mCurrentViewFlipperNum].getGoalY());
        }else{
            mGoalLineControler.hide();
        }
    }

    /**
     * Decides whether to show the week tutorial. It is skipped when there is no week table, once
     * the tutorial has been seen, while the goal overlay is due for currentDataKind, and while the
     * swipe hint is pending. Otherwise the kind must have data both within the newest dataCount
     * days and further back, and in at least 2 weeks. Kind 4 leaves bit at 0, so no day matches
     * and the result is false.
     */
    private boolean isWeekTutorialEnable(GraphData.WeekData[] data,int dataCount,int currentKind){
        if (data == null || data.length == 0) {
            return false;
        }

        if (Store.loadWeekTutorialFlag(getApplicationContext())) {
            return false;
        }

        if (checkCongratsFlag(currentDataKind)) {
            return false;
        }

        if (Store.loadGraphFirstBootFlag(getApplicationContext())) {
            return false;
        }

        int periodCount = 0;
        int periodFlag = 0;

        int bit = 0;

        switch(currentKind){
            case 0:
                bit = 1;
                break;
            case 1:
                bit = 4;
                break;
            case 2:
                bit = 8;
                break;
            case 3:
                bit = 0x10;
                break;
        }

        // whether data exists both inside and beyond the first screen span
        boolean dataFlag1 = false;
        boolean dataFlag2 = false;

        CalendarData upCal = new CalendarData();
        // Walks each week backward from its end date, dayCount days at a time, starting from the
        // newest week; periodCount numbers the days counting from the newest.
        for (int i = data.length-1; i >= 0; i--) {
            upCal.year = data[i].endYear;
            upCal.month = data[i].endMonth;
            upCal.day = data[i].endDay;

            for (int j = 0;j < data[i].dayCount; j++) {
                DailyUserData dailyUserData = DataControler.getDailyUserData(this, upCal.year, (upCal.month+1), upCal.day);
                CalendarUtils.updateCalendar(upCal, CalendarUtils.UPDATEDIRECTION_YESTERDAY);
                periodCount++;
                if ((dailyUserData.data_writed_bit & bit) != 0) {
                    if (periodCount <= dataCount) {
                      dataFlag1 = true;
                    } else {
                        dataFlag2 = true;
                    }
                }
            }
        }

        // Counts the weeks that have at least one value for the kind.
        int weekValidCount = 0;

        for (int i = data.length-1; i >= 0; i--) {
            switch (currentKind) {
            case 0:
                    if(data[i].weightDataCount >0){
                        weekValidCount++;
                    }
                    break;

                case 1:
                    if(data[i].fatDataCount >0){
                        weekValidCount++;
                    }
                    break;

                case 2:
                    if(data[i].muscleDataCount >0){
                        weekValidCount++;
                    }
                    break;
                case 3:
                    if(data[i].waistDataCount >0){
                        weekValidCount++;
                    }
                    break;
                }

        }

        if (dataFlag1 && dataFlag2) {
            if (weekValidCount >= 2) {
                periodFlag = 1;
            }
        }

        if (periodFlag == 1) {
            return true;
        }

        return false;
    }


    /**
     * Maps a scale button to its scale. On a real change the graph is rebuilt, the scale's use
     * counter goes up and the balloon is shown for the new selection.
     */
    private void changeScale(int viewId){
        int oldScale = currentScale;
        if (viewId == R.id.graph_select_day_button) {
            currentScale = 0;
        } else if (viewId == R.id.graph_select_week_button) {
            currentScale = 1;
        } else if (viewId== R.id.graph_select_month_button) {
            currentScale = 2;
        }
        if (currentScale != oldScale) {

            updateGraph(currentDataKind, currentScale);

            countUpDataScaleCount(currentScale);

            showBalloon();
        }
    }

}
