/*
 * ViewFlipper base that turns horizontal drags into flicks and passes each flick's direction to
 * the subclass's flickScreenMove. onInterceptTouchEvent records the down position and time and
 * arms a detection flag. On a later move that comes more than 200 ms after the down, or on the up,
 * the drag distance is judged once and the flag is cleared. A drag shorter than the threshold on
 * both axes, or one that is mostly vertical, counts as a tap and leaves the events to the
 * children. The flag and the down time are static, so all instances share them, while the down
 * coordinates belong to each instance.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import jp.co.solnevan.mtl.beslim.R;

public abstract class FlickInterceptViewFlipper extends BaseViewFlipper implements View.OnTouchListener {
    protected FlickInterceptViewFlipper mViewFlipper;
    /**
     * Pixel distance that at least one axis must reach for a drag to count as a flick; it is
     * compared with travel, not with speed.
     */
    private int mFlingVelocity;

    /** フリック判定を検出中かどうかを判断するフラグ */
    protected static boolean mHorizontalFlickDetectingFlag = false;

    /** フリック判定に使用する、フリック判定の方向(タテ or ヨコ)の定義 */
    protected static final int DIRECTION_HORIZONTAL = 0;
    protected static final int DIRECTION_VERTICAL = 1;

    /** フリック判定に使用する時間の定義 */
    private static final int mFlickDetectingTime = 200;

    /** ViewFlipperのスクロール方向の定義 */
    protected static final int TL_FLICK_DIR__LEFT = 0; // ← フリック or ← TLフォーカス移動
    protected static final int TL_FLICK_DIR__RIGHT = 1; // → フリック or → TLフォーカス移動

    /** フリック判定に使用する最後に画面にタッチした時刻 */
    protected static long lastTouchDownTime = 0L;
    /** フリック判定に使用する最後に画面にタッチした場所 */
    protected float lastTouchX, lastTouchY;

    abstract protected void flickScreenMove(int TouchDir);

    public FlickInterceptViewFlipper(Context context) {
        super(context);
        mFlingVelocity = (int) context.getResources().getDimension(R.dimen.flingVelocity_dp);
    }

    public FlickInterceptViewFlipper(Context context, AttributeSet attrs, int resource) {
        super(context, attrs);
        // Looks up the flipper by id within this view; onInterceptTouchEvent reads its
        // in-animation.
        mViewFlipper = (FlickInterceptViewFlipper) this.findViewById(resource);
        mFlingVelocity = (int) context.getResources().getDimension(R.dimen.flingVelocity_dp);
    }

    /**
     * フリック判定がtimeout内かどうかを確認する
     * return timeout後にフリックと判定したかどうか
     */
    protected boolean checkTimeoutAutoHorizontalFlick(MotionEvent event) {
        float moveX = event.getRawX();
        float moveY = event.getRawY();
        final long currentTime = event.getEventTime();

        // While still within 200 ms of the down, or once already judged, nothing happens. After
        // that point the drag so far is judged and the flag is cleared, so a long drag is decided
        // while the finger is still moving and the later up is ignored.
        if (!mHorizontalFlickDetectingFlag || currentTime - lastTouchDownTime <= mFlickDetectingTime) {
            return false;
        }
        mHorizontalFlickDetectingFlag = false;
        return judgeFlickOrTapAndScreenMove(moveX, moveX - lastTouchX, moveY, moveY - lastTouchY);
    }

    /**
     * 移動方向判定
     *
     * @param moveX 今の座標x
     * @param moveY 今の座標y
     * @return Direction 0 横方向 1 縦方向
     */
    protected int getFlickDirection(float moveX, float distanceX, float moveY, float distanceY) {
        // 移動した距離の大きい方向で判定
        if (Math.abs(distanceY) >= Math.abs(distanceX)) {
            // Ties count as vertical, so a perfectly diagonal drag, or no movement at all, is
            // never horizontal.
            return DIRECTION_VERTICAL;
        }
        return DIRECTION_HORIZONTAL;
    }

    /**
     * フリックだったかタップだったかの判定。フリックの場合スクロール処理実行
     *
     * @return　タップ:false フリック:true
     */
    protected boolean judgeFlickOrTapAndScreenMove(float moveX, float distanceX, float moveY, float distanceY) {
        float x = Math.abs(distanceX);
        float y = Math.abs(distanceY);
        // Example with a 50 px threshold: a drag of -80 in x and 20 in y passes this check and is
        // mostly horizontal. Because it ended left of the start, it calls flickScreenMove with
        // TL_FLICK_DIR__LEFT.
        if ((x < mFlingVelocity) && (y < mFlingVelocity)) {
            // 閾値以下なのでタップ判定
            return false;
        }

        // 縦方向にフリックした場合、タップ判定とする
        if (getFlickDirection(moveX, x, moveY, y) == DIRECTION_VERTICAL) {
            return false;
        }

        // The direction comes from the signed positions, since the distances above were made
        // absolute.
        if (moveX < lastTouchX) { // ← フリック
            flickScreenMove(TL_FLICK_DIR__LEFT);
        } else { // → フリック
            flickScreenMove(TL_FLICK_DIR__RIGHT);
        }

        return true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final Animation viewFlipperAnimation = mViewFlipper.getInAnimation(); // アニメーションが存在すれば

        // アニメーションが動作している場合、以降の動作を受け付けない
        if (viewFlipperAnimation != null && !viewFlipperAnimation.hasEnded()) {
            return true; // 子Viewにイベント行かないようにする
        }

        boolean flickSuccess = false;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                // Stored for the 200 ms timeout in checkTimeoutAutoHorizontalFlick.
                lastTouchDownTime = event.getEventTime();

                // 現在、何もフリックしていない状態で、押下した時のみのみフリック状態判定を実施する
                if (!mHorizontalFlickDetectingFlag) {
                    mHorizontalFlickDetectingFlag = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // The move is intercepted only when the timeout check has just judged a horizontal
                // flick.
                flickSuccess = checkTimeoutAutoHorizontalFlick(event);
                break;
            }

            case MotionEvent.ACTION_UP: {
                // The drag was already judged during a move, so the up event goes to the children.
                if (!mHorizontalFlickDetectingFlag) {
                    return false;
                }

                // フリック判定の場合処理
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                mHorizontalFlickDetectingFlag = false;
                return judgeFlickOrTapAndScreenMove(moveX, moveX - lastTouchX, moveY, moveY - lastTouchY);
            }

            case MotionEvent.ACTION_CANCEL: {
                mHorizontalFlickDetectingFlag = false;
                // Clears detection and consumes the cancel.
                return true;
            }

            default:
                break;
        }

        return flickSuccess;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        // A mostly horizontal move is consumed here after the timeout check. A mostly vertical one
        // disarms detection, so the rest of that gesture is never judged a flick.
        if (actionCode == MotionEvent.ACTION_MOVE) {
            float moveX = event.getRawX();
            float moveY = event.getRawY();
            float distanceX = moveX - lastTouchX;
            float distanceY = moveY - lastTouchY;

            int direction = getFlickDirection(moveX, distanceX, moveY, distanceY);
            if (direction == DIRECTION_HORIZONTAL) {
                checkTimeoutAutoHorizontalFlick(event);
                return true;
            } else if (direction == DIRECTION_VERTICAL) {
                if (mHorizontalFlickDetectingFlag) {
                    mHorizontalFlickDetectingFlag = false;
                }
            }
        }

        // イベント処理を同時に兼ねる
        return onInterceptTouchEvent(event);
    }

}
