/*
 * Loads recommended apps in the background through ApiManagerRecommendApp and delivers the result
 * to the callback given to the constructor. A null result is replaced by an empty response object
 * before delivery, so the callback always receives a non-null value.
 */
package jp.co.solnevan.mtl.beslim.task;

import android.content.Context;

import jp.co.solnevan.mtl.beslim.manager.api.ApiManagerRecommendApp;
import jp.co.solnevan.mtl.beslim.model.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseRecommendAppDto;

public class ApiRequestRecommendAppTask extends ExecutorAsyncTask<ApiRequestDto, Integer, ApiResponseRecommendAppDto> {

	public interface TaskCallback {
		void onFinishTask(ApiResponseRecommendAppDto resultDto);
	}
	
	// *******************************************************************************
	// Value
	// *******************************************************************************
	private TaskCallback mCallback;
	private Context mContext;
	
	public ApiRequestRecommendAppTask(Context context, TaskCallback callback) {
		mCallback = callback;
		mContext = context;
	}
	
	// *******************************************************************************
	// Override
	// *******************************************************************************
	@Override
	protected ApiResponseRecommendAppDto doInBackground(ApiRequestDto... params) {
		// Only the first request is used; running the task with no parameters throws
		// ArrayIndexOutOfBoundsException.
		return ApiManagerRecommendApp.getRecommendApps(mContext, params[0]);
	}
	
	@Override
	protected void onPostExecute(ApiResponseRecommendAppDto result) {
		// A null result counts as an error and becomes a new empty ApiResponseRecommendAppDto, so
		// the callback needs no null check.
		if(result == null) {
			// エラー
			result = new ApiResponseRecommendAppDto();
		}
		// Without a callback the result is simply dropped.
		if(mCallback != null) {
			mCallback.onFinishTask(result);
		}
	}
}
