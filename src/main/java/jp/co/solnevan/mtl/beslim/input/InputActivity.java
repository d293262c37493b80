/*
 * Runs the daily body-record input screen. It picks a coloured layout, loads the chosen day's
 * DailyUserData, and lets the user set weight, body fat, muscle mass and waist through expandable
 * cassettes, scroll scales, a custom keypad or speech, along with six stamps and a memo. Changes
 * are written back through Store.saveDailyUserData for calData; the month is kept zero-based and
 * passed as month+1, and bits in data_writed_bit record which items were entered. Two flipper
 * pages alternate, and each per-page array is read at mCurrentViewFlipperNum. A 17 ms Handler
 * loop, running from onResume to onPause, drives stamp fades and cassette motion.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.Exclusive;
import jp.co.solnevan.mtl.beslim.NotifyBootActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardMultiParamOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.DismissUpdateDialogCallback;
import jp.co.solnevan.mtl.beslim.callback.GenderSelectUpdateCallback;
import jp.co.solnevan.mtl.beslim.callback.UnitCombertCallback;
import jp.co.solnevan.mtl.beslim.data.AccordionData;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.DataControler;
import jp.co.solnevan.mtl.beslim.data.ParamInputResultData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.dialog.GenderSelectUpdateDialog;
import jp.co.solnevan.mtl.beslim.dialog.InfomationDialog;
import jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.beslim.graph.GraphActivity;
import jp.co.solnevan.mtl.beslim.graph.GraphActivityLandscape;
import jp.co.solnevan.mtl.beslim.keyboard.CustomKeyboardControler;
import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.manager.ga.GaCustomDimensionsManager;
import jp.co.solnevan.mtl.beslim.model.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseRecommendAppDto;
import jp.co.solnevan.mtl.beslim.sds.notification.CustomNotificationListener;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;
import jp.co.solnevan.mtl.beslim.task.ApiRequestRecommendAppTask;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CassetteViewController;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.MemoCassetteViewController;
import jp.co.solnevan.mtl.beslim.util.RemoteConfigHandler;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;
import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;
import jp.co.solnevan.mtl.beslim.voice.SpeechRecognizerActivity;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.util.NotificationUtil;

/**
 * 入力画面
 */

