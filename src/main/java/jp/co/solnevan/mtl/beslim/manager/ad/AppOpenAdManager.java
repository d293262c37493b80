/*
 * Shows an AdMob app-open ad when the whole process returns to the foreground, subject to an
 * enable flag, a minimum boot count and a session interval. The constructor registers it as a
 * process lifecycle observer; it counts foreground entries in sessionCount and calls
 * showAdIfAvailable on each. Activity callbacks keep currentActivity pointed at the app's own
 * activity. Loading and showing share appOpenAd, isLoadingAd and isShowingAd, and a finished or
 * failed show clears the ad and triggers the next load. deviceId is a separate static helper that
 * hashes the Android ID.
 */
package jp.co.solnevan.mtl.beslim.manager.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import jp.co.solnevan.mtl.beslim.data.Store;

/**
 * アプリ起動時の広告を表示する
 *
 * アプリ開始時に setConditions を呼び出して条件をセット。
 */

public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private final static String TAG = AppOpenAdManager.class.getSimpleName();

    /** 広告を有効にするかどうか */
    public static final boolean IS_VALID = false;

    /** 起動回数 */
    public static final long START_COUNT = 4;

    /** 表示間隔(セッション数) */
    public static final long INTERVAL = 2;


    /** アプリ起動広告 */
    private AppOpenAd appOpenAd = null;
    /**
     * Guards against overlapping load requests; either load callback clears it.
     */
    private boolean isLoadingAd = false;
    /**
     * True from show until dismissal or show failure; while set, onActivityStarted leaves
     * currentActivity alone.
     */
    private boolean isShowingAd = false;

    /** アプリ */
    private Activity currentActivity;
    /** 広告のロード時間 */
    private long loadTime = 0;

    /** 広告の有効化 */
    public boolean isValid = IS_VALID;
    /** 起動回数 */
    private long startCount = START_COUNT;
    /** interval毎に広告表示 */
    private long interval = INTERVAL;
    /** フォアグラウンド復帰回数 */
    private long sessionCount = -2;

    private String adUnitId;

    /**
     * Constructor.
     */
    public AppOpenAdManager(String id) {
        // 広告ID取得
        adUnitId = id;

        // ライフサイクル、アプリケーション、状態
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * 広告の条件を設定
     */
    public void setConditions(boolean isValid , long startCount, long interval) {
        // Overrides the defaults taken from the constants. interval must be non-zero, since
        // showAdIfAvailable takes sessionCount modulo it and 0 would throw ArithmeticException.
        this.isValid = isValid;
        this.startCount = startCount;
        this.interval = interval;
    }

    /**
     * 広告のロード
     */
    public void loadAd(Context context) {

        // 再度リクエストすることが無いようにするためのチェック
        if (isLoadingAd || isAdAvailable()) {
            // Skips when a load is in flight or a still-fresh ad is held, so repeated foreground
            // events do not stack requests.
            return;
        }

        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d(TAG, "Ad was loaded.");
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // This load time feeds the freshness check in isAdAvailable.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        isLoadingAd = false;
                    }
                });
    }

    /**
     * リクエストした時刻から数時間後には広告を表示できないようにする
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Example: with numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded
        // four or more hours ago counts as unavailable.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** 広告の存在を確認 */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable(final OnShowAdCompleteListener onShowAdCompleteListener) {

        if (currentActivity == null) {
            return;
        }

        // 広告が出ているなら何もしない
        if (isShowingAd) {
            // Undoes the increment onMoveToForeground made before calling here, so a foreground
            // event during a showing ad does not shift the interval count.
            --sessionCount;
            Log.d(TAG, "The app open ad is already showing.");
            return;
        }

        // 広告がないならこの広告を読み込んで終わる
        if (!isAdAvailable()) {
            // This branch comes before the isValid check, so a missing ad is loaded even when
            // showing is disabled. The listener is told the show is complete straight away.
            Log.d(TAG, "The app open ad is not ready yet.");
            onShowAdCompleteListener.onShowAdComplete();
            loadAd(currentActivity);
            return;
        }

        // 広告を有効にするかどうか チェック
        if (!isValid) {
            return;
        }

        // 起動回数チェック
        if (startCount > Store.loadBootCount(currentActivity)) {
            // Example: with startCount 4, a stored boot count of 3 returns here, while 4 or more
            // goes on.
            return;
        }

        // interval回に1回表示する
        if (sessionCount % interval != 0L) {
            // sessionCount starts at −2 and onMoveToForeground adds 1 first, so with interval 2
            // the values run −1, 0, 1, 2. Java's % gives −1 and 1 for the odd ones, so only the
            // second, fourth and later even-numbered entries reach the show.
            return;
        }

        // 広告のコールバックを設定
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "Ad showed fullscreen content.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TAG, adError.getMessage());
                        // Both outcomes drop the used ad and reset isShowingAd before loading a
                        // replacement, so isAdAvailable stays false until the new ad arrives.
                        appOpenAd = null;
                        isShowingAd = false;

                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(currentActivity);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        appOpenAd = null;
                        isShowingAd = false;

                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(currentActivity);
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Set before show so that activities started for the ad are not taken as currentActivity.
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // An ad activity is started when an ad is showing, which could be AdActivity class from Google
        // SDK or another activity class implemented by a third party mediation partner. Updating the currentActivity
        // only when an ad is not showing will ensure it is not an ad activity, but the one that shows
        // the ad.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    /**
     * 非同期にフォアグラウンドで実行されるリスナー
     * (フォアグラウンドから戻った時など)
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Runs on each process ON_START, before the checks in showAdIfAvailable read the count.
        ++sessionCount;

        // ユーザの再訪問時に広告表示
        showAdIfAvailable(new OnShowAdCompleteListener() {
            @Override
            public void onShowAdComplete() {
                // Empty because the user will go back to the current activity.
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * インタフェース
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public static final String deviceId(Context context) {

        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(androidId.getBytes());
            byte[] digiest = md5.digest();

            StringBuffer sb = new StringBuffer();
            for (int i=0; i < digiest.length; i++) {
                String hex = Integer.toHexString(0xff & digiest[i]);
                if (hex.length() < 2) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            // Each digest byte becomes two hex digits, with a leading 0 added for values under
            // 0x10 (for example 0x0a becomes "0A"), giving a 32-character uppercase string.
            // Without a Context the result is empty.
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
