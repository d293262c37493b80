/*
 * Runs the first-launch setup screen. On it the user enters a goal weight and a height through a
 * custom keyboard, picks a reminder time and an on/off state, chooses a theme color and a gender,
 * and then taps GO. The keyboard, time-picker and button callbacks write each value to Store at
 * once. updateText, setUnitTextView and setTextLayout then redraw the screen from Store, not from
 * fields. A unit change made from the keyboard goes through a unit-select dialog, whose callback
 * rebuilds mUnitStrings, redraws the screen and reopens the keyboard. GO goes ahead only when both
 * height and goal weight are stored. It then saves the reminder choice, starts or cancels the
 * alarm services and opens the next screen.
 */
package jp.co.solnevan.mtl.beslim.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Locale;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.Exclusive;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardMultiParamOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardUnitSelectCallback;
import jp.co.solnevan.mtl.beslim.callback.UnitSelectCallback;
import jp.co.solnevan.mtl.beslim.data.ParamInputResultData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.dialog.UnitSelectDialog;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.keyboard.CustomKeyboardControler;
import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.manager.ga.GaCustomDimensionsManager;
import jp.co.solnevan.mtl.beslim.receiver.RememberReceiver;
import jp.co.solnevan.mtl.beslim.service.ResurrectionService;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.FeetInch;
import jp.co.solnevan.mtl.beslim.util.UnitStrings;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;
import jp.co.solnevan.mtl.beslim.view.TimePickerDialogEx;

