/*
 * Shows and edits the general settings screen: gender, unit system, input scale resolution and
 * height. The layout is chosen by the color setting. Each row opens a selection dialog, and that
 * dialog's callback refreshes the affected text. Height is entered on a custom keyboard that is
 * created on the first window focus change; its OK callbacks store the height as a metric string,
 * or "" when unset. The height row always shows the stored value in the current unit, as
 * centimetres or as feet and inches. Changing the unit re-runs the height display and the
 * visibility of the input scale row.
 */
package jp.co.solnevan.mtl.beslim.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardCancelCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardMultiParamOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.CustomKeyboardOKButtonCallback;
import jp.co.solnevan.mtl.beslim.callback.GenderSelectCallback;
import jp.co.solnevan.mtl.beslim.callback.UnitSelectCallback;
import jp.co.solnevan.mtl.beslim.data.ParamInputResultData;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.dialog.GenderSelectDialog;
import jp.co.solnevan.mtl.beslim.dialog.InputScaleResolutionSelectDialog;
import jp.co.solnevan.mtl.beslim.dialog.UnitSelectDialog;
import jp.co.solnevan.mtl.beslim.keyboard.CustomKeyboardControler;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;
import jp.co.solnevan.mtl.beslim.util.FeetInch;
import jp.co.solnevan.mtl.beslim.util.UnitStrings;
import jp.co.solnevan.mtl.beslim.util.UnitUtil;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener, CustomKeyboardOKButtonCallback,
        CustomKeyboardMultiParamOKButtonCallback, CustomKeyboardCancelCallback {

    private static final String TAG = GeneralSettingActivity.class.getSimpleName();

    /**
     * Makes sure the keyboard controller is built only once. onKeyDown and the height click use
     * mCustomKeyboardControler, so they rely on a focus change having happened first.
     */
    private boolean isWindowFocusChanged = false;
    /**
     * Created lazily by initHeightLayout and reused afterwards.
     */
    private HeightViews mHeightViews;

    private CustomKeyboardControler mCustomKeyboardControler;
    TextView mGenderTextView;
    TextView mUnitTextView;
    TextView mInputScaleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!isWindowFocusChanged) {
            isWindowFocusChanged = true;

            // This activity supplies the OK, multi-value OK and cancel callbacks. The last
            // argument is null.
            mCustomKeyboardControler = new CustomKeyboardControler(getApplicationContext(),
                    findViewById(R.id.general_setting_root_layout),
                    this,
                    this,
                    this,
                    null);
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the custom keyboard is shown, back only closes it with its exit animation.
            if (mCustomKeyboardControler.isVisible()) {
                mCustomKeyboardControler.startExitAnim();
                return true;
            }
            // setting画面へ
            Intent intent = new Intent(GeneralSettingActivity.this, SettingActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // For other keys the superclass handles the event, but false is returned regardless of its
        // result.
        super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gender_layout:
            showGenderSelectDialog();
            break;
        case R.id.heightBase_imageView:
            UnitStrings unitStrings = new UnitStrings(getApplicationContext());
            if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
                // Input type 6 is the one onCustomKeyboardOKPress checks when it saves height. The
                // last argument is 0 for the metric unit and 1 for the other units.
                mCustomKeyboardControler.startEnterAnim(unitStrings.height, 6, 0);
            } else {
                mCustomKeyboardControler.startEnterAnim(unitStrings.height, 6, 1);
            }
            break;
        case R.id.unit_layout:
            showUnitSelectDialog();
            break;
        case R.id.input_scale_layout:
            showInputScaleResolutionSelectDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCustomKeyboardCanceled() {}

    @Override
    public void onCustomKeyboardMultiParamOKPressCallback(int inputDataFlag, String param1, String param2, int param3) {

        // Only flag 1 is handled. param1 and param2 are the feet and inch strings, and param3 is
        // not used.
        if (inputDataFlag == 1) {
             setFeetInchValue(getApplicationContext(), param1, param2);
        }
    }

    @Override
    public void onCustomKeyboardOKPress(String value, int inputDataFlag) {
        ParamInputResultData resultData = CommonUtils.getDirectInputValueToParamValue(getApplicationContext(),
                value, inputDataFlag);
        // A null result or "0.0" counts as no entry. Entering 0 for height clears it to "" and
        // shows the unset marker.
        if (resultData.inputDataStr != null && !resultData.inputDataStr.equals("0.0")) {
            CommonUtils.getDecimalPointComma2Period(resultData.inputDataStr, Store.loadDecimalPointType(getApplicationContext()));

            if (resultData.directInputType == 6) {
                // The metric path stores the converted input string directly as the height.
                Store.saveSettingHeight(getApplicationContext(), resultData.inputDataStr);
                initHeightLayout();
            }

        } else  if (resultData.directInputType == 6) {
            // 未記入に戻す
            Store.saveSettingHeight(this, "");
            initHeightLayout();
        }
    }

    private void viewInit() {
        // Stored color indexes 0 to 6 select a themed layout. Any other value sets no layout
        // before the view lookups below.
        switch (Store.loadSettingColor(GeneralSettingActivity.this)) {
        case 0:
            setContentView(R.layout.general_activity_black);
            break;
        case 1:
            setContentView(R.layout.general_activity_gray);
            break;
        case 2:
            setContentView(R.layout.general_activity_orange);
            break;
        case 3:
            setContentView(R.layout.general_activity_green);
            break;
        case 4:
            setContentView(R.layout.general_activity_pink);
            break;
        case 5:
            setContentView(R.layout.general_activity_red);
            break;
        case 6:
            setContentView(R.layout.general_activity_blue);
            break;
        default:
            break;
        }
        mGenderTextView = (TextView) findViewById(R.id.gender_text);
        mUnitTextView = (TextView) findViewById(R.id.unit_text);
        mInputScaleTextView = (TextView) findViewById(R.id.input_scale_text);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        findViewById(R.id.unit_layout).setOnClickListener(this);
        findViewById(R.id.input_scale_layout).setOnClickListener(this);

        // Runs after the text views are looked up, because the setters below write into them.
        initHeightLayout();
        setGenderText();
        setUnitText();
        setInputScaleText();
        setInputScaleLayoutVisibility();
    }

    private void setInputScaleLayoutVisibility() {
        // The gram-based input scale row and its separator appear only with the metric unit.
        if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
            findViewById(R.id.input_scale_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.input_scale_bottom_separator).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.input_scale_layout).setVisibility(View.GONE);
            findViewById(R.id.input_scale_bottom_separator).setVisibility(View.GONE);
        }
    }


    /**
     * Holds the height row views. Clicks on the image reach onClick as heightBase_imageView and
     * open the keyboard there.
     */
    private class HeightViews {
        public TextView heightTextView;
        public ImageView heightImageView;
        public TextView heightUnitTextView;
        public TextView heightUnsetImage;

        public HeightViews(View.OnClickListener listener) {
            init(listener);
        }
        /**
         * viewのinitialization.
         */
        private void init(View.OnClickListener listener) {
            // 初期化処理を行う.
            // text
            heightTextView = (TextView) findViewById(R.id.heightTextView);
            heightUnitTextView = (TextView) findViewById(R.id.heightKgTextView);
            // image
            heightUnsetImage = (TextView) findViewById(R.id.height_unset_image);

            // imageButton
            heightImageView = (ImageView) findViewById(R.id.heightBase_imageView);
            // 入力リスナーのセット
            heightImageView.setOnClickListener(listener);
        }

    }

    private void initHeightLayout() {

        // Looked up once, so repeated refreshes from callbacks reuse the same views.
        if (mHeightViews == null) {
            mHeightViews = new HeightViews(this);
        }
        String height = Store.loadSettingHeight(GeneralSettingActivity.this);
        String heightStr = "";
        // An empty stored height leaves heightTextView untouched, and it is only hidden further
        // down.
        if (!height.equals("")) {
            if (Store.loadSettingUnit(getApplicationContext()).equals("unit_metric")) {
                height = UnitUtil.getRoundDownString(height, 1);
                heightStr = CommonUtils.getDecimalPointComma2Period(height, Store.loadDecimalPointType(getApplicationContext()));
                mHeightViews.heightTextView.setText(heightStr);
            } else {
                // The stored value is always metric. For non-metric units it is parsed and
                // converted to feet and inches just for display.
                double metricData = Double.parseDouble(height);
                FeetInch alt = UnitUtil.metric2feetInch(metricData);
                height = UnitUtil.getFeetInchString(alt);
                heightStr = CommonUtils.getDecimalPointComma2Period(height, Store.loadDecimalPointType(getApplicationContext()));
                mHeightViews.heightTextView.setText(heightStr);
            }
        }
        // 表示単位をセットする.
        UnitStrings unitStrings = new UnitStrings(this.getApplicationContext());
        mHeightViews.heightUnitTextView.setText(unitStrings.height);

        // After conversion, height is non-empty exactly when a height was stored. This chooses
        // between the value and the unset marker.
        if (!height.equals("")) {
            mHeightViews.heightUnsetImage.setVisibility(View.INVISIBLE);
            mHeightViews.heightTextView.setVisibility(View.VISIBLE);
            mHeightViews.heightUnitTextView.setVisibility(View.VISIBLE);
        } else {
            mHeightViews.heightUnsetImage.setVisibility(View.VISIBLE);
            mHeightViews.heightTextView.setVisibility(View.INVISIBLE);
            mHeightViews.heightUnitTextView.setVisibility(View.INVISIBLE);
        }
    }

    public ParamInputResultData setFeetInchValue(Context context, String heightFeetStr,
                                                  String heightInchStr) {
        // Both zero means no height. The view is switched to the unset marker and "" is stored, as
        // on the metric path.
        ParamInputResultData resultData = CommonUtils.getCombertFeetAndInchData(heightFeetStr, heightInchStr);

        // ここで身長入力と同じ処理を行う...
        if (resultData.feet == 0 && resultData.inch == 0) {
            // 身長のテキストを未記入表示に切り替える
            mHeightViews.heightUnsetImage.setVisibility(View.VISIBLE);
            mHeightViews.heightTextView.setVisibility(View.INVISIBLE);
            mHeightViews.heightUnitTextView.setVisibility(View.INVISIBLE);
             // 未記入状態で保存する
            Store.saveSettingHeight(context, "");
        } else {
            // Converts to total inches before turning the value metric. Trace: 5 feet 7 inches
            // gives 5*12+7 = 67 inches.
            final int inchToMetric = resultData.feet*12 + resultData.inch;
            double metricData = UnitUtil.inch2metric(inchToMetric);
            Store.saveSettingHeight(context, Double.toString(metricData));
            FeetInch alt = UnitUtil.metric2feetInch(metricData);
            // The displayed value comes from converting the stored metric value back. A zero inch
            // part is dropped, for example 6' rather than 6'0".
            if (alt.roundingInch != 0) {
                resultData.inputDataStr  = String.format("%d'%d\"", alt.feet, alt.roundingInch);
            } else {
                resultData.inputDataStr  = String.format("%d'", alt.feet);
            }

            String valueStr = CommonUtils.getDecimalPointComma2Period(resultData.inputDataStr, Store.loadDecimalPointType(context));
            mHeightViews.heightTextView.setText(valueStr);
            // 身長の値を表示する
            mHeightViews.heightUnsetImage.setVisibility(View.INVISIBLE);
            mHeightViews.heightTextView.setVisibility(View.VISIBLE);
            mHeightViews.heightUnitTextView.setVisibility(View.VISIBLE);
        }
        // inputDataStr is set only in the non-zero branch.
        return resultData;
    }

    /**
     * A unit change affects the unit text, the height display format and whether the input scale
     * row is shown, so all three are refreshed. The tag is not used.
     */
    private final UnitSelectCallback onUnitSelectCallback = new UnitSelectCallback() {
        @Override
        public void onUnitSelectCallback(int tag) {
            setUnitText();
            initHeightLayout();
            setInputScaleLayoutVisibility();
        }
    };

    private final GenderSelectCallback onGenderSelectCallback = new GenderSelectCallback() {
        @Override
        public void onGenderSelectCallback() {
            setGenderText();
        }
    };

    /**
     * Reuses the UnitSelectCallback type for the input scale dialog and refreshes only the scale
     * text.
     */
    private final UnitSelectCallback onInputScaleResolutionCallback = new UnitSelectCallback() {
        @Override
        public void onUnitSelectCallback(int tag) {
            setInputScaleText();
        }
    };

    private void setGenderText() {
        // Any value other than "male", including an unset gender, shows the female label.
        if ("male".equals(Store.loadGender(getApplicationContext()))) {
            mGenderTextView.setText(getString(R.string.male));
        } else {
            mGenderTextView.setText(getString(R.string.female));
        }
    }

    private void setUnitText () {
        // A stored unit outside these three leaves the previous text in place.
        if ("unit_metric".equals(Store.loadSettingUnit(getApplicationContext()))) {
            mUnitTextView.setText(getString(R.string.init_setting_button_metric));
        } else if ("unit_imperial".equals(Store.loadSettingUnit(getApplicationContext()))) {
            mUnitTextView.setText(getString(R.string.init_setting_button_imperial));
        } else if ("unit_stone".equals(Store.loadSettingUnit(getApplicationContext()))) {
            mUnitTextView.setText(getString(R.string.init_setting_button_stone));
        }
    }

    private void setInputScaleText () {
        // Shows the stored resolution as an integer gram value. For example, 100 gives "100g".
        String text = String.format("%dg", Store.loadInputScaleResolution(getApplicationContext()));
        mInputScaleTextView.setText(text);
    }

    private void showUnitSelectDialog() {
        // The dialog's own code saves the chosen unit before onUnitSelectCallback refreshes the
        // screen from Store.
        new UnitSelectDialog.Builder().create(GeneralSettingActivity.this, onUnitSelectCallback, 0).show();
    }

    private void showGenderSelectDialog() {
        GenderSelectDialog dialog = new GenderSelectDialog.Builder().create(
                GeneralSettingActivity.this,
                onGenderSelectCallback);
        dialog.show();
    }

    private void showInputScaleResolutionSelectDialog() {
        InputScaleResolutionSelectDialog dialog = new InputScaleResolutionSelectDialog.Builder().create(GeneralSettingActivity.this, onInputScaleResolutionCallback);
        dialog.show();
    }

}
