/*
 * Draws a two-state slide switch on top of CompoundButton's checked state: the track shows the on
 * background from the left edge up to the slider's center and the off background beyond it, with
 * the slider at the far left when checked and at the far right when unchecked. init reads
 * drawables, text, sizes and touch mode from XML attributes, preferring the library's styleable
 * attributes and falling back to plain un-namespaced ones, and builds greyed copies for the
 * disabled look. onTouchEvent moves mSliderPosition while dragging and on release picks the new
 * state through setChecked, which starts a Scroller from the current position to the end for that
 * state. draw reads the Scroller's current x while it runs and invalidates itself, and a Handler
 * loop started on touch down also keeps invalidating until the animation ends and no touch
 * remains.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import calvizo.core.R;
import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

/**
 * 背景、つまみのリソースを指定
 */
@Deprecated
public class SlideButton extends CompoundButton {

    /**
     * No touch in progress; the redraw loop in startDrawing stops only once the mode is back at
     * this value.
     */
    private static final int NONE = 0;
    /** タッチ */
    private static final int TOUCHED = 1;
    /** ボタン上をタッチしている */
    private static final int TOUCHED_SLIDER = 2;
    /** スライドしている */
    private static final int DRAGGING = 3;
    /** マージン（スライドしても無視するエリア） */
    public static final int IGNORED_DRAG_DISTANCE = 30;

    /** つまみ部分のデフォルト横幅 */
    private static final int SLIDER_WIDTH_DEFAULT = 40;

    /**
     * 背景部分をタッチした場合に反応
     * <p>（デフォルト値）</p>
     */
    public static final int TOUCH_MODE_BACKGROUND = 1;
    /**
     * スライダーをつかんで移動するのみ反応
     * <p>（背景部分を押しても反応しない）</p>
     */
    public static final int TOUCH_MODE_SLIDER = 2;
    /**
     * 背景・スライダーの両方に反応
     * <p>（OFF、ONのトグルで反応）</p>
     */
    public static final int TOUCH_MODE_TOGGLE = 3;

    /**
     * One of NONE, TOUCHED, TOUCHED_SLIDER or DRAGGING: set on ACTION_DOWN, changed on
     * ACTION_MOVE, read on ACTION_UP to pick the outcome, and reset to NONE on up or cancel.
     * drawSlider also reads it to choose the dragged image.
     */
    int mMode = NONE;
    /**
     * These rects are the drawables' own bounds objects taken in init, so draw reads back the left
     * and top values left by the previous setBounds call.
     */
    Rect mOffBackgroundRect;
    Rect mOnBackgroundRect;
    Rect mSliderRect;
    Rect mDisabledOffBackgroundRect;
    Rect mDisabledOnBackgroundRect;
    Rect mDisabledSliderRect;
    Rect mDraggedSliderRect;
    /**
     * Measured size in pixels, refreshed on every onMeasure; both stay 0 until the first measure
     * pass.
     */
    int mWidth, mHeight;

    /**
     * Last X seen during the gesture; ACTION_MOVE shifts the slider by the difference from this
     * value and then overwrites it.
     */
    float mPrevX = 0;
    /**
     * Holds the finger's X at ACTION_DOWN, not a slider position; the drag threshold is measured
     * from it.
     */
    float mStartSliderPosition;
    /**
     * Slider width in pixels; the slider travels between 0 and mWidth - mSliderWidth, and the half
     * holding its center decides the state.
     */
    int mSliderWidth = SLIDER_WIDTH_DEFAULT;

    /**
     * The disabled images fall back to desaturated copies, and the dragged image falls back to the
     * same object as mSliderDrawable.
     */
    Drawable mOffBackgroundDrawable;
    Drawable mOnBackgroundDrawable;
    Drawable mSliderDrawable;
    Drawable mDraggedSliderDrawable;
    Drawable mDisabledSliderDrawable;
    Drawable mDisabledOffBackgroundDrawable;
    Drawable mDisabledOnBackgroundDrawable;
    // Text.
    float mTextSize = 24.0f;
    /**
     * When true the text is drawn after the slider and so appears above it; when false the slider
     * covers the text.
     */
    boolean mIsTextOnTop = true;
    String mOffText;
    String mOnText;
    /**
     * Half of ascent plus descent from the on paint's font metrics; ascent is negative, so
     * subtracting this from the vertical center lowers the baseline enough to center the glyphs.
     * The off text reuses it, so it is 0 when no on text is set.
     */
    int mOnTextHeight;

