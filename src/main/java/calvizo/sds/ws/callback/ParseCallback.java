package calvizo.sds.ws.callback;

/**
 * パースコールバックのインターフェース
 *
 * @param <T> 返却値型
 */
public interface ParseCallback<T> {
    /**
     * パースを行う。
     *
     * @param responseJson 配信サーバからのレスポンスJSON
     * @return DTO
     */
    T parse(String responseJson);

    /**
     * エラーコードを返却する。
     * パースした結果を判断し、エラーとなる場合に返却する。
     *
     * @return エラーコード
     */
    int getErrorCode();
}
