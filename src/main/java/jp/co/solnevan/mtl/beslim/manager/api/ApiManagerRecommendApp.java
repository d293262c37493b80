/*
 * Downloads the recommended-apps JSON for the device's country, saves the raw text through
 * Store.setRecommendApps and parses it into ApiResponseRecommendAppDto. Unlike
 * ApiManager.getContentsByGet, the fetch takes no lock and does not check the status code, so it
 * uses whatever body arrives.
 */
package jp.co.solnevan.mtl.beslim.manager.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import jp.co.solnevan.mtl.beslim.constants.ApiConstants;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.model.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseRecommendAppDto;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import calvizo.core.exception.R2SystemException;

public class ApiManagerRecommendApp extends ApiManager {

	private static String getContentsByGetString(String url) throws R2SystemException, IOException {

		Request request = new Request.Builder()
				.url(url)
				.build();

		OkHttpClient client = createOkHttpClient();

		Response response = client.newCall(request).execute();

		String result = response.body().string();

		return result;
	}


	public static ApiResponseRecommendAppDto getRecommendApps(Context context, ApiRequestDto requestDto) {
		try {
			boolean isJapanease = false;
			Locale l = Locale.getDefault();
			// Only a country of exactly "JP" selects the Japanese URL: ja_JP does, while ja with
			// no country, or en_US, falls to the English one.
			if ((l != null) && !TextUtils.isEmpty(l.getCountry()) && l.getCountry().equals("JP")) {
				isJapanease = true;
			}
			String jsonString = getContentsByGetString(isJapanease ? ApiConstants.Url.getRecommendAppsUrlJa() : ApiConstants.Url.getRecommendAppsUrlEn());
			Store.setRecommendApps(context, jsonString);

			Gson gson = new Gson();
			return gson.fromJson(jsonString, ApiResponseRecommendAppDto.class);
		} catch (R2SystemException e) {
			return null;
		} catch (Exception e) {
			// Any failure other than R2SystemException clears the stored JSON, and that includes a
			// parse failure after the raw text was already saved above.
			Store.setRecommendApps(context, null);
		}
		return null;
	}
}
