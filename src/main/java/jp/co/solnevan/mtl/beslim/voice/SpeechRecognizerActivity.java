/*
 * Runs one Android speech-recognition pass when opened, shows its progress as a small state-driven
 * dialog, and hands a value back to the caller through setResult. onCreate binds the views,
 * creates the recognizer, sets the READY state and starts listening. The RecognitionListener
 * callbacks then move mState through BEGINNING, END, RESULT or ERROR, and each change calls
 * updateView to show the matching widgets. Kind 5 returns the first transcript as is; other kinds
 * turn the candidates into range-checked numbers, show them as result buttons, and return the one
 * tapped. onDestroy shows a toast for any stored error code and releases the recognizer.
 */
package jp.co.solnevan.mtl.beslim.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.util.CommonUtils;

import calvizo.core.util.DisplayUtil;

/**
 * 音声入力Activity
 */
public class SpeechRecognizerActivity extends BaseActivity implements RecognitionListener, View.OnClickListener {
    /**
     * Created in onCreate with this activity as its listener; cancelled and released in onDestroy.
     */
    private SpeechRecognizer mSpeechRecognizer;

    // Activityの状態
    // 初期状態（音声案内ヒント表示状態）
    private static final int STATE_INIT = 0;
    // 準備完了
    private static final int STATE_READY = 1;
    // 開始
    private static final int STATE_BEGINNING = 2;
    // 終了
    private static final int STATE_END = 3;
    // 結果
    private static final int STATE_RESULT = 4;
    // エラー
    private static final int STATE_ERROR = 5;

    /**
     * Current step of the dialog. updateView reads it to pick what is visible, and onEndOfSpeech
     * and onError check it to avoid overwriting a later state.
     */
    private int mState;
    /** 音声入力のエラーコード */
    private int mErrorCode;

    // 音声入力のアイコン
    private ImageView mImageView;
    // プログレスバー
    private ProgressBar mProgressBar;
    // 音声入力したデータの種類
    private int mDataKind;
    // タイトルのテキスト
    private TextView mTextView;
    // キャンセルボタン
    private Button mCancelButton;
    // 音声認識後の結果表示用ボタン
    private Button[] mResultButtonArray;
    /**
     * Must list RESULTBUTTON_MAX ids in the same order as mResultButtonArray, because onClick
     * finds the tapped button's index by its position here.
     */
    private int[] mResultButtonIdArray = {
        R.id.dlg_voice_resultButton1,
        R.id.dlg_voice_resultButton2,
        R.id.dlg_voice_resultButton3,
        R.id.dlg_voice_resultButton4,
        R.id.dlg_voice_resultButton5,
        R.id.dlg_voice_resultButton6,
        R.id.dlg_voice_resultButton7,
        R.id.dlg_voice_resultButton8,
        R.id.dlg_voice_resultButton9,
        R.id.dlg_voice_resultButton10
    };
    /** 音声入力結果のボタンの最大数 */
    private static final int RESULTBUTTON_MAX = 10;
    // 音声認識後のキャンセルボタン
    private Button mResultCancelButton;

    // footer用の余白パディング
    private TextView mResultPadding;

