/*
 * Vertical ScrollView that takes a touch gesture away from its children only once the drag is
 * clearly vertical. A GestureDetector's scroll callback compares the latest step with the system
 * touch slop. Interception requires both the superclass's own decision and that result.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public final class MotionableScrollView extends ScrollView {
	
	private GestureDetector mGestureDetector;
	
    public MotionableScrollView(Context context) {
        super(context);
        init(context);
    }

    public MotionableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionableScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(
			new GestureDetector. SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent event1, MotionEvent event2,
										float distanceX, float distanceY) {
					// スクロールが始まったらインターセプト開始
					int scrollY = (int) Math.abs(distanceY);
					// Example with a slop of 8 px: a step of 12 px down and 3 px across
					// intercepts, while 12 down and 15 across does not.
					return scrollY > touchSlop
							&& scrollY > Math.abs(distanceX);
				}
			});
	}

	/**
	 * With short-circuit evaluation, the detector is given an event only when the superclass would
	 * intercept it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 親のインターセプトと縦スクロール判定の両方の結果を採用
		return super.onInterceptTouchEvent(ev)
			&& mGestureDetector.onTouchEvent(ev);
	}
}
