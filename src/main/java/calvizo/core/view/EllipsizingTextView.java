/*
 * Displays text cut to a maximum number of lines and ended with "...", measuring candidate strings
 * with StaticLayout at the view's current width. onTextChanged stores each text set from outside
 * as the full text and marks it stale. The next onDraw runs resetText, which writes the shortened
 * text back through setText while mProgrammaticChange makes the change handler ignore it.
 * Listeners are told only when the ellipsized state flips, and the platform ellipsize setting is
 * ignored.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.R;
import calvizo.core.util.StringUtil;

/**
 * 末尾を「...」で省略する行数を指定できるテキストViewです。
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "...";

	/**
	 * 省略状態変化のリスナーです。
	 */
	public interface EllipsizeListener {
		/**
		 * 省略状態変化時
		 * @param isEllipsized 変化
		 */
		void ellipsizeStateChanged(boolean isEllipsized);
	}

	private final List<EllipsizeListener> mListeners = new ArrayList<EllipsizeListener>();
	/**
	 * Text last set from outside, without an ellipsis; every trim starts again from it.
	 */
	private String mFullText;
	/**
	 * Text last written by resetText; null before then and after new outside text arrives.
	 */
	private String mEllipsizedText;
	/**
	 * -1 means no limit, in which case the text is only normalised unless a single-line
	 * transformation applies.
	 */
	private int mMaxLines = -1;
	private float mLineSpacingMultiplier = 1f;
	private float mLineAdditionalVerticalPadding = 0f;
	/**
	 * Set when the text or max lines change, and cleared by resetText on the next draw.
	 */
	private boolean mIsStale;
	/**
	 * True while this class calls setText itself, so onTextChanged does not take its own output as
	 * new full text.
	 */
	private boolean mProgrammaticChange;
	private boolean mIsSqueezeSpace;
	private boolean mIsEllipsized;

	public EllipsizingTextView(final Context context) {
		this(context, null);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		EllipsizingTextView that = this;
		// Calls the superclass directly because the override below does nothing, which turns
		// platform ellipsizing off in favour of the manual trimming.
		super.setEllipsize(null);

		that.parseAttrs(context, attrs);
	}

	private void parseAttrs(Context context, AttributeSet attrs) {
		EllipsizingTextView that = this;
		String maxLinesStr = null;

		if (attrs != null) {
			TypedArray typedArray = null;
			try {
				// Read as a string so that a missing attribute stays null and the -1 default is
				// kept.
				typedArray = that.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
				maxLinesStr = typedArray.getString(0);
			} finally {
				if (typedArray != null) {
					typedArray.recycle();
				}
			}

			try {
				typedArray = context.obtainStyledAttributes(attrs, R.styleable.EllipsizingTextView);
				// A styled attribute wins; otherwise a plain squeezeSpace attribute with no
				// namespace is read, defaulting to false.
				if (typedArray.hasValue(R.styleable.EllipsizingTextView_calvizo_squeezeSpace)) {
					this.mIsSqueezeSpace = typedArray.getBoolean(R.styleable.EllipsizingTextView_calvizo_squeezeSpace, false);
				} else {
					this.mIsSqueezeSpace = attrs.getAttributeBooleanValue(null, "squeezeSpace", false);
				}
			} finally {
				if (typedArray != null) {
					typedArray.recycle();
				}
			}
		}

		if (StringUtil.isNotBlank(maxLinesStr)) {
			that.mMaxLines = Integer.parseInt(maxLinesStr);
		}
	}

	public void addEllipsizeListener(final EllipsizeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null.");
		}

		this.mListeners.add(listener);
	}

	public void removeEllipsizeListener(final EllipsizeListener listener) {
		this.mListeners.remove(listener);
	}

	public boolean isEllipsized() {
		return this.mIsEllipsized;
	}

	@Override
	public void setMaxLines(final int maxlines) {
		super.setMaxLines(maxlines);
		// Kept locally because getMaxLines and resetText read this copy; marking it stale makes
		// the next draw trim again.
		this.mMaxLines = maxlines;
		this.mIsStale = true;
	}

	@Override
	public int getMaxLines() {
		return this.mMaxLines;
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		// Saved so that the measuring layouts use the same spacing as the drawn text.
		this.mLineAdditionalVerticalPadding = add;
		this.mLineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	public void setEllipsize(final TextUtils.TruncateAt where) {
		// ellipsize settings are not respected
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		EllipsizingTextView that = this;

		if (!that.mProgrammaticChange) {
			// String.equals matches only a String, so a non-String CharSequence with the same
			// characters also counts as new text.
			if (that.mFullText == null || !that.mFullText.equals(text)) {
				that.mEllipsizedText = null;
				that.mFullText = text.toString(); // withOUT ellipsis
				that.mIsStale = true;
			} else if (that.mEllipsizedText == null || that.mEllipsizedText.equals(text)) {
				// If text is mFullText or ellipsized
			} else { // text is not expected
				// Reached when the full text is set again while a trimmed version is cached; the
				// trimmed text is restored without measuring again.
				try {
					that.mProgrammaticChange = true;
					that.setText(that.mEllipsizedText);
				} finally {
					that.mProgrammaticChange = false;
				}
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Trimming waits for drawing, when getWidth gives the laid-out width that the measuring
		// uses.
		if (this.mIsStale) {
			this.resetText();
		}
		super.onDraw(canvas);
	}

	public void setSqueezeSpace(final boolean isSqueezeSpace) {
		this.mIsSqueezeSpace = isSqueezeSpace;
	}

	public boolean isSqueezeSp() {
		return this.mIsSqueezeSpace;
	}

	private SingleLineTransformationMethod getSingleLineTransformationMethod() {
		EllipsizingTextView that = this;
		final TransformationMethod method = that.getTransformationMethod();
		if (method instanceof SingleLineTransformationMethod) {
			return (SingleLineTransformationMethod) method;
		} else {
			return null;
		}
	}

	private void resetText() {
		EllipsizingTextView that = this;

		String workingText = null;
		if (that.isSqueezeSp()) {
			workingText = StringUtil.squeezeSpace(this.mFullText);
		} else {
			workingText = that.mFullText.trim();
		}
		int linesCount = 0;
		boolean isEllipsized = false;
		SingleLineTransformationMethod method = that.getSingleLineTransformationMethod();

		if (method == null) {
			// A single-line transformation forces a one-line limit and measures the transformed
			// text, whatever mMaxLines says.
			linesCount = that.getMaxLines();
		} else {
			workingText = method.getTransformation(workingText, this).toString();
			linesCount = 1;
		}

		if (linesCount != -1) {
			Layout layout = that.createWorkingLayout(workingText);
			if (layout.getLineCount() > linesCount) {
				// ellipsize
				if (method == null) {
					// Cuts first to the end of the last allowed line; with 2 lines, getLineEnd(1)
					// is the offset where the second line ends. In single-line mode only the loop
					// below trims.
					workingText = workingText.substring(0, layout.getLineEnd(linesCount - 1)).trim();
				}
				// drop one character at a time until the text plus ellipsis fits
				while (workingText != null && workingText.length() > 0 && that.createWorkingLayout(workingText + ELLIPSIS).getLineCount() > linesCount) {
					// Each pass builds a new layout; if every character is dropped, the result is
					// just "...".
					workingText = workingText.substring(0, workingText.length() - 1);
				}

				workingText += ELLIPSIS;
				isEllipsized = true;
			}
		}

		if (!workingText.equals(that.getText())) {
			try {
				// The flag keeps onTextChanged from replacing mFullText with the trimmed text.
				that.mProgrammaticChange = true;
				that.setText(workingText);
				that.mEllipsizedText = workingText;
			} finally {
				that.mProgrammaticChange = false;
			}
		}
		that.mIsStale = false;

		// Listeners hear only changes of state, not every trim.
		if (isEllipsized != that.mIsEllipsized) {
			that.mIsEllipsized = isEllipsized;
			for (EllipsizeListener listener : that.mListeners) {
				listener.ellipsizeStateChanged(isEllipsized);
			}
		}
	}

	private Layout createWorkingLayout(final String workingText) {
		EllipsizingTextView that = this;
		// Uses the view's paint, its inner width (width less total padding) and its spacing, so
		// the line breaks match the drawn text.
		return new StaticLayout(workingText, that.getPaint(), that.getWidth() - that.getTotalPaddingLeft() - that.getTotalPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, that.mLineSpacingMultiplier, that.mLineAdditionalVerticalPadding, false);
	}
}
