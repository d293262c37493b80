/*
 * Input-screen page flipper that turns horizontal flicks into page changes on the owning activity.
 * onInterceptTouchEvent follows one gesture from down to up using the base class's touch fields.
 * It intercepts while a page animation runs, on a move timeout, or when a flick is judged at up.
 * onTouch adds direction checks during moves and then sends the event down the same path.
 * setActivity must be called before any flick, because flickScreenMove calls the activity
 * directly.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.view.FlickInterceptViewFlipper;

public class InputViewFlipper extends FlickInterceptViewFlipper {

	boolean mInterceptLock = false;
	InputActivity mActivity;
	int scrollViewId;

	public InputViewFlipper(Context context) {
		super(context);
	}

	public InputViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.input_viewFlipper);
	}

	public void setActivity(InputActivity activity) {
		mActivity = activity;
	}

	public void releaseActivity() {
		mActivity = null;
	}

	@Override
	protected void flickScreenMove(int direction) {
		// Direction 0 asks for page 1 and direction 1 for page 0; any other value does nothing.
		switch (direction) {

			case 0:
				mActivity.gotoNextPage(1, null);
				break;
			case 1:
				mActivity.gotoNextPage(0, null);
				break;
			default:
				break;
		}
	}// flickScreenMove

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The up action is checked before the lock, so the lock ends with the gesture and the up
		// itself is handled normally.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			mInterceptLock = false;
		}
		if (mInterceptLock) {
			return false;
		}

		Animation in_anim = mViewFlipper
				.getInAnimation();

		// While the incoming page animation runs, every event is intercepted and children get
		// none.
		if (in_anim != null && !in_anim.hasEnded()) {

			return true;
		}

		float currentx;
		float currenty;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

			// The down position and time are the reference for the move timeout and for the flick
			// distance measured at up.
			case MotionEvent.ACTION_DOWN:

				currentx = ev.getRawX();
				currenty = ev.getRawY();

				lastTouchX = currentx;
				lastTouchY = currenty;
				lastTouchDownTime = ev.getEventTime();
				mHorizontalFlickDetectingFlag = true;
				break;
			case MotionEvent.ACTION_MOVE:

				if (checkTimeoutAutoHorizontalFlick(ev)) {
					return true;
				}

				break;
			case MotionEvent.ACTION_CANCEL:

				mHorizontalFlickDetectingFlag = false;
				return true;
			case MotionEvent.ACTION_UP:

				// An up without tracked detection, such as after a vertical move, is not
				// intercepted.
				if (!mHorizontalFlickDetectingFlag) {
					break;
				}

				currentx = ev.getRawX();
				currenty = ev.getRawY();

				this.mHorizontalFlickDetectingFlag = false;
				return judgeFlickOrTapAndScreenMove(currentx,
						currentx - lastTouchX, currenty, currenty - lastTouchY);
			default:
				break;
		}

		return false;

	}

	// MARK: Event:onTouch
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_MOVE:
				float x, y;
				x = event.getRawX();
				y = event.getRawY();
				float offsetX = x - lastTouchX;
				float offsetY = y - lastTouchY;

				// Case 0 returns before reaching onInterceptTouchEvent. Case 1 falls through to it
				// with horizontal detection off, so the later up is not judged as a flick.
				switch (getFlickDirection(x, offsetX, y, offsetY)) {

					case 0:

						checkTimeoutAutoHorizontalFlick(event);
						return true;

					case 1:

						if (mHorizontalFlickDetectingFlag) {
							mHorizontalFlickDetectingFlag = false; // 縦方向なので横フリックの検出をやめる
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return this.onInterceptTouchEvent(event); // 残りはインターセプト時と同じ処理

	}	// onTouch

	public boolean isInterceptLock() {
		return mInterceptLock;
	}

}
