/*
 * Manages every widget of an input screen that is built from two parallel page layouts, and keeps
 * those widgets in step with stored settings and one day's measurements. The constructor looks up
 * the views of both pages, builds the dialogs, the stamp hint popups and the BMI geometry, and
 * applies the saved unit, gender and voice settings. Callers then wire listeners and call
 * makeLayout to fill a page for a given day. Most per-day methods act only on the page named by
 * now_page, which flip toggles between 0 and 1, so flip has to stay in step with whichever layout
 * is showing. releaseAllListeners detaches the handlers, and release then drops the references,
 * after which the view methods can no longer be used.
 */
package jp.co.solnevan.mtl.beslim.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.AccordionLayout;
import jp.co.solnevan.mtl.beslim.data.CalendarData;
import jp.co.solnevan.mtl.beslim.data.DailyUserData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.dialog.ColorPresentDialogViews;
import jp.co.solnevan.mtl.beslim.dialog.ColorPresentUpdateInfoDialogViews;
import jp.co.solnevan.mtl.beslim.dialog.DirectDatePickerDialogViews;
import jp.co.solnevan.mtl.beslim.manager.ad.AdGenerationManager;
import jp.co.solnevan.mtl.beslim.util.CalendarUtils;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.DateUtils;
import jp.co.solnevan.mtl.beslim.util.UnitStrings;
import jp.co.solnevan.mtl.beslim.util.ViewUtil;
import jp.co.solnevan.mtl.beslim.view.CustamAlertDialog;

import calvizo.core.util.DisplayUtil;

/**
 * Keeps two copies of most widgets in arrays of length 2, where index 0 comes from
 * input_firstlayout and index 1 from input_secondlayout. The header, the footer and the dialogs
 * exist only once and are held as single fields.
 */
public class InputViewManager {
	
	/**
	 * Groups the BMI gauge widgets of one page: three marker images (updateBMI shows one of them),
	 * the balloon that moves along the gauge, and three range labels whose text colors mark the
	 * active range.
	 */
	public class BmiViews {
		RelativeLayout rootLayout;
		ImageView balloon;
		RelativeLayout balloonLayout;
		ImageView marker_base1;
		ImageView marker_base2;
		ImageView marker_base3;
		TextView text;
		TextView normal_range_text;
		TextView underweight_text;
		TextView overweight_text;
	}
	
	/**
	 * Groups the six stamp press images of one page, one per stamp button. setStampEffectAlpha and
	 * setStampEffectVisibility reach them through the stamp's bit code.
	 */
	public class StampEffects {
		ImageView overeat;
		ImageView alcohol;
		ImageView exercise;
		ImageView period;
		ImageView wc;
		ImageView sick;
	}

	/**
	 * Used for its application context in settings lookups and as the click listener of each
	 * page's list area. release sets it to null.
	 */
	public InputActivity parentActivity;
	
	private static final String className = "InputViewManager";
	private int now_page = 0;/**今どっちが出ってるかを保持 0:左 1:右*/
	/**
	 * Holds the two page roots. Every per-page widget below is looked up inside one of them, so
	 * array slot i always belongs to parentView[i].
	 */
	View[] parentView = new View[2];
	TextView[] prevWeightTextView = new TextView[2];
	TextView[] openWeightTextView = new TextView[2];
	TextView[] prevBodyfatTextView = new TextView[2];
	TextView[] openBodyfatTextView = new TextView[2];
	TextView[] prevMuscleMassTextView = new TextView[2];
	TextView[] openMuscleMassTextView = new TextView[2];
	TextView[] prevWaistTextView = new TextView[2];
	TextView[] openWaistTextView = new TextView[2];
	/**
	 * One array per stamp button. Buttons 1 to 6 correspond to stamp codes 1, 2, 4, 8, 16 and 32
	 * in setStampImage, and to popup indices 0 to 5 in showStampPopup.
	 */
	ImageButton[] stampButton1 = new ImageButton[2];
	ImageButton[] stampButton2 = new ImageButton[2];
	ImageButton[] stampButton3 = new ImageButton[2];
	ImageButton[] stampButton4 = new ImageButton[2];
	ImageButton[] stampButton5 = new ImageButton[2];
	ImageButton[] stampButton6 = new ImageButton[2];
	/**
	 * Roots of the collapsed rows. The value layouts and the uninputted labels are found inside
	 * these roots rather than in the page, because every row reuses the same child ids.
	 */
	RelativeLayout[] weightPrevRoot = new RelativeLayout[2];
	RelativeLayout[] fatPrevRoot = new RelativeLayout[2];
	RelativeLayout[] musclePrevRoot = new RelativeLayout[2];
	RelativeLayout[] waistPrevRoot = new RelativeLayout[2];
	TextView[] weightUninputted = new TextView[2];
	TextView[] fatUninputted = new TextView[2];
	TextView[] muscleUninputted = new TextView[2];
	TextView[] waistUninputted = new TextView[2];
	LinearLayout[] weightPrevValueLayout = new LinearLayout[2];
	LinearLayout[] fatPrevValueLayout = new LinearLayout[2];
	LinearLayout[] musclePrevValueLayout = new LinearLayout[2];
	LinearLayout[] waistPrevValueLayout = new LinearLayout[2];
	/**
	 * Only weight and muscle have stone layouts, since these are the two quantities that the stone
	 * unit splits into a stone field and a remainder-pound field.
	 */
	RelativeLayout[] weightPrevValueStoneLayout= new RelativeLayout[2];
	RelativeLayout[] musclePrevValueStoneLayout= new RelativeLayout[2];
	TextView[] prevWeightStoneTextView = new TextView[2];
	TextView[] prevWeightStonePoundTextView = new TextView[2];
	TextView[] openWeightStoneTextView = new TextView[2];
	TextView[] openWeightStonePoundTextView = new TextView[2];
	TextView[] prevMuscleStoneTextView = new TextView[2];
	TextView[] prevMuscleStonePoundTextView = new TextView[2];
	TextView[] openMuscleStoneTextView = new TextView[2];
	TextView[] openMuscleStonePoundTextView = new TextView[2];
	TextView[] memoNodataImageView = new TextView[2];
	TextView[] memoText = new TextView[2];
	Button[] memoButton = new Button[2];
	EditText[] memoEditText = new EditText[2];
	ScrollView[] parentScrollView = new ScrollView[2];
	ImageButton[] footerItemChoiceButton = new ImageButton[2];
	LinearLayout[] bodyfatSeparator = new LinearLayout[2];
	LinearLayout[] musclemassSeparator = new LinearLayout[2];
	LinearLayout[] waistSeparator = new LinearLayout[2];
	LinearLayout[] stampSeparator = new LinearLayout[2];
	LinearLayout[] memoSeparator = new LinearLayout[2];
	/**
	 * Voice and keypad buttons each come in a collapsed variant and an open variant.
	 * setVoiceOrKeypadEnable shows one family and hides the other on both pages.
	 */
	Button[] weightVoiceButton = new Button[2];
	Button[] fatVoiceButton = new Button[2];
	Button[] muscleVoiceButton = new Button[2];
	Button[] waistVoiceButton = new Button[2];
	Button[] memoVoiceButton = new Button[2];
	Button[] openWeightVoiceButton = new Button[2];
	Button[] openFatVoiceButton = new Button[2];
	Button[] openMuscleVoiceButton = new Button[2];
	Button[] openWaistVoiceButton = new Button[2];
	Button[] openMemoVoiceButton = new Button[2];
	Button[] weightKeypadButton = new Button[2];
	Button[] fatKeypadButton = new Button[2];
	Button[] muscleKeypadButton = new Button[2];
	Button[] waistKeypadButton = new Button[2];
	Button[] openWeightKeypadButton = new Button[2];
	Button[] openFatKeypadButton = new Button[2];
	Button[] openMuscleKeypadButton = new Button[2];
	Button[] openWaistKeypadButton = new Button[2];
	/**
	 * Spacer at the bottom of each page's list, sized by setUnderPaddingHeight.
	 */
	View[] listAreaPaddingView = new View[2];

	// アコーディオンレイアウト
	AccordionLayout[] weightAccordionLayout = new AccordionLayout[2];
	/**
	 * Each AccordionLayout ties together three views of one item: prev is the collapsed row,
	 * content is the editor area, and open is the header that receives clicks. Memo uses its own
	 * ids for all three.
	 */
	AccordionLayout[] bodyfatAccordionLayout = new AccordionLayout[2];
	AccordionLayout[] musclemassAccordionLayout = new AccordionLayout[2];
	AccordionLayout[] waistAccordionLayout = new AccordionLayout[2];
	AccordionLayout[] memoAccordionLayout = new AccordionLayout[2];
	
	LinearLayout[] stampLayout = new LinearLayout[2];
	/**
	 * The six stamp hint popups and their auto-close timers share indices 0 to 5. A timer slot is
	 * null whenever no timer is pending for that popup.
	 */
	PopupWindow stampHintPopup[] = new PopupWindow[6];
	CountDownTimer popupCountTimer[] = new CountDownTimer[6];
	/**
	 * Index of the popup last chosen by showStampPopup or hideStampPopup. Each timer captures its
	 * own copy of this index when it is created.
	 */
	int mStampHintPopupIdx;
	/**
	 * Hint lifetime in milliseconds. It serves as both the total time and the tick interval of
	 * each CountDownTimer, so only onFinish ever does work.
	 */
	private static final int STAMP_HINT_TIME = 1500;// ms
	private boolean isScrollAdjustFlag = false;
	final int MAX_AD_COUNT;
	
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	ImageButton headerLButton;
	ImageButton headerRButton;
	TextView yearTextView;
	TextView mmddTextView;
	TextView dayofweekTextView;
	ImageButton settingButton;
	ImageButton graphButton;
	View headerSeparator;
	BmiViews bmiView[];
	private StampEffects[] stampEffects;
	/**
	 * Graph hint balloon shared by both pages. makeLayout hides it unless the first-boot flag is
	 * set, and showFooterBalloonGraphImage and dismissFooterBalloonGraphImage toggle it directly.
	 */
	RelativeLayout footer_balloon_graph_hint_layout;
	
	/**
	 * Root views of the inflated dialog layouts, kept so that child buttons and texts can be
	 * looked up after construction, as setOnClickListener and toggleChosetItemUnit do.
	 */
	View additemDialogLayout, addExtraParamDialogLayout;
	View hintDialogLayout;
	ImageButton hintDialogButton;
	View voiceHintDialogLayout;
	ImageButton voiceHintDialogButton;
	/**
	 * Carries the footer padding value, passed to showVoiceHintDlg, as text until
	 * dismissVoiceHintDlg parses it back.
	 */
	private TextView dlg_voice_hint_footerpadding_textView;
	/**
	 * Each dialog is built once from a shared AlertDialog.Builder and then reused for every show
	 * and dismiss.
	 */
	AlertDialog additemDialog, addExtraParamDialog, hintDialog, voiceHintDialog;
	Button additemDialogFatButton,additemDialogMuscleButton,additemDialogWaistButton;
	Button additemDialogStampButton,additemDialogMemoButton;
	Button additemDialogExtraButton, additemDialogOkButton, addExtraParamDialogOkButton;
	TextView additemDialogFatText, additemDialogMuscleText, additemDialogWaistText;
	TextView additemDialogStampText, additemDialogMemoText;
	Button addExtraParamDialogWatermassButton;
	TextView addExtraParamDialogWatermassText;
	/**
	 * Resolved color values, not resource ids. They are used both by the add-item dialog labels
	 * and by the BMI range labels.
	 */
	private int text_color_disable;// 文字色
	private int text_color_enable;// 文字色
	
	private LayoutInflater inflater;
	private Resources res;
	
	// ScaleControler
	private InputScaleControler mScaleControler;	
	
	/**
	 * Holder objects for the dialogs built on CustamAlertDialog. Their buttons get the same click
	 * listener as the rest of the screen.
	 */
	ColorPresentDialogViews mColorPresentDialogViews;
	ColorPresentUpdateInfoDialogViews mColorPresentUpdateInfoDialogViews;
	DirectDatePickerDialogViews mDirectDatePickerDialogViews;
	
	// ＢＭＩ
	int bmiBalloonWidth;
	/**
	 * Reused on every updateBMI call. Only its margins change, and it is then set on the current
	 * page's balloon layout.
	 */
	RelativeLayout.LayoutParams bmiBalloonLayoutParams;
	/**
	 * Pixels of horizontal travel per percent of the gauge, computed as (gauge width − balloon
	 * width) / 100. A marker position of 100 therefore puts the balloon's left edge at the far end
	 * of the gauge.
	 */
	float coefficientOfballoonX;

	/**
	 * The whole screen view. The header, the footer and the view flipper are searched from it
	 * rather than from a page.
	 */
	View rootView;
	