    // 初回ヒント文言
    private TextView mHintTextView;
    // 初回ヒントのＯＫボタン
    private Button mHintOkButton;
    // 初回ヒント用フッタ余白パディング
    private TextView mHintFooterPaddingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, since Android rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_voice);

        // インテントから値を取得
        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no kind. The kind picks the direct-text branch for
        // 5 and the upper limit for the numeric ranges.
        mDataKind = intent.getIntExtra("INTENT_KEY_VOICE_KIND", 0);

        // アイコン
        mImageView = (ImageView) findViewById(R.id.dlg_voice_icon);

        // タイトル
        mTextView = (TextView) findViewById(R.id.dlg_voice_title_textView);

        // キャンセルボタン
        mCancelButton = (Button)findViewById(R.id.dlg_voice_cancel_button);
        mCancelButton.setOnClickListener(this);

        // プログレスバー
        mProgressBar = (ProgressBar) findViewById(R.id.dlg_voice_progressBar);

        // 音声認識結果のボタン
        mResultButtonArray = new Button[RESULTBUTTON_MAX];
        // All result buttons start hidden and get a click listener; onResults later shows only as
        // many as it has values.
        for(int count = 0; count < RESULTBUTTON_MAX; count++) {
            mResultButtonArray[count] = (Button)findViewById(mResultButtonIdArray[count]);
            mResultButtonArray[count].setOnClickListener(this);
            mResultButtonArray[count].setVisibility(View.GONE);
        }

        // 認識結果時のキャンセルボタン
        mResultCancelButton = (Button)findViewById(R.id.dlg_voice_result_cancel_button);
        mResultCancelButton.setOnClickListener(this);
        mResultCancelButton.setVisibility(View.GONE);

        // footer用の余白パディング
        mResultPadding = (TextView)findViewById(R.id.dlg_voice_result_footerpadding_textView);
        mResultPadding.setVisibility(View.GONE);

        // 初回ヒント文言
        mHintTextView = (TextView) findViewById(R.id.dlg_voice_hint_textView);
        mHintTextView.setVisibility(View.GONE);

        // 初回ヒントのＯＫボタン
        mHintOkButton = (Button)findViewById(R.id.dlg_voice_hint_okButton);
        mHintOkButton.setOnClickListener(this);
        mHintOkButton.setVisibility(View.GONE);

        // 初回ヒント用フッタ余白パディング
        mHintFooterPaddingView = (TextView)findViewById(R.id.dlg_voice_hint_footerpadding_textView);
        mHintFooterPaddingView.setVisibility(View.GONE);

        // SpeechRecognizerを生成
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // リスナを設定
        mSpeechRecognizer.setRecognitionListener(this);

        // 準備完了
        mState = STATE_READY;
        // 認識開始
        startRecognizer();

        // Shows the READY layout: the title, the icon and the cancel button.
        updateView();
    }

    /**
     * 音声認識を開始
     */
    private void startRecognizer() {
        // Free-form language model with the calling package set. Results come back asynchronously
        // through the listener methods below.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());

        mSpeechRecognizer.startListening(intent);
    }

    //#########################################
    // RecognitionListenerの実装
    //#########################################
         // ユーザの音声入力準備完了後に呼び出される
    @Override
    public void onReadyForSpeech(Bundle params) {}
    // ユーザの音声が検出された場合に呼び出される
    @Override
    public void onBeginningOfSpeech() {
        // The user has started speaking, so the title is cleared and the cancel button hidden
        // while the icon stays.
        mState = STATE_BEGINNING;
        updateView();
    }
    // 認識エンジンにより認識が開始されるユーザー音声の終了検知後に呼び出される
    @Override
    public void onEndOfSpeech() {
        // Results can arrive before end-of-speech is reported; this guard keeps the result layout
        // instead of going back to the "recognizing" progress view.
        if(mState != STATE_RESULT){
            mState = STATE_END;
            updateView();
        }
    }
    // 入力音声の認識結果を格納したBundleとともにコールされる
    @Override
    public void onResults(Bundle results) {
        // Collects the distinct formatted values in candidate order. Each entry becomes the text
        // of one result button.
        List<String> mKg;

        mKg = new ArrayList<String>();

        // 結果
        mState = STATE_RESULT;
        // The view switches to the result title before parsing, so the title and icon change even
        // when the activity finishes right after.
        updateView();

        ArrayList<String> candidates = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        int validResultsCount;

        // An empty candidate list falls through to the final else and returns RESULT_CANCELED.
        if (candidates.size() > 0) {

            // 種類5の場合は最初の候補をそのまま返す
            if (mDataKind == 5) {
                Intent intent = new Intent();
                // A first candidate longer than 100 characters gives a toast and a canceled
                // result; otherwise the text and kind go back with RESULT_OK. Both paths finish
                // immediately.
                if (candidates.get(0).length() > 100) {
                    Toast.makeText(this, getString(R.string.toast_voice_too_long), Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED, intent);
                } else {
                    intent.putExtra("INTENT_KEY_VOICE_RESULT", candidates.get(0));
                    intent.putExtra("INTENT_KEY_VOICE_KIND", mDataKind);
                    setResult(Activity.RESULT_OK, intent);
                }

                finish();
                return;
            }

            validResultsCount = 0;

            for(int i=0;i<candidates.size();i++){
                String candidate = candidates.get(i);

                // 数字と"."以外を除去
                candidate = candidate.replaceAll("[^0-9.]", "");

                Double value = null;

                // Any exception while formatting or parsing skips the candidate, which is then not
                // counted toward the limit.
                try{
                    // 文字列を、整数か小数第１位までの文字列に変換
                    value = Double.parseDouble(CommonUtils.getUserDataToDisplayString(getApplicationContext(), candidate, mDataKind));

                    // 0でない場合
                    if((int)(value*10) != 0
                            // 種類2・7は上限97、他は上限450
                            && ((mDataKind != 2 && mDataKind != 7 ? value > 450 : value > 97)
                            // 下限を1.7に設定
                            || value < 1.7)){
                        // A value is dropped when its tenths are nonzero and it is either below
                        // 1.7 or above its upper limit (97 for kinds 2 and 7, 450 otherwise).
                        // Values under 0.1 pass this check. For kind 1: 65.4 is kept, 500 and 1.2
                        // are dropped, and 0.05 gives (int)0.5 = 0 and is kept.
                        continue;
                    }

                    // Double.toString gives "65.0" for 65, so candidates that read differently but
                    // share a value compare as equal strings.
                    String resultsString = Double.toString(value);

                    if(mKg.size() > 0){
                        // すでに同じ内容がないかを確認
                        boolean isAlreadyExist = false;
                        for(int j=0;j<mKg.size();j++){
                            if(mKg.get(j).equals(resultsString)){
                                isAlreadyExist = true;
                                break;
                            }
                        }

                        if(!isAlreadyExist){
                            mKg.add(resultsString);
                        }
                    }
                    else{
                        mKg.add(resultsString);
                    }

                    // Counts every accepted candidate, duplicates included, so at most nine values
                    // reach mKg and the tenth button is never filled.
                    ++validResultsCount;

                }catch(Exception e){
                }

                // Stops after nine accepted candidates, even if later candidates would be new
                // values.
                if(validResultsCount >= 9){
                    break;
                }
            }

            // 表示できる値がなかった場合
            if(mKg.size() == 0){
                // No candidate survived the filter, so the caller gets RESULT_CANCELED.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);

                finish();
                return;
            }

            // A single value of exactly zero is returned as "0.0" right away without showing any
            // buttons.
            if(mKg.size() == 1 && Float.parseFloat(mKg.get(0)) == 0){
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_VOICE_RESULT", "0.0");
                intent.putExtra("INTENT_KEY_VOICE_KIND", mDataKind);
                setResult(Activity.RESULT_OK, intent);

                finish();
                return;
            }

            int mKgCount = mKg.size();

            // Ends as the id of the last visible button, which anchors the result cancel button
            // below the list.
            int lastId = mResultButtonIdArray[0];

            for(int i=0;i<mKgCount;i++){
                // ボタンの文言
                mResultButtonArray[i].setText(mKg.get(i));

                // ボタン表示
                mResultButtonArray[i].setVisibility(View.VISIBLE);

                // 最終ボタンのID取得
                lastId = mResultButtonIdArray[i];
            }

            RelativeLayout.LayoutParams layoutParam = null;

            // canceボタンの下のレイアウト調整    // 32dpは固め打ち
            layoutParam = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(this, 178),
                    DisplayUtil.dipToPx(this, 32));
            // The cancel button is 178 x 32 dp with a 15 dp top margin, placed below and
            // left-aligned with the last visible result button.
            layoutParam.setMargins(0, DisplayUtil.dipToPx(this, 15), 0, 0);
            layoutParam.addRule(RelativeLayout.BELOW, lastId);
            layoutParam.addRule(RelativeLayout.ALIGN_LEFT, lastId);
            mResultCancelButton.setLayoutParams(layoutParam);

            // canceボタンを表示
            mResultCancelButton.setVisibility(View.VISIBLE);

            // 余白パディングの調整
            mResultPadding.setVisibility(View.VISIBLE);

            // 終了処理はボタンを押下した際に行う
        } else {
            // 認識結果がなければキャンセル

            Intent intent = new Intent();
            // The recognizer returned an empty list, so the dialog closes with RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED, intent);

            finish();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {}
    @Override
    public void onPartialResults(Bundle partialResults) {}
    @Override
    public void onBufferReceived(byte[] buffer) {}

    // エラーが起きた場合に呼び出される
    @Override
    public void onError(int error) {
        // エラーの場合は終了する
        if(mState != STATE_ERROR){
            // Only the first error is handled. updateView makes no changes in the ERROR state, so
            // the last layout stays until the activity closes.
            mState = STATE_ERROR;
            updateView();

            // Kept for onDestroy, which picks the toast text from it.
            mErrorCode = error;

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);

            finish();
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {}
    //#########################################
    //#########################################

    /**
     * ViewのUpdate処理
     */
    private void updateView(){
        // Each state sets the visibility of the title, icon, progress bar, cancel button and hint
        // views; STATE_ERROR leaves them all as they are.
        switch(mState){
        case STATE_INIT:
        default:
            // Fixed text rather than a string resource. The hint text, OK button and padding
            // become visible here.
            mTextView.setText("初回ヒント");
            mImageView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);

            mHintTextView.setVisibility(View.VISIBLE);
            mHintOkButton.setVisibility(View.VISIBLE);
            mHintFooterPaddingView.setVisibility(View.VISIBLE);
            break;
        case STATE_READY:
            mTextView.setText(getString(R.string.label_dialog_voice_title));
            mImageView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the progress bar's space in the layout, so the dialog does not
            // change size between states.
            mProgressBar.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);

            mHintTextView.setVisibility(View.GONE);
            mHintOkButton.setVisibility(View.GONE);
            mHintFooterPaddingView.setVisibility(View.GONE);
            break;
        case STATE_BEGINNING:
            mTextView.setText("");
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            // The cancel button is hidden while the user speaks and shown again when the progress
            // view appears.
            mCancelButton.setVisibility(View.INVISIBLE);

            mHintTextView.setVisibility(View.GONE);
            mHintOkButton.setVisibility(View.GONE);
            mHintFooterPaddingView.setVisibility(View.GONE);
            break;
        case STATE_END:
        {
            mTextView.setText(getString(R.string.label_dialog_voice_title_recognizeing));
            mImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);

            mHintTextView.setVisibility(View.GONE);
            mHintOkButton.setVisibility(View.GONE);
            mHintFooterPaddingView.setVisibility(View.GONE);
        }
            break;
        case STATE_RESULT:
            mTextView.setText(getString(R.string.label_dialog_voice_title_result));
            mImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.INVISIBLE);

            mHintTextView.setVisibility(View.GONE);
            mHintOkButton.setVisibility(View.GONE);
            mHintFooterPaddingView.setVisibility(View.GONE);
            break;
        case STATE_ERROR:

            // No view change for errors; onError finishes the activity right away.
            break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch(view.getId()){
            // The hint OK button clears the stored first-time flag and starts recognition in the
            // READY state.
            case R.id.dlg_voice_hint_okButton:
                // 状態を音声認識中に戻す
                mState = STATE_READY;

                // 初回ヒント完了フラグを要さない状態に
                Store.saveVoiceFirstFlag(this, false);

                // 認識開始
                startRecognizer();

                updateView();
                break;

            case R.id.dlg_voice_cancel_button:
            case R.id.dlg_voice_result_cancel_button:

                // Both cancel buttons finish without calling setResult, so the caller receives
                // Android's default RESULT_CANCELED unless a result was set earlier.
                finish();

                break;

            case R.id.dlg_voice_resultButton1:
            case R.id.dlg_voice_resultButton2:
            case R.id.dlg_voice_resultButton3:
            case R.id.dlg_voice_resultButton4:
            case R.id.dlg_voice_resultButton5:
            case R.id.dlg_voice_resultButton6:
            case R.id.dlg_voice_resultButton7:
            case R.id.dlg_voice_resultButton8:
            case R.id.dlg_voice_resultButton9:
            case R.id.dlg_voice_resultButton10:
                // Remains -1 only if the tapped id is not in mResultButtonIdArray, and then
                // nothing is returned.
                int index = -1;

                // 押下されたボタンのインデックスを判定
                for(int i=0;i<RESULTBUTTON_MAX;i++){
                    if(mResultButtonIdArray[i] == view.getId()){
                        index = i;
                        break;
                    }
                }

                if(index == -1){
                    break;
                }

                intent = new Intent();

                // 数字と"."以外を除去
                String stringVal = mResultButtonArray[index].getText().toString().replaceAll("[^0-9.]", "");
                // The button text is stripped and formatted again for the data kind before it is
                // returned. If that throws, the result is RESULT_CANCELED, and the activity
                // finishes either way.
                try{
                    intent.putExtra("INTENT_KEY_VOICE_RESULT", CommonUtils.getUserDataToDisplayString(getApplicationContext(), stringVal, mDataKind));
                    intent.putExtra("INTENT_KEY_VOICE_KIND", mDataKind);
                    setResult(Activity.RESULT_OK, intent);
                }catch(Exception e){
                    setResult(Activity.RESULT_CANCELED, intent);
                }

                finish();

                break;
        }
    }

    @Override
    public void onDestroy(){
        // mErrorCode stays 0 when onError never ran, and 0 matches no case here, so no toast is
        // shown after a normal close.
        switch (mErrorCode) {
            case SpeechRecognizer.ERROR_AUDIO: // 音声記録中にエラーが発生
                Toast.makeText(this, getString(R.string.toast_voice_error_audio), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_CLIENT: // 他のクライアント側エラー
                Toast.makeText(this, getString(R.string.toast_voice_error_client), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: // パーミッションが足りない
                Toast.makeText(this, getString(R.string.toast_voice_error_permissions), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NETWORK: // ネットワークエラー
                Toast.makeText(this, getString(R.string.toast_voice_error_network), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: // ネットワークがタイムアウト
                Toast.makeText(this, getString(R.string.toast_voice_error_network_timeout), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_NO_MATCH: // 一致する音声がなかった
                Toast.makeText(this, getString(R.string.toast_voice_error_recognition), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: // 音声認識エンジンがbusy状態
                Toast.makeText(this, getString(R.string.toast_voice_error_busy), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_SERVER: // 認識エンジンがサーバ側でエラーとした
                Toast.makeText(this, getString(R.string.toast_voice_error_server), Toast.LENGTH_SHORT).show();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: // 音声が認識されなかった
                Toast.makeText(this, getString(R.string.toast_voice_error_speech_timeout), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // リソースを破棄
        mSpeechRecognizer.cancel();
        // 破棄
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            // destroy runs only when the device reports recognition as available; cancel above
            // always runs.
            mSpeechRecognizer.destroy();
        }
        mSpeechRecognizer = null;

        // Views are released and listeners detached so the destroyed activity's buttons no longer
        // call back into it.
        mImageView = null;
        mProgressBar = null;
        mTextView = null;
        mCancelButton.setOnClickListener(null);
        mCancelButton = null;

        for(int i=0;i<RESULTBUTTON_MAX;i++){
            mResultButtonArray[i].setOnClickListener(null);
            mResultButtonArray[i] = null;
        }

        mResultCancelButton.setOnClickListener(null);
        mResultCancelButton = null;

        mResultPadding = null;

        mHintTextView = null;
        mHintOkButton.setOnClickListener(null);
        mHintOkButton = null;
        mHintFooterPaddingView = null;

        // Called last, after the recognizer and all views have been released.
        super.onDestroy();
    }
}
