/*
 * Looks up the settings screen's widgets and builds its dialogs once in the constructor, then lets
 * the owning activity drive them. The caller hands in one shared click listener and one
 * checked-change listener, and calls methods here to show or dismiss the export, import, color and
 * time-picker dialogs and to restyle controls from the theme number stored through Store. The
 * recommended-app list is built in two passes: setRecommendApp inflates one row per app that
 * passes the gender filter, and recommendAppsSetDLIcon later walks the container's children in the
 * same filtered order to hide the download icon of installed apps. release unhooks listeners and
 * nulls the view fields, so it has to be the last call.
 */
package jp.co.solnevan.mtl.beslim.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.dialog.ColorPresentDialogViews;
import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseRecommendAppDto;
import jp.co.solnevan.mtl.beslim.model.api.response.ExportResultDto;
import jp.co.solnevan.mtl.beslim.model.api.response.RecommendAppDto;
import jp.co.solnevan.mtl.beslim.util.UnitStrings;
import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;
import jp.co.solnevan.mtl.beslim.view.TimePickerDialogEx;

import calvizo.core.util.StringUtil;
import calvizo.core.view.SlideButton;

/**
 * Adds no event logic of its own beyond view lookup and styling; every event goes to the listeners
 * the caller passes in, which must tell controls apart by view id or by the button passed back.
 */
public class SettingViewManager {

	/** 各種UI要素 */
	ImageView weightImageView;
	ImageView fatImageView;
	ImageView muscleImageView;
	ImageView waistImageView;
	ImageView watermassImageView;
	RelativeLayout alert_layout;
	TextView weightTextView;
	TextView weightUnitTextView;
	/**
	 * Stone display views for weight and muscle are looked up in the constructor but never written
	 * by this class; they are only nulled in release.
	 */
	View stoneWeightLayout;
	TextView stoneWeightTextView;
	TextView stonePoundWeightTextView;
	TextView fatTextView;
	TextView fatUnitTextView;
	TextView muscleTextView;
	TextView muscleUnitTextView;
	View stoneMuscleLayout;
	TextView stoneMuscleTextView;
	TextView stonePoundMuscleTextView;

	TextView waistTextView;
	TextView waistUnitTextView;
	TextView watermassTextView;
	TextView watermassUnitTextView;
	TextView alertTimeTextView;
	TextView weightUnsetImage;
	TextView fatUnsetImage;
	TextView muscleUnsetImage;
	TextView waistUnsetImage;
	TextView watermassUnsetImage;
	SlideButton slideButtonLock;
	SlideButton slideButtonAlert;
	SlideButton slideButtonVoice;
	SlideButton slideButtonAutoInput;
	LinearLayout screen;
	/**
	 * Built once in the constructor and reused; showExportDialog switches which inner panel is
	 * visible on each show.
	 */
	ExportDialogViews exportDialogViews;
	ImportDialogViews importDialogViews;
	View voiceEnableDialogView;
	CustamAlertDialog voiceEnableDialog;
	ImageButton voiceOkButton;
	/**
	 * Its texts are filled by setColorPresentDialogDialogText, which should run before
	 * showColorPresentDialog displays the dialog.
	 */
	ColorPresentDialogViews mColorPresentDialogViews;
	/**
	 * One instance serves every alarm edit; showTimePickerDialog moves its time before each show.
	 */
	private TimePickerDialogEx timePickerDialog;

