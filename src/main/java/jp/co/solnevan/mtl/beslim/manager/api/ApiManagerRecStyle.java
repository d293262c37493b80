/*
 * ApiManager subclass whose requestAdContents returns null without building a request or reading
 * its context or request object.
 */
package jp.co.solnevan.mtl.beslim.manager.api;

import android.content.Context;

import jp.co.solnevan.mtl.beslim.model.api.request.ApiRequestAdDto;
import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseAdDto;

public class ApiManagerRecStyle extends ApiManager {
	private static final String TAG = "ApiManagerRecStyle";

    public static ApiResponseAdDto requestAdContents(Context context, ApiRequestAdDto ad) {
        return null;
    }
}
