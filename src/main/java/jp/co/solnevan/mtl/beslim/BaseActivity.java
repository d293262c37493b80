/*
 * Base Activity that the app's screens extend for shared lifecycle behaviour. On many lifecycle
 * callbacks it rescales the display density from the screen width. When the passcode lock setting
 * is on, it sends the user to the passcode screen, either on resume when the intent asks for it or
 * when the activity restarts from the background. A result from the passcode screen (request code
 * 99) sets two one-shot skip flags that the next onResume and onRestart consume and clear. It also
 * registers a receiver that finishes the activity, loads header colours from the stored colour
 * setting, and offers helpers for dialogs, view cleanup and app settings.
 */
package jp.co.solnevan.mtl.beslim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.beslim.splash.PassCodeActivity;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;

import calvizo.core.util.StringUtil;

/**
 * 画面基底クラス アプリ内Activityはすべて継承して定義する
 */
public class BaseActivity extends Activity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private BroadcastReceiver mReceiver;
    private String activityClassName;

    /**
     * Holds resolved ARGB colours, not resource IDs; setColors fills them during onCreate.
     */
    private int mBackgroundColor;
    private int mTitleTextColor;
    protected int getBackgroundColor() {
        return mBackgroundColor;
    }
    protected int getTitleTextColor() {
        return mTitleTextColor;
    }

    public static boolean isTransition = false;

    /** パスコード画面スキップ判断用フラグ 複数Activityのパスコードスキップ用：onResume */
    private boolean mOnResumePasscodeSkip;
    /** パスコード画面スキップ判断用フラグ 複数Activityのパスコードスキップ用：onRestart */
    private boolean mOnRestartPasscodeSkip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests, but does not force, a garbage collection before the screen is built.
        System.gc();

        initDensity(BaseActivity.this);
        // Kept for the receiver, which compares the broadcast's extra against this simple class
        // name.
        activityClassName = getClass().getSimpleName();

        // The colours are ready once super.onCreate returns, so subclasses can read them in their
        // own onCreate after that call.
        setColors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped once right after the passcode screen returned with its skip flag; the flag is
        // cleared at the end of this method.
        if (!mOnResumePasscodeSkip){
            // 指定のActivityでのパスコード画面表示用
            boolean doCheckPassword = getIntent().getBooleanExtra("INTENT_KEY_PASSCODE_VIEW", false);
            // Removing the extra makes the check one-shot: later resumes with the same intent no
            // longer reopen the passcode screen.
            getIntent().removeExtra("INTENT_KEY_PASSCODE_VIEW");
            if (doCheckPassword) {
                if (Store.loadSettingPasswordLock(this)) {
                    startPassCodeActivity();
                }
            }
        }

        initDensity(BaseActivity.this);

        if (mReceiver == null){
            // Created once per instance and reused on each later resume.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String act = intent.getStringExtra("jp.co.solnevan.mtl.dronpachat.android.LEAVE_ACTIVITY_NAME");
                    // A broadcast naming this activity's simple class name leaves it open; any
                    // other broadcast, including one without the extra, finishes it. For example,
                    // with the extra set to "SomeActivity", every open screen except SomeActivity
                    // closes.
                    if (StringUtil.isNotEmpty(act) && act.equals(activityClassName)) {
                        return;
                    }
                    finish();
                }
            };
        }
        // From API 33 the registration takes an export flag; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, new IntentFilter("jp.co.solnevan.mtl.dronpachat.android.ALL_STACK_CLEAR"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, new IntentFilter("jp.co.solnevan.mtl.dronpachat.android.ALL_STACK_CLEAR"));
        }

        // Cleared here so the skip granted by onActivityResult covers only this one resume.
        mOnResumePasscodeSkip = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        initDensity(BaseActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        initDensity(BaseActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initDensity(BaseActivity.this);

        // バックグランドから復帰時パスコード確認
        if (!mOnRestartPasscodeSkip && Store.loadSettingPasswordLock(BaseActivity.this) && !getClass().getSimpleName().equals(PassCodeActivity.class.getSimpleName())) {
            // Not done when this activity is PassCodeActivity itself, matched by simple class
            // name, so the passcode screen never reopens on top of itself; also skipped once after
            // a passcode result that carried the skip flag.
            startPassCodeActivity();
        }
        // パスコード画面スキップ判断用フラグオフ
        mOnRestartPasscodeSkip = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        initDensity(BaseActivity.this);
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            // Unregisters only if onResume ever created the receiver.
            unregisterReceiver(mReceiver);
        }
        initDensity(BaseActivity.this);
        super.onDestroy();
    }

    /**
     * 画面全体配色パターン 色Set
     */
    protected void setColors() {
        int color = Store.loadSettingColor(this);
        int backgroundColor = 0;
        int titleTextColor = 0;

        // Stored colour index 0 to 6 selects the header background and title text resource IDs;
        // for example, 1 gives the white header with dark grey text, and any other value falls
        // back to the platform white for both.
        switch (color) {
            case 0:
                backgroundColor = R.color.header_black;
                titleTextColor = R.color.cl_whiteFont;
                break;
            case 1:
                backgroundColor = R.color.header_white;
                titleTextColor = R.color.cl_darkgrayFont;
                break;
            case 2:
                backgroundColor = R.color.header_orange;
                titleTextColor = R.color.cl_whiteFont;
                break;
            case 3:
                backgroundColor = R.color.header_green;
                titleTextColor = R.color.cl_whiteFont;
                break;
            case 4:
                backgroundColor = R.color.header_pink;
                titleTextColor = R.color.cl_whiteFont;
                break;
            case 5:
                backgroundColor = R.color.header_red;
                titleTextColor = R.color.cl_whiteFont;
                break;
            case 6:
                backgroundColor = R.color.header_blue;
                titleTextColor = R.color.cl_whiteFont;
                break;
            default:
                backgroundColor = android.R.color.white;
                titleTextColor = android.R.color.white;
                break;
        }

        // R.color.のリソースIDから色を取得
        mBackgroundColor = ContextCompat.getColor(getApplicationContext(), backgroundColor);
        mTitleTextColor = ContextCompat.getColor(getApplicationContext(), titleTextColor);
    }

    /** パーミッション許可設定のダイアログ表示 */
    protected void showPermissionSettingsDialog(final Object obj, final int requestCode, final String cancelLabel, String message, int permissionKind) {
        // Does nothing when obj is null or is neither an Activity nor an androidx Fragment; the
        // type only decides the is_actiity flag passed on to the dialog.
        if (obj != null) {
            if (obj instanceof Activity) {
                showPermissionSettingsDialog(requestCode, cancelLabel, true, message, permissionKind);
            } else if (obj instanceof Fragment) {
                showPermissionSettingsDialog(requestCode, cancelLabel, false, message, permissionKind);
            }
        }
    }

    private void showPermissionSettingsDialog(final int requestCode, final String cancelLabel
            , boolean is_actiity, String message, int permissionKind) {
        // Builds the dialog data from the request code and cancel label, then adds the title,
        // message, button labels, the Activity-or-Fragment flag and the permission kind carried in
        // int_param_01.
        CustomDialogDto dialogDto = new CustomDialogDto(requestCode, cancelLabel);
        dialogDto.title = getResources().getString(R.string.popup_enable_required_permissions_no_promptable_title);
        dialogDto.message = message;
        dialogDto.is_actiity = is_actiity;

        dialogDto.label_positive = getResources().getString(R.string.popup_enable_permissions_positive_button_text);
        dialogDto.label_negative = getResources().getString(R.string.label_dialog_button_cancel);
        dialogDto.int_param_01 = permissionKind;//パーミッション種類

        showCustomDialogFragment(dialogDto);
    }

    /**
     * カスタムダイアログFragmentの表示
     * @param dto
     */
    protected void showCustomDialogFragment(CustomDialogDto dto) {
        // ダイアログ作成
        CustomDialogFragment dialogFragment = CustomDialogFragment.createDialogFragment(dto);

        // ダイアログ表示
        if (dialogFragment != null) dialogFragment.show(BaseActivity.this, dialogFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extras may be absent; bundle then stays null and the passcode branch below is skipped.
        Bundle bundle = null;
        if (data != null) bundle = data.getExtras();

        // パスコード画面からの場合
        if (requestCode == 99 && bundle != null) {
            // Both skip flags are set only by a RESULT_OK answer with key_is_passcode_skip true,
            // so the next onResume and the next onRestart each skip their passcode check once.
            if (resultCode == RESULT_OK) {
                boolean isPasscodeSkip = bundle.getBoolean("key_is_passcode_skip");
                if (isPasscodeSkip) {
                    // 複数Activity間でのパスコード画面スキップ用
                    mOnResumePasscodeSkip = true;
                    // Restartの場合もフラグ管理を実施
                    mOnRestartPasscodeSkip = true;
                }
            }
        }
    }

    /**
     * 設定した背景を解除する
     * ImageButtonの場合、setImageDrawable(null)を処理する
     * Buttonの場合、setText(null)を処理する
     * ImageViewの場合、setImageDrawable(null)を処理する
     * SeekBarの場合、setProgressDrawable(null)、setThumb(null)を処理する
     * ToggleButtonの場合、setText(null)を処理する
     * TextView、EditTextの場合、setText(null)を処理する
     * 共通処理
     * 	・Viewの背景を解除する
     * 	・キャッシュされたbitmapの削除をする
     * 	・登録されたコールバックの解除をする
     * ViewGroupの場合
     * 	・子Viewに対して再帰的にこのメソッドを実行する
     * @param target 対象のview
     */
    @SuppressLint("WrongConstant")
    public void cleanupView(View target) {
        // Null children end the recursion quietly.
        if (target == null) {
            return;
        }
        // Only the first matching branch runs, so subclasses are tested before their parents:
        // ImageButton before ImageView, Button before TextView.
        if (target instanceof ImageButton) {
            ((ImageButton) target).setImageDrawable(null);
        } else if (target instanceof Button) {
            ((Button) target).setText(null);
        } else if (target instanceof ImageView) {
            ImageView imageView = ((ImageView) target);
            imageView.setImageDrawable(null);
        } else if (target instanceof SeekBar) {
            SeekBar seekbar = ((SeekBar) target);
            seekbar.setProgressDrawable(null);
            seekbar.setThumb(null);
        } else if (target instanceof ToggleButton) {
            ((ToggleButton) target).setText(null);
        } else if (target instanceof TextView) {
            ((TextView) target).setText(null);
        } else if (target instanceof EditText) {
            ((EditText) target).setText(null);
        }

        /* 共通処理 */
        target.setBackgroundDrawable(null);
        // Runs for every view, whichever branch matched above.
        target.destroyDrawingCache();
        target.removeCallbacks(null);
        /* ViewGroupの場合、Viewがなくなるまで再帰的に */
        if (target instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) target;
            // Depth-first: each child, and in turn its own children, is cleared before the next
            // sibling.
            final int size = viewGroup.getChildCount();
            for (int i = 0;i < size; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }
    /**
     * 画面横幅を取得する。
     *
     * @param context
     * @return 画面幅
     */
    public static final int getDisplayWidth(Context context) {

        // Width comes from Display.getSize, the area available to the app, which may leave out
        // system decoration areas; it follows the current rotation.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * 画面の実際の縦幅を取得する。
     *
     * @param context
     * @return 画面高さ
     */
    public static final int getDisplayRealHeight(Context context) {

        // Height comes from Display.getRealSize, the full physical size including system
        // decoration areas.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    /**
     * 画面幅と向きから画面密度を設定する。
     *
     * @param context
     */
    public static void initDensity(Context context) {


        // Width of the current orientation, so the resulting density depends on rotation.
        int width = getDisplayWidth(context);
        getDisplayRealHeight(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rot = wm.getDefaultDisplay().getRotation();

        boolean isTabletDisplay = CommonUtils.isTabletDisplay(context);

        // Density is overwritten only for a phone in portrait (rotation 0 or 180) or a tablet in
        // landscape (90 or 270); otherwise the existing value stays. The new density is width /
        // 320, so a 1080-pixel-wide phone in portrait gets 3.375, making layouts treat the screen
        // as 320 dp wide.
        if (isTabletDisplay == false) {
            if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) {
                // Writes into the DisplayMetrics held by the context's Resources, so later dp
                // conversions through those Resources use the new density.
                Resources resource = context.getResources();
                DisplayMetrics metrics = resource.getDisplayMetrics();
                metrics.density = width / 320.0f;
            }
        } else {
            if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) {
                Resources resource = context.getResources();
                DisplayMetrics metrics = resource.getDisplayMetrics();
                metrics.density = width / 320.0f;
            }
        }
    }

    /**
     * パスコード画面起動
     */
    private void startPassCodeActivity() {
        // Hides the main input view, when the layout has one, so it is not visible while the
        // passcode screen opens.
        View viewMain = findViewById( R.id.input_root );

        if (viewMain != null) {
            viewMain.setVisibility(View.INVISIBLE);
        }

        Intent newIntent = new Intent(this, PassCodeActivity.class);
        // The passcode screen opens with no transition animation, and this activity finishes, so
        // leaving the passcode screen does not return to this instance.
        startActivity( newIntent );
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        finish();
    }

    /** 設定画面起動 */
    protected void startGoToSettings() {
        // -1 means no result is requested.
        startGoToSettings(-1);
    }
    /**
     * 設定画面起動
     * @param requestCode リクエストコード（0以下の場合は結果を受け取らない）
     */
    protected void startGoToSettings(int requestCode) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the app details settings screen at this app's own package.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Only a positive code asks for a result; 0 and negative codes start settings without one.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }
}
