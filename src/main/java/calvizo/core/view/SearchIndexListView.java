/*
 * Draws a vertical column of section labels from a SectionIndexer adapter over the right side of a
 * list, and lets a tap on a label jump the list to that section. setAdapter captures the indexer
 * and its sections. draw paints each label and highlights mCurrentSectionIndex. onTouchEvent maps
 * a down inside the column to a section's list position and scrolls there on the following up. A
 * wrapping scroll listener, installed through the overridden setOnScrollListener, keeps the
 * highlighted section in step as the user scrolls.
 */
package calvizo.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import calvizo.core.R;

public class SearchIndexListView extends ListView {

    /** A constant of touch event. */
    public static final int ACTION_MASK = 0x000000FF;
    private static final int DEFAULT_INDEX_TEXT_COLOR = 0xFF999999;
    private static final int DEFAULT_SELECTED_INDEX_TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Serves as the default text size for the paints and as the default pixel unit for the column
     * width and row height.
     */
    private static final int DEFAULT_TEXT_SIZE = 24;
    /**
     * Set only when setAdapter receives an adapter that implements SectionIndexer; package-visible
     * so IndexableOnScrollListener can read it.
     */
    SectionIndexer mSectionIndexer;
    /**
     * Label size in whole pixels; it sets the column's x offset and touch width, and together with
     * mTopMargin it sets each row's height.
     */
    private int mTextPixelSize = DEFAULT_TEXT_SIZE;
    private Paint mIndexTextPaint;
    /**
     * Gap in pixels between the label column and the right edge of the list.
     */
    int mRightMargin = 10;
    private int mTopMargin = 10;
    private int mWidth;
    /**
     * List position picked by the last down on a label, or -1 when no jump is pending; it is
     * consumed on up.
     */
    private int mSelectedPosition = -1;
    private Paint mSelectedIndexTextPaint;
    private Object[] mSections;
    private int mTouchMargin = 5;
    /**
     * Section highlighted by draw, updated after a tap jump and by the scroll listener.
     */
    int mCurrentSectionIndex = 0;

