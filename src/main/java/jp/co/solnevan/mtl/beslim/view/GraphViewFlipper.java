/*
 * ViewFlipper for graph pages that reports when its swipe animation finishes. It acts as an
 * Animation.AnimationListener and calls the registered GraphSwipeAnimFinishCallback when an
 * animation it listens to ends; starts and repeats are ignored.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import jp.co.solnevan.mtl.beslim.callback.GraphSwipeAnimFinishCallback;

/**
 * グラフビューの切り替え用ViewFlipper
 */
public class GraphViewFlipper extends BaseViewFlipper implements Animation.AnimationListener {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public GraphViewFlipper(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public GraphViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * スワイプアニメーション終了コールバック設定
     *
     * @param callback コールバック
     */
    public void setAnimationCallback(GraphSwipeAnimFinishCallback callback) {
        // Replaces any earlier callback; null turns notification off.
        mGraphSwipeAnimFinishCallback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // An IllegalArgumentException raised while the superclass detaches is caught and dropped,
        // so removal from the window does not crash.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException ex) {
        }
    }

    /** グラフスワイプアニメーション終了通知 */
    GraphSwipeAnimFinishCallback mGraphSwipeAnimFinishCallback = null; // コールバック

    @Override
    public void onAnimationEnd(Animation animation) {
        // Nothing happens when no callback is set.
        if (mGraphSwipeAnimFinishCallback != null) {
            mGraphSwipeAnimFinishCallback.onGraphSwipeAnimFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