public class InputActivity extends BaseActivity implements View.OnClickListener
																, View.OnKeyListener
																, View.OnTouchListener
																, Animation.AnimationListener
																, InputScaleControler.OnValueChangedListener
																, InputScaleControler.OnScrollStopedListener
																, CustomKeyboardOKButtonCallback
																, CustomKeyboardMultiParamOKButtonCallback
																, View.OnFocusChangeListener
																, UnitCombertCallback
																, CustomDialogFragment.CustomDialogListener{

	//描画ループ間隔(ms)
	public static final int DRAW_LOOP_WAIT_MS = 17;
	private static final String TAG = "InputActivity";

	/**
	 * Set once the first onWindowFocusChanged has built the cassette controllers; drawUpdate and
	 * onDestroy read it to know whether those controllers exist. initValues resets it to false for
	 * each fresh build.
	 */
	private boolean isWindowFocusChanged = false;
	/*
	 * 体重自動表示を行うか
	 * 	false:行わない、true:行う
	 */
	private boolean isWeightDefaultOpenFlag = false;

	//表示アグリゲータクラス
	private InputViewManager viewManager;

	//フリッパークラス
	private InputViewFlipper viewFlipper;

	//カセットクラス
	private CassetteViewController[] weight_accordion = new CassetteViewController[2];
	/**
	 * Each cassette array, like weight_accordion above it, holds one controller per flipper page
	 * and is indexed by mCurrentViewFlipperNum (0 or 1); its slots stay null until the first
	 * onWindowFocusChanged fills them.
	 */
	private CassetteViewController[] bodyfat_accordion = new CassetteViewController[2];
	private CassetteViewController[] musclemass_accordion = new CassetteViewController[2];
	private CassetteViewController[] waist_accordion = new CassetteViewController[2];
	private MemoCassetteViewController[] memo_accordion = new MemoCassetteViewController[2];

	//ユーザーデータ
	private DailyUserData userData = null;

	//単位
	private String mUnitType;

	//メモレイアウトコントローラー
	private InputMemoLayoutControler mMemoLayoutControler;

	//画面遷移テーブル
	private static final int[] PARENT_LAYOUT_ID_TABLE = {
		R.id.input_firstlayout
		, R.id.input_secondlayout
	};
	/**
	 * Static lock around the check-and-set of the static mOnCallAfterNotificationListener in
	 * showNotificationPopup, so a popup chain is not started twice while one is pending, even
	 * across instances of this activity.
	 */
	private static final Object mNotificationPopupLock = new Object();

	//アニメーションオブジェクト
	private Animation anim_slideleft_in;
	/**
	 * The in and out animations are paired in gotoNextPage; only the two "in" animations get this
	 * activity as their listener, so onAnimationEnd runs once per slide.
	 */
	private Animation anim_slideright_out;
	private Animation anim_slideright_in;
	private Animation anim_slideleft_out;

	//DirectInput生データ入力のパラメータタイプ(0:制限なし、2:ストーン)
	private int mWeightDirectInputParameterType;

	//日付クラス
	private CalendarData calData;
	/**
	 * Date the screen was built on. onResume compares it with the current day to detect a day
	 * change, and it is the latest day that gotoNextPage and the date picker allow.
	 */
	private CalendarData todayCalData;
	/**
	 * First boot date plus ten years, passed to makeLayout as the calendar's upper limit.
	 */
	private CalendarData lastCalData;
	/**
	 * First boot date; the earliest day that gotoNextPage and the date picker allow.
	 */
	private CalendarData firstBootData;
	/**
	 * Static, so the guard in showNotificationPopup sees it across instances; it is non-null while
	 * a notification check is pending and is cleared in onPause or after showPopup has run.
	 */
	private static NotificationUtil.OnCallAfterNotificationListener mOnCallAfterNotificationListener;

	//2画面を交互に使うので現在の画面指定用パラメータ(0または1)
	int mCurrentViewFlipperNum = 0;

	//身長
	private float mHeightValue;

	//キーボード制御クラス
	private CustomKeyboardControler mCustomKeyboardControler;

	//スタンプエフェクトクラス
	private StampEffectFadeAnimation[] stampEffectFadeAnimations = new StampEffectFadeAnimation[6];
	/**
	 * Non-null while the frame loop should run. The handler re-posts itself only while this field
	 * is non-null, so clearing it stops the loop after at most one more frame.
	 */
	private DrawLoopHandler drawLoopHandler;
	int drawLoopDebugCount = 0;

	//アキュ制御クラス
	private AllInputScalesManager mAllScaleManager;

	//選択画面単位切替制御
	private String mNowFatUnit;
	/**
	 * Together with mNowFatUnit above, this holds the units picked in the add-item dialog before
	 * they are saved. Both are filled when the dialog opens and compared with Store when its OK
	 * button is pressed.
	 */
	private String mNowMuscleUnit;

	/**
	 * True for 2900 ms after a first back press; a second back press while it is true finishes the
	 * activity.
	 */
	private boolean finishEnableFlag;

	/*
	 * 性別選択アップデートCALLBACK
	 */
	private final GenderSelectUpdateCallback onGenderSelectUpdateCallback = new GenderSelectUpdateCallback() {

		@Override
		public void onGenderSelectUpdateCallback() {
			// Runs after the gender dialog has stored a choice, so viewManager can refresh which
			// stamps are visible.
			viewManager.setMensStampVisible();
		}
	};

	/*
	 * アップデートダイアログ消去CALLBACK
	 */
	private final DismissUpdateDialogCallback onDismissUpdateDialogCallback = new DismissUpdateDialogCallback() {

		@Override
		public void onDismissUpdateDialogCallback() {
			// Chains the gender selection dialog after the update dialog, so the gender dialog
			// appears only once the update dialog has closed.
			showGenderSelectUpdateDialog();
		}
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//通知関連処理
		NotificationUtil.init(this);

		// Notification permission is requested only on Android 13 (TIRAMISU) and later, where it
		// is a runtime permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			CommonUtils.requestNotificationPermissions(this);
		}

		//PassCodeActivityからのIntentかどうか
		Intent intent = getIntent();
		// Set by the passcode screen. Only when this extra is set and the password lock setting is
		// on is the orientation redirect skipped.
		boolean isPassCodeActivityIntent = intent.getBooleanExtra("INTENT_KEY_PASSCODE_VIEW", false);

		/*
		 * PassCode表示条件
		 * 	パスコードActivityから遷移してきている　且つ　パスコード画面表示の設定になっているとき
		 */
		boolean isPassCodeViewFlg = isPassCodeActivityIntent && Store.loadSettingPasswordLock(this);

		//データバージョンを保存
        if(Store.loadDataVersion(this) == 0) Store.saveDataVersion(this, 1);

		// After the passcode has been passed, the input screen is built whatever the device
		// orientation.
		if(isPassCodeViewFlg){
			init();
		} else {

			//入力画面と表示タイプを確認してインテントを発行
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();

			// Orientation decides what this launch becomes. A phone held sideways or a tablet held
			// upright goes to the graph screen, and goGraphScreen then finishes this activity; any
			// other case builds the input layout. Example: a tablet at ROTATION_0 goes to the
			// graph, while at ROTATION_90 it stays here.
			boolean isTablet = CommonUtils.isTabletDisplay(getApplicationContext());

			//タブレットではない　且つ　画面が横向き
			if(!isTablet && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)){
				goGraphScreen();
			//タブレット　且つ　画面が縦向き
			}else if(isTablet && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)){
				goGraphScreen();
			} else {
				init();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		//ダイアログが出ていたら消す
		viewManager.dismissAddItemDlg();

		// The dialog dismissal just above uses viewManager from init(). On the redirect path
		// onCreate calls finish(), and the platform then skips onResume, so this code is not
		// reached with viewManager null.
		super.onResume();

		/*
		 * 音声入力の権限が
		 * なく、音声入力設定が有効になっていた場合は
		 * これを無効にする
		 */
		if(!CommonUtils.hasRecordAudioPermissions(getApplicationContext()) &&
									Store.loadSettingVoice(this)){

			//音声入力を無効化して、キーパッドボタンを表示する
			Store.saveSettingVoice(this, false);
			// Voice input is turned off when the record-audio permission has been revoked, and the
			// buttons switch back to the keypad using the value just saved (false).
			viewManager.setVoiceOrKeypadEnable(Store.loadSettingVoice(getApplicationContext()));
		}

		//小数点書式を更新
        CommonUtils.setDecimalPointFormat(getApplicationContext());

		/*
		 * 全スタックを破棄する
		 * 	この画面のクラス名を残す画面として通知する
		 */
		Intent all_stack_clear = new Intent("jp.co.solnevan.mtl.dronpachat.android.ALL_STACK_CLEAR");
		// Sends a stack-clear request that names this class as the screen to keep, for any
		// receiver of that action.
		all_stack_clear.putExtra("jp.co.solnevan.mtl.dronpachat.android.LEAVE_ACTIVITY_NAME", this.getClass().getSimpleName());
		sendBroadcast(all_stack_clear);

		//メモコンポーネントへ投入
		viewManager.setEditMemoText(userData.memo);

		/*
		 * 日付変化対応
		 */
		CalendarData todayData = new CalendarData();
		CalendarUtils.getNowCalendar(todayData);

		// Day-change check: todayCalData was fixed when the screen was built, so if the current
		// date is later the activity restarts itself with INTENT_KEY_INPUT_WEIGHT_OPEN set, which
		// opens the weight cassette on the new day. The frame loop starts only when no restart
		// happens.
		if(CalendarUtils.getYYYYMMDD2MSec(todayCalData) < CalendarUtils.getYYYYMMDD2MSec(todayData)){

			Intent next_day_intent = new Intent(this, InputActivity.class);
			next_day_intent.putExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", true);
			startActivity(next_day_intent);
			finish();
		} else {
			startDrawLoopThread();
			// The colour reward streak is recomputed each time the screen returns.
			colorPresentComboCountUpdate();
		}

        RemoteConfigHandler remoteConfigHandler = new RemoteConfigHandler(this);
		// Remote Config decides whether an update is needed. When it calls back, a dialog opens
		// whose button sends the user to the app's page in the Play Store app, selected by the
		// com.android.vending package.
		remoteConfigHandler.checkAppVersion(new RemoteConfigHandler.OnShowUpdateDialogListener() {
			@Override
			public void showUpdateDialog() {
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dlg_app_update, null);

				CustamAlertDialog dialog = new CustamAlertDialog(InputActivity.this);
				dialog.setView(view);
				// Neither back nor an outside touch closes this dialog; the store button is the
				// only control wired up, and pressing it does not dismiss the dialog.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				final View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// ストアへ遷移
						Intent i = new Intent(Intent.ACTION_VIEW);
			        	i.setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.co.solnevan.mtl.beslim"));
			        	i.setPackage("com.android.vending");
						startActivity(i);
					}
				};
				view.findViewById(R.id.positiveButton).setOnClickListener(onClickListener);

				dialog.show();
			}
		});

		// 入力画面表示イベント送信
        FirebaseAnalyticsAccessor.sendScreenView("入力画面", "input");
	}

	/*
	 * Notificationのポップアップ出力
	 */
	private void showNotificationPopup(){

		// Does nothing while the activity is finishing.
		if(isFinishing()) return;

		synchronized (mNotificationPopupLock) {
			// A pending listener means a check is already in progress; returning here keeps the
			// popup chain from starting twice.
			if(mOnCallAfterNotificationListener != null) return;

			// When the notification flow finishes, this callback shows the startup popups and
			// clears itself so a later call can start a new chain.
			mOnCallAfterNotificationListener = new NotificationUtil.OnCallAfterNotificationListener() {
				@Override
				public void onCallAfterNotification() {
					showPopup();
					mOnCallAfterNotificationListener = null;
				}
			};

			final Context context = getApplicationContext();

			//Configの設定
			ConfigUtil.setDebug(context);

			//通知クラスを生成
			CustomNotificationListener.setOnCallAfterNotificationListener(mOnCallAfterNotificationListener);
			// The check is posted rather than run inline, so it runs on a later pass of the main
			// loop, after the current callback has returned.
			Handler mainThreadHandler = new Handler();
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean isShowedNotificationCheck =
						NotificationUtil.check(context, new CustomNotificationListener(InputActivity.this), mOnCallAfterNotificationListener);

					// check returns false when it showed nothing. The popups are then shown at
					// once and the listener is cleared here, because no notification callback will
					// follow.
					if(!isShowedNotificationCheck) {
						showPopup();
						mOnCallAfterNotificationListener = null;
					}
				}
			});
		}
	}

	/*
	 * 全てのポップアップを出力
	 */
	private void showPopup() {

		// 画面の向きのヒントダイアログ
        boolean isShowedHintDialog = showAutorotateGraphHitDialog();
        // The update information dialog appears only when the rotation hint dialog did not, so at
        // most one of the two shows at start.
        if (!isShowedHintDialog) {
            showUpdateInfoDialog();
        }

		//　アップデートダイアログ
		if(Store.loadUpdateDialogViewState(getApplicationContext()) == 1) {
			// View state 1 means the update dialog is pending. Its message depends on whether the
			// unit setting is metric, and dismissing it shows the gender dialog through
			// onDismissUpdateDialogCallback; with any other state the gender dialog is shown
			// directly.
			InfomationDialog.Builder infoDialog = new InfomationDialog.Builder();
			String infoMessage = Store.loadSettingUnit(getApplicationContext()).equals("unit_metric") == true ?
					getResources().getText(R.string.label_update_scale50g_main).toString() :
						getResources().getText(R.string.label_update_scale50g_main_notmetric).toString();
			infoDialog.create(InputActivity.this, onDismissUpdateDialogCallback, infoMessage).show();
		} else {
			showGenderSelectUpdateDialog();
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Reports the screen and unit custom dimensions on each pause.
		GaCustomDimensionsManager.inputScreen(this);
		GaCustomDimensionsManager.customUnit(this);

		// Saves the memo and the day record and refreshes the most recent values while calData
		// still points at the day on screen.
		beforeNextPageDataSave();

		// Clearing the handler field ends the frame loop; onResume starts a new one.
		destroyDrawLoopThread();

		//DialogFragmentを閉じる
		Exclusive.closeDialogFragment();

		// コールバックの解放
		mOnCallAfterNotificationListener = null;

		// With the listener cleared just above, the guard in showNotificationPopup no longer
		// blocks, so a new chain can start on a later focus.
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this launch's extras.
		setIntent(intent);

		//通知クリックによる起動かをチェック
		boolean isNotificationIntent = intent.getBooleanExtra("INTENT_KEY_BOOT_FROM_NOTIFICATION", false);

		//通知クリックによる起動の場合は再起動を行う
		if(isNotificationIntent) {
			Intent nextIntent = null;

			//パスコードロック設定時はパスコード画面へ
			if(Store.loadSettingPasswordLock(this)){

				//PassCodeActivityでなければ
				String currentVisibleActivityName = getClass().getSimpleName();
				if(!currentVisibleActivityName.equals("PassCodeActivity")){
					nextIntent = new Intent(this, PassCodeActivity.class);
				}

			} else {
				nextIntent = new Intent(this, NotifyBootActivity.class);
			}

			startActivity(nextIntent);
			finish();
		}
	}

	/*
	 * 初期化
	 */
	private void init() {
		// The colour setting, 0 to 6, picks one of seven layout variants that share view ids. The
		// calls below look up views by those ids, so a layout has to be set first.
		int screenNum = Store.loadSettingColor(this);
		// 背景色選択
        if (screenNum == 0) {
        	setContentView(R.layout.c01_input_screen);
        } else if (screenNum == 1) {
        	setContentView(R.layout.c02_input_screen);
        } else if (screenNum == 2) {
        	setContentView(R.layout.c03_input_screen);
        } else if (screenNum == 3) {
        	setContentView(R.layout.c04_input_screen);
        } else if (screenNum == 4) {
        	setContentView(R.layout.c05_input_screen);
        } else if (screenNum == 5) {
        	setContentView(R.layout.c06_input_screen);
        } else if (screenNum == 6) {
        	setContentView(R.layout.c07_input_screen);
        }

		// Order matters. initValues loads dates and userData, viewInit wires views and builds the
		// scale manager, getViews creates viewManager, setListeners needs both viewManager and the
		// scale manager, and setLayoutData draws the loaded day.
		initValues();		//フィールド初期化
		viewInit();
		getViews();			//viewManagerの初期化
		setListeners();		//リスナーセット

		setLayoutData();	//レイアウト作成
	}

	/*
	 * フィールド初期化処理
	 */
	private void initValues() {

		//単位取得
		mUnitType = Store.loadSettingUnit(getApplicationContext());

		// DirectInput生データ入力のパラメータ設定(2:ストーン、0:制限なし)
		if(mUnitType.equals("unit_stone")){
			// Stone users get keypad parameter type 2 for weight; every other unit setting uses 0
			// (no limit).
			mWeightDirectInputParameterType = 2;
		} else {
			mWeightDirectInputParameterType = 0;
		}

		// 全状態共通項目初期化
		Intent intent = this.getIntent();

		int recoverFlag = intent.getIntExtra("INTENT_KEY_INPUT_RECOVER_CURRENTDAY", 0);
		// The recover flag is read once and then removed from the intent, so a later initValues on
		// the same intent starts from today instead of the stored date.
		intent.removeExtra("INTENT_KEY_INPUT_RECOVER_CURRENTDAY");
		// The weight-open flag, which the day-change restart in onResume sets, makes
		// onWindowFocusChanged open the weight cassette.
		this.isWeightDefaultOpenFlag = intent.getBooleanExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", false);
		finishEnableFlag = false;
		isWindowFocusChanged = false;

		calData = new CalendarData();
		lastCalData = new CalendarData();
		todayCalData = new CalendarData();

		// 初回起動日から10年後の日付を取得(カレンダーの上限日付)
		firstBootData = Store.getFirstBootTime(this);
		// lastCalData becomes the first boot date plus ten years.
		CalendarUtils.getXYearsFeature(firstBootData, lastCalData, 10);

		// Recovery reopens the stored current date and falls back to today when nothing is stored.
		if(recoverFlag == 1) {
			this.calData = Store.getCurrentDate(this);
			if(this.calData == null) {
				this.calData = new CalendarData();
				CalendarUtils.getNowCalendar(this.calData);
			}
		} else {
			CalendarUtils.getNowCalendar(calData);
		}

		//日付保存
		Store.setCurrentDate(this, this.calData);

		CalendarUtils.getNowCalendar(todayCalData);

		// CalendarData months are zero-based, so month+1 goes to the data layer; every load and
		// save of a day in this class uses the same offset.
		userData = DataControler.getDailyUserData(this, calData.year, calData.month+1, calData.day);
		// Items not entered are filled with the most recent values, and then all four values are
		// stored as the "old" snapshot that updateRecentlyUserData compares against.
		setRecentlyUserData();
		setOldUserDataAll();

		String height = Store.loadSettingHeight(InputActivity.this);
        // An empty height setting falls back to 165.0 cm for BMI.
        if (height.equals("")) height = "165.0";
        mHeightValue = Float.parseFloat(height);

        // One fade per stamp, each given that stamp's bit (1, 2, 4, 8, 16, 32) as its id; array
        // indexes 0 to 5 match stamp buttons 1 to 6.
        stampEffectFadeAnimations[0] = new StampEffectFadeAnimation(1);
        stampEffectFadeAnimations[1] = new StampEffectFadeAnimation(2);
        stampEffectFadeAnimations[2] = new StampEffectFadeAnimation(4);
        stampEffectFadeAnimations[3] = new StampEffectFadeAnimation(8);
        stampEffectFadeAnimations[4] = new StampEffectFadeAnimation(16);
        stampEffectFadeAnimations[5] = new StampEffectFadeAnimation(32);

		/*
		 * スライド切替アニメーションオブジェクト用意
		 */
        anim_slideleft_in = AnimationUtils.loadAnimation(this, R.anim.activity_slideleft_in);
        anim_slideright_out = AnimationUtils.loadAnimation(this, R.anim.activity_slideright_out);
        anim_slideright_in = AnimationUtils.loadAnimation(this, R.anim.activity_slideright_in);
        anim_slideleft_out = AnimationUtils.loadAnimation(this, R.anim.activity_slideleft_out);

		//Listener
		anim_slideleft_in.setAnimationListener(this);
		anim_slideright_in.setAnimationListener(this);

		// メモアニメーションコントローラーセット
		mMemoLayoutControler = new InputMemoLayoutControler.Builder().create(getApplicationContext(), findViewById(R.id.input_root), mCurrentViewFlipperNum);
	}

	/*
	 * 未入力の項目に最新の入力値を
	 * userDataにセットする
	 */
	private void setRecentlyUserData(){

		// A clear bit means the item was not entered for this day, and the field then takes the
		// most recent value so scales and displays start from it. The bits are 1 for weight, 4 for
		// body fat, 8 for muscle mass and 0x10 for waist.
		if((userData.data_writed_bit & 1) == 0){
			userData.weight = Store.loadMostRecentlyWeight(this);
		}

		if((userData.data_writed_bit & 4) == 0){
			userData.bodyfat = Store.loadMostRecentlyFat(this);
		}

		if((userData.data_writed_bit & 8) == 0){
			userData.muscleMass = Store.loadMostRecentlyMuscle(this);
		}

		if((userData.data_writed_bit & 0x10) == 0){
			userData.waist = Store.loadMostRecentlyWaist(this);
		}
	}

	/*
	 * 渡されたdataTypeの項目
	 * 最新の入力値を更新する
	 */
	public void updateRecentlyUserData(int dataType){
		// dataType codes are 0 for weight, 2 for body fat, 3 for muscle mass and 4 for waist; any
		// other code changes nothing.
		switch(dataType){
			case 0: {

				// Writes only when the value differs from the stored old value, and then updates
				// both stores. Example: with old "60.0" and weight "60.5", "60.5" is saved as both
				// most recent and old; a repeat call with "60.5" writes nothing.
				if(!Store.loadOldWeight(this).equals(userData.weight)){
					Store.saveMostRecentlyWeight(this, userData.weight);
					Store.saveOldWeight(this, userData.weight);
				}
			}
			break;
			case 2: {

				if(!Store.loadOldFat(this).equals(userData.bodyfat)){
					Store.saveMostRecentlyFat(this, userData.bodyfat);
					Store.saveOldFat(this, userData.bodyfat);
				}
			}
			break;
			case 3: {
				if(!Store.loadOldMuscle(this).equals(userData.muscleMass)){
					Store.saveMostRecentlyMuscle(this, userData.muscleMass);
					Store.saveOldMuscle(this, userData.muscleMass);
				}
			}
			break;
			case 4: {
				if(!Store.loadOldWaist(this).equals(userData.waist)){
					Store.saveMostRecentlyWaist(this, userData.waist);
					Store.saveOldWaist(this, userData.waist);
				}
			}
			break;
		}
	}

	/*
	 * すべての項目の最新データを更新し
	 * 過去値として保持する
	 */
	private void updateRecentlyUserDataAll(){

		//体重
		if(!Store.loadOldWeight(this).equals(userData.weight)){
			// Applies the same compare-then-save rule as updateRecentlyUserData to all four items;
			// it runs whenever a day is left or the screen pauses.
			Store.saveMostRecentlyWeight(this, userData.weight);
			Store.saveOldWeight(this, userData.weight);
		}

		//体脂肪
		if(!Store.loadOldFat(this).equals(userData.bodyfat)){
			Store.saveMostRecentlyFat(this, userData.bodyfat);
			Store.saveOldFat(this, userData.bodyfat);
		}

		//筋肉量
		if(!Store.loadOldMuscle(this).equals(userData.muscleMass)){
			Store.saveMostRecentlyMuscle(this, userData.muscleMass);
			Store.saveOldMuscle(this, userData.muscleMass);
		}

		//ウエスト
		if(!Store.loadOldWaist(this).equals(userData.waist)){
			Store.saveMostRecentlyWaist(this, userData.waist);
			Store.saveOldWaist(this, userData.waist);
		}
	}

	/*
	 * Bitの切り替え処理
	 */
	public void updateUserDataBit(int dataType) {

		// Only sets the entered bit for the item, never clears it: 0 sets 1, 2 sets 4, 3 sets 8, 4
		// sets 0x10 and 7 sets 0x80. Other codes are ignored.
		switch(dataType){
		case 0: {
			userData.data_writed_bit |= 1;

				String height = Store.loadSettingHeight(getApplicationContext());
				// For weight, bit 2 is also set when no height is stored.
				if (height.equals("")) {
					userData.data_writed_bit |= 2;
				}

			}
			break;
		case 2: {
				userData.data_writed_bit |= 4;
			}
			break;
		case 3: {
				userData.data_writed_bit |= 8;
			}
			break;
		case 4: {
				userData.data_writed_bit |= 0x10;
			}
			break;
		case 7: {
				userData.data_writed_bit |= 0x80;
			}
			break;
		}
	}

	/*
	 * 前日値の保持
	 */
	public void setOldUserData(int dataType) {
		// Stores one item's current value as its "old" snapshot without touching its most recent
		// value.
		switch(dataType){
		case 0: {
				Store.saveOldWeight(this, userData.weight);
			}
			break;
		case 2: {
				Store.saveOldFat(this, userData.bodyfat);
			}
			break;
		case 3: {
				Store.saveOldMuscle(this, userData.muscleMass);
			}
			break;
		case 4: {
				Store.saveOldWaist(this, userData.waist);
			}
			break;
		}
	}

	/*
	 * 指定項目のアコーディオンが開いていれば閉じ
	 * データビットを変更する
	 */
	public void closeAccordionAndUpdateUserDataBit(int dataType) {
		// Acts only when the item is enabled in settings and its cassette on the current page is
		// open; it then animates the close and marks the item as entered.
		switch(dataType){
			case 0: {

					if(Store.loadSettingWeight(this) &&
							weight_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {

						weight_accordion[mCurrentViewFlipperNum].forceAnimationClose();
						updateUserDataBit(dataType);
					}
				}
				break;
			case 2: {
					if(Store.loadSettingFat(this) &&
							bodyfat_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {

						bodyfat_accordion[mCurrentViewFlipperNum].forceAnimationClose();
						updateUserDataBit(dataType);
					}
				}
				break;
			case 3: {
				if(Store.loadSettingMuscle(this) &&
						musclemass_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {

						musclemass_accordion[mCurrentViewFlipperNum].forceAnimationClose();
						updateUserDataBit(dataType);
					}
				}
				break;
			case 4: {
				if(Store.loadSettingWaist(this) &&
						waist_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {

						waist_accordion[mCurrentViewFlipperNum].forceAnimationClose();
						updateUserDataBit(dataType);
					}
				}
				break;
		}
	}

	/*
	 * カセットの開通知
	 * 基本的にカセットを開けている
	 * 他項目に対してだけ操作を行えばよい
	 */
	public void accordionOpenCallback(int dataType) {

		//それぞれの項目でbitを立てる
		updateUserDataBit(dataType);
		String currentTextValue = null;

        // The "firebase" preferences file keeps one boolean per item and day, so the analytics
        // "record" event is sent once for each item per day.
        SharedPreferences sp = getSharedPreferences("firebase", Context.MODE_PRIVATE);

		// Opening one cassette closes any other enabled cassette that is open on this page, so
		// only one stays open at a time.
		switch(dataType){
		case 0: {

			currentTextValue = CommonUtils.getUserDataToDisplayString(getApplicationContext(), userData.weight, 0);

				//他項目をチェック
				//開いていれば閉じる
				if(Store.loadSettingFat(this) &&
						bodyfat_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					bodyfat_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}
                
                if(Store.loadSettingMuscle(this) &&
						musclemass_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					musclemass_accordion[mCurrentViewFlipperNum].forceAnimationClose();
                }
                
                if(Store.loadSettingWaist(this) &&
						waist_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					waist_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}

				// Shows the stored value as the main figure, formatted by
				// getUserDataToDisplayString for the item's code.
				viewManager.setMainParam(currentTextValue, dataType, Store.loadSettingUnit(this), getApplicationContext());

				//BMIチェック
				float currentBMI = calcBMI(mHeightValue, userData.weight);
				// BMI is recomputed from the weight and the height read in initValues and stored
				// as text on the day record.
				userData.bmi = Float.toString(currentBMI);

				//数値測定の印の立ち上げ
				userData.data_writed_bit |= 2;

				//bmi表示をアップデートする
				viewManager.updateBMI(currentBMI, Store.loadDecimalPointType(getApplicationContext()));

				// 最新痩太デブのセット
				setBMIFatOrAthlete();

				// The key is the item name followed by year, month+1 and day, with no separators.
				String key = "DATA_TYPE_WEIGHT" + String.valueOf(calData.year) + String.valueOf(calData.month+1) + String.valueOf(calData.day);
                boolean value = sp.getBoolean(key, false);
                
                // commit writes synchronously, so the flag is stored before the next open is
                // checked.
                if (!value) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "body_weight");
                    FirebaseAnalyticsAccessor.sendEvent("record", bundle);
                    
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, true);
                    editor.commit();
                }
		}
		break;
	case 2: {

			currentTextValue = CommonUtils.getUserDataToDisplayString(getApplicationContext(), userData.bodyfat, 2);

				if(Store.loadSettingWeight(this) &&
						weight_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					weight_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}

				if(Store.loadSettingMuscle(this) &&
                        musclemass_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
                    musclemass_accordion[mCurrentViewFlipperNum].forceAnimationClose();
                }
                
                if(Store.loadSettingWaist(this) &&
						waist_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					waist_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}

				viewManager.setMainParam(currentTextValue, dataType, Store.loadSettingUnit(this), getApplicationContext());

				String key = "DATA_TYPE_BODYFAT" + String.valueOf(calData.year) + String.valueOf(calData.month+1) + String.valueOf(calData.day);
                boolean value = sp.getBoolean(key, false);
                
                if (!value) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "body_fat");
                    FirebaseAnalyticsAccessor.sendEvent("record", bundle);
                    
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, true);
                    editor.commit();
                }
		}
		break;
	case 3: {
			
			currentTextValue = CommonUtils.getUserDataToDisplayString(getApplicationContext(), userData.muscleMass, 3);

				if(Store.loadSettingWeight(this) &&
						weight_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					weight_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}

				if(Store.loadSettingFat(this) &&
						bodyfat_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					bodyfat_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}

				if(Store.loadSettingWaist(this) &&
						waist_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					waist_accordion[mCurrentViewFlipperNum].forceAnimationClose();

				}

				viewManager.setMainParam(currentTextValue, dataType, Store.loadSettingUnit(this), getApplicationContext());

				String key = "DATA_TYPE_MUSCLEMASS" + String.valueOf(calData.year) + String.valueOf(calData.month+1) + String.valueOf(calData.day);
                boolean value = sp.getBoolean(key, false);
                
                if (!value) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "muscle_mass");
                    FirebaseAnalyticsAccessor.sendEvent("record", bundle);
                    
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, true);
                    editor.commit();
                }
		}
		break;
	case 4: {

            currentTextValue = CommonUtils.getUserDataToDisplayString(getApplicationContext(), userData.waist, 4);

			if(Store.loadSettingWeight(this) &&
					weight_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
				weight_accordion[mCurrentViewFlipperNum].forceAnimationClose();

			}

			if(Store.loadSettingFat(this) &&
					bodyfat_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
				bodyfat_accordion[mCurrentViewFlipperNum].forceAnimationClose();

			}

			if(Store.loadSettingMuscle(this) &&
					musclemass_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
				musclemass_accordion[mCurrentViewFlipperNum].forceAnimationClose();

			}

			viewManager.setMainParam(currentTextValue, dataType, Store.loadSettingUnit(this), getApplicationContext());

			String key = "DATA_TYPE_WAIST" + String.valueOf(calData.year) + String.valueOf(calData.month+1) + String.valueOf(calData.day);
            boolean value = sp.getBoolean(key, false);
            
            if (!value) {
                Bundle bundle = new Bundle();
                bundle.putString("category", "waist");
                FirebaseAnalyticsAccessor.sendEvent("record", bundle);
                
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(key, true);
                editor.commit();
            }
		}
		break;
		}

		//アキュ制御
		int drawStartScrollPos = mAllScaleManager.getScrollXConvertedScalePosToScrollPos(currentTextValue, dataType);
		// Scrolls the item's scale to the position of the shown value; the day is then saved and
		// the colour rewards are checked again.
		mAllScaleManager.scrollTo(drawStartScrollPos, dataType, true);

		//データ保存
		dataSave(dataType);
		//カラープレゼントのダイアログを出す
		colorPresentComboCountUpdate();
		colorPresentDialogShowCheck();	//ダイアログを出す
	}

	/*
	 * 入力されたdataTypeの値を
	 * 保存する
	 */
	public void dataSave(int dataType) {

		// Saves the whole day record, then refreshes the most recent value for this one item.
		Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);

		//最終表示更新
		updateRecentlyUserData(dataType);
	}

	/*
	 * アキュの値を保存する
	 */
	public void scaleAdjustCallback(int dataType){

		// Does the same as dataSave; it is called by the scale after an adjustment.
		Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);

		//最終表示更新
		updateRecentlyUserData(dataType);
	}

	/*
	 * メモ欄の展開処理
	 */
	public void memoOpenCallback() {
		// Closes the cassettes and slides the memo area out before the padding under it is
		// recomputed.
		preMemoOpen();

		// viewManager is null before init and after onDestroy.
		if(viewManager != null) {
			viewManager.setUnderPaddingHeight(this);
		}
	}

	/*
	 * メモ欄の閉じ処理
	 */
	public void memoCloseCallback() {
		// Saves the memo text, then scrolls the view back to its start.
		saveMemo();
		viewManager.initScrollPos();

		// A CountDownTimer whose interval equals its 200 ms total fires onFinish once on the main
		// thread, recomputing the bottom padding 200 ms after the close.
		CountDownTimer cdt = new CountDownTimer(200, 200){

			@Override
			public void onFinish() {
				viewManager.setUnderPaddingHeight(InputActivity.this);
			};

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		cdt.start();

		Bundle bundle = new Bundle();
        bundle.putString("category", "memo");
        FirebaseAnalyticsAccessor.sendEvent("record", bundle);
	}

	/**
	 * Snapshots all four current values as the "old" values; it is called whenever a day's record
	 * is loaded.
	 */
	public void setOldUserDataAll(){
		Store.saveOldWeight(this, userData.weight);
		Store.saveOldFat(this, userData.bodyfat);
		Store.saveOldMuscle(this, userData.muscleMass);
		Store.saveOldWaist(this, userData.waist);
	}

	private void viewInit(){

		/*
		 * 日付表示とメモ欄へのリスナーセット
		 */
		TextView yearView = (TextView)findViewById(R.id.year_textView);
		// Tapping the year, the date or the weekday opens the direct date picker through onClick.
		yearView.setOnClickListener(this);

		TextView monthView = (TextView)findViewById(R.id.mmdd_textView);
		monthView.setOnClickListener(this);

		TextView dayOfWeekView = (TextView)findViewById(R.id.dayOfWeek_textView);
		dayOfWeekView.setOnClickListener(this);

		// Each flipper page has its own memo field, and both report focus loss to onFocusChange.
		EditText memoView = (EditText) findViewById(R.id.input_firstlayout).findViewById(R.id.memo_editText);
		memoView.setOnFocusChangeListener(this);

		memoView = (EditText) findViewById(R.id.input_secondlayout).findViewById(R.id.memo_editText);
		memoView.setOnFocusChangeListener(this);

		//キーボード制御クラスの生成
		mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.input_root), this, this, null, null);

		// The scale manager starts bound to the first page's layout; gotoNextPage and the unit
		// change rebind it to the current page.
		mAllScaleManager = new AllInputScalesManager(this, findViewById(R.id.input_firstlayout));
		// Loads the previous day's record as comparison data for the scales.
		setYesterdayGhostToAllInputScale();
	}

	private void getViews(){

		//フリッパーの取得
		viewFlipper = (InputViewFlipper) findViewById(R.id.input_viewFlipper);
		// With auto start off, the flipper moves only when gotoNextPage calls showNext or
		// showPrevious.
		viewFlipper.setAutoStart(false);
		viewFlipper.setActivity(this);

		//アグリゲータの生成
		viewManager = new InputViewManager(findViewById(R.id.input_root), this);
	}

	private void setListeners(){
		viewManager.setOnClickListener(this);
		viewManager.setOnKeyListener(this);
		viewManager.setOnTouchListener(this);
		mAllScaleManager.setOnValueChangedListener(this);
		mAllScaleManager.setOnScrollStopedListener(this);
	}

	/*
	 * AutoRotateが有効と分かると紫網掛けを表示する
	 */
	private boolean showAutorotateGraphHitDialog(){

		// Returns false before init; showUpdateInfoDialog then returns early as well.
		if(viewManager == null) {
			return false;
		}

		boolean isShowed = false;

		// ACCELEROMETER_ROTATION reads "1" when auto-rotate is on; the one-time hint dialog may
		// then show. Otherwise a first-boot balloon points at the graph button. Only the hint
		// dialog counts as shown.
		if(android.provider.Settings.System.getString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("1")){			//自動回転が有効
			if (Store.loadAutorotateGraphHitDialogShowFlag(this)) {
				viewManager.showHintDlg();
				isShowed = true;
			}
		} else {			//自動回転が無効
			if(Store.loadNoAutoRotateFirstBootFlag(this) ) {
				viewManager.showFooterBalloonGraphImage();
			}
		}

		return isShowed;
	}

	/*
	 * アップデート情報ダイアログ
	 * オンリーワンアップデート以外のアップデートの情報を出力する
	 */
	private void showUpdateInfoDialog() {

		if (viewManager == null){
			return;
		}

		// Stays pending until its OK button sets the saw flag.
		if (!Store.loadColorPresentUpdateInfoSawFlag(getApplicationContext())) {
			viewManager.showColorPresentUpdateInfoDialogViews();
		}
	}

	/*
	 * ラッパーメソッド
	 * @param resId
	 */
	private Drawable getDrawableWrapper(int resId){

		// Uses the two-argument getDrawable, which resolves theme attributes.
		return getResources().getDrawable(resId, getTheme());
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs once per activity instance. The controllers wrap cassette layouts exposed by
		// viewManager, and drawUpdate and onDestroy check isWindowFocusChanged before using them.
		if(!isWindowFocusChanged) {
			//ここで余計な初期化は行わない
			for(int i = 0; i < weight_accordion.length; i++) {
				AccordionData weight_data = new AccordionData(viewManager.weightAccordionLayout[i]);
				// Codes 0, 2, 3 and 4 tie the controllers to weight, body fat, muscle mass and
				// waist on both pages.
				weight_accordion[i] = new CassetteViewController(weight_data, this, 0, mUnitType);

				AccordionData bodyfat_data = new AccordionData(viewManager.bodyfatAccordionLayout[i]);
				bodyfat_accordion[i] = new CassetteViewController(bodyfat_data, this, 2, mUnitType);

				AccordionData muscle_data = new AccordionData(viewManager.musclemassAccordionLayout[i]);
				musclemass_accordion[i] = new CassetteViewController(muscle_data, this, 3, mUnitType);

				AccordionData waist_data = new AccordionData(viewManager.waistAccordionLayout[i]);
				waist_accordion[i] = new CassetteViewController(waist_data, this, 4, mUnitType);

				AccordionData memo_data = new AccordionData(viewManager.memoAccordionLayout[i]);
				memo_accordion[i] = new MemoCassetteViewController(memo_data, this);
			}
			if(isWeightDefaultOpenFlag) {
				// Opens the weight cassette on the current page when the launch asked for it.
				weight_accordion[mCurrentViewFlipperNum].forceOpen();
			}

			/*
	    	 * アプリリコメンドの取得を発行
	    	 */
			ApiRequestDto recommendRequestDto = new ApiRequestDto();
			// The recommendation request is sent with a new, empty request object, and its result
			// is not used here.
			ApiRequestRecommendAppTask recommendTask = new  ApiRequestRecommendAppTask(this, new ApiRequestRecommendAppTask.TaskCallback() {
				/*
				 * 結果を受け取った場合
				 */
				@Override
				public void onFinishTask(ApiResponseRecommendAppDto apiResult) {
					/*
					 * 特に何もしない
					 */
				}
			});
			recommendTask.execute(recommendRequestDto);

			//お知らせと起動時ポップアップ
			showNotificationPopup();

			// Set only after the controllers are built and the popup chain has been started.
			isWindowFocusChanged = true;
		}

		if(hasFocus) {
    		// Each time focus returns, the bottom padding is recomputed once, 30 ms later.
    		CountDownTimer cdt = new CountDownTimer(30, 30) {

				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish() {
					viewManager.setUnderPaddingHeight(InputActivity.this);
				}
			};

			cdt.start();
		}
    }

	/*
	 * フッター部へのタッチダウンを消費する
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns true, consuming the event, only for ACTION_DOWN on the footer layout; every
		// other touch passes on.
		return view.getId() == R.id.input_footer_relativeLayout && event.getAction() == MotionEvent.ACTION_DOWN;
	}

	/*
	 * ボタンイベントの管理
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		initDensity(getApplicationContext());

		// Value rows close their own open cassette, stamp buttons toggle stamps, footer and header
		// buttons navigate, and the remaining ids drive the dialogs, the keypad and voice input.
		switch(view.getId()){
		case R.id.weight_data: {
				// Tapping a value row closes its open cassette and marks the item as entered.
				closeAccordionAndUpdateUserDataBit(0);
			}
			break;
		case R.id.musclemass_data: {
				closeAccordionAndUpdateUserDataBit(3);
			}
			break;
		case R.id.bodyfat_data: {
				closeAccordionAndUpdateUserDataBit(2);
			}
			break;
		case R.id.waist_data: {
				closeAccordionAndUpdateUserDataBit(4);
			}
			break;
		case R.id.stamp_Button1: {
				stampClick(view.getId());
			}
			break;
		case R.id.stamp_Button2: {
				stampClick(view.getId());
			}
			break;
		case R.id.stamp_Button3: {
				stampClick(view.getId());
			}
			break;
		case R.id.stamp_Button4: {
				stampClick(view.getId());
			}
			break;
		case R.id.stamp_Button5: {
				stampClick(view.getId());
			}
			break;
		case R.id.stamp_Button6: {
				stampClick(view.getId());
			}
			break;
		case R.id.footer_settingButton: {

				//setting画面へ移動
				goSettingScreen();
			}
			break;
		case R.id.footer_graphButton: {
				// The graph button retires the first-boot balloon. With auto-rotate on, the hint
				// dialog is shown instead of switching screens.
				Store.saveNoAutoRotateFirstBootFlag(this, false);
				viewManager.dismissFooterBalloonGraphImage();

				if(android.provider.Settings.System.getString(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION).equals("1")){			//自動回転が有効

					//ヒントダイアログを表示する
					viewManager.showHintDlg();
				} else {
					goGraphScreen();
				}
			}
			break;
		case R.id.memo_button: {

				memo_accordion[mCurrentViewFlipperNum].forceCloseWithAnimation();
			}
			break;
		case R.id.header_r_allow_imageView: {
				// The right arrow moves to the next day (type 1) and the left arrow to the
				// previous day (type 0).
				gotoNextPage(1, null);
			}
			break;
		case R.id.header_l_allow_imageView: {
				gotoNextPage(0, null);
			}
			break;
		case R.id.muscle_keypad_button:
		case R.id.muscle_keypad_active_button: {
				// Hides the soft keyboard and any stamp popup before the custom keypad slides in.
				viewManager.hideMemoSoftkeyboard(getApplicationContext());
				viewManager.dissmissStampPopup(-1);

				//percent入力時はパラメータタイプ0で入力させる
				if(!Store.loadMuscleUnit(getApplicationContext()).equals("percent")){
					// Muscle mass in a mass unit uses the weight keypad type (2 under stone); in
					// percent it uses 0.
					mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(3), 3, mWeightDirectInputParameterType);
				} else {
					mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(3), 3, 0);
				}
			}
			break;
		case R.id.weight_keypad_button:
		case R.id.weight_keypad_active_button: {
				viewManager.hideMemoSoftkeyboard(getApplicationContext());
				viewManager.dissmissStampPopup(-1);
				mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(0), 0, mWeightDirectInputParameterType);
			}
			break;
		case R.id.fat_keypad_button:
		case R.id.fat_keypad_active_button: {
				viewManager.hideMemoSoftkeyboard(getApplicationContext());
				viewManager.dissmissStampPopup(-1);
				// Body fat and waist always use keypad type 0.
				mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(2), 2, 0);
			}
			break;
		case R.id.waist_keypad_button:
		case R.id.waist_keypad_active_button: {
				viewManager.hideMemoSoftkeyboard(getApplicationContext());
				viewManager.dissmissStampPopup(-1);
				mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(4), 4, 0);
			}
			break;
		case R.id.hint01_dlg_imageButton: {
				// 1度だけ表示されるため、フラグを下ろす
				Store.saveAutorotateGraphHitDialogShowFlag(this, false);
				// The rotation hint is shown once; after it closes, the update information dialog
				// may follow.
				viewManager.dismissHintDlg();
				showUpdateInfoDialog();
			}
			break;
		case R.id.directDatePickerDialog_cancelButton: {
				viewManager.dissmissDirectDatePickerDialog();
			}
			break;
		case R.id.directDatePickerDialog_okButton: {
			// The picked date has to lie between the first boot day and today, inclusive, compared
			// as millisecond values of year, month and day. Outside that range a toast names the
			// bound that failed and the day stays the same. Example: picking tomorrow gives next >
			// today and the max-error toast.
			CalendarData newCalData = viewManager.getCalendarDataFromDirectDatePickerDialog();

			viewManager.dissmissDirectDatePickerDialog();
			long today = CalendarUtils.getYYYYMMDD2MSec(todayCalData);
			long firstBoot = CalendarUtils.getYYYYMMDD2MSec(firstBootData);
			long next = CalendarUtils.getYYYYMMDD2MSec(newCalData);

			//エラー判定
			if(next > today) {
				String toastMessage = this.getString(R.string.label_input_directInput_maxError);
				Toast toast = Toast.makeText(this.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			else if(next < firstBoot) {
				String toastMessage = this.getString(R.string.label_input_directInput_minError);
				Toast toast = Toast.makeText(this.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				gotoNextPage(2, newCalData);
			}
			}
			break;
		case R.id.directDatePickerDialog_todayButton: {
				// Resets the picker to today without closing the dialog.
				viewManager.initDateDirectDatePickerDialog(todayCalData.year, todayCalData.month, todayCalData.day);
			}
			break;
		case R.id.footer_additem_button: {

				// Copies the saved units into the pending fields, so the unit toggles in the
				// dialog edit a draft until OK is pressed.
				mNowFatUnit = Store.loadFatUnit(getApplicationContext());
				mNowMuscleUnit = Store.loadMuscleUnit(getApplicationContext());

				viewManager.toggleChosetItemUnit(getApplicationContext(), 2, mNowFatUnit);
				viewManager.toggleChosetItemUnit(getApplicationContext(), 3, mNowMuscleUnit);
				viewManager.showAddItemDlg(getApplicationContext());
			}
			break;
		case R.id.dlg_additem_extra_button: {
				viewManager.dismissAddItemDlg();
				viewManager.showAddExtraParamDlg(getApplicationContext());
			}
			break;
		case R.id.dlg_add_extra_param_watermass_button: {
				changeAddOtherItemDlg(view.getId());
			}
			break;
		case R.id.dlg_add_extra_param_ok_button: {
				viewManager.dismissAddExtraParamDlg();
			}
			break;
		case R.id.dlg_additem_fat_button:
		case R.id.dlg_additem_muscle_button:
		case R.id.dlg_additem_waist_button:
		case R.id.dlg_additem_memo_button:
		case R.id.dlg_additem_stamp_button: {
				//項目選択処理
				changeAddItemDlg(view.getId());
			}
			break;
		case R.id.dlg_additem_ok_button: {
				// On OK the pending units are compared with the saved ones. Each changed unit is
				// queued in the conversion dialog with its stored and new units, and then the new
				// units are saved.
				viewManager.dismissAddItemDlg();

				boolean isFatDiff = false;
				boolean isMuscleDiff = false;

				if(!mNowFatUnit.equals(Store.loadFatUnit(getApplicationContext()))){
					isFatDiff = true;
				}

				if(!mNowMuscleUnit.equals(Store.loadMuscleUnit(getApplicationContext()))){
					isMuscleDiff = true;
					viewManager.openCenterLayoutChangeByUnit(3, mNowMuscleUnit);
				}

				//記録済みデータの単位変換確認
				UnitCombertConfirmDialog combertDialog = new UnitCombertConfirmDialog.Builder().create(this, this);
				if(isFatDiff){
					combertDialog.addCombertItem(2, Store.loadFatUnit(getApplicationContext()), mNowFatUnit);
				}
				if(isMuscleDiff){
					combertDialog.addCombertItem(3, Store.loadMuscleUnit(getApplicationContext()), mNowMuscleUnit);
				}

				Store.saveFatUnit(getApplicationContext(), mNowFatUnit);
				Store.saveMuscleUnit(getApplicationContext(), mNowMuscleUnit);
				viewManager.unitReDraw(getApplicationContext());

				/*
				 * 切替処理において、一度カセットを閉じる
				 */
			if(isFatDiff || isMuscleDiff){
                // When a unit changed, the cassettes close and the scales are rebuilt on the
                // current page with their listeners attached again, because the scales depend on
                // the unit. The conversion dialog, which was given this activity as its callback,
                // shows last.
                allAccordionForceClose();

                mAllScaleManager.initAllScaleControlers(findViewById(PARENT_LAYOUT_ID_TABLE[mCurrentViewFlipperNum]));
                mAllScaleManager.setOnValueChangedListener(this);
                mAllScaleManager.setOnScrollStopedListener(this);

				viewManager.makeLayout(this, userData, calData, firstBootData, lastCalData, todayCalData);
				viewManager.setAddItemDlgButtonBackgroundResource(this);
				combertDialog.show();
			}

			}
			break;
		case R.id.waist_voice_active_button:
		case R.id.waist_voice_button:
			// The voice buttons pass the codes 0, 2, 3 and 4, and 5 for the memo, to startSpeech.
			startSpeech(4);
			break;
		case R.id.fat_voice_active_button:
		case R.id.fat_voice_button:
			startSpeech(2);
			break;
		case R.id.muscle_voice_active_button:
		case R.id.muscle_voice_button:
			startSpeech(3);
			break;
		case R.id.weight_voice_active_button:
		case R.id.weight_voice_button:
			startSpeech(0);
			break;
		case R.id.memo_voice_active_button:
		case R.id.memo_voice_button:
			startSpeech(5);
			break;
		case R.id.dlg_voice_hint_ok_button:
			Store.saveVoiceFirstFlag(this, false);
			// The voice hint's OK button clears the first-use flag and starts recognition for the
			// kind the hint was opened with, as returned by dismissVoiceHintDlg.
			startSpeech(viewManager.dismissVoiceHintDlg());
			break;
		case R.id.year_textView:
		case R.id.mmdd_textView:
		case R.id.dayOfWeek_textView: {
			// Opens the date picker at the day on screen, with the first boot day as its lower
			// limit.
			viewManager.showDirectDatePickerDialog(calData.year, calData.month, calData.day, CalendarUtils.getYYYYMMDD2MSec(firstBootData));
			}
			break;
		case R.id.fat_unitChangeButton: {
			// Toggles the pending unit inside the add-item dialog; nothing is saved until that
			// dialog's OK button is pressed.
			onClick_ChoseItem(view);
			}
			break;
		case R.id.colorPresentUpdateInfoDialog_okButton: {
			Store.saveColorPresentUpdateInfoSawFlag(getApplicationContext(), true);
			viewManager.dismissColorPresentUpdateInfoDialogViews();
			}
			break;
		case R.id.muscle_unitChangeButton: {
			onClick_ChoseItem(view);
			}
			break;
		case R.id.colorPresentDialog_okButton: {
			viewManager.dissmissColorPresentDialog();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 音声処理開始
	 * @param index	直接入力の種類
	 */
	private void startSpeech(int index){

		// The first use shows a hint dialog instead of recognition. requestCode 0 routes the
		// result to onActivityResult.
		if (Store.loadVoiceFirstFlag(this)) {
			viewManager.showVoiceHintDlg(index);
		} else {
			Intent intent = new Intent(this, SpeechRecognizerActivity.class);
			intent.putExtra("INTENT_KEY_VOICE_KIND", index);
			startActivityForResult(intent, 0);

			Store.countUpVoiceInputCount(this);
		}

	}

	/*
	 * アイテム追加ダイアログで項目をクリックした際の
	 * 表示項目の切り替え処理
	 */
	private void changeAddItemDlg(int clicked_id){

		// Flips the visibility setting of the tapped item, then closes the cassettes and rebuilds
		// the layout so the visible items match the new settings.
		switch(clicked_id){
		case R.id.dlg_add_extra_param_watermass_button: {
				if(!Store.loadSettingWatermass(this)){

					Store.saveSettingWatermass(this, true);
				} else {

					Store.saveSettingWatermass(this, false);
				}
			}
			break;
		case R.id.dlg_additem_fat_button: {
				if(!Store.loadSettingFat(this)){

					Store.saveSettingFat(this, true);
				} else {

					Store.saveSettingFat(this, false);
				}
			}
			break;
		case R.id.dlg_additem_muscle_button: {
				if(!Store.loadSettingMuscle(this)){

					Store.saveSettingMuscle(this, true);
				} else {

					Store.saveSettingMuscle(this, false);
				}
			}
			break;
		case R.id.dlg_additem_waist_button: {
				if(!Store.loadSettingWaist(this)){

					Store.saveSettingWaist(this, true);
				} else {

					Store.saveSettingWaist(this, false);
				}
			}
			break;
		case R.id.dlg_additem_stamp_button: {
				if(!Store.loadSettingStamp(this)){

					Store.saveSettingStamp(this, true);
				} else {

					Store.saveSettingStamp(this, false);
				}
			}
			break;
		case R.id.dlg_additem_memo_button: {
				if(!Store.loadSettingMemo(this)){

					Store.saveSettingMemo(this, true);
				} else {

					Store.saveSettingMemo(this, false);
				}
			}
			break;
		}

		/*
		 * 切替処理において、一度カセットを閉じる
		 */
		allAccordionForceClose();

		viewManager.makeLayout(this, userData, calData, firstBootData, lastCalData, todayCalData);
		viewManager.setAddItemDlgButtonBackgroundResource(this);

		/*
		 * メモ欄のpaddingのセット処理
		 */
		viewManager.setUnderPaddingHeight(this);
	}

	/*
	 * その他項目を選択肢ダイアログでタップした際の
	 * 各種処理
	 */
	private void changeAddOtherItemDlg(int clicked_id){

		// Uses the same toggle-and-rebuild as changeAddItemDlg for the extra parameter dialog,
		// then refreshes that dialog's button backgrounds.
		switch(clicked_id){
			case R.id.dlg_add_extra_param_watermass_button: {
					if(!Store.loadSettingWatermass(this)){

						Store.saveSettingWatermass(this, true);
					} else {

						Store.saveSettingWatermass(this, false);
					}
				}
				break;
		}

		/*
		 * 切替処理において、一度カセットを閉じる
		 */
		allAccordionForceClose();

		/*
		 * レイアウト再生成を行う
		 */
		viewManager.makeLayout(this, userData, calData, firstBootData, lastCalData, todayCalData);
		viewManager.setAddExtraParamDlgButtonBackgroundResource(this);
	}

	/*
	 * 全カセットをフォースクローズを
	 * 行う
	 */
	private void allAccordionForceClose(){

		// Closes the five cassettes of the current page only; onAnimationEnd closes those of the
		// other page after a slide.
		weight_accordion[mCurrentViewFlipperNum].forceClose();
		bodyfat_accordion[mCurrentViewFlipperNum].forceClose();
		musclemass_accordion[mCurrentViewFlipperNum].forceClose();
		waist_accordion[mCurrentViewFlipperNum].forceClose();
		memo_accordion[mCurrentViewFlipperNum].forceClose();
	}

	/*
	 * アキュ停止時処理
	 * @see jp.co.solnevan.mtl.beslim.input.OnScrollStopedListener#onScrollStoped(java.lang.String, int)
	 */
	@Override
	public void onScrollStoped(String newData, int dataType) {

		//ユーザーデータを更新
		userDataUpdate(dataType, newData);

		// A scale value becomes final only when scrolling stops: it is stored on userData, the day
		// is saved and the most recent value refreshed. onValueChanged only previews.
		Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);

		//最終表示更新
		updateRecentlyUserData(dataType);
	}

	/*
	 * OnValueChangedListener.java実装 ScaleControlerから呼び出される
	 * 現在のスクロール位置を数値に変換し
	 * メインパラメータ内容を変更させる
	 * @see jp.co.solnevan.mtl.beslim.input.OnValueChangedListener#onValueChanged(java.lang.String, int)
	 */
	@Override
	public void onValueChanged(String res, int dataType) {

		// Ignores scale movement while the item's cassette is not open.
		if(!isCassetteOpen(dataType)) {
			return;
		}

		viewManager.setMainParam(res, dataType, Store.loadSettingUnit(this), getApplicationContext());

		//体重処理だった場合はBMIを再表示
		if(dataType == 0){

			// For weight, BMI is recomputed from the scrolled value for display only; userData.bmi
			// is left unchanged here.
			float convetedCalcBMI = calcBMI(mHeightValue, res);
			viewManager.updateBMI(convetedCalcBMI, Store.loadDecimalPointType(getApplicationContext()));

		}
	}

	/*
	 * 指定アイテムのカセットを開けているかを調べ
	 * boolで返す
	 */
	private boolean isCassetteOpen(int dataType){

		// Returns true only for codes 0, 2, 3 and 4 whose controller exists and reports "open".
		// The null check covers the time before the first focus builds the controllers.
		switch(dataType){
			case 0: {
				if(weight_accordion[mCurrentViewFlipperNum] == null ||
						!weight_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					return false;
				}

			}
			break;
			case 2: {
				if(bodyfat_accordion[mCurrentViewFlipperNum] == null ||
						!bodyfat_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					return false;
				}

			}
			break;
			case 3: {
				if(musclemass_accordion[mCurrentViewFlipperNum] == null ||
						!musclemass_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					return false;
				}

			}
			break;
			case 4: {
				if(waist_accordion[mCurrentViewFlipperNum] == null ||
						!waist_accordion[mCurrentViewFlipperNum].getBound().equals("open")) {
					return false;
				}

			}
			break;
			default:
				return false;
		}

		return true;
	}

	/*
	 * BMIを計算して返す
	 */
	private float calcBMI(float height, String tmp_weight){

		//ポンド　且つ　ストーンの場合はkgに変換
		if(mUnitType.equals("unit_imperial") ||
				mUnitType.equals("unit_stone") ){
			// Under the imperial and stone settings the weight string is converted from pounds to
			// kilograms first. Height is in centimetres and is divided by 100; for example, 165.0
			// cm gives 1.65 m.
			tmp_weight = UnitUtil.getPound2KgString(tmp_weight);
		}

		// parseFloat throws NumberFormatException for a weight string that is not numeric.
		float weight = Float.parseFloat(tmp_weight);
		float height_m = height / 100;

		return CommonUtils.getBMI(weight, height_m);
	}

	/*
	 * 設定画面へ移動
	 */
	private void goSettingScreen(){

		//カラープレゼントのコンボカウント更新
		colorPresentComboCountUpdate();

		// Updates the colour streak before leaving; finish then leads to onPause, which saves the
		// day.
		Intent intent = new Intent(this, SettingActivity.class);
    	intent.putExtra("INTENT_KEY_SETTING_FROM_TYPE", 0);
    	startActivity(intent);
    	finish();
	}

	/*
	 * グラフ画面へ移動
	 */
	private void goGraphScreen(){

		Intent intent;

		// With auto-rotate on (any value other than "0") the rotating graph screen opens;
		// otherwise the fixed landscape one opens.
		if (!android.provider.Settings.System.getString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")){			//自動回転が有効
			intent = new Intent(this, GraphActivity.class);
		} else {

			intent = new Intent(this, GraphActivityLandscape.class);
		}

		// Also reached from onCreate before init, where userData and todayCalData are still null;
		// the stored current date, or today, fills them in.
		CalendarData tmpcal = Store.getCurrentDate(this);
		if(tmpcal == null) {
			tmpcal = new CalendarData();
			CalendarUtils.getNowCalendar(tmpcal);
		}

		firstBootData = Store.getFirstBootTime(this);
		// A loaded day is saved first; when no day is loaded, the record is only read.
		if (userData != null) {

			beforeNextPageDataSave();
		} else {

			//ユーザーデータ未取得時は取得する
			userData = DataControler.getDailyUserData(this, tmpcal.year, tmpcal.month+1, tmpcal.day);
		}

		if(todayCalData == null) {

			todayCalData = new CalendarData();
			CalendarUtils.getNowCalendar(todayCalData);
		}

    	//ひとまずここでデータを渡す
		intent.putExtra("INTENT_KEY_CURRENT_YEAR", todayCalData.year);
		// Today's and the first boot day's fields go out as extras, with months still zero-based
		// as in CalendarData.
		intent.putExtra("INTENT_KEY_CURRENT_MONTH", todayCalData.month);
		intent.putExtra("INTENT_KEY_CURRENT_DAY", todayCalData.day);
		intent.putExtra("INTENT_KEY_CURRENT_DAYOFWEEK", todayCalData.dayofweek);
		intent.putExtra("INTENT_KEY_FIRSTBOOT_YEAR", firstBootData.year);
		intent.putExtra("INTENT_KEY_FIRSTBOOT_MONTH", firstBootData.month);
		intent.putExtra("INTENT_KEY_FIRSTBOOT_DAY", firstBootData.day);
		intent.putExtra("INTENT_KEY_FIRSTBOOT_DAYOFWEEK", firstBootData.dayofweek);

		startActivity(intent);

        FirebaseAnalyticsAccessor.sendScreenView("グラフ画面", "graph");

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the custom keypad when it is visible. Otherwise the first press shows a
		// toast and sets finishEnableFlag for 2900 ms, and a second press within that time
		// finishes. Example: presses at 0 ms and 2000 ms exit; presses at 0 ms and 3000 ms show
		// the toast twice.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK: {
				if(mCustomKeyboardControler.isVisible()) {
					mCustomKeyboardControler.startExitAnim();
					finishEnableFlag = false;
				} else if(finishEnableFlag) {
					finish();
				}
				else {
					Toast toast = Toast.makeText(this, this.getString(R.string.toast_exit), Toast.LENGTH_SHORT);
					toast.show();
					finishEnableFlag = true;
					CountDownTimer cdt = new CountDownTimer(2900, 2900) {

						@Override
						public void onTick(long millisUntilFinished) {}

						@Override
						public void onFinish() {
							finishEnableFlag = false;
						}
					};

					cdt.start();
				}
			}
			break;
		default: {
				return super.onKeyDown(keyCode, event);
			}
		}

		// A handled back press returns true, so the platform's default back action does not run.
		return true;
	}

	/*
	 * スタンプクリック処理
	 */
	private void stampClick(int viewID){

		Bundle bundle = new Bundle();

		// Each stamp button maps to one bit of userData.stamp (1 to 32) and to the matching fade
		// index, 0 to 5.
		int stampFlg = 0x00;
		int index = 0;

		switch(viewID) {
		case R.id.stamp_Button1: {
				stampFlg = 1;
				index = 0;
			}
			break;
		case R.id.stamp_Button2: {
				stampFlg = 2;
				index = 1;
			}
			break;
		case R.id.stamp_Button3: {
				stampFlg = 4;
				index = 2;
			}
			break;
		case R.id.stamp_Button4: {
				stampFlg = 8;
				index = 3;
			}
			break;
		case R.id.stamp_Button5: {
				stampFlg = 16;
				index = 4;
			}
			break;
		case R.id.stamp_Button6: {
				stampFlg = 32;
				index = 5;
			}
			break;
		}

		// Tapping a stamp that is already set clears its bit with XOR, stops its fade and redraws
		// all stamp images. Example: stamp 5 (buttons 1 and 3) with button 3 tapped gives 5 ^ 4 =
		// 1.
		if((userData.stamp & stampFlg) != 0){	//既に押されている

			userData.stamp ^= stampFlg;

			viewManager.hideStampPopup(viewID);
			stampEffectFadeAnimations[index].forceFinish();

			setStampImage();

			switch(viewID) {
			case R.id.stamp_Button1: {	//食べ過ぎしたときにタップ
					//食べ過ぎしたOff
					bundle.putString("type", "overeating");
					FirebaseAnalyticsAccessor.sendEvent("stamp_off_switched", bundle);

				}
				break;
			case R.id.stamp_Button2: {	//お酒を飲みすぎた時にタップ
					//酒飲みすぎたOff
					bundle.putString("type", "alcohol");
					FirebaseAnalyticsAccessor.sendEvent("stamp_off_switched", bundle);

				}
				break;
			case R.id.stamp_Button3: {	//運動をOFF
					//運動OFF
					bundle.putString("type", "exercise");
					FirebaseAnalyticsAccessor.sendEvent("stamp_off_switched", bundle);

				}
				break;
			case R.id.stamp_Button4: {	//生理OFF
					//生理OFF
					bundle.putString("type", "menstruation");
					FirebaseAnalyticsAccessor.sendEvent("stamp_off_switched", bundle);

				}
				break;
			case R.id.stamp_Button5: {	//お通じ
					//お通じOFF
					bundle.putString("type", "bowel_movement");
					FirebaseAnalyticsAccessor.sendEvent("stamp_off_switched", bundle);

				}
				break;
			case R.id.stamp_Button6: {	//体調不良
					bundle.putString("type", "poor_physical_condition");
					FirebaseAnalyticsAccessor.sendEvent("stamp_off_switched", bundle);

				}
				break;
			}
		} else {								//新規で押された状態
			// A new stamp sets its bit, shows that stamp's one-time hint if it is still pending,
			// and restarts its fade; the stamp image is redrawn when the fade reaches full
			// opacity.
			userData.stamp |= stampFlg;

			//ヒント表示必要性確認
			if(Store.loadStampHintFlag(this, stampFlg)) {
				viewManager.showStampPopup(viewID);
				Store.saveStampHintFlag(this, false, stampFlg);

			}
			stampEffectFadeAnimations[index].init();

			switch(viewID) {
			case R.id.stamp_Button1: {	//食べ過ぎしたときにタップ
					//食べ過ぎしたOn
					bundle.putString("type", "overeating");
					FirebaseAnalyticsAccessor.sendEvent("stamp_on_switched", bundle);

				}
				break;
			case R.id.stamp_Button2: {	//お酒を飲みすぎた時にタップ
					//酒飲みすぎたOn
					bundle.putString("type", "alcohol");
					FirebaseAnalyticsAccessor.sendEvent("stamp_on_switched", bundle);

				}
				break;
			case R.id.stamp_Button3: {	//運動をON
					//運動On
					bundle.putString("type", "exercise");
					FirebaseAnalyticsAccessor.sendEvent("stamp_on_switched", bundle);

				}
				break;
			case R.id.stamp_Button4: {	//生理がきたON
					//生理On
					bundle.putString("type", "menstruation");
					FirebaseAnalyticsAccessor.sendEvent("stamp_on_switched", bundle);

				}
				break;
			case R.id.stamp_Button5: {	//お通じ
					//お通じOn
					bundle.putString("type", "bowel_movement");
					FirebaseAnalyticsAccessor.sendEvent("stamp_on_switched", bundle);

				}
				break;
			case R.id.stamp_Button6: {	//体調不良
					//体調不良On
					bundle.putString("type", "poor_physical_condition");
					FirebaseAnalyticsAccessor.sendEvent("stamp_on_switched", bundle);

				}
				break;
			}
		}

		// Bit 0x20 of data_writed_bit follows whether any stamp is set: it is cleared when stamp
		// reaches 0 and set otherwise.
		if(userData.stamp == 0){

			if((userData.data_writed_bit & 0x20) != 0){	//一度更新をすでに行っている
				userData.data_writed_bit ^= 0x20;
			}
		} else {

			userData.data_writed_bit |= 0x20;
		}



		// The day is saved after every tap.
		Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);
	}

	public void setStampImage(){
		// Redraws all six stamp images from the bits in userData.stamp, using the image set for
		// the colour setting.
		int screenNo = Store.loadSettingColor(this);
		if((userData.stamp & 1) != 0){
			viewManager.setStampImage(1, true, screenNo);
		} else {
			viewManager.setStampImage(1, false, screenNo);
		}
		if((userData.stamp & 2) != 0){
			viewManager.setStampImage(2, true, screenNo);
		} else {
			viewManager.setStampImage(2, false, screenNo);
		}
		if((userData.stamp & 4) != 0){
			viewManager.setStampImage(4, true, screenNo);
		} else {
			viewManager.setStampImage(4, false, screenNo);
		}
		if((userData.stamp & 8) != 0){
			viewManager.setStampImage(8, true, screenNo);
		} else {
			viewManager.setStampImage(8, false, screenNo);
		}
		if((userData.stamp & 0x10) != 0){
			viewManager.setStampImage(16, true, screenNo);
		} else {
			viewManager.setStampImage(16, false, screenNo);
		}
		if((userData.stamp & 0x20) != 0){
			viewManager.setStampImage(32, true, screenNo);
		} else {
			viewManager.setStampImage(32, false, screenNo);
		}
	}

	private void saveMemo(){
		// getMemoAndEditClose reads the text and ends editing. A non-empty memo sets bit 0x40 and
		// an empty one clears it; the day is saved either way.
		userData.memo = viewManager.getMemoAndEditClose(this);
		if (!userData.memo.equals("")) {
			userData.data_writed_bit |= 0x40;
		} else {
			if((userData.data_writed_bit & 0x40) != 0){	//一度更新をすでに行っている
				userData.data_writed_bit ^= 0x40;
			}
		}

		Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);
	}

	/*
	 * 画面遷移前に必要なデータを保存する
	 */
	private void beforeNextPageDataSave(){

		// userData is null before init and after onDestroy, and nothing is saved then.
		if(userData != null) {

			saveMemo();

			// A failed save shows a long toast with "(save-9000)" appended; the most recent values
			// are still refreshed afterwards.
			boolean result = Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);

			if(!result) {
				String toast_message = getResources().getString(R.string.toast_message_status_failed) + "(save-9000)";
				Toast toast = Toast.makeText(getApplicationContext(), toast_message, Toast.LENGTH_LONG);
				toast.show();
			}

			updateRecentlyUserDataAll();
		}
	}

	/*
	 * スクロール遷移
	 * 0…ひとつ前の日付に遷移(left_in)
	 * 1…ひとつあとの日付に遷移(right_in)
	 * 2…カレンダー直接遷移
	 */
	public void gotoNextPage(int type, CalendarData pickcalData){

		// Going back stops at the first boot day and going forward stops at today. A direct pick
		// (type 2) has already been range-checked in onClick.
		if(calData.year == firstBootData.year && calData.month == firstBootData.month && calData.day == firstBootData.day){
			if(type == 0){
					return;
			}
		}
		if (calData.year == todayCalData.year && calData.month == todayCalData.month && calData.day == todayCalData.day){
			if(type == 1){
					return;
			}
		}

		//カセット全閉じ
		if(type == 0 || type == 1) {
			// Cassettes on the page being left close before the flip.
			allAccordionForceClose();
		}

        if (type == 0) {
        	viewFlipper.setInAnimation(anim_slideleft_in);
        	viewFlipper.setOutAnimation(anim_slideright_out);
        	viewFlipper.showPrevious();
            // mCurrentViewFlipperNum wraps between 0 and 1; for example, going back from page 0
            // gives -1, which wraps to 1.
            mCurrentViewFlipperNum--;
            if(mCurrentViewFlipperNum < 0) mCurrentViewFlipperNum = 1;

        } else if (type == 1) {
        	viewFlipper.setInAnimation(anim_slideright_in);
        	viewFlipper.setOutAnimation(anim_slideleft_out);
        	viewFlipper.showNext();
        	mCurrentViewFlipperNum++;
        	if(mCurrentViewFlipperNum > 1) mCurrentViewFlipperNum = 0;
        }

        //アキュリセット
        mAllScaleManager.resetRecyclerViews(findViewById(PARENT_LAYOUT_ID_TABLE[mCurrentViewFlipperNum]));

        //メモコントローラーレイアウトセット
        mMemoLayoutControler.setCurrentPage(mCurrentViewFlipperNum);

        //画面遷移前のデータ保存
        beforeNextPageDataSave();

        //スタンプアニメーションの終了
        for(int i = 0; i < stampEffectFadeAnimations.length; i++){
        	// The day record was saved just above, before calData changes below, so it belongs to
        	// the day being left. The scale reset and memo page switch above already use the new
        	// page index.
        	stampEffectFadeAnimations[i].forceFinish();
        }

        //スライドのタイプを判別し
        //日付を設定し直す
        if (type == 0 || type == 1) {
        	// A slide moves the date by one day for its type through updateCalendar; a pick copies
        	// year, month, day and weekday.
        	viewManager.flip();
        	CalendarUtils.updateCalendar(calData, type);
        } else {
        	this.calData.year = pickcalData.year;
        	this.calData.month = pickcalData.month;
        	this.calData.day = pickcalData.day;
        	this.calData.dayofweek = pickcalData.dayofweek;
        }

        //日付保存
        Store.setCurrentDate(this, this.calData);

        //ユーザーデータセット
        userData = null;
        // The new day is loaded, items not entered take the most recent values, and all four
        // values are snapshotted as old values.
        userData = DataControler.getDailyUserData(this, calData.year, calData.month+1, calData.day);
        setRecentlyUserData();
        setOldUserDataAll();

        //	ダイレクトピッカー使用時
        if (type == 2) {

            /*
             * ダイレクトピッカー使用時はここでカセットを閉じる
             */
        	weight_accordion[mCurrentViewFlipperNum].forceClose();
        	// A pick does not flip, so these closes act on the page that stays on screen.
        	bodyfat_accordion[mCurrentViewFlipperNum].forceClose();
        	musclemass_accordion[mCurrentViewFlipperNum].forceClose();
        	waist_accordion[mCurrentViewFlipperNum].forceClose();
        	memo_accordion[mCurrentViewFlipperNum].forceClose();
        }

        //昨日値セット
        setYesterdayGhostToAllInputScale();

        // Redraws the layout and the stamps for the new day.
        setLayoutData();

        /*
		 * メモ欄のpaddingのセット処理
		 */
		CountDownTimer cdt = new CountDownTimer(30, 30) {

			// The padding is recomputed once, 30 ms later, as after a focus change.
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				viewManager.setUnderPaddingHeight(InputActivity.this);
			}
		};

		cdt.start();
	}

	private void setLayoutData(){
        // makeLayout draws the current day with its date limits, and then the stamp images are
        // redrawn from userData.stamp.
        viewManager.makeLayout(this, userData, calData, firstBootData, lastCalData, todayCalData);
        setStampImage();
	}

	/*
	 * アキュが【変更】された項目のuserDataを
	 * 同項目のタブに反映させる
	 */
	private void userDataUpdate(int type, String res) {

		// Stores the new value on userData and shows it; only weight also recomputes BMI and sets
		// bit 2. It neither saves nor sets the entered bit, so callers that need those steps do
		// them.
		switch(type){
		case 0: {
				userData.weight = res;
				viewManager.setMainParam(userData.weight, 0, Store.loadSettingUnit(this), getApplicationContext());
				//BMIチェック
				float currentBMI = calcBMI(mHeightValue, res);
				userData.bmi = Float.toString(currentBMI);
				//数値測定の印の立ち上げ
				userData.data_writed_bit |= 2;

				//bmi表示をアップデートする
				viewManager.updateBMI(currentBMI, Store.loadDecimalPointType(getApplicationContext()));
			}
			break;

		case 2: {
				userData.bodyfat = res;

				viewManager.setMainParam(userData.bodyfat, 2, Store.loadSettingUnit(this), getApplicationContext());
			}
			break;

		case 3: {
				userData.muscleMass = res;
				viewManager.setMainParam(userData.muscleMass, 3, Store.loadSettingUnit(this), getApplicationContext());
			}
			break;

		case 4: {
				userData.waist = res;
				viewManager.setMainParam(userData.waist, 4, Store.loadSettingUnit(this), getApplicationContext());
			}
			break;
		}
	}

	private void startDrawLoopThread(){
		// Starts a loop only when none is running, and sleep(0) posts the first frame at once. The
		// Handler binds to the thread that creates it, here the main thread in onResume.
		if(drawLoopHandler == null){
			drawLoopHandler = new DrawLoopHandler();
			drawLoopHandler.sleep(0);
		}
	}

	private void destroyDrawLoopThread(){
		// Dropping the reference is enough, because handleMessage re-posts only while this field
		// is non-null.
		if(drawLoopHandler != null){
			drawLoopHandler = null;
		}
	}

	private void drawUpdate(){

		// Does nothing before the first focus has built the controllers or after viewManager has
		// been released.
		if(viewManager == null || !isWindowFocusChanged) return;

		initDensity(this);

		//スタンプアニメーション
		for(int i = 0; i < stampEffectFadeAnimations.length; i++){
			// Advances each running stamp fade by one frame.
			if(stampEffectFadeAnimations[i].getBeFlag()){
				stampEffectFadeAnimations[i].move();
			}
		}

		// Only the current page's cassettes are stepped, each gated by its getBeFlag as the fades
		// are.
		if(weight_accordion[mCurrentViewFlipperNum].getBeFlag()){
			weight_accordion[mCurrentViewFlipperNum].move();
		}

		if(bodyfat_accordion[mCurrentViewFlipperNum].getBeFlag()){
			bodyfat_accordion[mCurrentViewFlipperNum].move();
		}

		if(musclemass_accordion[mCurrentViewFlipperNum].getBeFlag()){
			musclemass_accordion[mCurrentViewFlipperNum].move();
		}

		if(waist_accordion[mCurrentViewFlipperNum].getBeFlag()){
			waist_accordion[mCurrentViewFlipperNum].move();
		}
	}

	/*
	 * 音声認識で返ってきたデータ処理
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode 0 is the speech activity started by startSpeech; any result other than
		// RESULT_OK is ignored.
		if (requestCode == 0) {
			//Activityに戻ってきた場合
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String result = extras.getString("INTENT_KEY_VOICE_RESULT"); // 数値
					// kind uses the same codes as dataType, with 5 for the memo.
					int kind = extras.getInt("INTENT_KEY_VOICE_KIND"); // 種類

					/*
					 * 音声で「0」を取得した場合は
					 * 未入力状態に戻す
					 */
					if(kind == 5){

						// Recognised text is appended to an existing memo or becomes the memo, and
						// is then shown and saved.
						if(StringUtil.isNotEmpty(userData.memo)){
							userData.memo = userData.memo + result;
						} else {
							userData.memo = result;
						}

						viewManager.setEditMemoText(userData.memo);
						saveMemo();

					} else {

						// A spoken zero clears the item by going through onKeyboardCallbackSub as
						// "0.0", which restores the most recent value and shows the not-entered
						// image; the method returns before updateViewAfterDirectInput. A result
						// that is not numeric throws from parseFloat.
						if(Float.parseFloat(result) == 0.0f){
							ParamInputResultData inputData = new ParamInputResultData();
							inputData.inputDataStr = "0.0";
							inputData.directInputType = kind;

							this.onKeyboardCallbackSub(inputData);

							return;
						}

						//ユーザーデータの更新
						userDataUpdate(kind, result);

						//bitを立てる
						updateUserDataBit(kind);
						// 最新痩太デブと痩太デブアス設定、表示
						setBMIFatOrAthlete();

						//アキュ制御
						int drawStartScrollPos = mAllScaleManager.getScrollXConvertedScalePosToScrollPos(result, kind);
						// Moves the item's scale to the recognised value.
						mAllScaleManager.scrollTo(drawStartScrollPos, kind, false);
					}

					viewManager.updateViewAfterDirectInput(kind);
				}
			}
		}
	}

	/*
	 * 数値直接入力後処理
	 */
	@Override
	public void onCustomKeyboardOKPress(String res, int kind) {

		// Converts the keypad text for the item into a ParamInputResultData, applies it, and then
		// counts one direct input.
		ParamInputResultData inputData = CommonUtils.getDirectInputValueToParamValue(getApplicationContext(), res, kind);
		this.onKeyboardCallbackSub(inputData);

		//直接入力回数カウントアップ
		Store.countUpDirectInputCount(this);
	}

	/*
	 * ストーン・ポンドの複数パラメータ直接入力後処理
	 */
	@Override
	public void onCustomKeyboardMultiParamOKPressCallback(int kind, String stone, String pound, int unitType) {

		//ストーンのdatastructureに変換するためのパラメーター変換処理
		ParamInputResultData inputData = CommonUtils.getCombertStoneToPoundData(stone, pound, unitType);
		// The stone and pound fields are combined by getCombertStoneToPoundData into one result,
		// which is then handled like a single value.
		this.onKeyboardCallbackSub(inputData);

		//直接入力回数カウントアップ
		Store.countUpDirectInputCount(this);
	}

	/*
	 * ユーザーデータをアップデートする
	 * またアップデート後に音声認識DialogとCommonKeyboardのアフター処理を行う
	 */
	private void onKeyboardCallbackSub(ParamInputResultData result){

		// A null or "0.0" value means clear: the item's entered bit is dropped (for weight, bit 2
		// as well), its cassette closes, the field falls back to the most recent stored value, the
		// day is saved and the not-entered image shown. Any other value is stored, marked, saved
		// with its most recent value refreshed, shown normally, reflected in the fat display and
		// scale, and then checked for colour rewards.
		if(result.inputDataStr == null || result.inputDataStr.equals("0.0")){
			switch(result.directInputType){
				case 0: {
						//ビットを折る
						userData.data_writed_bit &= ~1;
						userData.data_writed_bit &= ~2;

						weight_accordion[mCurrentViewFlipperNum].forceClose();

						//最新値代入
						userData.weight = Store.loadMostRecentlyWeight(getApplicationContext());
					}
					break;
				case 2: {
						//ビットを折る
						userData.data_writed_bit &= ~4;

						bodyfat_accordion[mCurrentViewFlipperNum].forceClose();

						//最新値代入
						userData.bodyfat = Store.loadMostRecentlyFat(getApplicationContext());
						// For body fat, the display uses the restored value as both the current
						// and the most recent value.
						viewManager.setBMIFatOrAthlete(Double.parseDouble(userData.bodyfat), Double.parseDouble(Store.loadMostRecentlyFat(getApplicationContext())));
					}
					break;
				case 3: {
						//ビットを折る
						userData.data_writed_bit &= ~8;

						musclemass_accordion[mCurrentViewFlipperNum].forceClose();

						//最新値代入
						userData.muscleMass = Store.loadMostRecentlyMuscle(getApplicationContext());
					}
					break;
				case 4: {
						//ビットを折る
						userData.data_writed_bit &= ~0x10;

						waist_accordion[mCurrentViewFlipperNum].forceClose();

						//最新値代入
						userData.waist = Store.loadMostRecentlyWaist(getApplicationContext());
					}
					break;
			}

			Store.saveDailyUserData(this, userData, calData.year, calData.month+1, calData.day);
			viewManager.setUninputtedImage(result.directInputType);

		} else {
			//ユーザーデータの更新
			userDataUpdate(result.directInputType, result.inputDataStr);

			//関連ビットを立てる
			updateUserDataBit(result.directInputType);

			//データブロックの更新とセーブ
			dataSave(result.directInputType);

			//画像がuninputになっているものを戻す
			viewManager.updateViewAfterDirectInput(result.directInputType);

			//痩太デブと痩太アスを設定、表示
			setBMIFatOrAthlete();

			//アキュ制御
			int drawStartScrollPos = mAllScaleManager.getScrollXConvertedScalePosToScrollPos(result.inputDataStr, result.directInputType);
			mAllScaleManager.scrollTo(drawStartScrollPos, result.directInputType, false);

			colorPresentComboCountUpdate();
			colorPresentDialogShowCheck();	//ダイアログを出す
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// viewManager is null when onCreate redirected to the graph screen, and the whole teardown
		// is skipped then.
		if(viewManager != null) {

			destroyDrawLoopThread();

			userData = null;
			calData = null;
			firstBootData = null;
			lastCalData = null;

			viewManager.releaseAllListeners();

			mCustomKeyboardControler.invisible();

			// The cassette controllers exist only after the first focus, so they are released only
			// in that case.
			if(isWindowFocusChanged) {
				for(int i = 0; i < weight_accordion.length; i++) {
					weight_accordion[i].deleteAccordion();
					weight_accordion[i] = null;
					bodyfat_accordion[i].deleteAccordion();
					bodyfat_accordion[i] = null;
					musclemass_accordion[i].deleteAccordion();
					musclemass_accordion[i] = null;
					waist_accordion[i].deleteAccordion();
					waist_accordion[i] = null;
					memo_accordion[i].deleteAccordion();
					memo_accordion[i] = null;
				}
			}

			for(int i = 0; i < stampEffectFadeAnimations.length; i++) {
				stampEffectFadeAnimations[i] = null;
			}

			stampEffectFadeAnimations = null;

			viewFlipper.releaseActivity();
			viewFlipper = null;
			viewManager.release();
			viewManager = null;

			cleanupView(findViewById(R.id.input_root));
		}
		super.onDestroy();

	}

	/*
	 * スライド終了時に
	 * 表示されていない側のカセットを閉じる
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// After a slide, the five cassettes of the page no longer on screen close;
		// mCurrentViewFlipperNum already points at the new page.
		if(mCurrentViewFlipperNum == 0) {
			weight_accordion[1].forceClose();
			bodyfat_accordion[1].forceClose();
			musclemass_accordion[1].forceClose();
			waist_accordion[1].forceClose();
			memo_accordion[1].forceClose();
		} else {
			weight_accordion[0].forceClose();
			bodyfat_accordion[0].forceClose();
			musclemass_accordion[0].forceClose();
			waist_accordion[0].forceClose();
			memo_accordion[0].forceClose();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false so key events go on to their default handling.
		return false;
	}

	/*
	 * カラープレゼントのコンボカウントを計算する
	 */
	private void colorPresentComboCountUpdate(){

		// Runs only while the stored combo is below 10. The count from geColorPresentInputedCount
		// is stored, and reaching 3 unlocks blue and 10 unlocks red, each moving once from state 0
		// to 1. Example: a count of 4 sets blue to 1 and leaves red locked.
		if(Store.getColorPresentComboNum(getApplicationContext()) < 10) {
			int inputComboNum = CommonUtils.geColorPresentInputedCount(getApplicationContext());

			Store.setColorPresentComboNum(getApplicationContext(), inputComboNum);

			if(Store.getBlueColorLockState(getApplicationContext()) == 0 &&
					inputComboNum >= 3) {
				Store.setBlueColorLockState(getApplicationContext(), 1);
			}

			if(Store.getRedColorLockState(getApplicationContext()) == 0 &&
					inputComboNum >= 10) {
				Store.setRedColorLockState(getApplicationContext(), 1);
			}
		}
	}

	/*
	 * カラープレゼントダイアログを表示する
	 */
	private void colorPresentDialogShowCheck(){
		// Shows at most one reward dialog per call, blue before red, and marks it as shown so each
		// appears once.
		if(Store.getBlueColorLockState(getApplicationContext()) != 0 &&
				!Store.getBlueColorDialogShowFlag(getApplicationContext())) {
			viewManager.setColorPresentDialogDialogText(getString(R.string.label_colorPresentCompleteTitle_1),
					getString(R.string.label_colorPresentComplete_1_1),
					getString(R.string.label_colorPresentComplete_1_2),
					getString(R.string.label_colorPresentComplete_1_3),
					getResources().getColor(R.color.cl_skyBlueFont));
			viewManager.showColorPresentDialog();
			Store.setBlueColorDialogShowFlag(getApplicationContext(), true);

		} else if(Store.getRedColorLockState(getApplicationContext()) != 0 &&
				!Store.getRedColorDialogShowFlag(getApplicationContext())) {
			viewManager.setColorPresentDialogDialogText(getString(R.string.label_colorPresentCompleteTitle_2),
					getString(R.string.label_colorPresentComplete_2_1),
					getString(R.string.label_colorPresentComplete_2_2),
					getString(R.string.label_colorPresentComplete_2_3),
					getResources().getColor(R.color.cl_lightRedFont));
			viewManager.showColorPresentDialog();
			Store.setRedColorDialogShowFlag(getApplicationContext(), true);

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus in either page's memo field runs preMemoClose, which plays the memo area's
		// entrance animation.
		switch(v.getId()) {
		case R.id.memo_editText: {
				if(!hasFocus) {
					preMemoClose();
				}
			}
			break;
		}
	}

	/*
	 * 単位変更
	 */
	private void onClick_ChoseItem(View view){
		switch(view.getId()){
		case R.id.fat_unitChangeButton: {
				// Under the metric setting the unit toggles between "kg" and "percent"; under any
				// other setting it toggles between "pound" and "percent". A value that is neither,
				// such as "kg" under a non-metric setting, becomes that setting's mass unit.
				if(Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")){
					if(mNowFatUnit.equals("kg")){
						mNowFatUnit = "percent";
					} else {
						mNowFatUnit = "kg";
					}
				} else {
					if(mNowFatUnit.equals("pound")){
						mNowFatUnit = "percent";
					} else {
						mNowFatUnit = "pound";
					}
				}
				viewManager.toggleChosetItemUnit(getApplicationContext(), 2, mNowFatUnit);
			}
			break;
		case R.id.muscle_unitChangeButton: {
				if(Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")){
					if(mNowMuscleUnit.equals("kg")){
						mNowMuscleUnit = "percent";
					} else {
						mNowMuscleUnit = "kg";
					}
				} else {
					if(mNowMuscleUnit.equals("pound")){
						mNowMuscleUnit = "percent";
					} else {
						mNowMuscleUnit = "pound";
					}
				}
				viewManager.toggleChosetItemUnit(getApplicationContext(), 3, mNowMuscleUnit);
			}
			break;
		}
	}

	@Override
	public void onUnitCombertFinsh() {

		// After conversion the day is reloaded from storage, because its stored values changed,
		// and is redrawn in the new units.
		userData = DataControler.getDailyUserData(this, calData.year, calData.month+1, calData.day);
		setLayoutData();
		viewManager.unitReDraw(getApplicationContext());
	}

	/*
	 * 最新体脂肪の変換表示
	 */
	private void setBMIFatOrAthlete() {

		double currentFat = 0.0f;
		double mostRecentlyFat = 0.0f;

		String fat_unit = Store.loadFatUnit(getApplicationContext());
		// For a mass fat unit, both fat values are converted to percent using today's weight when
		// it was entered (bit 1), or the most recent weight otherwise; a percent unit is parsed
		// directly.
		if (fat_unit.equals("kg") || fat_unit.equals("pound")) {
			String currentWeight;
			if((userData.data_writed_bit & 1) == 0){
				currentWeight = Store.loadMostRecentlyWeight(getApplicationContext());
			} else {
				currentWeight = userData.weight;
			}

			currentFat = UnitCombertUtil.fatCombert(fat_unit, "percent", userData.bodyfat, currentWeight);
			mostRecentlyFat = UnitCombertUtil.fatCombert(fat_unit, "percent", Store.loadMostRecentlyFat(getApplicationContext()), currentWeight);
		} else {
			currentFat = Double.parseDouble(userData.bodyfat);
			mostRecentlyFat = Double.parseDouble(Store.loadMostRecentlyFat(getApplicationContext()));
		}
		viewManager.setBMIFatOrAthlete(currentFat, mostRecentlyFat);
		}

	/*
	 * 性別未設定の場合は性別選択ダイアログを表示する
	 */
	private void showGenderSelectUpdateDialog() {
		// Shown only while the gender setting is "not_set"; its callback then refreshes the
		// stamps.
		if (Store.loadGender(getApplicationContext()).equals("not_set")) {
			new GenderSelectUpdateDialog.Builder().create(this, onGenderSelectUpdateCallback).show();
		}
	}

		//メモのポジションセッティング
		private void preMemoOpen() {

			// アコーディオン閉じ
			weight_accordion[mCurrentViewFlipperNum].forceClose();
			// The weight cassette is closed unconditionally and the others only when enabled in
			// settings; after that the memo area's exit animation starts.
			if(Store.loadSettingFat(getApplicationContext())) {
				bodyfat_accordion[mCurrentViewFlipperNum].forceClose();
			}

			if(Store.loadSettingMuscle(getApplicationContext())) {
				musclemass_accordion[mCurrentViewFlipperNum].forceClose();
			}

			if(Store.loadSettingWaist(getApplicationContext())) {
				waist_accordion[mCurrentViewFlipperNum].forceClose();
			}
			mMemoLayoutControler.startExitAnimation();

		}

	//メモの非選択時処理
	private void preMemoClose(){
		mMemoLayoutControler.startEntranceAnimation();

	}

	private void setYesterdayGhostToAllInputScale(){

		// Returns early when called before viewInit has built the scale manager.
		if(mAllScaleManager == null) return;

		CalendarData calendar = new CalendarData();
		// The day before calData is loaded into a local userData that shadows the field, so the
		// day on screen is left unchanged.
		CalendarUtils.getXDaysAgo(this.calData, calendar, 1);

		DailyUserData userData = DataControler.getDailyUserData(getApplicationContext(), calendar.year, calendar.month+1, calendar.day);
		mAllScaleManager.setYesterDayGhostUserData(userData);
	}

	/*
     * dialog id がどこかを見ながらイベントを取得
     */
    @Override
    public void onCustomDialogPosiClick(CustomDialogDto dialogDto) {
    	// Dialog ids 1010, 1020, 1030 and 1040 are forwarded to CustomNotificationListener
    	// together with the pending notification listener; other ids are ignored.
    	switch(dialogDto.dialog_id){
    	case 1010:
    	case 1020:
    	case 1030:
    	case 1040:
			CustomNotificationListener.onCustomDialogPosiClick(this, dialogDto, mOnCallAfterNotificationListener);
    		break;
    	}
    }

    @Override
    public void onCustomDialogNegaClick(CustomDialogDto dialogDto) {
    	// Forwards negative clicks for the same four dialog ids.
    	switch(dialogDto.dialog_id){
    	case 1010:
    	case 1020:
    	case 1030:
    	case 1040:
			CustomNotificationListener.onCustomDialogNegaClick(this, dialogDto, mOnCallAfterNotificationListener);
    		break;
    	}
    }

    @Override
	public void onCustomDialogCancel(CustomDialogDto dialogDto) {
    	// Forwards cancels for the same four dialog ids.
    	switch(dialogDto.dialog_id){
    	case 1010:
    	case 1020:
    	case 1030:
    	case 1040:
			CustomNotificationListener.onCustomDialogCancel(this, dialogDto, mOnCallAfterNotificationListener);
    	}
    }

	/**
	 * Per-stamp highlight that fades in over 270 ms, redraws the stamp images at full opacity,
	 * then fades out over another 270 ms. drawUpdate calls move on each frame while beFlag is
	 * true.
	 */
	public class StampEffectFadeAnimation{

		private static final int STATE_INIT = 1;
		private static final int STATE_FADE_IN = 2;
		private static final int STATE_FADE_OUT = 3;
		private static final int STATE_END = 4;

		/**
		 * Duration in milliseconds of each fade phase.
		 */
		private static final int FADE_TOTAL_TIMEMS = 270;

		private int state;

		private int id;
		private boolean beFlag;

		private int alpha;

		/**
		 * Truncated to int; elapsed time is the difference of two values truncated the same way,
		 * which int subtraction keeps correct over short spans.
		 */
		private int startTime;

		private DecelerateInterpolator interpolator;

		public StampEffectFadeAnimation(int id){

			state = STATE_INIT;

			this.id = id;
			beFlag = false;

			alpha = 0;
		}

		private boolean getBeFlag(){
			return beFlag;
		}

		/**
		 * Stops at once and hides the effect; used when the stamp is cleared and when the day
		 * changes.
		 */
		private void forceFinish(){

			beFlag = false;
			state = STATE_END;
			viewManager.setStampEffectVisibility(id, View.INVISIBLE);

			if(interpolator != null){
				interpolator = null;
			}
		}

		@SuppressWarnings("unused")
		private void forceReset(){

			viewManager.setStampEffectVisibility(id, View.INVISIBLE);

			if(interpolator != null){
				interpolator = null;
			}

			beFlag = true;
			state = STATE_INIT;
		}

		/**
		 * Arms the fade: beFlag lets drawUpdate pick it up on the next frame, while the effect
		 * stays invisible until move runs its first step.
		 */
		private void init(){

			beFlag = true;
			state = STATE_INIT;

			alpha = 0;

			interpolator = new DecelerateInterpolator();
			startTime = (int) System.currentTimeMillis();

			//初期アルファセット
			viewManager.setStampEffectAlpha(id, alpha);

			//可視権セット
			viewManager.setStampEffectVisibility(id, View.INVISIBLE);
		}

		private void move(){

			int lapse;
			int remaining;

			switch(state){
			// The first frame makes the effect visible at alpha 0, records the start time and
			// falls through into the fade-in step without a break.
			case STATE_INIT: {

					//アルファ代入
					alpha = 0;	//透過

					beFlag = true;
					viewManager.setStampEffectAlpha(id, alpha);

					//可視権セット
					viewManager.setStampEffectVisibility(id, View.VISIBLE);

					startTime = (int) System.currentTimeMillis();
					state = STATE_FADE_IN;

				}
				//下へ流し込み
			case STATE_FADE_IN: {

					lapse = (int)System.currentTimeMillis() - startTime;
					if(lapse >= FADE_TOTAL_TIMEMS){
						lapse = FADE_TOTAL_TIMEMS;
					}

					// Fade-in alpha is 255 minus 255 × decelerate(remaining/270). Example: at 135
					// ms, t = 0.5, decelerate gives 1 − 0.5² = 0.75, and 255 × 0.75 truncates to
					// 191, so alpha is 64; at 270 ms alpha is 255.
					remaining = FADE_TOTAL_TIMEMS - lapse;

					//アルファ代入
					alpha = 255 - (int) ((float)255 * interpolator.getInterpolation(remaining / (float)FADE_TOTAL_TIMEMS));

					// At full opacity the stamp images are redrawn under the effect and the
					// fade-out phase starts with a new start time.
					if(alpha >= 255){

						alpha = 255;

						state = STATE_FADE_OUT;
						startTime = (int) System.currentTimeMillis();

						setStampImage();
					}

					viewManager.setStampEffectAlpha(id, alpha);
				}
				break;
			case STATE_FADE_OUT: {
					lapse = (int)(System.currentTimeMillis()) - startTime;
					if(lapse >= FADE_TOTAL_TIMEMS){
						lapse = FADE_TOTAL_TIMEMS;
					}

					// Fade-out alpha is 255 × decelerate(remaining/270), falling from 255 to 0. At
					// 0 the effect hides and beFlag clears, which ends its updates.
					remaining = FADE_TOTAL_TIMEMS - lapse;

					alpha =  (int) ((float)255 * interpolator.getInterpolation(remaining / (float)FADE_TOTAL_TIMEMS));

					//アルファ代入
					if(alpha <= 0){


						alpha = 0;			//透明
						beFlag = false;
						state = STATE_END;

						viewManager.setStampEffectVisibility(id, View.INVISIBLE);
					}

					viewManager.setStampEffectAlpha(id, alpha);
				}
				break;
			case STATE_END: {

				}
				break;
			}
		}
	}

	/**
	 * Main-thread frame loop: each message runs drawUpdate and re-posts itself after
	 * DRAW_LOOP_WAIT_MS (17 ms, about 59 frames per second) while drawLoopHandler is non-null.
	 */
	private class DrawLoopHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			drawUpdate();

			if(drawLoopHandler != null){
				drawLoopHandler.sleep(DRAW_LOOP_WAIT_MS);
			}
		}

		public void sleep(long delayMillis){

		       // Removing any pending message 0 first keeps at most one frame queued.
		       this.removeMessages(0);
		       sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
