/*
 * Base response holding an HTTP status and message; getJson serializes the runtime object,
 * subclass fields included, with ApiManager's shared Gson.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import jp.co.solnevan.mtl.beslim.manager.api.ApiManager;

import com.google.gson.Gson;

/**
 * APIレスポンスDTO基底クラス
 */
public class ApiResponseDto {

	public int httpStatus;

	public String httpMessage;

	public String getJson() {
		Gson gson = ApiManager.getGsonInstance();
		return gson.toJson(this);
	}

}
