/*
 * Shows the settings screen and turns taps, slider toggles, time picks and custom-keyboard entries
 * into preferences saved through Store. The layout, the SettingViewManager that holds its views
 * and the CustomKeyboardControler are all chosen by the stored colour index 0 to 6, so init must
 * run before any handler touches viewManager. A colour change tears everything down with memClear
 * and rebuilds it with init. Goal values are loaded and shown once after each init, on the first
 * window-focus event. Later edits come back through the keyboard callbacks, which store the value
 * and switch the matching set/unset views. Microphone and storage permission results return
 * through onRequestPermissionsResult, or through onActivityResult with codes 100 and 200 after the
 * user visits system settings.
 */
package jp.co.solnevan.mtl.beslim.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import java.util.List;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardCancelCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardMultiParamOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardOKButtonCallback;
import jp.co.solnevan.mtl.beslim.constants.FeatureConstants;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.data.ParamInputResultData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.export_import.ExportAsyncTask;
import jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.beslim.input.InputActivity;
import jp.co.solnevan.mtl.beslim.keyboard.CustomKeyboardControler;
import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.manager.ga.GaCustomDimensionsManager;
import jp.co.solnevan.mtl.beslim.manager.pref.TempPrefManager;
import jp.co.solnevan.mtl.beslim.model.api.response.ExportResultDto;
import jp.co.solnevan.mtl.beslim.receiver.RememberReceiver;
import jp.co.solnevan.mtl.beslim.service.ResurrectionService;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.view.TimePickerDialogEx;

