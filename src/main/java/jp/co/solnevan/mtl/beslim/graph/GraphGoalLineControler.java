/*
 * Places the goal-weight line overlay on the graph and slides it up and down. The constructor
 * turns dimension resources into whole pixels and works out a bottom parking Y from the display
 * height. It then colours the line and text from the stored colour setting and parks the view,
 * hidden, at that bottom. moveY slides the view from where it is to a target. initMoveY first
 * parks the view and then slides it in while showing it, and hide parks it again.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;

import calvizo.core.util.DisplayUtil;

//*******************************************************************************************************************
// グラフの目標体重Yのコントロールクラス
//*******************************************************************************************************************
public class GraphGoalLineControler {

	static final private String TAG = GraphGoalLineControler.class.getSimpleName();

	private Context mContext;

	/** ルートビュー */
	private View mRootView;

	/** Y座標アニメーション中は真 */
	private boolean mNowAnimationFlag;

	
	/** 目標体重の数値 */
	private TextView mValueTextView;
	
	/** 目標体重の単位 */
	private TextView mUnitTextView;
	

	/*
	 * 座標関連
	 */
	
	
	/** ヘッダーの高さ */
	private int mHeaderHeight;

	/** カレンダーの高さ */
	private int mCalendarHeight;

	/** フッダーの高さ */
	private int mFooterHeight;

	/** 自分自身の高さ */
	private int mMyHeight;

	
	/** 移動の可算Y座標 */
	private int mTop;

	/** 移動の可算Y座標 */
	private int mBottom;
	
	/** 移動時間 */
	private long mDulation;
	
	
	/**
	 * コンストラクタ
	 * @param context	
	 * @param rootView
	 */
	public GraphGoalLineControler(Context context, View rootView) {

		mContext = context;
		mRootView = rootView;
		
		// ビュー
		mValueTextView = (TextView) mRootView.findViewById(R.id.gra_line_goal_value_text);
		// Both text views must be found before setColorVariation runs below, because setTextColor
		// writes to them.
		mUnitTextView = (TextView) mRootView.findViewById(R.id.gra_line_goal_unit_text);
		

		// 移動時間
		mDulation = 900;
		
		// ヘッダの高さ
		mHeaderHeight = (int) (context.getResources().getDimension(R.dimen.graph_header_height) + 0.5f);

		// カレンダーの高さ
		mCalendarHeight = (int) (context.getResources().getDimension(R.dimen.grp_calendar_height) + 0.5f);

		// フッダの高さ
		mFooterHeight = (int) (context.getResources().getDimension(R.dimen.graph_footer_height) + 0.5f);

		// 自分自身の高さ
		mMyHeight = (int) (context.getResources().getDimension(R.dimen.grp_goal_line_layout_height) + 0.5f);

		// 移動許可TOP座標
		mTop = mHeaderHeight;
		// 移動許可BOTTOM座標
		mBottom = DisplayUtil.getDisplayHeight(mContext) - mCalendarHeight - mFooterHeight - (mMyHeight / 2);

		// カラーの設定
		setColorVariation(mContext, mRootView);
		
		
		// 初期設定のために、一旦Y座標最下部に下ろす
		mRootView.setVisibility(View.INVISIBLE);
		// Dimensions are rounded by adding 0.5 and truncating, so 47.6px becomes 48. mBottom keeps
		// the view's centre above the calendar and footer: a 1920px display with a 300px calendar,
		// a 150px footer and a 60px view gives 1920 - 300 - 150 - 30 = 1440. A 1ms animation from
		// mBottom to mBottom then just sets y there while the view is invisible.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRootView, "y", mBottom, mBottom);
		objectAnimator.setDuration(1);
		objectAnimator.start();

		
		
		
	}

	

	
	/**
	 * 数値の設定
	 * @param value
	 */
	public void setValue(String value) {
		mValueTextView.setText(value);
	}

	/**
	 * 単位の設定
	 * @param value
	 */
	public void setUnit(String value) {
		mUnitTextView.setText(value);
	}
	
	
	
	
	/**
	 * ビューの移動
	 * @param moveposition
	 */
	synchronized public void  moveY(int moveposition) {
		// Stays true until the end listener of this slide clears it.
		mNowAnimationFlag = true;
		
		// ビューの座標を取得しておく
		int startposi[] = new int[2];
		mRootView.getLocationInWindow(startposi);
		
		// The target puts the view's centre moveposition pixels below the header. With a 120px
		// header and a 60px view, moveposition 200 gives y = 200 + 120 - 30 = 290.
		ObjectAnimator animatorview = ObjectAnimator.ofFloat(mRootView, "y", startposi[1], moveposition + (mHeaderHeight - (mMyHeight / 2)));
		animatorview.setDuration(mDulation);
		DecelerateInterpolator decint = new DecelerateInterpolator();
		// The slide starts fast and slows into the target over mDulation ms, which is 900 unless
		// setmDulation changed it.
		animatorview.setInterpolator(decint);
		animatorview.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mNowAnimationFlag = false;
			}
		});
		animatorview.start();
	}
	
	
	/**
	 * 表示と移動を同時に行う
	 * @param moveposition
	 */
	synchronized public void initMoveY(final int moveposition) {
		mNowAnimationFlag = true;
		// The view is parked hidden at the bottom first, so the slide always rises from mBottom.
		mRootView.setVisibility(View.INVISIBLE);
		
		// 初期設定のために、一旦Y座標最下部に下ろす		
		ObjectAnimator animator = ObjectAnimator.ofFloat(mRootView, "y", mBottom, mBottom);
		animator.setDuration(1);
		animator.start();
		
		// アニメーション中にリスナーを登録し、移動実行
		animator.addListener(new AnimatorListenerAdapter() {
			// This listener is added after start(), but the 1ms park ends on a later frame, so it
			// still runs. Only then does the slide begin and the view become visible.
			@Override
			public void onAnimationEnd(Animator animation) {
				
				// ビューの座標を取得しておく
				int startposi[] = new int[2];
				// The position is read after parking, so the slide starts from the bottom.
				mRootView.getLocationInWindow(startposi);
				
				ObjectAnimator animatorview = ObjectAnimator.ofFloat(mRootView, "y", startposi[1], moveposition + (mHeaderHeight - (mMyHeight / 2)));
				animatorview.setDuration(mDulation);
				DecelerateInterpolator decint = new DecelerateInterpolator();
				animatorview.setInterpolator(decint);
				animatorview.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mNowAnimationFlag = false;
					}
				});
				animatorview.start();
				
				
				
				// 表示
				mRootView.setVisibility(View.VISIBLE);
			}
		} );
		
	}
	
	
	/**
	 * 非表示
	 */
	public void hide() {
		// 初期設定のために、一旦Y座標最下部に下ろす
		mRootView.setVisibility(View.INVISIBLE);
		// This is the same hidden park as in the constructor, which leaves the view ready for
		// initMoveY.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mRootView, "y", mBottom, mBottom);
		objectAnimator.setDuration(1);
		objectAnimator.start();
	}
	
	
	
	
	
	/**
	 * 移動時間の設定
	 */
	public void setmDulation(long dulation) {
		
		// Only animators built after this call use the new duration.
		mDulation = dulation;
		
		
	}
	
	/**
	 * カラーの設定
	 * @param context
	 * @param rootView
	 */
	private void setColorVariation(Context context, View rootView) {

		// 線
		View lineView = rootView.findViewById(R.id.gra_goal_line);
		// 選択カラーの取得
		int nowColorVariation = Store.loadSettingColor(context);

		int fontcolor = 0;
		// The stored setting picks the dashed line drawable and the text colour: 6 gives light
		// blue, 2 gives orange, and any other value gives red.
		switch(nowColorVariation) {
		case 6:
			fontcolor = context.getResources().getColor(R.color.cl_lightBlueFont);
			lineView.setBackgroundResource(R.drawable.gra_line_goal_blue_repeat);
			break;
		case 2:
			fontcolor = context.getResources().getColor(R.color.cl_orangeFont);
			lineView.setBackgroundResource(R.drawable.gra_line_goal_orange_repeat);
			break;
		default:
			fontcolor =  context.getResources().getColor(R.color.cl_scaleOpenRedFont);
			lineView.setBackgroundResource(R.drawable.gra_line_goal_red_repeat);
			break;

		}

		setTextColor(fontcolor, rootView);
		
		
	}

	
	
	
	
	
	
	/**
	 * 文字色の変更
	 * @param fontColor
	 * @param rootView
	 */
	private void setTextColor(int fontColor, View rootView) {
		
		// テキスト
		TextView goalTextView = (TextView) rootView.findViewById(R.id.gra_goal_text);

		// 文字色
		goalTextView.setTextColor(fontColor);
		
		// 数値の文字色
		mValueTextView.setTextColor(fontColor);
		
		// 単位
		mUnitTextView.setTextColor(fontColor);
		
		
	}
	
	
	

	
}
