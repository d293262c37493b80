package calvizo.sds.ws.dto.feedback;

/**
 * ご意見収集機能のレスポンスデータDTO
 *
 */
public class FeedbackResponseDto {

    /**
     * APIバージョン番号
     */
    public String apiVersion;

    /**
     * 結果件数
     */
    public int resultsAvailable;

    /**
     * 返された結果件数
     */
    public int resultsReturned;

    /**
     * 処理開始件数
     */
    public int resultsStart;

    /**
     * リクエストのステータスコード。正常時は”OK”となる。
     */
    public String status;

    /**
     * エラーメッセージ
     */
    public String message;

}
