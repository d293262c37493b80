package calvizo.sds.ws.callback;

/**
 * タスクコールバックのインターフェース
 *
 * @param <T> ステータスインターフェース型
 */
public interface TaskCallback<T> {
    /**
     * ステータスを成功として処理する。
     *
     * @param status ステータス
     */
    void onSuccess(T status);

    /**
     * ステータスをエラーとして処理する。
     *
     * @param errorCode エラーコード
     */
    void onError(int errorCode);

    /**
     * 通信処理をキャンセルした場合行う処理
     */
    void onCancelled();
}
