/*
 * Drives an overlay numeric keypad that slides up over a screen, collects a number in one text
 * field or in a pair of fields, and passes the text to callbacks when OK is pressed.
 * startEnterAnim chooses a digit and decimal rule from the input type and stored settings, resets
 * the input buffers and starts the slide-in. Keys are wired only when that animation ends and are
 * enabled a short delay later. Each key press goes through onClick into setParam, which edits
 * whichever buffer enteredNumber points at, and setImage then copies that buffer into the visible
 * field. OK, cancel, a background tap, or unit selection when its callback is set calls
 * startExitAnim, and the end of that animation hides the root view.
 */
package jp.co.solnevan.mtl.beslim.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardCancelCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardMultiParamOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardUnitSelectCallback;
import jp.co.solnevan.mtl.beslim.data.Store;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;

/**
 * Acts as the click, touch and animation listener for its own views, so every event arrives at one
 * of the overridden methods and is routed by view id or by which animation instance ended.
 */
public class CustomKeyboardControler implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {
	/** アニメーション実行時間. */
	private static final int ANIM_DURATION_MS = 300;
	/** ボタン連打制御時間. */
	private static final int BUTTON_ENABLE_WAIT_MS = 10;
	/** 自動小数点挿入位置(デフォルト). */
	private static final int DECIMAL_POINT_INSERT_POS_DEFAULT = 2;
	/** 小数点以下有効桁数. */
	private static final int EFFECTIVE_NUMBER_OF_DECIMAL_2P = 2;
	/**
	 * Digits allowed after the separator when a one-decimal rule is active; setParam compares it
	 * against the count of characters from the separator onward.
	 */
	private static final int EFFECTIVE_NUMBER_OF_DECIMAL_1P = 1;
	/** 許容桁数最大値. */
	private static final int MAX_LENGTH = 6;
	/** 許容桁数最大値 ストーン. */
	private static final int STONE_MAX_LENGTH = 2;
	/** 自動小数点挿入の判定値. */
	private static final int PERIOD_AUTO_INPUT_VALUE_METRIC = 30;
	/**
	 * Imperial threshold used by isNowDecimalPointAutoInsert: once the digits typed so far, read
	 * as an integer, reach this value, a separator is appended; the metric rules use the lower
	 * value above.
	 */
	private static final int PERIOD_AUTO_INPUT_VALUE_IMPERIAL = 44;

	// パラメータの種類
	public static class ParameterType {
		/** 通常パラメータ */
		public static final int NORMAL = 0;
		/** フィート＆インチ */
		public static final int FEET_AND_INCH = 1;
		/** ストーン＆ポンド */
		public static final int STONE = 2;
	}

	// マルチ入力パラメータのフォーカスパラメータの種類
	public static class MultiParamActiveType {
		/** フィート＆インチ&ストーン＆ポンド: 上選択中or左下選択中 */
		public static final int FIRST = 0;
		/** フィート＆インチ&ストーン＆ポンド: 下選択中or右下選択中 */
		public static final int SECOND = 1;
	}

	// バリデーションの種類
	private static class ValidationRuleType {
		/** 3桁/小数点第2位 */
		public static final int DIGIT3_DECIMAL2 = 0;
		/** 0.xkg or xx.xlb (3桁/小数点第2位) メトリックストーンの0.xkg入力の場合や、poundの場合の0.xlb入力の場合 */
		public static final int DIGIT3_DECIMAL2_METRIC = 1;
		/** 3桁/小数点第1位 */
		public static final int DIGIT3_DECIMAL1 = 2;
		/** 0.xkg or xx.xlb (3桁/小数点第1位) メトリックストーンの0.xkg入力の場合や、poundの場合の0.xlb入力の場合 */
		public static final int DIGIT3_DECIMAL1_METRIC = 3;
		/** 2桁/小数点第1位 */
		public static final int DIGIT2_DECIMAL1 = 4;
	}

	/**
	 * Root overlay found by id keypad_root_layout; its visibility is what isVisible reports, and
	 * touching it outside the dialog cancels input.
	 */
	private View mRootView;
	private View mDialogLayout;
	private View mParamLayout;
	private View mMultiParamLayout;
	private View mKeypadLayout;
	private View mKeypadTenkeyLayout;
	/**
	 * Disabled at start for input type 6 and re-enabled by setParam once something is typed.
	 */
	private Button okButton;
	private Button cancelButton;
	private TextView mParamText;
	private TextView mMultiFirstTextView;
	private Button mUnitSelectButton;
	private Button tenkey0;
	private Button tenkey1;
	private Button tenkey2;
	private Button tenkey3;
	private Button tenkey4;
	private Button tenkey5;
	private Button tenkey6;
	private Button tenkey7;
	private Button tenkey8;
	private Button tenkey9;
	private Button clearkey;
	private Button periodkey;
	 private Button commakey;
	private TextView mMultiSecondTextView;
	/**
	 * Used to read the decimal separator, unit and scale resolution from Store on every relevant
	 * key press, so a settings change takes effect without rebuilding the keypad.
	 */
	private Context mContext;
	/**
	 * Screen height, used as the vertical travel of both slide animations so the keypad starts or
	 * ends fully below the screen.
	 */
	private int mDisplayHeight;
	/**
	 * Kept so onAnimationEnd can tell by identity whether the enter or the exit animation
	 * finished.
	 */
	private TranslateAnimation enterAnimation;
	private TranslateAnimation exitAnimation;

