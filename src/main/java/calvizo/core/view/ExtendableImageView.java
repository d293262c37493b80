/*
 * Shows an image that can be panned with one finger, pinch-zoomed with two, and stepped through
 * preset zoom levels by double tap. All of this is done by editing one Matrix that is applied
 * through setImageMatrix. onTouchEvent translates or scales mMatrix and records the last finger
 * motion as mSpeed. After the fingers lift, a Handler loop started in initView calls redraw every
 * mInterval milliseconds, which keeps sliding the image with a decaying speed. Both paths end in
 * correctPosition, which clamps the scale to the min/max ratios and the translation to the image
 * edges. onMeasure fits the bitmap given to setImageBitmap into the measured size and makes that
 * fit scale the first double-tap stage.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.R;

public class ExtendableImageView extends ImageView {
    /** A constant of touch event. */
    public static final int ACTION_MASK = 0x000000FF;
    /** A constant of touch event. */
    public static final int ACTION_POINTER_DOWN = 5;
    /** A constant of touch event. */
    public static final int ACTION_POINTER_UP = 6;
    /**
     * Factor mSpeed is multiplied by on each inertia tick; with 0.8 a 10 px step becomes 8, 6.4,
     * 5.12 and so on until it drops below 1 and is zeroed.
     */
    private static final float DEFAULT_DECREASE_RATIO = 0.8f;
    /**
     * Milliseconds between inertia ticks posted on mHandler.
     */
    private static final int DEFAULT_INTERVAL = 20;
    /**
     * Upper and lower bounds enforced by correctPosition; onMeasure widens them if the fit scale
     * falls outside.
     */
    private static final float DEFAULT_MAX_SCALE_RATIO = 5.0f;
    private static final float DEFAULT_MIN_SCALE_RATIO = 1.0f;
    /**
     * MODE_NONE means no finger is down and inertia may run, MODE_ONE_POINT is a one-finger drag,
     * and MODE_TWO_POINT is a pinch.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE_POINT = 1;
    private static final int MODE_TWO_POINT = 2;
    /**
     * Reflective handles to MotionEvent.getX(int) and getY(int), resolved in initView; getEventX
     * and getEventY fall back to getX() and getY() if invoking them fails.
     */
    private Method getXMethod;
    private Method getYMethod;
    /**
     * Owner of the inertia loop; the posted Runnable re-posts itself only while this field is
     * non-null.
     */
    private Handler mHandler = null;
    /**
     * The single transform for the image; gestures, inertia steps, corrections and the fit all
     * write here before setImageMatrix pushes it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Finger distance at the previous two-point event; each move scales by the current distance
     * divided by this one.
     */
    private float mPreviousDist;
    /**
     * Midpoint between the two fingers, used as the pinch pivot and as the pivot when
     * correctPosition resets an out-of-range scale.
     */
    private final PointF mMiddlePoint = new PointF();
    private float mCurrentRatio = 1.0f;
    private Bitmap mBitmap;
    /**
     * Last touch point, or the two-finger midpoint, in view coordinates; move deltas are measured
     * from it.
     */
    private final PointF mPreviousPoint = new PointF();
    /**
     * Movement of the last move event in pixels; redraw keeps translating by it after the fingers
     * lift, decaying it on each tick.
     */
    private PointF mSpeed = new PointF();
    private float mDecreaseRatio = DEFAULT_DECREASE_RATIO;
    private int mInterval = DEFAULT_INTERVAL;
    private float mMinScaleRatio = DEFAULT_MIN_SCALE_RATIO;
    private float mMaxScaleRatio = DEFAULT_MAX_SCALE_RATIO;
    private int mMode = MODE_NONE;
    /**
     * Current stage in mDoubleTapScales; each double tap advances it and wraps it to 0 after the
     * last stage.
     */
    private int mDoubleTapScaleIndex = 0;
    private float[] mDoubleTapScales = { 1.0f, 2.0f, 3.0f };
    /**
     * Time of the last single-tap down; a new down less than mDoubleTapInterval ms later counts as
     * a double tap.
     */
    private long mPreviousTapDownTime = 0;
    private long mDoubleTapInterval = 250;
    /**
     * Size of the fitted image in pixels, set by onMeasure; while it is 0, correctPosition uses
     * the view's own size.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * Without attributes initView keeps the default ratios and interval.
     */
    public ExtendableImageView(final Context context) {
        super(context);
        initView(null);
    }

    public ExtendableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ExtendableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Each of the four tuning values comes from the styleable attribute if present, otherwise from
     * an unprefixed attribute of the same plain name, otherwise from the default.
     */
    private void initView(final AttributeSet attributeSet) {

        // MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix; other
        // scale types would ignore mMatrix.
        setScaleType(ScaleType.MATRIX);

        if (attributeSet != null) {
            TypedArray typedArray = null;
            try {
                typedArray = getContext().obtainStyledAttributes(attributeSet,
                        R.styleable.ExtendableImageView);

                // set interval
                if (typedArray.hasValue(R.styleable.ExtendableImageView_calvizo_interval)) {
                    mInterval = typedArray.getInt(
                            R.styleable.ExtendableImageView_calvizo_interval, DEFAULT_INTERVAL);
                }
                else {
                    // Fallback reads an attribute with no namespace, such as interval="30" written
                    // without a prefix.
                    mInterval = attributeSet.getAttributeIntValue(null, "interval",
                            DEFAULT_INTERVAL);
                }

                // set decreaseRatio
                if (typedArray.hasValue(R.styleable.ExtendableImageView_calvizo_decreaseRatio)) {
                    mDecreaseRatio = typedArray.getFloat(
                            R.styleable.ExtendableImageView_calvizo_decreaseRatio,
                            DEFAULT_DECREASE_RATIO);
                }
                else {
                    mDecreaseRatio = attributeSet.getAttributeFloatValue(null, "decreaseRatio",
                            DEFAULT_DECREASE_RATIO);
                }

                // set minScaleRatio
                if (typedArray.hasValue(R.styleable.ExtendableImageView_calvizo_minScaleRatio)) {
                    mMinScaleRatio = typedArray.getFloat(
                            R.styleable.ExtendableImageView_calvizo_minScaleRatio,
                            DEFAULT_MIN_SCALE_RATIO);
                }
                else {
                    mMinScaleRatio = attributeSet.getAttributeFloatValue(null, "minScaleRatio",
                            DEFAULT_MIN_SCALE_RATIO);
                }

                // set maxScaleRatio
                if (typedArray.hasValue(R.styleable.ExtendableImageView_calvizo_maxScaleRatio)) {
                    mMaxScaleRatio = typedArray.getFloat(
                            R.styleable.ExtendableImageView_calvizo_maxScaleRatio,
                            DEFAULT_MAX_SCALE_RATIO);
                }
                else {
                    mMaxScaleRatio = attributeSet.getAttributeFloatValue(null, "maxScaleRatio",
                            DEFAULT_MAX_SCALE_RATIO);
                }
            }
            finally {
                if (typedArray != null) {
                    // The TypedArray must be recycled once read; the finally block does this even
                    // if a lookup throws.
                    typedArray.recycle();
                }
            }
        }

        // The loop starts here at construction; onWindowVisibilityChanged later stops and restarts
        // it.
        startInertia();

        try {
            // If either method cannot be found, construction fails with an IllegalStateException
            // wrapping the lookup error.
            getXMethod = MotionEvent.class.getMethod("getX", new Class[] { int.class });
            getYMethod = MotionEvent.class.getMethod("getY", new Class[] { int.class });
        }
        catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new Handler is created only when mHandler is null, so a repeated call while the field is
     * set adds no loop. The Runnable checks the field before and after redraw and stops re-posting
     * once the field is null.
     */
    private void startInertia() {
        if (mHandler == null) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        redraw();
                        if (mHandler != null) {
                            mHandler.postDelayed(this, mInterval);
                        }
                    }
                }
            };

            // new Handler() binds to the Looper of the thread calling startInertia, so redraw runs
            // on that thread.
            mHandler = new Handler();
            mHandler.postDelayed(runnable, mInterval);
        }
    }

    /**
     * Reads the x of the given pointer index; if the reflective call throws, for example because
     * the index exceeds the pointer count, it returns the first pointer's x.
     */
    private float getEventX(final MotionEvent event, final int index) {
        if (getXMethod != null) {
            try {
                Object object;
                object = getXMethod.invoke(event, Integer.valueOf(index));
                return ((Float) object).floatValue();
            }
            catch (final Exception e) {
                // fall back to the first pointer's coordinate
            }
        }

        return event.getX();
    }

    /**
     * Same lookup as getEventX for the y coordinate, with the same fallback to the first pointer.
     */
    private float getEventY(final MotionEvent event, final int index) {
        if (getYMethod != null) {
            try {
                Object object;
                object = getYMethod.invoke(event, Integer.valueOf(index));
                return ((Float) object).floatValue();
            }
            catch (final Exception e) {
                // fall back to the first pointer's coordinate
            }
        }

        return event.getY();
    }

    /**
     * Re-draws image view components according to <code>mPreviousPoint</code> and <code>mSpeed</code>.
     */
    private void redraw() {
        // Coasts only while no finger is down; during a gesture onTouchEvent owns the matrix.
        if (mMode == MODE_NONE) {
            // mPreviousPoint advances by the undecayed speed, while the matrix below moves by the
            // decayed one.
            mPreviousPoint.set(mPreviousPoint.x + mSpeed.x, mPreviousPoint.y + mSpeed.y);

            mSpeed.set(mSpeed.x * mDecreaseRatio, mSpeed.y * mDecreaseRatio);
            // Speeds inside (-1, 1) are zeroed so the coast ends instead of shrinking forever; for
            // example, 1.2 * 0.8 = 0.96 becomes 0.
            if ((-1 < mSpeed.x) && (mSpeed.x < 1)) {
                mSpeed.x = 0;
            }
            if ((-1 < mSpeed.y) && (mSpeed.y < 1)) {
                mSpeed.y = 0;
            }

            // Even at zero speed each tick clamps and pushes the matrix, so the image is
            // re-corrected every mInterval ms.
            mMatrix.postTranslate(mSpeed.x, mSpeed.y);
            correctPosition();
            setImageMatrix(mMatrix);
        }
    }

    /**
     * Corrects image view position.
     */
    private void correctPosition() {
        // Only the x scale is read, because every write to mMatrix in this class scales x and y
        // equally.
        final float[] values = new float[9];
        mMatrix.getValues(values);
        float left = values[Matrix.MTRANS_X];
        float top = values[Matrix.MTRANS_Y];
        float scale = values[Matrix.MSCALE_X];

        boolean isScaleValueChanged = false;
        boolean isMatrixValueChanged = false;

        // Check scale ratio. If invalid scale ratio is set, set valid ratio.
        if (scale < mMinScaleRatio) {
            scale = mMinScaleRatio;
            isScaleValueChanged = true;
        }
        else if (scale > mMaxScaleRatio) {
            scale = mMaxScaleRatio;
            isScaleValueChanged = true;
        }

        // If image view scaling is needed, set scale ratio.
        if (isScaleValueChanged) {
            // setScale around the pinch midpoint discards the old translation. values is re-read
            // so the new scale is written back below, while left and top still hold the
            // translation from before the clamp.
            mMatrix.setScale(scale, scale, mMiddlePoint.x, mMiddlePoint.y);
            mMatrix.getValues(values);
        }

        // Base image view width & height.
        float viewWidth;
        // The image edges use the fitted image size from onMeasure when known, otherwise the view
        // size.
        if (mScreenWidth == 0) {
            viewWidth = getWidth();
        }
        else {
            viewWidth = mScreenWidth;
        }
        float viewHeight;
        if (mScreenHeight == 0) {
            viewHeight = getHeight();
        }
        else {
            viewHeight = mScreenHeight;
        }

        // Right and bottom coordinates of the scaled image.
        final float right = left + viewWidth * scale;
        final float bottom = top + viewHeight * scale;

        // Move image to the origin if it is at the first double tap scale.
        if (Float.compare(scale, mDoubleTapScales[0]) == 0) {
            if (left != 0) {
                left = 0;
                isMatrixValueChanged = true;
            }
            if (top != 0) {
                top = 0;
                isMatrixValueChanged = true;
            }
        }
        // If scale ratio is lower than the first double tap scale, keep image inside the view.
        else if (scale < mDoubleTapScales[0]) {
            // Smaller than the fit, the whole image is kept inside. Example: width 400, scale 0.5,
            // left 300 gives right 500 > 400, so left becomes 400 * 0.5 = 200 and the right edge
            // lands at 400.
            if (right > viewWidth) {
                left = viewWidth * (1 - scale);
                isMatrixValueChanged = true;
            }
            if (left < 0) {
                left = 0;
                isMatrixValueChanged = true;
            }
            if (bottom > viewHeight) {
                top = viewHeight * (1 - scale);
                isMatrixValueChanged = true;
            }
            if (top < 0) {
                top = 0;
                isMatrixValueChanged = true;
            }
        }
        // If scale ratio is greater than the first double tap scale, correct coordinate of side of image view.
        else {
            // Larger than the fit, no gap may show at either edge. Example: width 400, scale 2,
            // left -900 gives right -100 < 400, so left becomes 400 * (1 - 2) = -400 and the right
            // edge lands at 400.
            if (left > 0) {
                left = 0;
                isMatrixValueChanged = true;
            }
            else if (right < viewWidth) {
                left = viewWidth * (1 - scale);
                isMatrixValueChanged = true;
            }
            if (top > 0) {
                top = 0;
                isMatrixValueChanged = true;
            }
            else if (bottom < viewHeight) {
                top = viewHeight * (1 - scale);
                isMatrixValueChanged = true;
            }
        }

        // If coordinate is incorrect, reset matrix.
        if (isMatrixValueChanged == true) {
            values[Matrix.MTRANS_X] = left;
            values[Matrix.MTRANS_Y] = top;
            mMatrix.setValues(values);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Masking keeps only the action code, so a second finger's down arrives as
        // ACTION_POINTER_DOWN whatever its pointer index.
        final int action = event.getAction() & ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final long currentTapDownTime = System.currentTimeMillis();

                // Handle double tap.
                if ((currentTapDownTime - mPreviousTapDownTime) < mDoubleTapInterval) {
                    // Zeroing the stored time makes a third quick tap start a new single tap
                    // rather than another double tap.
                    mPreviousTapDownTime = 0;
                    mDoubleTapScaleIndex++;

                    // If last index is arrived, reset scale ratio to the first stage and set position start.
                    if (mDoubleTapScaleIndex >= mDoubleTapScales.length) {
                        // Past the last stage, the zoom wraps to stage 0 with the image at the
                        // origin.
                        mDoubleTapScaleIndex = 0;

                        // Reset to start point.
                        final float[] values = new float[9];
                        mMatrix.getValues(values);
                        values[Matrix.MTRANS_X] = 0;
                        values[Matrix.MTRANS_Y] = 0;
                        mMatrix.setValues(values);

                        // Scaling.
                        final float scale = mDoubleTapScales[mDoubleTapScaleIndex];
                        mMatrix.setScale(scale, scale);
                    }
                    else {
                        final float scale = mDoubleTapScales[mDoubleTapScaleIndex];
                        // Scaling.
                        mMatrix.setScale(scale, scale, event.getX(), event.getY());
                    }
                }
                else {
                    mPreviousTapDownTime = currentTapDownTime;
                    // A new single touch stops any coasting and makes this point the drag origin.
                    mSpeed.set(0, 0);
                    mPreviousPoint.set(event.getX(), event.getY());
                    mMode = MODE_ONE_POINT;
                }

                break;
            case ACTION_POINTER_DOWN:
                mPreviousDist = getPointsDist(event);
                // Fingers 10 px or closer are not treated as a pinch; the drag continues, rebased
                // to the first pointer.
                if (mPreviousDist > 10f) {
                    // Rebasing mPreviousPoint to the midpoint keeps the next move from jumping by
                    // the finger-to-midpoint offset.
                    updateMiddlePoint(mPreviousPoint, event);
                    mMode = MODE_TWO_POINT;
                }
                else {
                    mPreviousPoint.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                PointF point = null;
                if (mMode == MODE_ONE_POINT) {// move
                    point = new PointF(event.getX(), event.getY());
                }
                else if (mMode == MODE_TWO_POINT) {
                    // translate
                    point = new PointF();
                    updateMiddlePoint(point, event);
                }
                else {
                    // With no gesture in progress, the event is not consumed and the clamp and
                    // matrix push below are skipped.
                    return false;
                }

                final float translateX = point.x - mPreviousPoint.x;
                final float translateY = point.y - mPreviousPoint.y;
                // Panning follows the finger or the two-finger midpoint, whichever the mode
                // tracks.
                mMatrix.postTranslate(translateX, translateY);

                // scale
                if (mMode == MODE_TWO_POINT) {
                    final float currentDist = getPointsDist(event);
                    updateMiddlePoint(mMiddlePoint, event);
                    // The ratio is relative to the previous event; fingers moving from 100 to 120
                    // px apart scale by 1.2 around the midpoint, and 120 becomes the new baseline.
                    final float ratio = currentDist / mPreviousDist;
                    mCurrentRatio *= ratio;
                    mPreviousDist = currentDist;
                    mMatrix.postScale(ratio, ratio, mMiddlePoint.x, mMiddlePoint.y);
                }

                // This event's delta becomes the fling speed that redraw uses once the fingers
                // lift.
                mSpeed = new PointF(point.x - mPreviousPoint.x, point.y - mPreviousPoint.y);
                mPreviousPoint.set(point.x, point.y);
                break;
            case ACTION_POINTER_UP:
                // Lifting either of two fingers ends the gesture; the remaining finger does not
                // drag again until a new down.
                mMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                mMode = MODE_NONE;
                break;
        }

        // Every handled event ends by clamping and pushing the matrix.
        correctPosition();

        setImageMatrix(mMatrix);

        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1; with one pointer, both reads fall back to the
     * first pointer, giving 0.
     */
    private float getPointsDist(final MotionEvent event) {
        final float x = getEventX(event, 0) - getEventX(event, 1);
        final float y = getEventY(event, 0) - getEventY(event, 1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into the given point, so callers can fill a field
     * instead of allocating.
     */
    private void updateMiddlePoint(final PointF point, final MotionEvent event) {
        point.set((getEventX(event, 0) + getEventX(event, 1)) / 2,
                (getEventY(event, 0) + getEventY(event, 1)) / 2);
    }

    /**
     * Sets a list of stages used to zoom in each time you double tap on the image view.
     * The list of stages is a float array with all double tap points on the zoom interval, given in increasing order.
     * @param scales the list of stages as float array
     */
    public void setDoubleTapScales(final float[] scales) {
        // The array is stored by reference. onMeasure writes the fit scale into element 0 of this
        // same array, and correctPosition uses element 0 to choose between the fitted and zoomed
        // clamping rules.
        this.mDoubleTapScales = scales;
    }

    /**
     * Sets the maximum interval in which double taps are considered as intended.
     * @param interval the max interval uses to check if two taps were intended as a single double-tap event.
     */
    public void setDoubleTapInterval(final long interval) {
        // In milliseconds; compared against the gap between consecutive single-tap downs.
        this.mDoubleTapInterval = interval;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE restarts the inertia loop; any other state nulls mHandler, so the Runnable stops
        // re-posting itself.
        if (visibility == View.VISIBLE) {
            startInertia();
        }
        else {
            mHandler = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * It should always call when this view is disposed.
     */
    private void dispose() {
        // Ends the inertia loop through the same null check that the startInertia Runnable makes.
        mHandler = null;
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Kept for onMeasure, which needs the bitmap size to compute the fit scale.
        this.mBitmap = bitmap;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fits the bitmap by the smaller of the width and height ratios. Example: a 1000x500
        // bitmap in a 500x600 view gives 0.5 and 1.2, so 0.5 is used and the image spans 500x250.
        if (mBitmap != null) {
            final int height = getMeasuredHeight();
            final int width = getMeasuredWidth();

            final int bitmapWidth = mBitmap.getWidth();
            final int bitmapHeight = mBitmap.getHeight();

            float adjustWidthScale;
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                if (width > 1 && height > 1) {
                    adjustWidthScale = (float) width / (float) bitmapWidth;
                    final float adjustHeightScale = (float) height / (float) bitmapHeight;
                    if (adjustWidthScale > adjustHeightScale) {
                        adjustWidthScale = adjustHeightScale;
                    }
                }
                else if (width > 1) {
                    adjustWidthScale = (float) width / (float) bitmapWidth;
                }
                else if (height > 1) {
                    adjustWidthScale = (float) height / (float) bitmapHeight;
                }
                else {
                    adjustWidthScale = -1f;
                }

                if (adjustWidthScale > 0) {
                    // Widens the min or max ratio so that correctPosition does not clamp the fit
                    // scale away.
                    if (adjustWidthScale < mMinScaleRatio) {
                        mMinScaleRatio = adjustWidthScale;
                    }
                    else if (adjustWidthScale > mMaxScaleRatio) {
                        mMaxScaleRatio = adjustWidthScale;
                    }

                    if (mDoubleTapScales.length > 0) {
                        mDoubleTapScales[0] = adjustWidthScale;
                    }

                    // These become the base size that correctPosition uses for its edges in place
                    // of the view size.
                    mScreenWidth = (int) (mBitmap.getWidth() * adjustWidthScale);
                    mScreenHeight = (int) (mBitmap.getHeight() * adjustWidthScale);

                    // Every measure pass with a usable size resets any zoom or pan to the fitted
                    // state.
                    mMatrix.setScale(adjustWidthScale, adjustWidthScale);
                    setImageMatrix(mMatrix);
                }
            }
        }
    }
}
