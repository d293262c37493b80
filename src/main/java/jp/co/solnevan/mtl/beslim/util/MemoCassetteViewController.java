/*
 * Expands and collapses a memo content view by animating its height on a background thread and
 * posting each new height through a Handler. A click on prev hides prev, shows the content,
 * notifies the activity and grows the content; a click on open shrinks it and then restores the
 * collapsed state. Both listeners are detached while an animation runs and are reattached when it
 * finishes. The shared fields _bound and current carry the animation's direction and its latest
 * height from the worker thread to the posted runnables.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import jp.co.solnevan.mtl.beslim.data.AccordionData;
import jp.co.solnevan.mtl.beslim.input.InputActivity;

import calvizo.core.util.DisplayUtil;

public class MemoCassetteViewController {
    public static final int MEMO_LINE_HEIGHT = 200;
    /**
     * Collapsed height in raw pixels, while MEMO_LINE_HEIGHT is in dp; at density 2 the content
     * animates between 120 and 400 px, so _height is 280.
     */
    private static final int start_height=120;
	private Handler _handler;

	private static final int easeTime = 300;
    private int _startTime;
    /**
     * Holds "open" or "close"; it is set when an animation starts and selects the height formula
     * and the finishing step.
     */
    private String _bound;
    private float _height;
    /**
     * Latest animated height, written by the worker thread and read by the runnable posted in
     * threadFunc.
     */
    private float current;

	private AccordionData _data;
	private Thread _thread;
    private DecelerateInterpolator mInterpolator;

    public InputActivity parentActivity;

	public MemoCassetteViewController(AccordionData data, InputActivity parentActivity){
        current = 0;
        _bound = "close";

		_data = new AccordionData();
		this.parentActivity = parentActivity;

		_data = data;
		_handler=new Handler();

        // 開閉アニメーションで伸縮する高さ
        _height  = DisplayUtil.dipToPx(_data.content.getContext(), MEMO_LINE_HEIGHT) - start_height;

        //interpolator
        mInterpolator = new DecelerateInterpolator();


        // Starts collapsed at start_height and hidden; the first prev click makes it visible
        // before it grows.
        _data.content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,start_height));
		_data.content.setVisibility(View.GONE);

		_data.prev.setOnClickListener(mPrevOnClickListener);
		_data.open.setOnClickListener(mOpenOnClickListener);
	}

	private View.OnClickListener mPrevOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			_data.prev.setOnClickListener(null);
			_data.open.setOnClickListener(null);
			_startTime = (int) System.currentTimeMillis();
			_bound = "open";

			_data.prev.setVisibility(View.GONE);
			_data.content.setVisibility(View.VISIBLE);
			
			parentActivity.memoOpenCallback();
			// A new worker starts only when none is alive, and the listeners are detached first,
			// so clicks cannot start a second animation while one runs.
			if(_thread == null || !_thread.isAlive()){
				_thread=null;
				makeThread();
				_thread.start();
			}
		}
	};

	private View.OnClickListener mOpenOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			closeStartFunc();


		}
	};

    public String getBound(){
        return _bound;
    }

	private void makeThread(){

		_thread=new Thread(new Runnable() {
			public void run() {

				// Both times are truncated to int the same way, so their difference stays correct
				// over the short spans measured here.
				while (easeTime > (int) System.currentTimeMillis() - _startTime) {
					int delta = (int) System.currentTimeMillis() - _startTime;

                    if( _bound.equals("open") ) {
                        // The elapsed fraction of 300 ms is eased by the DecelerateInterpolator;
                        // at 150 ms its fraction is 0.75, so an open gives 120+280*0.75 = 330 px.
                        current = start_height+_height*mInterpolator.getInterpolation((float)delta/(float)easeTime);
                    }else{
                        current = (start_height+_height)-_height*mInterpolator.getInterpolation((float)delta/(float)easeTime);
                    }
					threadFunc();
				}
				if( _bound.equals("open") ) {
					openFinishFunc();
				}else if(_bound.equals("close")){
					closeFinishFunc();
				}
			}
		});
	}

	private void threadFunc(){
		_handler.post(new Runnable() {
			public void run() {
                _data.content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)current));
			}
		});

		try {
			// About 20 ms between frames, roughly 50 updates per second; an interrupt is ignored
			// and the loop continues.
			Thread.sleep(1000/50);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * An open ends by reattaching both listeners; the content stays visible at its last posted
	 * height.
	 */
	private void openFinishFunc(){
		_data.prev.setOnClickListener(mPrevOnClickListener);
		_data.open.setOnClickListener(mOpenOnClickListener);
	}

	private void closeStartFunc(){
		_data.prev.setOnClickListener(null);
		_data.open.setOnClickListener(null);
		_startTime = (int) System.currentTimeMillis();
		_bound = "close";

		if(_thread == null || !_thread.isAlive()){
			_thread=null;
			makeThread();
			_thread.start();
		}
	}

	/**
	 * A close finishes on the handler's thread: it shows prev again, hides the content, reattaches
	 * the listeners and notifies the activity.
	 */
	private void closeFinishFunc(){
		_handler.post(new Runnable() {
			public void run() {
				_data.prev.setVisibility(View.VISIBLE);
				_data.content.setVisibility(View.GONE);
				_data.prev.setOnClickListener(mPrevOnClickListener);
				_data.open.setOnClickListener(mOpenOnClickListener);

				parentActivity.memoCloseCallback();
			}
		});
	}
	
	/**
	 * After this call, every other method would fail with a null pointer. A running animation
	 * thread is waited for and its queued posts are dropped first.
	 */
	public void deleteAccordion(){
		if(_thread != null){
			try {
				_thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Removing every pending post after the join keeps a late layout or close callback from
		// using the fields that are nulled below.
		_handler.removeCallbacksAndMessages(null);
		parentActivity = null;
		_data.prev.setOnClickListener(null);
		_data.prev = null;
		_data.open.setOnClickListener(null);
		_data.open = null;
        _data.content = null;
		mPrevOnClickListener = null;
		mOpenOnClickListener = null;
		_data = null;
	}
	
	public void forceClose(){
		// Snaps to the collapsed look at once, with no animation, listener change, activity
		// callback or change to _bound.
		_data.prev.setVisibility(View.VISIBLE);
		_data.content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,start_height));
		_data.content.setVisibility(View.GONE);
	}
	
	/**
	 * Acts like a click on open: the height animates down from full, then closeFinishFunc runs.
	 */
	public void forceCloseWithAnimation(){
		closeStartFunc();
	}
}
