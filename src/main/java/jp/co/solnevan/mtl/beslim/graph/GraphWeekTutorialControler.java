/*
 * Runs a two-screen tutorial overlay on the week graph, kept as one shared instance from
 * getInstance until release clears it. init inflates the tutorial layout into the host
 * RelativeLayout once. show then either loops a pulsing highlight over the week button or shows a
 * description over a fading-in background. Tapping the highlight informs the callback and switches
 * to the description. Tapping OK informs the callback, hides the balloon and fades the background
 * out, and the end of that fade calls release. Every AlphaAnimation reports to onAnimationEnd,
 * which chains the highlight loop by comparing identities.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.beslim.R;

public class GraphWeekTutorialControler implements View.OnClickListener, Animation.AnimationListener {

	static final private String TAG = GraphWeekTutorialControler.class.getSimpleName();

	
	//***************************************************************
	// enum
	//***************************************************************

	private static class ANIMATION_TYPE {
		/**
		 * These are keys for getAlphaAnimation, and they only need to be distinct.
		 */
		public static final int WEEK_BUTTON_FADEIN = 0;
		public static final int WEEK_BUTTON_FADEOUT = 1;
		public static final int WEEK_BUTTON_WAIT = 2;
		public static final int BACKGROUND_FADEIN = 3;
		public static final int BACKGROUND_FADEOUT = 4;
	}
	
	private static class ANIMATION_DURATION {
		/**
		 * Durations are in milliseconds, so one highlight cycle lasts 200 + 600 + 400 = 1200ms.
		 */
		private static final int WEEK_BUTTON_FADEIN = 200;
		private static final int WEEK_BUTTON_FADEOUT = 600;
		private static final int WEEK_BUTTON_WAIT = 400;
		private static final int BACKGROUND_FADEIN = 300;
		private static final int BACKGROUND_FADEOUT = 500;
	}
	

	/**
	 * フェードのレミット値
	 */
	private static class FADE_LEMIT {
		/**
		 * The highlight peaks at alpha 0.4, while the description background goes to fully opaque.
		 */
		private static final float WEEK_BUTTON_FADE_IN = 0.4f;
		private static final float WEEK_BUTTON_FADE_OUT = 0.0f;
		private static final float BACKGROUND_FADE_IN = 1.0f;
		private static final float BACKGROUND_FADE_OUT = 0.0f;
	}
	
	/**
	 * 表示画面
	 */
	public static class SCREEN_TYPE {
		/**
		 * These are the values show accepts; any other value does nothing.
		 */
		public static final int WEEK_FADE_ANIM = 0;
		public static final int DESCRIPTION = 1;
	}


	//***************************************************************
	// インターフェイス
	//***************************************************************

	public interface EventCallback {
		/**
		 * Each callback runs before the tutorial reacts to the tap.
		 */
		void onOKButtonClick();
		void onWeekButtonClick();
	}

	//***************************************************************
	// member
	//***************************************************************
	private static GraphWeekTutorialControler sInstance;

	// コールバック
	private EventCallback mEventCallback;

	private Context mContext;
	
	/**
	 * This holds the inflated tutorial tree while it is attached to the host; remove detaches it
	 * and clears this field.
	 */
	private View mLayout;
	
	/**
	 * The host layout; while it is null, init has not run or release has, and most methods return
	 * early.
	 */
	private RelativeLayout mRootLayout;
	
	private View mWeekButtonCoverView;
	
	private View mWeekDescriptionView;

	/** 週ボタンフェードイン */
	private AlphaAnimation mFadeInAnim;
	/** 週ボタンフェードアウト */
	private AlphaAnimation mFadeOutAnim;
	/** 週ボタンウェイト */
	private AlphaAnimation mWaitAnim;
	/** 背景フェードイン */
	private AlphaAnimation mBackgroundFadeInAnim;
	/** 背景フェードアウト */
	private AlphaAnimation mBackgroundFadeOutAnim;

	// *****************************************************************
	// constructor
	// *****************************************************************
	public GraphWeekTutorialControler(Context context) {
		mContext = context;
	}

	/**
	 * インスタンス生成
	 * @param context
	 * @return
	 */
	synchronized public static GraphWeekTutorialControler getInstance(Context context) {
		// A context passed after the first call is ignored until release clears sInstance.
		if(sInstance == null) {
			sInstance = new GraphWeekTutorialControler(context);
		}
		return sInstance;
	}

	// *****************************************************************
	// public method
	// *****************************************************************

	/**
	 * 初期化
	 * @param rootLayout
	 * @param callback
	 */
	synchronized public GraphWeekTutorialControler init(RelativeLayout rootLayout, EventCallback callback) {

		// A repeated init keeps the existing layout and callback; only the first call after
		// getInstance takes effect.
		if(mRootLayout != null) {
			return sInstance;
		}

		mEventCallback = callback;

		// 不必要なViewGroupの削除
		remove();
		

		// メンバにセット
		mRootLayout = rootLayout;

		// ViewGroupの展開を行う
		viewInit(mContext, mRootLayout);
		
		return sInstance;
	}



	/**
	 * 表示
	 */
	synchronized public void show(int screenType) {

		// Screen types not listed fall through without effect.
		switch(screenType) {
		case SCREEN_TYPE.WEEK_FADE_ANIM:
			showWeekFadeAnimation();
			break;
		case SCREEN_TYPE.DESCRIPTION:
			showDescription();
			break;

		}
	}


	/**
	 * リリース
	 */
	synchronized public void release() {

		if(mRootLayout == null) {
			return;
		}

		// 不必要なViewGroupの削除
		remove();

		// Clearing sInstance makes the next getInstance build a fresh controller with a new
		// context.
		mRootLayout = null;
		mContext = null;
		sInstance = null;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.week_tutorial_weekfade_button:
			if(mEventCallback != null) {
				mEventCallback.onWeekButtonClick();
			}
			showDescription();
			break;
		// The exit fade started here ends in onAnimationEnd, which calls release.
		case R.id.week_tutorial_ok_button:
			if(mEventCallback != null) {
				mEventCallback.onOKButtonClick();
			}
			startDescriptionExitAnimation();
			break;

		}

	}
	// *****************************************************************
	// public method
	// *****************************************************************
	@Override
	public void onAnimationEnd(Animation animation) {


		// The highlight cycles fade-in, fade-out, wait, then fade-in again. The finished step's
		// field gets a fresh instance, so the identity test matches the next time that step ends.
		// The cover view is then given the next step's animation.
		if(animation == mFadeInAnim) {
			// りセット
			mFadeInAnim = getAlphaAnimation(ANIMATION_TYPE.WEEK_BUTTON_FADEIN);

			// りセット
			mWeekButtonCoverView.setAnimation(mFadeOutAnim);
		} else if(animation == mFadeOutAnim) {
			// りセット
			mFadeOutAnim = getAlphaAnimation(ANIMATION_TYPE.WEEK_BUTTON_FADEOUT);

			// りセット
			mWeekButtonCoverView.setAnimation(mWaitAnim);

		} else if(animation == mWaitAnim) {
			// りセット
			mWaitAnim = getAlphaAnimation(ANIMATION_TYPE.WEEK_BUTTON_WAIT);

			// りセット
			mWeekButtonCoverView.setAnimation(mFadeInAnim);

		}else if(animation == mBackgroundFadeInAnim) {

			
		}else if(animation == mBackgroundFadeOutAnim) {

			// Only the OK exit sets this fade, so its end tears the whole overlay down.
			release();
			
		}


		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	// *****************************************************************
	// private method
	// *****************************************************************

	/**
	 * ViewGroupの展開を行う
	 * @param context
	 * @param rl
	 */
	private void viewInit(Context context, RelativeLayout rl) {

		LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(context);
		mLayout = layoutInflater.inflate(R.layout.graph_week_tutorial_layout, null);

		// viewの追加
		rl.addView(mLayout);

		// mRootLayout must already be set here; init assigns it just before calling this method.
		mWeekButtonCoverView = mRootLayout.findViewById(R.id.week_tutorial_weekfade_button);
		mWeekDescriptionView = mRootLayout.findViewById(R.id.week_tutorial_description_layout);
		// Both screens start GONE, so nothing shows until show is called.
		mWeekButtonCoverView.setVisibility(View.GONE);
		mWeekDescriptionView.setVisibility(View.GONE);
		
	}



	/**
	 * アルファアニメーション
	 * @param animationType
	 * @return
	 */
	private AlphaAnimation getAlphaAnimation(int animationType) {

		AlphaAnimation alphaAnimation = null;

		// Any unknown type returns null. Every animation built here reports back to this
		// controller's listener methods.
		switch(animationType) {
		case ANIMATION_TYPE.WEEK_BUTTON_FADEIN:
			alphaAnimation = new AlphaAnimation(0.0f, FADE_LEMIT.WEEK_BUTTON_FADE_IN);
			alphaAnimation.setDuration(ANIMATION_DURATION.WEEK_BUTTON_FADEIN);
			alphaAnimation.setAnimationListener(this);
			break;
		case ANIMATION_TYPE.WEEK_BUTTON_FADEOUT:
			alphaAnimation = new AlphaAnimation(FADE_LEMIT.WEEK_BUTTON_FADE_IN, 0.0f);
			alphaAnimation.setDuration(ANIMATION_DURATION.WEEK_BUTTON_FADEOUT);
			alphaAnimation.setAnimationListener(this);
			break;
		case ANIMATION_TYPE.WEEK_BUTTON_WAIT:
			// Alpha stays at 0 for 400ms, which is the pause between pulses.
			alphaAnimation = new AlphaAnimation(0.0f, 0.0f);
			alphaAnimation.setDuration(ANIMATION_DURATION.WEEK_BUTTON_WAIT);
			alphaAnimation.setAnimationListener(this);
			break;
		case ANIMATION_TYPE.BACKGROUND_FADEIN:
			alphaAnimation = new AlphaAnimation(0.0f, FADE_LEMIT.BACKGROUND_FADE_IN);
			alphaAnimation.setDuration(ANIMATION_DURATION.BACKGROUND_FADEIN);
			alphaAnimation.setAnimationListener(this);
			break;
		case ANIMATION_TYPE.BACKGROUND_FADEOUT:
			alphaAnimation = new AlphaAnimation(FADE_LEMIT.BACKGROUND_FADE_IN, FADE_LEMIT.BACKGROUND_FADE_OUT);
			alphaAnimation.setDuration(ANIMATION_DURATION.BACKGROUND_FADEOUT);
			alphaAnimation.setAnimationListener(this);
			break;

		}

		return alphaAnimation;
	}
	
	

	/**
	 * 全てのアルファアニメーションをインスタンス化
	 */
	private void initAllAlphaAnimation() {
		mFadeInAnim = getAlphaAnimation(ANIMATION_TYPE.WEEK_BUTTON_FADEIN);
		mFadeOutAnim = getAlphaAnimation(ANIMATION_TYPE.WEEK_BUTTON_FADEOUT);
		mWaitAnim = getAlphaAnimation(ANIMATION_TYPE.WEEK_BUTTON_WAIT);
		mBackgroundFadeInAnim = getAlphaAnimation(ANIMATION_TYPE.BACKGROUND_FADEIN);
		mBackgroundFadeOutAnim = getAlphaAnimation(ANIMATION_TYPE.BACKGROUND_FADEOUT);
	}
	
	
	/**
	 * アルファアニメーションの解放
	 */
	private void releaseAllAlphaAnimation() {
		// Each animation is cancelled before its field is dropped, so none keeps running
		// unreferenced.
		if(mFadeInAnim != null){
			mFadeInAnim.cancel();
			mFadeInAnim = null;
		}
		if(mFadeOutAnim != null){
			mFadeOutAnim.cancel();
			mFadeOutAnim = null;
		}
		if(mWaitAnim != null){
			mWaitAnim.cancel();
			mWaitAnim = null;
		}
		if(mBackgroundFadeInAnim != null){
			mBackgroundFadeInAnim.cancel();
			mBackgroundFadeInAnim = null;
		}
		if(mBackgroundFadeOutAnim != null){
			mBackgroundFadeOutAnim.cancel();
			mBackgroundFadeOutAnim = null;
		}
	}
	
	
	

	/**
	 * 週ボタンアニメーションの表示
	 */
	private void showWeekFadeAnimation() {

		// 再度showが呼ばれてもアニメーションしないようにする
		// 原則的にはメインスレッド内で行われるため、ここで条件分岐を行えばいいはず
		if(mRootLayout == null || mWeekButtonCoverView.getVisibility() == View.VISIBLE) {
			return;
		}

		// 既に何かが表示されている可能性があるので、一旦非表示
		hide();

		// Okボタンのイベントセット
		View okButtonView = mRootLayout.findViewById(R.id.week_tutorial_ok_button);
		// OK is wired here as well, and its exit uses mBackgroundFadeOutAnim, which is built
		// below.
		okButtonView.setOnClickListener(this);

		// ビュー及びアニメーションの取得
		mWeekButtonCoverView = mRootLayout.findViewById(R.id.week_tutorial_weekfade_button);
		mWeekButtonCoverView.setVisibility(View.VISIBLE);
		// This must follow hide, because hide releases every animation field.
		initAllAlphaAnimation();

		// 週ボタンのイベントセット
		mWeekButtonCoverView.setOnClickListener(this);
		// Giving the cover the fade-in starts the loop that onAnimationEnd keeps going.
		mWeekButtonCoverView.setAnimation(mFadeInAnim);
	}

	/**
	 * 解説の表示
	 */
	private void showDescription() {

		// 再度showが呼ばれてもアニメーションしないようにする
		// 原則的にはメインスレッド内で行われるため、ここで条件分岐を行えばいいはず
		if(mRootLayout == null || mWeekDescriptionView.getVisibility() == View.VISIBLE) {
			return;
		}

		hide();

		// ビュー及びアニメーションの取得
		initAllAlphaAnimation();

		// 解説のイベントセット
		View descriptionView = mRootLayout.findViewById(R.id.week_tutorial_description_layout);
		// The description layout gets this listener, but onClick has no case for its id, so taps
		// on it are taken without any action.
		descriptionView.setOnClickListener(this);
		View okButtonView = mRootLayout.findViewById(R.id.week_tutorial_ok_button);
		okButtonView.setOnClickListener(this);
		mWeekDescriptionView = mRootLayout.findViewById(R.id.week_tutorial_description_layout);
		mWeekDescriptionView.setVisibility(View.VISIBLE);
		
		View bgView = mRootLayout.findViewById(R.id.week_tutorial_description_background_layout);
		// The background fades from 0 to 1 over 300ms, and its end triggers nothing more.
		bgView.setAnimation(mBackgroundFadeInAnim);
		
	}
	
	
	/**
	 * 解説の消化アニメーションの開始
	 */
	private void startDescriptionExitAnimation() {

		if(mRootLayout == null) {
			return;
		}
		View balloon = mRootLayout.findViewById(R.id.week_tutorial_description_balloon_layout);
		// The balloon disappears at once while the background fades out over 500ms.
		balloon.setVisibility(View.INVISIBLE);
		View bgView = mRootLayout.findViewById(R.id.week_tutorial_description_background_layout);
		bgView.setAnimation(mBackgroundFadeOutAnim);
	}
	
	/**
	 * ViewGroup内のViewを非表示にする
	 */
	private void hide() {

		if(mRootLayout == null) {
			return;
		}

		// Views stay attached; only animations, click listeners and visibility are reset here.
		releaseAllAlphaAnimation();

		if(mWeekButtonCoverView != null) {
			if(mWeekButtonCoverView.getAnimation() != null) {
				mWeekButtonCoverView.getAnimation().cancel();
				mWeekButtonCoverView.setAnimation(null);
			}
			mWeekButtonCoverView.setOnClickListener(null);
			mWeekButtonCoverView.setVisibility(View.GONE);
		}

		if(mWeekDescriptionView != null) {
			if(mWeekDescriptionView.getAnimation() != null) {
				mWeekDescriptionView.getAnimation().cancel();
				mWeekDescriptionView.setAnimation(null);
			}
			mWeekDescriptionView.setOnClickListener(null);
			mWeekDescriptionView.setVisibility(View.GONE);
		}

	}


	/**
	 * 不必要なViewGroupの削除
	 */
	synchronized private void remove() {

		// This does nothing if either field is missing, and clearing mLayout makes a second call
		// do nothing too.
		if(mRootLayout == null || mLayout == null) {
			return;
		}

		// 不必要なViewGroupの削除
		mRootLayout.removeView(mLayout);

		mLayout = null;
	}


	
	
}
