/*
 * Turns the horizontal scroll offset of a recycler view of evenly spaced ticks into a decimal
 * value string, and turns a value string back into an offset. Each tick is one step of 0.1 or
 * 0.05, depending on the resolution. The tick under the screen center is the current value.
 * Scrolling updates mScalePosition and mValueString and tells the value listener. When scrolling
 * stops, the offset snaps to the nearest tick and the stop listener is told. A pinch changes the
 * tick spacing through the zoom ratio. Every conversion uses both the spacing (mScaleIntervalPix)
 * and the centering correction (mCorrectionWidth), so whenever the margin changes both must be
 * recomputed, spacing first.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.view.CustomRecyclerView;

import calvizo.core.util.DisplayUtil;

/**
 * スケール(体重・体脂肪など)の汎用制御
 *
 */
public class InputScaleControler {

    /**
     * These are the only two resolutions handled; the constructor turns any other value into 100.
     */
    public static final int SCALE_RESOLUTION_50 = 50;
    public static final int SCALE_RESOLUTION_100 = 100;

    // ピンチ終了後にタッチを無効にする時間(ms)
    private static final int TIME_TO_IGNORE_SCALE_ON_PINCH_MILLIS = 300;
    // 目盛を表す整数値の最大値
    private final static int SCALE_NUM_MAX = 400;
    // パーセントならSCALE_NUM_MAXより少ない値
    private final static int SCALE_NUM_FOR_PERCENT = 100;
    /**
     * Multiplies the typed value by ten in exact decimal arithmetic, so "65.05" gives 650.5 with
     * integer part 650 and no binary rounding.
     */
    private final BigDecimal mx10BigDecimal = new BigDecimal(10);

    /** スケールの目盛間隔(px) */
    private int mScaleIntervalPix;
    private int mScaleStepWidth;                                     // 目盛りサイズ
    private int mScaleLayoutWidth;                                   // 画面幅
    /**
     * Pending task that ends the touch lock after a pinch; it is kept so a new pinch can cancel it
     * and restart the 300 ms window.
     */
    private Runnable mTouchLockRunnable;

    /**
     * Told of each change of tick index during scrolling, except a change that scrollTo asked to
     * skip.
     */
    private InputScaleControler.OnValueChangedListener mOnValueChangedListener = null;

    /*
     * スクロール停止イベントリスナ
     */
    public interface OnScrollStopedListener {
        public void onScrollStoped(String value, int dataKind);
    }

    /** データ種別(体重or体脂肪など) */
    private int mDataKind;

    // ピンチアウトで目盛間隔を変更するときに使う
    private float mPaddingZoomRatio = 1;
    // ピンチアウトで目盛間隔を変更するときに使う
    private final float mMarginWidth;
    // ピンチアウトで目盛間隔を変更するときに使う
    private static final float ZOOM_RATIO_MAX = 3.8f;
    // ピンチアウトで目盛間隔を変更するときに使う
    private static final float ZOOM_RATIO_MIN = 1.0f;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Created with no looper argument, so it runs the unlock task on the looper of the thread that
     * built the controller.
     */
    private Handler mHandlerOfAfterPinchFinished;

    private boolean mOnTouchLockFlag;                               // タッチロック
    /*
     * 目盛間隔から算出した補正値 {@see calculateCorrectionWidth}
     */
    private int mCorrectionWidth;

    // scrollToによる値変化通知を1回スキップするためのフラグ
    private boolean mScrollChangedEventSkipFlag;

    private Context mContext;

    /*
     * リサイクルビュー
     */
    private CustomRecyclerView mRecyclerView;

    private ScaleRecyclerAdapter mAdapter;

    /** スケールの分解能; 100->0.1刻み, 50->0.05刻み */
    private int mScaleResolution;
    /** 現在の目盛位置 */
    private int mScalePosition;
    /** 値(体重など) */
    private String mValueString;

