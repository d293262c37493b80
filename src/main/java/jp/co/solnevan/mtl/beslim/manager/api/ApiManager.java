/*
 * Performs blocking HTTP GETs with OkHttp and turns each response into an HttpResult.
 * getContentsByGet builds the request and then, while holding the S_OBJECT lock, creates a fresh
 * client with createOkHttpClient, executes the call and hands the response to createResult.
 * createResult keeps the status code plus either the body or a parsed error message.
 * getGsonInstance lazily creates one Gson that other classes share, such as
 * ApiResponseDto.getJson.
 */
package jp.co.solnevan.mtl.beslim.manager.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseErrMessageDto;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ApplicationUtil;

public class ApiManager {
    public static final String PLAIN_TEXT_TYPE = "text/plain";

	/**
	 * 30 * 1000 = 30000 ms is the connect timeout, and SO_TIMEOUT gives the same value for both
	 * the read and write timeouts.
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;
    private static Gson sGson;

	private static final Object S_OBJECT = new Object();

	private static final String TAG = "ApiManager";

	public static final int SC_OK = HttpURLConnection.HTTP_OK;

	static HttpResult getContentsByGet(String url, Context context) throws R2SystemException, IOException {

		HttpResult result = null;
		Request request = new Request.Builder()
				.url(url)
				.build();
		// Only one getContentsByGet call at a time can run its network exchange, so a slow server
		// holds up every other caller for up to the timeouts.
		synchronized (S_OBJECT) {
			OkHttpClient client = createOkHttpClient();

			Response response = client.newCall(request).execute();

			result = createResult(context, response);
		}

		return result;
	}



	/**
	 * デバッグ用ログメッソド
	 * @param url　リクエストURL
	 * @param header ヘッダ
	 */
	private static void debagHeaders(String url, Response header) {
		Log.d("HEADER_LOG", "url = " + url);
		Headers headers = header.headers();
		int num = 0;
		// Each header is logged under HEADER_LOG as a name/value pair numbered from 1.
		for (int i = 0; i < headers.size(); i++) {
			num++;
			Log.d("HEADER_LOG", "(" + num + ") :  name = " + headers.name(i) + " : value = " + headers.value(i));
		}
	}
	static OkHttpClient createOkHttpClient() {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
				.readTimeout(SO_TIMEOUT, TimeUnit.MILLISECONDS)
				.writeTimeout(SO_TIMEOUT, TimeUnit.MILLISECONDS)
				.build();

		return client;
	}

	private static HttpResult createResult(Context context, Response response) throws IOException {

		HttpResult result = new HttpResult();
		// For status codes other than 200, 201 and 400, response and message stay null, so callers
		// can tell outcomes apart only by statusCode.
		result.statusCode = response.code();

		// 200または201の場合は、レスポンス本文をセットする
		if (result.statusCode == HttpURLConnection.HTTP_OK
				|| result.statusCode == HttpURLConnection.HTTP_CREATED) {
			result.response = response.body().string();

		}

		// 400の場合はエラーメッセージを取得する
		if (result.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			String errorJson = response.body().string();
			Gson gson = getGsonInstance();
			// Gson returns null for an empty body and throws an unchecked JsonSyntaxException for
			// malformed JSON, which propagates out of getContentsByGet.
			ApiResponseErrMessageDto responseDto = gson.fromJson(errorJson, ApiResponseErrMessageDto.class);
			if (responseDto != null && !TextUtils.isEmpty(responseDto.message)) {
				result.message = responseDto.message;
				if (ApplicationUtil.isDebuggable(context)) {
					Log.e(TAG, responseDto.message);
				}
			}
		}

		return result;
	}

	/**
	 * Gsonクラスのインスタンスを取得する
	 * @return Gsonクラスのインスタンス
     */
	public static Gson getGsonInstance(){
		if(sGson != null){
			return sGson;
		}
		sGson = new Gson();
		return sGson;
	}

}
