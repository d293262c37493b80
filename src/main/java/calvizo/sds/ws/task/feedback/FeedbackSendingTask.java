/*
 * Posts one feedback request as a form on a background thread and reports the outcome to a
 * FeedbackCallback. The caller supplies the pairs through addParams and the URL as the first
 * execute argument. doInBackground builds the request, sends it with OkHttp and hands the reply
 * text to the FeedbackParser. send sets mErrorCode on transport failures. onPostExecute checks
 * that code first, then the parser's code, and calls onSuccess only when both are zero.
 * Cancellation is forwarded to the callback's onCancelled.
 */
package calvizo.sds.ws.task.feedback;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.ws.callback.feedback.FeedbackCallback;
import calvizo.sds.ws.callback.feedback.FeedbackParser;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;

/**
 * ご意見収集機能のデータをREST通信で送信するタスク
 */
public class FeedbackSendingTask extends AsyncTask<String, Void, FeedbackResponseDto> {

    /**
     * エラーなし
     */
    public static final int ERROR_NOTHING = 0;
    /**
     * ネットワークエラー
     */
    public static final int ERROR_NETWORK = -101;
    /**
     * 予期せぬエラー
     */
    public static final int ERROR_UNKNOWN = -102;
    /**
     * タイムアウト
     */
    public static final int ERROR_TIMEOUT = -105;

    /**
     * タイムアウト時間（秒）
     */
    private static final int TIME_OUT = 30;

    /**
     * パラメータ
     */
    private List<Pair<String, String>> mParams = null;

    /**
     * コールバック
     */
    private FeedbackCallback mCallback = null;

    /**
     * パーサ
     */
    private FeedbackParser mParser = null;

    /**
     * エラーコード
     */
    private int mErrorCode = ERROR_NOTHING;

    /**
     * コンストラクタ
     * パラメータはaddParamsにて渡す。
     *
     * @param callback コールバック
     * @param parser パーサ
     */
    public FeedbackSendingTask(FeedbackCallback callback, FeedbackParser parser) {
        // The parser's error code is never reset, so each task needs its own parser instance.
        mCallback = callback;
        mParser = parser;
    }

    @Override
    protected FeedbackResponseDto doInBackground(String... params) {
        // params[0] is the target URL; addParams must have been called before execute, because
        // createRequest iterates mParams directly.
        String respnse = this.send(this.createRequest(params[0], mParams));
        // A null or empty reply, which includes every case where send caught an exception, is
        // recorded as ERROR_NETWORK.
        if (TextUtils.isEmpty(respnse)) {
            mErrorCode = ERROR_NETWORK;
        }
        // The parser still runs on a null reply and sets its own ERROR_UNKNOWN, but onPostExecute
        // checks mErrorCode first, so the callback sees ERROR_NETWORK.
        return mParser.parse(respnse);
    }

    @Override
    protected void onPostExecute(FeedbackResponseDto dto) {
        // Transport errors take precedence over parser errors; with a readable reply whose status
        // is "NG", mErrorCode stays 0 and onError receives -103.
        if (mErrorCode != ERROR_NOTHING) {
            // 通信レベルでのエラーチェック
            mCallback.onError(mErrorCode);
        } else if (mParser.getErrorCode() != 0) {
            // パースのエラーチェック
            mCallback.onError(mParser.getErrorCode());
        } else {
            // dto is non-null here, because the parser returns null only after setting a non-zero
            // code.
            mCallback.onSuccess(dto);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancellation this runs instead of onPostExecute, so neither onSuccess nor onError
        // is called.
        super.onCancelled();
        mCallback.onCancelled();
    }

    /**
     * パラメータの追加
     *
     * @param params パラメータ
     *
     * @return メソッドチェーン用this
     */
    public FeedbackSendingTask addParams(List<Pair<String, String>> params) {
        // The first list is kept by reference, and later calls addAll into it, so the caller's
        // list is changed.
        if (mParams == null) {
            mParams = params;
        } else {
            mParams.addAll(params);
        }
        return this;
    }

    /**
     * リクエストを生成する。
     *
     * @param url リクエストURL
     * @param params パラメータ
     *
     * @return リクエスト
     */
    private Request createRequest(String url, List<Pair<String, String>> params) {
        // Pairs go into the form in list order; buf is a readable copy used only for the debug
        // log.
        FormBody.Builder builder = new FormBody.Builder();
        StringBuilder buf = new StringBuilder();
        for (Pair<String, String> item : params) {
            builder.add(item.first, item.second);
            buf.append(item.first);
            buf.append("=");
            buf.append(item.second);
            buf.append("&");
        }
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "送信するパラメータ :\n" + buf.substring(0, buf.length() - 1).toString());
        }
        // Sends the form body as a POST to the given URL.
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    /**
     * データを送信する。
     *
     * @param request リクエスト
     *
     * @return レスポンス文字列
     */
    private String send(Request request) {

        try {

            if (ConfigUtil.isDebug()) {
                // デバッグ用ログ
                Log.d("r2core", "ご意見収集情報を送信します。");
                Log.d("r2core", "送信先: " + request.url().uri());
                Log.d("r2core", "送信内容:\n" + FeedbackSendingTask.bodyAsString(request.body()));
                Headers header = request.headers();
                int headerNum = header.size();
                for (int i = 0; i < headerNum; i++) {
                    Log.d("r2core", "リクエストヘッダ : " + header.name(i) + "=" + header.value(i));
                }
            }

            // A new client is built for each send; only the read timeout is set (30 seconds), and
            // the other timeouts keep the client defaults.
            OkHttpClient client = new OkHttpClient();
            client = client.newBuilder().readTimeout(TIME_OUT, TimeUnit.SECONDS).build();
            // execute blocks, which is fine because this runs in doInBackground; the HTTP status
            // code is not examined, so any body that comes back goes to the parser.
            Response response = client.newCall(request).execute();
            String respnse = response.body().string();

            if (ConfigUtil.isDebug()) {
                // デバッグ用ログ
                Log.d("r2core", "ご意見収集情報送信のレスポンスを受信しました。");
                Headers headers = response.headers();
                int headerNum = headers.size();
                for (int i = 0; i < headerNum; i++) {
                    Log.d("r2core", "レスポンスヘッダ : " + headers.name(i) + "=" + headers.value(i));
                }
                Log.d("r2core", respnse);
            }

            return respnse;

        } catch (IllegalStateException e) {
            // This case leaves mErrorCode unchanged, so only the null return below marks the
            // failure.
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (SocketTimeoutException e) {
            // Raised when the 30-second read timeout elapses.
            mErrorCode = ERROR_TIMEOUT;
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (Exception e) {
            mErrorCode = ERROR_UNKNOWN;
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        }
        // Reached only after a caught exception; doInBackground treats this null as a network
        // error.
        return null;
    }

    /**
     * RequestBodyを文字列に変換する。
     *
     * @param body RequestBody
     *
     * @return 文字列
     */
    private static String bodyAsString(final RequestBody body) {
        // Used only for debug logging: it writes the form body into an okio Buffer and reads it
        // back as UTF-8. An IOException is rethrown unchecked, and the generic catch in send
        // records it as ERROR_UNKNOWN.
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readString(Util.UTF_8);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

}
