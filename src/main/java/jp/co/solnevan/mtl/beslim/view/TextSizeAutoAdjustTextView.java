/*
 * Shrinks the text size of a single-line text view one pixel at a time until the text fits. The
 * text must fit in both height and width of the view, minus its compound padding and a small width
 * margin, and the size never goes below a pixel minimum. The resize runs before each layout pass
 * and on each text change while the auto-adjust flag is set. The width measured last is kept for
 * getTextWidth.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import calvizo.core.util.DisplayUtil;

/**
 * Androidで単一ラインのTextViewでテキストが画面からはみ出る問題を回避するためのカスタムTextView.
 * レイアウト時とテキスト変更時にテキストサイズを領域に収まるよう縮小する
 */
public class TextSizeAutoAdjustTextView extends TextView {

	public static final String TAG = "TextSizeAutoAdjustTextView";
	/**
	 * Margin in dip taken off the available width, converted to pixels on each adjustment.
	 */
	private static int WIDTH_MINUS = 3;
	/**
	 * Lower bound in pixels; 10 dip from init until setMinTextSize replaces it.
	 */
	private float mMinTextSize;
	/**
	 * Text width at the last size tried; unchanged while the view has no usable area.
	 */
	private float mTextWidth;
	private boolean mAutoAdjust = true;
	private static final int MIN_TEXT_SIZE = 10;

	public TextSizeAutoAdjustTextView(final Context context) {
		super(context);
        init();
	}

	public TextSizeAutoAdjustTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	private void init() {
        mMinTextSize = DisplayUtil.dipToPx(getContext(), MIN_TEXT_SIZE);
    }

	/**
	 * 最小のテキストサイズをセットする。（単位はピクセル）
	 * @param minTextSize　最小のテキストサイズ（ピクセル）
	 */
	public void setMinTextSize(final float minTextSize) {
		mMinTextSize = minTextSize;
	}

	/**
	 * 最小のテキストサイズを取得する
	 * @return　最小のテキストサイズ
	 */
	public float getMinTextSize() {
		return mMinTextSize;
	}

	/**
	 * テキストの幅を取得する
	 * @return 現在のテキストの幅
	 */
	public float getTextWidth() {
		return mTextWidth;
	}

	/**
	 * テキストサイズの自動調節を行うかどうか
	 * @param autoAdjust　true:テキストサイズの自動調節を行う　false:行わない
	 */
	public void setAutoAdjust(boolean autoAdjust) {
		mAutoAdjust = autoAdjust;
	}

	/**
	 * テキストサイズの自動調節を行うかどうかを取得する
	 * @return true:テキストサイズの自動調節を行う　false:行わない
	 */
	public boolean IsAutoAdjust() {
		return mAutoAdjust;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAutoAdjust) {
			adjustTextSize();
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// テキストが変わるたびに呼ばれる
		if (mAutoAdjust) {
			adjustTextSize();
		}
		super.onTextChanged(text, start, before, after);
	}

	private void adjustTextSize() {
		// テキストが描画される領域(コンポーネント - パディング - 幅の余白）
		final int availableHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		availableWidth = availableWidth - DisplayUtil.dipToPx(getContext(), WIDTH_MINUS);

		// Before the first layout the width and height are zero, so nothing is measured or
		// resized.
		if ((availableHeight <= 0) || (availableWidth <= 0)) {
			return;
		}

		// The search starts at the current size and only decreases, so shrunk text is not enlarged
		// again when shorter text is set.
		final float trySize = getTextSize();
		float textSize = trySize;

		// Measures with a separate bold sans-serif Paint, not the view's own paint.
		final Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setTextSize(textSize);

		final FontMetrics fmet = paint.getFontMetrics();
		float yDistance = Math.abs(fmet.top) + Math.abs(fmet.descent);

		mTextWidth = paint.measureText(getText().toString());
		// Example: with a minimum of 30 px, starting at 32 px with text too wide, the size goes to
		// 31 px, then 30 px, and stops at 30 px even if the text still overflows.
		while (availableHeight < yDistance || availableWidth < mTextWidth) {
			// A starting size already below the minimum that does not fit is raised to the minimum
			// here.
			if (mMinTextSize >= textSize) {
				textSize = mMinTextSize;
				break;
			}
			textSize = textSize - 1;
			paint.setTextSize(textSize);

			final FontMetrics fm = paint.getFontMetrics();
			yDistance = Math.abs(fm.top) + Math.abs(fm.descent);

			mTextWidth = paint.measureText(getText().toString());
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
