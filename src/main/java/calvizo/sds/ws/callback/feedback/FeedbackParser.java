/*
 * Turns the server's JSON reply into a FeedbackResponseDto and records an error code that
 * FeedbackSendingTask reads after parsing. Fields are read from the "results" object. A missing
 * required key or malformed JSON yields ERROR_PARSE and null, and empty input yields ERROR_UNKNOWN
 * and null. A status other than "OK" still returns the filled DTO but sets ERROR_API. The code
 * starts at ERROR_NOTHING and is never reset, so one instance serves one parse.
 */
package calvizo.sds.ws.callback.feedback;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.ws.callback.ParseCallback;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;

/**
 * ご意見送信結果のパース処理クラス
 */
public class FeedbackParser implements ParseCallback<FeedbackResponseDto> {

    /**
     * エラーなし
     */
    public static final int ERROR_NOTHING = 0;

    /**
     * APIエラー
     */
    public static final int ERROR_API = -103;

    /**
     * 予期しないエラー
     */
    public static final int ERROR_UNKNOWN = -102;

    /**
     * パースエラー
     */
    public static final int ERROR_PARSE = -104;

    /**
     * エラーコード
     */
    private int errorCode = ERROR_NOTHING;

    @Override
    public FeedbackResponseDto parse(String responseJson) {
        // -102 equals FeedbackSendingTask.ERROR_UNKNOWN, which FeedbackCallback treats as
        // transient.
        if (StringUtil.isEmpty(responseJson)) {
            this.errorCode = ERROR_UNKNOWN;
            return null;
        }
        JSONObject json = null;
        try {
            // getJSONObject throws JSONException when "results" is absent or not an object, which
            // lands in the catch below.
            json = new JSONObject(responseJson).getJSONObject("results");
            FeedbackResponseDto dto = new FeedbackResponseDto();
            dto.apiVersion = json.getString("api_version");
            dto.resultsAvailable = json.getInt("results_available");
            dto.resultsReturned = json.getInt("results_returned");
            dto.resultsStart = json.getInt("results_start");
            dto.status = json.getString("status");
            // For example, status "NG" returns the DTO with errorCode -103, and
            // FeedbackSendingTask then calls onError(-103) instead of onSuccess.
            if (!StringUtil.equals(dto.status, "OK")) {
                this.errorCode = ERROR_API;
            }
            // message is optional: isNull is true both for a missing key and for a JSON null.
            if (!json.isNull("message")) {
                dto.message = json.getString("message");
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "ご意見送信エラーメッセージあり : " + dto.message);
                }
            }
            return dto;
        } catch (JSONException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", "レスポンスjsonのパースに失敗しました。 ", e);
            }
            this.errorCode = ERROR_PARSE;
            return null;
        }
    }

    @Override
    public int getErrorCode() {
        return this.errorCode;
    }

}
