/*
 * Builds, in code, a centred row holding a small indeterminate spinner and a text label over a
 * solid background, to show progress with an optional message. The background and text colours
 * come from the android:background and android:textColor attribute strings when present, and from
 * fixed defaults otherwise. The setText overloads change the label and hide it when there is
 * nothing to show.
 */
package calvizo.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;

public class LoadingView extends RelativeLayout {
    /**
     * Label built in initialize; the setText overloads set it and show or hide it.
     */
    private TextView mTextView;

    /**
     * @param context the context
     */
    public LoadingView(final Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * @param context the context
     * @param attributeSet the AttributeSet
     */
    public LoadingView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    /**
     * @param context the context
     * @param attributeSet the AttributeSet
     * @param defStyle the style
     */
    public LoadingView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context, attributeSet);
    }

    /**
     * Initializes the properties of a newly created instance of the class.
     *
     * @param context the context
     * @param attributeSet the AttributeSet
     */
    private void initialize(final Context context, final AttributeSet attributeSet) {
        final String defaultBackground = "#98989C";
        String background = null;
        if (attributeSet == null) {
            background = defaultBackground;
        }
        else {
            // The raw attribute string goes straight to Color.parseColor, which accepts only
            // colour literals and colour names, so the attribute must hold one of those.
            background = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
            // A blank or absent attribute falls back to the default colour.
            if (StringUtil.isBlank(background)) {
                background = defaultBackground;
            }
        }
        setBackgroundColor(Color.parseColor(background));

        // Centres the single child row within this layout.
        setGravity(Gravity.CENTER);

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        final ProgressBar progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        // No progress value is tracked; the spinner only animates.
        progressBar.setIndeterminate(true);

        layout.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        final String defaultTextColor = "#2F343C";
        String textColor = null;
        if (attributeSet == null) {
            textColor = defaultTextColor;
        }
        else {
            textColor = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
            if (StringUtil.isBlank(textColor)) {
                textColor = defaultTextColor;
            }
        }

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.parseColor(textColor));
        // Size 13 in density-independent units, so the text keeps its physical size across screen
        // densities.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // White shadow with radius 1, offset 1 px downward.
        mTextView.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 2 dip gap between spinner and text, converted to pixels for the margin.
        layoutParams.leftMargin = DisplayUtil.dipToPx(context, 2);
        layout.addView(mTextView, layoutParams);

        addView(layout, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the string value of the TextView.
     *
     * @param resid the resource identifier to be set
     */
    public void setText(final int resid) {
        // Resource id 0 means no text, so the label is hidden instead of set.
        if (resid == 0) {
            mTextView.setVisibility(View.GONE);
        }
        else {
            mTextView.setText(resid);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the string value of the TextView.
     *
     * @param text the text to be set
     */
    public void setText(final CharSequence text) {
        mTextView.setText(text);
        // Null or empty text hides the label, leaving the spinner alone in the centred row.
        if (text != null && text.length() > 0) {
            mTextView.setVisibility(View.VISIBLE);
        }
        else {
            mTextView.setVisibility(View.GONE);
        }
    }
}
