/*
 * Collects the first-run settings (height, goal weight, unit system, colour, and reminder time and
 * on/off), writing each choice straight into AppPrefs and redrawing the texts from AppPrefs
 * afterwards. Numbers are typed on a NumericInputPad, which calls back onValueSet (type 6 for
 * height, 100 for goal weight) or onHeightSet for feet and inches, with limits taken from a
 * ValueRange that is rebuilt whenever the unit changes. Heights are stored as centimetre text, and
 * imperial display converts them back. The GO button blocks while either value shows the uninput
 * label; otherwise it marks the app initialized, schedules one of two alarms, and opens
 * PassCodeActivity or InputActivity.
 */
package jp.co.solnevan.mtl.beslim.initial_setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.lib.common.util.CommonUtils;

import java.math.BigDecimal;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.listener.ImperialHeightListener;
import jp.co.solnevan.mtl.beslim.listener.ValueListener;
import jp.co.solnevan.mtl.beslim.data.AppPrefs;
import jp.co.solnevan.mtl.beslim.data.ParsedValue;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.input.RememberService;
import jp.co.solnevan.mtl.beslim.input.ResurrectionService;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;
import jp.co.solnevan.mtl.beslim.util.NumericInputPad;
import jp.co.solnevan.mtl.beslim.util.ValueRange;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//			初期設定画面
//
///////////////////////////////////////////////////////////////////////////////////////////////////
@SuppressWarnings("unused")
public class InitSettingActivity extends Activity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener,
																ValueListener, ImperialHeightListener {
	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//				member
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		view
	//
	private TimePickerDialog alertTimePicker;						// TimePicker

	private Button weightGoalButton;								// 目標体重ボタン
	private Button heightButton;									// 身長ボタン
	private Button alertTimeButton;									// アラーム時間ボタン
	private Button alertCheckButton;								// アラームON/OFFのボタン

	private Button blackButton;										// 黒ボタン
	private Button whiteButton;										// 白ボタン

	private Button orangeButton;									// オレンジボタン
	private Button greenButton;										// 緑ボタン
	private Button pinkButton;										// ピンクボタン

	private Button goButton;										// GO!ボタン

	private TextView weightGoalText;								// 目標体重テキスト
	private TextView heightText;									// 身長テキスト
	private TextView alertTimeText;									// アラーム時間テキスト
	private TextView heightUnitText;								// 身長単位テキスト
	private TextView weightUnitText;								// 目標体重単位テキスト

	/**
	 * Shared keypad for both height and goal weight; its results come back through onValueSet or
	 * onHeightSet on this activity.
	 */
	private NumericInputPad numericInputPad;						// 数値キーパッド

	//
	//			その他
	//
	private ValueRange valueRange;									// 範囲チェック

	//
	//			フラグ
	//
	private boolean alertEnabled = true;							// リマインダ

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			定数
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	private static final String LOG_TAG = InitSettingActivity.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			カラーボタン更新
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void updateColorButtons(){
		// Exactly one button gets its "on" selector: 1 white, 2 orange, 3 green, 4 pink. Any other
		// stored number, including the 0 that the black button saves, highlights black.
		int colorNum = AppPrefs.getColorNumber(InitSettingActivity.this);

		if( colorNum == 1 )
		{
			blackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			whiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_on_selector);
			orangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			greenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			pinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
		}
		else if( colorNum == 2 )
		{
			blackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			whiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			orangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_on_selector);
			greenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			pinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
		}
		else if( colorNum == 3 )
		{
			blackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			whiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			orangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			greenButton.setBackgroundResource(R.drawable.cmn_colicon_green_on_selector);
			pinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
		}
		else if( colorNum == 4 )
		{
			blackButton.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			whiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			orangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			greenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			pinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_on_selector);
		}
		else
		{
			blackButton.setBackgroundResource(R.drawable.cmn_colicon_black_on_selector);
			whiteButton.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			orangeButton.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			greenButton.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			pinkButton.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			アラーム時間更新
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void updateAlertTimeText(int hour, int minute) {
		// Pads both fields to two digits in 24-hour form, so hour 7 and minute 5 show as "07:05".
		String timeText = String.format("%02d:%02d", hour, minute);
		alertTimeText.setText(timeText);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			単位ラベル更新
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void updateUnitLabels()
	{
		Button metricOffButton = (Button)findViewById(R.id.init_ipt_metric_off_button);
		Button metricOnButton = (Button) findViewById(R.id.init_ipt_metric_on_button);
		Button imperialOffButton = (Button) findViewById(R.id.init_ipt_imperial_off_button);
		Button imperialOnButton = (Button) findViewById(R.id.init_ipt_imperial_on_button);

		// Only the "off" buttons need listeners, because the shown "on" button always belongs to
		// the unit already in use. Calling this again just re-attaches the same listener.
		metricOffButton.setOnClickListener(this);
		imperialOffButton.setOnClickListener(this);

		// Any stored unit other than "unit_metric" is drawn as imperial.
		if( AppPrefs.getUnit(getApplicationContext()).equals( "unit_metric" ) )
		{
			metricOffButton.setVisibility(View.GONE);
			metricOnButton.setVisibility(View.VISIBLE);

			imperialOffButton.setVisibility(View.VISIBLE);
			imperialOnButton.setVisibility(View.GONE);

			heightUnitText.setText("cm");
			weightUnitText.setText("kg");
		}
		else
		{
			metricOffButton.setVisibility(View.VISIBLE);
			metricOnButton.setVisibility(View.GONE);

			imperialOffButton.setVisibility(View.GONE);
			imperialOnButton.setVisibility(View.VISIBLE);

			// The imperial height label is cleared because the height text itself is produced by
			// formatFeetInches.
			heightUnitText.setText("");
			weightUnitText.setText("lb");
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			値テキスト更新
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void updateValueTexts() {
		// 身長
		String goal = AppPrefs.getHeight(this);

		// 目標体重
		String weight = AppPrefs.getGoalWeight(this);

		// setText
		if (! goal.equals("")) {
			// In metric the stored height is rounded to one decimal and formatted with the user's
			// number format; in imperial it is read as centimetres, converted to inches and shown
			// as feet and inches.
			if( AppPrefs.getUnit(getApplicationContext()).equals( "unit_metric" ) )
			{
				String inchesToFeet = CommonUtils.formatNumber(CommonUtils.setScale(goal, 1), AppPrefs.getNumberFormat(getApplicationContext()));
				heightText.setText(inchesToFeet);
			}
			else
			{
				String inchesToFeet = CommonUtils.formatFeetInches(CommonUtils.cmToInches(Double.parseDouble(goal)));
				heightText.setText(inchesToFeet);
			}

		} else {
			// The uninput label doubles as the "not entered" marker that the GO button checks.
			heightText.setText(getString(R.string.label_uninput));
		}

		// 小数点以下の桁数が異なるかもしれないので再解釈
		if (! weight.equals("")) {

			String f = CommonUtils.normalizeNumber(weight);

			// 何桁か取得
			BigDecimal dec = new BigDecimal(f);
			// The scale of the stored text decides the decimals shown. Metric "62.5" has scale 1,
			// so uni becomes 1; metric "62" has scale 0 and imperial "140.5" has scale 1, and both
			// keep uni at 2 and show two decimals.
			int ketas = dec.scale();

			int uni = 2;

			// 入力時に小数点ひとけただったら,そうやってつくる
			if(AppPrefs.getUnit(getApplicationContext()).equals( "unit_metric") && ketas == 1)
				uni = 1;

			String temp = CommonUtils.setScale(f, uni);
			weightGoalText.setText(CommonUtils.formatNumber(temp, AppPrefs.getNumberFormat(getApplicationContext())));
		} else {
			weightGoalText.setText(getString(R.string.label_uninput));
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//				コールバック
	//
	///////////////////////////////////////////////////////////////////////////////////////////////

	//----------------------------------------------------------------------------------------------
	//
	//		NumericInputPad ValueListenerの処理実装
	//
	//----------------------------------------------------------------------------------------------
	public final void onValueSet(String value, int type) {

		ParsedValue parsed = CommonUtils.parseInput(value, type);

		// A missing value or exactly "0.0" clears the stored entry, so the text falls back to the
		// uninput label; types other than 6 and 100 change nothing in either switch.
		if (parsed.value == null || parsed.value.equals("0.0")) {
			switch(parsed.type){
				case 6://身長
					AppPrefs.setHeight(this, "");
					break;
				case 100://目標体重
					AppPrefs.setGoalWeight(this, "");
					break;
			}

		} else {
			// A value that does not parse as a number resets the keypad and returns early, so
			// neither the preference nor the texts change.
			try {
				Double.parseDouble(parsed.value);
			} catch (Exception e) {
				numericInputPad.reset();
				return;
			}
			switch(parsed.type){
				case 6://身長
					AppPrefs.setHeight(this, parsed.value);
					break;
				case 100://目標体重
					AppPrefs.setGoalWeight(this, parsed.value);
					break;
			}
		}

		// The texts are redrawn from AppPrefs rather than from the argument, so what is shown is
		// always what was saved.
		updateValueTexts();
	}

	//----------------------------------------------------------------------------------------------
	//
	//		身長のcallback
	//
	//----------------------------------------------------------------------------------------------
	@Override
	public final void onHeightSet(String ft, String in) {

		ParsedValue parse = CommonUtils.parseFeetInches(ft, in);

		int feet = parse.feet;
		int inche = parse.inches;

		// 未入力の場合は""を登録し処理終了
		if (feet == 0 && inche == 0) {
			AppPrefs.setHeight(this, "");
		}else{
			int iches = inche;
			// Feet are folded into inches before conversion; for example, 5 ft 7 in gives 7 + 5 *
			// 12 = 67 inches. CommonUtils.inchesToCm converts that total and Double.toString
			// stores it as text, keeping storage in centimetres as updateValueTexts expects.
			Integer totalIches = iches + (feet * 12);
			String converted = Double.toString( CommonUtils.inchesToCm( totalIches ) );
			AppPrefs.setHeight(this, converted);
		}

		updateValueTexts();
	}

	//----------------------------------------------------------------------------------------------
	//
	//		ボタン処理
	//
	//----------------------------------------------------------------------------------------------
	public void onClick(View v) {
		switch ( v.getId() ) {

			case R.id.init_ipt_height_button:

				// Both units use range key 6 for height; the last argument is 0 in metric and 1
				// otherwise, selecting the keypad's mode.
				if( AppPrefs.getUnit(getApplicationContext()).equals( "unit_metric" ) )
						numericInputPad.show(this.valueRange.getRange(6), 6, 0);
				else
						numericInputPad.show(this.valueRange.getRange(6), 6, 1);


				break;
			case R.id.init_ipt_weightgoal_button:
				// Goal weight takes its limits from range key 0 but is reported back as type 100,
				// which is the code onValueSet routes to setGoalWeight.
				numericInputPad.show(this.valueRange.getRange(0), 100, 0);
				break;
			case R.id.init_ipt_metric_off_button:
				AppPrefs.setUnit(InitSettingActivity.this, "unit_metric" );
				// ValueRange is rebuilt after the new unit is saved, so later keypad limits are
				// built under the new unit; the labels and values are then redrawn in that unit.
				valueRange = new ValueRange(getApplicationContext());
				updateUnitLabels();
				updateValueTexts();
				break;
			case R.id.init_ipt_imperial_off_button:
				AppPrefs.setUnit(InitSettingActivity.this, "unit_imperial" );
				valueRange = new ValueRange(getApplicationContext());
				updateUnitLabels();
				updateValueTexts();
				break;
			// The picker is reset to the stored alarm time each time it opens, overriding the
			// 20:00 it was created with.
			case R.id.init_ipt_alerttime_button:
				int hour = AppPrefs.getAlarmHour(InitSettingActivity.this);
				int minute = AppPrefs.getAlarmMinute(InitSettingActivity.this);
				alertTimePicker.updateTime(hour, minute);
				alertTimePicker.show();
				break;
			case R.id.init_ipt_alert_check_button:
				// The reminder toggle lives only in alertEnabled and the button image; it reaches
				// AppPrefs only when GO is pressed.
				if( alertEnabled == true ){
					alertEnabled = false;
					alertCheckButton.setBackgroundResource(R.drawable.init_alertbutton_off_selector);
				}
				else{
					alertEnabled = true;
					alertCheckButton.setBackgroundResource(R.drawable.init_alertbutton_on_selector);
				}
				break;
			// These numbers must match the branches in updateColorButtons: white 1, orange 2,
			// green 3, pink 4, black 0.
			case R.id.init_ipt_orange_button:
				AppPrefs.setColorNumber(InitSettingActivity.this, 2 );
				updateColorButtons();
				break;
			case R.id.init_ipt_white_button:
				AppPrefs.setColorNumber(InitSettingActivity.this, 1 );
				updateColorButtons();
				break;
			case R.id.init_ipt_black_button:
				AppPrefs.setColorNumber(InitSettingActivity.this, 0 );
				updateColorButtons();
				break;
			case R.id.init_ipt_green_button:
				AppPrefs.setColorNumber(InitSettingActivity.this, 3 );
				updateColorButtons();
				break;
			case R.id.init_ipt_pink_button:
				AppPrefs.setColorNumber(InitSettingActivity.this, 4 );
				updateColorButtons();
				break;
			case R.id.init_ipt_go_button:
				// Completeness is judged from the displayed texts, so both height and goal weight
				// must have been redrawn with real values; otherwise a toast is shown and nothing
				// is saved.
				if( weightGoalText.getText().toString().equals( InitSettingActivity.this.getString(R.string.label_uninput)) ||
					heightText.getText().toString().equals( InitSettingActivity.this.getString(R.string.label_uninput))   ){
					// アラートの更新
					Toast toast = Toast.makeText(InitSettingActivity.this, getString(R.string.init_setting_toast_alert), Toast.LENGTH_LONG);
					toast.show();
					return;
				}

				// アプリを初期登録済みとする
				AppPrefs.setPassCodeAuthenticated(this, false);
				AppPrefs.setInitialized(InitSettingActivity.this, true);

				// アラームのON/OFFチェック
				AppPrefs.setAlarmEnabled(this, alertEnabled);
				// Exactly one alarm path stays active. With the reminder on, RememberService is
				// scheduled and ResurrectionService cancelled; with it off, the reverse.
				if( alertEnabled ) {
					// 自覚させるアラーム設定
					RememberService.scheduleAlarm(InitSettingActivity.this);

					// 復活アラームをキャンセル
					ResurrectionService.cancelAlarm(InitSettingActivity.this);
				}
				else{
					// 自覚させるアラーム設定をキャンセル
					RememberService.cancelAlarm(InitSettingActivity.this);

					// 復活アラーム設定
					ResurrectionService.scheduleAlarm(InitSettingActivity.this);
				}

				// 体重ボタンを自動的に実行
				Intent intent = new Intent(InitSettingActivity.this, InputActivity.class);

				// With a pass code set, the user goes to PassCodeActivity without the weight-open
				// extra; otherwise InputActivity opens with INTENT_KEY_INPUT_WEIGHT_OPEN set to
				// true.
				if (AppPrefs.isPassCodeEnabled(InitSettingActivity.this))
					intent = new Intent(InitSettingActivity.this, PassCodeActivity.class);
				else
					intent.putExtra("INTENT_KEY_INPUT_WEIGHT_OPEN", true);

				startActivity(intent);

				// Finishing removes the setup screen, so the back key from the next screen does
				// not return here.
				finish();

				break;

		}
	}



	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			TimePickerのコールバック
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The chosen time is shown and saved at once, independent of the GO button and of whether
		// the reminder is enabled.
		updateAlertTimeText(hourOfDay, minute);

		AppPrefs.setAlarmHour(InitSettingActivity.this, hourOfDay);
		AppPrefs.setAlarmMinute(InitSettingActivity.this, minute);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//			Override
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		// The view lookups must come before any update method runs, because every update method
		// writes into these fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_setting);

		// 初期化
		this.weightGoalButton = (Button)	findViewById(R.id.init_ipt_weightgoal_button);
		this.heightButton = (Button)		findViewById(R.id.init_ipt_height_button);
		this.alertTimeButton = (Button)		findViewById(R.id.init_ipt_alerttime_button);
		this.alertCheckButton = (Button)	findViewById(R.id.init_ipt_alert_check_button);

		this.blackButton = (Button)			findViewById(R.id.init_ipt_black_button);
		this.whiteButton = (Button)			findViewById(R.id.init_ipt_white_button);

		this.orangeButton = (Button)		findViewById(R.id.init_ipt_orange_button);
		this.greenButton = (Button)			findViewById(R.id.init_ipt_green_button);
		this.pinkButton = (Button)			findViewById(R.id.init_ipt_pink_button);

		this.goButton = (Button)			findViewById(R.id.init_ipt_go_button);

		this.weightGoalText = (TextView)	findViewById(R.id.init_ipt_weightgoal_textView);
		this.heightText = (TextView)		findViewById(R.id.init_ipt_height_textView);
		this.alertTimeText = (TextView)		findViewById(R.id.init_ipt_alerttime_textView);
		this.heightUnitText = (TextView)	findViewById(R.id.init_ipt_height_unit_textView);
		this.weightUnitText = (TextView)	findViewById(R.id.init_ipt_weightgoal_unit_textView);

		// The dialog starts at 20:00 in 24-hour form; onClick replaces that with the stored time
		// before each show.
		this.alertTimePicker = new TimePickerDialog(this, this, 20, 0, true);
		this.alertTimePicker.setIcon(R.drawable.icon);
		this.alertTimePicker.setTitle(getString(R.string.label_dialog_set_dailyalarm));

		this.weightGoalButton.setOnClickListener(this);
		this.heightButton.setOnClickListener(this);
		this.alertTimeButton.setOnClickListener(this);
		this.alertCheckButton.setOnClickListener(this);
		this.blackButton.setOnClickListener(this);
		this.whiteButton.setOnClickListener(this);
		this.orangeButton.setOnClickListener(this);
		this.greenButton.setOnClickListener(this);
		this.pinkButton.setOnClickListener(this);
		this.goButton.setOnClickListener(this);

		// バリューレンジ
		this.valueRange = new ValueRange(getApplicationContext());

		// 数値キーパッド
		this.numericInputPad = new NumericInputPad(
			getApplicationContext(),
			this.findViewById(R.id.init_setting_root),
			(ValueListener)this,
			(ImperialHeightListener)this
		);

		// テキスト更新
		updateValueTexts();

		// ボタン色更新
		this.alertCheckButton.setBackgroundResource(R.drawable.init_alertbutton_on_selector);
		// The reminder button was just drawn "on" to match alertEnabled's initial true; the
		// colour, time and unit views are then drawn from AppPrefs.
		updateColorButtons();
		updateAlertTimeText(AppPrefs.getAlarmHour(this), AppPrefs.getAlarmMinute(this));
		// This call also attaches the click listeners for the metric and imperial "off" buttons,
		// which the listener block above does not cover.
		updateUnitLabels();

		// While this screen is open, the reminder alarm is cancelled; GO schedules it again only
		// if the reminder is left on.
		RememberService.cancelAlarm( this );

	}

	//----------------------------------------------------------------------------------------------
	//		破棄
	//----------------------------------------------------------------------------------------------
	public void onDestroy(){

		//		目標体重ボタン
		this.weightGoalButton.setOnClickListener(null);

		//		身長ボタン
		this.heightButton.setOnClickListener(null);

		//		アラーム時間ボタン
		this.alertTimeButton.setOnClickListener(null);

		//		リマインダボタン
		this.alertCheckButton.setOnClickListener(null);

		//		黒ボタン
		this.blackButton.setOnClickListener(null);

		//		白ボタン
		this.whiteButton.setOnClickListener(null);

		//		橙ボタン
		this.orangeButton.setOnClickListener(null);

		//		緑ボタン
		this.greenButton.setOnClickListener(null);

		//		桃ボタン
		this.pinkButton.setOnClickListener(null);

		//		GOボタン
		this.goButton.setOnClickListener(null);

		//		view
		this.weightGoalButton = null;
		// Only the buttons wired in onCreate have their listeners cleared; the unit buttons set up
		// in updateUnitLabels are not among these fields.
		this.heightButton = null;
		this.alertTimeButton = null;
		this.alertCheckButton = null;

		this.blackButton = null;
		this.whiteButton = null;

		this.orangeButton = null;
		this.greenButton = null;
		this.pinkButton = null;

		this.goButton = null;

		this.weightGoalText = null;
		this.heightText = null;
		this.alertTimeText = null;
		this.heightUnitText = null;
		this.weightUnitText = null;

		//		破棄
		super.onDestroy();
	}

	//----------------------------------------------------------------------------------------------
	//		アクティブ
	//----------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// CommonUtils.notifyResume is called with the application context each time the screen
		// comes to the front, including the first time after onCreate.
		CommonUtils.notifyResume(getApplicationContext());
	}
}
