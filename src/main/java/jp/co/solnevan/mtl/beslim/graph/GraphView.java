/*
 * Draws a line graph of one body measurement (weight, fat, muscle, waist or water) across day,
 * week or month columns. Values are integers times 100, and -1 marks an empty column. The full
 * constructor and updateScale run the same setup in order: read values from GraphData, read the
 * goal, find the data range widened to take in the goal, pick a grid step (verticalRatio) and its
 * pixel scale (y_dotRatio), then test whether the goal lies inside the drawn range. Each step
 * reads fields that the step before it wrote. onDraw turns values into y pixels and paints grid
 * lines, min/max markers, points, connecting lines and a change label, while an outside caller
 * steps the initial animations through drawUpdate.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.GraphInitAnimFinishCallback;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.UnitStrings;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;

import calvizo.core.util.DisplayUtil;

/**
 * Only the constructor that takes GraphData prepares the tables, paints and animations that onDraw
 * reads. Pixel sizes either come from dimension resources or are scaled from reference numbers by
 * mDisplayWidthRatio and mDisplayHeightRatio.
 */
public class GraphView extends View {
    private Context mContext;

    private CalendarData todayCalData;

    // vars
    private float mDisplayWidthRatio;
    /**
     * Scale factor for vertical distances. Reference pixel counts, such as the 100 used for grid
     * spacing, are multiplied by it and rounded to whole pixels.
     */
    private float mDisplayHeightRatio;
    private int displayWidth;
    private int displayHeight;
    /**
     * Width of one column. The point for column n sits at n * width + width / 2, and graphDraw,
     * getPlotPos, minmaxDraw and initAnimMove all derive x positions this way.
     */
    private int mCalendarDateWidthPix;
    /**
     * Height of the row below the graph, read from a dimension. The graph's zero line is this
     * height plus mGoalAreaPixcelHeight above the bottom.
     */
    private int mCalendarDateHeightPix;


    /**
     * Supplies the per-scale value tables, the goal strings with their enable flags, and the color
     * type. Its fields are only read in this class.
     */
    private GraphData mGraphData;

    // 表示データ種
    private int dataKind;

    // グラフ表示スケール
    private int dataScale;

    // 表示最大値
    private int dataMax;

    // データ配列
    private int[] valueTable;

    // 座標配列
    private int[] pointTable;

    // 次データ位置配列
    private int[] nextTable;

    // 最小値とそのインデックス
    private int minValue;
    /**
     * Index of the first column holding the smallest value. calcMinMax writes it only when it
     * finds a data value, and minmaxDraw places the minimum marker there.
     */
    private int minValuePos;

    // 最大値とそのインデックス
    private int maxValue;
    /**
     * Index of the first column holding the largest value. It is written under the same rule as
     * minValuePos and is used for the maximum marker.
     */
    private int maxValuePos;

    // 目標値
    private int mGoalValue;
    /**
     * The goal text exactly as stored in GraphData, set by getGoalValue. mGoalValueStoneStr gets a
     * stone-and-pound form only in stone mode, and only for weight and muscle.
     */
    private String mGoalValueStr;
    private String mGoalValueStoneStr = "";

    // 最小値（固定値）
    private int minThresh_0p5;
    /**
     * Bottom value of the grid for each step size, in hundredths. calcMinMax computes all of them
     * from minValue, and the chosen verticalRatio selects the pair that guideLineDraw,
     * makePointTable and checkGoalValue use.
     */
    private int minThresh_1p;
    private int minThresh_2p;
    private int minThresh_4p;
    private int minThresh_6p;
    private int minThresh_8p;
    private int minThresh_10p;
    private int minThresh_20p;
    private int minThresh_30p;
    private int minThresh_40p;
    private int minThresh_50p;
    private int minThresh_60p;
    private int minThresh_70p;
    private int minThresh_80p;
    private int minThresh_90p;
    private int minThresh_100p;
    private int minThresh_110p;
    private int minThresh_120p;

    // 最大値（固定値）
    private int maxThresh_0p5;
    /**
     * Top of the range for each step: the matching minThresh plus distanceCount grid steps.
     * checkGoalValue treats a goal above this value as out of range.
     */
    private int maxThresh_1p;
    private int maxThresh_2p;
    private int maxThresh_4p;
    private int maxThresh_6p;
    private int maxThresh_8p;
    private int maxThresh_10p;
    private int maxThresh_20p;
    private int maxThresh_30p;
    private int maxThresh_40p;
    private int maxThresh_50p;
    private int maxThresh_60p;
    private int maxThresh_70p;
    private int maxThresh_80p;
    private int maxThresh_90p;
    private int maxThresh_100p;
    private int maxThresh_110p;
    private int maxThresh_120p;

    // 垂直座標比率
    private float y_dotRatio = 20.0f;

    // 選択座標配列位置
    private int touchSelectPos;

    // 横罫線間隔
    private int mHorizontalLineInterval;

    // 最下罫線マージン
    private int mBottomMarginHeight;

    // キャンバス高さ
    private int mCanvasHeight;

    // グラフマイナスエリアピクセル高さ
    private int mGoalAreaPixcelHeight;

    // @see drawable resource
    private Drawable dr_max; // 最大値
    private Drawable dr_min; // 最小値
    private Drawable dr_flag; //最小値・最大値のフラグ
    private Drawable dr_goal; // 目標値マーカー


    // @see layout dimens
    private int dr_max_w;//最大値幅
    private int dr_max_h;//最大値高
    private int dr_min_w;//最小値幅
    private int dr_min_h;//最小値高
    /**
     * Gap between a data point and the min/max marker drawn below it. Like the flag offset, it is
     * scaled by the width ratio, not the height ratio.
     */
    private int dr_minmax_drawy_distance;//最小値・最大値の最上部ラインからの表示位置

    private int dr_flag_w;//最小値・最大値のフラグの幅
    private int dr_flag_h;//最小値・最大値のフラグの高さ
    private int dr_flag_drawy_distance; //フラグの表示Y位置

    private float guide_text_size;// 目盛文字サイズ
    /**
     * Guide labels start this far left of the right edge (80 reference pixels). Stone labels are
     * longer and use stone_guide_text_drawx_distance (130) instead.
     */
    private int guide_text_drawx_distance;// 目盛文字の水平右端表示位置
    private int guide_text_drawy_distance;// ラインからの垂直下方向表示位置
    private int stone_guide_text_drawx_distance;// 目盛文字ストーン単位の水平右端表示位置

    private int dr_goal_w; //目標マーカーの幅
    private int dr_goal_h; //目標マーカーの高さ

    private float goal_text_size; //目標文字のサイズ
    private int goal_text_drawy_distance; //目標文字の描画Y位置

    /**
     * Point radius; the selection ring uses select_circle_radius. Both scale with the width ratio,
     * so a ratio of 1.5 gives 12 and 21 pixels.
     */
    private float circle_radius; //グラフの円の半径
    private float select_circle_radius; // 選択された円の半径

    /**
     * Stroke paints for the ring around the selected point, one per color type. graphDraw uses c02
     * to c07 for types 1 to 6 and c01 for any other type.
     */
    private Paint c01_graphBigCirclePaint;
    private Paint c02_graphBigCirclePaint;
    private Paint c03_graphBigCirclePaint;
    private Paint c04_graphBigCirclePaint;
    private Paint c05_graphBigCirclePaint;
    private Paint c06_graphBigCirclePaint;
    private Paint c07_graphBigCirclePaint;
    Paint goalBackgroundPaint;

    private String mUnitType;

    private UnitStrings mUnitStrings;

    /**
     * Estimated values, already converted to the display unit. They place the axis when a kind has
     * neither data nor an enabled goal.
     */
    private double mDefaultWeight;
    private double mDefaultFat;
    private double mDefaultMuscle;
    private double mDefaultWaist;
    private double mDefaultWater;

    private Typeface mRegularTypeFace;
    private Typeface mMediumTypeFace;

    /**
     * Value span of one grid interval in hundredths, chosen by calcVerticalRatio from 50 up to
     * 12000. A value of 50 means each line adds 0.5 to the label.
     */
    private int verticalRatio;

    // 目標値無しフラグ
    private boolean mNoGoalFlag = false;

    // データ無しフラグ
    private boolean mNoDataFlag = false;

    // 目標値最小閾値内フラグ
    private boolean mIsGoalInMinThresh;

    // 目標値最大閾値内フラグ
    private boolean mIsGoalInMaxThresh;

    // 目標ラインのY座標
    private int goalLinePoint;

    // グラフカラータイプ
    private int mColorType;

    // 初期アニメーション
    private GraphLineFadeInAnimation graphLineFadeInAnimation;

    // 体重変化量テキストアニメーション
    private ResultTextAnimation resultTextAnimation;

    // 描画完了のフラグ
    private boolean onDrawedFlag = false;

    // 初期アニメーションが有効かどうか
    private boolean isInitAnimValid = false;

    // 初期アニメーション中フラグ
    private boolean initAnimationBeFlag = false;

    // 初回アニメーション中の描画コントロールフラグ（初回アニメーション実行中の全描画処理の止めるためのフラグです）
    private  boolean drawUpdateLockFlag = true;

    // 初回アニメーションの状態
    private int initAnimState = 0;

    /**
     * 初回アニメーションの状態
     */
    private static final int INITANIM_STATE_INIT = 0;
    /**
     * States of initAnimMove: waiting for the first draw, stepping the animations, and finished.
     */
    private static final int INITANIM_STATE_MOVE = 1;
    private static final int INITANIM_STATE_END = 2;

    /**
     * 初回アニメーション処理の呼び出し回数
     */
    private int initAnimCounter = 0;

    /**
     * 初回アニメーション終了後コール処理
     */
    private GraphInitAnimFinishCallback mGraphInitAnimFinishCallback = null;

    private static final int GOAL_LINE_H = 4;

    /**
     * Decimal separator style passed to CommonUtils.getDecimalPointComma2Period when labels are
     * built. It stays null until setDecimalPointType is called.
     */
    private String mDecimalPointType;

    private Resources res;