public class WelcomeActivity extends BaseActivity implements
        View.OnClickListener,
        TimePickerDialogEx.OnTimeSetListener,
        CustomKeyboardOKButtonCallback,
        CustomKeyboardMultiParamOKButtonCallback {

    private final static String TAG = "WelcomeActivity";

    /** 目標体重TextView. */
    private TextView weightGoalTextView;

    /** 目標体重(Stone)TextView. */
    private TextView stoneWeightGoalTextView;

    /** 目標体重(Stone:Pound)TextView. */
    private TextView stonePoundWeightGoalTextView;

    /** 身長TextView. */
    private TextView heightTextView;

    /** 身長単位TextView. */
    private TextView heightUnitTextView;

    /** 目標体重単位TextView. */
    private TextView weightUnitTextView;

    /** アラート設定時刻TextView. */
    private TextView alertTimeTextView;

    /** 目標体重Button. */
    private Button weightGoalButton;

    /** 身長Button. */
    private Button heightButton;

    /** アラート設定時刻Button. */
    private Button alertTimeButton;

    /** アラート設定Check(ON/OFF)Button. */
    private Button alertCheckButton;

    /** 色BlackButton. */
    private Button colorBlackButton;

    /** 色WhiteButton. */
    private Button colorWhiteButton;

    /** 色OrangeButton. */
    private Button colorOrangeButton;

    /** 色GreenButton. */
    private Button colorGreenButton;

    /** 色PinkButton. */
    private Button colorPinkButton;

    /** GOButton. */
    private Button goButton;

    /** 時刻選択Dialog. */
    private TimePickerDialogEx timePickerDialog;

    /** アラート設定フラグ. */
    private boolean alertFlag = true;

    /** 単位系文字列格納クラス. */
    private UnitStrings mUnitStrings;

	/** キーボード制御. */
	private CustomKeyboardControler mCustomKeyboardControler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These Store writes run on every creation, before the layout is inflated. The gender is
		// reset to "male" here, which is why setGenderButtonDrawable below always starts with the
		// male button shown as selected.
		Store.saveIsUpdateInfoView(getApplicationContext(), false);
		Store.saveUpdateDialogViewState(getApplicationContext(), 2);
		// ストーン移行フラグをtrueに変更
		Store.saveGoalValueStoneMigrationFlag(getApplicationContext(), true);
		// 性別保存
		Store.saveGender(getApplicationContext(), "male");

		// 全画面表示にする。
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout must be set before the findViewById lookups below, or they find nothing.
		setContentView(R.layout.welcome_activity_layout);

		weightGoalButton = (Button) findViewById(R.id.init_ipt_weightgoal_button);
		heightButton = (Button) findViewById(R.id.init_ipt_height_button);
		alertTimeButton = (Button) findViewById(R.id.init_ipt_alerttime_button);
		alertCheckButton = (Button) findViewById(R.id.init_ipt_alert_check_button);
		colorBlackButton = (Button) findViewById(R.id.init_ipt_black_button);
		colorWhiteButton = (Button) findViewById(R.id.init_ipt_white_button);
		colorOrangeButton = (Button) findViewById(R.id.init_ipt_orange_button);
		colorGreenButton = (Button) findViewById(R.id.init_ipt_green_button);
		colorPinkButton = (Button) findViewById(R.id.init_ipt_pink_button);
		goButton = (Button) findViewById(R.id.init_ipt_go_button);

		weightGoalTextView = (TextView) findViewById(R.id.init_ipt_weightgoal_textView);
		heightTextView = (TextView) findViewById(R.id.init_ipt_height_textView);
		alertTimeTextView = (TextView) findViewById(R.id.init_ipt_alerttime_textView);
		heightUnitTextView = (TextView) findViewById(R.id.init_ipt_height_unit_textView);
		weightUnitTextView = (TextView) findViewById(R.id.init_ipt_weightgoal_unit_textView);
		stoneWeightGoalTextView = (TextView) findViewById(R.id.init_ipt_weightgoal_stone_textView);
		stonePoundWeightGoalTextView = (TextView) findViewById(R.id.init_ipt_weightgoal_stonePound_textView);

		// アラートタイムセットDialog作成
		timePickerDialog = new TimePickerDialogEx(this, 1, this, 20, 0, true);
		// The dialog is built with 20:00 as its start time, but showTimePickerDialog always
		// replaces that with the stored alert time before showing it.
		timePickerDialog.setIcon(R.drawable.icon);
		timePickerDialog.setTitle(getString(R.string.label_dialog_set_dailyalarm));

		// ボタンにイベントリスナーをセット
		weightGoalButton.setOnClickListener(this);
		heightButton.setOnClickListener(this);
		alertTimeButton.setOnClickListener(this);
		alertCheckButton.setOnClickListener(this);
		colorBlackButton.setOnClickListener(this);
		colorWhiteButton.setOnClickListener(this);
		colorOrangeButton.setOnClickListener(this);
		colorGreenButton.setOnClickListener(this);
		colorPinkButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		// The gender buttons are not kept in fields. They are looked up again by id here, in
		// setGenderButtonDrawable and in onDestroy. Only the *_off views get a listener.
		findViewById(R.id.male_button_off).setOnClickListener(this);
		findViewById(R.id.female_button_off).setOnClickListener(this);


		mUnitStrings = new UnitStrings(getApplicationContext());
		// The controller gets this activity as both the single-value and the multi-value OK
		// callback. Field initialisers run when the instance is constructed, so
		// onUnitSelectButtonCallback is already non-null here. The redraw calls below all read the
		// unit from Store. updateText fills the plain and stone weight views, and setTextLayout
		// then decides which of the two layouts is visible.
		mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(),
				findViewById(R.id.init_setting_root), this, this, null,
				onUnitSelectButtonCallback);

		// テキスト更新
		updateText();
		// 単位テキスト設定
		setUnitTextView();
		// アラート設定ボタン
		alertCheckButton.setBackgroundResource(R.drawable.init_alertbutton_on_selector);
		// カラーボタン設定
		setColorButtonDrawable();

		// アラートタイムテキスト設定
		updateAlertTimeTextView(Store.loadSettingAlertTimeHour(this), Store.loadSettingAlertTimeMinute(this));
		// 性別ボタン設定
		setGenderButtonDrawable();
		// 単位によるレイアウト切り替え
		setTextLayout();

		// Remember AlarmのRunningチェック。起動してたら解除
		RememberReceiver.cancelRememberService(getApplicationContext());
	}

	@Override
	protected void onResume() {
		// The double-tap flag is cleared on every resume. The successful GO path in onClick
		// returns without clearing it, so a screen shown again after that still accepts taps.
		Exclusive.mOnClickExclusiveWelcomeFlag = false;
		super.onResume();
		// 小数値設定
		CommonUtils.setDecimalPointFormat(getApplicationContext());
        // Reports a screen view whose class name is "welcome".
        FirebaseAnalyticsAccessor.sendScreenView("\u521d\u56de\u8d77\u52d5\u753b\u9762", "welcome");
	}

	/**
	 * 時刻選択ダイアログ表示
	 *
	 * @param hour
	 *            時間.
	 * @param minute
	 *            分.
	 */
	public void showTimePickerDialog(int hour, int minute) {
		// updateTime comes before show, so the dialog opens on the given time rather than on 20:00
		// or the last value picked.
		timePickerDialog.updateTime(hour, minute);
		timePickerDialog.show();
	}

	/**
	 * アラート設定時刻テキスト更新
	 *
	 * @param hour
	 *            時間.
	 * @param minute
	 *            分.
	 */
	public void updateAlertTimeTextView(int hour, int minute) {
		// %02d pads each part to two digits, e.g. hour 7 and minute 5 give "07:05".
		String time = String.format("%02d:%02d", hour, minute);
		alertTimeTextView.setText(time);
	}

    /** 単位選択ボタン押下時コールバック */
    private final CustomKeyboardUnitSelectCallback onUnitSelectButtonCallback = new CustomKeyboardUnitSelectCallback() {
        // Called by the keyboard's unit button. It passes the keyboard's param type on to the
        // dialog, so the dialog callback can reopen the matching keyboard.
        @Override
        public void onCustomKeyboardUnitSelectCallback(int paramType) {
            showUnitSelectDialog(paramType);
        }
    };

    /** 単位選択ダイアログコールバック */
    private final UnitSelectCallback onUnitSelectCallback = new UnitSelectCallback() {
        @Override
        public void onUnitSelectCallback(int selectedUnitType) {
            // mUnitStrings is rebuilt before anything reads it again, because the getUnitString
            // calls below run after the unit has just changed.
            mUnitStrings = new UnitStrings(getApplicationContext());

            // テキスト更新
            WelcomeActivity.this.updateText();

            // テキスト設定
            WelcomeActivity.this.setTextLayout();

            // 単位変更
            WelcomeActivity.this.setUnitTextView();

            // 単位更新時はキーボードアニメ切り替え
            if (selectedUnitType == 6) {
                // 6 is the height keyboard, the same value onClick uses for the height button. The
                // last argument is 0 for "unit_metric" and 1 for any other unit, matching onClick.
                if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings
                            .getUnitString(6),
                            6,
                            0);
                } else {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings
                            .getUnitString(6),
                            6,
                            1);
                }
            }
            // 100 is the goal-weight keyboard. The last argument is 2 under "unit_stone" and 0
            // otherwise. The two checks are independent, and any other selectedUnitType only
            // redraws without reopening the keyboard.
            if (selectedUnitType == 100) {
                if (Store.loadSettingUnit(getApplicationContext()).equals("unit_stone")) {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings
                            .getUnitString(0),
                            100,
                            2);
                } else {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings
                            .getUnitString(0),
                            100,
                            0);
                }
            }
        }
    };

    @Override
    public void onCustomKeyboardMultiParamOKPressCallback(int paramType, String value1,
            String value2, int decimalPointType) {
        // Type 1 carries a feet/inch pair and type 2 a stone/pound pair. Any other type saves
        // nothing, but the screen is still redrawn.
        switch (paramType) {
            case 1:
                ParamInputResultData heightData =
                    CommonUtils.getCombertFeetAndInchData(value1, value2);
                // Zero feet and zero inches count as no input. The height is cleared to "", which
                // keeps GO blocked.
                if (heightData.feet == 0 && heightData.inch == 0) {
                    Store.saveSettingHeight(this, "");
                } else {
                    // Feet are folded into inches before conversion, so the stored height is a
                    // Double string of the converted total. For example, 5 ft 7 in gives 7 + 5 *
                    // 12 = 67 inches, which is passed to UnitUtil.inch2metric.
                    Store.saveSettingHeight(this, Double.toString(
                            UnitUtil.inch2metric(heightData.inch + (heightData.feet * 12))));
                }
                break;

            case 2:
                ParamInputResultData weightData =
                    CommonUtils.getCombertStoneToPoundData(value1, value2, decimalPointType);
                // The goal is cleared when the combined result is null or exactly the string
                // "0.0". Otherwise the combined string is stored unchanged.
                if (weightData.inputDataStr == null || weightData.inputDataStr.equals("0.0")) {
                    Store.saveSettingWeightGoal(this, "");
                } else {
                    Store.saveSettingWeightGoal(this, weightData.inputDataStr);
                }
                break;

            default:
                break;
        }
        // Redraws from Store after any multi-value OK, whichever case ran.
        updateText();

    }

    @Override
    public void onCustomKeyboardOKPress(String paramStr, int paramType) {
        // The keyboard string is converted first. The converted directInputType, not the raw
        // paramType, decides which setting is written.
        ParamInputResultData paramData = CommonUtils.getDirectInputValueToParamValue(getApplicationContext(),
                paramStr, paramType);

        // This is an exact string comparison. A null or "0.0" result clears the matching setting,
        // while other zero spellings go on to the numeric branch.
        if ((paramData.inputDataStr == null) || paramData.inputDataStr.equals("0.0")) {
            switch (paramData.directInputType) {
                case 100:
                    Store.saveSettingWeightGoal(this, "");
                    break;
                case 6:
                    Store.saveSettingHeight(this, "");
                    break;
                default:
                    // 何もせず抜ける
                    break;
            }

        } else {
            try {
                // The parse only validates; the original string is what gets stored. A non-numeric
                // value closes the keyboard and returns before anything is saved or redrawn.
                Double.parseDouble(paramData.inputDataStr);
            } catch (Exception e) {
                // 値が数値でない場合はキーボードを閉じて処理を抜ける。
                mCustomKeyboardControler.startExitAnim();
                return;
            }

            // 100 writes the goal weight and 6 writes the height; any other type stores nothing.
            switch (paramData.directInputType) {
                case 100:
                    Store.saveSettingWeightGoal(this, paramData.inputDataStr);
                    break;
                case 6:
                    Store.saveSettingHeight(this, paramData.inputDataStr);
                    break;
                default:
                    // 何もせず抜ける
                    break;
            }
        }

        // テキスト更新
        updateText();

    }

	@Override
	public void onClick(View v) {
        // 2重タップ対策
        synchronized (Exclusive.mOnClickExclusiveLock) {
            if (Exclusive.mOnClickExclusiveWelcomeFlag) {
                return;
            }
            Exclusive.mOnClickExclusiveWelcomeFlag = true;

            switch (v.getId()) {
            case R.id.init_ipt_weightgoal_button:
                // 単位に応じたキーボードを表示
                if (Store.loadSettingUnit(getApplicationContext()).equals("unit_stone")) {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings.getUnitString(
                            0),
                            100, 2);
                } else {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings.getUnitString(
                            0),
                            100, 0);
                }
                break;
            case R.id.init_ipt_height_button:
                // 単位に応じたキーボードを表示
                if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings.getUnitString(
                            6),
                            6, 0);
                } else {
                    mCustomKeyboardControler.startEnterAnim(mUnitStrings.getUnitString(
                            6),
                            6, 1);
                }
                break;
            case R.id.init_ipt_alerttime_button:
                // The picker opens at the stored alert time, which is the value onTimeSet last
                // saved.
                showTimePickerDialog(Store.loadSettingAlertTimeHour(this), Store.loadSettingAlertTimeMinute(this));
                break;
            case R.id.init_ipt_alert_check_button:
                // The toggle changes only the field and the button background. The on/off choice
                // is not written to Store until GO.
                if (alertFlag) {
                    alertFlag = false;
                    alertCheckButton.setBackgroundResource(R.drawable.init_alertbutton_off_selector);
                } else {
                    alertFlag = true;
                    alertCheckButton.setBackgroundResource(R.drawable.init_alertbutton_on_selector);
                }
                break;
            case R.id.init_ipt_black_button:
                // Color indexes are 0 black, 1 white, 2 orange, 3 green and 4 pink. Each is saved
                // at once, and setColorButtonDrawable then redraws all five buttons from the
                // stored value.
                Store.saveSettingColor(this, 0);
                setColorButtonDrawable();
                break;
            case R.id.init_ipt_white_button:
                Store.saveSettingColor(this, 1);
                setColorButtonDrawable();
                break;
            case R.id.init_ipt_orange_button:
                Store.saveSettingColor(this, 2);
                setColorButtonDrawable();
                break;
            case R.id.init_ipt_green_button:
                Store.saveSettingColor(this, 3);
                setColorButtonDrawable();
                break;
            case R.id.init_ipt_pink_button:
                Store.saveSettingColor(this, 4);
                setColorButtonDrawable();
                break;

            case R.id.male_button_off:
                // Gender is saved at once. The redraw hides the tapped off view, so the chosen
                // gender cannot be tapped again until the other is picked.
                Store.saveGender(getApplicationContext(), "male");
                setGenderButtonDrawable();
                break;
            case R.id.female_button_off:
                Store.saveGender(getApplicationContext(), "female");
                setGenderButtonDrawable();
                break;

            case R.id.init_ipt_go_button:
                // 目標体重・身長の入力チェック
                if (!Store.loadSettingWeightGoal(getApplicationContext(), true).equals("")
                        && !Store.loadSettingHeight(getApplicationContext()).equals("")) {
                    GaCustomDimensionsManager.settingScreen(this);

                    // 設定完了
                    Store.saveFirstBootSettingFlag(this, false);
                    // カラープレゼントの入力日数はここから数える
                    Store.setColorPresentCountStartDate(this, System.currentTimeMillis());

                    // アラート設定
                    Store.saveSettingAlert(this, alertFlag);

                    // The two services are switched in opposite directions. With reminders on, the
                    // remember service starts and the resurrection service is cancelled; with
                    // reminders off, the reverse happens. onCreate has already cancelled the
                    // remember service.
                    if (alertFlag) {
                        RememberReceiver.startRememberService(getApplicationContext());
                        // Resurrection AlarmのRunning中チェック。起動してれば解除
                        ResurrectionService.cancelResurrectionService(getApplicationContext());
                    } else {
                        RememberReceiver.cancelRememberService(getApplicationContext());
                        // Resurrection Serviceを起動
                        ResurrectionService.startResurrectionService(getApplicationContext());
                    }

                    // 全画面表示の設定を切る
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // 初期体重入力画面(パスコード設定時はパスコード画面)に遷移する。
                    Intent inputIntent = new Intent(this, InputActivity.class);

                    // With a passcode lock the intent is replaced entirely, so the
                    // INTENT_KEY_INPUT_WEIGHT_OPEN extra reaches InputActivity only when no lock
                    // is set.
                    if (Store.loadSettingPasswordLock(this)) {
                        inputIntent = new Intent(getApplicationContext(), PassCodeActivity.class);
                    } else {
                        inputIntent.putExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", true);
                    }

                    FirebaseAnalyticsAccessor.sendEvent("welcome_go_tap", null);

                    startActivity(inputIntent);
                    // finish drops the setup screen from the back stack. The return skips the flag
                    // reset, so taps made while the screen closes are ignored.
                    finish();
                    return;
                } else {
                    // After the toast the code falls through to the flag reset, so the user can
                    // tap again once the missing values are entered.
                    Toast.makeText(this, getString(R.string.init_setting_toast_alert),
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
            }
            // Every branch except a successful GO reaches this line, which re-enables clicks.
            Exclusive.mOnClickExclusiveWelcomeFlag = false;
        }
	}

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// 時刻が設定されたら時刻表示を変更して保存
		updateAlertTimeTextView(hourOfDay, minute);
		// The time is saved as soon as it is set, unlike the reminder on/off state, which waits
		// for GO.
		Store.saveSettingAlertTimeHour(this, hourOfDay);
		Store.saveSettingAlertTimeMinute(this, minute);
    }

    @Override
	public void onDestroy() {
		// Listeners are detached and view references dropped before super.onDestroy. The gender
		// views are looked up by id again because they are not held in fields.
		weightGoalButton.setOnClickListener(null);
		heightButton.setOnClickListener(null);
		alertTimeButton.setOnClickListener(null);
		alertCheckButton.setOnClickListener(null);
		colorBlackButton.setOnClickListener(null);
		colorWhiteButton.setOnClickListener(null);
		colorOrangeButton.setOnClickListener(null);
		colorGreenButton.setOnClickListener(null);
		colorPinkButton.setOnClickListener(null);
		goButton.setOnClickListener(null);
		findViewById(R.id.male_button_off).setOnClickListener(null);
		findViewById(R.id.female_button_off).setOnClickListener(null);

		weightGoalButton = null;
		heightButton = null;
		alertTimeButton = null;
		alertCheckButton = null;
		colorBlackButton = null;
		colorWhiteButton = null;
		colorOrangeButton = null;
		colorGreenButton = null;
		colorPinkButton = null;
		goButton = null;

		weightGoalTextView = null;
		heightTextView = null;
		alertTimeTextView = null;

		stoneWeightGoalTextView = null;
		stonePoundWeightGoalTextView = null;

		heightUnitTextView = null;
		weightUnitTextView = null;

		super.onDestroy();
	}

	/**
	 * カラーボタン設定.
	 */
	private void setColorButtonDrawable() {
		// 設定カラーでボタン背景を切替
		int layoutColor = Store.loadSettingColor(this);
		// The stored color picks the one button that uses its "on" selector. Any value outside 1
		// to 4, including 0, falls to the default branch and marks black.
		switch (layoutColor) {
		case 1:
			colorBlackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorWhiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_on_selector);
			colorOrangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorGreenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorPinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			break;
		case 2:
			colorBlackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorWhiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorOrangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_on_selector);
			colorGreenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorPinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			break;
		case 3:
			colorBlackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorWhiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorOrangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorGreenButton.setBackgroundResource(R.drawable.cmn_colicon_green_on_selector);
			colorPinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			break;
		case 4:
			colorBlackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorWhiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorOrangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorGreenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorPinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_on_selector);
			break;
		case 0:
		default:
			colorBlackButton.setBackgroundResource(R.drawable.cmn_colicon_black_on_selector);
			colorWhiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorOrangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorGreenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorPinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			break;
		}
	}

	/**
	 * 性別設定.
	 */
	private void setGenderButtonDrawable() {
		// The selected gender's clickable off view is hidden and its on view shown. Any stored
		// value other than "male" or "female" shows both off views, so neither is marked.
		if (Store.loadGender(getApplicationContext()).equals("male")) {
			findViewById(R.id.male_button_off).setVisibility(View.INVISIBLE);
			findViewById(R.id.male_button_on).setVisibility(View.VISIBLE);
			findViewById(R.id.female_button_off).setVisibility(View.VISIBLE);
			findViewById(R.id.female_button_on).setVisibility(View.INVISIBLE);
		} else if (Store.loadGender(getApplicationContext()).equals("female")) {
			findViewById(R.id.male_button_off).setVisibility(View.VISIBLE);
			findViewById(R.id.male_button_on).setVisibility(View.INVISIBLE);
			findViewById(R.id.female_button_off).setVisibility(View.INVISIBLE);
			findViewById(R.id.female_button_on).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.male_button_off).setVisibility(View.VISIBLE);
			findViewById(R.id.male_button_on).setVisibility(View.INVISIBLE);
			findViewById(R.id.female_button_off).setVisibility(View.VISIBLE);
			findViewById(R.id.female_button_on).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * テキスト更新.
	 */
	private void updateText() {
		// Height is read as the stored metric string. Both branches below treat "" as not entered.
		String heightStr = Store.loadSettingHeight(getApplicationContext());
		String weightGoalStr = Store.loadSettingWeightGoal(getApplicationContext(), true);

		// 身長テキスト設定
		if (!heightStr.equals("")) {
			if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
				// Only the metric branch rounds down to one decimal place and applies the
				// decimal-point conversion for the stored decimal point type.
				heightStr = UnitUtil.getRoundDownString(heightStr, 1);
				heightStr = CommonUtils.getDecimalPointComma2Period(heightStr, Store.loadDecimalPointType(getApplicationContext()));
				heightTextView.setText(heightStr);
			} else {
				// cmから逆算
				FeetInch heightData = UnitUtil.metric2feetInch(Double.parseDouble(heightStr));
				heightStr = UnitUtil.getFeetInchString(heightData);
				heightTextView.setText(heightStr);
			}
		} else {
			heightTextView.setText(getString(R.string.label_uninput));
		}

		// 目標体重テキスト設定
		if (!weightGoalStr.equals("")) {
			// The decimal separator is converted before either branch, so the stone helpers get
			// the converted string.
			weightGoalStr = CommonUtils.getDecimalPointComma2Period(weightGoalStr, Store.loadDecimalPointType(getApplicationContext()));
			if (Store.loadSettingUnit(getApplicationContext()).equals("unit_stone")) {
				// Under stone the goal is split into two views, whole stone and remaining pounds.
				// The plain weight view is left as it is and stays hidden by setTextLayout.
				stoneWeightGoalTextView.setText(CommonUtils.getPoundToStoneString(weightGoalStr));
				stonePoundWeightGoalTextView.setText(CommonUtils
						.getPoundToRemainderStonePoundString(weightGoalStr));
			} else {
				weightGoalTextView.setText(weightGoalStr);
			}
		} else {
			// All three weight views get the label, so whichever layout setTextLayout shows reads
			// as not entered.
			weightGoalTextView.setText(getString(R.string.label_uninput));
			stoneWeightGoalTextView.setText(getString(R.string.label_uninput));
			stonePoundWeightGoalTextView.setText(getString(R.string.label_uninput));
		}
	}

	/**
	 * テキストレイアウト設定
	 */
	private void setTextLayout() {
		// The plain and stone weight layouts swap through INVISIBLE rather than GONE, so both keep
		// their space in the layout.
		View weightGoalLayout = findViewById(R.id.initSetting_WeightgoalLayout);
		View weightGoalStoneLayout = findViewById(R.id.initSetting_WeightgoalStoneLayout);
	    if (Store.loadSettingUnit(getApplicationContext()).equals("unit_stone")) { // ストーン使う選択時
	    	weightGoalLayout.setVisibility(View.INVISIBLE);
	    	weightGoalStoneLayout.setVisibility(View.VISIBLE);
	    } else {
	    	weightGoalLayout.setVisibility(View.VISIBLE);
	    	weightGoalStoneLayout.setVisibility(View.INVISIBLE);
	    }
	}

	/**
	 * 単位変更
	 */
	private void setUnitTextView() {
        // With locale country "GB", three unit systems get their own labels. Elsewhere any unit
        // other than "unit_metric" is labelled lb. In every branch the height label is blank
        // unless the unit is metric.
        if (Locale.getDefault().getCountry().equals("GB")) {
            if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
            	// メトリック
                heightUnitTextView.setText("cm");
                weightUnitTextView.setText("kg");
            } else if (Store.loadSettingUnit(getApplicationContext()).equals("unit_imperial")) {
            	// インペリアル
            	heightUnitTextView.setText("");
                weightUnitTextView.setText("lb");
            } else {
            	// ストーン
            	heightUnitTextView.setText("");
                weightUnitTextView.setText("st");
            }
        } else {
            if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
            	// メトリック
                heightUnitTextView.setText("cm");
                weightUnitTextView.setText("kg");
            } else {
            	// インペリアル
            	heightUnitTextView.setText("");
                weightUnitTextView.setText("lb");
            }
        }
	}

    /**
     * 単位選択ダイアログ表示.
     *
     * @param paramType パラメータ種別.
     */
    private void showUnitSelectDialog(int paramType) {
        // A new dialog is built on each call and wired to onUnitSelectCallback. paramType is
        // handed on to it.
        UnitSelectDialog.Builder unitSelectDialogBuilder = new UnitSelectDialog.Builder();
        UnitSelectDialog dialog = unitSelectDialogBuilder.create(WelcomeActivity.this, onUnitSelectCallback, paramType);
        dialog.show();
    }

}
