/*
 * Response wrapper whose data holds a numeric result code, error details and the ad contents,
 * grouped by placement.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

/**
 * APIドロワーおよびお知らせのトップに表示する広告コンテンツ情報取得応答データクラス
 */
public class ApiResponseAdDto {

    public AdResponseDto data;

    public static class AdResponseDto {

        public int result;              // 通信実行結果(0:成功/1:エラー)

        public ErrorDto error;          // エラー情報

        public AdContentsDto contents;  // 広告コンテンツ
    }

}