	private CustomKeyboardOKButtonCallback mCustomKeyboardOKButtonCallback;
	private CustomKeyboardMultiParamOKButtonCallback mCustomKeyboardMultiParamOKButtonCallback = null;
	private CustomKeyboardCancelCallback mCustomKeyboardCancelCallback = null;
	private CustomKeyboardUnitSelectCallback mUnitSelectCallback = null;

	/**
	 * Not a buffer of its own: always an alias to one of the three builders below, chosen by
	 * setCurrentEnterdNumber. Any time one of those builders is replaced, setCurrentEnterdNumber
	 * must run again or key presses will edit the discarded builder.
	 */
	private StringBuilder enteredNumber;
	private StringBuilder enteredParamNumber = new StringBuilder();
	private StringBuilder enteredMultiFirstNumber = new StringBuilder();
	private StringBuilder enteredMultiSecondNumber = new StringBuilder();

	/**
	 * Input type passed in by the screen; it selects the validation rule, is echoed back to every
	 * callback, and the value 6 makes an empty entry block OK.
	 */
	private int mDirectInputType = 0;
	private int mParamType = ParameterType.NORMAL;
	/**
	 * Which of the two fields is active in a two-field layout; startEnterAnim resets it to FIRST
	 * on every opening.
	 */
	private int mMultiParamCurrentNow = MultiParamActiveType.FIRST;
	/**
	 * Set from the validation rule in startEnterAnim; for example 1 allows "12.3" but rejects a
	 * further digit.
	 */
	private int mEffectiveNumberOfDecimal = EFFECTIVE_NUMBER_OF_DECIMAL_2P;
	/**
	 * Number of digits after which a separator is auto-inserted: 2 by default, 1 for the two-digit
	 * percent rule.
	 */
	private int mDecimapPointInsertPos = DECIMAL_POINT_INSERT_POS_DEFAULT;
	/** 自動小数点挿入の有効無効の判定フラグ */
	private boolean mIsAutoPeriodEnable = true;

	/**
	 * Unit label shown next to the single field; stored only to fill that label.
	 */
	private String mUnitString;

	/**
	 * コンストラクタ.
	 *
	 * @param root
	 *            キーボードのWidgetを生成するβルート(DrawableRoot)
	 */
	public CustomKeyboardControler(Context context, View root,
			CustomKeyboardOKButtonCallback callback,
			CustomKeyboardMultiParamOKButtonCallback multiParamOKCallback,
			CustomKeyboardCancelCallback cancelCallback,
			CustomKeyboardUnitSelectCallback unitselectcallback) {

		// enteredNumber is bound before views exist so the field is never null; with the default
		// NORMAL type it points at enteredParamNumber.
		mContext = context;
		setCurrentEnterdNumber();
		mDisplayHeight = DisplayUtil.getDisplayHeight(mContext);
		mCustomKeyboardOKButtonCallback = callback;
		mCustomKeyboardMultiParamOKButtonCallback = multiParamOKCallback;
		mCustomKeyboardCancelCallback = cancelCallback;
		mUnitSelectCallback = unitselectcallback;

		// If the root or the keypad root layout is missing, the view fields stay null and any
		// later call that touches them will fail.
		if (!viewInit(root)) {
			return;
		}
	}

