/*
 * Application subclass that sets up process-wide services in onCreate and provides debug-gated
 * logging helpers. onCreate first reads whether the app is debuggable, so the logging helpers work
 * from their first call. It then initialises two ad SDKs, hands the application context to the
 * analytics accessor, and registers an app-open ad manager for activity lifecycle callbacks. The
 * manager's display conditions are supplied later through a remote configuration listener. Logging
 * goes through Logprint, which prints nothing unless the app is debuggable.
 */
package jp.co.solnevan.mtl.beslim;

import android.app.Application;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.manager.ad.AppOpenAdManager;
import jp.co.solnevan.mtl.beslim.util.RemoteConfigHandler;

import calvizo.core.util.ApplicationUtil;

public class RecStyleApp extends Application {
	
	/**
	 * Static so the static log helpers can read it; it stays false until onCreate runs.
	 */
	static private boolean IS_DEBUGGABLE = false;
	/** 広告コンテンツの最終更新時刻 */
	private long mLastTimeUpdateAdContents = 0;
	
	@Override
	public void onCreate() {
		IS_DEBUGGABLE = ApplicationUtil.isDebuggable(this.getApplicationContext());

		Logd(TAG, "onCreate");
		try {
			// Loads and initialises the AsyncTask class early on the main thread; a missing class
			// is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}

        // Initialises that SDK only if it has not been initialised already in this process.
        if(!AudienceNetworkAds.isInitialized(this.getApplicationContext())) {
            AudienceNetworkAds.initialize(this.getApplicationContext());
        }

		FirebaseAnalyticsAccessor.setContext(this.getApplicationContext());

		/* アプリ起動広告：SDK初期化、リモート設定値更新後による表示条件設定 */
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		MobileAds.setAppMuted(true); // 常に音声をミュート
		String appOpenAdId = getString(R.string.ad_unit_id_for_app_open_ad);
		AppOpenAdManager appOpenAdManager = new AppOpenAdManager(appOpenAdId);
		registerActivityLifecycleCallbacks(appOpenAdManager);

		// リモート設定値の取得後、表示条件を設定する
		RemoteConfigHandler remoteConfig = new RemoteConfigHandler(this);
		// The enable flag, interval and suppression period come from the remote values and are
		// passed unchanged to the manager.
		remoteConfig.getAppOpenAdConfig(new RemoteConfigHandler.OnGetAppOpenAdConfigListener() {
			@Override
			public void getConfig(boolean enable, long interval, long displaySuppressionPeriodMs) {
				appOpenAdManager.setConditions(enable, interval, displaySuppressionPeriodMs);
			}
		});

		// The platform's Application.onCreate is called last, after all setup.
		super.onCreate();
	}
	
	
	/**
	 *  広告コンテンツの有効期限チェック
	 *  最終更新から1日以内であれば有効
	 */
	public boolean isValidAdContents(){

		// Contents are valid when at most one day (86,400,000 ms) has passed since the last
		// update, and exactly one day still counts as valid. While mLastTimeUpdateAdContents is 0,
		// duration is the whole epoch time, so the result is false.
		long duration = System.currentTimeMillis() - mLastTimeUpdateAdContents;
		final long DAY_MILLISECOND = 1000*60*60*24;			
		
		if(DAY_MILLISECOND < duration){
			return false;
		} else {
			return true;
		}
	}
	
	private static final String TAG = RecStyleApp.class.getSimpleName();

	public static boolean isDebuggable() {
		return IS_DEBUGGABLE;
	}
	
	public static void Logv(final String tag, final String msg) {
		Logprint(Log.VERBOSE, tag, msg);
	}
	public static void Logd(final String tag, final String msg) {
		Logprint(Log.DEBUG, tag, msg);
	}
	public static void Logi(final String tag, final String msg) {
		Logprint(Log.INFO, tag, msg);
	}
	public static void Logw(final String tag, final String msg) {
		Logprint(Log.WARN, tag, msg);
	}
	public static void Loge(final String tag, final String msg) {
		Logprint(Log.ERROR, tag, msg);
	}
	private static void Logprint(int priority, final String tag, final String msg) {

		// Nothing is logged in non-debuggable builds, whatever the priority.
		if (!isDebuggable())
			return;
		
		switch(priority) {
		// ASSERT and unknown priorities print nothing.
		case Log.ASSERT:
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		case Log.WARN:
			Log.w(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		}
	}
}