	/** 画面内単位表記文字列 */
	private UnitStrings mUnitStrings;
	RelativeLayout generalLayout;
	RelativeLayout exportLayout;
	RelativeLayout importLayout;
	RelativeLayout supportLayout;
	private Resources mResources;
	Button colorSelectButton_01;
	Button colorSelectButton_02;
	Button colorSelectButton_03;
	Button colorSelectButton_04;
	Button colorSelectButton_05;
	Button colorSelectButton_06;
	Button colorSelectButton_07;
	ImageView goalDescriptionImageView;
	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param rootView
	 */
	public SettingViewManager(SettingActivity activity, View rootView) {

		// 単位の文字列
		mUnitStrings = new UnitStrings(activity.getApplicationContext());
		// Kept so setExportDialogErrorMessage can resolve its error strings.
		mResources = activity.getApplicationContext().getResources();

		// Settings用: ボタン
		weightImageView = (ImageView)rootView.findViewById(R.id.goalWeightBase_imageView);
		fatImageView = (ImageView)rootView.findViewById(R.id.goalFatBase_imageView);
		muscleImageView = (ImageView)rootView.findViewById(R.id.goalMuscleBase_imageView);
		waistImageView = (ImageView)rootView.findViewById(R.id.goalWaistBase_imageView);
		watermassImageView = (ImageView)rootView.findViewById(R.id.goalWaterMassBase_imageView);
		alert_layout = (RelativeLayout)rootView.findViewById(R.id.alert_layout);
		weightTextView = (TextView)rootView.findViewById(R.id.weightTextView);
		weightUnitTextView = (TextView)rootView.findViewById(R.id.weightUnitTextView);
		stoneWeightLayout = rootView.findViewById(R.id.weightgoalStoneLayout);
		stoneWeightTextView = (TextView)rootView.findViewById(R.id.weightgoal_stone_textView);
		stonePoundWeightTextView = (TextView)rootView.findViewById(R.id.weightgoal_stonePound_textView);
		fatTextView = (TextView)rootView.findViewById(R.id.fatTextView);
		fatUnitTextView = (TextView)rootView.findViewById(R.id.fatUnitTextView);
		muscleTextView = (TextView)rootView.findViewById(R.id.muscleTextView);
		muscleUnitTextView = (TextView)rootView.findViewById(R.id.muscleUnitTextView);
		stoneMuscleLayout = rootView.findViewById(R.id.musclegoalStoneLayout);
		stoneMuscleTextView = (TextView)rootView.findViewById(R.id.musclegoal_stone_textView);
		stonePoundMuscleTextView = (TextView)rootView.findViewById(R.id.musclegoal_stonePound_textView);

		waistTextView = (TextView)rootView.findViewById(R.id.waistTextView);
		waistUnitTextView = (TextView)rootView.findViewById(R.id.waistUnitTextView);
		watermassTextView = (TextView)rootView.findViewById(R.id.watermassTextView);
		watermassUnitTextView = (TextView)rootView.findViewById(R.id.watermassUnitTextView);
		alertTimeTextView = (TextView)rootView.findViewById(R.id.alertTimeTextView);
		weightUnsetImage = (TextView)rootView.findViewById(R.id.weight_unset_image);
		fatUnsetImage = (TextView)rootView.findViewById(R.id.fat_unset_image);
		muscleUnsetImage = (TextView)rootView.findViewById(R.id.muscle_unset_image);
		waistUnsetImage = (TextView)rootView.findViewById(R.id.waist_unset_image);
		watermassUnsetImage = (TextView)rootView.findViewById(R.id.watermass_unset_image);

		slideButtonLock = (SlideButton)rootView.findViewById(R.id.slide_button_lock);
		slideButtonAlert = (SlideButton)rootView.findViewById(R.id.slide_button_alert);

		slideButtonVoice = (SlideButton)rootView.findViewById(R.id.slide_button_voice);
		slideButtonAutoInput = (SlideButton)rootView.findViewById(R.id.slide_button_autoInput);
		screen = (LinearLayout)rootView.findViewById(R.id.screen);

		// Inflater from the root view's context; the export, import and color layouts are inflated
		// with no parent and attached to their dialogs through setView.
		LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 設定エクスポートダイアログ
		exportDialogViews = new ExportDialogViews();
		exportDialogViews.layoutView = inflater.inflate(R.layout.dlg_setting_export, null);
		exportDialogViews.dialog = new CustamAlertDialog(rootView.getContext());
		exportDialogViews.dialog.setView(exportDialogViews.layoutView);
		// Both panels come from the same inflated layout, and showExportDialog toggles between
		// them.
		exportDialogViews.initView = exportDialogViews.layoutView.findViewById(R.id.exportInitDialog);
		exportDialogViews.errorView = exportDialogViews.layoutView.findViewById(R.id.exportErrorDialog);
		exportDialogViews.okButton = (Button) exportDialogViews.layoutView.findViewById(R.id.exportInitOkButton);
		exportDialogViews.cancelButton = (Button) exportDialogViews.layoutView.findViewById(R.id.exportInitCancelButton);
		exportDialogViews.errorButton = (Button) exportDialogViews.layoutView.findViewById(R.id.exportErrorOkButton);
		
		// 設定インポートダイアログ
		importDialogViews = new ImportDialogViews();
		importDialogViews.layoutView = inflater.inflate(R.layout.dlg_setting_import, null);
		importDialogViews.dialog = new CustamAlertDialog(rootView.getContext());
		importDialogViews.dialog.setView(importDialogViews.layoutView);
		importDialogViews.initView = importDialogViews.layoutView.findViewById(R.id.importInitDialog);
		importDialogViews.okButton = (Button) importDialogViews.layoutView.findViewById(R.id.importInitOkButton);

		// 音声認識入力: 有効化確認ダイアログ
		voiceEnableDialogView = inflater.inflate(R.layout.dlg_setting_voice, (ViewGroup)rootView.findViewById(R.id.setting_voice_enable_dlg));
		// The voice layout is inflated with a parent looked up in the root view, unlike the other
		// dialog layouts; only its OK button gets the shared click listener.
		voiceEnableDialog = new CustamAlertDialog(rootView.getContext());
		voiceEnableDialog.setView(voiceEnableDialogView);

		// 音声認識入力: OKボタン
		voiceOkButton = (ImageButton)voiceEnableDialogView.findViewById(R.id.okVoiceButton);

		// カラー選択
		mColorPresentDialogViews = new ColorPresentDialogViews();
		mColorPresentDialogViews.layoutView = inflater.inflate(R.layout.dlg_color_present, null);
		mColorPresentDialogViews.dialog = new CustamAlertDialog(rootView.getContext());
		mColorPresentDialogViews.dialog.setView(mColorPresentDialogViews.layoutView);
		mColorPresentDialogViews.titleText = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_titleTextView);
		mColorPresentDialogViews.recordedText = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_RecordedTextView);
		mColorPresentDialogViews.mainText1 = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_mainTextView1);
		mColorPresentDialogViews.mainText2 = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_mainTextView2);
		mColorPresentDialogViews.mainText3 = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_mainTextView3);
		mColorPresentDialogViews.okButton = (Button)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_okButton);

		// アラーム設定タイムピッカーダイアログ
		timePickerDialog = new TimePickerDialogEx(
				rootView.getContext(),
				1,
				(TimePickerDialogEx.OnTimeSetListener)rootView.getContext(),
				20,
				0,
				true);
		// The dialog starts at 20:00 in 24-hour mode, and its time-set listener is the root view's
		// context cast to TimePickerDialogEx.OnTimeSetListener, so that context must implement the
		// interface or construction throws ClassCastException.
		timePickerDialog.setIcon(R.drawable.icon);
		timePickerDialog.setTitle(activity.getString(R.string.label_dialog_set_dailyalarm));

		generalLayout = (RelativeLayout)rootView.findViewById(R.id.generalLayout);

		exportLayout = (RelativeLayout)rootView.findViewById(R.id.exportLayout);
		importLayout = (RelativeLayout)rootView.findViewById(R.id.importLayout);
		supportLayout = (RelativeLayout)rootView.findViewById(R.id.supportLayout);

		// Unit labels are set once from UnitStrings; getUnitString gives callers other unit labels
		// later.
		weightUnitTextView.setText(mUnitStrings.weight);
		fatUnitTextView.setText(mUnitStrings.fat);
		muscleUnitTextView.setText(mUnitStrings.muscle);
		waistUnitTextView.setText(mUnitStrings.waist);
		watermassUnitTextView.setText(mUnitStrings.water);

		colorSelectButton_01 = (Button)rootView.findViewById(R.id.radioColor01);
		colorSelectButton_02 = (Button)rootView.findViewById(R.id.radioColor02);
		colorSelectButton_03 = (Button)rootView.findViewById(R.id.radioColor03);
		colorSelectButton_04 = (Button)rootView.findViewById(R.id.radioColor04);
		colorSelectButton_05 = (Button)rootView.findViewById(R.id.radioColor05);
		colorSelectButton_06 = (Button)rootView.findViewById(R.id.radioColor06);
		colorSelectButton_07 = (Button)rootView.findViewById(R.id.radioColor07);
		
		// The goal description image is only swapped for countries other than JP; for JP the
		// layout's own image stays. DE, ES and KR pick their own images, and every other country
		// uses the English set. Within each, stored color 0 or 1 keeps the base image, 6 takes the
		// blue variant and any other value the white one; e.g. country ES with color 3 gets
		// set_description_goal_es_white.
		if(!Locale.getDefault().getCountry().equals("JP")){
			if(Locale.getDefault().getCountry().equals("DE")){
				goalDescriptionImageView = (ImageView)rootView.findViewById(R.id.goalDescription_imageView);
				int settingColor = Store.loadSettingColor(activity.getApplicationContext());
			    	if(settingColor == 0 || settingColor == 1){
			    		goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_de);
			    	}else{
			    		switch(settingColor){
			    		case 6:
			    			goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_de_blue);
					break;
				default:
					goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_de_white);
					break;
			    		}
			    	}
			}else if(Locale.getDefault().getCountry().equals("ES")){
				goalDescriptionImageView = (ImageView)rootView.findViewById(R.id.goalDescription_imageView);
				int settingColor = Store.loadSettingColor(activity.getApplicationContext());
			    	if(settingColor == 0 || settingColor == 1){
			    		goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_es);
			    	}else{
			    		switch(settingColor){
			    		case 6:
			    			goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_es_blue);
					break;
				default:
					goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_es_white);
					break;
			    		}
			    	}
			}else if(Locale.getDefault().getCountry().equals("KR")){
				goalDescriptionImageView = (ImageView)rootView.findViewById(R.id.goalDescription_imageView);
				int settingColor = Store.loadSettingColor(activity.getApplicationContext());
			    	if(settingColor == 0 || settingColor == 1){
			    		goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_ko);
			    	}else{
			    		switch(settingColor){
			    		case 6:
			    			goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_ko_blue);
					break;
				default:
					goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_ko_white);
					break;
			    		}
			    	}
			}else{
				// Fallback for every country outside JP, DE, ES and KR.
				goalDescriptionImageView = (ImageView)rootView.findViewById(R.id.goalDescription_imageView);
				int settingColor = Store.loadSettingColor(activity.getApplicationContext());
			    	if(settingColor == 0 || settingColor == 1){
			    		goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_en);
			    	}else{
			    		switch(settingColor){
			    		case 6:
			    			goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_en_blue);
					break;
				default:
					goalDescriptionImageView.setImageResource(R.drawable.set_description_goal_en_white);
					break;
			    		}
			    	}
			}
			
		}
		
		// 音声認識入力 可否判定
		boolean isRecognitionAvailable = Store.loadIsRecognitionAvailable(
				activity.getApplicationContext());
		// The voice input row and its separator line are shown only when Store reports speech
		// recognition as available; otherwise they are set to GONE so they take no space in the
		// layout.
		if (isRecognitionAvailable) {
			rootView.findViewById(R.id.setting_voice_separator_line).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.setting_voice_layout).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.setting_voice_separator_line).setVisibility(View.GONE);
			rootView.findViewById(R.id.setting_voice_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * リスナーを設定
	 *
	 * @param context
	 * @param listener
	 */
	public void setOnClickListener(Context context, View.OnClickListener listener) {
		// Settings用: ボタン
		weightImageView.setOnClickListener(listener);
		// The same listener serves every image, layout, color button and dialog button, so its
		// handler must branch on the clicked view's id.
		fatImageView.setOnClickListener(listener);
		muscleImageView.setOnClickListener(listener);
		waistImageView.setOnClickListener(listener);
		watermassImageView.setOnClickListener(listener);
		alert_layout.setOnClickListener(listener);

		voiceOkButton.setOnClickListener(listener);
		mColorPresentDialogViews.okButton.setOnClickListener(listener);

		generalLayout.setOnClickListener(listener);

		exportLayout.setOnClickListener(listener);
		importLayout.setOnClickListener(listener);
		supportLayout.setOnClickListener(listener);

		colorSelectButton_01.setOnClickListener(listener);
		colorSelectButton_02.setOnClickListener(listener);
		colorSelectButton_03.setOnClickListener(listener);
		colorSelectButton_04.setOnClickListener(listener);
		colorSelectButton_05.setOnClickListener(listener);
		colorSelectButton_06.setOnClickListener(listener);
		colorSelectButton_07.setOnClickListener(listener);

		exportDialogViews.okButton.setOnClickListener(listener);
		exportDialogViews.cancelButton.setOnClickListener(listener);
		exportDialogViews.errorButton.setOnClickListener(listener);
		importDialogViews.okButton.setOnClickListener(listener);
	}

	/**
	 * One checked-change listener for all four slide switches; the handler tells them apart by the
	 * CompoundButton it receives.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		slideButtonLock.setOnCheckedChangeListener(listener);
		slideButtonAlert.setOnCheckedChangeListener(listener);
		slideButtonVoice.setOnCheckedChangeListener(listener);
		slideButtonAutoInput.setOnCheckedChangeListener(listener);
	}

	/**
	 * スライドボタンの表示/非表示を設定する
	 * @param visibility
	 */
	public void setSlideButtonVisibility(int visibility) {
		// Expects a View visibility constant such as View.VISIBLE or View.GONE and applies it to
		// all four switches alike.
		slideButtonLock.setVisibility(visibility);
		slideButtonAlert.setVisibility(visibility);
		slideButtonVoice.setVisibility(visibility);
		slideButtonAutoInput.setVisibility(visibility);
	}

	/**
	 * タイムピッカーダイアログを表示
	 * @param hour	初期設定で表示しておく時
	 * @param minute	初期設定で表示しておく分
	 */
	public void showTimePickerDialog(int hour, int minute) {
		// The time is updated before show so the reused dialog opens at the given time rather than
		// at the last one picked.
		timePickerDialog.updateTime(hour, minute);
		timePickerDialog.show();
	}

	/**
	 * Zero-pads both parts to two digits; e.g. hour 7 and minute 5 give 07:05.
	 */
	public void updateAlertTimeTextView(int hour, int minute) {
		String strVal = String.format("%02d:%02d", hour, minute);
		alertTimeTextView.setText(strVal);
	}

	/**
	 * Shows whatever text was last set; nothing is reset between shows.
	 */
	public void showColorPresentDialog() {
		mColorPresentDialogViews.dialog.show();
	}

	/**
	 * Only mainText2 receives the color argument; the other texts keep their layout colors.
	 */
	public void setColorPresentDialogDialogText(final String titleText, final String mainText1,
			final String mainText2, final String mainText3, final int color, final String recordedText) {
		mColorPresentDialogViews.titleText.setText(titleText);
		mColorPresentDialogViews.recordedText.setText(recordedText);
		mColorPresentDialogViews.mainText1.setText(mainText1);
		mColorPresentDialogViews.mainText2.setText(mainText2);
		mColorPresentDialogViews.mainText2.setTextColor(color);
		mColorPresentDialogViews.mainText3.setText(mainText3);
	}

	/**
	 * Dismisses the shared instance, which can be shown again later because nothing is released
	 * here.
	 */
	public void dissmissColorPresentDialog() {
		mColorPresentDialogViews.dialog.dismiss();
	}

	/**
	 * Reads the stored theme number and gives its button the "on" drawable: 1 to 6 select buttons
	 * 02 to 07, and any other value, including 0, selects button 01. The red and blue buttons show
	 * a lock drawable whenever their lock state is 0, even when their color is the stored one;
	 * e.g. stored 5 with red lock state 0 leaves button 06 showing the lock, not the red "on"
	 * image.
	 */
	public void setColorButtonDrawable(Context con){
		switch (Store.loadSettingColor(con)) {
		case 1:
			// 白
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_on_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			// A lock state of 0 picks the lock drawable; any other value picks the plain red icon.
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_selector);
			}
			break;
		case 2:
			// 橙
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_on_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_selector);
			}
			break;
		case 3:
			// 緑
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_on_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_selector);
			}
			break;
		case 4:
			// ピンク
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_on_selector);
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_selector);
			}
			break;
		case 5:
			// 赤
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				// Only in this branch does an unlocked red button get its "on" image.
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_on_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_selector);
			}
			break;
		case 6:
			// 青
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				// Only in this branch does an unlocked blue button get its "on" image.
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_on_selector);
			}
			break;
		// Covers 0 and any unknown number, so the first button is marked whenever the stored value
		// is outside 1 to 6.
		default:
			// 黒
			colorSelectButton_01.setBackgroundResource(R.drawable.cmn_colicon_black_on_selector);
			colorSelectButton_02.setBackgroundResource(R.drawable.cmn_colicon_white_selector);
			colorSelectButton_03.setBackgroundResource(R.drawable.cmn_colicon_orange_selector);
			colorSelectButton_04.setBackgroundResource(R.drawable.cmn_colicon_green_selector);
			colorSelectButton_05.setBackgroundResource(R.drawable.cmn_colicon_pink_selector);
			if (Store.getRedColorLockState(con) == 0) {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_lock_selector);
			} else {
				colorSelectButton_06.setBackgroundResource(R.drawable.cmn_colicon_red_selector);
			}
			if(Store.getBlueColorLockState(con) == 0){
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_lock_selector);
			}else{
				colorSelectButton_07.setBackgroundResource(R.drawable.cmn_colicon_blue_selector);
			}
			break;
		}
	}



	/**
	 * Delegates to the UnitStrings built from the application context in the constructor.
	 */
	public String getUnitString(int unitId) {
		return mUnitStrings.getUnitString(unitId);
	}

	/**
	 * Passes no result, so with mode 2 the error text falls back to the placeholder message
	 * without a code suffix.
	 */
	public void showExportDialog(int mode) {
		showExportDialog(mode, null);
	}

	/**
	 * Mode 0 shows the start panel, 1 hides both panels while work runs, and 2 fills and shows the
	 * error panel; any other mode leaves the panels as they were. The same dialog instance is
	 * shown every time, so a later call with a new mode just switches its panels.
	 */
	public void showExportDialog(int mode, ExportResultDto result) {
		switch (mode) {
		case 0:
			// 初期状態
			exportDialogViews.initView.setVisibility(View.VISIBLE);
			exportDialogViews.errorView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// 処理中
			exportDialogViews.initView.setVisibility(View.INVISIBLE);
			exportDialogViews.errorView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			// エラーが発生した
			exportDialogViews.initView.setVisibility(View.INVISIBLE);
			// The message is set before the error panel is made visible, so the panel appears with
			// the new text.
			setExportDialogErrorMessage(result);
			exportDialogViews.errorView.setVisibility(View.VISIBLE);
			break;
		}


		exportDialogViews.dialog.show();
	}
	/**
	 * With no result the literal placeholder is used. Otherwise the error code picks a resource
	 * string (1050 and 1060 have their own, any other code a generic one) and "(exp-CODE)" is
	 * appended; e.g. error_code 1060 yields the storage-full string followed by (exp-1060). If
	 * mResources is null the placeholder is kept, but the code suffix is still added.
	 */
	private void setExportDialogErrorMessage(ExportResultDto result) {
		TextView messageTextView = (TextView) exportDialogViews.errorView
				.findViewById(R.id.exportInit_errorTextView);
		String message = "*** export error!(exp-xxxx) **";
		if (result != null) {
			if (mResources != null) {
				switch (result.error_code) {
				case 1050:
					message = mResources
							.getString(R.string.export_string_removed_sd_card_error);
					break;
				case 1060:
					message = mResources
							.getString(R.string.export_string_storage_full_error);
					break;
				default:
					message = mResources
							.getString(R.string.export_string_initdialog_error);
					break;
				}
			}
			message += "(exp-" + result.error_code + ")";
		}
		messageTextView.setText(message);
	}

	public void dissmissExportDialog() {
		exportDialogViews.dialog.dismiss();
	}

	/**
	 * Mode 0 shows the start panel; 1 and 2 both hide it, because this dialog has no separate
	 * error panel. Other modes keep the current visibility, and the dialog is shown either way.
	 */
	public void showImportDialog(int mode) {
		switch (mode) {
		case 0:
			// 初期状態
			importDialogViews.initView.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 2:
			// 処理中・エラー
			importDialogViews.initView.setVisibility(View.INVISIBLE);
			break;
		}

		importDialogViews.dialog.show();
	}

	public void dissmissImportDialog() {
		importDialogViews.dialog.dismiss();
	}

	/**
	 * Drops the listeners first, while the fields still point at the views, then nulls the fields.
	 * Afterwards any method here that touches a nulled field throws NullPointerException, so the
	 * instance must not be used again.
	 */
	public void release() {
		weightImageView.setOnClickListener(null);
		fatImageView.setOnClickListener(null);
		muscleImageView.setOnClickListener(null);
		waistImageView.setOnClickListener(null);
		watermassImageView.setOnClickListener(null);
		alert_layout.setOnClickListener(null);

		voiceOkButton.setOnClickListener(null);
		mColorPresentDialogViews.okButton.setOnClickListener(null);

		slideButtonLock.setOnCheckedChangeListener(null);
		slideButtonAlert.setOnCheckedChangeListener(null);
		slideButtonVoice.setOnCheckedChangeListener(null);
		slideButtonAutoInput.setOnCheckedChangeListener(null);
		exportLayout.setOnClickListener(null);
		importLayout.setOnClickListener(null);
		supportLayout.setOnClickListener(null);

		colorSelectButton_01.setOnClickListener(null);
		colorSelectButton_02.setOnClickListener(null);
		colorSelectButton_03.setOnClickListener(null);
		colorSelectButton_04.setOnClickListener(null);
		colorSelectButton_05.setOnClickListener(null);
		colorSelectButton_06.setOnClickListener(null);
		colorSelectButton_07.setOnClickListener(null);

		exportDialogViews.okButton.setOnClickListener(null);
		exportDialogViews.cancelButton.setOnClickListener(null);
		exportDialogViews.errorButton.setOnClickListener(null);

		importDialogViews.okButton.setOnClickListener(null);

		weightImageView = null;
		fatImageView = null;
		muscleImageView = null;
		waistImageView = null;
		alert_layout = null;
		weightTextView = null;
		weightUnitTextView = null;
		stoneWeightTextView = null;
		stonePoundWeightTextView = null;
		stoneWeightLayout = null;
		fatTextView = null;
		fatUnitTextView = null;
		muscleTextView = null;
		muscleUnitTextView = null;
		stoneMuscleTextView = null;
		stonePoundMuscleTextView = null;
		stoneMuscleLayout = null;
		waistTextView = null;
		waistUnitTextView = null;
		watermassTextView = null;
		watermassUnitTextView = null;
		alertTimeTextView = null;
		weightUnsetImage = null;
		fatUnsetImage = null;
		muscleUnsetImage = null;
		waistUnsetImage = null;

		colorSelectButton_01 = null;
		colorSelectButton_02 = null;
		colorSelectButton_03 = null;
		colorSelectButton_04 = null;
		colorSelectButton_05 = null;
		colorSelectButton_06 = null;
		colorSelectButton_07 = null;

		slideButtonLock = null;
		slideButtonAlert = null;
		slideButtonVoice = null;
		slideButtonAutoInput = null;
		screen = null;

		voiceEnableDialogView = null;
		voiceEnableDialog = null;
		voiceOkButton = null;

		mColorPresentDialogViews = null;

		exportDialogViews = null;
		importDialogViews = null;

		exportLayout = null;
		importLayout = null;
		supportLayout = null;
	}

	/**
	 * Groups the export dialog's views: initView is the start panel with OK and cancel, errorView
	 * the error panel with its own button, and both live inside layoutView.
	 */
	private class ExportDialogViews {
		View layoutView;
		CustamAlertDialog dialog;
		View initView;
		Button okButton;
		Button cancelButton;
		View errorView;
		Button errorButton;
	}

	/**
	 * Import counterpart, holding only a start panel and its OK button.
	 */
	private class ImportDialogViews {
		View layoutView;
		CustamAlertDialog dialog;
		View initView;
		Button okButton;
	}

	/**
	 * Fills the recommended-app container with one inflated row per app from Store, skipping apps
	 * whose gender is set and differs from the stored gender; apps with a null gender are shown to
	 * everyone. With no stored data the whole section is hidden and nothing is added. Every row
	 * gets the same id and listener, so the handler reads the app's package name and optional
	 * install URL from the row's tags.
	 */
	public void setRecommendApp( final Activity aCon,final View.OnClickListener listener,int id) {
		final ApiResponseRecommendAppDto apps = Store.getRecommendApps(aCon
				.getApplicationContext());
		if (apps == null) {
			// おすすめアプリのデータがない場合
			final View rootView = aCon
					.findViewById(R.id.setting_recommend_app_root_layout);
			if (rootView != null)
				rootView.setVisibility(View.GONE);
			return;
		}
		final LinearLayout recommendAppLayout = (LinearLayout) aCon
				.findViewById(R.id.setting_menu_recommend_app_container);
		for (final RecommendAppDto app : apps.apps) {
			// This filter must stay identical to the one in recommendAppsSetDLIcon, because that
			// method pairs apps with rows by position.
			if (app.gender != null
					&& !app.gender.equals(Store.loadGender(aCon
							.getApplicationContext()))) {
				continue;
			}
			final View v = aCon.getLayoutInflater()
					.inflate(R.layout.recommend_app_row, null);
			
			final ImageView dlIcon = (ImageView) v
					.findViewById(R.id.recomend_app_dl_icon);
			final TextView titleText = (TextView)v.findViewById(R.id.recommend_app_link_title);
			final TextView desctiptionText = (TextView)v.findViewById(R.id.recommend_app_link_description);
			final View layout = v.findViewById(R.id.recommend_app_bottom_separator);
			final ImageView newIcon = (ImageView)v.findViewById(R.id.recomend_app_new_icon);
			// Row styling follows the stored theme number: 1 uses dark text and the black new
			// badge, 6 uses light-blue text and blue assets, 2 to 5 use white text with their own
			// separator line, and any other value uses white text with the c01 line and the black
			// badge.
			switch(Store.loadSettingColor(aCon.getApplicationContext())){
            case 1:
                    //保存されている設定値が1なら白
            		dlIcon.setImageResource(R.drawable.sggst_app_dl);
            		titleText.setTextColor(aCon.getResources().getColor(R.color.cl_blackFont));
            		desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_blackFont));
            		layout.setBackgroundResource(R.drawable.c02_set_line01);
            		newIcon.setImageResource(R.drawable.blank_black_new);
             break;

    case 2:
            //保存されている設定値が2ならオレンジ
    	dlIcon.setImageResource(R.drawable.sggst_app_dl_white);
    	titleText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		layout.setBackgroundResource(R.drawable.c03_set_line01);
		newIcon.setImageResource(R.drawable.blank_white_new);
        break;

    case 3:
            //保存されている設定値が3なら緑
    	dlIcon.setImageResource(R.drawable.sggst_app_dl_white);
    	titleText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		layout.setBackgroundResource(R.drawable.c04_set_line01);
		newIcon.setImageResource(R.drawable.blank_white_new);
        break;

    case 4:
            //保存されている設定値が4ならピンク
    	dlIcon.setImageResource(R.drawable.sggst_app_dl_white);
    	titleText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		layout.setBackgroundResource(R.drawable.c05_set_line01);
		newIcon.setImageResource(R.drawable.blank_white_new);
        break;

    case 5:
            //保存されている設定値が5なら赤
    	dlIcon.setImageResource(R.drawable.sggst_app_dl_white);
    	titleText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
		layout.setBackgroundResource(R.drawable.c06_set_line01);
		newIcon.setImageResource(R.drawable.blank_white_new);
        break;
    case 6:
            //保存されている設定値が6なら青
    	dlIcon.setImageResource(R.drawable.sggst_app_dl_blue);
		titleText.setTextColor(aCon.getResources().getColor(R.color.cl_lightBlueFont));
		desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_lightBlueFont));
		layout.setBackgroundResource(R.drawable.c07_set_line01);
		newIcon.setImageResource(R.drawable.blank_blue_new);
        break;
    default:
    	dlIcon.setImageResource(R.drawable.sggst_app_dl_white);
    	titleText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
    	desctiptionText.setTextColor(aCon.getResources().getColor(R.color.cl_whiteFont));
    	layout.setBackgroundResource(R.drawable.c01_set_line01);
    	newIcon.setImageResource(R.drawable.blank_black_new);
            break;
    }

			// All rows share the given id, so the click handler identifies the app by tag rather
			// than by id.
			v.setId(id);
			v.setOnClickListener(listener);
			
			v.setTag(R.string.tag_app2app_package_name, app.package_name);

			// The install URL tag stays unset when the URL is empty, so the handler has to expect
			// null for that tag.
			if (StringUtil.isNotEmpty(app.app_install_url)) {
				v.setTag(R.string.tag_app2app_app_install_url,
						app.app_install_url);
			}

			ImageView iconImg = (ImageView) v
					.findViewById(R.id.recomend_app_icon);
			// The shared ImageLoader is given the default configuration inside the loop, once per
			// row, before loading; the options clear the view before loading and allow disk
			// caching.
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheOnDisk(true).build();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(aCon.getApplicationContext()));
			
			
			// The new badge stays visible unless is_new is exactly the string false.
			if(app.is_new.equals("false")){
				newIcon.setVisibility(View.INVISIBLE);
			}
			
			// The icon loads asynchronously; if loading fails the whole row is removed from the
			// container, which changes the child index of every row after it.
			imageLoader.displayImage(app.icon_image, iconImg, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

							recommendAppLayout.removeView(v);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

					});
			// タイトル
			
			titleText.setText(app.app_name);
			// 説明文
			
			desctiptionText.setText(app.description);

			// Rows are appended in filtered order, and recommendAppsSetDLIcon relies on that
			// order.
			recommendAppLayout.addView(v);
		}
	}

	/**
	 * Walks the same filtered app list as setRecommendApp and pairs the n-th kept app with the
	 * container's n-th child. For each app it asks the package manager for activities in the app's
	 * package; when a result with the same package name is found, the app counts as installed and
	 * the row's download icon is hidden, otherwise it is shown. Does nothing when there is no
	 * stored data or no container.
	 */
	public void recommendAppsSetDLIcon(Activity aCon) {
		final ApiResponseRecommendAppDto apps = Store
				.getRecommendApps(aCon.getApplicationContext());
		if (apps == null) {
			return;
		}

		final LinearLayout recommendAppLayout = (LinearLayout) aCon
				.findViewById(R.id.setting_menu_recommend_app_container);
		if (recommendAppLayout == null)
			return;

		// Counts only apps that pass the filter, so it stays in step with the rows setRecommendApp
		// added.
		int childCount = 0;
		for (final RecommendAppDto app : apps.apps) {
			if (app.gender != null
					&& !app.gender.equals(Store.loadGender(aCon
							.getApplicationContext()))) {
				continue;
			}

			// The query is limited to the app's package, and the loop below still checks each
			// result's package name before accepting it.
			Intent intent = new Intent();
			intent.setPackage(app.package_name);
			List<ResolveInfo> list = aCon.getPackageManager()
					.queryIntentActivities(intent, 0);
			String matchName = null;
			String matchPackage = null;
			if (list != null) {
				for (ResolveInfo ri : list) {
					if (app.package_name.equals(ri.activityInfo.packageName)) {
						matchName = ri.activityInfo.name;
						matchPackage = ri.activityInfo.packageName;
						break;
					}
				}
			}

			View childAt = recommendAppLayout.getChildAt(childCount);
			// A missing child, such as when there are more filtered apps than rows, is skipped but
			// still advances the index.
			if (childAt != null) {
				final View dlIcon = childAt
						.findViewById(R.id.recomend_app_dl_icon);

				// インストール済みならダウンロードアイコンを隠す
				if (!StringUtil.isNotEmpty(matchName)
						|| !StringUtil.isNotEmpty(matchPackage)) {
					dlIcon.setVisibility(View.VISIBLE);
				} else {
					dlIcon.setVisibility(View.INVISIBLE);
				}

			}
			childCount++;
		}
	}

}