    /**
     * 体重や体脂肪などの入力スケールをリサイクルビューとアダプタをなどを利用して構成し、
     * スクロール位置を体重などの値に変換してリスナにセットする。
     *
     * @param context
     * @param scaleRecyclerView
     * @param scaleResolution
     * @param dataKind
     */
    public InputScaleControler(Context context, final CustomRecyclerView scaleRecyclerView,
                               int scaleResolution, int dataKind) {
        mContext = context;
        mRecyclerView = scaleRecyclerView;
        mScaleResolution = scaleResolution;
        mDataKind = dataKind;

        mScaleStepWidth = mContext.getResources().getDimensionPixelSize(R.dimen.scale_step_width);
        mScaleLayoutWidth = DisplayUtil.getDisplayWidth(mContext);
        mMarginWidth = mContext.getResources().getDimensionPixelSize(R.dimen.scale_step_margin_width);

        // getPosToValueString and the value-to-offset conversion treat everything except 50 as
        // 100, so this keeps the field within those two cases.
        if (mScaleResolution != SCALE_RESOLUTION_100 && mScaleResolution != SCALE_RESOLUTION_50) {
            mScaleResolution = SCALE_RESOLUTION_100;
        }

        // スケールの設定
        mScaleGestureDetector = new ScaleGestureDetector(mContext, mSimpleOnScaleGestureListener);

        mHandlerOfAfterPinchFinished = new Handler();
        mOnTouchLockFlag = false;

        // 目盛の数をデータ種別＆設定によって制限する
        final int listSize = getAdapterMax(mDataKind);
        // The adapter gets one item per tick, the consecutive indices 0 to listSize-1; that is 100
        // items for percent units of kinds 2 and 3, and 400 otherwise.
        final ArrayList<Integer> scaleList = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            scaleList.add(i);
        }

        // アダプタ
        mAdapter = new ScaleRecyclerAdapter(mContext, scaleList, getMarginWidth(), mScaleResolution);

