package calvizo.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.R;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.ViewUtil;

/**
 * ImageViewにシャドウ機能を追加したクラスです。
 */
public class ShadowImageView extends ImageView {
  private static final int MEASURED_STATE_MASK = 0xff000000;
  private static final int MEASURED_STATE_TOO_SMALL = 0x01000000;
  private static final int VIEW_LAYER_TYPE_SOFTWARE = 1;
  Drawable mDrawable;
  Paint mShadowPaint;
  int mShadowWidth = 15;
  int mShadowColor = 0xff000000;
  float mShadowRadius = 6f;
  float mShadowDx = 10f;
  float mShadowDy = 10f;
  boolean mAdjustViewBoundsCompat;
  int mDrawableHeight;
  int mDrawableWidth;
  Matrix mDrawMatrix;
  boolean mAdjustViewBounds;
  int mPaddingTop;
  int mPaddingLeft;
  int mPaddingBottom;
  int mPaddingRight;
  boolean mCropToPadding;
  private final int mMaxWidth = Integer.MAX_VALUE;
  private final int mMaxHeight = Integer.MAX_VALUE;
  private Matrix mCanvasMatrix;

  /**
   * Creates an instance of ShadowImageView.
   * 
   * @param context the context
   * @see android.widget.ImageView#ImageView(Context)
   */
  public ShadowImageView(Context context) {
    super(context);
    setShadowPadding();
    mCanvasMatrix = new Matrix();
  }