    /**
     * The full constructor chains here through this(context), so framework initialisation finishes
     * before any graph field is set.
     */
    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FirstDate is used as the measurement kind: weight by default, 1 fat, 2 muscle, 3 waist, 4
     * water. pDispDateNum is the scale (0 day, 1 week, 2 month), and pDisplayWidthPix is the
     * column width. The setup calls below must keep their order: values and goal first, then the
     * range, then the grid step, then the goal check.
     */
    public GraphView(Context context, GraphData pGraphData,
                     int FirstDate, int pDispDateNum, int pDisplayWidthPix,
                     float pDisplayHeightRatio, boolean isInitAnimValid,
                     GraphInitAnimFinishCallback pGraphInitAnimFinishCallback) {
        this(context);

        mContext = context;
        mGraphInitAnimFinishCallback = pGraphInitAnimFinishCallback;

        todayCalData = new CalendarData();
        CalendarUtils.getNowCalendar(todayCalData);

        // init var
        mUnitType = Store.loadSettingUnit(mContext);
        mUnitStrings = new UnitStrings(mContext);
        String weightDefault = DataControler.getWeightDefaultValue(mContext, false);
        String fatDefault = DataControler.getFatDefaultValue(mContext);
        String muscleDefault = DataControler.getMuscleDefaultValue(mContext, false);
        String waistDefault = DataControler.getWaistDefaultValue(mContext, false);
        String waterDefault = DataControler.getWaterDefaultValue(mContext);

        // Defaults arrive as strings. For any setting other than unit_metric, weight and muscle
        // are converted to pounds and waist to inches, while fat and water are parsed unchanged.
        // Double.parseDouble throws if a default string is not a number.
        if (mUnitType.equals("unit_metric")) {
            mDefaultWeight = Double.parseDouble(weightDefault);
            mDefaultFat = Double.parseDouble(fatDefault);
            mDefaultMuscle = Double.parseDouble(muscleDefault);
            mDefaultWaist = Double.parseDouble(waistDefault);
            mDefaultWater = Double.parseDouble(waterDefault);
        } else {
            mDefaultWeight = Double.parseDouble(UnitUtil.getKg2PoundString(weightDefault));
            mDefaultFat = Double.parseDouble(fatDefault);
            mDefaultMuscle = Double.parseDouble(UnitUtil.getKg2PoundString(muscleDefault));
            mDefaultWaist = Double.parseDouble(UnitUtil.getMetric2InchString(waistDefault));
            mDefaultWater = Double.parseDouble(waterDefault);
        }

        displayWidth = Store.loadDisplayHeight(mContext);
        displayHeight = Store.loadDisplayWidth(mContext);

        res = mContext.getResources();

        // 基準比率
        mDisplayWidthRatio = displayWidth  / 1196f;

        // Vertical reference scale. A stored height of 1000 and a 100 pixel top-margin dimension
        // give 900 / 720 = 1.25, so a grid interval of 100 reference pixels becomes 125 pixels.
        mDisplayHeightRatio = ((float)displayHeight - res.getDimension(R.dimen.grp_height_top_margin_dp)) / 720f;


        // Column width; every point, marker and divider x position is derived from it.
        mCalendarDateWidthPix = pDisplayWidthPix;
        mGraphData = pGraphData;
        dataKind = FirstDate;
        mColorType = mGraphData.colorType;

        // The regular face is used for guide labels and the medium face for the change label. Both
        // must load before ResultTextAnimation is built below, because its constructor reads
        // mMediumTypeFace.
        mRegularTypeFace = Typeface.createFromAsset(getContext().getAssets(), "DINNextLTPro-Condensed.ttf");
        mMediumTypeFace = Typeface.createFromAsset(getContext().getAssets(), "DINNextLTPro-MediumCond.ttf");

        dataScale = pDispDateNum;

        // Needs mGraphData to be set already. The count returned here decides the length of
        // valueTable, pointTable and nextTable.
        dataMax = getDataMax(dataScale);


        setValueTable(dataScale, dataKind, dataMax);

        // init
        pointTable = new int[dataMax];
        // In nextTable, -1 means no later data column. makePointTable fills in the links on every
        // draw.
        nextTable = new int[dataMax];

        for(int i=0;i<dataMax;i++){
            nextTable[i] = -1;
        }

        // A value of -1 means no column is selected, so graphDraw draws no selection ring.
        touchSelectPos = -1;


        //1行rのTextViewの高さ
        mCalendarDateHeightPix = (int)(res.getDimension(R.dimen.grp_calendar_height) + 0.5f);

        // 横罫線
        mHorizontalLineInterval = (int)((100f * mDisplayHeightRatio) + 0.5f);
        // Used only to work out distanceCount, the number of grid intervals that fit, in
        // calcMinMax and calcVerticalRatio.
        mBottomMarginHeight = (int)((100f * mDisplayHeightRatio) + 0.5f);

        // 画面高さからヘッダー・フッターの高さを引く
        mCanvasHeight = DisplayUtil.getDisplayHeight(mContext);
        // mCanvasHeight is the display height minus header and footer, and point y values are
        // measured up from it. Guide lines are measured from getHeight() instead, so the two line
        // up when the view's height equals this value.
        int headerHeight = (int) (mContext.getResources().getDimension(R.dimen.graph_header_height) + 0.5f);
        mCanvasHeight -= headerHeight;
        int footerHeight = (int)(mContext.getResources().getDimension(R.dimen.graph_footer_height) + 0.5f);
        mCanvasHeight -= footerHeight;

        // M1マイナスエリア高さピクセル数を算出
        mGoalAreaPixcelHeight = (int) ((40f * mDisplayHeightRatio) + 0.5f);

        // Marker, flag and goal drawables for each color type. Any value outside 1 to 6 falls back
        // to the default set.
        switch (mColorType) {
            case 1:
                dr_max = res.getDrawable(R.drawable.c01_dn_16m1_max);
                dr_min = res.getDrawable(R.drawable.c01_dn_16m1_min);
                dr_flag = res.getDrawable(R.drawable.c01_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c02_gra_goal);
                break;
            case 2:// オレンジ
                dr_max = res.getDrawable(R.drawable.c03_dn_16m1_max);
                dr_min = res.getDrawable(R.drawable.c03_dn_16m1_min);
                dr_flag = res.getDrawable(R.drawable.c03_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c03_gra_goal);
                break;
            case 3:// グリーン
                dr_max = res.getDrawable(R.drawable.din_16m_green_max);
                dr_min = res.getDrawable(R.drawable.din_16m_green_min);
                dr_flag = res.getDrawable(R.drawable.c04_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c04_gra_goal);
                break;
            case 4:// パープル
                dr_max = res.getDrawable(R.drawable.din_16m_pink_max);
                dr_min = res.getDrawable(R.drawable.din_16m_pink_min);
                dr_flag = res.getDrawable(R.drawable.c05_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c05_gra_goal);
                break;
            case 5:// レッド
                dr_max = res.getDrawable(R.drawable.din_16m_red_max);
                dr_min = res.getDrawable(R.drawable.din_16m_red_min);
                dr_flag = res.getDrawable(R.drawable.c06_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c06_gra_goal);
                break;
            case 6:// ネイビー
                dr_max = res.getDrawable(R.drawable.din_16m_blue_max);
                dr_min = res.getDrawable(R.drawable.din_16m_blue_min);
                dr_flag = res.getDrawable(R.drawable.c07_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c07_gra_goal);
                break;
            default:
                dr_max = res.getDrawable(R.drawable.c01_dn_16m1_max);
                dr_min = res.getDrawable(R.drawable.c01_dn_16m1_min);
                dr_flag = res.getDrawable(R.drawable.c01_gra_flag);
                dr_goal = res.getDrawable(R.drawable.c01_gra_goal);
                break;
        }

        // 最大値ドロアブル
        dr_max_w = (int)(res.getDimension(R.dimen.grp_max_width_dp) + 0.5f);
        dr_max_h = (int)(res.getDimension(R.dimen.grp_max_height_dp) + 0.5f);

        // 最小値ドロアブル
        dr_min_w = (int)(res.getDimension(R.dimen.grp_min_width_dp) + 0.5f);
        dr_min_h = (int)(res.getDimension(R.dimen.grp_min_height_dp) + 0.5f);

        //最小値・最大値のY表示位置の距離
        dr_minmax_drawy_distance = (int) ((14f * mDisplayWidthRatio) + 0.5f);

        //最小値・最大値フラグ幅
        dr_flag_w = (int)(res.getDimension(R.dimen.grp_flag_width_dp) + 0.5f);

        //最小値・最大値フラグ高さ
        dr_flag_h = (int)(res.getDimension(R.dimen.grp_flag_height_dp) + 0.5f);

        //最小値・最大値フラグの描画Y位置
        dr_flag_drawy_distance = (int) ((10f * mDisplayWidthRatio) + 0.5f);

        // 目値文字サイズ
        guide_text_size = 31f * mDisplayWidthRatio;

        // 目値文字の水平右端表示位置
        guide_text_drawx_distance = (int)((80f * mDisplayWidthRatio) + 0.5f);

        // ラインからの垂直下方向表示位置
        guide_text_drawy_distance = (int)((4f * mDisplayHeightRatio) + 0.5f);

        // 目値文字ストーン単位の水平右端表示位置
        stone_guide_text_drawx_distance = (int)((130f * mDisplayWidthRatio) + 0.5f);

        // マーカーののドロアブル
        dr_goal_w = (int)(res.getDimension(R.dimen.grp_goal_width_dp) + 0.5f);
        dr_goal_h = (int)(res.getDimension(R.dimen.grp_goal_height_dp) + 0.5f);

        goal_text_size = 33f * mDisplayWidthRatio; //目標文字のサイズ
        goal_text_drawy_distance = (int)((28f * mDisplayHeightRatio) + 0.5f);

        //グラフのとその選択丸
        circle_radius = 8 * mDisplayWidthRatio;
        select_circle_radius = 14 * mDisplayWidthRatio;

        // 目標値のセット
        getGoalValue();

        // 最小値、最大値算出
        calcMinMax(valueTable);

        // 座標比率算出
        verticalRatio = calcVerticalRatio(minValue, maxValue);

        // Pixels per value unit at the reference scale, equal to 1000 / verticalRatio.
        // makePointTable multiplies the value above the baseline by y_dotRatio / 10, so one grid
        // step of verticalRatio units always spans 100 reference pixels, the same as
        // mHorizontalLineInterval. For 200 this is 5 / 10 * 200 = 100. A value not listed keeps
        // the previous y_dotRatio.
        switch (verticalRatio) {
            case 50:
                y_dotRatio = 20.0f;
                break;
            case 100:
                y_dotRatio = 10.0f;
                break;
            case 200:
                y_dotRatio = 5.0f;
                break;
            case 400:
                y_dotRatio = (10.0f/4.0f);
                break;
            case 600:
                y_dotRatio = (10.0f/6.0f);
                break;
            case 800:
                y_dotRatio = (10.0f/8.0f);
                break;
            case 1000:
                y_dotRatio = 1.0f;
                break;
            case 2000:
                y_dotRatio = 0.5f;
                break;
            case 3000:
                y_dotRatio = (1.0f/3.0f);
                break;
            case 4000:
                y_dotRatio = (1.0f/4.0f);
                break;
            case 5000:
                y_dotRatio = (1.0f/5.0f);
                break;
            case 6000:
                y_dotRatio = 0.16666666f;
                break;
            case 7000:
                y_dotRatio = 0.14285713f;
                break;
            case 8000:
                y_dotRatio = (1.0f/8.0f);
                break;
            case 9000:
                y_dotRatio = (1.0f/9.0f);
                break;
            case 10000:
                y_dotRatio = (1.0f/10.0f);
                break;
            case 11000:
                y_dotRatio = (1.0f/11.0f);
                break;
            case 12000:
                y_dotRatio = 0.08333333f;
                break;
        }

        // 目標値表示チェック
        checkGoalValue();

        c01_graphBigCirclePaint = new Paint();
        c01_graphBigCirclePaint.setColor(Color.argb(255, 0, 0, 0));
        c01_graphBigCirclePaint.setAntiAlias(true);
        c01_graphBigCirclePaint.setStrokeWidth(2f);
        c01_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        c02_graphBigCirclePaint = new Paint();
        c02_graphBigCirclePaint.setColor(Color.argb(255, 0, 0, 0));
        c02_graphBigCirclePaint.setAntiAlias(true);
        c02_graphBigCirclePaint.setStrokeWidth(2f);
        c02_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        c03_graphBigCirclePaint = new Paint();
        c03_graphBigCirclePaint.setColor(Color.argb(255, 255, 102, 0));
        c03_graphBigCirclePaint.setAntiAlias(true);
        c03_graphBigCirclePaint.setStrokeWidth(2f);
        c03_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        c04_graphBigCirclePaint = new Paint();
        c04_graphBigCirclePaint.setColor(Color.argb(255, 85, 153, 0));
        c04_graphBigCirclePaint.setAntiAlias(true);
        c04_graphBigCirclePaint.setStrokeWidth(2f);
        c04_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        c05_graphBigCirclePaint = new Paint();
        c05_graphBigCirclePaint.setColor(Color.argb(255, 221, 68, 187));
        c05_graphBigCirclePaint.setAntiAlias(true);
        c05_graphBigCirclePaint.setStrokeWidth(2f);
        c05_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        c06_graphBigCirclePaint = new Paint();
        c06_graphBigCirclePaint.setColor(Color.argb(255, 227, 0, 45));
        c06_graphBigCirclePaint.setAntiAlias(true);
        c06_graphBigCirclePaint.setStrokeWidth(2f);
        c06_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        c07_graphBigCirclePaint = new Paint();
        c07_graphBigCirclePaint.setColor(Color.argb(255, 0, 102, 170));
        c07_graphBigCirclePaint.setAntiAlias(true);
        c07_graphBigCirclePaint.setStrokeWidth(2f);
        c07_graphBigCirclePaint.setStyle(Paint.Style.STROKE);

        goalBackgroundPaint = new Paint();
        goalBackgroundPaint.setColor(Color.argb(255, 255, 255, 255));

        // アニメーション
        graphLineFadeInAnimation = new GraphLineFadeInAnimation(mColorType);
        resultTextAnimation = new ResultTextAnimation(mContext);

        // アニメーション初回時に有効
        if(isInitAnimValid){
            // Saved for initAnimMove. When false, the first animation step jumps the fade-in to
            // full opacity and ends the sequence.
            this.isInitAnimValid = true;

            // アニメーション初回時に無効
        }else{
            this.isInitAnimValid = false;
        }
        // Setup is complete, so the draw-update lock (true from the field initialiser) is released
        // last. Before this point drawUpdate does nothing, and the animation begins from its first
        // state.
        initAnimCounter = 0;
        initAnimationBeFlag = true;
        drawUpdateLockFlag = false;
    }

