/*
 * Target for parsing 400 bodies in ApiManager.createResult, which reads only message.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

/**
 * エラー取得応答データクラス
 */
public class ApiResponseErrMessageDto {

    public String message;
}
