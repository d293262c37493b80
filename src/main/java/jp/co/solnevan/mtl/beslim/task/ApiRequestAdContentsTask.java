/*
 * Fetches ad contents in the background through ApiManagerRecStyle and passes the response to an
 * optional callback once it is done. The arguments arrive as an untyped array: a Context at index
 * 0, the request at index 1 and the callback at index 2.
 */
package jp.co.solnevan.mtl.beslim.task;

import android.content.Context;

import jp.co.solnevan.mtl.beslim.manager.api.ApiManagerRecStyle;
import jp.co.solnevan.mtl.beslim.model.api.request.ApiRequestAdDto;
import jp.co.solnevan.mtl.beslim.model.api.response.ApiResponseAdDto;

/**
 * 広告取得
 *
 */
public class ApiRequestAdContentsTask extends ExecutorAsyncTask<Object, Integer, ApiResponseAdDto>{

    private Callback mCallback;
    /**
     * Position of the optional callback in the argument array.
     */
    private final int CALLBACK_INDEX = 2;

    @Override
    protected ApiResponseAdDto doInBackground(Object... args) {
        // With no arguments, no request is made and mCallback is never set, so nothing is
        // reported.
        if(args == null || args.length == 0){
            return null;
        }
        // Without a third argument mCallback stays null and onPostExecute reports nothing; an
        // object there that is not a Callback throws ClassCastException.
        final Object callback = CALLBACK_INDEX < args.length ? args[CALLBACK_INDEX] : null;
        if(callback != null){
            mCallback = (Callback) callback;
        }else{
            mCallback = null;
        }
        return ApiManagerRecStyle.requestAdContents((Context)args[0], (ApiRequestAdDto)args[1]);
    }

    @Override
    protected void onPostExecute(ApiResponseAdDto responseDto) {
        // Runs on the UI thread after doInBackground and wraps the response in CallbackParams for
        // the caller.
        if(mCallback != null){
            mCallback.onFinishGetAd(new CallbackParams(responseDto));
        }
    }

    public interface Callback{
        void onFinishGetAd(CallbackParams params);
    }

    public static class CallbackParams{
        public final ApiResponseAdDto dto;

        CallbackParams(final ApiResponseAdDto dto){
            this.dto = dto;
        }
    }

}