    /**
     * Half the measured off text width, used to center that text at three quarters of the width.
     */
    int mOffTextWidth;
    /**
     * Each pair is created only when its text is non-null; the checked variant is used while the
     * slider's center lies on that text's side.
     */
    Paint mOnTextPaint;
    Paint mOffTextPaint;
    Paint mOnCheckedTextPaint;
    Paint mOffCheckedTextPaint;
    /**
     * Half the measured on text width, used to center the on text at one quarter of the width.
     */
    int mOnTextWidth;

    Context mContext;
    /**
     * setSliderTouchMode and the plain-attribute path in init replace unknown values with
     * TOUCH_MODE_BACKGROUND.
     */
    int mTouchMode = TOUCH_MODE_BACKGROUND;

    /**
     * Non-null only while a redraw loop from startDrawing runs; setting it to null makes the
     * pending runnable stop at its next run.
     */
    private Handler mHandler;
    /**
     * Delay in milliseconds between redraws posted by that loop.
     */
    private int mInterval = 20;

    /**
     * Left edge of the slider in pixels; 0 means checked and mWidth - mSliderWidth means
     * unchecked. setChecked moves it straight to the target, while mScroller carries the animated
     * value that draw uses.
     */
    int mSliderPosition;

    /**
     * Created in init only when an attribute set exists; until then setChecked skips all
     * animation.
     */
    Scroller mScroller;

    /**
     * The superclass constructor runs before init and can call setChecked while mScroller is still
     * null.
     */
    public SlideButton(Context context, AttributeSet set) {
        super(context, set);
        init(context, set);
    }

    public SlideButton(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init(context, set);
    }

