/*
 * Shows a popup over a chosen graph point with a date, a value, stamp icons and a memo. The
 * constructor runs init, which finds every child view and caches its size; only when all are found
 * is initCompleteFlag set, and visible and invisible do nothing until then. Callers fill the texts
 * and stamp bits first and then call visible, which hides empty rows, shrinks the main layout by
 * their heights, takes a position from getClippingPos, and then chooses and aligns the arrow.
 * isHit checks a screen point against the main layout while the popup is shown, and release drops
 * the view references.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.R;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;

class GraphBalloonController {
	private static final String TAG = "GraphBalloonController";

	
	// 定数
	private static final int MARGIN_PLOT_TO_ALLOW_DP = 4;	// データ点から吹き出しの矢印までの距離(dp)
	
	/**
	 * init needs this for the dp-to-pixel margin and getClippingPos needs it for the display
	 * width; release sets it to null.
	 */
	private Context mContext = null;
	
	/**
	 * Set only as init's last step, so it is false whenever any child view lookup returned null.
	 */
	private boolean initCompleteFlag = false;
	/**
	 * Tracks the last visible or invisible call; isHit returns false while it is false.
	 */
	private boolean isVisible = false;
	
	/**
	 * Top-left of the balloon as last placed by visible; adjustAllowPosX measures the arrow offset
	 * from posX.
	 */
	private int posX;
	private int posY;
	private View mStampView;
	private View mStampOvereat;
	private View mStampAlcohol;
	private View mStampExercise;
	private View mStampPeriod;
	private View mStampWC;
	private View mStampSick;
	private TextView mDateTextView;
	private TextView mWeightTextView;
	private TextView mMemoTextView; 
	private View mAllowUp;
	private View mAllowDown;
	private View mRootView;		// GraphBalloonControllerのレイヤー
	private View mMainView;		//(「日付、体重、メモ」)
	private int mRootWidth;		// GraphBalloonControllerのレイヤーの幅
	private int mRootHeight;	// GraphBalloonControllerのレイヤーの高さ
	private int mMainlayoutMaxHeight;	// メインレイアウト(「日付、体重、メモ」)の最大の高さ
	private int mStampHeight;	// スタンプレイアウトの高さ
	private int mMemoHeight;	// メモレイアウトの高さ
	private int mAllowHeight;	// 吹き出しの矢印の高さ
	private int mAllowWidth;	// 吹き出しの矢印の幅

	private int mStampBit;			// スタンプの有効無効ビット（9-6:未使用 5:病気 4:排便 3:生理 2:運動 1:酒 0:おかわり）
	private int mMargin_plotToAllow;// データ点から吹き出しの矢印までの距離
	
	/**
	 * getClippingPos uses mMarginTop as the top limit only when the balloon's left x is at most
	 * mMarginRight; everywhere else the limit is 0.
	 */
	private int mMarginTop;
	private int mMarginRight;
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param rootView GraphBalloonControllerのルートレイアウト
	 * @param marginTop 画面外判別用の上マージン
	 * @param marginRight 画面外判別用の右マージン
	 */
	GraphBalloonController(Context context, View rootView, int marginTop, int marginRight) {
		// Must be stored before init runs, because init passes it to DisplayUtil.dipToPx.
		mContext = context;
		
		// 上マージン保持
		mMarginTop = marginTop;
		// 右マージン保持
		mMarginRight = marginRight;
		
		init(rootView);
	}
	
	void setDateText(String text) {
		// Text that StringUtil.isNotBlank rejects is shown as an empty string instead of as given.
		if (StringUtil.isNotBlank(text)) {
			mDateTextView.setText(text);
		} else {
			mDateTextView.setText("");
		}
	}
	
	
	void setValueText(String value) {
		if (StringUtil.isNotBlank(value)) {
			mWeightTextView.setText(value);
		} else {
			mWeightTextView.setText("");
		}
	}

	/**
	 * スタンプの設定
	 * @param stamp スタンプ（9-6:未使用 5:病気 4:排便 3:生理 2:運動 1:酒 0:おかわり）
	 */
	public void setStamp(int stamp) {
		// Only stored here; the stamp views change on the next visible call, where bits 0x01 to
		// 0x20 each map to one icon.
		mStampBit = stamp;
	}

	/**
	 * メモの設定
	 * @param memo
	 */
	public void setMemo(String memo) {
		// A null memo is ignored and the previous memo stays; an empty string clears it, and
		// visible then hides the memo row.
		if (memo == null) {
			return;
		}
		mMemoTextView.setText(memo);
	}

	/**
	 * X座標を返す。
	 * @return X座標
	 */
	public int getPosX(){
		return posX;
	}

	/**
	 * Y座標を返す。
	 * @return Y座標
	 */
	public int getPosY(){
		return posY;
	}

	/**
	 * ウェイトテキストサイズを取得する
	 * @return ウェイトテキストサイズ
	 */
	float getWeightTextSize() {
		// getTextSize reports pixels and setWeightTextSize writes in COMPLEX_UNIT_PX, so a size
		// read here can be written back unchanged.
		return mWeightTextView.getTextSize();
	}

	
	/**
	 * ウェイトテキストサイズを設定する
	 * @param size ウェイトテキストサイズ
	 */
	void setWeightTextSize(float size) {
		mWeightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * 吹き出しの表示
	 * @param pointX 表示点のX座標
	 * @param pointY 表示点のY座標
	 * @param rootLayoutHeight ルートレイアウトの高さ
	 */
	public void visible(int pointX, int pointY, int rootLayoutHeight){

		if (!initCompleteFlag) {
			// 初期化されていなければ早期リターン
			return;
		}
		
		// トータルの縮小サイズ
		int sumLayoutReduceSize = 0;
		
		// A zero mask hides the whole stamp row and adds its cached height to the reduction. A
		// nonzero mask shows the row and toggles each icon by its own bit; bits above 0x20 show
		// the row with no icon, e.g. a mask of 0x40 leaves every icon gone.
		if (mStampBit == 0) {
			// スタンプレイアウトを非表示
			sumLayoutReduceSize += mStampHeight;
			mStampView.setVisibility(View.GONE);
		} else {
			// スタンプレイアウトを表示
			mStampView.setVisibility(View.VISIBLE);
			// 食事
			if ((mStampBit & 0x01) != 0) {
				mStampOvereat.setVisibility(View.VISIBLE);
			} else {
				mStampOvereat.setVisibility(View.GONE);
			}
			// アルコール
			if ((mStampBit & 0x02) != 0) {
				mStampAlcohol.setVisibility(View.VISIBLE);
			} else {
				mStampAlcohol.setVisibility(View.GONE);
			}
			// 運動系
			if ((mStampBit & 0x04) != 0) {
				mStampExercise.setVisibility(View.VISIBLE);
			} else {
				mStampExercise.setVisibility(View.GONE);
			}
			// 生理中
			if ((mStampBit & 0x08) != 0) {
				mStampPeriod.setVisibility(View.VISIBLE);
			} else {
				mStampPeriod.setVisibility(View.GONE);
			}
			// 排泄物
			if ((mStampBit & 0x10) != 0) {
				mStampWC.setVisibility(View.VISIBLE);
			} else {
				mStampWC.setVisibility(View.GONE);
			}
			// 病気
			if ((mStampBit & 0x20) != 0) {
				mStampSick.setVisibility(View.VISIBLE);
			} else {
				mStampSick.setVisibility(View.GONE);
			}
		}
		// An empty memo row is hidden, and its cached height joins the reduction.
		if (TextUtils.isEmpty(mMemoTextView.getText())) {
			// メモ領域を表示しない
			sumLayoutReduceSize += mMemoHeight;
			mMemoTextView.setVisibility(View.GONE);
		} else {
			// メモ領域を表示
			mMemoTextView.setVisibility(View.VISIBLE);
		}
		
		// 吹き出しの最大に縮小するメインレイアウトのサイズをセットする
		ViewGroup.LayoutParams params = mMainView.getLayoutParams();
		// Width is pinned to the current width so only the height changes. Example: a 300 px
		// maximum with a 40 px stamp row and a 60 px memo row both hidden gives 200 px.
		params.width = mMainView.getWidth();
		params.height = mMainlayoutMaxHeight - sumLayoutReduceSize;
		mMainView.setLayoutParams(params);
		
		// 吹き出し位置を計算する
		GraphBalloonObject pos = getClippingPos(pointX, pointY, mRootWidth, mRootHeight - mAllowHeight, rootLayoutHeight , sumLayoutReduceSize);

		// 計算した位置を設定する
		posX = pos.x;
		posY = pos.y;
		// posX must be set before adjustAllowPosX reads it, and setAllowStyle must run before
		// adjustAllowPosX because that method picks the arrow by its visibility.
		mRootView.setX(posX);
		mRootView.setY(posY);
		
		// 矢印ビュー（上か下かの設定）
		setAllowStyle(pos);
		
		// 矢印の位置を設定する。
		adjustAllowPosX(pointX);
		
		// 吹き出しを表示する
		mRootView.setVisibility(View.VISIBLE);
		isVisible = true;
	}
	
	/**
	 * 吹き出しの非表示
	 */
	public void invisible(){

		if (!initCompleteFlag) {
			// 初期化されていなければ早期リターン
			return;
		}
		// 吹き出しを非表示にする
		mRootView.setVisibility(View.INVISIBLE);
		isVisible = false;
	}

	/**
	 * 吹き出しの表示フラグ
	 * @return 吹き出しの表示フラグ
	 */
	public boolean isVisible() {
		return isVisible;
	}
	
	
	/**
	 * ヒット判定
	 * @param x タッチ位置のX座標
	 * @param y タッチ位置のY座標
	 * @return ヒット判定結果
	 */
	boolean isHit(int x, int y){

		// 吹き出しの表示有無
		if (!isVisible()) {
			return false;
		}
		
		// タッチ座標と吹き出しの判定
		int[] location = new int[2];
		// getLocationOnScreen gives screen coordinates, so x and y must be screen coordinates too;
		// only mMainView's rectangle is tested, with its edges included.
		mMainView.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		
		int width = mMainView.getWidth();
		int height = mMainView.getHeight();
		
		return x >= left 
				&& x <= left + width 
				&& y >= top 
				&& y <= top + height;
	}
	
	/**
	 * リソース解放
	 */
	public void release() {
		// After this call initCompleteFlag stays true while the view fields are null, so no other
		// method may be called on this controller.
		if (mContext != null) {
			mContext = null;
		}
		if (mRootView != null) {
			mRootView = null;
		}
		if (mMainView != null) {
			mMainView = null;
		}
		if (mStampView != null) {
			mStampView = null;
		}
		if (mDateTextView != null) {
			mDateTextView = null;
		}
		if (mWeightTextView != null) {
			mWeightTextView = null;
		}
		if (mMemoTextView != null) {
			mMemoTextView = null;
		}
		if (mAllowUp != null) {
			mAllowUp = null;
		}
		if (mAllowDown != null) {
			mAllowDown = null;
		}
		if (mStampOvereat != null) {
			mStampOvereat = null;
		}
		if (mStampAlcohol != null) {
			mStampAlcohol = null;
		}
		if (mStampExercise != null) {
			mStampExercise = null;
		}
		if (mStampPeriod != null) {
			mStampPeriod = null;
		}
		if (mStampWC != null) {
			mStampWC = null;
		}
		if (mStampSick != null) {
			mStampSick = null;
		}
	}

	
	/*
	 * Private関数
	 */
	
	/**
	 * 初期化
	 *  子Viewを取得する
	 * 
	 * @param rootView
	 */
	private void init(View rootView) {
		
		// The root is assigned before the null check, so a null root leaves mRootView null and the
		// flag false. Each lookup below returns early when a view is missing, which leaves later
		// fields unset.
		mRootView = rootView;
		if (rootView == null) {
			return;
		}
		// メインレイアウト（日付、体重、メモ）
		mMainView = rootView.findViewById(R.id.balloon_main_layout);
		if (mMainView == null) {
			return;
		}
		// スタンプレイアウト
		mStampView = mRootView.findViewById(R.id.balloon_stamp_layout);
		if (mStampView == null) {
			return;
		}
		// 日付テキストビュー
		mDateTextView = (TextView) mRootView.findViewById(R.id.balloon_date_text);
		if (mDateTextView == null) {
			return;
		}
		// 重量テキストビュー
		mWeightTextView = (TextView) mRootView.findViewById(R.id.balloon_weight_text);
		if (mWeightTextView == null) {
			return;
		}
		// メモテキストビュー
		mMemoTextView = (TextView) mRootView.findViewById(R.id.balloon_memo_text);
		if (mMemoTextView == null) {
			return;
		}
		// The memo starts empty, so visible hides the memo row until setMemo supplies text.
		mMemoTextView.setText("");
		// 吹き出しの矢印イメージ（上）
		mAllowUp = mRootView.findViewById(R.id.balloon_allow_up_image);
		if (mAllowUp == null) {
			return;
		}
		// 吹き出しの矢印イメージ（下）
		mAllowDown = mRootView.findViewById(R.id.balloon_allow_down_image);
		if (mAllowDown == null) {
			return;
		}
		// スタンプ（フォークナイフ）
		mStampOvereat = mRootView.findViewById(R.id.balloon_stamp_overeat);
		if (mStampOvereat == null) {
			return;
		}
		// スタンプ（アルコールアイコン）
		mStampAlcohol = mRootView.findViewById(R.id.balloon_stamp_alcohol);
		if (mStampAlcohol == null) {
			return;
		}
		// スタンプ（運動系）
		mStampExercise = mRootView.findViewById(R.id.balloon_stamp_exercise);
		if (mStampExercise == null) {
			return;
		}
		// スタンプ（生理中）
		mStampPeriod = mRootView.findViewById(R.id.balloon_stamp_period);
		if (mStampPeriod == null) {
			return;
		}
		// スタンプ（排泄物）
		mStampWC = mRootView.findViewById(R.id.balloon_stamp_wc);
		if (mStampWC == null) {
			return;
		}
		// スタンプ（病気）
		mStampSick = mRootView.findViewById(R.id.balloon_stamp_sick);
		if (mStampSick == null) {
			return;
		}

		// 各項目のビュー幅、高さを取得しておく
		// ルートレイアウト
		mRootWidth = mRootView.getWidth();
		// Android reports 0 for a view's width and height before layout, so these cached sizes are
		// only meaningful if the root was laid out before construction; they are not read again
		// later.
		mRootHeight = mRootView.getHeight();
		// メインレイアウト
		mMainlayoutMaxHeight = mMainView.getHeight();
		// スタンプレイアウト
		mStampHeight = mStampView.getHeight();
		// メモレイアウト
		mMemoHeight = mMemoTextView.getHeight();
		// 吹き出しの矢印（縦横異なるので両方取得しておく必要がある）
		mAllowHeight = mAllowUp.getHeight();
		// adjustAllowPosX halves the arrow width to centre the arrow on the point.
		mAllowWidth = mAllowUp.getWidth();
		
		// マーカーが表示されたときのスタンプの有効無効マスク
		// 当初は有効なスタンプがないので0を設定
		mStampBit = 0;
		
		// データ点から吹き出しの矢印までの距離（縦）
		mMargin_plotToAllow = DisplayUtil.dipToPx(mContext, MARGIN_PLOT_TO_ALLOW_DP);
		
		initCompleteFlag = true;
	}
 
	/**
	 * ルートレイアウトのサイズと指定された位置から吹き出しをクリッピングした位置とクリッピング判定したフラグセットを取得する。
	 * 
	 * @param pointX 表示点のX座標
	 * @param pointY 表示点のY座標
	 * @param balloonViewWidth 吹き出しViewの幅
	 * @param balloonViewHeight 吹き出しViewの高さ
	 * @param rootLayoutHeight ルートレイアウトの高さ
	 * @param sumLayoutReduceSize スタンプレイアウトとメモレイアウトをトータルしたサイズ
	 * @return クリッピングした吹き出しの座標
	 */
	private GraphBalloonObject getClippingPos(int pointX, int pointY, int balloonViewWidth, int balloonViewHeight, int rootLayoutHeight, int sumLayoutReduceSize){

		GraphBalloonObject obj = new GraphBalloonObject();

		// Centres the balloon on pointX, with >> 1 halving the width. Example: width 200 and
		// pointX 50 give -50, which is clipped to 0. With a 1080 px display and pointX 1040, 1040
		// + 100 exceeds 1080, so x becomes 880. If both checks fire, the right-edge check wins
		// because it runs second.
		obj.x = pointX - (balloonViewWidth >> 1);
		// 左クリッピング
		if (obj.x < 0) {
			obj.isLeftClipping = true;
			obj.x = 0;
		}
		// 右クリッピング
		if (pointX + (balloonViewWidth >> 1) > DisplayUtil.getDisplayWidth(mContext)) {
			obj.isRightClipping = true;
			obj.x = DisplayUtil.getDisplayWidth(mContext) - balloonViewWidth;
		}
		
		
		// 上判定用のY座標をセット
		int originY = 0;
		if (obj.x <= mMarginRight) {
			originY = mMarginTop;
		}

		// rootLayoutHeight is on both sides, so the test is whether pointY minus (shrunk height +
		// margin) lies above originY. Example: pointY 300, height 250, reduction 100 and margin 8
		// give 142 > 0, so the balloon sits above at rootLayoutHeight + 142. pointY 100 gives -58,
		// so the balloon flips below to rootLayoutHeight + 108 and isTopClipping is set.
		if (pointY + rootLayoutHeight - ((balloonViewHeight - sumLayoutReduceSize) + mMargin_plotToAllow) > rootLayoutHeight + originY) {
			obj.y = pointY + rootLayoutHeight - ((balloonViewHeight - sumLayoutReduceSize) + mMargin_plotToAllow);
		} else {
			// 上クリッピング
			obj.isTopClipping = true;
			obj.y = pointY + rootLayoutHeight + mMargin_plotToAllow;
		}
		
		return obj;
	}

	/**
	 * 吹き出しの上下、左右でどの矢印を使用するか設定する
	 * @param pos 吹き出し座標
	 */
	private void setAllowStyle(GraphBalloonObject pos) {
		// A top-clipped balloon sits below the point, so it shows the up arrow; otherwise it shows
		// the down arrow.
		if (pos.isTopClipping) {
			// 上クリッピングの場合は下矢印を非表示にする
			mAllowDown.setVisibility(View.GONE);
			mAllowUp.setVisibility(View.VISIBLE);
		} else {
			// 上クリッピングでない場合は上矢印を非表示にする
			mAllowUp.setVisibility(View.GONE);
			mAllowDown.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 矢印の位置を合わせる
	 * @param pointX マーカ位置
	 */
	private void adjustAllowPosX(int pointX) {
		// When the point is at or right of posX, the arrow goes at the point's offset from posX
		// less half the arrow width, e.g. posX 0, pointX 30 and arrow width 20 give 20. Otherwise
		// pointX is used without subtracting posX.
		int adjX = pointX >= posX ? (pointX - posX) - (mAllowWidth >> 1) : pointX - (mAllowWidth >> 1);
		// Moves whichever arrow setAllowStyle left visible.
		if (mAllowDown.getVisibility() == View.VISIBLE) {
			mAllowDown.setX(adjX);
		} else {
			mAllowUp.setX(adjX);
		}
	}
}