	/**
	 * キーボードのアニメーションを開始.
	 * @param paramType 画面から渡されたパラメータタイプ
	 * @param directInputType 画面から渡されたダイレクトインプットのタイプ
	 */
	public void startEnterAnim(String unitString, int directInputType, int paramType) {
		// Opening sequence: store the request, pick rule-dependent limits, lay out the fields,
		// reset the buffers and labels, then slide in with the digit keys disabled.
		mUnitString = unitString;
		mDirectInputType = directInputType;
		mParamType = paramType;
		// Input type 6 starts with OK disabled; setParam enables it on the first character and
		// setImage disables it again when the field is emptied.
		if (mDirectInputType == 6) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
		// Must be reset before setParameterLayout, which highlights the field named by this value.
		mMultiParamCurrentNow = MultiParamActiveType.FIRST;
		// In stone mode the first field holds the stone count, which never gets a separator; the
		// second field turns this back on when selected.
		if(mParamType == ParameterType.STONE){
			// ストーンの場合は自動小数点を挿入しない
			mIsAutoPeriodEnable = false;
		} else {
			mIsAutoPeriodEnable = true;
		}

		// Example: metric unit with scale resolution 50 gives DIGIT3_DECIMAL2_METRIC, so a
		// separator is inserted after two digits and two decimals are allowed, e.g. "65.25".
		int validationRule = getValidationRuleOfEachParameterType();
		switch(validationRule){
		case ValidationRuleType.DIGIT3_DECIMAL2:
		case ValidationRuleType.DIGIT3_DECIMAL2_METRIC:
			mDecimapPointInsertPos = DECIMAL_POINT_INSERT_POS_DEFAULT;
			mEffectiveNumberOfDecimal = EFFECTIVE_NUMBER_OF_DECIMAL_2P;
			break;
		case ValidationRuleType.DIGIT3_DECIMAL1:
		case ValidationRuleType.DIGIT3_DECIMAL1_METRIC:
			mDecimapPointInsertPos = DECIMAL_POINT_INSERT_POS_DEFAULT;
			mEffectiveNumberOfDecimal = EFFECTIVE_NUMBER_OF_DECIMAL_1P;
			break;
		case ValidationRuleType.DIGIT2_DECIMAL1:
			mDecimapPointInsertPos = DECIMAL_POINT_INSERT_POS_DEFAULT -1;
			mEffectiveNumberOfDecimal = EFFECTIVE_NUMBER_OF_DECIMAL_1P;
			break;
		}
		// パラメータレイアウトの振り分け処理
		setParameterLayout();

		// Fresh builders discard the previous session's input; the following call is needed to
		// point enteredNumber at the new builder.
		enteredParamNumber = new StringBuilder();
		enteredMultiFirstNumber = new StringBuilder();
		enteredMultiSecondNumber = new StringBuilder();
		setCurrentEnterdNumber();

		mDialogLayout.setVisibility(View.VISIBLE);
		// Only the visible texts are blanked here; the buffers were already replaced above.
		textViewClear();

		TextView tv = (TextView) mRootView.findViewById(R.id.unit_textView);
		tv.setText(mUnitString);
		// フィート&インチ時(マルチパラメータ)
		TextView firstTv = (TextView) mRootView.findViewById(R.id.multiFirstUnitTextView);
		TextView secondTv = (TextView) mRootView.findViewById(R.id.multiSecondUnitTextView);
		// The two-field labels read stone and pound in stone mode and feet and inch for every
		// other non-normal type.
		if (mParamType == ParameterType.STONE) {
			firstTv.setText(mRootView.getResources().getString(
					R.string.label_unit_text_stone));
			secondTv.setText(mRootView.getResources().getString(
					R.string.label_unit_lb));
		} else {
			firstTv.setText(mRootView.getResources().getString(
					R.string.label_unit_text_feet));
			secondTv.setText(mRootView.getResources().getString(
					R.string.label_unit_text_inch));
		}
		// 小数点ボタンの表示調整
		setDecimalPointButtonVisibility();

		// Half-transparent black overlay behind the dialog; startExitAnim clears it to fully
		// transparent.
		mRootView.setBackgroundColor(Color.argb(128, 0, 0, 0));
		mRootView.setVisibility(View.VISIBLE);

		// 下から上に上がってくるアニメーションをセットしてスタート
		enterAnimation = new TranslateAnimation(0, 0, mDisplayHeight, 0);
		enterAnimation.setAnimationListener(this);
		enterAnimation.setInterpolator(new DecelerateInterpolator());
		enterAnimation.setDuration(ANIM_DURATION_MS);
		mKeypadTenkeyLayout.startAnimation(enterAnimation);
		// Digit, clear and separator keys stay disabled through the animation; onAnimationEnd
		// re-enables them via buttonEnableWaitTimerTask after a further short wait.
		setButtonEnable(false);
	}

	/**
	 * キーボードのアニメーション終了.
	 */
	public void startExitAnim() {
		// Listeners are removed at once so no key press or background touch is handled while the
		// keypad is sliding out.
		mDialogLayout.setVisibility(View.INVISIBLE);
		unsetClickListener();
		unsetTouchListener();
		mRootView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// 上から下に下がっていくアニメーションをセットしてスタート
		exitAnimation = new TranslateAnimation(0, 0, 0, mDisplayHeight);
		exitAnimation.setAnimationListener(this);
		exitAnimation.setInterpolator(new AccelerateInterpolator());
		exitAnimation.setDuration(ANIM_DURATION_MS);
		mKeypadTenkeyLayout.startAnimation(exitAnimation);
	}

