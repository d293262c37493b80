/*
 * Switches the input screen between its normal form and a memo-editing layout by sliding the
 * screen layout and the current page's input layout upward, then back down. Builder.create
 * constructs an instance and resolves its views, and this must happen before either animation
 * runs; setCurrentPage re-resolves the page-dependent views. startExitAnimation measures the slide
 * distances, disables the header arrows and the add button, pins the shifted positions with a
 * margin and padding, and then opens the keyboard. startEntranceAnimation removes those offsets,
 * restores the arrow states saved by the last exit and hides the keyboard.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;

/**
 * 入力画面の
 *
 *  ・メモ欄の左右にある矢印が無効になる
 *  ・ヘッダーが非表示
 *
 * というレイアウトの切り変えを管理します
 */
public class InputMemoLayoutControler {

    private static final int ENTRANCE_ANIM_DULATION = 200;
    private static final int EXIT_ANIM_DULATION = 300;

    private static final int DIRECTION_EXIT = 0;
    private static final int DIRECTION_ENTRANCE = 1;

    private View mRootView;
    private View mHeaderLayout;
    private View mScreenLayout;
    private View mInputLayout;
    private View mWeightCassetteView;

    private View mPrevButton;
    private View mNextButton;
    private View mPlusButton;
    private EditText mEditText;

    private Context mContext;
    private int mStatusBarHeight;
    /**
     * A value of 0 selects the first page's input layout; any other value selects the second.
     */
    private int mCurrentPage;

    /**
     * Slide distances in pixels, recomputed at the start of each animation from the current view
     * heights and settings.
     */
    private int mHeaderMoveAmount;
    private int mInputLayoutMoveAmount;
    /**
     * Arrow states saved when the exit animation starts and restored by the entrance animation.
     * Both stay false if entrance runs without an earlier exit, which leaves the arrows disabled.
     */
    private boolean mPrevButtonIsEnabled;
    private boolean mNextButtonIsEnabled;

    /**
     * @param currentPage 初期ページ表示が2以外の時は0を渡す
     */
    protected InputMemoLayoutControler(Context context, View rootView, int currentPage) {
        mContext = context;
        mRootView = rootView;
        mCurrentPage = currentPage;
    }

    public void setCurrentPage(int pageNum) {
        mCurrentPage = pageNum;
        // Re-resolves the edit text, add button and weight cassette from the newly chosen page
        // layout, so that later animations measure and move that page.
        setPageDependsLayout();
    }