    /**
     * Constructs a new list view.
     */
    public SearchIndexListView(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Constructs a new list view.
     */
    public SearchIndexListView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * Constructs a new list view.
     */
    public SearchIndexListView(final Context context, final AttributeSet attributeSet,
            final int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    /**
     * Text size comes from the styleable dimension if set, else from a dimension resource named by
     * an unprefixed indexTextFontSize attribute, else from 24. The float size feeds the paints,
     * and the pixel size feeds the layout.
     */
    private void init(final Context context, final AttributeSet attributeSet) {
        // text size and colours used by the paints; without attributes the defaults stand
        float textSize = DEFAULT_TEXT_SIZE;
        int indexTextColor = DEFAULT_INDEX_TEXT_COLOR;
        int selectedIndexTextColor = DEFAULT_SELECTED_INDEX_TEXT_COLOR;
        if (attributeSet != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attributeSet,
                        R.styleable.SearchIndexListView);

                // set textSize
                if (typedArray.hasValue(R.styleable.SearchIndexListView_calvizo_indexTextFontSize)) {
                    textSize = typedArray.getDimension(
                            R.styleable.SearchIndexListView_calvizo_indexTextFontSize,
                            DEFAULT_TEXT_SIZE);
                    // set pixel textSize
                    mTextPixelSize = typedArray.getDimensionPixelSize(
                            R.styleable.SearchIndexListView_calvizo_indexTextFontSize,
                            DEFAULT_TEXT_SIZE);
                }
                else {
                    final Resources resources = context.getResources();
                    final int resid = attributeSet.getAttributeResourceValue(null,
                            "indexTextFontSize", -1);
                    // set textSize
                    if (resid != -1) {
                        textSize = resources.getDimension(resid);
                    }
                    else {
                        textSize = DEFAULT_TEXT_SIZE;
                    }

                    // set pixel textSize
                    if (resid != -1) {
                        mTextPixelSize = resources.getDimensionPixelSize(resid);
                    }
                    else {
                        mTextPixelSize = DEFAULT_TEXT_SIZE;
                    }
                }

                // set indexText color
                if (typedArray.hasValue(R.styleable.SearchIndexListView_calvizo_indexTextColor)) {
                    indexTextColor = typedArray.getColor(
                            R.styleable.SearchIndexListView_calvizo_indexTextColor,
                            DEFAULT_INDEX_TEXT_COLOR);
                }
                else {
                    // Fallback parses an unprefixed attribute as a plain integer colour value.
                    indexTextColor = attributeSet.getAttributeIntValue(null, "indexTextColor",
                            DEFAULT_INDEX_TEXT_COLOR);
                }

                // selectedIndexTextColor
                if (typedArray.hasValue(R.styleable.SearchIndexListView_calvizo_selectedIndexTextColor)) {
                    selectedIndexTextColor = typedArray.getColor(
                            R.styleable.SearchIndexListView_calvizo_selectedIndexTextColor,
                            DEFAULT_SELECTED_INDEX_TEXT_COLOR);
                }
                else {
                    selectedIndexTextColor = attributeSet.getAttributeIntValue(null,
                            "selectedIndexTextColor", DEFAULT_SELECTED_INDEX_TEXT_COLOR);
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

        // create Paint
        mSelectedIndexTextPaint = new Paint();
        mSelectedIndexTextPaint.setAntiAlias(true);
        mSelectedIndexTextPaint.setTextSize(textSize);
        mSelectedIndexTextPaint.setColor(selectedIndexTextColor);

        mIndexTextPaint = new Paint();
        mIndexTextPaint.setAntiAlias(true);
        mIndexTextPaint.setTextSize(textSize);
        mIndexTextPaint.setColor(indexTextColor);

        // Installs the wrapping listener even when no caller sets one, so the highlight follows
        // scrolling from the start.
        setOnScrollListener(null);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);

        // An adapter that is not a SectionIndexer leaves the previous indexer and sections in
        // place.
        if (adapter instanceof SectionIndexer) {
            mSectionIndexer = (SectionIndexer) adapter;
            // Sections are read once here, so a changed set of sections shows only after
            // setAdapter is called again.
            mSections = mSectionIndexer.getSections();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for draw and onTouchEvent, which place the column relative to the full width.
        mWidth = getMeasuredWidth();
    }

    @Override
    public void draw(final Canvas canvas) {
        // Drawing after the list places the labels on top of the rows.
        super.draw(canvas);

        // no sections until a SectionIndexer adapter is set
        if (mSections == null) {
            return;
        }

        // With width 480, size 24 and right margin 10, the column x is 446; label i's baseline is
        // at (24 + 10) * (i + 1), giving 34, 68, 102 and so on.
        final int x = mWidth - mTextPixelSize - mRightMargin;
        final int length = mSections.length;
        int topY = mTextPixelSize + mTopMargin;

        for (int i = 0; i < length; i++) {
            final String indexText = mSections[i].toString();
            canvas.drawText(indexText, x, topY * (i + 1),
                    mCurrentSectionIndex == i ? mSelectedIndexTextPaint : mIndexTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction() & ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            final float x = event.getX();
            final int x2 = mWidth - mTextPixelSize - mRightMargin;
            // Downs left of the column minus mTouchMargin, right of its text width, or made with
            // no sections go to the list.
            if ((x < (x2 - mTouchMargin)) || ((x2 + mTextPixelSize) < x) || mSections == null) {
                return super.onTouchEvent(event);
            }

            final float y = event.getY();
            final int height = mTextPixelSize + mTopMargin;
            final int length = mSections.length;
            int topY = height;
            for (int i = 0; i < length; i++) {
                // Row i spans from its baseline minus the text size to the baseline plus
                // mTouchMargin. With size 24, top margin 10 and touch margin 5, row 0 spans 10 to
                // 39 and row 1 spans 44 to 73. A down in the gap between rows falls through to the
                // list.
                if (((topY - mTextPixelSize) <= y) && (y <= (topY + mTouchMargin))) {
                    mSelectedPosition = mSectionIndexer.getPositionForSection(i);
                    // The down is consumed without reaching the list; the jump waits for the up.
                    return true;
                }
                topY += height;
            }
        }
        else if (action == MotionEvent.ACTION_UP) {
            // Only an up after a down on a label jumps; the highlight comes from the indexer
            // mapping the chosen position back to a section.
            if (mSelectedPosition >= 0) {
                if (mSectionIndexer != null) {
                    mCurrentSectionIndex = mSectionIndexer.getSectionForPosition(mSelectedPosition);
                }
                setSelection(mSelectedPosition);
                // Cleared so that an up after an ordinary touch does not repeat the jump.
                mSelectedPosition = -1;
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Every listener, null included, is wrapped so section tracking runs alongside it.
        super.setOnScrollListener(new IndexableOnScrollListener(listener));
    }

    /**
     * Sets the top margin of indexText.
     * @param topMargin the top margin pixel
     */
    public void setTopMargin(final int topMargin) {
        mTopMargin = topMargin;
    }

    /**
     * Sets the touch margin.
     * @param touchMargin the margin pixel
     */
    public void setTouchMargin(final int touchMargin) {
        this.mTouchMargin = touchMargin;
    }

    /**
     * Forwards both callbacks to the wrapped listener, if there is one, and on scroll updates the
     * owning list's highlighted section.
     */
    static class IndexableOnScrollListener implements OnScrollListener {
        OnScrollListener mListener;

        IndexableOnScrollListener(final OnScrollListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (mListener != null) {
                mListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
            if (mListener != null) {
                mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Tracking is skipped once the last item is on screen. For example, 50 items with item
            // 40 first and 10 visible sum to 50, so the highlight keeps the section last tapped or
            // scrolled to.
            if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
                updateCurrentSectionIndex(view, firstVisibleItem);
            }
        }

        private void updateCurrentSectionIndex(final AbsListView view, final int firstVisibleItem) {
            // The cast relies on this listener being attached to a SearchIndexListView.
            final SearchIndexListView searchIndexListView = (SearchIndexListView) view;
            if (searchIndexListView.mSectionIndexer != null) {
                searchIndexListView.mCurrentSectionIndex = searchIndexListView.mSectionIndexer
                        .getSectionForPosition(firstVisibleItem);
            }
        }
    }
}