public class SettingActivity extends BaseActivity
implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Animation.AnimationListener, TimePickerDialogEx.OnTimeSetListener
, CustomKeyboardOKButtonCallback, CustomKeyboardMultiParamOKButtonCallback, CustomKeyboardCancelCallback
, CustomDialogFragment.CustomDialogListener
{ 
    /**
     * View id handed to setRecommendApp and matched in onClick to recognise recommended-app views;
     * the package name and install URL are read back from the tags on the tapped view.
     */
    private static final int APP2APP_VIEW_ID = 99999;
    private SettingViewManager viewManager;
	public static final String TAG = "SettingActivity";
	/**
	 * Slider width in density-independent units; onWindowFocusChanged multiplies it by the display
	 * density to get pixels.
	 */
	private final int SLIDER_BUTTON_WIDTH = 43;
	private final boolean SLIDER_BUTTON_ANIMATION = false;
	/**
	 * Fade length in milliseconds used by fadeIn and fadeOut.
	 */
	private final int ANIMATION_DURATION = 1000;
	/**
	 * Written by fadeIn and fadeOut and read in onAnimationEnd to decide whether
	 * viewManager.screen ends VISIBLE or GONE.
	 */
	private boolean isVisible;
	/**
	 * Taken from the launching intent in init; it is 0 when the extra is absent.
	 */
	private int callActivity;
	/**
	 * One-shot guard for onWindowFocusChanged, so goals, sliders and slider widths are filled once
	 * per init rather than on every focus change; init resets it to false, so a colour change
	 * fills the new views again.
	 */
	private boolean isWindowFocusChanged = false;
	/**
	 * Built in init for the current layout root and replaced by initCustomKeyboard on every focus
	 * gain; this activity is passed as each of its three callback arguments.
	 */
	private CustomKeyboardControler mCustomKeyboardControler;
	/**
	 * Unit system loaded once in init; "unit_stone" and "unit_metric" decide the keyboard mode in
	 * onClick and which weight and muscle views are shown.
	 */
	private String mUnitType;
	/**
	 * Export task kept so a negative or cancel answer on dialog 200 can flag it cancelled; it
	 * stays null until the first export starts.
	 */
	private ExportAsyncTask mExportAsyncTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Builds the colour-specific layout, view manager and keyboard; every other handler
	    // depends on the fields set there.
	    init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 小数点の記号設定
		CommonUtils.setDecimalPointFormat(getApplicationContext());
		
        // Download icons of the recommended apps are refreshed on every resume, not only when the
        // screen is first created.
        viewManager.recommendAppsSetDLIcon(this);
		
		// 音声入力の権限設定されていない場合
        if (CommonUtils.hasRecordAudioPermissions(getApplicationContext()) == false) {
        	if(Store.loadSettingVoice(this) == true){
        		if(viewManager != null && viewManager.slideButtonVoice != null){
        			viewManager.slideButtonVoice.setChecked(true, false);
        		}
        	}
        }
        
		// Firebase Analytics/GA記録(画面)
        FirebaseAnalyticsAccessor.sendScreenView(
                    "\u8a2d\u5b9a\u753b\u9762",
                "setting");
	}
	
	@Override
	protected void onPause() {
	    // Analytics custom dimensions for this screen are sent before super.onPause runs.
	    GaCustomDimensionsManager.settingScreen(this);
        super.onPause();
    }
	
	/**
	 * イベントリスナー
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids come from the layout resources, plus
		// APP2APP_VIEW_ID for the recommended-app views.
		switch(v.getId()) {
		//-----------------------------------------------------------------
		// 基本設定へ
		//-----------------------------------------------------------------
		case R.id.generalLayout:	
		    FirebaseAnalyticsAccessor.sendScreenView(
                    "\u57fa\u672c\u30c7\u30fc\u30bf\u8a2d\u5b9a",
                    "basic_information");
		    
			Intent intent = new Intent(this, GeneralSettingActivity.class);
			startActivity(intent);
			// This screen finishes when general settings opens, unlike the support branch below,
			// which keeps it on the back stack.
			finish();
			break;

		//-----------------------------------------------------------------
		// サポートへ
		//-----------------------------------------------------------------		
		case R.id.supportLayout:
		    FirebaseAnalyticsAccessor.sendScreenView(
                    "\u30b5\u30dd\u30fc\u30c8",
                "support");
		    
			Intent intentSupport = new Intent(this, SettingSupportActivity.class);
			startActivity(intentSupport);
			break;

		//-----------------------------------------------------------------
		// アラーム時刻変更時
		//-----------------------------------------------------------------
		case R.id.alert_layout:
			// The picker opens at the saved alert time, and the chosen time comes back through
			// onTimeSet.
			int hour = Store.loadSettingAlertTimeHour(this);
			int minute = Store.loadSettingAlertTimeMinute(this);
			viewManager.showTimePickerDialog(hour, minute);
			break;
		//-----------------------------------------------------------------
		// 音声入力ダイアログのOKボタン
		//-----------------------------------------------------------------
        case R.id.okVoiceButton:
            viewManager.voiceEnableDialog.dismiss();
            break;
        //-----------------------------------------------------------------
		// ダイアログのOKボタンを押下された場合
		//-----------------------------------------------------------------
		case R.id.exportInitOkButton:
            // The export count is increased before the task starts. The task gets this activity
            // and "UTF-8", and the public show methods below display its success or failure
            // dialog.
            Store.countUpExportCount(this);
			viewManager.dissmissExportDialog();
			mExportAsyncTask = new ExportAsyncTask(this, "UTF-8");
			// THREAD_POOL_EXECUTOR lets the export run in parallel instead of waiting behind other
			// AsyncTasks on the default serial executor.
			mExportAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			break;
		case R.id.exportErrorOkButton:
			viewManager.dissmissExportDialog();
			break;
		//-----------------------------------------------------------------
		// ダイアログのCANCELボタンを押下された場合
		//-----------------------------------------------------------------
		case R.id.exportInitCancelButton:
			viewManager.dissmissExportDialog();
			break;
		//-----------------------------------------------------------------
		// エクスポートへ
		//-----------------------------------------------------------------
		case R.id.exportLayout:
            // With storage permission granted, the export dialog opens in mode 0. Otherwise the
            // user is sent toward system settings when needsSettingsStoragePermissions says so, or
            // a runtime request is made, whose answer arrives in onRequestPermissionsResult.
            if (CommonUtils.hasStoragePermissions(getApplicationContext())) {
                viewManager.showExportDialog(0);
            } else {
                if (CommonUtils.needsSettingsStoragePermissions(SettingActivity.this)) {
                    String message = getResources().getString(R.string.popup_enable_permissions_storage_export)
                            + "\n\n" + getResources().getString(R.string.popup_enable_permissions_procedure);

                    // Dialog id 100 is answered in onCustomDialogPosiClick, and the final 200
                    // matches the storage branch of onActivityResult, which reopens the export
                    // dialog if permission was granted.
                    showPermissionSettingsDialog(SettingActivity.this,
                            100,
                            SettingActivity.TAG,
                            message,
                            200);
                } else {
                    CommonUtils.requestStoragePermissions(SettingActivity.this);
                }
            }
            break;
		//-----------------------------------------------------------------
		// インポートダイアログのOKボタン
		//-----------------------------------------------------------------
		case R.id.importInitOkButton:
			viewManager.dissmissImportDialog();
			break;
		//-----------------------------------------------------------------
		// インポートへ
		//-----------------------------------------------------------------
		case R.id.importLayout:
			viewManager.showImportDialog(0);	
			break;
		//-----------------------------------------------------------------
		// 体重目標値変更時
		//-----------------------------------------------------------------
		case R.id.goalWeightBase_imageView:
			// Slide buttons stay hidden while the keyboard is open; the OK, multi-param OK and
			// cancel callbacks all make them visible again.
			viewManager.setSlideButtonVisibility(View.INVISIBLE);
			// The second argument is the goal type (0 for weight), which returns as
			// directInputType or goalType. Mode 2 is the two-field stone entry answered by the
			// multi-param callback with keyboardType 2; every other unit system uses the
			// single-value mode 0.
			if (mUnitType.equals("unit_stone")) {
			    mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(0), 0, 2);
			} else {
			    mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(0), 0, 0);
			}
			break;
		//-----------------------------------------------------------------
		// 身長目標値変更時
		//-----------------------------------------------------------------
		case R.id.heightBase_imageView:
			viewManager.setSlideButtonVisibility(View.INVISIBLE);			
			// Height uses goal type 6, with mode 0 for metric units and mode 1 for all others.
			if (mUnitType.equals("unit_metric")) {
			    mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(6), 6, 0);
			} else {
			    mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(6), 6, 1);
			}
			break;
		//-----------------------------------------------------------------
		// 体脂肪率目標値変更時
		//-----------------------------------------------------------------
		case R.id.goalFatBase_imageView:
			viewManager.setSlideButtonVisibility(View.INVISIBLE);
			// Body fat uses goal type 2 and mode 0 in every unit system.
			mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(2), 2, 0);
			break;
		//-----------------------------------------------------------------
		// 筋肉量目標値変更時
		//-----------------------------------------------------------------			
		case R.id.goalMuscleBase_imageView:
			viewManager.setSlideButtonVisibility(View.INVISIBLE);
			if (mUnitType.equals("unit_stone")) {
				// In stone units, muscle uses the two-field mode 2 unless the muscle unit is
				// "percent". A percentage is a single number, so it falls back to mode 0 like the
				// other unit systems.
				if (!Store.loadMuscleUnit(getApplicationContext()).equals("percent")) {
	                mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(3), 3, 2);
	                } else {
	                    mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(3), 3, 0);
	                }
			} else {
                mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(3), 3, 0);
			}
			break;
		//-----------------------------------------------------------------
		// ウエスト目標値変更時
		//-----------------------------------------------------------------			
		case R.id.goalWaistBase_imageView:
			viewManager.setSlideButtonVisibility(View.INVISIBLE);
			// Waist (type 4) and water mass (type 7) always use mode 0.
			int unitType_cm = 0;
			mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(4), 4, unitType_cm);
			break;
		//-----------------------------------------------------------------
		// 水分値目標値変更時
		//-----------------------------------------------------------------			
		case R.id.goalWaterMassBase_imageView:
			viewManager.setSlideButtonVisibility(View.INVISIBLE);
			int unitType_l = 0;
			mCustomKeyboardControler.startEnterAnim(viewManager.getUnitString(7), 7, unitType_l);
			break;
		//-----------------------------------------------------------------
		// カラーの変更ボタン群
		//-----------------------------------------------------------------
		case R.id.radioColor01:
		case R.id.radioColor02:
		case R.id.radioColor03:
		case R.id.radioColor04:
		case R.id.radioColor05:
		case R.id.radioColor06:
		case R.id.radioColor07:
			// Unless the debug free-select flag is on, colours 06 and 07 are gated by a lock
			// state. While that state is 0, tapping one shows the present dialog with the current
			// combo count instead of changing colour.
			if(!FeatureConstants.Debug.isColorFreeSelectEnable(getApplicationContext())) {
				// 今現在のコンボ数を取得
	    		String recordedComboNum = getString(R.string.label_colorPresent_Recorded, Store.getColorPresentComboNum(this.getApplicationContext()));

	    		if (v.getId() == R.id.radioColor07 && Store.getBlueColorLockState(this.getApplicationContext()) == 0) {
	    			viewManager.setColorPresentDialogDialogText(getString(R.string.label_colorPresentDescriptionTitle),
	    					getString(R.string.label_colorPresentDescription_1_1),
	    					getString(R.string.label_colorPresentDescription_1_2),
	    					getString(R.string.label_colorPresentDescription_1_3),
					    	getResources().getColor(R.color.cl_skyBlueFont),
					    	recordedComboNum);
	    			viewManager.showColorPresentDialog();
	    			// This break leaves the outer case, so the already-selected check and
	    			// changeColor are skipped for a locked colour.
	    			break;
	    		}
	    		if (v.getId() == R.id.radioColor06 && Store.getRedColorLockState(this.getApplicationContext()) == 0) {
	    			viewManager.setColorPresentDialogDialogText(getString(R.string.label_colorPresentDescriptionTitle),
	    					getString(R.string.label_colorPresentDescription_2_1),
	    					getString(R.string.label_colorPresentDescription_2_2),
	    					getString(R.string.label_colorPresentDescription_2_3),
					    	getResources().getColor(R.color.cl_lightRedFont),
					    	recordedComboNum);
	    			viewManager.showColorPresentDialog();
	    			break;
	    		}
	    	}   
			// Maps the stored index 0 to 6 onto radioColor01 to radioColor07, so tapping the
			// active colour does not rebuild the screen. Each case breaks whether or not it
			// matched; for example, index 2 is compared only with radioColor03. A stored index
			// outside 0 to 6 leaves isDo true.
			boolean isDo = true;
			switch(Store.loadSettingColor(getApplicationContext())) {
			case 0:
				if(v.getId() == R.id.radioColor01) isDo = false; break;
			case 1:
				if(v.getId() == R.id.radioColor02) isDo = false; break;
			case 2:
				if(v.getId() == R.id.radioColor03) isDo = false; break;
			case 3:
				if(v.getId() == R.id.radioColor04) isDo = false; break;
			case 4:
				if(v.getId() == R.id.radioColor05) isDo = false; break;
			case 5:
				if(v.getId() == R.id.radioColor06) isDo = false; break;
			case 6:
				if(v.getId() == R.id.radioColor07) isDo = false; break;
			}
			if (isDo == true) {
				// The new colour is saved and the whole screen rebuilt inside changeColor.
				changeColor(v);
			}
	    	break;
	    //-----------------------------------------------------------------
	    // カラープレゼントダイアログのOKボタン
        //-----------------------------------------------------------------
        case R.id.colorPresentDialog_okButton:
            viewManager.dissmissColorPresentDialog();
            break;
        //-----------------------------------------------------------------
        // おすすめアプリ
        //-----------------------------------------------------------------
        case APP2APP_VIEW_ID:
		    // Both tags are read with string resource ids as keys; startApp accepts an empty
		    // install URL and then falls back to a market URI.
		    String packageName = (String) v.getTag(R.string.tag_app2app_package_name);
            String appInstallUrl = (String) v.getTag(R.string.tag_app2app_app_install_url);
		    startApp(packageName, appInstallUrl);
		    break;
        default:
            break;
        }
	}
	
	/**
	 * Mode 1 of the export dialog is success; failure uses mode 2 and also receives the result
	 * dto.
	 */
	public void showExportSuccessDialog() {
	    viewManager.showExportDialog(1);
	}
	public void showExportFailueDialog(ExportResultDto dto) {
	    viewManager.showExportDialog(2, dto);
    }

    private void init() {
		// Order matters: the layout must be set before the keyboard and view manager look up its
		// root view, and listeners are attached only after viewManager exists.
		mUnitType = Store.loadSettingUnit(getApplicationContext());
		
		// The extra is stored here only; 0 is used when the launching intent lacks it.
		callActivity = getIntent().getIntExtra("INTENT_KEY_SETTING_FROM_TYPE", 0);
		
		// Each colour index has its own layout, whose root id c0N_setting is passed to the
		// keyboard. Only indexes 0 to 6 have a case here.
		switch (Store.loadSettingColor(this)) {
		case 0:
			setContentView(R.layout.c01_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c01_setting)
                    , this, this, this, null);
			break;
		case 1:
			setContentView(R.layout.c02_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c02_setting)
			        , this, this, this, null);
			break;
		case 2:
			setContentView(R.layout.c03_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c03_setting)
			        , this, this, this, null);
			break;
		case 3:
			setContentView(R.layout.c04_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c04_setting)
			        , this, this, this, null);
			break;
		case 4:
			setContentView(R.layout.c05_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c05_setting)
			        , this, this, this, null);
			break;
		case 5:
			setContentView(R.layout.c06_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c06_setting)
			        , this, this, this, null);
			break;
		case 6:
			setContentView(R.layout.c07_setting_settingactivity);
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(), findViewById(R.id.c07_setting)
			        , this, this, this, null);
			break;
		}
		
		// Cleared so the next onWindowFocusChanged fills the views just inflated; this matters
		// when changeColor calls init on a running screen.
		isWindowFocusChanged = false;
		
		// Must follow setContentView, because the view manager is built from the layout root found
		// by id.
		getViewManager();
		// This activity is passed as the click listener, and APP2APP_VIEW_ID becomes the id that
		// onClick matches for recommended-app views.
		viewManager.setRecommendApp(this, this, APP2APP_VIEW_ID);
		setListeners();
		
		// The water-mass goal row is shown only while the water-mass setting is on; GONE also
		// frees its space in the layout.
		View waterGoalLayout = findViewById(R.id.goalWaterMassBase_layout);
		if(Store.loadSettingWatermass(getApplicationContext())) {
			waterGoalLayout.setVisibility(View.VISIBLE);
		} else {
			waterGoalLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 各UIが定義されているViewManagerを取得する
	 */
	private void getViewManager() {		
		// Uses the same colour-to-root mapping as init; an unexpected index falls back to the
		// first colour's root.
		switch(Store.loadSettingColor(this)) {
		case 0:
			viewManager = new SettingViewManager(this, findViewById(R.id.c01_setting)); 
			break;
		case 1:			
			viewManager = new SettingViewManager(this, findViewById(R.id.c02_setting));
			break;
		case 2:			
			viewManager = new SettingViewManager(this, findViewById(R.id.c03_setting));
			break;
		case 3:			
			viewManager = new SettingViewManager(this, findViewById(R.id.c04_setting));
			break;
		case 4:			
			viewManager = new SettingViewManager(this, findViewById(R.id.c05_setting));
			break;
		case 5:			
			viewManager = new SettingViewManager(this, findViewById(R.id.c06_setting));
			break;
		case 6:			
			viewManager = new SettingViewManager(this, findViewById(R.id.c07_setting));
			break;
		default:
			viewManager = new SettingViewManager(this, findViewById(R.id.c01_setting));
			break;
		}
	}
	/**
	 * リスナーをセットする
	 */
	protected void setListeners() {
		// Both listeners point at this activity, so every click and every slider change is routed
		// to onClick and onCheckedChanged.
		viewManager.setOnClickListener(getApplicationContext(), this);
		viewManager.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 体重目標値の表示をする
	 * @param isVisible　可視不可視
	 */
	private void setVisibleWeightText(boolean isVisible) {
		// With no goal, only the unset image shows. With a goal in stone units, the stone/pound
		// layout replaces the single text and unit label; for example, true with unit_stone leaves
		// only stoneWeightLayout visible.
		if (isVisible == true) {
			viewManager.weightUnsetImage.setVisibility(View.INVISIBLE);
			if (mUnitType.equals("unit_stone")) {
				viewManager.weightTextView.setVisibility(View.INVISIBLE);
				viewManager.weightUnitTextView.setVisibility(View.INVISIBLE);
				viewManager.stoneWeightLayout.setVisibility(View.VISIBLE);
			} else {
				viewManager.weightTextView.setVisibility(View.VISIBLE);
				viewManager.weightUnitTextView.setVisibility(View.VISIBLE);
				viewManager.stoneWeightLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			viewManager.weightUnsetImage.setVisibility(View.VISIBLE);
			viewManager.weightTextView.setVisibility(View.INVISIBLE);
			viewManager.weightUnitTextView.setVisibility(View.INVISIBLE);
			viewManager.stoneWeightLayout.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 体脂肪率目標値の表示をする
	 * @param isVisible　可視不可視
	 */
	private void setVisibleFatText(boolean isVisible) {
		// Body fat has no stone variant, so only the text, its unit and the unset image are
		// switched.
		if (isVisible == true) {
			viewManager.fatUnsetImage.setVisibility(View.INVISIBLE);
			viewManager.fatTextView.setVisibility(View.VISIBLE);
			viewManager.fatUnitTextView.setVisibility(View.VISIBLE);
		} else {
			viewManager.fatUnsetImage.setVisibility(View.VISIBLE);
			viewManager.fatTextView.setVisibility(View.INVISIBLE);
			viewManager.fatUnitTextView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 筋肉量目標値の表示をする
	 * @param isVisible　可視不可視
	 */
	private void setVisibleMuscleText(boolean isVisible) {
		// The stone/pound layout is used only for stone units with a muscle unit other than
		// "percent"; every other combination shows the single text and unit label.
		if (isVisible == true) {
			viewManager.muscleUnsetImage.setVisibility(View.INVISIBLE);
			if (mUnitType.equals("unit_stone")) {
				if (!Store.loadMuscleUnit(getApplicationContext()).equals("percent")) {
				    viewManager.muscleTextView.setVisibility(View.INVISIBLE);
	                viewManager.muscleUnitTextView.setVisibility(View.INVISIBLE);
	                viewManager.stoneMuscleLayout.setVisibility(View.VISIBLE);
	            } else {
	                viewManager.muscleTextView.setVisibility(View.VISIBLE);
	                viewManager.muscleUnitTextView.setVisibility(View.VISIBLE);
	                viewManager.stoneMuscleLayout.setVisibility(View.INVISIBLE);
	            }
			} else {
				viewManager.muscleTextView.setVisibility(View.VISIBLE);
                viewManager.muscleUnitTextView.setVisibility(View.VISIBLE);
                viewManager.stoneMuscleLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			viewManager.muscleUnsetImage.setVisibility(View.VISIBLE);
			viewManager.muscleTextView.setVisibility(View.INVISIBLE);
			viewManager.muscleUnitTextView.setVisibility(View.INVISIBLE);
			viewManager.stoneMuscleLayout.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * ウエスト目標値の表示をする
	 * @param isVisible　可視不可視
	 */
	private void setVisibleWaistText(boolean isVisible) {
		// Same pattern as body fat: a goal shows text and unit, and no goal shows the unset image.
		if (isVisible == true) {
			viewManager.waistUnsetImage.setVisibility(View.INVISIBLE);
			viewManager.waistTextView.setVisibility(View.VISIBLE);
			viewManager.waistUnitTextView.setVisibility(View.VISIBLE);
		} else {
			viewManager.waistUnsetImage.setVisibility(View.VISIBLE);
			viewManager.waistTextView.setVisibility(View.INVISIBLE);
			viewManager.waistUnitTextView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 水分量目標値の表示をする
	 * @param isVisible　可視不可視
	 */
	private void setVisibleWaterMassText(boolean isVisible) {
		// Same pattern for water mass; whether its whole row is present is decided in init from
		// the water-mass setting.
		if (isVisible == true) {
			viewManager.watermassUnsetImage.setVisibility(View.INVISIBLE);
			viewManager.watermassTextView.setVisibility(View.VISIBLE);
			viewManager.watermassUnitTextView.setVisibility(View.VISIBLE);
		} else {
			viewManager.watermassUnsetImage.setVisibility(View.VISIBLE);
			viewManager.watermassTextView.setVisibility(View.INVISIBLE);
			viewManager.watermassUnitTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ウィンドウフォーカス取得時
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once per init. Weight is converted for display with type 0, and its decimal
		// separator is adjusted to the stored decimal-point type; in stone units the pound value
		// is split into stone and remainder-pound texts instead.
		if (isWindowFocusChanged == false) {
			viewManager.setColorButtonDrawable(this.getApplicationContext());
			String goalWeight = Store.loadSettingWeightGoal(this.getApplicationContext(), true);
			if(!goalWeight.equals("")) {
				goalWeight = CommonUtils.getUserDataToDisplayString(getApplicationContext(), goalWeight, 0);
				String displayGoalWeight = CommonUtils.getDecimalPointComma2Period(goalWeight, Store.loadDecimalPointType(getApplicationContext()));
				if (mUnitType.equals("unit_stone")) {
					viewManager.stoneWeightTextView.setText(CommonUtils.getPoundToStoneString(displayGoalWeight));
			        viewManager.stonePoundWeightTextView.setText(CommonUtils.getPoundToRemainderStonePoundString(displayGoalWeight));
				} else {
				    viewManager.weightTextView.setText(displayGoalWeight);
				}
			}
			// An empty stored goal means unset, so the unset image is shown in place of the text.
			setVisibleWeightText(!(goalWeight.equals("")));
			
			
			String fatGoal = Store.loadSettingFatGoal(this);
			// Conversion happens only for a non-empty value, but the separator adjustment and
			// setText still run on an empty string before the view is switched to unset.
			if(!TextUtils.isEmpty(fatGoal)){
				fatGoal = CommonUtils.getUserDataToDisplayString(getApplicationContext(), fatGoal ,2);
			}
			String displayfatGoal = CommonUtils.getDecimalPointComma2Period(fatGoal, Store.loadDecimalPointType(getApplicationContext()));
			viewManager.fatTextView.setText(displayfatGoal);
			setVisibleFatText(!(fatGoal.equals("")));
			
			String muscleGoal = Store.loadSettingMuscleGoal(this);
			// Muscle follows the weight pattern: stone and remainder-pound texts only when the
			// unit system is stone and the muscle unit is not "percent".
			if(!muscleGoal.equals("")) {
	            muscleGoal = CommonUtils.getUserDataToDisplayString(getApplicationContext(), muscleGoal ,3);
	            String displaymuscleGoal = CommonUtils.getDecimalPointComma2Period(muscleGoal, Store.loadDecimalPointType(getApplicationContext()));
				if (mUnitType.equals("unit_stone")) {
				    if (!Store.loadMuscleUnit(getApplicationContext()).equals("percent")) {
	                    viewManager.stoneMuscleTextView.setText(CommonUtils.getPoundToStoneString(displaymuscleGoal));
	                    viewManager.stonePoundMuscleTextView.setText(CommonUtils.getPoundToRemainderStonePoundString(displaymuscleGoal));
				    } else {
	                    viewManager.muscleTextView.setText(displaymuscleGoal);
	                }
	            } else {
	                viewManager.muscleTextView.setText(displaymuscleGoal);
	            }
			}
			setVisibleMuscleText(!(muscleGoal.equals("")));
			
			String waistGoal = Store.loadSettingWaistGoal(this);
			// Waist text is set only when a goal exists; otherwise the text view keeps its layout
			// value and is hidden.
			if(!waistGoal.equals("")) {
				waistGoal = CommonUtils.getUserDataToDisplayString(getApplicationContext(), waistGoal ,4);
			    String displaywaistGoal = CommonUtils.getDecimalPointComma2Period(waistGoal, Store.loadDecimalPointType(getApplicationContext()));
				viewManager.waistTextView.setText(displaywaistGoal);
			}
			setVisibleWaistText(!(waistGoal.equals("")));
			
			
			// Water mass skips getUserDataToDisplayString and gets only the decimal separator
			// adjustment.
			String watermassGoal = Store.loadExtraSetting_WaterMassGoal(this);
			String displayWatermassGoal = CommonUtils.getDecimalPointComma2Period(watermassGoal, Store.loadDecimalPointType(getApplicationContext()));
			viewManager.watermassTextView.setText(displayWatermassGoal);
			setVisibleWaterMassText(!(watermassGoal.equals("")));
			
			// 時刻設定
			int hour = Store.loadSettingAlertTimeHour(this);
			int minute = Store.loadSettingAlertTimeMinute(this);
			// The alert label reflects the saved hour and minute, the same values the time picker
			// opens with.
			viewManager.updateAlertTimeTextView(hour, minute);
			
			// スライドボタン設定
			viewManager.slideButtonLock.setChecked(!Store.loadSettingPasswordLock(this), false);
			// Each slider is checked when its stored setting is false, so checked means off
			// throughout this class; onCheckedChanged saves the inverse of the checked state.
			viewManager.slideButtonAlert.setChecked(!Store.loadSettingAlert(this), false);
			viewManager.slideButtonVoice.setChecked(!Store.loadSettingVoice(this), false);
			viewManager.slideButtonAutoInput.setChecked(!Store.loadSettingAutoInput(this), false);

			// スライドバー長さ設定
			DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
			// Converts the width to pixels; for example, density 3.0 gives 129 and density 1.5
			// gives 64.5, which intValue truncates to 64.
			Float w = (displayMetrics.density * SLIDER_BUTTON_WIDTH); 

			int w2 = w.intValue();
			viewManager.slideButtonLock			.setSliderWidth(w2);
			viewManager.slideButtonAlert		.setSliderWidth(w2);
			viewManager.slideButtonVoice		.setSliderWidth(w2);
			viewManager.slideButtonAutoInput	.setSliderWidth(w2);

			// Layout is requested again so the new slider widths take effect.
			viewManager.slideButtonLock			.requestLayout();
			viewManager.slideButtonAlert		.requestLayout();
			viewManager.slideButtonVoice		.requestLayout();
			viewManager.slideButtonAutoInput	.requestLayout();
				
			// Set only after every view is filled, so later focus changes skip the whole block.
			isWindowFocusChanged = true;
		}
		
		super.onWindowFocusChanged(hasFocus);
		
		// The keyboard is rebuilt on every focus gain against the current colour's root, replacing
		// the instance created in init.
		if (hasFocus) {
			initCustomKeyboard();
		}
	}
	
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Starts as the checked state and is inverted in each branch before saving, because
    	// checked means the setting is off.
    	boolean isSaved = isChecked;
    	switch (buttonView.getId() ) {
    		//-------------------------------------------------------------
    		// パスワードロックに関する設定
    		//-------------------------------------------------------------
    		case R.id.slide_button_lock:
    			// Switching the lock off saves false at once. Switching it on while it is stored
    			// as off opens the passcode screen and finishes this one without saving here;
    			// onActivityResult re-syncs the slider from the stored value.
    			if(isChecked){
    				isSaved = !isSaved;
    				Store.saveSettingPasswordLock(this, isSaved);
    			} else {
    				if(Store.loadSettingPasswordLock(this) == false){
    					startActivityForResult(new Intent(SettingActivity.this ,SettingPassCodeActivity.class) ,0 );
    					finish();
    				}
    			}
    			break;
    		//-------------------------------------------------------------
    		// リマインダーに関する設定
    		//-------------------------------------------------------------
    		case R.id.slide_button_alert:
    			// リマインダ表示ON/OFF
    			isSaved = !isSaved;
    			// The saved value is the inverse of the slider. Off cancels the remember service
    			// and starts the resurrection service, and on does the opposite.
    			Store.saveSettingAlert(this, isSaved);

    			// リマインダ有効/無効サービスの動作制御
    			if(isChecked == true) {
    				RememberReceiver.cancelRememberService(getApplicationContext());
    				ResurrectionService.startResurrectionService(getApplicationContext());
    			} else {
    				RememberReceiver.startRememberService(getApplicationContext());
    				ResurrectionService.cancelResurrectionService(getApplicationContext());
    			}
    			break;
    		//-------------------------------------------------------------
    		// 音声入力に関する設定
    		//-------------------------------------------------------------
    		case R.id.slide_button_voice:
                // 音声入力の権限設定されている場合
                if (CommonUtils.hasRecordAudioPermissions(getApplicationContext()) == true) {
                    if (isChecked == false) {
                        if (Store.loadSettingVoice(this) == false) {
                            viewManager.voiceEnableDialog.show();
                        }
                    }
                } else {
                    // 音声入力の権限設定されていない場合
                    if (isChecked == false) { // スライドを右に移動(ON)させた場合
                        if (CommonUtils.needsSettingsRecordAudioPermissions(SettingActivity.this)) {
                            String message = getResources().getString(R.string.popup_enable_permissions_microphone)
                                    + "\n\n" + getResources().getString(R.string.popup_enable_permissions_procedure);

                            showPermissionSettingsDialog(SettingActivity.this,
                                    100,
                                    SettingActivity.TAG,
                                    message,
                                    100);
                        } else {
                            CommonUtils.requestRecordAudioPermissions(SettingActivity.this);
                        }
                    }
                }
                // Saved even when permission is still missing. A later refusal only resets the
                // slider, through onRequestPermissionsResult or onNegaOrCancelClick.
                Store.saveSettingVoice(this, !isSaved);
    			break;
    			//-------------------------------------------------------------
        		// 自動計測に関する設定
        		//-------------------------------------------------------------
    		case R.id.slide_button_autoInput:
    			// Auto input stores the inverse of the slider like the other settings.
    			isSaved = !isSaved;
    			Store.saveSettingAutoInput(this, isSaved);
    			break;
    	}
    }
    
    /**
     * ActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        
        //ロックの解除設定によりスライドボタンを調整
        viewManager.slideButtonLock.setChecked(!(Store.loadSettingPasswordLock(this)), false);
        // The lock slider is re-synced with the stored lock setting for every request code, before
        // super and the switch run.
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Code 100 returns from system settings for the microphone and code 200 for storage. Each
        // reacts only if the permission is now granted: voice shows its dialog when the setting is
        // on, and storage opens the export dialog.
        switch (requestCode) {
            // 音声権限
            case 100:
                // 音声入力の権限設定されている場合
                if (CommonUtils.hasRecordAudioPermissions(getApplicationContext()) == true) {
                    // 設定「ON」の場合
                    if (Store.loadSettingVoice(this) == true) {
                        // 音声入力ポップアップ表示
                        viewManager.voiceEnableDialog.show();
                    }
                }
                break;
            // 書き込み権限
            case 200:
                if (CommonUtils.hasStoragePermissions(getApplicationContext()) == true) {
                    viewManager.showExportDialog(0);
                }

                break;
        }
    }
	
	/**
	 * 表示アニメーション
	 * @param view　アニメーションするView
	 */
	@SuppressWarnings("unused")
	private void fadeIn(View view) {
		// The view is set invisible and the animation fills before, so it starts from alpha 0. The
		// listener lets onAnimationEnd apply the final visibility, because fill-after is off.
		isVisible = true;
		view.setVisibility(View.INVISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(false);
		animation.setFillBefore(true);
		animation.setAnimationListener(this);
		view.startAnimation(animation);
	}


	/**
	 * 非表示アニメーション
	 * @param view　アニメーションするView
	 */
	private void fadeOut(View view) {
		// Used after a colour change on viewManager.screen. When it ends, onAnimationEnd sees
		// isVisible false and sets the screen GONE.
		isVisible = false;
		view.setVisibility(View.INVISIBLE);
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(false);
		animation.setFillBefore(true);
		animation.setAnimationListener(this);
		view.startAnimation(animation);
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// Always acts on viewManager.screen, whichever view was animated.
		if(isVisible){
			viewManager.screen.setVisibility(View.VISIBLE);
		} else {
			viewManager.screen.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the custom keyboard if it is open, otherwise it goes to the input screen;
		// both paths consume the key by returning true.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mCustomKeyboardControler.isVisible()) {
				mCustomKeyboardControler.startExitAnim();
			} else {
				goInputScreen();
			}	
			return true;
		}
		// Other keys are passed to super, but false is returned regardless of what super answers.
		super.onKeyDown(keyCode, event);
		return false;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		// The label is updated, both fields are saved, and the remember service is started again
		// so it reads the new time.
		viewManager.updateAlertTimeTextView(hourOfDay, minuteOfHour);
		
		Store.saveSettingAlertTimeHour(this, hourOfDay);
		Store.saveSettingAlertTimeMinute(this, minuteOfHour);

		RememberReceiver.startRememberService(getApplicationContext());

	}

    @Override
    public void onCustomKeyboardMultiParamOKPressCallback(int keyboardType, String p1, String p2, int goalType) {
	    // Only keyboardType 2, the two-field stone entry, is handled here. The stone and pound
	    // texts are converted to one pound value; goalType 0 updates weight and 3 updates muscle,
	    // and a null or "0.0" result clears that goal.
	    viewManager.setSlideButtonVisibility(View.VISIBLE);
		if (keyboardType == 2) {
			ParamInputResultData paramData = CommonUtils.getCombertStoneToPoundData(p1, p2, goalType);
			if (paramData.inputDataStr != null && !paramData.inputDataStr.equals("0.0")) {
				if (goalType == 0) {
					Store.saveSettingWeightGoal(getApplicationContext(), paramData.inputDataStr);
					// The goal is read back from Store after saving, and that stored pound value
					// is what gets split into stone and remainder-pound texts.
					String weightGoal = Store.loadSettingWeightGoal(this.getApplicationContext(), true);
					viewManager.stoneWeightTextView.setText(CommonUtils.getPoundToStoneString(weightGoal));
			        viewManager.stonePoundWeightTextView.setText(CommonUtils.getPoundToRemainderStonePoundString(weightGoal));
					setVisibleWeightText(true);
				} else if (goalType == 3) {
					Store.saveSettingMuscleGoal(getApplicationContext(), paramData.inputDataStr);
					String goalMuscle = Store.loadSettingMuscleGoal(getApplicationContext());
					viewManager.stoneMuscleTextView.setText(CommonUtils.getPoundToStoneString(goalMuscle));
					viewManager.stonePoundMuscleTextView.setText(CommonUtils.getPoundToRemainderStonePoundString(goalMuscle));
					setVisibleMuscleText(true);
				}
			} else {
				if (goalType == 0) {
					Store.saveSettingWeightGoal(this, "");
					setVisibleWeightText(false);
				} else if (goalType == 3) {
					Store.saveSettingMuscleGoal(this, "");
					setVisibleMuscleText(false);
				}
			}
		}
    }
	
	@Override
	public void onCustomKeyboardOKPress(String displayInputData, int s) {
	    viewManager.setSlideButtonVisibility(View.VISIBLE);
	
    // The typed text is converted using type s, and the returned directInputType picks the goal: 0
    // weight, 2 fat, 3 muscle, 4 waist, 7 water mass. The comparison is on text, so only the exact
    // string "0.0" counts as zero and clears the goal.
    ParamInputResultData paramData = CommonUtils.getDirectInputValueToParamValue(this.getApplicationContext(), displayInputData, s);

	if (paramData.inputDataStr == null || paramData.inputDataStr.equals("0.0")) {
		switch (paramData.directInputType) {
		case 0:
			setVisibleWeightText(false);
			Store.saveSettingWeightGoal(this, "");
			break;
		case 2:
			setVisibleFatText(false);
			Store.saveSettingFatGoal(this, "");
			break;
		case 3:
			setVisibleMuscleText(false);
			Store.saveSettingMuscleGoal(this, "");
			break;
		case 4:
			setVisibleWaistText(false);
			Store.saveSettingWaistGoal(this, "");
			break;
		case 7:
			setVisibleWaterMassText(false);
			Store.saveExtraSetting_WaterMassGoal(this, "");
			break;
    	}
    } else {
		try {
			// A value that does not parse as a double is dropped silently; the slide buttons were
			// already shown again above.
			Double.parseDouble(paramData.inputDataStr);
		} catch (Exception e) {
			return;
		}
    	// The display text gets the locale decimal separator, while Store keeps the unconverted
    	// inputDataStr.
    	String dataStr = CommonUtils.getDecimalPointComma2Period(paramData.inputDataStr, Store.loadDecimalPointType(getApplicationContext()));
    	String displayData = "";
		
    	switch (paramData.directInputType) {
		case 0:
			displayData = dataStr;
			viewManager.weightTextView.setText(displayData);
			setVisibleWeightText(true);
			Store.saveSettingWeightGoal(this, paramData.inputDataStr);
			break;
		case 2:
			displayData = dataStr;
			viewManager.fatTextView.setText(displayData);
			setVisibleFatText(true);
			Store.saveSettingFatGoal(this, paramData.inputDataStr);
			break;
		case 3:
			displayData = dataStr;
			viewManager.muscleTextView.setText(displayData);
			setVisibleMuscleText(true);
			Store.saveSettingMuscleGoal(this, paramData.inputDataStr);
			break;
		case 4:
			displayData = dataStr;
			viewManager.waistTextView.setText(displayData);
			setVisibleWaistText(true);
			Store.saveSettingWaistGoal(this, paramData.inputDataStr);
			break;
		case 7:
			displayData = dataStr;
			viewManager.watermassTextView.setText(displayData);
			setVisibleWaterMassText(true);
			Store.saveExtraSetting_WaterMassGoal(this, paramData.inputDataStr);
			break;
    	}
	}
    }

    @Override
    public void onCustomKeyboardCanceled() {
        // Cancelling only brings the slide buttons back; no stored goal changes.
        viewManager.setSlideButtonVisibility(View.VISIBLE);
    }
	
	/**
	 * 入力画面に遷移する
	 */
	private void goInputScreen() {
		// The input screen is opened with a flag of 1 in its recover-current-day extra, and this
		// screen finishes, so back does not return here.
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("INTENT_KEY_INPUT_RECOVER_CURRENTDAY", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * リソース解放メソッド
	 */
	private void memClear() {
		// Hides the keyboard, releases and nulls the view manager, then cleans the view tree under
		// the current colour's root. It must run while the old colour index is still stored,
		// because that index chooses the root.
		mCustomKeyboardControler.invisible();
		
		viewManager.release();		
		viewManager = null;
		switch(Store.loadSettingColor(this)){
		case 0:
			cleanupView(findViewById(R.id.c01_setting));
			break;
		case 1:			
			cleanupView(findViewById(R.id.c02_setting));
			break;
		case 2:			
			cleanupView(findViewById(R.id.c03_setting));
			break;
		case 3:			
			cleanupView(findViewById(R.id.c04_setting));
			break;
		case 4:			
			cleanupView(findViewById(R.id.c05_setting));
			break;
		case 5:			
			cleanupView(findViewById(R.id.c06_setting));
			break;
		case 6:			
			cleanupView(findViewById(R.id.c07_setting));
			break;
		}
		
		// GCの呼び出し
		System.gc();
	}

	@Override
	public void onDestroy() {
		// super.onDestroy runs first, and memClear frees the views afterwards.
		super.onDestroy();
		// メモリクリア
		memClear();
	}
	
	/**
	 * カラー変更
	 * @param v 押下View
	 */
	private void changeColor(View v){
		// ①　メモリーの解放
		memClear();

		// ②　カラーの変更
		switch( v.getId() ) {
		// memClear above already used the old index to find the root to clean, so the new index is
		// saved only now; radioColor01 to radioColor07 map to 0 to 6.
		case R.id.radioColor01:
			Store.saveSettingColor(this, 0);
			break;
		case R.id.radioColor02:
			Store.saveSettingColor(this, 1);
			break;
		case R.id.radioColor03:
			Store.saveSettingColor(this, 2);
			break;
		case R.id.radioColor04:
			Store.saveSettingColor(this, 3);
			break;
		case R.id.radioColor05:
			Store.saveSettingColor(this, 4);
			break;
		case R.id.radioColor06:
			Store.saveSettingColor(this, 5);
			break;
		case R.id.radioColor07:
			Store.saveSettingColor(this, 6);
			break;
			}

		// Runs after the new index is saved and before init reads it to inflate the matching
		// layout.
		setColors();

		// ③　アプリ再構築、カラーの再セット
		init();

		// ボタンアクション
		onWindowFocusChanged(true);
		// init reset the focus flag, so the direct onWindowFocusChanged(true) call fills the new
		// views and rebuilds the keyboard. fadeOut then animates the screen overlay and leaves it
		// GONE.
		fadeOut(viewManager.screen);

		// The rebuilt recommended-app views need their download icons set again.
		viewManager.recommendAppsSetDLIcon(this);
	}
	
	/**
	 * Same mapping as init, with no default case, so an index outside 0 to 6 keeps the previous
	 * controller.
	 */
	private void initCustomKeyboard() {
		switch (Store.loadSettingColor(this)) {
		case 0:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c01_setting)
                    , this, this, this, null);
			break;
		case 1:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c02_setting)
                    , this, this, this, null);
			break;
		case 2:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c03_setting)
                    , this, this, this, null);
			break;
		case 3:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c04_setting)
                    , this, this, this, null);
			break;
		case 4:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c05_setting)
                    , this, this, this, null);
			break;
		case 5:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c06_setting)
                    , this, this, this, null);
			break;
		case 6:
			mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext()
			        , findViewById(R.id.c07_setting)
                    , this, this, this, null);
			break;
		}
		

	}
	
	/**
	 * First looks for an installed activity in the package and launches it by class name. Failing
	 * that, it opens the install URL in a browser when one is given; otherwise it opens a market
	 * URI for the package.
	 */
	private void startApp(String packageName, String appInstallUrl) {
	    Intent intent = new Intent();
	    intent.setPackage(packageName);
	    List<ResolveInfo> packageList = getPackageManager().queryIntentActivities(intent, 0);
	    String name = null, pname = null;
	    if(packageList != null){
	        for(ResolveInfo info: packageList){
	            // The first entry with a matching package name wins, and the loop stops there.
	            if(packageName.equals(info.activityInfo.packageName)){
	                name = info.activityInfo.name;
	                pname = info.activityInfo.packageName;
	                break;
	            }
	        }
	    }
	    
	    if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pname)) {
	        intent.setClassName(pname, name);
	    } else {
	        if (!TextUtils.isEmpty(appInstallUrl)) {
	            openBrowser(getApplicationContext(), appInstallUrl);
	            return;
	        }
	        
            Uri uri = Uri.parse(String.format("market://details?id=%s&referrer=RecStyle", packageName));
            Intent market = new Intent(Intent.ACTION_VIEW, uri);
            intent = market;
	    }
        // Set on whichever intent is launched, either the installed app or the market view.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);	    
	}
    /**
     * Static so it can be called with any Context; startApp passes the application context, which
     * is why FLAG_ACTIVITY_NEW_TASK is needed to start an activity.
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The stock browser is tried first. If it is absent, ActivityNotFoundException
            // triggers the fallback. If that package is missing too, nothing is opened.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(intent);
        } catch (ActivityNotFoundException aex) {
            // No stock browser found; fall back to Chrome.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Neither browser is available.
            }
        }
    }
    
    /* (non-Javadoc)
     * 権限取得のコールバック
     * 
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], final int[] grantResults) {
        // Code 1 handles the microphone result and code 2 the storage result; any other code goes
        // to super. An empty grantResults, as when the request is interrupted, is treated as a
        // denial.
        switch (requestCode) {
            case 1: {
                // The reaction is posted 100 ms later on this thread's looper instead of running
                // inside the callback. A denial sets the voice slider back to checked, which means
                // off.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // アラート表示
                            viewManager.voiceEnableDialog.show();
                        } else {
                            // オフにする。
                            viewManager.slideButtonVoice.setChecked(true, false);
                            viewManager.slideButtonVoice.requestLayout();
                        }
                    }
                }, 100);
                // 設定保存
                TempPrefManager.setRequestRecordAudioPermissionsFirstTime(getApplicationContext(), true);
                // The first-time flag is set whatever the answer, presumably so
                // needsSettingsRecordAudioPermissions can steer later attempts toward system
                // settings.
                break;
            }
            case 2: {
                // After a grant the export dialog opens in mode 0, the same as a direct tap on
                // export.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // エクスポートダイアログ表示
                            viewManager.showExportDialog(0);
                        }
                    }
                }, 100);
                // 設定保存
                TempPrefManager.setRequestStoragePermissionsFirstTime(getApplicationContext(), true);
                // Storage gets the same first-time flag treatment as the microphone.
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * キャンセルボタンを押した時の共通処理
     */
    private void onNegaOrCancelClick(CustomDialogDto dto) {
        // Value 100 in int_param_01 marks the voice-enable request; the slider is reset to off
        // after 100 ms. The stored voice setting is not touched here, and other values do nothing.
        switch(dto.int_param_01) {
        case 100: // 設定画面より音声入力を有効にする
            // オフにする。
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    viewManager.slideButtonVoice.setChecked(true, false);
                    viewManager.slideButtonVoice.requestLayout();
                }
            }, 100);
            break;
        }

    }

    /* (非 Javadoc)
     * ダイアログのポジティブボタン押下時
     * @see jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment.CustomDialogListener#onCustomDialogPosiClick(jp.co.solnevan.mtl.beslim.data.CustomDialogDto)
     */
    @Override
    public void onCustomDialogPosiClick(CustomDialogDto dto) {
        // Dialog 100 is the permission-settings dialog, and int_param_01 carries the request code
        // that onActivityResult later matches as 100 or 200.
        switch(dto.dialog_id) {
        case 100:
            int requestCode = dto.int_param_01;
            startGoToSettings(requestCode);
            break;
        }
    }

    /* (非 Javadoc)
     * ダイアログのネガティブボタン押下時
     * @see jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment.CustomDialogListener#onCustomDialogNegaClick(jp.co.solnevan.mtl.beslim.data.CustomDialogDto)
     */
    @Override
    public void onCustomDialogNegaClick(CustomDialogDto dto) {
        // Dialog 100 resets the voice slider through onNegaOrCancelClick. Dialog 200 flags a
        // running export as cancelled, and does nothing if no export has started.
        switch(dto.dialog_id) {
        case 100:
            onNegaOrCancelClick(dto);
            break;
        case 200:
            // キャンセルする。
            if(mExportAsyncTask != null) {
                mExportAsyncTask.setIsCancelled(true);
            }
            break;
        default:
            break;
        }
    }

    /* (非 Javadoc)
     * ダイアログのキャンセル時
     * @see jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment.CustomDialogListener#onCustomDialogCancel(jp.co.solnevan.mtl.beslim.data.CustomDialogDto)
     */
    @Override
    public void onCustomDialogCancel(CustomDialogDto dto) {
        // A dismissed dialog is handled exactly like a negative answer, so both paths give the
        // same result.
        switch(dto.dialog_id) {
        case 100:
            onNegaOrCancelClick(dto);
            break;
        case 200:
            // キャンセルする。
            if(mExportAsyncTask != null) {
                mExportAsyncTask.setIsCancelled(true);
            }
            break;
        default:
            break;
        }
    }
}