	/**
	 * Fade-in animation shared by the ads of both pages.
	 */
	private Animation adAnimation;
	/**
	 * Looks up all widgets of both pages, builds the dialogs and popups, and applies the saved
	 * unit, gender and voice settings. v must contain both page layouts plus the header and
	 * footer. Calls such as Resources.getColor(int) and PopupWindow.setWindowLayoutMode are
	 * deprecated, and the annotation silences those warnings.
	 */
	@SuppressWarnings("deprecation")
	public InputViewManager(View v, InputActivity activity){
		MAX_AD_COUNT = 2;
		parentActivity = activity;
		// The unit setting is read once here. Later methods compare mUnitType with "unit_stone",
		// and unitReDraw does not reload it.
		mUnitType = Store.loadSettingUnit(parentActivity.getApplicationContext());
		mUnitStrings = new UnitStrings(parentActivity.getApplicationContext());
		inflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = v.getContext().getResources();
		rootView = v;
		// Both page roots must be found before the loop below, which dereferences them for every
		// lookup.
		parentView[0] = v.findViewById(R.id.input_firstlayout);
		parentView[1] = v.findViewById(R.id.input_secondlayout);
		text_color_disable = res.getColor(R.color.cl_grayFont);
		text_color_enable = res.getColor(R.color.cl_blackFont);
				
		// The header and footer widgets exist once and are found from rootView, not from a page.
		headerLayout = (RelativeLayout)rootView.findViewById(R.id.input_header_relativeLayout);
		footerLayout = (RelativeLayout)rootView.findViewById(R.id.input_footer_relativeLayout);
		headerLButton = (ImageButton)rootView.findViewById(R.id.header_l_allow_imageView);
		headerRButton = (ImageButton)rootView.findViewById(R.id.header_r_allow_imageView);
		yearTextView = (TextView)rootView.findViewById(R.id.year_textView);
		mmddTextView = (TextView)rootView.findViewById(R.id.mmdd_textView);
		dayofweekTextView = (TextView)rootView.findViewById(R.id.dayOfWeek_textView);
		settingButton = (ImageButton)rootView.findViewById(R.id.footer_settingButton);
		graphButton = (ImageButton)rootView.findViewById(R.id.footer_graphButton);
		headerSeparator = rootView.findViewById(R.id.header_separator);
		
		bmiView = new BmiViews[2];
		stampEffects = new StampEffects[2];
		// Performs the same lookups for both pages, so slot i of every array ends up pointing into
		// parentView[i].
		for(int i = 0; i < 2; i++) {
			prevWeightTextView[i] = (TextView)parentView[i].findViewById(R.id.weight_value_prev);
			openWeightTextView[i] = (TextView)parentView[i].findViewById(R.id.weight_value_open);
			prevBodyfatTextView[i] = (TextView)parentView[i].findViewById(R.id.bodyfat_value_prev);
			openBodyfatTextView[i] = (TextView)parentView[i].findViewById(R.id.bodyfat_value_open);
			prevMuscleMassTextView[i] = (TextView)parentView[i].findViewById(R.id.musclemass_value_prev);
			openMuscleMassTextView[i] = (TextView)parentView[i].findViewById(R.id.musclemass_value_open);
			prevWaistTextView[i] = (TextView)parentView[i].findViewById(R.id.waist_value_prev);
			openWaistTextView[i] = (TextView)parentView[i].findViewById(R.id.waist_value_open);
			
			prevWeightStoneTextView[i] = (TextView)parentView[i].findViewById(R.id.weight_value_stone_prev);
			prevWeightStonePoundTextView[i] = (TextView)parentView[i].findViewById(R.id.weight_value_pound_prev);
			openWeightStoneTextView[i] = (TextView)parentView[i].findViewById(R.id.weight_value_stone_open);
			openWeightStonePoundTextView[i] = (TextView)parentView[i].findViewById(R.id.weight_value_pound_open);

			prevMuscleStoneTextView[i] = (TextView)parentView[i].findViewById(R.id.muscle_value_stone_prev);
			prevMuscleStonePoundTextView[i] = (TextView)parentView[i].findViewById(R.id.muscle_value_pound_prev);
			openMuscleStoneTextView[i] = (TextView)parentView[i].findViewById(R.id.muscle_value_stone_open);
			openMuscleStonePoundTextView[i]= (TextView)parentView[i].findViewById(R.id.muscle_value_pound_open);
			
			stampButton1[i] = (ImageButton)parentView[i].findViewById(R.id.stamp_Button1);
			stampButton2[i] = (ImageButton)parentView[i].findViewById(R.id.stamp_Button2);
			stampButton3[i] = (ImageButton)parentView[i].findViewById(R.id.stamp_Button3);
			stampButton4[i] = (ImageButton)parentView[i].findViewById(R.id.stamp_Button4);
			stampButton5[i] = (ImageButton)parentView[i].findViewById(R.id.stamp_Button5);
			stampButton6[i] = (ImageButton)parentView[i].findViewById(R.id.stamp_Button6);
	
			// The stamp_mens_layout group is hidden when the stored gender is "male". Because
			// equals is called on the literal, a null gender counts as not male.
			// setMensStampVisible can later show or hide the group again.
			if("male".equals(Store.loadGender(parentActivity.getApplicationContext()))){
				parentView[i].findViewById(R.id.stamp_mens_layout).setVisibility(View.GONE);
			}
			
			weightPrevRoot[i] = (RelativeLayout)parentView[i].findViewById(R.id.weight_prev_layout);
			fatPrevRoot[i] = (RelativeLayout)parentView[i].findViewById(R.id.bodyfat_prev_layout);
			musclePrevRoot[i] = (RelativeLayout)parentView[i].findViewById(R.id.musclemass_prev_layout);
			waistPrevRoot[i] = (RelativeLayout)parentView[i].findViewById(R.id.waist_prev_layout);
			// Every row reuses the prev_center_layout and uninputted_textView ids, so these are
			// searched under the row root to get the correct instance.
			weightPrevValueLayout[i] = (LinearLayout)weightPrevRoot[i].findViewById(R.id.prev_center_layout);
			fatPrevValueLayout[i] = (LinearLayout)fatPrevRoot[i].findViewById(R.id.prev_center_layout);
			musclePrevValueLayout[i] = (LinearLayout)musclePrevRoot[i].findViewById(R.id.prev_center_layout);
			waistPrevValueLayout[i] = (LinearLayout)waistPrevRoot[i].findViewById(R.id.prev_center_layout);
			
			weightPrevValueStoneLayout[i] = (RelativeLayout)weightPrevRoot[i].findViewById(R.id.prev_center_stone_layout);
			musclePrevValueStoneLayout[i] = (RelativeLayout)musclePrevRoot[i].findViewById(R.id.prev_center_stone_layout);
			
			weightUninputted[i] = (TextView)weightPrevRoot[i].findViewById(R.id.uninputted_textView);
			fatUninputted[i] = (TextView)fatPrevRoot[i].findViewById(R.id.uninputted_textView);
			muscleUninputted[i] = (TextView)musclePrevRoot[i].findViewById(R.id.uninputted_textView);
			waistUninputted[i] = (TextView)waistPrevRoot[i].findViewById(R.id.uninputted_textView);
			memoNodataImageView[i] = (TextView)parentView[i].findViewById(R.id.memo_nodata_textView);
			memoText[i] = (TextView)parentView[i].findViewById(R.id.memo_row_textView);
			memoButton[i] = (Button)parentView[i].findViewById(R.id.memo_button);
			memoEditText[i] = (EditText)parentView[i].findViewById(R.id.memo_editText);
			// A page's list scroller. makeLayout jumps it to the top, while initScrollPos scrolls
			// there smoothly.
			parentScrollView[i] = (ScrollView)parentView[i].findViewById(R.id.parent_scrollView);
			listAreaPaddingView[i] = (View)parentView[i].findViewById(R.id.list_area_padding_view);
			footerItemChoiceButton[i] = (ImageButton)parentView[i].findViewById(R.id.footer_additem_button);
			bodyfatSeparator[i] = (LinearLayout)parentView[i].findViewById(R.id.bodyfat_separator);
			musclemassSeparator[i] = (LinearLayout)parentView[i].findViewById(R.id.musclemass_separator);
			waistSeparator[i] = (LinearLayout)parentView[i].findViewById(R.id.waist_separator);
			stampSeparator[i] = (LinearLayout)parentView[i].findViewById(R.id.stamp_separator);
			memoSeparator[i] = (LinearLayout)parentView[i].findViewById(R.id.memo_separator);
			stampLayout[i] = (LinearLayout)parentView[i].findViewById(R.id.stamp_layout);
			
			// Fresh AccordionLayout holders for each page. Their prev, content and open fields are
			// assigned right after.
			weightAccordionLayout[i] = new AccordionLayout();
			bodyfatAccordionLayout[i] = new AccordionLayout();
			musclemassAccordionLayout[i] = new AccordionLayout();
			waistAccordionLayout[i] = new AccordionLayout();
			memoAccordionLayout[i] = new AccordionLayout();
	
			weightAccordionLayout[i].prev = (RelativeLayout)parentView[i].findViewById(R.id.weight_prev_layout);
			bodyfatAccordionLayout[i].prev = (RelativeLayout)parentView[i].findViewById(R.id.bodyfat_prev_layout);
			musclemassAccordionLayout[i].prev = (RelativeLayout)parentView[i].findViewById(R.id.musclemass_prev_layout);
			waistAccordionLayout[i].prev = (RelativeLayout)parentView[i].findViewById(R.id.waist_prev_layout);
			memoAccordionLayout[i].prev = (RelativeLayout)parentView[i].findViewById(R.id.memo_prev_layout);
			weightAccordionLayout[i].content = (LinearLayout)parentView[i].findViewById(R.id.weight_scale_layout);
			bodyfatAccordionLayout[i].content = (LinearLayout)parentView[i].findViewById(R.id.bodyfat_scale_layout);
			musclemassAccordionLayout[i].content = (LinearLayout)parentView[i].findViewById(R.id.musclemass_scale_layout);
			waistAccordionLayout[i].content = (LinearLayout)parentView[i].findViewById(R.id.waist_scale_layout);
			memoAccordionLayout[i].content = (LinearLayout)parentView[i].findViewById(R.id.memo_edit_layout);
			weightAccordionLayout[i].open = (RelativeLayout)parentView[i].findViewById(R.id.weight_data);
			bodyfatAccordionLayout[i].open = (RelativeLayout)parentView[i].findViewById(R.id.bodyfat_data);
			musclemassAccordionLayout[i].open = (RelativeLayout)parentView[i].findViewById(R.id.musclemass_data);
			waistAccordionLayout[i].open = (RelativeLayout)parentView[i].findViewById(R.id.waist_data);
			memoAccordionLayout[i].open = (RelativeLayout)parentView[i].findViewById(R.id.memo_data_layout);
			
			bmiView[i] = new BmiViews();
			bmiView[i].rootLayout = (RelativeLayout)parentView[i].findViewById(R.id.bmi_root_layout);
			bmiView[i].balloonLayout = (RelativeLayout)parentView[i].findViewById(R.id.bmi_balloon_layout);
			bmiView[i].marker_base1 = (ImageView)parentView[i].findViewById(R.id.bmi_marker_base_imageView1);
			bmiView[i].marker_base2 = (ImageView)parentView[i].findViewById(R.id.bmi_marker_base_imageView2);
			bmiView[i].marker_base3 = (ImageView)parentView[i].findViewById(R.id.bmi_marker_base_imageView3);
			bmiView[i].balloon = (ImageView)parentView[i].findViewById(R.id.bmi_balloon_base_imageView);
			bmiView[i].text = (TextView)parentView[i].findViewById(R.id.bmi_balloon_textView);
			bmiView[i].normal_range_text = (TextView)parentView[i].findViewById(R.id.bmi_text_normal_range);
			bmiView[i].underweight_text = (TextView)parentView[i].findViewById(R.id.bmi_text_underweight);
			bmiView[i].overweight_text = (TextView)parentView[i].findViewById(R.id.bmi_text_overweight);
			
			weightVoiceButton[i] = (Button)parentView[i].findViewById(R.id.weight_voice_button);
			fatVoiceButton[i] = (Button)parentView[i].findViewById(R.id.fat_voice_button);
			muscleVoiceButton[i] = (Button)parentView[i].findViewById(R.id.muscle_voice_button);
			waistVoiceButton[i] = (Button)parentView[i].findViewById(R.id.waist_voice_button);
			memoVoiceButton[i] = (Button)parentView[i].findViewById(R.id.memo_voice_button);
			openWeightVoiceButton[i] = (Button)parentView[i].findViewById(R.id.weight_voice_active_button);
			openFatVoiceButton[i] = (Button)parentView[i].findViewById(R.id.fat_voice_active_button);
			openMuscleVoiceButton[i] = (Button)parentView[i].findViewById(R.id.muscle_voice_active_button);
			openWaistVoiceButton[i] = (Button)parentView[i].findViewById(R.id.waist_voice_active_button);
			openMemoVoiceButton[i] = (Button)parentView[i].findViewById(R.id.memo_voice_active_button);
			
			weightKeypadButton[i] = (Button)parentView[i].findViewById(R.id.weight_keypad_button);
			fatKeypadButton[i] = (Button)parentView[i].findViewById(R.id.fat_keypad_button);
			muscleKeypadButton[i] = (Button)parentView[i].findViewById(R.id.muscle_keypad_button);
			waistKeypadButton[i] = (Button)parentView[i].findViewById(R.id.waist_keypad_button);
			openWeightKeypadButton[i] = (Button)parentView[i].findViewById(R.id.weight_keypad_active_button);
			openFatKeypadButton[i] = (Button)parentView[i].findViewById(R.id.fat_keypad_active_button);
			openMuscleKeypadButton[i] = (Button)parentView[i].findViewById(R.id.muscle_keypad_active_button);
			openWaistKeypadButton[i] = (Button)parentView[i].findViewById(R.id.waist_keypad_active_button);
			
			// Press images are mapped in button order: overeat to button 1, alcohol to 2, exercise
			// to 3, period to 4, wc to 5 and sick to 6.
			stampEffects[i] = new StampEffects();
			stampEffects[i].overeat = (ImageView)parentView[i].findViewById(R.id.stamp_PressImage1);
			stampEffects[i].alcohol = (ImageView)parentView[i].findViewById(R.id.stamp_PressImage2);
			stampEffects[i].exercise = (ImageView)parentView[i].findViewById(R.id.stamp_PressImage3);
			stampEffects[i].period = (ImageView)parentView[i].findViewById(R.id.stamp_PressImage4);
			stampEffects[i].wc = (ImageView)parentView[i].findViewById(R.id.stamp_PressImage5);
			stampEffects[i].sick = (ImageView)parentView[i].findViewById(R.id.stamp_PressImage6);
			
			// 単位変更
			setUnitString();
			// setUnitString, called just above, labels both pages on each pass. In stone mode the
			// weight editor shows its stone layout. Muscle does the same unless the muscle unit is
			// "percent", in which case it keeps the single-value layout. Any other unit shows the
			// single-value layout for both.
			if( mUnitType.equals("unit_stone") ){
				// 体重
				View w = weightAccordionLayout[i].content.findViewById(R.id.open_center_layout);
				w.setVisibility(View.GONE);
				w = weightAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
				w.setVisibility(View.VISIBLE);
				
				// 筋肉量
				String muscle_unit_type = Store.loadMuscleUnit(parentActivity.getApplicationContext());
				if( !muscle_unit_type.equals("percent") ){
					w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_layout);
					w.setVisibility(View.GONE);
					w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
					w.setVisibility(View.VISIBLE);
				} else {
					w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_layout);
					w.setVisibility(View.VISIBLE);
					w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
					w.setVisibility(View.GONE);
				}
			} else {
				// 体重
				View w = weightAccordionLayout[i].content.findViewById(R.id.open_center_layout);
				w.setVisibility(View.VISIBLE);
				w = weightAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
				w.setVisibility(View.GONE);
				
				// 筋肉量
				w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_layout);
				w.setVisibility(View.VISIBLE);
				w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
				w.setVisibility(View.GONE);
			}
		}
				
		// ヘルプ画像のレイアウト
		footer_balloon_graph_hint_layout = (RelativeLayout)v.findViewById(R.id.footer_balloon_layout);
		// アイテム選択ダイアログ
		AlertDialog.Builder allertDialogBuilder = new AlertDialog.Builder(v.getContext(),AlertDialog.THEME_TRADITIONAL); 
		// One builder is reused for four dialogs. Each setView replaces the previous view and
		// create is called immediately after, so the setView-then-create order must be kept for
		// each dialog.
		additemDialogLayout = inflater.inflate(R.layout.dlg_input_chooseitem
				,(ViewGroup)v.findViewById(R.id.input_additem_dlg));
		allertDialogBuilder.setView(additemDialogLayout);
		additemDialog = allertDialogBuilder.create();
		additemDialogFatButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_fat_button);
		additemDialogMuscleButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_muscle_button);
		additemDialogWaistButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_waist_button);
		additemDialogStampButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_stamp_button);
		additemDialogMemoButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_memo_button);
		additemDialogExtraButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_extra_button);
		additemDialogOkButton = (Button)additemDialogLayout.findViewById(R.id.dlg_additem_ok_button);
		additemDialogFatText = (TextView)additemDialogLayout.findViewById(R.id.dlg_additem_text_fat);
		additemDialogMuscleText = (TextView)additemDialogLayout.findViewById(R.id.dlg_additem_text_muscle);
		additemDialogWaistText = (TextView)additemDialogLayout.findViewById(R.id.dlg_additem_text_waist);
		additemDialogStampText = (TextView)additemDialogLayout.findViewById(R.id.dlg_additem_text_stamp);
		additemDialogMemoText = (TextView)additemDialogLayout.findViewById(R.id.dlg_additem_text_memo);
		// Label rule shared with setOnClickListener and toggleChosetItemUnit: a stored "kg" shows
		// kg, "pound" shows lb, and any other value shows %.
		Button fatChangeBtn = (Button)additemDialogLayout.findViewById(R.id.fat_unitChangeButton);
		if(Store.loadFatUnit(parentActivity.getApplicationContext()).equals("kg") ){
			fatChangeBtn.setText("kg");
		}else if(Store.loadFatUnit(parentActivity.getApplicationContext()).equals("pound") ){
			fatChangeBtn.setText("lb");
		}else {
			fatChangeBtn.setText("%");
		}
		Button muscleChangeBtn = (Button)additemDialogLayout.findViewById(R.id.muscle_unitChangeButton);
		if(Store.loadMuscleUnit(parentActivity.getApplicationContext()).equals("kg") ){
			muscleChangeBtn.setText("kg");
		}else if(Store.loadMuscleUnit(parentActivity.getApplicationContext()).equals("pound") ){
			muscleChangeBtn.setText("lb");
		}else {
			muscleChangeBtn.setText("%");
		}

		// 追加パラメータ選択ダイアログ
		allertDialogBuilder.setView(addExtraParamDialogLayout = inflater.inflate(R.layout.dlg_input_choose_extra_param
				,(ViewGroup)v.findViewById(R.id.input_chose_extra_param_dlg)));
		// Created after setView switched to the extra-parameter layout, so this dialog gets that
		// view and not the add-item one.
		addExtraParamDialog = allertDialogBuilder.create();
		addExtraParamDialogOkButton = (Button)addExtraParamDialogLayout.findViewById(R.id.dlg_add_extra_param_ok_button);

		// ヒントダイアログ
		allertDialogBuilder.setView(hintDialogLayout = inflater.inflate(R.layout.dlg_hint01
				,(ViewGroup)v.findViewById(R.id.c01_dlg_hint01_root)));
		hintDialog = allertDialogBuilder.create();
		hintDialogButton = (ImageButton)hintDialogLayout.findViewById(R.id.hint01_dlg_imageButton);
		// Touches outside the hint dialog do not close it. It closes through dismissHintDlg,
		// typically driven by its button's listener.
		hintDialog.setCanceledOnTouchOutside(false);
		
		// 音声入力ヒントダイアログ
		allertDialogBuilder.setView(voiceHintDialogLayout = inflater.inflate(R.layout.dlg_voice_hint
				,(ViewGroup)v.findViewById(R.id.dlg_voice_hint_root)));
		voiceHintDialog = allertDialogBuilder.create();
		voiceHintDialogButton = (ImageButton)voiceHintDialogLayout.findViewById(R.id.dlg_voice_hint_ok_button);
		dlg_voice_hint_footerpadding_textView = (TextView)voiceHintDialogLayout.findViewById(R.id.dlg_voice_hint_footerpadding_textView);
		// The voice hint dialog follows the same rule: outside touches leave it open.
		voiceHintDialog.setCanceledOnTouchOutside(false);
		
		// カラープレゼントダイアログ
		mColorPresentDialogViews = new ColorPresentDialogViews();
		// Inflated with a null root so the layout is not attached anywhere. The dialog receives it
		// through setView.
		mColorPresentDialogViews.layoutView = inflater.inflate(R.layout.dlg_color_present_complete, null);
		mColorPresentDialogViews.dialog = new CustamAlertDialog(v.getContext());
		mColorPresentDialogViews.dialog.setView(mColorPresentDialogViews.layoutView);
		mColorPresentDialogViews.titleText = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_titleTextView);
		mColorPresentDialogViews.mainText1 = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_mainTextView1);
		mColorPresentDialogViews.mainText2 = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_mainTextView2);
		mColorPresentDialogViews.mainText3 = (TextView)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_mainTextView3);
		mColorPresentDialogViews.okButton = (Button)mColorPresentDialogViews.layoutView.findViewById(R.id.colorPresentDialog_okButton);
		mColorPresentDialogViews.dialog.setCanceledOnTouchOutside(false);
		
		mColorPresentUpdateInfoDialogViews = new ColorPresentUpdateInfoDialogViews();
		mColorPresentUpdateInfoDialogViews.layoutView = inflater.inflate(R.layout.dlg_update_info_color_present, null);
		mColorPresentUpdateInfoDialogViews.dialog = new CustamAlertDialog(v.getContext());
		mColorPresentUpdateInfoDialogViews.dialog.setView(mColorPresentUpdateInfoDialogViews.layoutView);
		mColorPresentUpdateInfoDialogViews.titleText = (TextView)mColorPresentUpdateInfoDialogViews.layoutView.findViewById(R.id.colorPresentUpdateInfoDialog_titleTextView);
		mColorPresentUpdateInfoDialogViews.mainText = (TextView)mColorPresentUpdateInfoDialogViews.layoutView.findViewById(R.id.colorPresentUpdateInfoDialog_mainTextView1);
		mColorPresentUpdateInfoDialogViews.colorText1 = (TextView)mColorPresentUpdateInfoDialogViews.layoutView.findViewById(R.id.colorPresentUpdateInfoDialog_mainTextView2);
		mColorPresentUpdateInfoDialogViews.colorText2 = (TextView)mColorPresentUpdateInfoDialogViews.layoutView.findViewById(R.id.colorPresentUpdateInfoDialog_mainTextView3);
		mColorPresentUpdateInfoDialogViews.okButton = (Button)mColorPresentUpdateInfoDialogViews.layoutView.findViewById(R.id.colorPresentUpdateInfoDialog_okButton);
		mColorPresentUpdateInfoDialogViews.dialog.setCanceledOnTouchOutside(false);
		
		// 直接指定用ダイアログ
		mDirectDatePickerDialogViews = new DirectDatePickerDialogViews();
		// The date picker dialog uses rootView's context. Its three buttons are wired in
		// setOnClickListener.
		mDirectDatePickerDialogViews.mRootView = inflater.inflate(R.layout.dlg_datepicker,null);
		mDirectDatePickerDialogViews.dialog = new CustamAlertDialog(rootView.getContext());
		mDirectDatePickerDialogViews.dialog.setView(mDirectDatePickerDialogViews.mRootView);
		
		mDirectDatePickerDialogViews.mDatePicker = (DatePicker)mDirectDatePickerDialogViews.mRootView.findViewById(R.id.datePicker);
		mDirectDatePickerDialogViews.mOKButton = (Button)mDirectDatePickerDialogViews.mRootView.findViewById(R.id.directDatePickerDialog_okButton);
		mDirectDatePickerDialogViews.mCancelButton = (Button)mDirectDatePickerDialogViews.mRootView.findViewById(R.id.directDatePickerDialog_cancelButton);
		mDirectDatePickerDialogViews.mTodayButton = (Button)mDirectDatePickerDialogViews.mRootView.findViewById(R.id.directDatePickerDialog_todayButton);
		
		ViewUtil.setDatePickerDividerColor(parentActivity.getApplicationContext(), mDirectDatePickerDialogViews.mDatePicker);
		
		// BMI
		int bmiBalloonHeight;
		// The balloon layout params are built from the dimension sizes before bmiBalloonWidth is
		// reassigned below.
		bmiBalloonWidth = (int) res.getDimension(R.dimen.bmi_balloon_width_dp);
		bmiBalloonHeight = (int) res.getDimension(R.dimen.bmi_balloon_height_dp);
		bmiBalloonLayoutParams = new RelativeLayout.LayoutParams(bmiBalloonWidth,bmiBalloonHeight);
		// setMarginsにてピクセル指定してる為dpからpixcelに変換
		bmiBalloonWidth = DisplayUtil.getDisplayWidth(v.getContext());
		// Example: a gauge 300 px wide and a balloon 60 px wide give 2.4 px per percent, so a
		// marker at 50 sits 120 px from the left edge.
		coefficientOfballoonX = (res.getDimension(R.dimen.bmi_base_layout_width_dp)
		 - res.getDimension(R.dimen.bmi_balloon_width_dp))/100;
		
		// stamp hint popup
		ColorDrawable cd = new ColorDrawable(0);
		
		// All six popups share the transparent background drawable and wrap their content. They
		// differ only in the layout each one inflates.
		stampHintPopup[0] = new PopupWindow(v.getContext());
		stampHintPopup[0].setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
			    WindowManager.LayoutParams.WRAP_CONTENT);
		stampHintPopup[0].setContentView(inflater.inflate(R.layout.popup_overate, null));
		stampHintPopup[0].setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[0].setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[0].setBackgroundDrawable(cd);
		stampHintPopup[1] = new PopupWindow(v.getContext());
		stampHintPopup[1].setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
			    WindowManager.LayoutParams.WRAP_CONTENT);
		stampHintPopup[1].setContentView(inflater.inflate(R.layout.popup_alcohol, null));
		stampHintPopup[1].setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[1].setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[1].setBackgroundDrawable(cd);
		stampHintPopup[2] = new PopupWindow(v.getContext());
		stampHintPopup[2].setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
			    WindowManager.LayoutParams.WRAP_CONTENT);
		stampHintPopup[2].setContentView(inflater.inflate(R.layout.popup_exercise, null));
		stampHintPopup[2].setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[2].setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[2].setBackgroundDrawable(cd);
		stampHintPopup[3] = new PopupWindow(v.getContext());
		stampHintPopup[3].setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
			    WindowManager.LayoutParams.WRAP_CONTENT);
		stampHintPopup[3].setContentView(inflater.inflate(R.layout.popup_menstruating, null));
		stampHintPopup[3].setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[3].setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[3].setBackgroundDrawable(cd);
		stampHintPopup[4] = new PopupWindow(v.getContext());
		stampHintPopup[4].setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
			    WindowManager.LayoutParams.WRAP_CONTENT);
		stampHintPopup[4].setContentView(inflater.inflate(R.layout.popup_bowel_movement, null));
		stampHintPopup[4].setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[4].setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[4].setBackgroundDrawable(cd);
		stampHintPopup[5] = new PopupWindow(v.getContext());
		stampHintPopup[5].setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
			    WindowManager.LayoutParams.WRAP_CONTENT);
		stampHintPopup[5].setContentView(inflater.inflate(R.layout.popup_poor_health, null));
		stampHintPopup[5].setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[5].setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		stampHintPopup[5].setBackgroundDrawable(cd);
		// Timer slots start out empty. showStampPopup creates a timer only while its popup is
		// shown.
		for(int i=0;i<6;i++){
			popupCountTimer[i] = null;
		}
		isScrollAdjustFlag = false;

		// １メモリ数でデバイスの幅が割り切れるか
		int display_width = DisplayUtil.getDisplayWidth(v.getContext());
		int one_scale_dot_count = CommonUtils.getOneScaleDotCount(parentActivity.getApplicationContext());
		// remainder holds the integer quotient of display width divided by dots per scale, and
		// scaleDotcountDivideOK is true when that quotient is even. Example: 1080 / 20 = 54 gives
		// true, while 1080 / 24 = 45 gives false. A dot count of zero would throw
		// ArithmeticException here.
		int remainder = display_width/one_scale_dot_count;
		if( (remainder % 2) != 0 ){
			scaleDotcountDivideOK = false;
		} else {
			scaleDotcountDivideOK = true;
		}
		
		// 音声 or キーボード入力の表示状態をセットする
		boolean voiceFlag = Store.loadSettingVoice(parentActivity.getApplicationContext());
		// Applied to both pages at once from the stored voice setting.
		setVoiceOrKeypadEnable( voiceFlag );
		
		// 追加パラメータを使わない対応
		View extraLayout = additemDialogLayout.findViewById(R.id.dlg_additem_extra_layout);
		// The extra-parameter row of the add-item dialog is hidden at construction, and nothing in
		// this class shows it again.
		extraLayout.setVisibility(View.GONE);
		
		// DINフォントがあるなら文字サイズを少し変える。
		resizeChooseItemDinText();
		
		// AD
		adAnimation = AnimationUtils.loadAnimation(parentActivity.getApplicationContext(), R.anim.ad_fadein);
	}
	
	/**
	 * 主項目のwidjet値設定
	 * @param data
	 * @param flag 0:体重,2:体脂肪率,3:筋肉量,4:ウエスト
	 */
	public void setMainParam(String data, int flag, String unitType, Context context) {
		

		// Formats the raw value for flag. The decimal separator is then adjusted through
		// getDecimalPointComma2Period using the stored decimal point type, so every text view
		// below gets the same separator style.
		String user_data = CommonUtils.getUserDataToDisplayString(context, data, flag);
		// 小数点区切りを調整
		String userData = CommonUtils.getDecimalPointComma2Period(user_data, Store.loadDecimalPointType(context) );
		
		
		// Only the page in now_page is written. Flags 0, 2, 3 and 4 are handled, and any other
		// value changes nothing. The collapsed (prev) and expanded (open) views both get the text
		// so the two states always agree.
		switch(flag) {
		case 0://体重
			// In stone mode the string goes through the stone helper and the remainder-pound
			// helper, which fill two fields per view instead of one.
			if( mUnitType.equals("unit_stone") ){
				prevWeightStoneTextView[now_page].setText(CommonUtils.getPoundToStoneString(userData));
				prevWeightStonePoundTextView[now_page].setText(CommonUtils.getPoundToRemainderStonePoundString(userData));
				openWeightStoneTextView[now_page].setText(CommonUtils.getPoundToStoneString(userData));
				openWeightStonePoundTextView[now_page].setText(CommonUtils.getPoundToRemainderStonePoundString(userData));
			} else {
				prevWeightTextView[now_page].setText(userData);
				openWeightTextView[now_page].setText(userData);
			}
			break;
		case 2://体脂肪率
			prevBodyfatTextView[now_page].setText(userData);
			openBodyfatTextView[now_page].setText(userData);
			break;
		case 3://筋肉量
			if( mUnitType.equals("unit_stone") ){
				// Muscle stays a single number when its unit is "percent", even in stone mode.
				// This matches the layout choice made in the constructor.
				String muscleUnit = Store.loadMuscleUnit( parentActivity.getApplicationContext() );
				if( muscleUnit.equals("percent") ){
					prevMuscleMassTextView[now_page].setText(userData);
					openMuscleMassTextView[now_page].setText(userData);
				} else {
					prevMuscleStoneTextView[now_page].setText(CommonUtils.getPoundToStoneString(userData));
					prevMuscleStonePoundTextView[now_page].setText(CommonUtils.getPoundToRemainderStonePoundString(userData));
					openMuscleStoneTextView[now_page].setText(CommonUtils.getPoundToStoneString(userData));
					openMuscleStonePoundTextView[now_page].setText(CommonUtils.getPoundToRemainderStonePoundString(userData));
				}
			} else {
				prevMuscleMassTextView[now_page].setText(userData);
				openMuscleMassTextView[now_page].setText(userData);
			}			
			break;
		case 4://ウエスト
			prevWaistTextView[now_page].setText(userData);
			openWaistTextView[now_page].setText(userData);
			break;
		}
	}
	
	/**
	 * スタンプ飾りの設定
	 * @param type スタンプの種類
	 * @param data スタンプの押下状態 押下true,非押下false
	 * @param stampCharType スタンプのキャラクター種別(0～6)
	 */
	public void setStampImage(int type, boolean data, int stampCharType) {
		
		// type is a stamp bit code (1, 2, 4, 8, 16 or 32) and selects one of the six buttons on
		// the current page. stampCharType 0 to 6 selects the c01 to c07 drawable family. A code or
		// character outside these ranges leaves the background unchanged. Example: type 8, data
		// true and stampCharType 2 set c03_ipt_stamp_period_on on stampButton4.
		switch(type) {
		case 1://食べ過ぎ
			if(data) {
				//押下されていたらOn画像設定
				if(stampCharType == 0) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_overeat_on);
				} else if(stampCharType == 1) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_overeat_on);
				} else if(stampCharType == 2) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_overeat_on);
				} else if(stampCharType == 3) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_overeat_on);
				} else if(stampCharType == 4) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_overeat_on);
				} else if(stampCharType == 5) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_overeat_on);
				} else if(stampCharType == 6) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_overeat_on);
				}
			}
			else {
				//非押下の場合Off画像設定
				if(stampCharType == 0) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_overeat_off);
				} else if(stampCharType == 1) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_overeat_off);
				} else if(stampCharType == 2) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_overeat_off);
				} else if(stampCharType == 3) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_overeat_off);
				} else if(stampCharType == 4) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_overeat_off);
				} else if(stampCharType == 5) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_overeat_off);
				} else if(stampCharType == 6) {
					stampButton1[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_overeat_off);
				}
			}
			break;
		case 2://飲み過ぎ(アルコール)
			if(data) {
				//押下されていたらOn画像設定
				if(stampCharType == 0) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_alcohol_on);
				} else if(stampCharType == 1) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_alcohol_on);
				} else if(stampCharType == 2) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_alcohol_on);
				} else if(stampCharType == 3) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_alcohol_on);
				} else if(stampCharType == 4) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_alcohol_on);
				} else if(stampCharType == 5) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_alcohol_on);
				} else if(stampCharType == 6) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_alcohol_on);
				}
			}
			else {
				//非押下の場合Off画像設定
				if(stampCharType == 0) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_alcohol_off);
				} else if(stampCharType == 1) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_alcohol_off);
				} else if(stampCharType == 2) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_alcohol_off);
				} else if(stampCharType == 3) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_alcohol_off);
				} else if(stampCharType == 4) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_alcohol_off);
				} else if(stampCharType == 5) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_alcohol_off);
				} else if(stampCharType == 6) {
					stampButton2[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_alcohol_off);
				}
			}
			break;
		// Code 4 drives the third button, not the fourth: the button number is the bit position
		// plus one.
		case 4://運動
			if(data) {
				//押下されていたらOn画像設定
				if(stampCharType == 0) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_exercise_on);
				} else if(stampCharType == 1) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_exercise_on);
				} else if(stampCharType == 2) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_exercise_on);
				} else if(stampCharType == 3) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_exercise_on);
				} else if(stampCharType == 4) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_exercise_on);
				} else if(stampCharType == 5) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_exercise_on);
				} else if(stampCharType == 6) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_exercise_on);
				}
			}
			else {
				//非押下の場合Off画像設定
				if(stampCharType == 0) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_exercise_off);
				} else if(stampCharType == 1) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_exercise_off);
				} else if(stampCharType == 2) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_exercise_off);
				} else if(stampCharType == 3) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_exercise_off);
				} else if(stampCharType == 4) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_exercise_off);
				} else if(stampCharType == 5) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_exercise_off);
				} else if(stampCharType == 6) {
					stampButton3[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_exercise_off);
				}
			}
			break;
		// Code 8 maps to stampButton4 and the period drawables.
		case 8://生理中
			if(data) {
				//押下されていたらOn画像設定
				if(stampCharType == 0) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_period_on);
				} else if(stampCharType == 1) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_period_on);
				} else if(stampCharType == 2) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_period_on);
				} else if(stampCharType == 3) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_period_on);
				} else if(stampCharType == 4) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_period_on);
				} else if(stampCharType == 5) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_period_on);
				} else if(stampCharType == 6) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_period_on);
				}
			}
			else {
				//非押下の場合Off画像設定
				if(stampCharType == 0) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_period_off);
				} else if(stampCharType == 1) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_period_off);
				} else if(stampCharType == 2) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_period_off);
				} else if(stampCharType == 3) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_period_off);
				} else if(stampCharType == 4) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_period_off);
				} else if(stampCharType == 5) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_period_off);
				} else if(stampCharType == 6) {
					stampButton4[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_period_off);
				}
			}
			break;
		// Code 16 maps to stampButton5 and the wc drawables.
		case 16://排便
			if(data) {
				//押下されていたらOn画像設定
				if(stampCharType == 0) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_wc_on);
				} else if(stampCharType == 1) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_wc_on);
				} else if(stampCharType == 2) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_wc_on);
				} else if(stampCharType == 3) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_wc_on);
				} else if(stampCharType == 4) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_wc_on);
				} else if(stampCharType == 5) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_wc_on);
				} else if(stampCharType == 6) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_wc_on);
				}
			}
			else {
				//非押下の場合Off画像設定
				if(stampCharType == 0) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_wc_off);
				} else if(stampCharType == 1) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_wc_off);
				} else if(stampCharType == 2) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_wc_off);
				} else if(stampCharType == 3) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_wc_off);
				} else if(stampCharType == 4) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_wc_off);
				} else if(stampCharType == 5) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_wc_off);
				} else if(stampCharType == 6) {
					stampButton5[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_wc_off);
				}
			}
			break;
		// Code 32 maps to stampButton6 and the sick drawables.
		case 32://体調不良
			if(data) {
				//押下されていたらOn画像設定
				if(stampCharType == 0) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_sick_on);
				} else if(stampCharType == 1) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_sick_on);
				} else if(stampCharType == 2) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_sick_on);
				} else if(stampCharType == 3) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_sick_on);
				} else if(stampCharType == 4) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_sick_on);
				} else if(stampCharType == 5) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_sick_on);
				} else if(stampCharType == 6) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_sick_on);
				}
			}
			else{
				//非押下の場合Off画像設定
				if(stampCharType == 0) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c01_ipt_stamp_sick_off);
				} else if(stampCharType == 1) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c02_ipt_stamp_sick_off);
				} else if(stampCharType == 2) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c03_ipt_stamp_sick_off);
				} else if(stampCharType == 3) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c04_ipt_stamp_sick_off);
				} else if(stampCharType == 4) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c05_ipt_stamp_sick_off);
				} else if(stampCharType == 5) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c06_ipt_stamp_sick_off);
				} else if(stampCharType == 6) {
					stampButton6[now_page].setBackgroundResource(R.drawable.c07_ipt_stamp_sick_off);
				}
			}
			break;
		}
	}
	
	/**
	 * Sets the opacity of one press image on the current page. Codes follow setStampImage, and
	 * ImageView.setAlpha(int) takes 0 for transparent through 255 for opaque. Unknown codes do
	 * nothing.
	 */
	public void setStampEffectAlpha(int type, int alpha) {
		switch(type) {
		case 1://食べ過ぎ
				stampEffects[now_page].overeat.setAlpha(alpha);
			break;
		case 2://飲み過ぎ(アルコール)
				stampEffects[now_page].alcohol.setAlpha(alpha);
			break;
		case 4://運動
				stampEffects[now_page].exercise.setAlpha(alpha);
			break;
		case 8://生理中
				stampEffects[now_page].period.setAlpha(alpha);
			break;
		case 16://排便
				stampEffects[now_page].wc.setAlpha(alpha);
			break;
		case 32://体調不良
				stampEffects[now_page].sick.setAlpha(alpha);
			break;
		}
	}

	/**
	 * Uses the same code mapping as setStampEffectAlpha. visibility is one of the View visibility
	 * constants and is applied to the current page only.
	 */
	public void setStampEffectVisibility(int type, int visibility) {
		switch(type) {
			case 1://食べ過ぎ
				stampEffects[now_page].overeat.setVisibility(visibility);
				break;
			case 2://飲み過ぎ(アルコール)
				stampEffects[now_page].alcohol.setVisibility(visibility);
				break;
			case 4://運動
				stampEffects[now_page].exercise.setVisibility(visibility);
				break;
			case 8://生理中
				stampEffects[now_page].period.setVisibility(visibility);
				break;
			case 16://排便
				stampEffects[now_page].wc.setVisibility(visibility);
				break;
			case 32://体調不良
				stampEffects[now_page].sick.setVisibility(visibility);
				break;
		}
	}
	
	/**
	 * 今出ってる面のmemoとeditTextを閉じる。その時のmemo文を戻り値とする
	 * @return
	 */
	public String getMemoAndEditClose(Context context) {
		//キーボード閉じる
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
	    		Context.INPUT_METHOD_SERVICE);
	    // The keyboard is hidden using the EditText's window token before the text is read. Flag 0
	    // passes no hide flags.
	    imm.hideSoftInputFromWindow(memoEditText[now_page].getWindowToken(), 0);
	    
	    // An empty memo shows the no-data label and hides the memo text. Otherwise the text is
	    // copied into memoText and shown. The returned string is exactly what the EditText held,
	    // so empty input returns an empty string.
	    String memoTextValue = memoEditText[now_page].getText().toString();
		if(memoTextValue.equals("")) {
			memoNodataImageView[now_page].setVisibility(View.VISIBLE);
			memoText[now_page].setVisibility(View.GONE);
		}
		else {
			memoNodataImageView[now_page].setVisibility(View.GONE);
			memoText[now_page].setVisibility(View.VISIBLE);
			memoText[now_page].setText(memoTextValue);
		}
		
	    return memoTextValue;
	}

	/**
	 * 今出っているEditにmemo文を表示する
	 * @param text
	 */
	public void setEditMemoText(String text) {
		// Writes only the current page's EditText. memoText is updated later, by
		// getMemoAndEditClose or makeLayout.
		memoEditText[now_page].setText(text);
	}
	/**
	 * 全てのViewにリスナーをset
	 * @param listener
	 */
	public void setOnClickListener(View.OnClickListener listener){
		// Wires one listener to the header, the footer, both pages and every dialog button, so the
		// listener must tell the sources apart, for example by view id. Call it after
		// construction, and pair it with releaseAllListeners.
		headerLButton.setOnClickListener(listener);
		headerRButton.setOnClickListener(listener);
		settingButton.setOnClickListener(listener);
		graphButton.setOnClickListener(listener);
		
		for(int i = 0; i < 2; i++) {
			stampButton1[i].setOnClickListener(listener);
			stampButton2[i].setOnClickListener(listener);
			stampButton3[i].setOnClickListener(listener);
			stampButton4[i].setOnClickListener(listener);
			stampButton5[i].setOnClickListener(listener);
			stampButton6[i].setOnClickListener(listener);
			memoButton[i].setOnClickListener(listener);
			footerItemChoiceButton[i].setOnClickListener(listener);
            weightVoiceButton[i].setOnClickListener(listener);
            fatVoiceButton[i].setOnClickListener(listener);
            muscleVoiceButton[i].setOnClickListener(listener);
            waistVoiceButton[i].setOnClickListener(listener);
            memoVoiceButton[i].setOnClickListener(listener);
            openWeightVoiceButton[i].setOnClickListener(listener);
            openFatVoiceButton[i].setOnClickListener(listener);
            openMuscleVoiceButton[i].setOnClickListener(listener);
            openWaistVoiceButton[i].setOnClickListener(listener);
            openMemoVoiceButton[i].setOnClickListener(listener);
            weightKeypadButton[i].setOnClickListener(listener);
            fatKeypadButton[i].setOnClickListener(listener);
            muscleKeypadButton[i].setOnClickListener(listener);
            waistKeypadButton[i].setOnClickListener(listener);
            openWeightKeypadButton[i].setOnClickListener(listener);
            openFatKeypadButton[i].setOnClickListener(listener);
            openMuscleKeypadButton[i].setOnClickListener(listener);
            openWaistKeypadButton[i].setOnClickListener(listener);
            weightAccordionLayout[i].open.setOnClickListener(listener);
            bodyfatAccordionLayout[i].open.setOnClickListener(listener);
            musclemassAccordionLayout[i].open.setOnClickListener(listener);
            waistAccordionLayout[i].open.setOnClickListener(listener);
            
            // Each page's list area is given parentActivity instead of listener, so InputActivity
            // itself handles those clicks no matter which listener is passed in.
            parentView[i].findViewById(R.id.list_area).setOnClickListener(parentActivity);
		}
		
		additemDialogFatButton.setOnClickListener(listener);
		additemDialogMuscleButton.setOnClickListener(listener);
		additemDialogWaistButton.setOnClickListener(listener);
		additemDialogStampButton.setOnClickListener(listener);
		additemDialogMemoButton.setOnClickListener(listener);
		
		additemDialogExtraButton.setOnClickListener(listener);
		additemDialogOkButton.setOnClickListener(listener);
		addExtraParamDialogOkButton.setOnClickListener(listener);

        // The unit buttons are looked up again from the dialog layout. Both get the shared
        // listener, and their labels are refreshed from the stored units using the kg, lb or %
        // rule.
        Button fatChangeBtn = (Button)additemDialogLayout.findViewById(R.id.fat_unitChangeButton);
        fatChangeBtn.setOnClickListener(listener);

        Button muscleChangeBtn = (Button)additemDialogLayout.findViewById(R.id.muscle_unitChangeButton);
        muscleChangeBtn.setOnClickListener(listener);
        if("kg".equals(Store.loadMuscleUnit(parentActivity.getApplicationContext()))) {
            muscleChangeBtn.setText("kg");
        } else if("pound".equals(Store.loadMuscleUnit(parentActivity.getApplicationContext()))) {
            muscleChangeBtn.setText("lb");
        } else {
            muscleChangeBtn.setText("%");
        }
        
        Button f_btn = (Button)additemDialogLayout.findViewById(R.id.fat_unitChangeButton);
        if("kg".equals(Store.loadFatUnit(parentActivity.getApplicationContext()))) {
            f_btn.setText("kg");
        }
        else if("pound".equals(Store.loadFatUnit(parentActivity.getApplicationContext()))) {
            f_btn.setText("lb");
        }
        else {
            f_btn.setText("%");
        }
        
		hintDialogButton.setOnClickListener(listener);
		voiceHintDialogButton.setOnClickListener(listener);
        
        mColorPresentDialogViews.okButton.setOnClickListener(listener);
        mColorPresentUpdateInfoDialogViews.okButton.setOnClickListener(listener);
        
        mDirectDatePickerDialogViews.mOKButton.setOnClickListener(listener);
        mDirectDatePickerDialogViews.mCancelButton.setOnClickListener(listener);
        mDirectDatePickerDialogViews.mTodayButton.setOnClickListener(listener);
	}

	/**
	 * メモ入力欄にキーリスナーをset
	 * @param listener
	 */
	public void setOnKeyListener(View.OnKeyListener listener){
	    // Both pages share the key listener, so it keeps working after flip.
	    memoEditText[0].setOnKeyListener(listener);
	    memoEditText[1].setOnKeyListener(listener);
	}
	/**
	 * ヘッダーとフッターにタッチリスナーをset
	 * @param listener
	 */
	public void setOnTouchListener(View.OnTouchListener listener){
		// Only the header and footer receive touches through this listener. releaseAllListeners
		// clears both.
		headerLayout.setOnTouchListener(listener);
		footerLayout.setOnTouchListener(listener);
	}
	/**
	 * 追加アイテム選択ダイアログを設定
	 * @param context
	 */
	public void setAddItemDlgButtonBackgroundResource(Context context) {
		// Each of the five optional items reads its stored on/off setting. On gives the on
		// selector with the enabled text color; off gives the off selector with the disabled
		// color.
		if(Store.loadSettingFat(context)) {
			additemDialogFatButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			additemDialogFatText.setTextColor(text_color_enable);
		}
		else {
			additemDialogFatButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			additemDialogFatText.setTextColor(text_color_disable);
		}
		if(Store.loadSettingMuscle(context)) {
			additemDialogMuscleButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			additemDialogMuscleText.setTextColor(text_color_enable);
		}
		else {
			additemDialogMuscleButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			additemDialogMuscleText.setTextColor(text_color_disable);
		}
		if(Store.loadSettingWaist(context)) {
			additemDialogWaistButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			additemDialogWaistText.setTextColor(text_color_enable);
		}
		else {
			additemDialogWaistButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			additemDialogWaistText.setTextColor(text_color_disable);
		}
		if(Store.loadSettingStamp(context)) {
			additemDialogStampButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			additemDialogStampText.setTextColor(text_color_enable);
		}
		else {
			additemDialogStampButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			additemDialogStampText.setTextColor(text_color_disable);
		}
		if(Store.loadSettingMemo(context)) {
			additemDialogMemoButton.setBackgroundResource(R.drawable.dlg_additem_on_selector);
			additemDialogMemoText.setTextColor(text_color_enable);
		}
		else {
			additemDialogMemoButton.setBackgroundResource(R.drawable.dlg_additem_off_selector);
			additemDialogMemoText.setTextColor(text_color_disable);
		}
	}
	public void setAddExtraParamDlgButtonBackgroundResource(Context context) {
	}
	/**
	 * アイテム選択ダイアログを表示する
	 */
	public void showAddItemDlg(Context context) {
		// Button states are refreshed from storage before each show, so changes made while the
		// dialog was hidden appear. The window width is set to wrap content before show.
		setAddItemDlgButtonBackgroundResource(context);
        // 幅を調節
        WindowManager.LayoutParams lp = additemDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        additemDialog.getWindow().setAttributes(lp);
        // 表示
		additemDialog.show();
	}
	/**
	 * アイテム選択ダイアログを消す
	 */
	public void dismissAddItemDlg() {
		additemDialog.dismiss();
	}
	
	/**
	 * 追加パラメータ選択ダイアログを表示する
	 */
	public void showAddExtraParamDlg(Context context) {
		setAddExtraParamDlgButtonBackgroundResource(context);

		addExtraParamDialog.show();
	}
	/**
	 * 追加パラメータ選択を消す
	 */
	public void dismissAddExtraParamDlg() {
		addExtraParamDialog.dismiss();
	}
	/**
	 * ヒントダイアログを表示する
	 */
	public void showHintDlg() {
		// hintDialog is nulled by release, so this check turns a call made after release into a
		// no-op instead of a NullPointerException.
		if(hintDialog != null){
			hintDialog.show();
		}
	}
	/**
	 * ヒントダイアログを消す
	 */
	public void dismissHintDlg() {
		if(hintDialog != null){
			hintDialog.dismiss();
		}
	}
	
	/**
	 * ヒント用のフッター画像を表示する
	 */
	public void showFooterBalloonGraphImage() {
		// Only toggles visibility. makeLayout may hide the balloon again on the next day shown.
		footer_balloon_graph_hint_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * ヒント用のフッター画像を隠す
	 */
	public void dismissFooterBalloonGraphImage(){
		footer_balloon_graph_hint_layout.setVisibility(View.GONE);
	}

	/**
	 * 音声入力ヒント用ダイアログを表示する
	 */
	public void showVoiceHintDlg(int footer_padding_dp) {
		// The padding value is stored as text in the dialog layout and read back by
		// dismissVoiceHintDlg, so the value survives only as long as that TextView holds it.
		dlg_voice_hint_footerpadding_textView.setText(""+footer_padding_dp);
        voiceHintDialog.show();
	}
	
	/**
	 * 音声入力ヒント用ダイアログを閉じる
	 */
	public int dismissVoiceHintDlg() {
		// The dialog is dismissed before parsing, so it closes either way. Integer.parseInt throws
		// NumberFormatException whenever the stored text is not a plain integer.
		String padding_text = dlg_voice_hint_footerpadding_textView.getText().toString();
		voiceHintDialog.dismiss();
		return Integer.parseInt(padding_text);
	}
	
	/**
	 * Shows the dialog with whatever texts were last set through setColorPresentDialogDialogText.
	 */
	public void showColorPresentDialog() {
		mColorPresentDialogViews.dialog.show();
	}
	/**
	 * textColorId goes straight to setTextColor, which expects a color value, so a resource id
	 * must be resolved by the caller first. Only mainText2 is recolored.
	 */
	public void setColorPresentDialogDialogText(String title, String text1, String text2, String text3, int textColorId) {
		mColorPresentDialogViews.titleText.setText(title);
		mColorPresentDialogViews.mainText1.setText(text1);
		mColorPresentDialogViews.mainText2.setText(text2);
		int text_color = textColorId;
		mColorPresentDialogViews.mainText2.setTextColor(text_color);
		mColorPresentDialogViews.mainText3.setText(text3);
	} 
	/**
	 * Only dismisses the dialog. The texts stay in place for the next show.
	 */
	public void dissmissColorPresentDialog() {
		mColorPresentDialogViews.dialog.dismiss();
	}
	
	public void showColorPresentUpdateInfoDialogViews() {
		mColorPresentUpdateInfoDialogViews.dialog.show();
	}
	public void dismissColorPresentUpdateInfoDialogViews() {
		mColorPresentUpdateInfoDialogViews.dialog.dismiss();
	}
	/**
	 * y, m and d follow the DatePicker convention, so m is zero-based and 0 means January. minDate
	 * is given in milliseconds since the epoch.
	 */
	public void showDirectDatePickerDialog(int y, int m, int d, long minDate) {
		// The minimum date is set before init, so the initial y/m/d must not fall before `minDate`.
		mDirectDatePickerDialogViews.mDatePicker.setMinDate(minDate);
		mDirectDatePickerDialogViews.mDatePicker.init(y, m, d, null);
		mDirectDatePickerDialogViews.dialog.show();
	}
	
	public CalendarData getCalendarDataFromDirectDatePickerDialog() {
		// Focus is cleared first so that a value still being typed into the picker is applied
		// before getYear, getMonth and getDayOfMonth read it.
		mDirectDatePickerDialogViews.mDatePicker.clearFocus();
		CalendarData calendarData = new CalendarData();
		calendarData.year = mDirectDatePickerDialogViews.mDatePicker.getYear();
		calendarData.month = mDirectDatePickerDialogViews.mDatePicker.getMonth();
		calendarData.day = mDirectDatePickerDialogViews.mDatePicker.getDayOfMonth();
		// The day of week is computed from the picked date by CalendarUtils. month is still
		// zero-based at this point, as DatePicker returns it.
		calendarData.dayofweek = CalendarUtils.getDayOfWeek(calendarData.year, calendarData.month, calendarData.day);
		return calendarData;
	}

	public void initDateDirectDatePickerDialog(int y, int m, int d) {
		// Sets the picker date without changing minDate or the dialog's visibility.
		mDirectDatePickerDialogViews.mDatePicker.init(y, m, d, null);
	}

	public void dissmissDirectDatePickerDialog() {
		mDirectDatePickerDialogViews.dialog.dismiss();
	}

	/**
	 * Dismisses every hint popup except exceptIdx, so an index outside 0 to 5 dismisses them all.
	 * Timers of the dismissed popups keep running, and their later onFinish only dismisses again.
	 */
	public void dissmissStampPopup(int exceptIdx) {
		for(int i =0;i<stampHintPopup.length;i++){
			if(i!=(exceptIdx)){
				stampHintPopup[i].dismiss();
			}
		}
	}
	
	/**
	 * Toggles the hint for one stamp button. A tap on a hint that is already showing closes it;
	 * otherwise the hint opens at the button and closes itself after STAMP_HINT_TIME. Unknown ids
	 * fall back to the first stamp.
	 */
	public void showStampPopup(int id) {
		// Vertical offset in pixels. It is applied negated so the popup is lifted by that amount
		// relative to the drop-down position under the button.
		final int OFS_DP = (int)res.getDimension(R.dimen.stamp_popup_ofsy_dp);
		int ofsx;
		ImageButton ibtnView;
		switch(id){
		case R.id.stamp_Button1:
			mStampHintPopupIdx = 0;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_overate);
			ibtnView = stampButton1[now_page];
			break;
		case R.id.stamp_Button2:
			mStampHintPopupIdx = 1;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_alcohol);
			ibtnView = stampButton2[now_page];
			break;
		case R.id.stamp_Button3:
			mStampHintPopupIdx = 2;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_exercise);
			ibtnView = stampButton3[now_page];
			break;
		case R.id.stamp_Button4:
			mStampHintPopupIdx = 3;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_menstruating);
			ibtnView = stampButton4[now_page];
			break;
		case R.id.stamp_Button5:
			mStampHintPopupIdx = 4;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_bowel_movement);
			ibtnView = stampButton5[now_page];
			break;
		case R.id.stamp_Button6:
			mStampHintPopupIdx = 5;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_poor_health);
			ibtnView = stampButton6[now_page];
			break;
		default:
			mStampHintPopupIdx = 0;
			ofsx = (int)res.getDimension(R.dimen.stamp_popup_ofsx_dp_overate);
			ibtnView = stampButton1[now_page];
			break;
		}
		// Other hints are closed first so at most one stays up. Any pending timer for this index
		// is cancelled so it cannot close a freshly shown popup.
		dissmissStampPopup(mStampHintPopupIdx);
		if(popupCountTimer[mStampHintPopupIdx]!=null){
			popupCountTimer[mStampHintPopupIdx].cancel();
			popupCountTimer[mStampHintPopupIdx] = null;
		}
		if( stampHintPopup[mStampHintPopupIdx].isShowing() ) {
			stampHintPopup[mStampHintPopupIdx].dismiss();
		} else {
			// Both offsets are negated: x shifts the popup left of the button's left edge by a
			// per-stamp amount, and y lifts it.
			stampHintPopup[mStampHintPopupIdx].showAsDropDown(ibtnView, -ofsx, -OFS_DP);
			// The total time and the tick interval are both 1500 ms, so onTick has nothing to do
			// and onFinish closes the popup.
			popupCountTimer[mStampHintPopupIdx] = new CountDownTimer(STAMP_HINT_TIME
					,STAMP_HINT_TIME){
				// idx is copied when the timer is built, so a later tap that changes
				// mStampHintPopupIdx cannot make this timer close the wrong popup.
				final int idx = mStampHintPopupIdx;
				@Override
				public void onFinish() {
					stampHintPopup[idx].dismiss();
				}
				@Override
				public void onTick(long millisUntilFinished) {
				}
			}.start();
			
		}
	}
	/**
	 * Closes one stamp's hint and cancels its timer, mapping ids the same way showStampPopup does.
	 * Unknown ids act on index 0. If that hint is not showing, only the timer is touched.
	 */
	public void hideStampPopup(int id) {
		switch(id){
			case R.id.stamp_Button1:
				mStampHintPopupIdx = 0;
				break;
			case R.id.stamp_Button2:
				mStampHintPopupIdx = 1;
				break;
			case R.id.stamp_Button3:
				mStampHintPopupIdx = 2;
				break;
			case R.id.stamp_Button4:
				mStampHintPopupIdx = 3;
				break;
			case R.id.stamp_Button5:
				mStampHintPopupIdx = 4;
				break;
			case R.id.stamp_Button6:
				mStampHintPopupIdx = 5;
				break;
			default:
				mStampHintPopupIdx = 0;
				break;
		}
		if(popupCountTimer[mStampHintPopupIdx]!=null){
			popupCountTimer[mStampHintPopupIdx].cancel();
			popupCountTimer[mStampHintPopupIdx] = null;
		}
		if( stampHintPopup[mStampHintPopupIdx].isShowing() ) {
			stampHintPopup[mStampHintPopupIdx].dismiss();
		}
	}
	
	/**
	 *
	 * レイアウト作成
	 * @param activity	親
	 * @param date		入力画面のdata
	 * @param today		表示する日付
	 * @param lastdata	１番古い日付のデータ
	 * @param latestdata	１番新しい日付のデータ
	 * @param latestdata_firstpage	右ボタンの判定に先に使う日付
	 */
	public void makeLayout(Context activity, DailyUserData date, CalendarData today, CalendarData lastdata, CalendarData latestdata, CalendarData latestdata_firstpage){

		// Fills the current page for one day, so now_page must already name the page being
		// prepared. The page is scrolled to the top first so the day starts at the top of the
		// list.
		parentScrollView[now_page % 2].scrollTo(0,0);
		
		// The header's year, month-day and weekday strings come from DateUtils for the date being
		// shown.
		InputHeaderCalendarText header = DateUtils.getInputHeaderCalendarText(activity, today.year, today.month, today.day, today.dayofweek);
		yearTextView.setText(header.lText);
		mmddTextView.setText(header.mText);
		dayofweekTextView.setText(header.rText);
		
		// Values are formatted up front so the expanded editors get text even for items not
		// entered that day.
		String userWeight = CommonUtils.getUserDataToDisplayString(activity, date.weight, 0);
		String userFat = CommonUtils.getUserDataToDisplayString(activity, date.bodyfat, 2);
		String userWatermass = CommonUtils.getUserDataToDisplayString(activity, date.muscleMass, 3);
		String userWaist = CommonUtils.getUserDataToDisplayString(activity, date.waist, 4);
		
		// data_writed_bit marks which items have a stored value, using bit 1 << flag per item: 1
		// for weight (flag 0), 4 for fat (2), 8 for muscle (3) and 0x10 for waist (4). Example: a
		// value of 0x05 shows weight and fat, and shows the uninputted labels for muscle and
		// waist.
		if( (date.data_writed_bit&1) != 0 ){
			weightUninputted[now_page%2].setVisibility(View.GONE);
			if( this.mUnitType.equals("unit_stone") ){
				weightPrevValueLayout[now_page%2].setVisibility(View.GONE);
				weightPrevValueStoneLayout[now_page%2].setVisibility(View.VISIBLE);
			} else {
				weightPrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
				weightPrevValueStoneLayout[now_page%2].setVisibility(View.GONE);
			}
			setMainParam(userWeight, 0, Store.loadSettingUnit(activity), activity);
		}else{
			// INVISIBLE keeps the value layout's space while the uninputted label is shown, so the
			// row height does not change.
			weightPrevValueLayout[now_page%2].setVisibility(View.INVISIBLE);
			weightPrevValueStoneLayout[now_page%2].setVisibility(View.INVISIBLE);
			weightUninputted[now_page%2].setVisibility(View.VISIBLE);
		}
		// The expanded weight view is written whether or not weight was entered.
		if( mUnitType.equals("unit_stone") ){
			openWeightStoneTextView[now_page%2].setText(CommonUtils.getPoundToStoneString(userWeight));
			openWeightStonePoundTextView[now_page%2].setText(CommonUtils.getPoundToRemainderStonePoundString(userWeight));
		}else{
			openWeightTextView[now_page%2].setText(userWeight);
		}
		
		
		if( (date.data_writed_bit&4) != 0 ){
			fatUninputted[now_page%2].setVisibility(View.GONE);
			fatPrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
			setMainParam(userFat, 2, Store.loadSettingUnit(activity), activity);
		}else{
			fatPrevValueLayout[now_page%2].setVisibility(View.INVISIBLE);
			fatUninputted[now_page%2].setVisibility(View.VISIBLE);
		}
		// The expanded fat, muscle and waist views are also written regardless of their entry
		// bits, just like weight.
		openBodyfatTextView[now_page%2].setText(userFat);
		
		if( (date.data_writed_bit & 8) != 0 ){
			muscleUninputted[now_page%2].setVisibility(View.GONE);
			// Muscle uses the stone layout only in stone mode with a muscle unit other than
			// "percent". This is the same rule the constructor and setMainParam apply.
			if( this.mUnitType.equals("unit_stone") && (!Store.loadMuscleUnit(parentActivity.getApplicationContext()).equals("percent")) ){
				musclePrevValueLayout[now_page%2].setVisibility(View.GONE);
				musclePrevValueStoneLayout[now_page%2].setVisibility(View.VISIBLE);
			} else {
				musclePrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
				musclePrevValueStoneLayout[now_page%2].setVisibility(View.GONE);
			}
			setMainParam(userWatermass, 3, Store.loadSettingUnit(activity), activity);
		}else{
			musclePrevValueLayout[now_page%2].setVisibility(View.INVISIBLE);
			musclePrevValueStoneLayout[now_page%2].setVisibility(View.INVISIBLE);
			muscleUninputted[now_page%2].setVisibility(View.VISIBLE);
		}
		
		if( this.mUnitType.equals("unit_stone") && (!Store.loadMuscleUnit(parentActivity.getApplicationContext()).equals("percent")) ){
			openMuscleStoneTextView[now_page%2].setText(CommonUtils.getPoundToStoneString(userWatermass));
			openMuscleStonePoundTextView[now_page%2].setText(CommonUtils.getPoundToRemainderStonePoundString(userWatermass));
		} else {
			openMuscleMassTextView[now_page%2].setText(userWatermass);
		}
		
		
		if( (date.data_writed_bit&0x10) != 0 ){
			waistUninputted[now_page%2].setVisibility(View.GONE);
			waistPrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
			setMainParam(userWaist, 4, Store.loadSettingUnit(activity), activity);
		}else{
			waistPrevValueLayout[now_page%2].setVisibility(View.INVISIBLE);
			waistUninputted[now_page%2].setVisibility(View.VISIBLE);
		}
		openWaistTextView[now_page%2].setText(userWaist);

		// The memo text and its EditText are both reset, so an empty memo clears any text left
		// over from a day shown earlier on this page.
		if(date.memo.equals("")){
			memoNodataImageView[now_page%2].setVisibility(View.VISIBLE);
			memoText[now_page%2].setText("");
			memoEditText[now_page%2].setText("");
			memoText[now_page%2].setVisibility(View.GONE);
		}else{
			memoNodataImageView[now_page%2].setVisibility(View.GONE);
			memoText[now_page%2].setVisibility(View.VISIBLE);
			memoText[now_page%2].setText(date.memo);
			memoEditText[now_page%2].setText(date.memo);
		}
		
		// The BMI gauge is shown only when a height has been stored. An empty height string hides
		// it.
		if( !Store.loadSettingHeight(activity).equals("") ){
			bmiView[now_page%2].rootLayout.setVisibility(View.VISIBLE);
		}else{
			bmiView[now_page%2].rootLayout.setVisibility(View.GONE);
		}
		// An enabled item is shown on this page only, while a disabled item is hidden on both
		// pages at once. The other page picks up an enabled item the next time makeLayout runs for
		// it.
		if( Store.loadSettingFat(activity) ) {
			bodyfatSeparator[now_page%2].setVisibility(View.VISIBLE);
			bodyfatAccordionLayout[now_page%2].prev.setVisibility(View.VISIBLE);
		}
		else {
			for(int i = 0; i < 2; i++) {
				bodyfatSeparator[i].setVisibility(View.GONE);
				bodyfatAccordionLayout[i].prev.setVisibility(View.GONE);
			}
		}
		
		if( Store.loadSettingMuscle(activity) ) {
			musclemassSeparator[now_page%2].setVisibility(View.VISIBLE);
			musclemassAccordionLayout[now_page%2].prev.setVisibility(View.VISIBLE);
		}
		else {
			for(int i = 0; i < 2; i++) {
				musclemassSeparator[i].setVisibility(View.GONE);
				musclemassAccordionLayout[i].prev.setVisibility(View.GONE);
			}
		}
		
		if( Store.loadSettingWaist(activity) ) {
			waistSeparator[now_page%2].setVisibility(View.VISIBLE);
			waistAccordionLayout[now_page%2].prev.setVisibility(View.VISIBLE);
		}
		else {
			for(int i = 0; i < 2; i++) {
				waistSeparator[i].setVisibility(View.GONE);
				waistAccordionLayout[i].prev.setVisibility(View.GONE);
			}
		}
		
		if( Store.loadSettingStamp(activity) ){
			stampSeparator[now_page%2].setVisibility(View.VISIBLE);
			stampLayout[now_page%2].setVisibility(View.VISIBLE);
		}
		else {
			for(int i = 0; i < 2; i++) {
				stampSeparator[i].setVisibility(View.GONE);
				stampLayout[i].setVisibility(View.GONE);
			}
		}
		
		if( Store.loadSettingMemo(activity) ){
			memoSeparator[now_page%2].setVisibility(View.VISIBLE);
			memoAccordionLayout[now_page%2].prev.setVisibility(View.VISIBLE);
		}
		else {
			for(int i = 0; i < 2; i++) {
				memoSeparator[i].setVisibility(View.GONE);
				memoAccordionLayout[i].prev.setVisibility(View.GONE);
			}
		}
		if( Settings.System.getString(activity.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION).equals("1")
		) {
			graphButton.setVisibility(View.VISIBLE);
		}
		else {
			graphButton.setVisibility(View.VISIBLE);
		}
		
		// next back button check
        boolean bNextButtonEnable = true;
        // Left is disabled on the oldest date (lastdata). Right is disabled when the date equals
        // latestdata_firstpage, and only if it does not is latestdata checked as well. Example: a
        // date equal to latestdata but not to latestdata_firstpage still disables Right through
        // the second check.
        if( today.year == lastdata.year
			&&	today.month == lastdata.month
			&&	today.day == lastdata.day ){
        	headerLButton.setEnabled(false);
        }else{
        	headerLButton.setEnabled(true);
		}
		if( today.year == latestdata_firstpage.year
			&&	today.month == latestdata_firstpage.month
			&&	today.day == latestdata_firstpage.day ){
			headerRButton.setEnabled(false);
			bNextButtonEnable = false;
		}else{
			headerRButton.setEnabled(true);
		}
		if( bNextButtonEnable ){
			if( today.year == latestdata.year
				&&	today.month == latestdata.month
				&&	today.day == latestdata.day ){
				headerRButton.setEnabled(false);
			}else{
				headerRButton.setEnabled(true);
			}
		}
		
		// All six hints are closed and their timers cancelled, so no popup from the previous day
		// stays open.
		hideStampPopup(R.id.stamp_Button1);
		hideStampPopup(R.id.stamp_Button2);
		hideStampPopup(R.id.stamp_Button3);
		hideStampPopup(R.id.stamp_Button4);
		hideStampPopup(R.id.stamp_Button5);
		hideStampPopup(R.id.stamp_Button6);
		// The graph hint balloon is hidden unless the first-boot flag from Store is set.
		if( !Store.loadNoAutoRotateFirstBootFlag(activity) ){
			footer_balloon_graph_hint_layout.setVisibility(View.GONE);
		}
		// Ads load last, into the same page that was just filled.
		showAds( activity );
	}

	/**
	 * Created lazily in showAds: two managers, indexed by page.
	 */
	List<AdGenerationManager> adgManagers;
	/**
	 * Loads an ad into the current page's ad_outside container. A null context returns without
	 * doing anything.
	 */
	public void showAds( Context context ){
		if(context == null ){ 
			return;
		}
		final String location_id = context.getString(R.string.location_id_for_input_buttom);
		
		// Two managers are created on the first call, one per page slot, and kept for later calls.
		// The list index equals the page index.
		if(adgManagers == null){
			
			adgManagers = new ArrayList<AdGenerationManager>(2);
			for(int i = 0; i< 2;i++){
				adgManagers.add(new AdGenerationManager(context,location_id));	
			}
			
		}
		// The ad container is looked up afresh on each call, inside the page that is current at
		// that moment.
		final ViewGroup adOutside = (ViewGroup) parentView[now_page%2].findViewById(R.id.ad_outside);
		// page and adOutside are fixed now, so a callback that arrives after a flip still fills
		// the page it was requested for.
		final int page = now_page%2;
		adgManagers.get(page).loadAd(new AdGenerationManager.onCompleteListener() {
			
			@Override
			public void onComplete(final ViewGroup adView) {
				// A null ad view is ignored, and the container keeps its current content.
				if(adView == null){
					return;
				}
				// addView detaches the ad from any previous parent and clears the container, so
				// the container holds only this ad.
				addView(adOutside, adView);
				// A null tag marks an ad that has not yet faded in. It starts invisible, and 700
				// ms later the shared fade animation runs. When the animation ends, the view
				// becomes visible and gets a tag, so a later load of the same view appears at once
				// without fading.
				if(adView.getTag() == null){
					adView.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run(){
							// setAnimationListener replaces any earlier listener on the shared
							// animation object.
							adAnimation.setAnimationListener(new Animation.AnimationListener(){
								@Override
								public void onAnimationEnd(Animation animation){
									adView.setVisibility(View.VISIBLE);
									adView.setTag(new Object());
								}
								@Override
								public void onAnimationRepeat(Animation animation){}
								@Override
								public void onAnimationStart(Animation animation){}
							});
							adView.startAnimation(adAnimation);
						}
					},700);
				}
			}

		});
	}

	/**
	 * Toggles now_page 0 → 1 → 0. Every page-indexed method acts on the new value afterwards.
	 */
	public  void flip() {
		now_page++;
		if(now_page >= 2) now_page = 0;
	}
	
	/**
	 * Writes the BMI text and moves the balloon on the current page. bmi_value is mapped to a 0 to
	 * 100 gauge position in three bands. Below 18.5 the position is bmi × 1.8 (18 → 32.4). From
	 * 18.5 up to 25 it is 33.33 + (bmi − 18.5) × 5.19 (22 → 51.5). From 25 up it is 66.67 + (bmi −
	 * 25) × 0.44 (30 → 68.9).
	 */
	public void updateBMI(float bmi_value, String decimalPointType) {
		float envelope;
		float bmi_markerX;

		String bmi_text = Float.toString(bmi_value);
		// Float.toString always uses a period as the separator; the text is converted for the
		// given decimal point type.
		bmiView[now_page%2].text.setText(CommonUtils.getDecimalPointComma2Period(bmi_text, decimalPointType));
		// ＢＭＩバルーン　位置
		if( bmi_value < 18.5f )
		{
			// やせ型
			bmi_markerX = bmi_value * 1.8f;
		}
		else if( bmi_value < 25.0f ){
			// 普通
			bmi_markerX = 33.33333f + (bmi_value- 18.5f) * 5.19f;
		}
		else
		{
			// 肥満型
			bmi_markerX = 66.66666f + (bmi_value- 25.0f) * 0.44f;
		}
		//上限改め
		if( bmi_markerX > 100.0f ){
			// Only the top band can pass 100: 66.67 + (bmi − 25) × 0.44 exceeds 100 just above a
			// BMI of about 100.8, so the balloon stops at the end of the gauge.
			bmi_markerX = 100.0f;
		}
		
		// envelope is the balloon's left offset in pixels. Example: at 2.4 px per percent,
		// position 51.5 gives 123.6, which becomes 123 when cast in setMargins.
		envelope = coefficientOfballoonX * bmi_markerX;
		// A judgeBMIIndex result of 0 highlights the underweight marker and label, 2 highlights
		// the overweight ones, and any other value highlights the normal range.
		int judge_res = CommonUtils.judgeBMIIndex(bmi_value);
		switch( judge_res ){
		case 0:
			bmiView[now_page%2].marker_base1.setVisibility(View.VISIBLE);
			bmiView[now_page%2].marker_base2.setVisibility(View.INVISIBLE);
			bmiView[now_page%2].marker_base3.setVisibility(View.INVISIBLE);
			bmiView[now_page%2].normal_range_text.setTextColor(text_color_disable);
			bmiView[now_page%2].underweight_text.setTextColor(text_color_enable);
			bmiView[now_page%2].overweight_text.setTextColor(text_color_disable);
			break;
		case 2:
			bmiView[now_page%2].marker_base1.setVisibility(View.INVISIBLE);
			bmiView[now_page%2].marker_base2.setVisibility(View.INVISIBLE);
			bmiView[now_page%2].marker_base3.setVisibility(View.VISIBLE);
			bmiView[now_page%2].normal_range_text.setTextColor(text_color_disable);
			bmiView[now_page%2].underweight_text.setTextColor(text_color_disable);
			bmiView[now_page%2].overweight_text.setTextColor(text_color_enable);
			break;
		default:
			bmiView[now_page%2].marker_base1.setVisibility(View.INVISIBLE);
			bmiView[now_page%2].marker_base2.setVisibility(View.VISIBLE);
			bmiView[now_page%2].marker_base3.setVisibility(View.INVISIBLE);
			bmiView[now_page%2].normal_range_text.setTextColor(text_color_enable);
			bmiView[now_page%2].underweight_text.setTextColor(text_color_disable);
			bmiView[now_page%2].overweight_text.setTextColor(text_color_disable);
			break;
		}
		// The left margin moves the balloon. The same params object is shared, so it has to be set
		// on the page's balloon layout again after each change.
		bmiBalloonLayoutParams.setMargins((int)envelope, 0
			, (int)envelope + bmiBalloonWidth, 0);
		bmiView[now_page%2].balloonLayout.setLayoutParams(bmiBalloonLayoutParams);
	}

	/**
	 * f and m are compared with 19.9, and a value of 0 is treated as absent. If either is non-zero
	 * and at most 19.9, the overweight label switches to its athlete variant. Example: f = 15
	 * gives the athlete label, while f = 0 and m = 25 give the plain overweight label.
	 */
	public void setBMIFatOrAthlete(double f, double m) {
		if(f != 0 && f <= 19.9) {
			bmiView[now_page%2].overweight_text.setText(
					parentActivity.getApplicationContext().getString(R.string.label_input_overweight_Athlete));
		}
		else if(m != 0 && m <= 19.9) {
			bmiView[now_page%2].overweight_text.setText(
					parentActivity.getApplicationContext().getString(R.string.label_input_overweight_Athlete));
		}
		else {
			bmiView[now_page%2].overweight_text.setText(
					parentActivity.getApplicationContext().getString(R.string.label_input_overweight));
		}
	}
	
    /**
     * Saved unit setting string; "unit_stone" selects the stone layouts for weight and, unless
     * muscle is in percent, for muscle.
     */
    private String mUnitType;
    /**
     * Unit labels shown next to the values. unitReDraw rebuilds this object.
     */
    private UnitStrings mUnitStrings;
    /** 1メモリ数でデバイス幅が割り切れるか */
    private boolean scaleDotcountDivideOK;
    
    /**
     * 入力データを直接入力した場合の表示更新(すでに直接入力があるかどうか)
     * @param flag
     */
    public void updateViewAfterDirectInput(int flag) {
	    
		// Shows one item's value layout on the current page after a value was entered directly. It
		// picks the stone or single-value layout by the same rules as makeLayout. Flags other than
		// 0, 2, 3 and 4 do nothing.
		switch(flag) {
		case 0://体重
			weightUninputted[now_page%2].setVisibility(View.GONE);
			if( this.mUnitType.equals("unit_stone") ){
				weightPrevValueLayout[now_page%2].setVisibility(View.GONE);
				weightPrevValueStoneLayout[now_page%2].setVisibility(View.VISIBLE);
			} else {
				weightPrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
				weightPrevValueStoneLayout[now_page%2].setVisibility(View.GONE);
			}
			break;
		case 2://体脂肪率
			fatUninputted[now_page%2].setVisibility(View.GONE);
			fatPrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
			break;
		case 3://筋肉量
			muscleUninputted[now_page%2].setVisibility(View.GONE);
			if( this.mUnitType.equals("unit_stone") && (!Store.loadMuscleUnit(parentActivity.getApplicationContext()).equals("percent")) ){
				musclePrevValueLayout[now_page%2].setVisibility(View.GONE);
				musclePrevValueStoneLayout[now_page%2].setVisibility(View.VISIBLE);
			} else {
				musclePrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
				musclePrevValueStoneLayout[now_page%2].setVisibility(View.GONE);
			}			
			break;
		case 4://ウエスト
			waistUninputted[now_page%2].setVisibility(View.GONE);
			waistPrevValueLayout[now_page%2].setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * The reverse of updateViewAfterDirectInput: shows the uninputted label and hides the value
	 * layout with GONE, whereas makeLayout uses INVISIBLE. Only the layout chosen by the unit rule
	 * is hidden.
	 */
	public void setUninputtedImage(int type) {
		switch(type) {
		case 0://体重
			weightUninputted[now_page%2].setVisibility(View.VISIBLE);
			if( this.mUnitType.equals("unit_stone") ){
				weightPrevValueStoneLayout[now_page%2].setVisibility(View.GONE);
			} else {
				weightPrevValueLayout[now_page%2].setVisibility(View.GONE);
			}
			break;
		case 2://体脂肪率
			fatUninputted[now_page%2].setVisibility(View.VISIBLE);
			fatPrevValueLayout[now_page%2].setVisibility(View.GONE);
			break;
		case 3://筋肉量
			muscleUninputted[now_page%2].setVisibility(View.VISIBLE);
			if( this.mUnitType.equals("unit_stone") &&
					(!Store.loadMuscleUnit(parentActivity.getApplicationContext()).equals("percent")) ){
				musclePrevValueStoneLayout[now_page%2].setVisibility(View.GONE);
			} else {
				musclePrevValueLayout[now_page%2].setVisibility(View.GONE);
			}
			break;
		case 4://ウエスト
			waistUninputted[now_page%2].setVisibility(View.VISIBLE);
			waistPrevValueLayout[now_page%2].setVisibility(View.GONE);
			break;
		}
	}

//リスナーの解除
	public void releaseAllListeners() {
		// Removes every listener set by setOnClickListener, setOnKeyListener and
		// setOnTouchListener. It must run before release, which nulls the fields this method
		// dereferences.
		settingButton.setOnClickListener(null);
		graphButton.setOnClickListener(null);
		headerLButton.setOnClickListener(null);
		headerRButton.setOnClickListener(null);

		headerLayout.setOnTouchListener(null);
		footerLayout.setOnTouchListener(null);
		
		for(int i = 0; i < 2; i++) {
			parentView[i].setOnTouchListener(null);
			stampButton1[i].setOnClickListener(null);
			stampButton2[i].setOnClickListener(null);
			stampButton3[i].setOnClickListener(null);
			stampButton4[i].setOnClickListener(null);
			stampButton5[i].setOnClickListener(null);
			stampButton6[i].setOnClickListener(null);
			memoButton[i].setOnClickListener(null);
		    memoEditText[i].setOnKeyListener(null);
			footerItemChoiceButton[i].setOnClickListener(null);
            weightVoiceButton[i].setOnClickListener(null);
            fatVoiceButton[i].setOnClickListener(null);
            muscleVoiceButton[i].setOnClickListener(null);
            waistVoiceButton[i].setOnClickListener(null);
            memoVoiceButton[i].setOnClickListener(null);
            openWeightVoiceButton[i].setOnClickListener(null);
            openFatVoiceButton[i].setOnClickListener(null);
            openMuscleVoiceButton[i].setOnClickListener(null);
            openWaistVoiceButton[i].setOnClickListener(null);
            openMemoVoiceButton[i].setOnClickListener(null);
            weightKeypadButton[i].setOnClickListener(null);
            fatKeypadButton[i].setOnClickListener(null);
            muscleKeypadButton[i].setOnClickListener(null);
            waistKeypadButton[i].setOnClickListener(null);
            openWeightKeypadButton[i].setOnClickListener(null);
            openFatKeypadButton[i].setOnClickListener(null);
            openMuscleKeypadButton[i].setOnClickListener(null);
            openWaistKeypadButton[i].setOnClickListener(null);
            weightAccordionLayout[i].open.setOnClickListener(null);
            bodyfatAccordionLayout[i].open.setOnClickListener(null);
            musclemassAccordionLayout[i].open.setOnClickListener(null);
            waistAccordionLayout[i].open.setOnClickListener(null);
            parentView[i].findViewById(R.id.list_area).setOnClickListener(null);
		}
		
		additemDialogFatButton.setOnClickListener(null);
		additemDialogMuscleButton.setOnClickListener(null);
		additemDialogWaistButton.setOnClickListener(null);
		additemDialogStampButton.setOnClickListener(null);
		additemDialogMemoButton.setOnClickListener(null);
		
		additemDialogExtraButton.setOnClickListener(null);
		additemDialogOkButton.setOnClickListener(null);
		addExtraParamDialogOkButton.setOnClickListener(null);
		hintDialogButton.setOnClickListener(null);
		voiceHintDialogButton.setOnClickListener(null);
		mColorPresentDialogViews.okButton.setOnClickListener(null);
		mColorPresentUpdateInfoDialogViews.okButton.setOnClickListener(null);
        
        mDirectDatePickerDialogViews.mOKButton.setOnClickListener(null);
        mDirectDatePickerDialogViews.mCancelButton.setOnClickListener(null);
        mDirectDatePickerDialogViews.mTodayButton.setOnClickListener(null);
	}	
	
	/**
	 * Drops the references to the activity, views, dialogs, popups and timers. After this, nearly
	 * every other method would throw NullPointerException; only the null-checked hint dialog
	 * methods become no-ops.
	 */
	public void release() {
		parentActivity = null;
		inflater = null;
		res = null;
		rootView = null;
		headerLButton = null;
		headerRButton = null;
		settingButton = null;
		graphButton = null;
		yearTextView = null;
		mmddTextView = null;
		dayofweekTextView = null;
		headerLayout = null;
		footerLayout = null;
		headerSeparator = null;

		for(int i = 0; i < 2; i++) {
			parentView[i] = null;
			prevWeightTextView[i] = null;
			openWeightTextView[i] = null;
			prevBodyfatTextView[i] = null;
			openBodyfatTextView[i] = null;
			prevMuscleMassTextView[i] = null;
			openMuscleMassTextView[i] = null;
			prevWaistTextView[i] = null;
			openWaistTextView[i] = null;
			prevWeightStoneTextView[i] = null;
			prevWeightStonePoundTextView[i] = null;
			openWeightStoneTextView[i] = null;
			openWeightStonePoundTextView[i] = null;
			prevMuscleStoneTextView[i] = null;
			prevMuscleStonePoundTextView[i] = null;
			openMuscleStoneTextView[i] = null;
			openMuscleStonePoundTextView[i] = null;			
			stampButton1[i] = null;
			stampButton2[i] = null;
			stampButton3[i] = null;
			stampButton4[i] = null;
			stampButton5[i] = null;
			stampButton6[i] = null;
			memoNodataImageView[i] = null;
			memoText[i] = null;
			memoButton[i] = null;
			memoEditText[i] = null;
			parentScrollView[i] = null;
			footerItemChoiceButton[i] = null;
			footerItemChoiceButton[i] = null;
			bodyfatSeparator[i] = null;
			musclemassSeparator[i] = null;
			waistSeparator[i] = null;
			stampSeparator[i] = null;
			memoSeparator[i] = null;
			weightAccordionLayout[i].prev = null;
			bodyfatAccordionLayout[i].prev = null;
			musclemassAccordionLayout[i].prev = null;
			waistAccordionLayout[i].prev = null;
			memoAccordionLayout[i].prev = null;
			weightAccordionLayout[i].content = null;
			bodyfatAccordionLayout[i].content = null;
			musclemassAccordionLayout[i].content = null;
			waistAccordionLayout[i].content = null;
			memoAccordionLayout[i].content = null;
			weightAccordionLayout[i].open = null;
			bodyfatAccordionLayout[i].open = null;
			musclemassAccordionLayout[i].open = null;
			waistAccordionLayout[i].open = null;
			memoAccordionLayout[i].open = null;
			weightAccordionLayout[i] = null;
			bodyfatAccordionLayout[i] = null;
			musclemassAccordionLayout[i] = null;
			waistAccordionLayout[i] = null;
			memoAccordionLayout[i] = null;
			bmiView[i].marker_base1 = null;
			bmiView[i].marker_base2 = null;
			bmiView[i].marker_base3 = null;
			bmiView[i].balloon = null;
			bmiView[i].text = null;
			bmiView[i].normal_range_text = null;
			bmiView[i].underweight_text = null;
			bmiView[i].overweight_text = null;
			bmiView[i] = null;
			weightVoiceButton[i] = null;
            fatVoiceButton[i] = null;
            muscleVoiceButton[i] = null;
            waistVoiceButton[i] = null;
            memoVoiceButton[i] = null;
            openWeightVoiceButton[i] = null;
            openFatVoiceButton[i] = null;
            openMuscleVoiceButton[i] = null;
            openWaistVoiceButton[i] = null;
            openMemoVoiceButton[i] = null;
            weightKeypadButton[i] = null;
            fatKeypadButton[i] = null;
            muscleKeypadButton[i] = null;
            waistKeypadButton[i] = null;
            openWeightKeypadButton[i] = null;
            openFatKeypadButton[i] = null;
            openMuscleKeypadButton[i] = null;
            openWaistKeypadButton[i] = null;
            
            stampEffects[i].overeat = null;
            stampEffects[i].alcohol = null;
            stampEffects[i].exercise = null;
            stampEffects[i].period = null;
            stampEffects[i].wc = null;
            stampEffects[i].sick = null;
            
            listAreaPaddingView[i] = null;
		}
		
		footer_balloon_graph_hint_layout = null;
		
		additemDialogLayout = null;
		additemDialogFatButton = null;
		additemDialogMuscleButton = null;
		additemDialogWaistButton = null;
		additemDialogStampButton = null;
		additemDialogMemoButton = null;
		additemDialogExtraButton = null;
		additemDialogOkButton = null;
		additemDialogFatText = null;
		additemDialogMuscleText = null;
		additemDialogWaistText = null;
		additemDialogStampText = null;
		additemDialogMemoText = null;
		additemDialog = null;
		addExtraParamDialogOkButton = null;
		addExtraParamDialog = null;
		mColorPresentDialogViews = null;
		mColorPresentUpdateInfoDialogViews = null;
		mDirectDatePickerDialogViews = null;
		hintDialogLayout = null;
		hintDialogButton = null;
		hintDialog = null;
		voiceHintDialogLayout = null;
		voiceHintDialogButton = null;
		voiceHintDialog = null;
		dlg_voice_hint_footerpadding_textView = null;
		bmiBalloonLayoutParams = null;
		if(stampHintPopup!=null){
			for(int i=0;i<stampHintPopup.length;i++){
				if(stampHintPopup[i] != null){
					stampHintPopup[i] = null;
				}
			}
			stampHintPopup = null;
		}
		// Pending timers are cancelled before the array is dropped, because an onFinish firing
		// later would index stampHintPopup, which is null by then.
		if(popupCountTimer!=null){
			for(int i=0;i<popupCountTimer.length;i++){
				if(popupCountTimer[i] != null){
					popupCountTimer[i].cancel();
					popupCountTimer[i] = null;
				}
			}
			popupCountTimer= null;
		}
	}
	
    /**
     * 1メモリ単位でスクロール量を求める
     * @param newX
     * @return
     */
    private int getScaleRemaindar( int newX, boolean isAdjustNow ){
    	int	remainder = 0;			// 余り
    	int one_scale_dot_count = CommonUtils.getOneScaleDotCount(parentActivity.getApplicationContext());
    	// Returns the offset of newX within one scale step. Unless adjusting, half a step is added
    	// first. Example with 20 dots per step: newX = 47 gives 17 when not adjusting (57 % 20)
    	// and 7 when adjusting (47 % 20).
    	if( !isAdjustNow ){
    		newX = newX + one_scale_dot_count / 2;
    	}
    	remainder = newX % one_scale_dot_count;
    	return remainder;
    }
    
    /**
     * 音声入力ボタン状態をセットする
     * @param voiceFlag true-音声入力有効 false-音声入力無効
     */
  	public void setVoiceOrKeypadEnable( boolean voiceFlag ){
  		// Voice and keypad buttons are mutually exclusive. true shows the ten voice buttons and
  		// hides the eight keypad buttons on both pages, and false does the reverse.
  		int voice_visible = View.GONE;
  		int keypad_visible = View.VISIBLE;
  		if( voiceFlag ){
  			voice_visible = View.VISIBLE;
  			keypad_visible = View.GONE;
  		}
  		for(int i = 0; i < 2; i++) {
  			weightVoiceButton[i].setVisibility(voice_visible);
            fatVoiceButton[i].setVisibility(voice_visible);
            muscleVoiceButton[i].setVisibility(voice_visible);
            waistVoiceButton[i].setVisibility(voice_visible);
            memoVoiceButton[i].setVisibility(voice_visible);
            openWeightVoiceButton[i].setVisibility(voice_visible);
            openFatVoiceButton[i].setVisibility(voice_visible);
            openMuscleVoiceButton[i].setVisibility(voice_visible);
            openWaistVoiceButton[i].setVisibility(voice_visible);
            openMemoVoiceButton[i].setVisibility(voice_visible);
            weightKeypadButton[i].setVisibility(keypad_visible);
            fatKeypadButton[i].setVisibility(keypad_visible);
            muscleKeypadButton[i].setVisibility(keypad_visible);
            waistKeypadButton[i].setVisibility(keypad_visible);
            openWeightKeypadButton[i].setVisibility(keypad_visible);
            openFatKeypadButton[i].setVisibility(keypad_visible);
            openMuscleKeypadButton[i].setVisibility(keypad_visible);
            openWaistKeypadButton[i].setVisibility(keypad_visible);
		}
	}
  	
  	public String getUnitString( int type ){
  		// Delegates to the current UnitStrings object, which unitReDraw may have replaced.
  		return this.mUnitStrings.getUnitString(type);
  	}
  	
	public void hideMemoSoftkeyboard( Context context ){
		//キーボード閉じる
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED, unlike the 0
	    // flag used in getMemoAndEditClose.
	    imm.hideSoftInputFromWindow(memoEditText[now_page%2].getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Sizes the bottom spacer and the view flipper from measured heights. It therefore has to run
	 * after layout, when getHeight returns real values rather than 0.
	 */
	public void setUnderPaddingHeight( InputActivity act ){
		Log.d("TAG", "density: "+act.getResources().getDisplayMetrics().density); 
		int separator = (int) act.getResources().getDimensionPixelSize(R.dimen.input_separator_height);
		int on_off_size = (int) act.getResources().getDimensionPixelSize(R.dimen.input_header_height);
		int ad_margin_size = (int) act.getResources().getDimensionPixelSize(R.dimen.input_ad_pane_margin);
		int ad_view_size = (int) act.getResources().getDimensionPixelSize(R.dimen.input_ad_pane_height);
		int ad_view_height = ad_view_size + (ad_margin_size * 2);
		
		// The footer height is four separators plus two header-height bars. Example: a 2 px
		// separator and a 100 px header give 208 px.
		int footer_height = separator + on_off_size + separator * 2 + on_off_size + separator;
		
		// With the memo editor open, the spacer collapses and the flipper takes the full height
		// below the header: the root height minus the header and two separators.
		if(memoAccordionLayout[now_page%2].content.getVisibility() == View.VISIBLE) {
			// ViewFlipper 高 = 画面高 - ヘッダの高さ - 上下のセパレータの高さ
			int vFlipHeight = rootView.getHeight() - separator - on_off_size - separator;
			
			listAreaPaddingView[now_page%2].getLayoutParams().height = 0;
			listAreaPaddingView[now_page%2].requestLayout();
			
			View vFlip = rootView.findViewById(R.id.input_viewFlipper);
			if(vFlip != null) {
				vFlip.getLayoutParams().height = vFlipHeight;
				vFlip.requestLayout();
			}
		}
		else {
			// table height
			int table_height = 0;
			
			// 主項目＆メモの数によってheightを変更
			int num = 1;// 体重
			
			// num counts rows: weight always, plus fat, muscle, waist and stamp when each is
			// enabled. Every row is sized as if it were as tall as the weight row.
			if(Store.loadSettingFat(act)) num++;
			if(Store.loadSettingMuscle(act)) num++;
			if(Store.loadSettingWaist(act)) num++;
			if(Store.loadSettingStamp(act)) num++;
			
			int oneWidgetHeight = weightAccordionLayout[now_page%2].prev.getHeight();
			
			// 上全体スクロール部分
			table_height = oneWidgetHeight  * num + separator * (num * 2);
			
			// Memo, when enabled, adds its own measured row height plus two separators.
			if(Store.loadSettingMemo(act)) table_height += separator * 2 + memoAccordionLayout[now_page%2].prev.getHeight();
			
			// 羽根分
			table_height += oneWidgetHeight;
			
			// Example: root 1800, footer 208, three rows of 150 with a 2 px separator give 450 +
			// 12 + 150 = 612 for the table, and ads 100 + 2 × 10 = 120. Then ySize = 1800 − 208 −
			// 612 − 120 − 2 = 858, and the flipper becomes 612 + 858 + 120 = 1590.
			int ySize = rootView.getHeight() - footer_height - table_height - ad_view_height;
			
			ySize -= separator;// フッターとスクロール部の気持ちの隙間
			
			// A negative ySize is clamped to 0 both for the spacer and in the flipper sum, so
			// neither ever gets a negative height.
			listAreaPaddingView[now_page%2].getLayoutParams().height = (ySize<0)?0:ySize;
			listAreaPaddingView[now_page%2].requestLayout();
			
			// さぁパディング+テーブル+広告を足してviewflipperの高さを決めよう
			View vFlip = rootView.findViewById(R.id.input_viewFlipper);
			if(vFlip != null) {
				vFlip.getLayoutParams().height = table_height + ((ySize<0)?0:ySize) + ad_view_height;
				vFlip.requestLayout();
			}
			
		}
	}
	
	// 一応のスクロール位置調整
	public void initScrollPos() {
		// Scrolls the current page smoothly to the top, unlike the instant scrollTo in makeLayout.
		parentScrollView[now_page%2].smoothScrollTo(0, 0);
	}

	/**
	 * Casts the parent to ViewGroup. A detached view returns null.
	 */
	public ViewGroup getParent(View v){
		return (ViewGroup) v.getParent();
	}
	public void removeView(View v){
		ViewGroup parent = getParent(v);
		if(parent != null){
			parent.removeView(v);
		}
	}
	/**
	 * A view can have only one parent, so it is removed from any current one before being added.
	 * root is emptied first so it holds just this view.
	 */
	public void addView(ViewGroup root,View view){
		removeView(view);
		root.removeAllViews();
		root.addView(view);
	}
	
	
	/**
	 * When CommonUtils reports the DIN size adjustment, the five add-item labels take a pixel size
	 * from resources. getDimension already returns pixels, so COMPLEX_UNIT_PX avoids scaling the
	 * size twice.
	 */
	private void resizeChooseItemDinText() {
		if(CommonUtils.isDINTextSizeAdjust()) {
			additemDialogFatText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.input_choseitem_text_size_hankakuonly));
			additemDialogMuscleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.input_choseitem_text_size_hankakuonly));
			additemDialogWaistText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.input_choseitem_text_size_hankakuonly));
			additemDialogStampText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.input_choseitem_text_size_hankakuonly));
			additemDialogMemoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.input_choseitem_text_size_hankakuonly));
		}
	}
	
	/**
	 * アイテム選択ダイアログの単位ボタン表示を切り替える
	 * @param context
	 * @param item
	 * @param unit
	 */
	public void toggleChosetItemUnit(Context context, int item, String unit) {
		// 体脂肪単位
		if(item == 2) {
			// Item 2 relabels the fat unit button and item 3 the muscle button, using the kg, lb
			// or % rule; other items change nothing. Only the label changes and nothing is stored
			// here.
			Button fatChangeBtn = (Button)additemDialogLayout.findViewById(R.id.fat_unitChangeButton);
			
			if(unit.equals("kg")){
	        	fatChangeBtn.setText("kg");
			}else if(unit.equals("pound") ){
	        	fatChangeBtn.setText("lb");
			}else {
	        	fatChangeBtn.setText("%");
			}
		}
		
		// 筋肉量単位
		if(item == 3) {
			Button muscleChangeBtn = (Button)additemDialogLayout.findViewById(R.id.muscle_unitChangeButton);
			
			if(unit.equals("kg")){
				muscleChangeBtn.setText("kg");
			}else if(unit.equals("pound") ){
				muscleChangeBtn.setText("lb");
			}else {
				muscleChangeBtn.setText("%");
			}
		}
	}
	
	/**
	 * Rebuilds the unit labels from context and writes them to both pages. mUnitType and the
	 * choice between stone and single-value editors are not changed here.
	 */
	public void unitReDraw(Context context) {
		mUnitStrings = null;
	    mUnitStrings = new UnitStrings( context );
	    setUnitString();
	}
	
	/**
	 * Writes the weight, fat, muscle and waist unit labels to the collapsed and open rows of both
	 * pages. Fat uses mUnitStrings.fat, while the others use their UI fields.
	 */
	private void setUnitString(){
		// 各項目の単位
		for(int i = 0; i < 2; i++) {
			((TextView)parentView[i].findViewById(R.id.weight_unit)).setText( mUnitStrings.weightUI );
			((TextView)parentView[i].findViewById(R.id.bodyfat_unit)).setText( mUnitStrings.fat );
			((TextView)parentView[i].findViewById(R.id.musclemass_unit)).setText( mUnitStrings.muscleUI );
			((TextView)parentView[i].findViewById(R.id.waist_unit)).setText( mUnitStrings.waistUI );
			((TextView)parentView[i].findViewById(R.id.weight_unit_open)).setText( mUnitStrings.weightUI );
			((TextView)parentView[i].findViewById(R.id.bodyfat_unit_open)).setText( mUnitStrings.fat );
			((TextView)parentView[i].findViewById(R.id.musclemass_unit_open)).setText( mUnitStrings.muscleUI );
			((TextView)parentView[i].findViewById(R.id.waist_unit_open)).setText( mUnitStrings.waistUI );
		}
	}
	
	/**
	 * Only iType 3 (muscle) is handled. The single-value editor shows for non-stone units or for a
	 * "percent" muscle unit, and the stone editor shows otherwise, on both pages.
	 */
	public void openCenterLayoutChangeByUnit( int iType, String muscleUnitType ){
		if( iType == 3 ){
			if( mUnitType.equals("unit_stone") ){
				if( muscleUnitType.equals("percent") ){
					for(int i = 0; i < 2; i++) {
						View v = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_layout);
						v.setVisibility(View.VISIBLE);
						v = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
						v.setVisibility(View.GONE);
					}
				} else {
					for(int i = 0; i < 2; i++) {
						View w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_layout);
						w.setVisibility(View.GONE);
						w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
						w.setVisibility(View.VISIBLE);
					}
				}
			} else {
				for(int i = 0; i < 2; i++) {
					View w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_layout);
					w.setVisibility(View.VISIBLE);
					w = musclemassAccordionLayout[i].content.findViewById(R.id.open_center_stone_layout);
					w.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Re-applies the gender rule on both pages. For any gender other than "male" it shows
	 * stamp_mens_layout again, which the constructor never does.
	 */
	public void setMensStampVisible(){
		for(int i = 0; i < 2; i++) {
			if("male".equals(Store.loadGender(parentActivity.getApplicationContext()))){
				parentView[i].findViewById(R.id.stamp_mens_layout).setVisibility(View.GONE);
			}else{
				parentView[i].findViewById(R.id.stamp_mens_layout).setVisibility(View.VISIBLE);
			}
		}
	}
}
