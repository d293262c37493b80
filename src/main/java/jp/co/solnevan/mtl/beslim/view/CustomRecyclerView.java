/*
 * RecyclerView with a public accessor for its horizontal scroll offset; otherwise it behaves
 * exactly like its superclass.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    static final String TAG = "CustomRecyclerView";

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Exposes the protected computeHorizontalScrollOffset, the scrolled distance in pixels as
     * estimated by the layout manager.
     */
    public int getHorizontalOffset() {
        return computeHorizontalScrollOffset();
    }
}