	/**
	 * 可視判定.
	 *
	 * @return the isVisible
	 */
	public boolean isVisible() {
		return mRootView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 不可視にする.
	 */
	public void invisible() {
		// Hides at once with no animation and no callback; the buffers keep their contents until
		// the next startEnterAnim.
		mRootView.setVisibility(View.INVISIBLE);
		unsetClickListener();
		unsetTouchListener();
		textViewClear();
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch so it does not pass through to the screen underneath
		// the overlay.
		boolean ret = true;
		switch (v.getId()) {
		// A touch reaching the root means it landed outside the dialog and keypad, which counts as
		// cancel.
		case R.id.keypad_root_layout:
			if (mCustomKeyboardCancelCallback != null) {
				mCustomKeyboardCancelCallback.onCustomKeyboardCanceled();
			}
			this.startExitAnim();
			break;
		case R.id.dialogLayout:
		// Touches on the dialog and keypad frame are consumed without action so they do not reach
		// the root and cancel.
		case R.id.keypad_frame_layout:
			break;
		default:
			ret = false;
		}
		return ret;
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Cancel, OK and unit select exit the keypad; every other key edits the active buffer and
		// then falls through to setImage at the end.
		switch (v.getId()) {
		case R.id.cancel_button:
			if (mCustomKeyboardCancelCallback != null) {
				mCustomKeyboardCancelCallback.onCustomKeyboardCanceled();
			}
			this.startExitAnim();
			return;
		case R.id.ok_button:
			// Single-field input sends the buffer, or an empty string when nothing was typed;
			// two-field input sends the texts currently shown in both fields.
			if (mParamType == ParameterType.NORMAL) {
				if(StringUtil.isNotEmpty(enteredNumber.toString())) {
					mCustomKeyboardOKButtonCallback.onCustomKeyboardOKPress(enteredNumber.toString(), mDirectInputType);
				}else {
					mCustomKeyboardOKButtonCallback.onCustomKeyboardOKPress("", mDirectInputType);
				}
			} else if (mCustomKeyboardMultiParamOKButtonCallback != null) {
				mCustomKeyboardMultiParamOKButtonCallback
						.onCustomKeyboardMultiParamOKPressCallback(mParamType,
								mMultiFirstTextView.getText().toString(),
								mMultiSecondTextView.getText().toString(), mDirectInputType);
			}
			// Exits after OK even when the two-field callback is null, so the keypad closes
			// without reporting a value.
			this.startExitAnim();
			return;
		// Each key passes one character to setParam, which decides whether it is accepted under
		// the current limits.
		case R.id.tenkey0button:      // 0
			setParam("0");
			break;
		case R.id.tenkey1button:      // 1
			setParam("1");
			break;
		case R.id.tenkey2button:      // 2
			setParam("2");
			break;
		case R.id.tenkey3button:      // 3
			setParam("3");
			break;
		case R.id.tenkey4button:      // 4
			setParam("4");
			break;
		case R.id.tenkey5button:	// 5
			setParam("5");
			break;
		case R.id.tenkey6button:	// 6
			setParam("6");
			break;
		case R.id.tenkey7button:
			setParam("7");
			break;			// 7
		case R.id.tenkey8button: 		// 8
			setParam("8");
			break;
		case R.id.tenkey9button:  	// 9
			setParam("9");
			break;
		case R.id.tenkeyPeriodbutton:	// .
			setParam(".");
			break;
		case R.id.tenkeyCommabutton:
			setParam(",");
			break;
		case R.id.tenkeyClearbutton:	// Clear
			// Clear empties only the active field; the other field of a pair keeps its value.
			if (mParamType == ParameterType.NORMAL) {
				enteredParamNumber = new StringBuilder();
			} else {
				if (mMultiParamCurrentNow == MultiParamActiveType.FIRST) {
					enteredMultiFirstNumber = new StringBuilder();
				} else {
					enteredMultiSecondNumber = new StringBuilder();
				}
			}
			// Rebinds enteredNumber to the builder just created so later keys edit it.
			setCurrentEnterdNumber();
			break;

		// from parameterLayout
		case R.id.multiFirstTextView:
			// Selecting a field rebinds enteredNumber to that field's builder, so typed text
			// continues where that field left off.
			if (mMultiParamCurrentNow != MultiParamActiveType.FIRST) {
				mMultiParamCurrentNow = MultiParamActiveType.FIRST;
				feetAndInch_SwitchActiveView(mMultiParamCurrentNow);
				setCurrentEnterdNumber();
				// ストーンの場合の処理
				if(mParamType == ParameterType.STONE){
					// ストーンの場合は入力がストーンか重量かで小数点自動挿入の有効無効を制御
					mIsAutoPeriodEnable = false;
					// 小数点ボタンの表示調整
					setDecimalPointButtonVisibility();
				}
			}
			break;
		case R.id.multiSecondTextView:
			if (mMultiParamCurrentNow != MultiParamActiveType.SECOND) {
				mMultiParamCurrentNow = MultiParamActiveType.SECOND;
				feetAndInch_SwitchActiveView(mMultiParamCurrentNow);
				setCurrentEnterdNumber();
				// ストーンの場合の処理
				if(mParamType == ParameterType.STONE){
					// ストーンの場合は入力がストーンか重量かで小数点自動挿入の有効無効を制御
					mIsAutoPeriodEnable = true;
					// 小数点ボタンの表示調整
					setDecimalPointButtonVisibility();
				}
			}
			break;
		case R.id.unit_select_button:
			if (mUnitSelectCallback != null) {
				// The keypad exits only when a callback is set; with none, the press changes
				// nothing.
				mUnitSelectCallback
				.onCustomKeyboardUnitSelectCallback(mDirectInputType);
				this.startExitAnim();
			}
			break;
		}
		// Runs after every key that does not return, copying the active buffer into its field and
		// rechecking OK for input type 6.
		setImage();
	}

	/* (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	/* (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the finished animation from the keypad layout before acting on which animation
		// ended.
		mKeypadTenkeyLayout.setAnimation(null);
		if (animation == enterAnimation) {
			setClickListener();
			setTouchListener();
			// Handler bound to the current thread's looper; the short delay keeps taps that land
			// as the slide ends from being taken as key presses.
			Handler handler = new Handler();
			handler.postDelayed(buttonEnableWaitTimerTask, BUTTON_ENABLE_WAIT_MS);
		} else if (animation == exitAnimation) {
			unsetClickListener();
			unsetTouchListener();
			// Only the visible texts are blanked; the buffers are replaced on the next
			// startEnterAnim.
			textViewClear();
			mRootView.setVisibility(View.INVISIBLE);
		}
	}

	/* (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Viewの初期化.
	 *
	 * @param root
	 *            設定済みのDrawableRoot
	 * @return true - OK, false - 正常にviewをgetできなかった
	 */
	private boolean viewInit(View root) {
		// Returns false on a missing root or keypad root; later views are not null-checked, so a
		// layout lacking any of them fails on first use.
		if (root == null) {
			return false;
		}
		mRootView = root.findViewById(R.id.keypad_root_layout);
		if (mRootView == null) {
			return false;
		}
		mDialogLayout = mRootView.findViewById(R.id.dialogLayout);
		mParamLayout = mRootView.findViewById(R.id.param_input_layout);
		mMultiParamLayout = mRootView.findViewById(R.id.multi_param_layout);
		mKeypadLayout = mRootView.findViewById(R.id.keypad_frame_layout);
		mKeypadTenkeyLayout = mRootView.findViewById(R.id.keypad_tenkey_layout);
		okButton = (Button) mRootView.findViewById(R.id.ok_button);
		cancelButton = (Button) mRootView.findViewById(R.id.cancel_button);
		mParamText = (TextView) mRootView.findViewById(R.id.paramTextView);
		// from multiparamLayout
		mMultiFirstTextView = (TextView) mRootView.findViewById(R.id.multiFirstTextView);
		mMultiSecondTextView = (TextView) mRootView.findViewById(R.id.multiSecondTextView);
		mUnitSelectButton = (Button) mRootView.findViewById(R.id.unit_select_button);

		tenkey0 = (Button) mRootView.findViewById(R.id.tenkey0button);			// 0
		tenkey1 = (Button) mRootView.findViewById(R.id.tenkey1button);			// 1
		tenkey2 = (Button) mRootView.findViewById(R.id.tenkey2button); 			// 2
		tenkey3 = (Button) mRootView.findViewById(R.id.tenkey3button);  			// 3
		tenkey4 = (Button) mRootView.findViewById(R.id.tenkey4button);  			// 4
		tenkey5 = (Button) mRootView.findViewById(R.id.tenkey5button);			// 5
		tenkey6 = (Button) mRootView.findViewById(R.id.tenkey6button); 			// 6
		tenkey7 = (Button) mRootView.findViewById(R.id.tenkey7button); 			// 7
		tenkey8 = (Button) mRootView.findViewById(R.id.tenkey8button); 			// 8
		tenkey9 = (Button) mRootView.findViewById(R.id.tenkey9button);   			// 9
		clearkey = (Button) mRootView.findViewById(R.id.tenkeyClearbutton);		// Clear
		periodkey = (Button) mRootView.findViewById(R.id.tenkeyPeriodbutton);
		commakey = (Button) mRootView.findViewById(R.id.tenkeyCommabutton);
		// 単位選択ボタンの表示
		if (mUnitSelectCallback == null) {
			mUnitSelectButton.setVisibility(View.GONE);
		} else {
			mUnitSelectButton.setVisibility(View.VISIBLE);
		}
		// Starts hidden; startEnterAnim makes it visible.
		mRootView.setVisibility(View.INVISIBLE);

		return true;
	}

	/**
	 * Appends one key to enteredNumber under the current limits; rejected keys are dropped
	 * silently.
	 */
	private void setParam(String s) {
		// The stone field accepts at most 2 characters, checked before any other rule.
		if(mParamType == ParameterType.STONE && mMultiParamCurrentNow == MultiParamActiveType.FIRST){
			if(enteredNumber.length() >= STONE_MAX_LENGTH){
				return;
			}
		}

		// A separator typed first becomes "0." and a second one of the same kind is ignored; a
		// period and a comma are each checked on their own.
		if(s.equals(".")){
			if(enteredNumber.length() == 0){
				enteredNumber.append("0.");
			}else{
				if(enteredNumber.indexOf(".") == -1){
					enteredNumber.append(".");
				}
			}
		}
		else if(s.equals(",")){
			if(enteredNumber.length() == 0){
				enteredNumber.append("0,");
			}else{
				if(enteredNumber.indexOf(",") == -1){
					enteredNumber.append(",");
				}
			}
		}
		else{
			// Finds the separator that matches the stored decimal setting; pos stays -1 when it is
			// absent.
			int pos = -1;
			if(Store.loadDecimalPointType(mContext).equals("comma")){
				pos = enteredNumber.indexOf(",");
			}else{
				pos = enteredNumber.indexOf(".");
			}
			// Counts characters from the separator onward, including it. With one decimal, "12.3"
			// gives 4 - 2 = 2, which exceeds 1, so another digit is refused; "12." gives 1 and is
			// accepted.
			if(!(pos >= 0 && enteredNumber.length() - pos > mEffectiveNumberOfDecimal)){
				// MAX_LENGTH counts the separator too, so at most 6 characters in all, e.g.
				// "123.45".
				if(enteredNumber.length() < MAX_LENGTH){
					// 先頭に0のみがある場合に0以外が押下されたとき
					if(enteredNumber.length() == 1 && enteredNumber.toString().equals("0")){
						if(!s.equals("0")){
							enteredNumber.replace(0, 1, s);
						}
					}
					// それ以外の場合は小数点が入力済みか判定
					else {
						if(enteredNumber.indexOf(".") == -1 && enteredNumber.indexOf(",") == -1){
							// Example, metric single decimal: "2","5" gives "25" since 25 is under
							// 30; then "3" finds length 2 equal to the insert position and gives
							// "253.".
							if(isNowDecimalPointAutoInsert(s) && !isNowStoneInput()){
								enteredNumber.append(s);
								// The inserted separator follows the stored setting, matching the
								// key that setDecimalPointButtonVisibility shows.
								if(Store.loadDecimalPointType(mContext).equals("comma")){
									enteredNumber.append(",");
								}else{
									enteredNumber.append(".");
								}
							} else {
								enteredNumber.append(s);
							}
						} else {
							enteredNumber.append(s);
						}
					}
				}
			}
		}

		// 入力タイプ6の場合、値が入力されたらOKボタンを有効化
		if (mDirectInputType == 6 && enteredNumber.length() > 0) {
			okButton.setEnabled(true);
		}
	}

	/**
	 * テキストビューに数字をセットする.
	 */
	private void setImage() {
		// Writes to whichever field is active, so the other field of a pair keeps its last shown
		// text.
		if (enteredNumber.length() > 0) {
			if( mParamType == ParameterType.NORMAL){
				mParamText.setText(enteredNumber.toString());
			}else {
				if( mMultiParamCurrentNow == MultiParamActiveType.FIRST ){
					mMultiFirstTextView.setText(enteredNumber.toString());
				}else{
					mMultiSecondTextView.setText(enteredNumber.toString());
				}
			}
		}else {
			if( mParamType == ParameterType.NORMAL){
				mParamText.setText("");
			}else {
				if( mMultiParamCurrentNow == MultiParamActiveType.FIRST ){
					mMultiFirstTextView.setText("");
				}else{
					mMultiSecondTextView.setText("");
				}
			}
		}

		// 入力タイプ6の場合     値なし=>OKボタン無効化
		if (mDirectInputType == 6) {
			// Type 1 (feet and inch) disables OK only when both fields are empty; any other type
			// checks the single field's text.
			if (mParamType == 1) {
				if(StringUtil.isEmpty(mMultiFirstTextView.getText().toString())
				&& StringUtil.isEmpty(mMultiSecondTextView.getText().toString())) {
					okButton.setEnabled(false);
				}
			}else {
				if(StringUtil.isEmpty(mParamText.getText().toString())) {
					okButton.setEnabled(false);
				}
			}
		}

	}

	private void setDecimalPointButtonVisibility(){
		// INVISIBLE keeps the separator key's space in the stone field so the grid does not shift;
		// otherwise GONE removes the unused separator key, leaving only the one matching the
		// stored setting.
		if(mParamType == ParameterType.STONE && mMultiParamCurrentNow == MultiParamActiveType.FIRST){
			periodkey.setVisibility(View.INVISIBLE);
			commakey.setVisibility(View.INVISIBLE);
		} else {
			if(Store.loadDecimalPointType(mContext).equals("comma")){
				periodkey.setVisibility(View.GONE);
				commakey.setVisibility(View.VISIBLE);
			}
			else{
				periodkey.setVisibility(View.VISIBLE);
				commakey.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * クリックリスナーをセットする.
	 */
	private void setClickListener() {
		// Called from onAnimationEnd when the enter animation ends; before that every key is
		// inert.
		mRootView.setOnClickListener(this);
		tenkey0.setOnClickListener(this);				// 0
		tenkey1.setOnClickListener(this);				// 1
		tenkey2.setOnClickListener(this);				// 2
		tenkey3.setOnClickListener(this);				// 3
		tenkey4.setOnClickListener(this);				// 4
		tenkey5.setOnClickListener(this);				// 5
		tenkey6.setOnClickListener(this);				// 6
		tenkey7.setOnClickListener(this);				// 7
		tenkey8.setOnClickListener(this);				// 8
		tenkey9.setOnClickListener(this);				// 9
		clearkey.setOnClickListener(this);				// clear
		periodkey.setOnClickListener(this);				// .
		commakey.setOnClickListener(this);				// ,

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// from multiparamLayout
		mMultiFirstTextView.setOnClickListener(this);
		mMultiSecondTextView.setOnClickListener(this);
		mUnitSelectButton.setOnClickListener(this);
	}

	/**
	 * クリックリスナーを解除する.
	 */
	private void unsetClickListener() {
		// Mirrors setClickListener so no view keeps a reference to this controller while hidden.
		mRootView.setOnClickListener(null);
		tenkey0.setOnClickListener(null);				// 0
		tenkey1.setOnClickListener(null);				// 1
		tenkey2.setOnClickListener(null);				// 2
		tenkey3.setOnClickListener(null);				// 3
		tenkey4.setOnClickListener(null);				// 4
		tenkey5.setOnClickListener(null);				// 5
		tenkey6.setOnClickListener(null);				// 6
		tenkey7.setOnClickListener(null);				// 7
		tenkey8.setOnClickListener(null);				// 8
		tenkey9.setOnClickListener(null);				// 9
		clearkey.setOnClickListener(null);				// clear
		periodkey.setOnClickListener(null);				// .
		commakey.setOnClickListener(null);				// ,

		okButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
		// from multiparamLayout
		mMultiFirstTextView.setOnClickListener(null);
		mMultiSecondTextView.setOnClickListener(null);
		mUnitSelectButton.setOnClickListener(null);
	}
	/**
	 * タッチリスナーをセットする（背景のタップ時処理制御）.
	 */
	private void setTouchListener() {
		// The root handles background touches; the dialog and keypad frame are registered only so
		// onTouch can consume their touches.
		mRootView.setOnTouchListener(this);
		mDialogLayout.setOnTouchListener(this);
		mKeypadLayout.setOnTouchListener(this);
	}
	/**
	 * タッチリスナーを解除する.
	 */
	private void unsetTouchListener() {
		mRootView.setOnTouchListener(null);
		mDialogLayout.setOnTouchListener(null);
		mKeypadLayout.setOnTouchListener(null);
	}

	/**
	 * テンキーのボタンの有効/無効を切り替える.
	 */
	private void setButtonEnable(boolean enabled) {
		// Covers only the digit, clear and separator keys; OK and cancel are never disabled here.
		tenkey0.setEnabled(enabled);				// 0
		tenkey1.setEnabled(enabled);				// 1
		tenkey2.setEnabled(enabled);				// 2
		tenkey3.setEnabled(enabled);				// 3
		tenkey4.setEnabled(enabled);				// 4
		tenkey5.setEnabled(enabled);				// 5
		tenkey6.setEnabled(enabled);				// 6
		tenkey7.setEnabled(enabled);				// 7
		tenkey8.setEnabled(enabled);				// 8
		tenkey9.setEnabled(enabled);				// 9
		clearkey.setEnabled(enabled);				// clear
		periodkey.setEnabled(enabled);				// .
		commakey.setEnabled(enabled);
	}

	/**
	  * テキストを削除する.
	  */
	private void textViewClear() {
		mParamText.setText("");
		mMultiFirstTextView.setText("");
		mMultiSecondTextView.setText("");
	}

	/**
	 * パラメータタイプごとのレイアウトの振り分け処理.
	 */
	private void setParameterLayout() {
		// NORMAL shows the single field, always highlighted; any other type shows the pair and
		// highlights the field named by mMultiParamCurrentNow.
		if (mParamType == ParameterType.NORMAL) {
			mParamLayout.setVisibility(View.VISIBLE);
			mParamText.setBackgroundResource(R.drawable.keyboard_textview_focused_shape);
			mMultiParamLayout.setVisibility(View.INVISIBLE);

		} else {
			mParamLayout.setVisibility(View.INVISIBLE);
			mMultiParamLayout.setVisibility(View.VISIBLE);
			feetAndInch_SwitchActiveView(mMultiParamCurrentNow);
		}
	}

	/**
	 * アクティブのテキストビューを設定する.
	 */
	private void feetAndInch_SwitchActiveView(int viewNum) {
		// Reads mMultiParamCurrentNow rather than the argument, so that field must already hold
		// the new selection when this is called.
		if (mMultiParamCurrentNow == MultiParamActiveType.FIRST) {
			mMultiFirstTextView.setBackgroundResource(R.drawable.keyboard_textview_focused_shape);
			mMultiSecondTextView.setBackgroundResource(R.drawable.keyboard_textview_shape);
		} else {
			mMultiFirstTextView.setBackgroundResource(R.drawable.keyboard_textview_shape);
			mMultiSecondTextView.setBackgroundResource(R.drawable.keyboard_textview_focused_shape);
		}
	}

	/**
	 * 入力中の数値をセットする.
	 */
	private void setCurrentEnterdNumber() {
		// Makes enteredNumber share the chosen builder, so setParam's edits land in that field's
		// buffer with no copy.
		if (mParamType == ParameterType.NORMAL) {
			enteredNumber = enteredParamNumber;
		} else {
			if (mMultiParamCurrentNow == MultiParamActiveType.FIRST) {
				enteredNumber = enteredMultiFirstNumber;
			}else {
				enteredNumber = enteredMultiSecondNumber;
			}
		}
	}

	/**
	 * 現在値が自動小数点挿入可能かどうかを判定します.<br>
	 * <br>
	 * <li>現在値が文字列として小数点を含まないこと</li>
	 * <li>現在の値の長さが自動小数点を挿入すべき値の長さと一致すること</li>
	 * <li>現在の値が自動小数点を挿入すべき値の有効範囲内であること</li>
	 * <li>自動小数点の自動挿入判定が有効であること</li>
	 *
	 * @param s 値文字列
	 * @return 自動小数点を挿入すべきならtrue
	 */
	private boolean isNowDecimalPointAutoInsert(String s) {
		// True when no separator exists yet and either the length has reached the insert position
		// with auto insertion on, or the digits plus the new key, as an integer, reach the
		// threshold. Example, imperial: "4" then "5" forms 45, at least 44, so "45." results.
		boolean result = false;
		if(enteredNumber.indexOf(".") == -1 && enteredNumber.indexOf(",") == -1){
			if(enteredNumber.length() == mDecimapPointInsertPos && mIsAutoPeriodEnable){
				result = true;
			} else {
				StringBuilder builder = new StringBuilder(enteredNumber.toString());
				builder.append(s);
				int rule = getValidationRuleOfEachParameterType();
				int PERIOD_AUTO_INPUT_VALUE = PERIOD_AUTO_INPUT_VALUE_IMPERIAL;
				//メトリック(xx.x kg or x.x lb)の場合は自動挿入条件判定値を変更する
				if (rule == ValidationRuleType.DIGIT3_DECIMAL1_METRIC
				||  rule == ValidationRuleType.DIGIT3_DECIMAL2_METRIC) {
					PERIOD_AUTO_INPUT_VALUE = PERIOD_AUTO_INPUT_VALUE_METRIC;
				}
				// Safe to parse as an integer because this branch runs only when neither separator
				// is present, and MAX_LENGTH keeps the value within int range.
				if (Integer.parseInt(builder.toString()) >= PERIOD_AUTO_INPUT_VALUE) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * バリデーション種類を取得する.
	 * @return Validation種類
	 */
	private int getValidationRuleOfEachParameterType() {
		// Default rule, also used for stone input and for any input type not listed below; it
		// allows one decimal, with a separator inserted after two digits.
		int rule = ValidationRuleType.DIGIT3_DECIMAL1;

		if (mParamType == ParameterType.STONE) {
			rule = ValidationRuleType.DIGIT3_DECIMAL1;
		} else {

			int InputScaleResolution = Store.loadInputScaleResolution(mContext);

			switch (mDirectInputType) {
			// Types 0 and 100 follow the general unit setting; only the metric setting switches to
			// a metric rule, and resolution 50 adds a second decimal.
			case 0:
			case 100:
				String str = Store.loadSettingUnit(mContext);
				if(str.equals("unit_metric") && InputScaleResolution == 50) {
					rule = ValidationRuleType.DIGIT3_DECIMAL2_METRIC;
				}else if(str.equals("unit_metric")) {
					rule = ValidationRuleType.DIGIT3_DECIMAL1_METRIC;
				}
				break;
			// Types 2 and 3 follow their own unit settings: a percent unit allows two digits and
			// one decimal, and kg chooses a metric rule as above.
			case 2:
				str = Store.loadFatUnit(mContext);
				if(str.equals("kg") && InputScaleResolution == 50) {
					rule = ValidationRuleType.DIGIT3_DECIMAL2_METRIC;
				}else if(str.equals("percent")) {
					rule = ValidationRuleType.DIGIT2_DECIMAL1;
				}else if(str.equals("kg")) {
					rule = ValidationRuleType.DIGIT3_DECIMAL1_METRIC;
				}
				break;
			case 3:
				str = Store.loadMuscleUnit(mContext);
				if(str.equals("kg") && InputScaleResolution == 50) {
					rule = ValidationRuleType.DIGIT3_DECIMAL2_METRIC;
				}else if(str.equals("percent")) {
					rule = ValidationRuleType.DIGIT2_DECIMAL1;
				}else if(str.equals("kg")) {
					rule = ValidationRuleType.DIGIT3_DECIMAL1_METRIC;
				}
				break;
			default:
				break;
			}
		}
		return rule;
	}

	/**
	 * 入力中のパラメータが重量・ストーン入力かどうかを返却する.
	 * @return 入力中のパラメータが重量・ストーン入力の場合:true 上記以外の場合:false
	 */
	private boolean isNowStoneInput() {
		boolean ret = false;
		// True only while the stone count field of a stone pair is active; setParam uses it to
		// block separator insertion there.
		if (mParamType == ParameterType.STONE && mMultiParamCurrentNow == MultiParamActiveType.FIRST) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Posted from onAnimationEnd after the enter animation; re-enables the keys that
	 * startEnterAnim disabled.
	 */
	private final Runnable buttonEnableWaitTimerTask = new Runnable() {
		@Override
		public void run() {
			setButtonEnable(true);
		}
	};

}