    /**
     * 入力フォームから非表示へのアニメーションを開始します
     */
    public void startExitAnimation() {
        //アニメーションの開始位置を設定
        setScrollPosTop();

        //スライド幅の設定
        setMoveAmount(DIRECTION_EXIT);

        //ヘッダーアニメーション
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -mHeaderMoveAmount);
        anim.setDuration(EXIT_ANIM_DULATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //前のボタンが以前に有効だった場合のみ次回有効にします
                mPrevButtonIsEnabled = mPrevButton.isEnabled();
                // The states are saved before the buttons are disabled, so entrance restores what
                // the arrows were before the exit rather than the disabled state.
                mNextButtonIsEnabled = mNextButton.isEnabled();
                mPrevButton.setEnabled(false);
                mNextButton.setEnabled(false);
                mPlusButton.setEnabled(false);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //ビューの表示位置とアニメを修正
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A TranslateAnimation moves only the drawing, not the layout. The end position is
                // made real with a negative top margin equal to the slide distance before the
                // animation is cleared; without it, the view would snap back.
                params.leftMargin = 0;
                params.topMargin = -mHeaderMoveAmount;
                mScreenLayout.setLayoutParams(params);
                mScreenLayout.setAnimation(null);
                // Focus and the keyboard come only after the slide ends, so the keyboard opens
                // over the final layout.
                mEditText.requestFocus();
                // IME表示
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
            }
        });
        mScreenLayout.startAnimation(anim);

        //入力レイヤーアニメーション
        TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, -mInputLayoutMoveAmount);
        anim2.setDuration(EXIT_ANIM_DULATION);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //位置のレイアウトをセットしてアニメを消去します
                mInputLayout.setPadding(0, -mInputLayoutMoveAmount, 0, 0);
                // The negative top padding keeps the input layout shifted by the same distance the
                // animation moved it, matching the header's margin.
                mInputLayout.setAnimation(null);
            }
        });
        mInputLayout.startAnimation(anim2);
    }

    /**
     * 非表示から入力フォームへのアニメーションを開始します
     */
    public void startEntranceAnimation() {
        //アニメーションの開始位置を設定
        setScrollPosTop();

        //スライド幅の設定
        setMoveAmount(DIRECTION_ENTRANCE);

        //ヘッダーアニメーション
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margin is reset to 0 before the animation starts from -mHeaderMoveAmount. The view
        // is therefore drawn at its old shifted spot and slides down into its real place.
        params.leftMargin = 0;
        params.topMargin = 0;
        mScreenLayout.setLayoutParams(params);

        TranslateAnimation anim = new TranslateAnimation(0, 0, -mHeaderMoveAmount, 0);
        anim.setDuration(ENTRANCE_ANIM_DULATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //退場前のボタンの有効状態を戻す
                mPrevButton.setEnabled(mPrevButtonIsEnabled);
                mNextButton.setEnabled(mNextButtonIsEnabled);
                // The add button is always re-enabled, unlike the arrows, which return to their
                // saved states.
                mPlusButton.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mScreenLayout.setAnimation(null);
            }
        });
        mScreenLayout.startAnimation(anim);

        //入力レイヤーアニメーション
        mInputLayout.setPadding(0, 0, 0, 0);

        // The padding is cleared before this starts, so the animation from -mInputLayoutMoveAmount
        // to 0 visually continues from the exit position.
        TranslateAnimation anim2 = new TranslateAnimation(0, 0, -mInputLayoutMoveAmount, 0);
        anim2.setDuration(ENTRANCE_ANIM_DULATION);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // IME非表示
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden as the slide begins, not at its end.
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //位置のレイアウトをセットしアニメを消去します
                mInputLayout.setPadding(0, 0, 0, 0);
                mInputLayout.setAnimation(null);
            }
        });
        mInputLayout.startAnimation(anim2);
    }

    /**
     * ビューの参照を取得します
     */
    private void setView() {
        //共通レイアウト参照
        mHeaderLayout = mRootView.findViewById(R.id.input_footer_relativeLayout);
        mScreenLayout = mRootView.findViewById(R.id.screenLayout);
        mPrevButton = mRootView.findViewById(R.id.header_l_allow_imageView);
        mNextButton = mRootView.findViewById(R.id.header_r_allow_imageView);

        // The page-dependent views are resolved last, from the mCurrentPage passed to the
        // constructor.
        setPageDependsLayout();
    }

    private void setPageDependsLayout() {
        //1ページか2ページかで入力欄のレイヤーが違う
        if (mCurrentPage == 0) {
            mInputLayout = mRootView.findViewById(R.id.input_firstlayout);
        } else {
            mInputLayout = mRootView.findViewById(R.id.input_secondlayout);
        }
        mEditText = (EditText) mInputLayout.findViewById(R.id.memo_editText);
        mPlusButton = mInputLayout.findViewById(R.id.footer_additem_button);
        mWeightCassetteView = mInputLayout.findViewById(R.id.weight_prev_layout);
    }

    /**
     * スクロールを画面一番上に表示するようにします
     */
    private void setScrollPosTop() {
        // Scrolling to the top first means both slides start from the same known position.
        final ScrollView inputScrollView = (ScrollView) mRootView.findViewById(R.id.inputScrollView);
        inputScrollView.scrollTo(0, 0);
    }

    /**
     * スライド幅を設定します
     */
    private void setMoveAmount(int direction) {
        int separatorHeight = (int) mContext.getResources().getDimension(R.dimen.input_separator_height);
        // For example, a header height of 120 px and a separator of 4 px give 120 + 4*2 = 128 px.
        // getHeight returns 0 before layout, so calling this before the views are laid out gives
        // no slide.
        mHeaderMoveAmount = mHeaderLayout.getHeight() + separatorHeight * 2;

        //表示中の入力欄の数
        int separatorViewCount = 1;
        // The count starts at 1 for the always-present weight row and adds one for each enabled
        // row setting.
        if (Store.loadSettingFat(mContext)) separatorViewCount++;
        if (Store.loadSettingMuscle(mContext)) separatorViewCount++;
        if (Store.loadSettingWaist(mContext)) separatorViewCount++;
        if (Store.loadSettingStamp(mContext)) separatorViewCount++;
        if (Store.loadSettingWatermass(mContext)) separatorViewCount++;

        // Each visible row is taken to be as tall as the weight cassette plus two separators. For
        // example, a 100 px cassette, a 4 px separator and fat and waist enabled (count 3) give
        // 100*3 + 4*2*3 = 324 px.
        mInputLayoutMoveAmount = mWeightCassetteView.getHeight() * separatorViewCount + separatorHeight * 2 * separatorViewCount;
    }

    public static class Builder {

        /**
         * インスタンスを生成してビューの参照を設定します。
         * @param currentViewPagePos 初期ページ表示が2以外の時は0を渡す
         */
        public InputMemoLayoutControler create(Context context, View rootView, int currentViewPagePos) {
            InputMemoLayoutControler instance = new InputMemoLayoutControler(context, rootView, currentViewPagePos);
            // setView is called only here, so an instance made with the constructor alone has no
            // view references.
            instance.setView();
            return instance;
        }

    }

}
