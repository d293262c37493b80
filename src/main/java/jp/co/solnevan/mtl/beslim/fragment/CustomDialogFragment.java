/*
 * Shows a full-screen dialog with a transparent background, filled from a parcelable DTO kept in
 * the fragment arguments: a title, a message, optional positive and negative buttons and a minimum
 * height. onCreate counts creations on the DTO. onCreateView fills the dialog's views and finds
 * the listener. onActivityCreated stretches the window and may dismiss at once. Button clicks, the
 * back key and cancel are all forwarded to that listener, which is either the host activity or a
 * fragment found by the DTO's tag. Exclusive.displayingAnyPopup is set true on creation and on
 * show, and cleared in onDismiss.
 */
package jp.co.solnevan.mtl.beslim.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.Exclusive;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.CustomDialogDto;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;

import calvizo.core.util.DisplayUtil;

/**
 * カスタムダイアログフラグメント
 *
 */
public class CustomDialogFragment extends DialogFragment {

    private static final String TAG = CustomDialogFragment.class.getSimpleName();

    public static final int MINIMUM_HEIGHT_OLD_PU = 200;

    /**
     * Bundle key under which newInstance stores the DTO; package-private so the progress
     * subclass's factory uses the same key.
     */
    static final String ARG_DIALOG_DTO = "dialog_dto";

    /**
     * Null when neither the activity nor the tagged fragment implements the interface; clicks then
     * only dismiss, and cancel notifies no one.
     */
    private CustomDialogListener mListener;

    protected CustomDialogDto mDialogDto;

    /**
     * Set by show() and cleared by close(); it is the instance that show() added, which need not
     * be this one.
     */
    private CustomDialogFragment mDialogFragment;

    /**
     * Minimum height in dp taken from the DTO, 0 when absent; it is converted to pixels before
     * being applied.
     */
    public int mMinimumHeight;

    public static CustomDialogFragment createDialogFragment(CustomDialogDto dto) {
        return newInstance(dto);
    }

    /**
     * The DTO goes into the arguments bundle because onCreate and onCreateView read it from there
     * rather than from a field.
     */
    public static CustomDialogFragment newInstance(CustomDialogDto dto) {

        CustomDialogFragment fragment = new CustomDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_DIALOG_DTO, dto);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here as well as in show(), so the flag is also raised when the framework re-creates
        // the fragment without show() being called.
        Exclusive.displayingAnyPopup = true;

        // 表示回数を + 1
        CustomDialogDto dialogDto = getArguments().getParcelable(ARG_DIALOG_DTO);
        // onActivityCreated checks this count against 1, together with next_dismiss, to decide
        // whether to dismiss right away.
        if (dialogDto != null) {
            dialogDto.num_create++;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false); // 画面外タッチでダイアログが消えないようにする
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	String title = null;
    	String msg = null;
    	String labelPosi = null;
    	String labelNega = null;

        Dialog dialog = getDialog();

        BaseActivity.initDensity(dialog.getContext());


        // Window settings come before setContentView, because requestFeature must be called before
        // content is added to the window.
        if ((dialog != null) && (dialog.getWindow() != null)) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // 背景透過
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Views are looked up through the dialog's own content view, since the view returned from
        // this method comes from the superclass.
        dialog.setContentView(R.layout.custom_dialog_fragment);

        mDialogDto = getArguments().getParcelable(ARG_DIALOG_DTO);
        if (mDialogDto != null) {
        	title = mDialogDto.title;
            msg = mDialogDto.message;
            labelPosi = mDialogDto.label_positive;
            labelNega = mDialogDto.label_negative;
            // minimum_height is nullable; null maps to 0, which keeps the layout's own minimum.
            mMinimumHeight = (mDialogDto.minimum_height == null ? 0 : mDialogDto.minimum_height);
        }

        // アトリビュートをいじる
        View dlgShell = dialog.findViewById(R.id.custom_dialog_fragment_back_layout);
        if (mMinimumHeight > 0) {
            dlgShell.setMinimumHeight(DisplayUtil.dipToPx(dialog.getContext(), mMinimumHeight));
        }

        TextView titleView = (TextView)dialog.findViewById(R.id.custom_dialog_fragment_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the title's space in the layout, so the message
            // keeps its position.
            titleView.setVisibility(View.INVISIBLE);
        }


        TextView txt = (TextView)dialog.findViewById(R.id.custom_dialog_fragment_message);
        txt.setText(msg);

        // This must come after mDialogDto is read, because the lookup depends on its is_actiity
        // and tag fields.
        mListener = getCustomDialogListener(mDialogDto);


