/*
 * Handles the outcome of sending one feedback request from a pending list, then moves on to the
 * next request. A request that succeeds is dropped. A request that fails with a timeout, network
 * or unknown-error code is appended to the feedback file for a later retry, and any other code
 * drops it without saving. Once the list is empty, it registers an activity lifecycle watcher on
 * the application if FeedbackUtil reports that resending is needed. The pending list is shrunk in
 * place and handed on to FeedbackUtil.sendFirstParam, so each callback in the chain works on the
 * same list.
 */
package calvizo.sds.ws.callback.feedback;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.util.List;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.util.FeedbackUtil;
import calvizo.sds.ws.callback.TaskCallback;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;
import calvizo.sds.ws.task.feedback.FeedbackSendingTask;

/**
 * ご意見送信コールバック
 *
 */
public class FeedbackCallback implements TaskCallback<FeedbackResponseDto> {

    /**
     * アプリケーション
     */
    private final Application mApplication;

    /**
     * ご意見保存ファイル
     */
    private final File mFeedbackFile;

    /**
     * 送信するリクエスト情報DTO
     */
    private final FeedbackRequestDto mParam;

    /**
     * まだ送信していないリクエスト全パラメータ
     */
    private final List<FeedbackRequestDto> mParams;

    /**
     * 送信先URL
     */
    private final String mUrl;

    /**
     * params is the shared pending list that sendNext shrinks; feedbackFile may be null, and then
     * failed requests are not kept for resending.
     */
    public FeedbackCallback(Application application, File feedbackFile, FeedbackRequestDto param, List<FeedbackRequestDto> params, String url) {
        mApplication = application;
        mFeedbackFile = feedbackFile;
        mParam = param;
        mParams = params;
        mUrl = url;
    }

    @Override
    public void onSuccess(FeedbackResponseDto status) {
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "ご意見送信成功");
        }
        this.sendNext();
    }

    @Override
    public void onError(int errorCode) {
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "ご意見送信エラー");
        }
        // Only these three codes are treated as transient; FeedbackParser's ERROR_API (-103) and
        // ERROR_PARSE (-104) fall through, so a reply the server rejected or that could not be
        // read is not stored again.
        if (errorCode == FeedbackSendingTask.ERROR_TIMEOUT
                || errorCode == FeedbackSendingTask.ERROR_NETWORK
                || errorCode == FeedbackSendingTask.ERROR_UNKNOWN) {
            this.appendFailedParam();
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "データ不正ではないので次回送信のためにローカルに保存");
            }
        }
        // This runs whatever the code was, so one failed request never stops the rest of the list
        // from being sent.
        this.sendNext();
    }

    /**
     * 送信パラメータをファイルに記録する。
     */
    private void appendFailedParam() {
        if (mFeedbackFile == null) {
            return;
        }
        FeedbackUtil.appendFeedback(mFeedbackFile, mParam);
    }

    /**
     * 次のパラメータ送信を呼び出す。
     * 残りがなければ、必要に応じて再送用のライフサイクル監視を登録する。
     */
    private void sendNext() {
        // Removing the handled request before the size check keeps it from being sent a second
        // time; FeedbackRequestDto does not override equals, so the same instance is matched.
        mParams.remove(mParam);
        if (mParams != null && mParams.size() > 0) {
            FeedbackUtil.sendFirstParam(mApplication, mParams, mFeedbackFile, mUrl);
        } else {
            // The resend watcher is only considered once every queued request has been tried.
            if (FeedbackUtil.isRequiredResending(mFeedbackFile)) {
                mApplication.registerActivityLifecycleCallbacks(new FeedbackResendingActivityLifecycleCallbacks(mFeedbackFile));
            }
        }
    }

    /**
     * On cancel the request is neither saved nor removed, and no further send is started.
     */
    @Override
    public void onCancelled() {

    }

}