        // The adapter must exist before this call, because initRecyclerView attaches it when the
        // view has no adapter yet.
        initRecyclerView(scaleRecyclerView);
        // This runs while mScaleIntervalPix is still 0, so ceilPix comes out negative and
        // calculateCorrectionWidth computes the interval itself. For example, step width 4 and
        // margin 20 give interval 24 and correction 22; the next call recomputes the same
        // interval.
        calculateCorrectionWidth();
        calculateScaleStepInterval();
    }

    /*
     * 体重や体脂肪などの値となるインデックス位置を変更したときに呼ばれるリスナをセットする。
     *
     * @param listener
     */
    public void setOnValueChangedListener(InputScaleControler.OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    /*
     * スクロールが止まったときに捕捉するイベントリスナ。
     */
    private OnScrollStopedListener mOnScrollStopedListener = null;

    public void setOnScrollStopedListener(InputScaleControler.OnScrollStopedListener listener) {
        mOnScrollStopedListener = listener;
    }

    /**
     * 現在のスクロール位置との差分だけスクロールする.
     *
     * @param scrollX
     *            移動先のX座標。pix.
     * @param notifyChange
     *            falseにすると次の値変化の通知を1回スキップする.
     */
    public void scrollTo(int scrollX, boolean notifyChange) {
        // 次の値変化を通知しない場合
        if (!notifyChange) {
            mScrollChangedEventSkipFlag = true;
        }
        // scrollBy only takes a relative distance, so the move is the target minus the current
        // offset. The skip flag stays set until onScrolled next sees a tick change, whichever
        // scroll causes that change.
        final int gap = mRecyclerView.getHorizontalOffset();
        if (scrollX > gap) {
            mRecyclerView.scrollBy(scrollX - gap, 0);
        } else if (scrollX < gap) {
            mRecyclerView.scrollBy(-(gap - scrollX), 0);
        }
    }

    /**
     * リサイクルビューの初期設定
     */
    public void initRecyclerView(CustomRecyclerView scaleRecyclerView) {
        // Acts only when the constructor was given a view; the argument then replaces it. An
        // existing layout manager or adapter on the view is kept.
        if (mRecyclerView != null) {
            mRecyclerView = scaleRecyclerView;
            // 未設定なら水平方向のレイアウトマネージャーを設定する
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager == null) {
                layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(layoutManager);
            }

            // アダプタの設定
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
            }
            // Removing the listener before adding it stops a repeated call from registering the
            // scroll listener twice.
            mRecyclerView.removeOnScrollListener(mRecyclerViewOnScrollListener);
            mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
            mRecyclerView.setOnTouchListener(mRecyclerViewOnTouchListener);
        }
    }

    /**
     * ピンチイン／ピンチアウトで目盛間隔を変更するリスナ
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mSimpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mPaddingZoomRatio *= detector.getScaleFactor();
            super.onScaleEnd(detector);

            // 一定時間タッチを無効化
            mOnTouchLockFlag = true;
            // Cancelling the earlier unlock task first means back-to-back pinches keep touches
            // locked until 300 ms after the last one ends.
            if (null != mTouchLockRunnable) {
                mHandlerOfAfterPinchFinished.removeCallbacks(mTouchLockRunnable);
                mTouchLockRunnable = null;
            }
            mTouchLockRunnable = new Runnable() {

                @Override
                public void run() {
                    mOnTouchLockFlag = false;
                }
            };
            // For 300 ms touches are consumed, so fingers lifted after a pinch do not scroll the
            // scale. The offset is then snapped again, because the new margin has moved the ticks
            // off center.
            mHandlerOfAfterPinchFinished.postDelayed(mTouchLockRunnable, TIME_TO_IGNORE_SCALE_ON_PINCH_MILLIS);

            // マージンが変わったので再補正する
            automaticAdjustScrollPos(mRecyclerView.getHorizontalOffset());
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors compound, so the ratio is the product of all steps, clamped to 1.0 to
            // 3.8 times the base margin; a base margin of 20 px gives tick margins from 20 to 76
            // px.
            mPaddingZoomRatio *= detector.getScaleFactor();
            if (mPaddingZoomRatio < ZOOM_RATIO_MIN) {
                mPaddingZoomRatio = ZOOM_RATIO_MIN;
            } else if (mPaddingZoomRatio > ZOOM_RATIO_MAX) {
                mPaddingZoomRatio = ZOOM_RATIO_MAX;
            }

            // The interval must be recomputed before the correction, which reads it. The adapter
            // then gets the new padding and redraws every tick.
            calculateScaleStepInterval();
            calculateCorrectionWidth();
            mAdapter.setPaddingWidth(getMarginWidth());
            mAdapter.notifyDataSetChanged();
            return true;
        }
    };

    /**
     * Drops the listeners, adapter, layout manager and the view reference. After this, scrollTo
     * has no view and must not be called, and initRecyclerView does nothing.
     */
    public void releaseRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.swapAdapter(null, false);
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.setOnTouchListener(null);
            mRecyclerView = null;
        }
    }

    /*
     * スクロール位置を目盛位置と値に変換してリスナに通知する
     */
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // On idle, a snap starts if the center is off a tick. The stop listener is called only
            // when no snap was needed, so a settle is reported once: after the snap's own scroll
            // goes idle exactly on a tick.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                final int scrollX = mRecyclerView.getHorizontalOffset();
                final boolean isAdjust = automaticAdjustScrollPos(scrollX);
                if (!isAdjust) {
                    // 停止時の値通知を、値が変化していないときでも通知するためのイベントリスナ
                    if (mOnScrollStopedListener != null) {
                        mOnScrollStopedListener.onScrollStoped(mValueString, mDataKind);
                    }
                }
            }
        }// onScrollStateChanged

        @Override
        public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The tick under the center is recomputed on every scroll step, but listeners hear
            // only when the tick index changes, not on each pixel.
            final int nowScrollX = mRecyclerView.getHorizontalOffset();
            int pos = getValueConvertedScrollXToScalePos(nowScrollX);
            if (pos != mScalePosition) {
                mScalePosition = pos;
                mValueString = getPosToValueString(pos);

                // When scrollTo asked for silence, the first tick change is swallowed and the flag
                // is cleared, so later changes are reported again.
                if (!mScrollChangedEventSkipFlag) {
                    // 変化したことをリスナにフィードバック
                    if (mOnValueChangedListener != null) {
                        mOnValueChangedListener.onValueChanged(mValueString, mDataKind);
                    }
                } else {
                    mScrollChangedEventSkipFlag = false;
                }

            }
        }// onScrolled
    };

    private View.OnTouchListener mRecyclerViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // The detector sees every event, including those during the lock, so a new pinch is
            // still tracked. Returning true consumes the event, so the view neither scrolls nor
            // flings.
            mScaleGestureDetector.onTouchEvent(ev);

            // ピンチ直後のタッチロック中
            if (mOnTouchLockFlag) {
                return true;
            }
            return false;
        }
    };

    /**
     * 指定されたscrollXが目盛の中心からずれていれば、近い方の目盛へスムーズスクロールする。
     *
     * @return 補正した場合true
     */
    private boolean automaticAdjustScrollPos(int scrollX) {
        // 目盛の中心からずれているときにtrue
        boolean isDiff = false;

        int offsetArea = getOffsetToCenterPosX(scrollX);
        if (offsetArea > 0) {
            // With interval 24, a remainder of 10 scrolls back 10 and a remainder of 14 scrolls
            // forward 10. Offsets of 0 or less are left unchanged and count as not adjusted.
            int remainerScroll = offsetArea % getScaleStepIntervalPixel();
            if (remainerScroll != 0) {
                isDiff = true;
                if (remainerScroll < getScaleStepIntervalPixel() / 2) {
                    // 前に戻す
                    mRecyclerView.smoothScrollBy(-remainerScroll, 0);
                } else {
                    // 次の目盛へ進める
                    mRecyclerView.smoothScrollBy(getScaleStepIntervalPixel() - remainerScroll, 0);
                }
            }
        }
        return isDiff;
    }// automaticAdjustScrollPos

    /**
     * 目盛の位置を文字列表現に変換する
     *
     * @param scalePos
     *            目盛の位置
     */
    private String getPosToValueString(int scalePos) {
        // Resolution 50: position 1301 gives 65050, which splits into 65 and 5 and becomes "65.05"
        // with the padding zero. Position 1302 gives 65100, which splits into 65 and 10 and
        // becomes "65.10".
        String scaleText = "";
        if (mScaleResolution == SCALE_RESOLUTION_50) {
            // 1目盛 = 0.05
            final int tmp = scalePos * (SCALE_RESOLUTION_50);
            final int uint = tmp / 1000;
            int dec = (tmp % 1000) / 10;
            if (dec < 10) {
                scaleText = String.format("%d.0%d", uint, dec);
            } else {
                scaleText = String.format("%d.%d", uint, dec);
            }
        } else {
            // Resolution 100: position 653 gives "65.3".
            final int uint = scalePos / 10;
            final int dec = scalePos % 10;
            scaleText = String.format("%d.%d", uint, dec);
        }
        return scaleText;
    }

    /**
     * 座標からスケールのindexを返す
     *
     * @param scrollX
     * @return 座標をscaleのindexに変換する
     */
    private int getValueConvertedScrollXToScalePos(int scrollX) {
        // Rounds to the nearest tick. With interval 24, an offsetArea of 250 is index 10 with
        // remainder 10, so it stays 10; an offsetArea of 260 has remainder 20, which is at least
        // 12, so it becomes 11.
        int offsetArea = getOffsetToCenterPosX(scrollX);
        int indexAngle = offsetArea / getScaleStepIntervalPixel();
        if (offsetArea % getScaleStepIntervalPixel() >= getScaleStepIntervalPixel() / 2) {
            // 四捨五入
            indexAngle += 1;
        }
        return indexAngle;
    }// getValueConvertedScrollXToScalePos

    /**
     * 目盛の位置をX座標(pix)に変換する。体重など値を変化時にも呼ばれる
     *
     * @param str
     *            体重など
     * @return 体重などをX座標(pix)に変換した値
     */
    public int getScrollXConvertedScalePosToScrollPos(String str) {
        if (mScaleResolution == SCALE_RESOLUTION_50) {
            return getScrollXConvertedScalePosToScrollPos50g(str);
        } else {
            return getScrollXConvertedScalePosToScrollPos100g(str);
        }
    }// getScrollXConvertedScalePosToScrollPos

    /**
     * 目盛の位置をX座標(pix)に変換する。体重など値を変化時にも呼ばれる(分解能100の値を使う)
     *
     * @param str
     *            体重など(分解能100の体重など)
     * @return 体重などをX座標(pix)に変換した値
     */
    private int getScrollXConvertedScalePosToScrollPos100g(String str) {
        // 0.1刻みの目盛位置に変換する
        Double tmp = Double.parseDouble(str) * 10.0;
        // This reverses getOffsetToCenterPosX: tick index times interval is the offsetArea;
        // subtracting half the width and adding the correction gives scrollX. "65.3" becomes 653
        // intervals, and intValue drops any digits past the first decimal.
        int ret = (tmp.intValue()) * getScaleStepIntervalPixel();

        // 画面表示中央を管理しているので、座標を調整
        ret -= mScaleLayoutWidth / 2;
        ret += mCorrectionWidth;
        return ret;
    }// getScrollXConvertedScalePosToScrollPos100g

    /**
     * 目盛の位置をX座標(pix)に変換する。体重など値を変化時にも呼ばれる(分解能50の値を使う)
     *
     * @param str
     *            体重など(分解能50の体重など)
     * @return 体重などをX座標(pix)に変換した値
     */
    private int getScrollXConvertedScalePosToScrollPos50g(String str) {
        // There are two ticks per 0.1. The whole 0.1 steps come from the exact BigDecimal product,
        // and the fraction of value times ten adds its share of two intervals, rounded. For
        // "65.05": 650 steps give 1300 intervals, fraction 0.5 adds 1, total 1301, matching
        // getPosToValueString.
        Double tmp = Double.parseDouble(str) * 10.0;
        BigDecimal numberA = new BigDecimal(str);
        int beforePoint = numberA.multiply(mx10BigDecimal).intValue();
        int ret = 2 * beforePoint * getScaleStepIntervalPixel(); // 0.1単位の位置(1単位 = 2目盛)
        Double afterPoint = tmp - tmp.intValue();
        if (afterPoint != 0.0) {
            int val = (int) (2 * afterPoint * getScaleStepIntervalPixel() + 0.5);
            ret += val;
        }

        // 画面表示中央を管理しているので、座標を調整
        ret -= mScaleLayoutWidth / 2;
        ret += mCorrectionWidth;
        return ret;
    }// getScrollXConvertedScalePosToScrollPos50g


    /**
     * マージンの幅を取得する.<br/>
     * ピンチインアウト縮小時等の値を考慮。
     *
     * @return マージンの幅(px)
     */
    private int getMarginWidth() {
        // The zoomed margin is truncated to whole pixels; a margin of 20 at ratio 1.5 gives 30.
        return (int) (mMarginWidth * mPaddingZoomRatio);
    }

    /**
     * スケール目盛間隔（px)の再計算 目盛りサイズとマージン幅から算出しなおす
     *
     */
    private void calculateScaleStepInterval() {
        // 目盛の表示間隔(px)
        mScaleIntervalPix = mScaleStepWidth + getMarginWidth();
    }// calculateScaleStepInterval

    /**
     * スクロール位置補正用の値を計算する.<br/>
     * 目盛の間隔から目盛りサイズの半分を引いた値。0以下なら目盛間隔を再計算する。
     *
     */
    private void calculateCorrectionWidth() {

        // The correction is the interval minus half the tick width, so step 4 and interval 24 give
        // 22.
        int ceilPix = getScaleStepIntervalPixel() - mScaleStepWidth / 2;

        if (ceilPix <= 0) {
            // 改めて再計算
            calculateScaleStepInterval();
            ceilPix = getScaleStepIntervalPixel() - mScaleStepWidth / 2;
        }
        mCorrectionWidth = ceilPix;

    }// calculateCorrectionWidth

    /*
     * 目盛の間隔(px)を取得する.
     *
     * @return 目盛の間隔(px)
     */
    private int getScaleStepIntervalPixel() {
        return mScaleIntervalPix;
    }

    /**
     * スクロール位置から、画面中央の位置に補正値を引いた座標を取得する
     *
     * @param scrollX
     * @return 画面中央の位置からCorrectionWidthを引いた座標
     */
    private int getOffsetToCenterPosX(int scrollX) {
        // Gives the content position under the screen center, shifted by the correction so that
        // tick n lies at n times the interval. For example, width 1080, scrollX 0 and correction
        // 22 give 518.
        return scrollX + mScaleLayoutWidth / 2 - mCorrectionWidth;
    }

    /**
     * データ種別と設定によってスケールの最大値を取得する。
     *
     * @param dataKind
     * @return
     */
    private int getAdapterMax(int dataKind) {

        // The unit settings are read from Store on each call; a kind whose unit is not "percent"
        // gets the full 400 ticks.
        if ((dataKind == 2 && Store.loadFatUnit(mContext).equals("percent"))
                || (dataKind == 3 && Store.loadMuscleUnit(mContext).equals("percent"))) {
            return SCALE_NUM_FOR_PERCENT;
        }

        return SCALE_NUM_MAX;
    }// getAdapterMax

    public interface OnValueChangedListener {
        public void onValueChanged(String scaleText, int dataKind);
    }

    // 前日の値設定
    public void setYesterdayInputValue(String scaleText, boolean active) {
        if (mAdapter == null) {
            return;
        }
        // An inactive call passes null, which clears the previous-day value in the adapter.
        if (active) {
            mAdapter.setYesterdayInputValue(scaleText);
        } else {
            mAdapter.setYesterdayInputValue(null);
        }
    }

}
