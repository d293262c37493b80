/*
 * Draws a horizontal line across the text after the TextView has drawn it, but only while the
 * strike flag is on. Each constructor calls loadAttrs, which reads the line colour, stroke width
 * and flag from XML and creates the Paint. loadAttrs tries the styled attributes first and falls
 * back to plain, unnamespaced attribute names. onDraw applies the current values to that shared
 * Paint on every draw. The setters only store values and do not invalidate, so a change shows on
 * the next redraw.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import calvizo.core.R;

public class StrikableTextView extends TextView {
	int mLineColor = Color.WHITE;
	float mStrokeWidth;
	Paint mPaint;

	boolean mStrikeLine = false;

	public StrikableTextView(Context context) {
		super(context);

		loadAttrs(null);
	}

	public StrikableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadAttrs(attrs);
	}

	public StrikableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		loadAttrs(attrs);
	}

	/**
	 * Without attributes (the one-argument constructor), mStrokeWidth keeps its field default of
	 * 0, which Paint draws as a one-pixel hairline. mLineColor stays white and the strike stays
	 * off.
	 */
	private void loadAttrs(AttributeSet attrs) {
		TypedArray typedArray = null;
		String v;
		if (attrs != null) {
			try {
				typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrikableTextView);
				if (typedArray.hasValue(R.styleable.StrikableTextView_calvizo_lineColor)) {
					mLineColor = typedArray.getColor(R.styleable.StrikableTextView_calvizo_lineColor, Color.WHITE);
				}
				else {
					v = attrs.getAttributeValue(null, "line_color");
					// Color.parseColor throws IllegalArgumentException for a colour string it
					// cannot parse, and that exception leaves this constructor.
					mLineColor = (v == null) ? Color.WHITE : Color.parseColor(v);
				}
				if (typedArray.hasValue(R.styleable.StrikableTextView_calvizo_strokeWidth)) {
					mStrokeWidth = typedArray.getDimension(R.styleable.StrikableTextView_calvizo_strokeWidth, 1.0f);
				}
				else {
					// The fallback is read as a raw float in pixels, while the styled value goes
					// through getDimension and is converted to pixels from its unit.
					mStrokeWidth = attrs.getAttributeFloatValue(null, "stroke_width", 1f);
				}
				if (typedArray.hasValue(R.styleable.StrikableTextView_calvizo_strikeLine)) {
					mStrikeLine = typedArray.getBoolean(R.styleable.StrikableTextView_calvizo_strikeLine, false);
				}
				else {
					mStrikeLine = attrs.getAttributeBooleanValue(null, "strike_line", false);
				}
			}
			finally {
				// Recycling in finally returns the typed array even when parseColor throws.
				if (typedArray != null) {
					typedArray.recycle();
				}
			}
		}

		// Every constructor creates the paint here, with or without attributes.
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first, so the line ends up on top of it.
		super.onDraw(canvas);
		
		if (mStrikeLine) {
			mPaint.setColor(mLineColor);
			mPaint.setStrokeWidth(mStrokeWidth);
			
			// The line sits at height / 1.8, a little below the middle, truncated to int; for
			// example, a height of 90 gives y = 50.
			int lineHeight = (int)(getHeight() / 1.8);
			canvas.drawLine(0, lineHeight, getWidth(), lineHeight, mPaint);
		}
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	public void setStrokeWidth(float width) {
		mStrokeWidth = width;
	}

	public void setStrikeLine(boolean newValue) {
		mStrikeLine = newValue;
	}
}