        // 肯定ボタン
        TextView btn = (TextView)dialog.findViewById(R.id.custom_dialog_fragment_positive_button);
        // With a null or empty label the button is GONE and no click handler is attached, so a
        // dialog can have one button, two buttons or none.
        btn.setVisibility(TextUtils.isEmpty(labelPosi) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(labelPosi)) {
            btn.setText(labelPosi);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, and the callback is posted to the main
                    // looper. The listener therefore runs on a later pass of the message loop,
                    // after this click handling has returned.
                    dismiss();


                    // onPosiClick()をpostDelayedを用いてメインスレッドに格納
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // mListener is read when the runnable runs, not at click time.
                            if (mListener != null) {
                                mListener.onCustomDialogPosiClick(mDialogDto);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 0);
                }
            });
        }

        // 否定ボタン
        btn = (TextView)dialog.findViewById(R.id.custom_dialog_fragment_negative_button);
        btn.setVisibility(TextUtils.isEmpty(labelNega) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(labelNega)) {
            btn.setText(labelNega);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same order as the positive button: dismiss first, then a posted negative
                    // callback.
                    dismiss();

                    // onNegaClick()をpostDelayedを用いてメインスレッドに格納
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                        public void run() {
                            if (mListener != null) {
                                mListener.onCustomDialogNegaClick(mDialogDto);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 0);
                }
            });
        }

        // 戻るキーを押下検知用にリスナーを定義
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                // キャンセル不可の場合は処理しない
                if (!isCancelable()) {
                    // Returning false leaves the key to default handling.
                    return false;
                }

                // Only the release of the back key is acted on, and it is consumed. cancel() leads
                // to onCancel, which notifies the listener.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    di.cancel();
                    return true;
                }
                return false;
            }
        });

        // スクロールビューのフェード長を設定
		CommonUtils.setScrollViewFadingEdgeLength(dialog, R.id.popup_scroll_view,
				R.dimen.popup_scroll_view_fading_edge_length);

        // Fragment's default onCreateView returns null, so DialogFragment keeps the content view
        // set directly on the dialog above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 呼び出し元リスナーを取得
     * @param dto
     * @return
     */
    private CustomDialogListener getCustomDialogListener(CustomDialogDto dto) {
        if (dto == null) {
            return null;
        }

        // is_actiity picks the source of the listener: the host activity, or a fragment looked up
        // by tag.
        if (dto.is_actiity) {
            // アクティビティの場合
            if ((getActivity() != null) && (getActivity() instanceof CustomDialogListener)) {
                // アクティビティが生きている＆呼び出し元アクティビティがCustomDialogListenerを継承
                return (CustomDialogListener)getActivity();
            }
        } else {
            // The fragment is searched in this fragment's own FragmentManager. A null manager, an
            // empty tag, a missing fragment or a fragment that does not implement the interface
            // all give null.
            FragmentManager fm = getFragmentManager();
            if ((fm != null) && !TextUtils.isEmpty(dto.tag)) {
                // フラグメントおよびタグが存在
                Fragment fr = fm.findFragmentByTag(dto.tag);
                if (fr == null) {
                    return null;
                }
                if (fr instanceof CustomDialogListener) {
                    // 呼び出し元フラグメントがCustomDialogListenerを継承
                    return (CustomDialogListener)fr;
                }
            }
        }
        return null;
    }

    /**
     * Adds the given fragment, not necessarily this one, and remembers it for close(). Nothing is
     * added when the activity is null or finishing.
     */
    public void show(Activity activity, CustomDialogFragment dialogFragment) {
        if (dialogFragment == null) {
            return;
        }
        mDialogFragment = dialogFragment;
        if (activity != null && !activity.isFinishing()) {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            // Every instance is added under the same tag, the class's simple name.
            ft.add(mDialogFragment, TAG);
            // バックグラウンドにいる状態のActivityにFragmentを追加しようとするとcommit()時に
            // 例外発生するため、状態保存後でも許可されるcommitAllowingStateLoss()を使用する。
            ft.commitAllowingStateLoss();
            // 表示中フラグをセットする
            Exclusive.displayingAnyPopup = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            // Turning off dialog mode before super.onActivityCreated stops DialogFragment from
            // trying to attach a view to a dialog that does not exist.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        if ((dialog != null) && (dialog.getWindow() != null)) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Both dimensions are stretched to fill the screen; with the transparent background,
            // the layout draws the visible frame itself.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);

            // 即時dismissフラグがTrue＆2回目以降呼ばれたら即消す
            if (mDialogDto != null) {
                // With next_dismiss set, the first creation (count 1) shows normally, and any
                // later creation (count 2 or more) dismisses at once.
                if (mDialogDto.next_dismiss && (mDialogDto.num_create > 1)) {
                    dismiss();
                }
            }
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Reached through cancel(), for example from the back key handler; the listener receives
        // the same DTO as the button callbacks.
        if (mListener != null) {
            mListener.onCustomDialogCancel(mDialogDto);
        }
    }

    /**
     * Has an effect only on the instance whose show() stored mDialogFragment.
     */
    public void close() {
        if (mDialogFragment == null) {
            return;
        }
        if (mDialogFragment.getShowsDialog() && (mDialogFragment.getDialog() != null)) {
        	// This calls this instance's own onDismiss with the remembered fragment's dialog,
        	// which clears the popup flag and runs DialogFragment.onDismiss for this fragment.
        	onDismiss(mDialogFragment.getDialog());
        }
        mDialogFragment = null;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// dismissが呼ばれたタイミングでフラグをfalseにセットする
		Exclusive.displayingAnyPopup = false;
		// The flag is cleared before the superclass handles the dismissal.
		super.onDismiss(dialog);
	}

    /**
     * カスタムダイアログフラグメントの呼び出し元リスナー
     */
    public interface CustomDialogListener {

        /**
         * ポジティブボタン押下時
         *
         * @param dto
         */
        public void onCustomDialogPosiClick(CustomDialogDto dto);

        /**
         * ネガティブボタン押下時
         *
         * @param dto
         */
        public void onCustomDialogNegaClick(CustomDialogDto dto);

        /**
         * キャンセル時
         *
         * @param dto
         */
        public void onCustomDialogCancel(CustomDialogDto dto);
    }

    public interface CustomListener {
        /**
         * Called when a click occured.
         */
        public void onClick();
    }

}