  /**
   * Creates an instance of ShadowImageView.
   * 
   * @param context the context
   * @param attrs the attribute set
   * @see android.widget.ImageView#ImageView(Context, AttributeSet)
   */
  public ShadowImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setShadowParams(attrs);
    setShadowPadding();
    mCanvasMatrix = new Matrix();
  }

  /**
   * Creates an instance of ShadowImageView.
   * 
   * @param context the context
   * @param attrs the attribute set
   * @param defStyle the default style
   * @see android.widget.ImageView#ImageView(Context, AttributeSet, int)
   */
  public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setShadowParams(attrs);
    setShadowPadding();
    // Only this constructor sets the compat flag; the other two leave it false. When true, an
    // aspect-adjusted size is not clamped again to the parent's spec, so it can exceed an AT_MOST
    // limit.
    mAdjustViewBoundsCompat = context.getApplicationInfo().targetSdkVersion <= 17;
    mCanvasMatrix = new Matrix();
  }

  /**
   * Reads the shadow parameters from the attribute set.
   * 
   * @param attrs the attribute set
   */
  protected void setShadowParams(AttributeSet attrs) {
    Resources res = getResources();
    TypedArray array = null;
    if (attrs != null) {
      try {
        array = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowImageView);

        // mShadowWidth
        if (array.hasValue(R.styleable.ShadowImageView_calvizo_shadowWidth)) {
          mShadowWidth = array.getDimensionPixelSize(R.styleable.ShadowImageView_calvizo_shadowWidth, 15);
        } else {
          setShadowWidth(ViewUtil.getAttributeInteger(res, attrs, null, "shadowWidth", -1));
        }

        // mShadowColor
        if (array.hasValue(R.styleable.ShadowImageView_calvizo_shadowColor)) {
          mShadowColor = array.getInt(R.styleable.ShadowImageView_calvizo_shadowColor, 0xff000000);
        } else {
          setShadowColor(ViewUtil.getAttributeInteger(res, attrs, null, "shadowColor", -1));
        }

        // mShadowRadius
        if (array.hasValue(R.styleable.ShadowImageView_calvizo_shadowRadius)) {
          mShadowRadius = array.getDimension(R.styleable.ShadowImageView_calvizo_shadowRadius, 6f);
        } else {
          setShadowRadius(ViewUtil.getAttributeDimension(res, attrs, null, "shadowRadius", -1f));
        }

        // mShadowDx
        if (array.hasValue(R.styleable.ShadowImageView_calvizo_shadowDx)) {
          mShadowDx = array.getDimension(R.styleable.ShadowImageView_calvizo_shadowDx, 10f);
        } else {
          setShadowDx(ViewUtil.getAttributeDimension(res, attrs, null, "shadowDx", -1f));
        }

        // mShadowDy
        if (array.hasValue(R.styleable.ShadowImageView_calvizo_shadowDy)) {
          mShadowDy = array.getDimension(R.styleable.ShadowImageView_calvizo_shadowDy, 10f);
        } else {
          setShadowDy(ViewUtil.getAttributeDimension(res, attrs, null, "shadowDy", -1f));
        }
      } finally {
        if (array != null) {
          array.recycle();
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mDrawable == null) {
      return; // nothing to draw
    }

    if (mDrawableWidth == 0 || mDrawableHeight == 0) {
      return; // nothing to draw (empty intrinsic size)
    }

    mDrawMatrix = getImageMatrix();
    if (mDrawMatrix == null && mPaddingTop == 0 && mPaddingLeft == 0) {
      mDrawable.draw(canvas);
    } else {
      int saveCount = canvas.getSaveCount();
      canvas.save();
      // Drawing goes through the canvas matrix, which starts at the padding offset and adds the
      // image matrix, so the shadow rectangle and the drawable share one origin.
      canvas.translate(mPaddingLeft, mPaddingTop);
      if (mDrawMatrix != null) {
        canvas.concat(mDrawMatrix);
      }
      // The scale factors are read from the combined canvas matrix; index 0 is the x scale and
      // index 4 the y scale of the 3x3 matrix.
      float[] values = new float[9];
      canvas.getMatrix().getValues(values);
      float xScale = values[0];
      float yScale = values[4];
      Rect bounds = mDrawable.copyBounds();
      if (!bounds.isEmpty()) {
        float width, height;
        // The shadow is sized in device pixels. For example, a 200 px wide drawable drawn at 0.5
        // scale gives a 100 px wide shadow.
        width = mDrawable.getIntrinsicWidth() * xScale;
        height = mDrawable.getIntrinsicHeight() * yScale;
        // At scale 1 or more, the shadow fills the measured size minus the shadow width. For
        // example, a 300 px wide view with a 15 px shadow gets a 285 px wide shadow rectangle.
        if (xScale < 1.0) {
          width = width;
        } else {
          width = (float) (getMeasuredWidth() - mShadowWidth);
        }
        if (yScale < 1.0) {
          height = height;
        } else {
          height = (float) (getMeasuredHeight() - mShadowWidth);
        }
        // The matrix is read again and the scale is set to 1 while the translation is kept, so the
        // width and height above are not scaled a second time.
        canvas.getMatrix().getValues(values);
        values[0] = 1f;
        values[4] = 1f;
        mCanvasMatrix.setValues(values);
        canvas.setMatrix(mCanvasMatrix);
        // This needs mShadowPaint, which init() creates during onMeasure; a draw before the first
        // measure, or after setShadowPaint(null), would pass a null paint.
        canvas.drawRect(bounds.left, bounds.top, bounds.left + width, bounds.top + height, mShadowPaint);
        canvas.getMatrix().getValues(values);
      }
      // The original scale is restored before the drawable is drawn. This runs even when the
      // bounds are empty, and in that case no shadow is drawn.
      values[0] = xScale;
      values[4] = yScale;
      mCanvasMatrix.setValues(values);
      canvas.setMatrix(mCanvasMatrix);
      mDrawable.draw(canvas);
      // This undoes the save above and every setMatrix call made since, so later drawing sees the
      // canvas as it was before.
      canvas.restoreToCount(saveCount);
    }
  }

  public Paint getShadowPaint() {
    return mShadowPaint;
  }

  public void setShadowPaint(Paint shadowPaint) {
    mShadowPaint = shadowPaint;
  }

  public int getShadowWidth() {
    return mShadowWidth;
  }

  /**
   * A value of -1 means "not given" and leaves the field as it is. The same rule holds for every
   * shadow setter, so -1 itself can never be set.
   */
  public void setShadowWidth(int shadowWidth) {
    if (shadowWidth != -1) {
      mShadowWidth = shadowWidth;
    }
  }

  public int getShadowColor() {
    return mShadowColor;
  }

  public void setShadowColor(int shadowColor) {
    if (shadowColor != -1) {
      mShadowColor = shadowColor;
    }
  }

  public float getShadowRadius() {
    return mShadowRadius;
  }

  public void setShadowRadius(float shadowRadius) {
    if (shadowRadius != -1) {
      mShadowRadius = shadowRadius;
    }
  }

  public float getShadowDx() {
    return mShadowDx;
  }

  public void setShadowDx(float shadowDx) {
    if (shadowDx != -1) {
      mShadowDx = shadowDx;
    }
  }

  public float getShadowDy() {
    return mShadowDy;
  }

  public void setShadowDy(float shadowDy) {
    if (shadowDy != -1) {
      mShadowDy = shadowDy;
    }
  }

  /**
   * The paint and its shadow layer are created only once. Shadow values changed later do not reach
   * an existing paint unless setShadowPaint(null) is called first.
   */
  protected void init() {
    if (mShadowPaint == null) {
      mShadowPaint = new Paint();
      // Set software rendering.
      try {
        // setLayerType is looked up by reflection so this still works where the method is absent.
        // Software layering is applied because shadow layers on shape drawing need it. Any failure
        // is ignored, and logged only in debug builds.
        Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
        method.invoke(this, VIEW_LAYER_TYPE_SOFTWARE, null);
      } catch (Exception e) {
        if (ConfigUtil.isDebug()) {
          Log.w("r2core", "Failed to create an instance: " + e.getMessage());
        }
      }
      mShadowPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
    }
    // The cached padding is refreshed from the view on every measure, so it includes the shadow
    // width that setShadowPadding added.
    mPaddingTop = getPaddingTop();
    mPaddingLeft = getPaddingLeft();
    mPaddingRight = getPaddingRight();
    mPaddingBottom = getPaddingBottom();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w;
    int h;

    // We are allowed to change the views dimensions
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    float desiredAspect = 0f;
    boolean resizeWidth = false;
    boolean resizeHeight = false;

    if (mDrawable == null) {
      // If no drawable, its intrinsic size is 0.
      mDrawableWidth = -1;
      mDrawableHeight = -1;
      w = h = 0;
    } else {
      w = mDrawableWidth;
      h = mDrawableHeight;
      // A zero or unknown intrinsic size counts as 1 px, which avoids dividing by zero in the
      // aspect ratio.
      if (w <= 0) w = 1;
      if (h <= 0) h = 1;

      // We are supposed to adjust view bounds to match the aspect
      // ratio of our drawable. See if that is possible.
      if (mAdjustViewBounds) {
        resizeWidth = widthMode != MeasureSpec.EXACTLY;
        resizeHeight = heightMode != MeasureSpec.EXACTLY;

        desiredAspect = (float) w / (float) h;
      }
    }

    int pleft = mPaddingLeft;
    int pright = mPaddingRight;
    int ptop = mPaddingTop;
    int pbottom = mPaddingBottom;

    int widthSize;
    int heightSize;

    if (!resizeWidth && !resizeHeight) {
      int sw = Math.max(w + (pleft + pright), getSuggestedMinimumWidth());
      int sh = Math.max(h + (ptop + pbottom), getSuggestedMinimumHeight());

      widthSize = resolveSizeAndStateLocal(sw, widthMeasureSpec, 0);
      heightSize = resolveSizeAndStateLocal(sh, heightMeasureSpec, 0);
    } else {
      widthSize = resolveAdjustedSize(w + pleft + pright, mMaxWidth, widthMeasureSpec);
      heightSize = resolveAdjustedSize(h + ptop + pbottom, mMaxHeight, heightMeasureSpec);

      if (desiredAspect != 0f) {
        float actualHeight = heightSize - ptop - pbottom;
        float actualAspect = (widthSize - pleft - pright) / actualHeight;

        // This tolerance stops float rounding from causing a resize when the aspect ratio is
        // already correct.
        if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {
          boolean done = false;

          // Try adjusting width to be proportional to height
          if (resizeWidth) {
            // Width takes priority: when both sides may be resized, only the width is changed to
            // follow the height.
            widthSize = (int) (actualHeight * desiredAspect) + pleft + pright;
            if (!resizeHeight && !mAdjustViewBoundsCompat) {
              widthSize = resolveAdjustedSize(widthSize, mMaxWidth, widthMeasureSpec);
            }
            done = true;
          }

          // Try adjusting height to be proportional to width
          if (!done && resizeHeight) {
            int newHeight = (int) ((widthSize - pleft - pright) / desiredAspect) + ptop + pbottom;
            heightSize = !resizeWidth && !mAdjustViewBoundsCompat
                ? resolveAdjustedSize(newHeight, mMaxHeight, heightMeasureSpec) : newHeight;
          }
        }
      }
    }

    // init() runs before the size is set so that the shadow paint and the padding are ready for
    // the first onDraw.
    init();
    setMeasuredDimension(widthSize, heightSize);
  }

  /**
   * mMaxWidth and mMaxHeight are Integer.MAX_VALUE, so maxSize never limits the result here.
   */
  private int resolveAdjustedSize(int desiredSize, int maxSize, int measureSpec) {
    int result = desiredSize;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    switch (specMode) {
    case MeasureSpec.UNSPECIFIED:
     // Parent says we can be as big as we want. Just don't be larger
     // than max size imposed on ourselves.
      result = Math.min(desiredSize, maxSize);
      break;
    case MeasureSpec.AT_MOST:
      // Parent says we can be as big as we want, up to specSize.
      // Don't be larger than specSize, and don't be larger than
      // the max size imposed on ourselves.
      result = Math.min(Math.min(desiredSize, specSize), maxSize);
      break;
    case MeasureSpec.EXACTLY:
      // No choice. Do what we are told.
      result = specSize;
      break;
    }
    return result;
  }

  /**
   * Utility to reconcile a desired size and state, with constraints imposed
   * by a MeasureSpec.
   *
   * @param size The preferred size.
   * @param measureSpec The constraints imposed by the parent.
   * @param childMeasuredState The measured state whose state bits are merged into the result.
   * @return A size that best fits <code>size</code> while respecting the constraints.
   */
  public static int resolveSizeAndStateLocal(int size, int measureSpec, int childMeasuredState) {
    int result = size;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    switch (specMode) {
    case MeasureSpec.AT_MOST:
      if (specSize < size) {
        // The too-small flag is put in the high byte, so the caller gets specSize with the state
        // bit added, just as View.resolveSizeAndState does.
        result = specSize | MEASURED_STATE_TOO_SMALL;
      } else {
        result = size;
      }
      break;
    case MeasureSpec.EXACTLY:
      result = specSize;
      break;
    }
    // Only the state bits of childMeasuredState are merged in; its size bits are dropped.
    return result | (childMeasuredState & MEASURED_STATE_MASK);
  }

  @Override
  public void setAdjustViewBounds(boolean adjustViewBounds) {
    super.setAdjustViewBounds(adjustViewBounds);
    mAdjustViewBounds = adjustViewBounds;
  }

  /**
   * The current view padding is read first, so mShadowWidth is added on top of the layout
   * padding. The right and bottom insets make room for the shadow offset. Calling it again
   * would add the width a second time.
   */
  protected void setShadowPadding() {
    mPaddingTop = getPaddingTop();
    mPaddingLeft = getPaddingLeft();
    mPaddingRight = getPaddingRight();
    mPaddingBottom = getPaddingBottom();
    super.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight + mShadowWidth, mPaddingBottom + mShadowWidth);
    mPaddingRight = mPaddingRight + mShadowWidth;
    mPaddingBottom = mPaddingBottom + mShadowWidth;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    mDrawable = getDrawable();
    if (mDrawable != null) {
      mDrawableHeight = mDrawable.getIntrinsicHeight();
      mDrawableWidth = mDrawable.getIntrinsicWidth();
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // The intrinsic size is cached only when the drawable changes. A null drawable keeps the old
    // width and height until onMeasure resets them to -1.
    if (mDrawable != drawable) {
      mDrawable = drawable;
      if (mDrawable != null) {
        mDrawableHeight = mDrawable.getIntrinsicHeight();
        mDrawableWidth = mDrawable.getIntrinsicWidth();
      }
    }
  }

}