    /**
     * attrs and defStyle are ignored; this delegates to the one-argument constructor.
     */
    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        this(context, null);
    }

    /**
     * 目盛線、目盛値表示処理
     */
    private void guideLineDraw(Canvas canvas, int width, int height, int minmax_kind){
        // Draws horizontal grid lines from the graph's zero line upward, alternately solid and
        // dashed, and labels each one unless there is neither data nor goal. It then draws a
        // translucent vertical divider at the left edge of every flagged column. minmax_kind is
        // the verticalRatio and selects both the bottom label value and the amount added per line.
        String dispStr = "";
        double tmp = 0;

        Paint vg_line = new Paint();
        vg_line.setColor(Color.argb(255, 204, 204, 204));
        vg_line.setStrokeWidth(2);

        // Five pixels on and five off, used for every second grid line.
        PathEffect dashPathEffect = new DashPathEffect(new float[] { 5, 5 }, 0);
        Paint temp_line = new Paint();

        temp_line.setPathEffect(dashPathEffect);
        temp_line.setStyle(Paint.Style.STROKE);
        temp_line.setColor(Color.argb(255, 204, 204, 204));
        temp_line.setStrokeWidth(2);

        // 目盛文字用
        Paint VG_textPaint = new Paint();
        VG_textPaint.setAntiAlias(true);
        VG_textPaint.setTextSize(guide_text_size);
        VG_textPaint.setColor(0xFF7F7F7F);
        VG_textPaint.setTypeface(mRegularTypeFace);

        DecimalFormat df = null;
        double tempThresh = 0;
        double tempAdd = 0;

        switch (minmax_kind) {
            case 50:
            default:
                tempThresh = minThresh_0p5;
                tempAdd = 0.5;
                break;
            case 100:
                tempThresh = minThresh_1p;
                tempAdd = 1.0;
                break;
            case 200:
                tempThresh = minThresh_2p;
                tempAdd = 2.0;
                break;
            case 400:
                tempThresh = minThresh_4p;
                tempAdd = 4.0;
                break;
            case 600:
                tempThresh = minThresh_6p;
                tempAdd = 6.0;
                break;
            case 800:
                tempThresh = minThresh_8p;
                tempAdd = 8.0;
                break;
            case 1000:
                tempThresh = minThresh_10p;
                tempAdd = 10.0;
                break;
            case 2000:
                tempThresh = minThresh_20p;
                tempAdd = 20.0;
                break;
            case 3000:
                tempThresh = minThresh_30p;
                tempAdd = 30.0;
                break;
            case 4000:
                tempThresh = minThresh_40p;
                tempAdd = 40.0;
                break;
            case 5000:
                tempThresh = minThresh_50p;
                tempAdd = 50.0;
                break;
            case 6000:
                tempThresh = minThresh_60p;
                tempAdd = 60.0;
                break;
            case 7000:
                tempThresh = minThresh_70p;
                tempAdd = 70.0;
                break;
            case 8000:
                tempThresh = minThresh_80p;
                tempAdd = 80.0;
                break;
            case 9000:
                tempThresh = minThresh_90p;
                tempAdd = 90.0;
                break;
            case 10000:
                tempThresh = minThresh_100p;
                tempAdd = 100.0;
                break;
            case 11000:
                tempThresh = minThresh_110p;
                tempAdd = 110.0;
                break;
            case 12000:
                tempThresh = minThresh_120p;
                tempAdd = 120.0;
                break;
        }
        // Unit suffix for non-stone labels, using the same kind numbering as elsewhere.
        String valueUnit = "";
        switch (dataKind) {
            default:
                valueUnit = mUnitStrings.weight;
                break;
            case 1:
                valueUnit = mUnitStrings.fat;
                break;
            case 2:
                valueUnit = mUnitStrings.muscle;
                break;
            case 3:
                valueUnit = mUnitStrings.waist;
                break;
            case 4:
                valueUnit = mUnitStrings.water;
                break;
        }

        // FLOOR rounding keeps one decimal without rounding up, so 65.58 shows as 65.5. The result
        // is then passed through decimal2pCut.
        df = new DecimalFormat(".0");
        df.setRoundingMode(RoundingMode.FLOOR);

        // 罫線基準線位置
        int lineY = height - (mCalendarDateHeightPix + mGoalAreaPixcelHeight);

        // 最下罫線の目盛値
        tmp = tempThresh/100;

        // 罫線表示処理
        int counter = 0;
        // Each pass draws one line and moves up by mHorizontalLineInterval until y reaches 0, so
        // the line count follows the view height. With a zero line at 820 and spacing 100, lines
        // fall at 820, 720 and so on up to 20, which makes nine lines.
        for(;lineY>0;lineY -= mHorizontalLineInterval){
            // Counting from the bottom line, even lines are solid and odd lines are dashed.
            if((counter%2) == 0){
                canvas.drawLine(0, lineY, width, lineY, vg_line);
            } else {
                canvas.drawLine(0, lineY, width, lineY, temp_line);
            }

            // データも目標値も無い場合は目盛値を表示しない
            if(!mNoDataFlag || !mNoGoalFlag){
                dispStr = df.format(tmp);

                dispStr = CommonUtils.decimal2pCut(dispStr);

                // Stone mode writes the label as stones plus remaining pounds. A one-character
                // stone part and a three-character pound part each get two leading spaces, and the
                // label is placed further left using stone_guide_text_drawx_distance.
                if (GraphActivity.isStone(mContext, dataKind, mUnitType)) {
                    String stoneStr = CommonUtils.getPoundToStoneString(dispStr);
                    String remainderPoundStr = CommonUtils.getPoundToRemainderStonePoundString(dispStr);

                    if (stoneStr.length() == 1) {
                        stoneStr = String.format("  %s",stoneStr);
                    }

                    if (remainderPoundStr.length() == 3) {
                        remainderPoundStr = String.format("  %s", remainderPoundStr);
                    }

                    dispStr = String.format("%sst %slb",stoneStr,remainderPoundStr);
                    canvas.drawText(dispStr, width - stone_guide_text_drawx_distance, lineY - guide_text_drawy_distance, VG_textPaint);
                } else {
                    // Other modes convert the decimal separator according to mDecimalPointType and
                    // append the unit. The text baseline sits guide_text_drawy_distance above the
                    // line.
                    dispStr = CommonUtils.getDecimalPointComma2Period(dispStr, mDecimalPointType);
                    dispStr = String.format("%s%s", dispStr, valueUnit);
                    canvas.drawText(dispStr, width - guide_text_drawx_distance, lineY - guide_text_drawy_distance, VG_textPaint);
                }
            }

            // Labels follow the same step as the lines, so line k from the bottom shows tempThresh
            // / 100 + k * tempAdd.
            tmp += tempAdd;
            counter++;
        }

        // 月の橋渡しライン
        Paint monthBridgeLine_Paint = new Paint();
        // Alpha 128 makes the month divider half transparent over the grid.
        monthBridgeLine_Paint.setColor(Color.argb(128, 170, 170, 170));
        monthBridgeLine_Paint.setStrokeWidth(2);

        boolean drawFlag = false;
        int wPos = 0;

        // Walks the columns left to right with wPos at each column's left edge. A divider goes at
        // that edge when the column is flagged: monthBridgeFlag on day and week scales, month
        // equal to 0 on the month scale. Any other scale value draws no dividers.
        for(int n=0; n<valueTable.length; n++){

            switch(dataScale){
                case 0:
                    if(mGraphData.dayDataTbl[n].monthBridgeFlag){
                        drawFlag = true;
                    }
                    break;

                case 1:
                    if(mGraphData.weekDataTbl[n].monthBridgeFlag){
                        drawFlag = true;
                    }
                    break;

                case 2:
                    if(mGraphData.monthDataTbl[n].month == 0){
                        drawFlag = true;
                    }
                    break;
            }

            if(drawFlag){
                // 橋渡しライン
                canvas.drawLine(wPos, 0, wPos, height, monthBridgeLine_Paint);
                // Reset after each divider so that only flagged columns get a line.
                drawFlag = false;
            }

            wPos += mCalendarDateWidthPix;
        }
    }
    /**
     * Finds the smallest and largest data values, or falls back to the goal or an estimated
     * default when every column is -1. It then widens the range to include an enabled goal and
     * derives the min and max thresholds for every step size from minValue. getGoalValue must run
     * first, because this reads mNoGoalFlag and mGoalValue.
     */
    private void calcMinMax(int[] valueList){
        int wTmp = 0;
        int wMin = Integer.MAX_VALUE;
        int wMax = 0;
        int distanceCount = 0;

        //グラフの表示回数（最大）
        distanceCount = (mCanvasHeight-mBottomMarginHeight)/mHorizontalLineInterval;

        // distanceCount is how many grid intervals fit above the bottom margin; for example (1000
        // - 100) / 100 = 9. It sets how far each maxThresh reaches.
        mNoDataFlag = false;

        // データ取得
        for(int n=0; n<valueList.length; n++){
            wTmp = valueList[n];
            // A value of -1 marks an empty column and is skipped.
            if(wTmp != -1){
                // Strict comparisons keep the first column on ties, so for the values 6500, 6400,
                // 6400 the minimum position is 1.
                if(wTmp < wMin){
                    minValuePos = n;
                    wMin = wTmp;
                }
                if(wTmp > wMax){
                    maxValuePos = n;
                    wMax = wTmp;
                }
            }
        }

        minValue = wMin;
        maxValue = wMax;

        // This holds only when every column is -1. minValue and maxValue then collapse to a single
        // value: the goal if one is enabled, otherwise the default.
        if(wMin == Integer.MAX_VALUE && wMax == 0){
            // No Data
            if(!mNoGoalFlag){
                minValue  = mGoalValue;
                maxValue  = mGoalValue;
            } else {

                // 推定デフォルト値 * 100にして、表示
                switch (dataKind) {
                    default:
                        // Defaults are in display units, so multiplying by 100 matches the stored
                        // values; 60.5 becomes 6050.
                        minValue = (int)(mDefaultWeight * 100);
                        maxValue = (int)(mDefaultWeight * 100);
                        break;
                    case 1:
                        minValue = (int)(mDefaultFat * 100);
                        maxValue = (int)(mDefaultFat * 100);
                        break;
                    case 2:
                        minValue = (int)(mDefaultMuscle * 100);
                        maxValue = (int)(mDefaultMuscle * 100);
                        break;
                    case 3:
                        minValue = (int)(mDefaultWaist * 100);
                        maxValue = (int)(mDefaultWaist * 100);
                        break;
                    case 4:
                        minValue = (int)(mDefaultWater * 100);
                        maxValue = (int)(mDefaultWater * 100);
                        break;
                }
            }

            // mNoDataFlag together with mNoGoalFlag hides the guide labels in guideLineDraw.
            mNoDataFlag = true;
        }


        // 目標値 * 100のチェックとMinMax決定
        double goalVal = -1;
        // The enabled goal is parsed again here, with -1 standing for no enabled goal.
        switch(dataKind){
            default:
                if(mGraphData.weightGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.weightGoal);
                }
                break;
            case 1:
                if(mGraphData.fatGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.fatGoal);
                }
                break;
            case 2:
                if(mGraphData.muscleGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.muscleGoal);
                }
                break;
            case 3:
                if(mGraphData.waistGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.waistGoal);
                }
                break;
            case 4:
                if(mGraphData.waterGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.waterGoal);
                }
                break;
        }


        // 目標値が最小値・最大値の範囲外なら範囲を広げる
        if(goalVal != -1){
            int intGoalVal = (int)(goalVal * 100);

            // Only one side can widen. With data from 6400 to 6800, a goal of 7000 raises maxValue
            // to 7000, and a goal of 6000 lowers minValue instead.
            if(intGoalVal < minValue){
                minValue = intGoalVal;
            }else if(intGoalVal > maxValue){
                maxValue = intGoalVal;
            }
        }


        // 刻みごとの最小閾値・最大閾値を算出
        minThresh_0p5 = ((int)(((double)minValue/10f)*10));

        wTmp = distanceCount;

        // For example, distanceCount 9 and minThresh_0p5 of 6400 give a top of 6850.
        maxThresh_0p5 = (wTmp * 50) + minThresh_0p5;

        minThresh_1p = ((int)(((double)minValue/10f)*10));

        // A zero bottom is lifted by a fixed amount: 10 here, and 20, 40 and so on up to 1200 for
        // the later steps. A range that starts at 0 is therefore drawn from that amount.
        if(minThresh_1p==0){
            minThresh_1p+=10;
        }
        maxThresh_1p = (wTmp * 100) + minThresh_1p;

        minThresh_2p = ((int)(((double)minValue/20f)*20));

        if(minThresh_2p==0){
            minThresh_2p+=20;
        }
        maxThresh_2p = (wTmp * 200) + minThresh_2p;

        minThresh_4p = ((int)(((double)minValue/40f)*40));

        if(minThresh_4p==0){
            minThresh_4p+=40;
        }
        maxThresh_4p = (wTmp * 400) + minThresh_4p;

        minThresh_6p = ((int)(((double)minValue/60f)*60));

        if(minThresh_6p==0){
            minThresh_6p+=60;
        }
        maxThresh_6p = (wTmp * 600) + minThresh_6p;

        minThresh_8p = ((int)(((double)minValue/80f)*80));

        if(minThresh_8p==0){
            minThresh_8p+=80;
        }
        maxThresh_8p = (wTmp * 800) + minThresh_8p;

        minThresh_10p = ((int)(((double)minValue/100f)*100));

        if(minThresh_10p==0){
            minThresh_10p+=100;
        }
        maxThresh_10p = (wTmp * 1000) + minThresh_10p;

        minThresh_20p = ((int)(((double)minValue/200f)*200));

        if(minThresh_20p==0){
            minThresh_20p+=200;
        }
        maxThresh_20p = (wTmp * 2000) + minThresh_20p;

        minThresh_30p = ((int)(((double)minValue/300f)*300));

        if(minThresh_30p==0){
            minThresh_30p+=300;
        }
        maxThresh_30p = (wTmp * 3000) + minThresh_30p;

        minThresh_40p = ((int)(((double)minValue/400f)*400));

        if(minThresh_40p==0){
            minThresh_40p+=400;
        }
        maxThresh_40p = (wTmp * 4000) + minThresh_40p;

        minThresh_50p = ((int)(((double)minValue/500f)*500));

        if(minThresh_50p==0){
            minThresh_50p+=500;
        }
        maxThresh_50p = (wTmp * 5000) + minThresh_50p;

        minThresh_60p = ((int)(((double)minValue/600f)*600));

        if(minThresh_60p==0){
            minThresh_60p+=600;
        }
        maxThresh_60p = (wTmp * 6000) + minThresh_60p;

        minThresh_70p = ((int)(((double)minValue/700f)*700));

        if(minThresh_70p==0){
            minThresh_70p+=700;
        }
        maxThresh_70p = (wTmp * 7000) + minThresh_70p;

        minThresh_80p = ((int)(((double)minValue/800f)*800));

        if(minThresh_80p==0){
            minThresh_80p+=800;
        }
        maxThresh_80p = (wTmp * 8000) + minThresh_80p;

        minThresh_90p = ((int)(((double)minValue/900f)*900));

        if(minThresh_90p==0){
            minThresh_90p+=900;
        }
        maxThresh_90p = (wTmp * 9000) + minThresh_90p;


        minThresh_100p = ((int)(((double)minValue/1000f)*1000));

        if(minThresh_100p==0){
            minThresh_100p+=1000;
        }
        maxThresh_100p = (wTmp * 10000) + minThresh_100p;


        minThresh_110p = ((int)(((double)minValue/1100f)*1100));

        if(minThresh_110p==0){
            minThresh_110p+=1100;
        }
        maxThresh_110p = (wTmp * 11000) + minThresh_110p;


        minThresh_120p = ((int)(((double)minValue/1200f)*1200));

        if(minThresh_120p==0){
            minThresh_120p+=1200;
        }
        // Every pair is refreshed on each call, although verticalRatio later selects just one of
        // them.
        maxThresh_120p = (wTmp * 12000) + minThresh_120p;
    }

    /**
     * 最小値、最大値より座標比率を求める
     * @param min
     * @param max
     * @return
     */
    private int calcVerticalRatio(int min, int max){
        //グラフの表示回数（最大）
        int distanceCount = (mCanvasHeight-mBottomMarginHeight)/mHorizontalLineInterval;

        // 0.5の刻みでいけるかどうか？（min は 0.5 単位で切り捨て、max は 0.5 単位で切り上げ）
        int minHalf = (min%100 < 50) ? 0 : 50;
        // Rounds min down to a whole unit (a multiple of 100), then adds 50 if its fraction is 0.5
        // or more, giving a half-unit floor. For 6530 this is 6500 + 0.
        int minBase = (min/100)*100;
        int maxRemainder = max%100;
        // Rounds max up to a half unit: a remainder of 0 adds nothing, 1 to 50 adds 50, and
        // anything above 50 adds 100. For 6890 this gives 6800 + 100 = 6900.
        int maxHalf = (maxRemainder != 0) ? ((maxRemainder <= 50) ? 50 : 100) : 0;
        int maxBase = (max/100)*100;
        // Accepts 0.5 steps when distanceCount half-steps from the floor reach the ceiling. With
        // distanceCount 9, min 6530 and max 6890, 6500 + 450 = 6950 is at least 6900, so 50 is
        // returned.
        if(minHalf + minBase + distanceCount*50 >= maxHalf + maxBase){
            return 50;
        }

        // 1の間隔でいけるかどうか？
        if(minBase + distanceCount*100 >= ((maxRemainder == 0) ? max : maxBase + 100)){
            // Same test for whole units: the floor is rounded to a multiple of 100, and the
            // ceiling goes up to the next 100 unless max is already a multiple.
            return 100;
        }

        //小さい数字から刻みを上げてく（2,4,6,8）
        for(int n=200;n<1000;n+=200){
            // Tries steps of 2, 4, 6 and 8 units, with min rounded down and max rounded up to
            // multiples of n. With distanceCount 9, min 6000 and max 7000, the 0.5 and 1 tests
            // fail (6450 and 6900 are below 7000), but 6000 + 1800 reaches 7000, so 200 is chosen.
            if(min/n*n + distanceCount*n >= ((max%n == 0) ? max : max/n*n + n)){
                return n;
            }
        }
        // 10〜120の刻み
        for(int n=1000;n<=12000;n+=1000){
            if(min/n*n + distanceCount*n >= ((max%n == 0) ? max : max/n*n + n)){
                return n;
            }
        }

        // Reached only when no listed step fits, and the coarsest step is then used regardless.
        return 12000;
    }

    /**
     * Returns where a column's point is drawn: x is the column centre (idx * width + width / 2)
     * and y comes from pointTable, which is current only after makePointTable has run. For idx at
     * or beyond dataMax, or an empty column, the new object is returned with its default values.
     */
    public GraphBalloonObject getPlotPos(int idx){
        GraphBalloonObject target = new GraphBalloonObject();

        if(idx >= dataMax){
            return target;
        }
        // データがある時のみ
        if(valueTable[idx] != -1){
            target.x = mCalendarDateWidthPix>>1;

            for(int n=0;n<idx;n++){
                target.x += mCalendarDateWidthPix;
            }

            target.y = pointTable[idx];
        }
        return target;
    }

    /**
     * Converts each value into a y pixel above the zero line and links each data column to the
     * next, so lines bridge empty columns. It also places goalLinePoint when the goal is in range.
     * It runs on every onDraw, so it reflects the latest ratios and tables.
     */
    private void makePointTable(int[] valueList, int[] nextTable){
        int pre = -1;
        int value = 0;
        int baseline = 0;
        float tmp = 0;

        float offset = 0f;

        // The baseline is the minThresh for the current step, which is the value of the bottom
        // grid line.
        switch (verticalRatio) {
            default:
            case 50:
                baseline = minThresh_0p5;
                break;
            case 100:
                baseline = minThresh_1p;
                break;
            case 200:
                baseline = minThresh_2p;
                break;
            case 400:
                baseline = minThresh_4p;
                break;
            case 600:
                baseline = minThresh_6p;
                break;
            case 800:
                baseline = minThresh_8p;
                break;
            case 1000:
                baseline = minThresh_10p;
                break;
            case 2000:
                baseline = minThresh_20p;
                break;
            case 3000:
                baseline = minThresh_30p;
                break;
            case 4000:
                baseline = minThresh_40p;
                break;
            case 5000:
                baseline = minThresh_50p;
                break;
            case 6000:
                baseline = minThresh_60p;
                break;
            case 7000:
                baseline = minThresh_70p;
                break;
            case 8000:
                baseline = minThresh_80p;
                break;
            case 9000:
                baseline = minThresh_90p;
                break;
            case 10000:
                baseline = minThresh_100p;
                break;
            case 11000:
                baseline = minThresh_110p;
                break;
            case 12000:
                baseline = minThresh_120p;
                break;
        }

        // d * verticalRatio is 100 for every listed step (for example 0.5 * 200), so a change of
        // one grid step in value moves a point by one grid interval.
        float d = (y_dotRatio/10);

        for(int i=0;i<dataMax;i++){
            value = valueList[i];
            if(value != -1){
                tmp = d * (value-baseline);

                // Worked example: verticalRatio 100 (d = 1), baseline 6400, value 6550 and height
                // ratio 1.25 give 150 * 1.25 = 187.5, rounded to 188 pixels above the zero line.
                offset = (int) ((tmp * mDisplayHeightRatio) + 0.5f);

                // The zero line is mCanvasHeight minus the bottom row and the goal area. With
                // 1000, 60 and 50 it is 890, so the point above lands at y = 702.
                tmp = (mCanvasHeight-(mCalendarDateHeightPix+mGoalAreaPixcelHeight)) - offset;

                pointTable[i] = (int)tmp;
                // 次データ位置の登録
                if(pre != -1){
                    // pre is the last data column seen, so linking it to i skips any -1 columns in
                    // between. The last data column keeps -1, and this method only overwrites
                    // entries, it does not clear them.
                    nextTable[pre] = i;
                }
                pre = i;
            }
        }

        // goalLinePoint is updated only when the goal lies inside the drawn range. Otherwise
        // getGoalY uses a fixed position and the earlier value stays in place.
        if(mIsGoalInMinThresh && mIsGoalInMaxThresh){
            tmp = d * (mGoalValue - baseline);
            offset = (int) ((tmp * mDisplayHeightRatio) + 0.5f);
            tmp = mCanvasHeight-(mCalendarDateHeightPix+mGoalAreaPixcelHeight) - offset;
            goalLinePoint = (int)tmp;
        }
    }

    /**
     * Reads the enabled goal for the current kind into mGoalValueStr, then stores it times 100 and
     * truncated, so "65.5" becomes 6550. A disabled goal sets mNoGoalFlag and returns early,
     * leaving mGoalValue and the strings from any earlier call unchanged.
     */
    private void getGoalValue(){
        double goalVal = 0;
        mNoGoalFlag = false;

        switch(dataKind){
            default:
                if(mGraphData.weightGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.weightGoal);
                    mGoalValueStr = mGraphData.weightGoal;
                    // The weight stone form gets a space on each side; the muscle form below has
                    // none.
                    if (GraphActivity.isStone(mContext, dataKind, mUnitType)) {
                        mGoalValueStoneStr =
                                String.format(" %sst %slb ", CommonUtils.getPoundToStoneString(mGraphData.weightGoal),
                                        CommonUtils.getPoundToRemainderStonePoundString(mGraphData.weightGoal));
                    }
                } else {
                    mNoGoalFlag = true;
                    return;
                }
                break;
            case 1:
                if(mGraphData.fatGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.fatGoal);
                    mGoalValueStr = mGraphData.fatGoal;
                } else {
                    mNoGoalFlag = true;
                    return;
                }
                break;
            case 2:
                if(mGraphData.muscleGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.muscleGoal);
                    mGoalValueStr = mGraphData.muscleGoal;
                    if (GraphActivity.isStone(mContext, dataKind, mUnitType)) {
                        mGoalValueStoneStr =
                                String.format("%sst %slb", CommonUtils.getPoundToStoneString(mGraphData.muscleGoal),
                                        CommonUtils.getPoundToRemainderStonePoundString(mGraphData.muscleGoal));
                    }
                } else {
                    mNoGoalFlag = true;
                    return;
                }
                break;
            case 3:
                if(mGraphData.waistGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.waistGoal);
                    mGoalValueStr = mGraphData.waistGoal;
                } else {
                    mNoGoalFlag = true;
                    return;
                }
                break;
            case 4:
                if(mGraphData.waterGoalEnable){
                    goalVal = Double.parseDouble(mGraphData.waterGoal);
                    mGoalValueStr = mGraphData.waterGoal;
                } else {
                    mNoGoalFlag = true;
                    return;
                }
                break;
        }

        // グラフ源は100倍なので、目標値を100倍で表示
        mGoalValue = (int)(goalVal*100);
    }

    /**
     * 目標値が表示内の閾値にいいるかどうか
     */
    private void checkGoalValue(){
        mIsGoalInMinThresh = false;
        mIsGoalInMaxThresh = false;

        // Uses the threshold pair of the active step, and both bounds are inclusive, so a goal
        // exactly on the top line counts as inside. Together the two flags choose the goal
        // position in getGoalY and decide whether makePointTable computes goalLinePoint.
        switch (verticalRatio) {
            case 100:
                if(mGoalValue>=minThresh_1p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_1p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 200:
                if(mGoalValue>=minThresh_2p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_2p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 400:
                if(mGoalValue>=minThresh_4p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_4p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 600:
                if(mGoalValue>=minThresh_6p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_6p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 800:
                if(mGoalValue>=minThresh_8p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_8p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 1000:
                if(mGoalValue>=minThresh_10p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_10p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 2000:
                if(mGoalValue>=minThresh_20p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_20p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 3000:
                if(mGoalValue>=minThresh_30p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_30p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 4000:
                if(mGoalValue>=minThresh_40p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_40p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 5000:
                if(mGoalValue>=minThresh_50p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_50p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 6000:
                if(mGoalValue>=minThresh_60p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_60p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 7000:
                if(mGoalValue>=minThresh_70p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_70p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 8000:
                if(mGoalValue>=minThresh_80p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_80p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 9000:
                if(mGoalValue>=minThresh_90p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_90p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 10000:
                if(mGoalValue>=minThresh_100p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_100p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 11000:
                if(mGoalValue>=minThresh_110p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_110p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            case 12000:
                if(mGoalValue>=minThresh_120p){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_120p){
                    mIsGoalInMaxThresh = true;
                }
                break;
            // The 0.5 step also covers any verticalRatio not listed above.
            case 50:
            default:
                if(mGoalValue>=minThresh_0p5){
                    mIsGoalInMinThresh = true;
                }
                if(mGoalValue<=maxThresh_0p5){
                    mIsGoalInMaxThresh = true;
                }
                break;
        }
    }


    /**
     * グラフ・データ描画処理
     * @param canvas
     */
    private void graphDraw(Canvas canvas) {
        // Selects the ring paint by color type. Type 1 uses c02, which is the same black as c01.
        Paint circlePaint = null;
        switch (mColorType) {
            case 1:
                circlePaint = c02_graphBigCirclePaint;
                break;
            case 2:
                circlePaint = c03_graphBigCirclePaint;
                break;
            case 3:
                circlePaint = c04_graphBigCirclePaint;
                break;
            case 4:
                circlePaint = c05_graphBigCirclePaint;
                break;
            case 5:
                circlePaint = c06_graphBigCirclePaint;
                break;
            case 6:
                circlePaint = c07_graphBigCirclePaint;
                break;
            default:
                circlePaint = c01_graphBigCirclePaint;
                break;
        }


        // グラフ位置
        int wPos = mCalendarDateWidthPix/2+0;
        // wPos tracks the centre of column n. Empty columns draw nothing but still advance the
        // position.
        for(int n=0; n<pointTable.length; n++){
            int posY = pointTable[n];

            // データがある場合は点と、次のデータ点までの折れ線を描画
            if(valueTable[n] != -1){
                // Point and line paints come from the fade-in animation, so their alpha rises from
                // 0 while the initial animation runs and stays at 255 afterward.
                canvas.drawCircle(wPos, posY, circle_radius, graphLineFadeInAnimation.getPointPaint());
                // The line goes to the centre of the linked column, computed from its index, so a
                // run of empty columns becomes one straight segment.
                if((nextTable[n] != -1) && (n < pointTable.length-1)){
                    canvas.drawLine(
                            wPos, posY,
                            (nextTable[n] * mCalendarDateWidthPix) + mCalendarDateWidthPix / 2,
                            pointTable[nextTable[n]], graphLineFadeInAnimation.getLinePaint());
                }
            }

            wPos += mCalendarDateWidthPix;
        }

        // グラフ大円描画
        int selectWPos = mCalendarDateWidthPix / 2 + 0;
        // 選択グラフ大円描画
        for (int idx = 0; idx < pointTable.length; idx++) {
            // 選択ポイントの円を描画する
            if (valueTable[idx] != -1
                    && touchSelectPos == idx
                    && !initAnimationBeFlag) {
                // The selection ring appears only for a column with data, and not while the
                // initial animation runs.
                canvas.drawCircle(selectWPos, pointTable[idx], select_circle_radius, circlePaint);
            }
            selectWPos += mCalendarDateWidthPix;
        }
    }

    /**
     * 最大値・最小値描画処理
     * @param canvas
     */
    private void minmaxDraw(Canvas canvas) {
        // 初回アニメーション中は最小最大は表示しない。
        if(initAnimationBeFlag){
            return;
        }

        // Counts changes between successive data values, starting from 0, and reaching 2 shows
        // there are at least two different values. For 6500, -1, 6500 the count stays 1, so no
        // markers are drawn when all data are equal.
        int drawCount = 0;  // 異なる値の件数
        int preValue = 0;   // データ判定用変数

        // 2種類以上の値が存在するかどうかをチェックする。
        for (int idx = 0; idx < dataMax; idx++) {
            int currentValue = this.valueTable[idx];
            if (currentValue != -1 && currentValue != preValue) {
                drawCount++;
                preValue = currentValue;
                if (drawCount >= 2) {
                    // 2種類判明すれば、処理終了
                    break;
                }
            }
        }

        // 2種類以上の値がある場合のみ描画
        if (drawCount >= 2){

            // 最大値描画位置
            int dr_minmax_draw_x = mCalendarDateWidthPix /2 - dr_max_w/2;
            // Both the max and min markers sit dr_minmax_drawy_distance below the point, each
            // centred in the column by its own width. The flag sits above the point by its height
            // plus dr_flag_drawy_distance, 4 pixels right of centre.
            int dr_minmax_draw_y = pointTable[0] + dr_minmax_drawy_distance;

            // 最小値描画位置
            int wPos = mCalendarDateWidthPix / 2 - dr_min_w/2;
            int minDrawPosY = pointTable[0] + dr_minmax_drawy_distance;

            // フラグ描画位置
            int dr_flag_draw_x = mCalendarDateWidthPix / 2 - dr_flag_w/2+ 4;
            int dr_flag_draw_y = pointTable[0] - (dr_flag_h+dr_flag_drawy_distance);

            // ０ポイント目のみ描画
            if (minValuePos == 0) {
                // Column 0 is handled before the loop, so the loop can begin each pass by
                // advancing every x by one column width.
                dr_min.setBounds(wPos, minDrawPosY, wPos + dr_min_w, minDrawPosY + dr_min_h);
                dr_min.draw(canvas);
                dr_flag.setBounds(dr_flag_draw_x, dr_flag_draw_y, dr_flag_draw_x + dr_flag_w, dr_flag_draw_y + dr_flag_h);
                dr_flag.draw(canvas);
            }
            if (maxValuePos == 0) {
                // setBounds runs before every draw because one Drawable instance serves every
                // position.
                dr_max.setBounds(dr_minmax_draw_x, dr_minmax_draw_y, dr_minmax_draw_x + dr_max_w, dr_minmax_draw_y + dr_max_h);
                dr_max.draw(canvas);
                dr_flag.setBounds(dr_flag_draw_x, dr_flag_draw_y, dr_flag_draw_x + dr_flag_w, dr_flag_draw_y + dr_flag_h);
                dr_flag.draw(canvas);
            }

            // １ポイント目以降でチェック＆描画
            for (int idx = 1; idx < pointTable.length; idx++) {
                dr_minmax_draw_x += mCalendarDateWidthPix;
                dr_minmax_draw_y = pointTable[idx] + dr_minmax_drawy_distance;
                wPos += mCalendarDateWidthPix;
                minDrawPosY = pointTable[idx] + dr_minmax_drawy_distance;
                dr_flag_draw_x += mCalendarDateWidthPix;
                dr_flag_draw_y = pointTable[idx] - (dr_flag_h+dr_flag_drawy_distance);

                if (minValuePos == idx) {
                    dr_min.setBounds(wPos, minDrawPosY, wPos + dr_min_w, minDrawPosY + dr_min_h);
                    dr_min.draw(canvas);
                    dr_flag.setBounds(dr_flag_draw_x, dr_flag_draw_y, dr_flag_draw_x + dr_flag_w, dr_flag_draw_y + dr_flag_h);
                    dr_flag.draw(canvas);
                }
                if (maxValuePos == idx) {
                    dr_max.setBounds(dr_minmax_draw_x, dr_minmax_draw_y, dr_minmax_draw_x + dr_max_w, dr_minmax_draw_y + dr_max_h);
                    dr_max.draw(canvas);
                    dr_flag.setBounds(dr_flag_draw_x, dr_flag_draw_y, dr_flag_draw_x + dr_flag_w, dr_flag_draw_y + dr_flag_h);
                    dr_flag.draw(canvas);
                }
            }
        }
    }


    /**
     * 目標値マーカーの表示Y位置を取得する
     * @return
     */
    public int getGoalY() {
        // 目標マーカーの表示Y位置を設定
        int markerY = 2;
        // The goal marker y is the goal's own line when the goal is inside the range. When only
        // the upper check passed, meaning the goal is below the bottom line, it is the top of the
        // bottom row (mCanvasHeight - mCalendarDateHeightPix). Otherwise it is 2, near the top
        // edge, for a goal above the range. goalLinePoint is fresh only after makePointTable has
        // run.
        if (mIsGoalInMinThresh && mIsGoalInMaxThresh) {
            // グラフ内の場合の目標値マーカーのY位置を設定
            markerY = goalLinePoint;
        } else if (mIsGoalInMaxThresh) {
            // 最下ラインの目標値マーカーのY位置を設定
            int staticLineHeight = mCanvasHeight - mCalendarDateHeightPix;
            markerY = staticLineHeight;
        } else {
            // 高すぎるケースの場合、以下の高さに設定
            markerY = 2;
        }

        return markerY;
    }

    /**
     * Draws the change label while its animation reports it as visible. A half-transparent white
     * box goes behind it, then the text is drawn at the animation's current position and alpha.
     */
    private void resultDraw(Canvas canvas){
        if(!resultTextAnimation.getIsDraw()){
            return;
        }

        // 吹き出し背景の表示
        Paint backPaint = new Paint();
        backPaint.setColor(Color.argb(128, 255, 255, 255));
        backPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int posX = resultTextAnimation.getPosX();
        int posY = resultTextAnimation.getPosY();
        int boxW = resultTextAnimation.getWidth();
        int boxH = resultTextAnimation.getHeight();

        // posY is the text baseline, so the box runs from boxH above it to 4 pixels below it.
        canvas.drawRect(new Rect(posX, posY-boxH+4, posX+boxW, posY+4), backPaint);

        String finalVal = "";
        if (GraphActivity.isStone(mContext, dataKind, mUnitType)) {
            String minus = "+";
            // The animation text is a number with "+" for gains. The plus is re-added explicitly,
            // and any '-' is stripped from the pound part. A stone part of "0" leaves only the
            // pounds.
            if (!(resultTextAnimation.getTextStr().indexOf("+")==0)) {
                minus = "";
            }

            String tmpVal = resultTextAnimation.getTextStr();
            String stoneStr = CommonUtils.getPoundToStoneString(tmpVal);
            String poundStr = CommonUtils.getPoundToRemainderStonePoundString(tmpVal);
            poundStr = poundStr.replaceAll("-", "");

            if (stoneStr.equals("0")) {
                finalVal = String.format("%s%slb", minus, poundStr);
            } else {
                finalVal = String.format("%s%sst %slb", minus, stoneStr, poundStr);
            }
        } else {
            // Other modes convert the decimal separator and append the unit string set in
            // initAnimMove.
            String tmp = CommonUtils.getDecimalPointComma2Period(resultTextAnimation.getTextStr(), mDecimalPointType);
            finalVal = String.format("%s%s", tmp, resultTextAnimation.getUnitStr());
        }
        canvas.drawText(finalVal, posX, posY, resultTextAnimation.getPaint());
    }

    /**
     * Stores the column to ring and requests a redraw, and -1 clears the selection. No range check
     * is done here, and graphDraw only compares the value against indexes it visits.
     */
    public void setSelectedPos(int selectIndex){
        touchSelectPos = selectIndex;
        invalidate();
    }


    /**
     *　表示スケールよりデータカウントを取得
     * @param pDispKind
     * @return
     */
    private int getDataMax(int pDispKind){
        // The week scale (1) uses weekDataMax; day, month and any other value use dataMax.
        int retCnt = -1;
        switch(pDispKind){
            case 1:
                retCnt = mGraphData.weekDataMax;
                break;
            default:
                retCnt = mGraphData.dataMax;
                break;
        }
        return retCnt;
    }

    /**
     * データ種別よりデータ値取得
     * @param dispKind
     * @param kind
     * @param pdataMax
     */
    private void setValueTable(int dispKind, int kind, int pdataMax){
        int n = 0;

        // Fills valueTable from the table for the scale: raw day values, or week and month
        // averages, all with -1 treated as empty. A scale other than 0, 1 or 2 leaves valueTable
        // as it was, which is null when called from updateScale.
        switch(dispKind){
            case 0:
                valueTable = new int[pdataMax];
                for(n=0; n<pdataMax; n++){
                    switch(kind){
                        default:
                            valueTable[n] = mGraphData.dayDataTbl[n].weight;
                            break;
                        case 1:
                            valueTable[n] = mGraphData.dayDataTbl[n].fat;
                            break;
                        case 2:
                            valueTable[n] = mGraphData.dayDataTbl[n].muscle;
                            break;
                        case 3:
                            valueTable[n] = mGraphData.dayDataTbl[n].waist;
                            break;
                        case 4:
                            valueTable[n] = mGraphData.dayDataTbl[n].water;
                            break;
                    }
                }
                break;

            case 1:
                valueTable = new int[pdataMax];
                for(n=0; n<pdataMax; n++){
                    switch(kind){
                        default:
                            valueTable[n] = mGraphData.weekDataTbl[n].weightAve;
                            break;
                        case 1:
                            valueTable[n] = mGraphData.weekDataTbl[n].fatAve;
                            break;
                        case 2:
                            valueTable[n] = mGraphData.weekDataTbl[n].muscleAve;
                            break;
                        case 3:
                            valueTable[n] = mGraphData.weekDataTbl[n].waistAve;
                            break;
                        case 4:
                            valueTable[n] = mGraphData.weekDataTbl[n].waterAve;
                            break;
                    }
                }
                break;

            case 2:
                valueTable = new int[pdataMax];
                for(n=0; n<pdataMax; n++){
                    switch(kind){
                        default:
                            valueTable[n] = mGraphData.monthDataTbl[n].weightAve;
                            break;
                        case 1:
                            valueTable[n] = mGraphData.monthDataTbl[n].fatAve;
                            break;
                        case 2:
                            valueTable[n] = mGraphData.monthDataTbl[n].muscleAve;
                            break;
                        case 3:
                            valueTable[n] = mGraphData.monthDataTbl[n].waistAve;
                            break;
                        case 4:
                            valueTable[n] = mGraphData.monthDataTbl[n].waterAve;
                            break;
                    }
                }
                break;
        }
    }

    /**
     * スケール、種別切り替え
     * @param kind
     * @param dispKind
     * @param displayWidth
     */
    public void updateScale(int kind, int dispKind, int displayWidth){
        // リリース
        valueTable = null;
        // Repeats the constructor's setup for a new kind, scale and column width, in the same
        // order, then redraws. The selection is cleared and nextTable is reset to -1, while
        // drawables, paints and animation state are kept.
        pointTable = null;
        nextTable = null;

        this.dataKind = kind;

        // スケール
        this.dataScale  = dispKind;

        // データ件数
        dataMax = getDataMax(dataScale);

        // 1区切りピクセル幅を算出
        mCalendarDateWidthPix = displayWidth;

        // 値テーブル＝＞表示リストテーブル
        setValueTable(dataScale, dataKind, dataMax);

        // ポイントテーブル初期化
        pointTable = new int[dataMax];
        nextTable = new int[dataMax];

        // 次データ位置テーブル初期化
        for(int i=0;i<dataMax;i++){
            nextTable[i] = -1;
        }

        // 選択ポイント退避位置初期化
        touchSelectPos = -1;

        // 目標値取得
        getGoalValue();

        // 最小値、最大値算出
        calcMinMax(valueTable);

        // 座標スケール再算出
        verticalRatio = calcVerticalRatio(minValue, maxValue);

        // The same step-to-pixel mapping as in the constructor; the two copies must change
        // together.
        switch (verticalRatio) {
            case 50:
                y_dotRatio = 20.0f;
                break;
            case 100:
                y_dotRatio = 10.0f;
                break;
            case 200:
                y_dotRatio = 5.0f;
                break;
            case 400:
                y_dotRatio = (10.0f/4.0f);
                break;
            case 600:
                y_dotRatio = (10.0f/6.0f);
                break;
            case 800:
                y_dotRatio = (10.0f/8.0f);
                break;
            case 1000:
                y_dotRatio = 1.0f;
                break;
            case 2000:
                y_dotRatio = 0.5f;
                break;
            case 3000:
                y_dotRatio = (1.0f/3.0f);
                break;
            case 4000:
                y_dotRatio = (1.0f/4.0f);
                break;
            case 5000:
                y_dotRatio = (1.0f/5.0f);
                break;
            case 6000:
                y_dotRatio = 0.16666666f;
                break;
            case 7000:
                y_dotRatio = 0.14285713f;
                break;
            case 8000:
                y_dotRatio = (1.0f/8.0f);
                break;
            case 9000:
                y_dotRatio = (1.0f/9.0f);
                break;
            case 10000:
                y_dotRatio = (1.0f/10.0f);
                break;
            case 11000:
                y_dotRatio = (1.0f/11.0f);
                break;
            case 12000:
                y_dotRatio = 0.08333333f;
                break;
        }

        // 目標値表示チェック
        checkGoalValue();

        // 再描画
        invalidate();
    }

    /**
     * Recomputes point coordinates, then paints back to front: grid and labels, min/max markers,
     * graph, change label. onDrawedFlag tells initAnimMove that pointTable has been filled before
     * it reads it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        makePointTable(valueTable, nextTable);

        // 横罫線目盛値表示
        guideLineDraw(canvas, width, height, verticalRatio);

        // 最大値、最小値表示
        minmaxDraw(canvas);

        // グラフ描画
        graphDraw(canvas);

        // 体重変化量表示
        resultDraw(canvas);

        onDrawedFlag = true;
    }

    /***************************************************
     * 表示コントロール
     ***************************************************/
    // グラフ線フェードインアニメーションクラス
    public class GraphLineFadeInAnimation{
        /**
         * Stroke width for the graph lines.
         */
        private static final float GRAPH_LINE_STROKE_W = 2f;
        /**
         * Alpha added per move call. Starting from 0 it takes 43 calls to reach 255: 42 × 6 = 252,
         * and the 43rd call passes 255 and is clamped.
         */
        private static final int GRAPH_LINE_FADE_STEP = 6;

        private static final int STATE_INIT = 1;
        private static final int STATE_MOVE = 2;
        private static final int STATE_END = 3;

        /**
         * Shared with graphDraw through the getters, so alpha changes made here show on the next
         * draw.
         */
        private Paint graphLinePaint;
        private Paint graphPointPaint;

        private int state = STATE_INIT;
        /**
         * True while the fade is running or has not yet started. initAnimMove waits for it to turn
         * false.
         */
        private boolean beFlag = true;
        private int alpha = 0;

        private int colorType = 0;

        public GraphLineFadeInAnimation(int colorType){
            this.colorType = colorType;

            graphLinePaint = new Paint();
            graphLinePaint.setStrokeWidth(GraphLineFadeInAnimation.GRAPH_LINE_STROKE_W);
            graphLinePaint.setAntiAlias(true);

            graphPointPaint = new Paint();
            graphPointPaint.setAntiAlias(true);

            // Both paints are created with alpha 0, so lines and points stay invisible until move
            // or forceFinish raises it.
            switch (this.colorType) {
                case 1:
                    graphLinePaint.setColor(Color.argb(alpha, 0, 0, 0));
                    graphPointPaint.setColor(Color.argb(alpha, 0, 0, 0));
                    break;
                case 2:
                    graphLinePaint.setColor(Color.argb(alpha, 255, 102, 0));
                    graphPointPaint.setColor(Color.argb(alpha, 255, 102, 0));
                    break;
                case 3:
                    graphLinePaint.setColor(Color.argb(alpha, 85, 153, 0));
                    graphPointPaint.setColor(Color.argb(alpha, 85, 153, 0));
                    break;
                case 4:
                    graphLinePaint.setColor(Color.argb(alpha, 221, 68, 187));
                    graphPointPaint.setColor(Color.argb(alpha, 221, 68, 187));
                    break;
                case 5:
                    graphLinePaint.setColor(Color.argb(alpha, 227, 0, 45));
                    graphPointPaint.setColor(Color.argb(alpha, 227, 0, 45));
                    break;
                case 6:
                    graphLinePaint.setColor(Color.argb(alpha, 0, 102, 170));
                    graphPointPaint.setColor(Color.argb(alpha, 0, 102, 170));
                    break;
                default:
                    graphLinePaint.setColor(Color.argb(alpha, 0, 0, 0));
                    graphPointPaint.setColor(Color.argb(alpha, 0, 0, 0));
            }
        }

        public Paint getLinePaint(){
            return graphLinePaint;
        }

        public Paint getPointPaint(){
            return graphPointPaint;
        }

        private boolean getBeFlag(){
            return beFlag;
        }

        /**
         * 即時に状態を終了にする
         */
        private void forceFinish(){
            // Jumps to full opacity and the end state. Used when the initial animation is disabled
            // or cut short.
            alpha = 255;
            beFlag = false;
            state = STATE_END;
            graphLinePaint.setAlpha(255);
            graphPointPaint.setAlpha(alpha);
        }

        /**
         * 強制的に状態をリセットする
         */
        private void forceReset(){
            // Returns to invisible and the start state so the fade can play again.
            alpha = 0;
            graphLinePaint.setAlpha(0);
            graphPointPaint.setAlpha(alpha);
            beFlag = true;
            state = STATE_INIT;
        }

        private void move(){
            switch (state) {
                // There is no break, so the init state falls into the move case and the first call
                // already adds one step.
                case STATE_INIT:
                    alpha = 0;
                    beFlag = true;//フェードインを開始する
                    state = STATE_MOVE;
                case STATE_MOVE:
                    alpha += GRAPH_LINE_FADE_STEP;
                    // Clamps and finishes once full opacity is reached. Later calls hit the
                    // default branch and change nothing.
                    if (alpha >= 255) {
                        alpha = 255;
                        beFlag = false;
                        state = STATE_END;
                    }
                    graphLinePaint.setAlpha(alpha);
                    graphPointPaint.setAlpha(alpha);
                    break;
                default:
                    return;
            }
        }
    }


    // 体重変化量テキストアニメーションクラス
    public class ResultTextAnimation{
        /**
         * The distance the text travels, converted by DisplayUtil.pxToDip into offsetH.
         */
        private static final int OFFSET_H = 100;
        private static final float DEFAULT_TEXTSIZE = 20.0f;
        private static final int TEXT_COLOR__RED = 0xffdd0033;
        private static final int TEXT_COLOR__BLUE = 0xff3300dd;

        /**
         * States run INIT, then ENTREE (slide up and fade in over totalTime), then WAIT (700 ms),
         * then EXIT (slide up again and fade out over totalTime), then END.
         */
        private static final int STATE_INIT = 1;
        private static final int STATE_ENTREE = 2;
        private static final int STATE_WAIT = 3;
        private static final int STATE_EXIT = 4;
        private static final int STATE_END = 5;

        private static final int WAIT_TIME_MAX = 700;

        private Paint paint;
        private DecelerateInterpolator interpolator;

        private String textStr;
        private String unitStr;

        private int state = STATE_INIT;//ステートはintで管理
        private int startY;
        private boolean beFlag = false;//アニメーション実行中はtrue
        private boolean drawFlag = false;

        private int distW;
        private int startTime;

        private int posX = 10000;
        private int posY = 10000;

        private int w;
        private int h;

        /**
         * Kept as a float so fractional per-call steps such as 7.29 accumulate; it is cast to int
         * only when applied to the paint.
         */
        private float alpha;

        private int totalTime = 0;
        private int offsetH = 0;

        private int targetPosY = 0;
        private int drawLoopInterval;

        private float textSize = DEFAULT_TEXTSIZE;
        /**
         * drawLoopCountPer is the expected number of move calls per phase, and alphaAdjustValue is
         * the alpha change per call. Both are set in STATE_INIT.
         */
        private float drawLoopCountPer;
        private float alphaAdjustValue;

        private int marginTop;//サークルからの離し

        /**
         * Reads mMediumTypeFace from the enclosing view, so that typeface must already be loaded.
         * The label starts fully transparent.
         */
        public ResultTextAnimation(Context context){
            offsetH = DisplayUtil.pxToDip(context, OFFSET_H);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(TEXT_COLOR__BLUE);
            paint.setTypeface(mMediumTypeFace);
            alpha = 0f;
            paint.setAlpha((int)alpha);
        }

        //変数の登録はここに
        private void setTargetPosY(int targetPosY){
            this.targetPosY = targetPosY;
        }

        private void setBeFlag(boolean beFlag){
            this.beFlag = beFlag;
        }

        private void setTextSize(float textSize){
            this.textSize = textSize;
            paint.setTextSize(textSize);
        }

        private void setTotalTime(int totalTime){
            this.totalTime = totalTime;
        }

        /**
         * Expected milliseconds between move calls. It must be non-zero, because STATE_INIT
         * divides totalTime by it in integer arithmetic.
         */
        private void setDrawLoopIntervel(int drawLoopInterval){
            this.drawLoopInterval = drawLoopInterval;
        }

        private void setPosX(int posX){
            this.posX = posX;
        }

        private void setTextStr(String textStr){
            this.textStr = textStr;
        }

        private void setUnitStr(String unitStr){
            this.unitStr = unitStr;
        }

        private void setMarginTop(int marginTop){
            this.marginTop = marginTop;
        }
        private void setTextColor(int colorId){
            paint.setColor(colorId);
        }

        //描画時の変数初期化
        private void beforeDrawInit(){
            // Must run after text, unit, size, x, margin and target are set. It measures the full
            // string, shifts posX left by half the width to centre the text on the point, and
            // moves the target down by the margin plus the text height. A 60 pixel wide text at x
            // 500 starts at 470, and each call shifts again, so it runs once per setup.
            w = (int)paint.measureText(textStr+unitStr);
            posX -= w/2;
            h = (int)textSize + 1;
            targetPosY += (marginTop + h);
        }

        //ゲッターはここに

        private boolean getBeFlag(){
            return beFlag;
        }

        private Paint getPaint(){
            return paint;
        }

        private boolean getIsDraw(){
            return drawFlag;
        }

        private int getPosX(){
            return posX;
        }

        private int getPosY(){
            return posY;
        }

        private int getWidth(){
            return w;
        }

        private int getHeight(){
            return h;
        }

        private String getTextStr(){
            return textStr;
        }

        private String getUnitStr(){
            return unitStr;
        }

        /**
         * Stops drawing and ends at once; the interpolator reference is dropped.
         */
        private void forceFinish(){
            if(interpolator != null){
                interpolator = null;
            }
            beFlag = false;
            drawFlag = false;
            state = STATE_END;
        }

        /**
         * Moves the label back to 10000 and the start state, and beFlag true makes initAnimMove
         * wait for it again. Text, target and drawFlag are left as they were.
         */
        private void forceReset(){
            if(interpolator != null){
                interpolator = null;
            }
            posX = 10000;
            posY = 10000;
            beFlag = true;
            state = STATE_INIT;
        }

        /**
         * Advances one frame using wall-clock time; each call is one step of the outer animation
         * loop.
         */
        private void move(){//アニメーションを行う
            int gapTime;//経過時間 （現在時間 - 開始時間）

            switch(state){//switchを使ってステートを管理
                case STATE_INIT:
                    //そのタイミングで1度だけ初期化される
                    drawFlag = true;
                    // Starts offsetH below the target (a larger y is lower on screen), so the
                    // label rises into place and distW equals offsetH.
                    startY = targetPosY + offsetH;//開始位置
                    // Milliseconds are cast to int. Differences between two such values stay
                    // correct across wrap-around as long as the interval is under about 24 days.
                    startTime = (int)System.currentTimeMillis();//開始のタイムスタンプ
                    interpolator = new DecelerateInterpolator();//減速の手法
                    distW = startY - targetPosY;//開始位置と目標位置との差
                    alpha = 0;
                    // Integer division runs first: 600 / 17 = 35, so alpha grows by 255 / 35 ≈
                    // 7.29 per call. It reaches full after about 35 calls, whatever time has
                    // elapsed.
                    drawLoopCountPer = totalTime/drawLoopInterval;
                    alphaAdjustValue = 255f/drawLoopCountPer;
                    state = STATE_ENTREE;
                case STATE_ENTREE://ステートがINITから始まってENTREEに変わる
                    //このタイミングでは減速しながら目標位置へ移動する
                    gapTime = (int)System.currentTimeMillis() - startTime;//開始時間とタイムスタンプの差
                    // Decelerating progress from 0 to 1 over totalTime. At half time the
                    // interpolator gives 0.75, so with distW 100 the label has risen 75 pixels.
                    float interpolation = interpolator.getInterpolation((float)gapTime/totalTime);//現在の減速の変化率
                    float interpolateValue = (float)distW * interpolation;//距離W * 現在の変化
                    posY = startY - (int)interpolateValue;//開始位置 - 移動量

                    //アルファ値を加算させていく
                    alpha += alphaAdjustValue;
                    if(alpha > 255){
                        alpha = 255;
                    }

                    // After totalTime the position snaps to the target and alpha to 255, even if
                    // the per-call steps fell short, and the wait timer restarts.
                    if(totalTime <= (int)System.currentTimeMillis() - startTime){//totalTimeまできたら
                        posY = targetPosY;
                        startTime = (int)System.currentTimeMillis();
                        alpha = 255;
                        state = STATE_WAIT;
                    }

                    paint.setAlpha((int)alpha);
                    break;
                case STATE_WAIT:
                    if(WAIT_TIME_MAX <= (int)System.currentTimeMillis() - startTime){
                        startY = posY;
                        startTime = (int)System.currentTimeMillis();
                        state = STATE_EXIT;
                    }
                    break;
                // Exit mirrors entry: leftTime runs from totalTime down to 0, so the interpolation
                // falls from 1 to 0. The label rises a further distW above where it waited, slowly
                // at first and fastest at the end.
                case STATE_EXIT:
                    gapTime = (int)System.currentTimeMillis() - startTime;
                    gapTime = gapTime < totalTime ? gapTime : totalTime;
                    int leftTime = totalTime - gapTime;
                    interpolation = interpolator.getInterpolation((float)leftTime/totalTime);
                    interpolateValue = distW * interpolation;
                    posY = startY - (distW - (int)interpolateValue);
                    alpha -= alphaAdjustValue;
                    if(alpha < 0.0f){
                        alpha = 0;
                    }
                    // gapTime is capped at totalTime, so leftTime reaches exactly 0 and the phase
                    // ends with both flags cleared.
                    if(leftTime <= 0){
                        beFlag = false;
                        drawFlag = false;
                        alpha = 0;
                        state = STATE_END;
                    }
                    paint.setAlpha((int)alpha);
                    break;
                case STATE_END:
                break;
                default:
                break;
            }
        }
    }


    /**
     * 初期アニメーションの開始処理
     */
    private void initAnimMove() {
        // Called from drawUpdate while initAnimationBeFlag is set. The first run after a draw sets
        // up the change label; after that, each call advances both animations until they finish.
        initAnimCounter++;

        switch (this.initAnimState) {
            case INITANIM_STATE_INIT:
                // onDraw fills pointTable, so nothing starts until one draw has happened.
                if (!onDrawedFlag) {
                    return;
                }

                boolean isDrawResult = false;
                // The label shows only when the last column has data and an earlier data column
                // exists with a different value.
                if (valueTable[valueTable.length - 1] != -1) {
                    int currentVal = valueTable[valueTable.length - 1];
                    int prevVal = -1;
                    for (int i = pointTable.length - 2; i >= 0; i--) {
                        if (valueTable[i] != -1) {
                            prevVal = valueTable[i];
                            break;
                        }
                    }
                    if (prevVal != -1) {
                        // For example, a last value of 6520 and a previous value of 6580 give a
                        // diff of -60 and the text "-0.6" in blue, while a rise of 40 gives "+0.4"
                        // in red. The label is anchored at the last column's centre and the last
                        // point's y.
                        int diff = currentVal - prevVal;
                        if (diff != 0) {
                            resultTextAnimation.setBeFlag(true);
                            resultTextAnimation.setTargetPosY(pointTable[pointTable.length - 1]);
                            // Each slide phase lasts 600 ms with a 17 ms frame estimate, and the
                            // text size is 26 reference pixels scaled by the width ratio.
                            resultTextAnimation.setTotalTime(600);
                            float s = 26f;
                            float textSizePix = s * mDisplayWidthRatio;
                            resultTextAnimation.setTextSize(textSizePix);
                            resultTextAnimation.setDrawLoopIntervel(17);

                            int posX = (mCalendarDateWidthPix / 2) + ((pointTable.length - 1) * mCalendarDateWidthPix);
                            resultTextAnimation.setPosX(posX);
                            float floatDiff = diff / 100f;
                            if (diff > 0) {

                                resultTextAnimation.setTextStr("+" + floatDiff);
                                resultTextAnimation.setTextColor(ResultTextAnimation.TEXT_COLOR__RED);
                            } else {
                                resultTextAnimation.setTextStr("" + floatDiff);
                                resultTextAnimation.setTextColor(ResultTextAnimation.TEXT_COLOR__BLUE);
                            }

                            switch (dataKind) {
                                default:
                                    resultTextAnimation.setUnitStr(mUnitStrings.weight);
                                    break;
                                case 1:
                                    resultTextAnimation.setUnitStr(mUnitStrings.fat);
                                    break;
                                case 2:
                                    resultTextAnimation.setUnitStr(mUnitStrings.muscle);
                                    break;
                                case 3:
                                    resultTextAnimation.setUnitStr(mUnitStrings.waist);
                                    break;
                                case 4:
                                    resultTextAnimation.setUnitStr(mUnitStrings.water);
                                    break;
                            }

                            // Gap between the point and the text: 5 reference pixels scaled by
                            // height, plus the rounded point radius.
                            int marginTop = (int)(mDisplayHeightRatio * 5f) + (int) (circle_radius+0.5f);
                            resultTextAnimation.setMarginTop(marginTop);
                            resultTextAnimation.beforeDrawInit();
                            isDrawResult = true;
                        }
                    }
                }

                // Without a label, the text animation is ended at once so it does not hold up the
                // completion check.
                if (!isDrawResult) {
                    resultTextAnimation.forceFinish();
                }

                // With the animation disabled, the graph is shown fully opaque right away. The
                // sequence ends here without calling the finish callback.
                if (!isInitAnimValid) {
                    graphLineFadeInAnimation.forceFinish();
                    initAnimationBeFlag = false;
                    this.initAnimState = INITANIM_STATE_END;
                    return;
                }

                // There is no break, so this falls into the move case and the first step happens
                // in the same call.
                this.initAnimState = INITANIM_STATE_MOVE;

            case INITANIM_STATE_MOVE:
                graphLineFadeInAnimation.move();
                resultTextAnimation.move();

                // Completion needs both animations idle. The callback then runs once, because the
                // state leaves MOVE.
                if (!graphLineFadeInAnimation.getBeFlag() && !resultTextAnimation.getBeFlag()) {
                    // アニメーション終了
                    initAnimationBeFlag = false;
                    this.initAnimState = INITANIM_STATE_END;

                    if (mGraphInitAnimFinishCallback != null) {
                        mGraphInitAnimFinishCallback.onGraphInitAnimFinished();
                    }
                }
        }
    }


    /**
     * 初期描画アニメーションを強制的に終了する
     */
    public void initAnimForceFinish() {
        // Stops both animations without touching initAnimState or initAnimationBeFlag. If the
        // state is MOVE and the flag is set, the next drawUpdate sees both idle and completes the
        // sequence, including the callback.
        graphLineFadeInAnimation.forceFinish();
        resultTextAnimation.forceFinish();
    }

    /**
     * 表示の初期アニメーションを再度実行するための状態リセット
     */
    public void initAnimForceReset() {
        // Acts only when the animation is enabled: it rewinds both animations and the state
        // machine. onDrawedFlag stays true, so setup runs again on the next drawUpdate.
        if(isInitAnimValid){
            graphLineFadeInAnimation.forceReset();
            resultTextAnimation.forceReset();
            initAnimationBeFlag = true;
            this.initAnimState = INITANIM_STATE_INIT;
        }
    }

    /**
     * 初期アニメーションの有効・無効を設定する
     */
    public void setInitAnimValid(boolean isValid) {
        // Read in the setup step of initAnimMove and by initAnimForceReset. Changing it does not
        // affect an animation that is already moving.
        isInitAnimValid = isValid;
    }

    /**
     * 初回アニメーション中かチェックする
     */
    public boolean getInitAnimationBeFlag() {
        // True from construction until the initial animation ends. While it is true, graphDraw
        // hides the selection ring and minmaxDraw hides the markers.
        return initAnimationBeFlag;
    }

    /**
     * 描画を更新する
     */
    public void drawUpdate() {
        // Meant to be called repeatedly by a driver. While locked it neither advances animations
        // nor redraws; the lock is released at the end of the full constructor and can be set
        // again with setDrawUpdateLockFlag.
        if (drawUpdateLockFlag) {
            return;
        }

        // 初回アニメーション実行フラグがONの時だけ初回実行処理として実行
        if (initAnimationBeFlag) {
            initAnimMove();
        }
        // 再描画処理の呼び出し
        invalidate();
    }

    /**
     * ポイント座標再計算処理
     */
    public void forceMakePointTable(){
        // Lets callers refresh pointTable, for example before getPlotPos or getGoalY, without
        // waiting for onDraw.
        makePointTable(valueTable, nextTable);
    }

    /**
     * 表示コントロールフラグを更新する
     * @param flag
     */
    public void setDrawUpdateLockFlag(boolean flag) {
        drawUpdateLockFlag = flag;
    }

    /**
     * Takes effect on the next draw, since invalidate is not called here.
     */
    public void setDecimalPointType(String type) {
        mDecimalPointType = type;
    }

    /**
     * Detaches and drops the four drawables. minmaxDraw uses dr_min, dr_max and dr_flag, so the
     * view must not draw again after this call.
     */
    public void release() {
        dr_goal.setCallback(null);
        dr_goal = null;
        dr_max.setCallback(null);
        dr_max = null;
        dr_min.setCallback(null);
        dr_min = null;
        dr_flag.setCallback(null);
        dr_flag = null;
    }

}