    /**
     * Everything here runs only when an attribute set is given. Each property is read first from
     * the styleable attribute and, if absent, from an attribute of the same name with no
     * namespace.
     */
    private void init(Context context, AttributeSet set) {
        mContext = context;
        Resources resources = context.getResources();

        if (set != null) {
            TypedArray a = null;
            try {
                a = mContext.obtainStyledAttributes(set, R.styleable.SlideButton);

                // The getter throws IllegalStateException when neither attribute form is present,
                // so the off background, on background and slider images are all required.
                mOffBackgroundDrawable = getOffBackgroundDrawable(set, resources, a);
                if (a.hasValue(R.styleable.SlideButton_calvizo_disabledOffBackgroundResId)) {
                    mDisabledOffBackgroundDrawable = a.getDrawable(
                            R.styleable.SlideButton_calvizo_disabledOffBackgroundResId);
                } else {
                    int offBackgroundResId = set.getAttributeResourceValue(
                            null, "disabledOffBackgroundResId", 0);
                    if (offBackgroundResId != 0) {
                        mDisabledOffBackgroundDrawable = resources.getDrawable(offBackgroundResId);
                    }
                }
                // The normal image is fetched a second time because createDisabledDrawable tints
                // the drawable it receives; passing mOffBackgroundDrawable would grey the enabled
                // look too.
                if (mDisabledOffBackgroundDrawable == null) {
                    Drawable disabledOffBackgroundDrawable = getOffBackgroundDrawable(set, resources, a);
                    mDisabledOffBackgroundDrawable = createDisabledDrawable(disabledOffBackgroundDrawable);
                }

                mOnBackgroundDrawable = getOnBackgroundDrawable(set, resources, a);
                if (a.hasValue(R.styleable.SlideButton_calvizo_disabledOnBackgroundResId)) {
                    mDisabledOnBackgroundDrawable = a.getDrawable(R.styleable.SlideButton_calvizo_disabledOnBackgroundResId);
                } else {
                    int offBackgroundResId = set.getAttributeResourceValue(null, "disabledOnBackgroundResId", 0);
                    if (offBackgroundResId != 0) {
                        mDisabledOnBackgroundDrawable = resources.getDrawable(offBackgroundResId);
                    }
                }
                // Same fallback as the off background: a separate on background copy, greyed.
                if (mDisabledOnBackgroundDrawable == null) {
                    Drawable disabledOnBackgroundDrawable = getOnBackgroundDrawable(set, resources, a);
                    mDisabledOnBackgroundDrawable = createDisabledDrawable(disabledOnBackgroundDrawable);
                }

                mSliderDrawable = getSliderDrawable(set, resources, a);
                if (a.hasValue(R.styleable.SlideButton_calvizo_disabledSliderResId)) {
                    mDisabledSliderDrawable = a.getDrawable(R.styleable.SlideButton_calvizo_disabledSliderResId);
                } else {
                    int sliderResId = set.getAttributeResourceValue(null, "disabledSliderResId", 0);
                    if (sliderResId != 0) {
                        mDisabledSliderDrawable = resources.getDrawable(sliderResId);
                    }
                }
                // Same fallback for the slider: a separate copy, greyed.
                if (mDisabledSliderDrawable == null) {
                    Drawable disabledSliderDrawable = getSliderDrawable(set, resources, a);
                    mDisabledSliderDrawable = createDisabledDrawable(disabledSliderDrawable);
                }

                if (a.hasValue(R.styleable.SlideButton_calvizo_draggedSliderResId)) {
                    mDraggedSliderDrawable = a.getDrawable(R.styleable.SlideButton_calvizo_draggedSliderResId);
                } else {
                    int sliderResId = set.getAttributeResourceValue(null, "draggedSliderResId", 0);
                    if (sliderResId != 0) {
                        mDraggedSliderDrawable = resources.getDrawable(sliderResId);
                    }
                }
                // Without a dragged image, dragging draws the ordinary slider, and both fields
                // refer to the same object.
                if (mDraggedSliderDrawable == null) {
                    mDraggedSliderDrawable = mSliderDrawable;
                }

                if (a.hasValue(R.styleable.SlideButton_calvizo_drawTextOnTop)) {
                    mIsTextOnTop = a.getBoolean(R.styleable.SlideButton_calvizo_drawTextOnTop, true);
                } else {
                    mIsTextOnTop = ViewUtil.getAttributeBoolean(resources, set, null, "drawTextOnTop", true);
                }
                if (a.hasValue(R.styleable.SlideButton_calvizo_sliderWidth)) {
                    // getDimension converts the dimension to pixels; the default is used as raw
                    // pixels.
                    mSliderWidth = (int) a.getDimension(R.styleable.SlideButton_calvizo_sliderWidth,
                            SLIDER_WIDTH_DEFAULT);
                } else {
                    String value = ViewUtil.getAttributeString(resources, set, null, "sliderWidth");
                    // Example: "20dp" loses its suffix and 20 is scaled by the display density,
                    // giving 40 at density 2; "40" is taken as 40 pixels, and any other suffix
                    // makes Integer.parseInt throw NumberFormatException.
                    if (StringUtil.isNotBlank(value)
                            && (value.endsWith("dip") || value.endsWith("dp"))) {
                        value = value.replace("dip", "").replace("dp", "");
                        mSliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                Float.parseFloat(value), resources.getDisplayMetrics());
                    } else if (StringUtil.isNotBlank(value)) {
                        mSliderWidth = Integer.parseInt(value);
                    }
                }

                if (a.hasValue(R.styleable.SlideButton_calvizo_touchMode)) {
                    mTouchMode = a.getInt(R.styleable.SlideButton_calvizo_touchMode, TOUCH_MODE_BACKGROUND);
                } else {
                    mTouchMode = ViewUtil.getAttributeInteger(resources, set, null, "touchMode", TOUCH_MODE_BACKGROUND);
                    // Only this raw-attribute path checks the value; an integer from the styleable
                    // attribute is kept as is.
                    if (mTouchMode != TOUCH_MODE_BACKGROUND && mTouchMode != TOUCH_MODE_SLIDER
                            && mTouchMode != TOUCH_MODE_TOGGLE) {
                        mTouchMode = TOUCH_MODE_BACKGROUND;
                    }
                }

                // Keeps the drawables' own bounds rectangles, which draw and drawSlider later read
                // for left and top.
                mDisabledOffBackgroundRect = mDisabledOffBackgroundDrawable.getBounds();
                mDisabledOnBackgroundRect = mDisabledOnBackgroundDrawable.getBounds();
                mDisabledSliderRect = mDisabledSliderDrawable.getBounds();
                mDraggedSliderRect = mDraggedSliderDrawable.getBounds();
                mOffBackgroundRect = mOffBackgroundDrawable.getBounds();
                mOnBackgroundRect = mOnBackgroundDrawable.getBounds();
                mSliderRect = mSliderDrawable.getBounds();

                // All three text colors default to white.
                int offTextColor;
                if (a.hasValue(R.styleable.SlideButton_calvizo_offTextColor)) {
                    offTextColor = a.getColor(
                            R.styleable.SlideButton_calvizo_offTextColor,
                            Color.WHITE);
                } else {
                    offTextColor = ViewUtil.getAttributeColor(
                            resources, set, null, "offTextColor", Color.WHITE);
                }
                int onTextColor;
                if (a.hasValue(R.styleable.SlideButton_calvizo_onTextColor)) {
                    onTextColor = a.getColor(
                            R.styleable.SlideButton_calvizo_onTextColor,
                            Color.WHITE);
                } else {
                    onTextColor = ViewUtil.getAttributeColor(
                            resources, set, null, "onTextColor", Color.WHITE);
                }
                int onCheckedTextColor;
                if (a.hasValue(R.styleable.SlideButton_calvizo_onCheckedTextColor)) {
                    onCheckedTextColor = a.getColor(
                            R.styleable.SlideButton_calvizo_onCheckedTextColor,
                            Color.WHITE);
                } else {
                    onCheckedTextColor = ViewUtil.getAttributeColor(
                            resources, set, null, "onCheckedTextColor", Color.WHITE);
                }
                if (a.hasValue(R.styleable.SlideButton_calvizo_textSize)) {
                    mTextSize = a.getDimension(
                            R.styleable.SlideButton_calvizo_textSize,
                            mTextSize);
                } else {
                    String value = ViewUtil.getAttributeString(resources, set, null, "textSize");
                    if (StringUtil.isNotBlank(value)) {
                        // Recognized suffixes are px, sp, pt and dip, each converted with
                        // TypedValue; a bare number such as "18" is used as 18 pixels.
                        int unit = -1;
                        if (value.endsWith("px")) {
                            value = value.replace("px", "");
                            unit = TypedValue.COMPLEX_UNIT_PX;
                        } else if (value.endsWith("sp")) {
                            value = value.replace("sp", "");
                            unit = TypedValue.COMPLEX_UNIT_SP;
                        } else if (value.endsWith("pt")) {
                            value = value.replace("pt", "");
                            unit = TypedValue.COMPLEX_UNIT_PT;
                        } else if (value.endsWith("dip")) {
                            value = value.replace("dip", "");
                            unit = TypedValue.COMPLEX_UNIT_DIP;
                        }
                        if (unit != -1) {
                            mTextSize = TypedValue.applyDimension(unit, Float.parseFloat(value),
                                    resources.getDisplayMetrics());
                        } else {
                            mTextSize = Float.parseFloat(value);
                        }
                    }
                }
                if (a.hasValue(R.styleable.SlideButton_calvizo_offText)) {
                    mOffText = a.getString(R.styleable.SlideButton_calvizo_offText);
                } else {
                    mOffText = ViewUtil.getAttributeString(resources, set, null, "offText");
                }

                // Text and paints exist only when the text attribute is present, which is why
                // drawText checks the strings for null.
                if (mOffText != null) {
                    mOffTextPaint = new Paint();
                    mOffTextPaint.setAntiAlias(true);
                    mOffTextPaint.setTextSize(mTextSize);
                    mOffTextPaint.setColor(offTextColor);
                    mOffTextWidth = (int) (mOffTextPaint.measureText(mOffText) / 2f);

                    // The checked off paint gets the same off color, so the off text looks the
                    // same in both states.
                    mOffCheckedTextPaint = new Paint();
                    mOffCheckedTextPaint.setAntiAlias(true);
                    mOffCheckedTextPaint.setTextSize(mTextSize);
                    mOffCheckedTextPaint.setColor(offTextColor);
                }

                if (a.hasValue(R.styleable.SlideButton_calvizo_onText)) {
                    mOnText = a.getString(R.styleable.SlideButton_calvizo_onText);
                } else {
                    mOnText = ViewUtil.getAttributeString(resources, set, null, "onText");
                }
                if (mOnText != null) {
                    mOnTextPaint = new Paint();
                    mOnTextPaint.setAntiAlias(true);
                    mOnTextPaint.setTextSize(mTextSize);
                    mOnTextPaint.setColor(onTextColor);
                    mOnTextWidth = (int) (mOnTextPaint.measureText(mOnText) / 2f);

                    Paint.FontMetrics fm = mOnTextPaint.getFontMetrics();
                    // Example: ascent -20 and descent 6 give -7, so with a height of 60 the
                    // baseline lands at 30 + 7 = 37.
                    mOnTextHeight = (int) ((fm.ascent + fm.descent) / 2f);

                    mOnCheckedTextPaint = new Paint();
                    mOnCheckedTextPaint.setAntiAlias(true);
                    mOnCheckedTextPaint.setTextSize(mTextSize);
                    mOnCheckedTextPaint.setColor(onCheckedTextColor);
                }

                // setChecked with the current state positions the slider, and forceFinished drops
                // the animation it starts so nothing slides in at first display; onMeasure later
                // sets the position from the real width.
                mScroller = new Scroller(context);
                setChecked(isChecked());
                mScroller.forceFinished(true);
            } finally {
                // Recycling in finally releases the TypedArray even when a required image is
                // missing and a getter throws.
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    /**
     * Looks up the styleable attribute, then the plain sliderResId reference, and throws when
     * neither yields a drawable; the two background getters below follow the same pattern.
     */
    private Drawable getSliderDrawable(AttributeSet set, Resources resources, TypedArray a) {
        Drawable sliderDrawable = null;
        if (a.hasValue(R.styleable.SlideButton_calvizo_sliderResId)) {
            sliderDrawable = a.getDrawable(R.styleable.SlideButton_calvizo_sliderResId);
        } else {
            int sliderResId = set.getAttributeResourceValue(null, "sliderResId", 0);
            if (sliderResId != 0) {
                sliderDrawable = resources.getDrawable(sliderResId);
            }
        }
        if (sliderDrawable == null) {
            throw new IllegalStateException("sliderResId is not set.");
        } else {
            return sliderDrawable;
        }
    }

    private Drawable getOnBackgroundDrawable(AttributeSet set, Resources resources, TypedArray a) {
        Drawable onBackgroundDrawable = null;
        if (a.hasValue(R.styleable.SlideButton_calvizo_onBackgroundResId)) {
            onBackgroundDrawable = a.getDrawable(R.styleable.SlideButton_calvizo_onBackgroundResId);
        } else {
            int onBackgroundResId = set.getAttributeResourceValue(null, "onBackgroundResId", 0);
            if (onBackgroundResId != 0) {
                onBackgroundDrawable = resources.getDrawable(onBackgroundResId);
            }
        }
        if (onBackgroundDrawable == null) {
            throw new IllegalStateException("onBackgroundResId is not set.");
        } else {
            return onBackgroundDrawable;
        }
    }

    private Drawable getOffBackgroundDrawable(AttributeSet set, Resources resources, TypedArray a) {
        Drawable offBackgroundDrawable = null;
        if (a.hasValue(R.styleable.SlideButton_calvizo_offBackgroundResId)) {
            offBackgroundDrawable = a.getDrawable(R.styleable.SlideButton_calvizo_offBackgroundResId);
        } else {
            int offBackgroundResId = set.getAttributeResourceValue(null, "offBackgroundResId", 0);
            if (offBackgroundResId != 0) {
                offBackgroundDrawable = resources.getDrawable(offBackgroundResId);
            }
        }
        if (offBackgroundDrawable == null) {
            throw new IllegalStateException("offBackgroundResId is not set.");
        } else {
            return offBackgroundDrawable;
        }
    }

    /**
     * Resets the slider to the end for the current state on every measure pass, replacing any
     * dragged position. Example: width 120 and slider 40 put an unchecked slider at 80.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 自分で設定したサイズが取得される.
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();

        if (isChecked()) {
            mSliderPosition = 0;
        } else {
            mSliderPosition = mWidth - mSliderWidth;
        }
    }

    /**
     * super.draw is not called, so only what is painted here appears.
     */
    @Override
    public void draw(Canvas canvas) {
        int x = 0;
        // While the Scroller runs, x is its current animated value and invalidate schedules the
        // next frame; once finished, the stored mSliderPosition is used.
        if (mScroller.isFinished()) {
            x = mSliderPosition;
        } else {
            mScroller.computeScrollOffset();
            x = mScroller.getCurrX();
            invalidate();
        }

        // The on and off tracks meet at the slider's center. Example: x 80 and slider width 40
        // give 100, so on spans up to 100 and off from 100 to mWidth.
        int right = x + mSliderWidth / 2;
        if (isEnabled()) {
            // getBounds() returns the drawable's own Rect. setBounds updates these cached rects
            // in place and lets the drawable recompute what it paints.
            mOnBackgroundDrawable.setBounds(mOnBackgroundRect.left, mOnBackgroundRect.top,
                    right, mHeight);
            mOffBackgroundDrawable.setBounds(right, mOffBackgroundRect.top, mWidth, mHeight);

            mOffBackgroundDrawable.draw(canvas);
            mOnBackgroundDrawable.draw(canvas);
        } else {
            mDisabledOnBackgroundDrawable.setBounds(mDisabledOnBackgroundRect.left,
                    mDisabledOnBackgroundRect.top, right, mHeight);
            mDisabledOffBackgroundDrawable.setBounds(right, mDisabledOffBackgroundRect.top,
                    mWidth, mHeight);

            mDisabledOffBackgroundDrawable.draw(canvas);
            mDisabledOnBackgroundDrawable.draw(canvas);
        }

        // Whichever is drawn second covers the other.
        if (mIsTextOnTop) {
            drawSlider(canvas, x);
            drawText(canvas);
        } else {
            drawText(canvas);
            drawSlider(canvas, x);
        }
    }

    /**
     * The dragged image takes precedence over the enabled or disabled choice while mMode is
     * DRAGGING; each image is stretched from x to x + mSliderWidth and down to mHeight.
     */
    private void drawSlider(Canvas canvas, int x) {
        if (mMode == DRAGGING) {
            mDraggedSliderDrawable.setBounds(x, mDraggedSliderRect.top, x + mSliderWidth, mHeight);

            mDraggedSliderDrawable.draw(canvas);
        } else {
            if (isEnabled()) {
                mSliderDrawable.setBounds(x, mSliderRect.top, x + mSliderWidth, mHeight);

                mSliderDrawable.draw(canvas);
            } else {
                mDisabledSliderDrawable.setBounds(x, mDisabledSliderRect.top, x + mSliderWidth,
                        mHeight);

                mDisabledSliderDrawable.draw(canvas);
            }
        }
    }

    /**
     * isSliderState is true when the slider's center is left of the middle; the on text then uses
     * its checked paint, and otherwise the off text does.
     */
    private void drawText(Canvas canvas) {
        boolean isSliderOn = isSliderState();
        if (mOnText != null) {
            canvas.drawText(mOnText,
                    mWidth / 4 - mOnTextWidth,
                    mHeight / 2 - mOnTextHeight,
                    isSliderOn ? mOnCheckedTextPaint : mOnTextPaint);
        }
        if (mOffText != null) {
            canvas.drawText(mOffText,
                    mWidth * 3 / 4 - mOffTextWidth,
                    mHeight / 2 - mOnTextHeight,
                    !isSliderOn ? mOffCheckedTextPaint : mOffTextPaint);
        }
    }

    /**
     * Returns false when disabled so the touch is not consumed; otherwise every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The view's drawing rectangle is the hit area used on release to tell whether the finger
        // is still inside.
        Rect bounds = new Rect();
        getDrawingRect(bounds);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mPrevX = event.getX();
            mStartSliderPosition = event.getX();
            // Strict comparisons: a press exactly on the slider's left or right edge counts as a
            // background touch.
            if (mSliderPosition < mPrevX && mPrevX < mSliderPosition + mSliderWidth) {
                mMode = TOUCHED_SLIDER;
            } else {
                mMode = TOUCHED;
            }
            // The move branch does not invalidate, so this periodic redraw is what keeps the
            // slider following the finger.
            startDrawing();
            break;

        case MotionEvent.ACTION_MOVE:
            // A touch that began off the slider never moves it.
            if (mMode != TOUCHED) {
                // 左右どちらの方向への移動量も判定する
                if (Math.abs(mStartSliderPosition - event.getX()) >= IGNORED_DRAG_DISTANCE) {
                    // スライダーをドラッグした
                    mMode = DRAGGING;
                } else {
                    // Returning within the threshold sets TOUCHED_SLIDER again, so a release there
                    // is handled as a tap rather than a drag.
                    mMode = TOUCHED_SLIDER;
                }
                // Stop the scrolling.
                if (!mScroller.isFinished()) {
                    // Stopping the animation makes draw read the finger-driven mSliderPosition
                    // instead of the Scroller's position.
                    mScroller.abortAnimation();
                }
                float x = event.getX();
                // Moves by the change since the last event. Example: slider at 80, finger from 110
                // to 95 gives -15, and the slider goes to 65.
                float dx = x - mPrevX;
                mPrevX = x;
                mSliderPosition = (int) (mSliderPosition + dx);

                // Clamped to the track: 0 at the left end and mWidth - mSliderWidth at the right.
                if (mSliderPosition < 0) {
                    mSliderPosition = 0;
                } else {
                    int maxPosition = mWidth - mSliderWidth;
                    if (mSliderPosition > maxPosition) {
                        mSliderPosition = maxPosition;
                    }
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            switch (mMode) {
            case TOUCHED:
                // 背景をスライダーがない部分にタッチした
                switch (mTouchMode) {
                case TOUCH_MODE_SLIDER:
                    // do nothing
                    break;

                // A tap off the slider flips the state if released inside the view; outside, the
                // current state is re-applied, which animates the slider back to its end.
                case TOUCH_MODE_BACKGROUND:
                case TOUCH_MODE_TOGGLE:
                    // setCheckedを呼び出すことでonCheckedChangedイベントが呼び出される
                    setCheckedInBounds(bounds, event);
                    break;
                }
                break;

            case TOUCHED_SLIDER:
                switch (mTouchMode) {
                // In these modes a tap on the slider also flips the state.
                case TOUCH_MODE_SLIDER:
                case TOUCH_MODE_TOGGLE:
                    setCheckedInBounds(bounds, event);
                    break;

                case TOUCH_MODE_BACKGROUND:
                    // A tap on the slider released inside snaps to the half holding its center,
                    // after any nudge below the threshold; released outside, it returns to the
                    // current state.
                    if (isInBounds(bounds, event)) {
                        setChecked(isSliderState());
                    } else {
                        setChecked(isChecked());
                    }
                    break;
                }
                break;

            case DRAGGING:
                // A drag ends by snapping to the half holding the slider's center. Example: width
                // 120, slider 40 at 30 gives 30 * 2 + 40 = 100 < 120, so checked.
                if (isSliderState()) {
                    setChecked(true);
                } else {
                    setChecked(false);
                }
                break;
            }
            // Resetting the mode lets the redraw loop stop once the Scroller also finishes.
            mMode = NONE;
            break;

        case MotionEvent.ACTION_CANCEL:
            // Cancel snaps by position in the same way as a drag, whatever the touch began as.
            setChecked(isSliderState());
            mMode = NONE;
            break;
        }
        return true;
    }

    /** OFF状態かON状態か */
    private boolean isSliderState() {
        // Compares the doubled center with the width to avoid division. Example: width 120, slider
        // 40: position 39 gives 118, true; position 40 gives 120, false.
        return (mSliderPosition * 2 + mSliderWidth) < mWidth;
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        // Cutting the scroll short makes isFinished true, so draw shows the final position at
        // once.
        if (!animate) {
            // スクロールを中断
            mScroller.forceFinished(true);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // mScroller is null while the CompoundButton constructor calls this and whenever init had
        // no attribute set; then only the checked flag changes.
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // Scrolls from the current position toward 0 when checked or mWidth - mSliderWidth
            // when unchecked, with the Scroller's default duration. Example: width 120, slider 40
            // at 80, checked true scrolls by -80 to 0.
            if (checked) {
                mScroller.startScroll(mSliderPosition, 0, -mSliderPosition, 0);
            } else {
                mScroller.startScroll(mSliderPosition, 0, mWidth - mSliderWidth
                        - mSliderPosition, 0);
            }
            mScroller.computeScrollOffset();
            // mSliderPosition takes the target at once, while draw keeps following the Scroller
            // until it finishes.
            mSliderPosition = mScroller.getFinalX();
        }
    }

    public void setTextOnTop(boolean isTextOnTop) {
        mIsTextOnTop = isTextOnTop;
    }

    public void setSliderWidth(int sliderWidth) {
        // mSliderPosition is recomputed only by the next onMeasure or setChecked, so until then it
        // can lie past the new right end.
        mSliderWidth = sliderWidth;
    }

    public void setInterval(int interval) {
        // Read at every repost, so a running loop uses the new delay from its next run.
        mInterval = interval;
    }

    public void setSliderTouchMode(int touchMode) {
        if (touchMode != TOUCH_MODE_BACKGROUND
                && touchMode != TOUCH_MODE_SLIDER
                && touchMode != TOUCH_MODE_TOGGLE) {
            mTouchMode = TOUCH_MODE_BACKGROUND;
        } else {
            mTouchMode = touchMode;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A pending redraw runnable sees the null handler and stops without reposting; the next
        // ACTION_DOWN starts a new loop.
        if (visibility != View.VISIBLE) {
            mHandler = null;
        }
    }

    private void startDrawing() {
        // Only one loop at a time: the runnable invalidates every mInterval milliseconds and ends
        // once the Scroller is finished and mMode is NONE.
        if (mHandler == null) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        if (mScroller == null) {
                            return;
                        }
                        SlideButton.this.invalidate();
                        if (mScroller.isFinished() && mMode == NONE) {
                            mHandler = null;
                        } else {
                            mHandler.postDelayed(this, mInterval);
                        }
                    }
                }
            };

            // new Handler() binds to the looper of the calling thread, here the one delivering
            // touch events.
            mHandler = new Handler();
            mHandler.postDelayed(runnable, mInterval);
        }
    }

    private Drawable createDisabledDrawable(Drawable source) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the image grey; mutate keeps the color filter off other drawables
        // loaded from the same resource. The same object is returned, now filtered.
        colorMatrix.setSaturation(0);
        source.mutate().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        return source;
    }

    private boolean isInBounds(Rect bounds, MotionEvent event) {
        // The float coordinates are truncated to int before the containment test.
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    private void setCheckedInBounds(Rect bounds, MotionEvent event) {
        // Toggles when released inside; otherwise re-applies the current state, which animates the
        // slider back to its end.
        if (isInBounds(bounds, event)) {
            setChecked(!isChecked());
        } else {
            setChecked(isChecked());
        }
    }
}
