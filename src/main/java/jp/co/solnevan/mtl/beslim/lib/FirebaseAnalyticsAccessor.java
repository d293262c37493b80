/*
 * Sends Firebase Analytics user properties, screen views and custom events through static helpers
 * that share one static Context. setContext must run before the others; until then each send
 * method returns without logging anything. Every call fetches the FirebaseAnalytics instance anew
 * from that Context.
 */
package jp.co.solnevan.mtl.beslim.lib;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsAccessor {

    public static final String TAG = "FirebaseAnalyticsAccessor";

    /**
     * Shared by all calls; while it is null getInstance returns null and every send method does
     * nothing.
     */
    public static Context mContext;

    private FirebaseAnalyticsAccessor() {}

    private static FirebaseAnalytics getInstance() {
        if (mContext == null) {
            return null;
        }
        return FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * 最初にContextを渡すこと
     *
     * @param context
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * ユーザープロパティの設定
     * @param key
     * @param value
     */
    public static void setUserProperty(String key, String value) {
        FirebaseAnalytics analytics = getInstance();
        if (analytics == null) {
            return;
        }
        // A null value is sent as the literal text "null" rather than passed through.
        analytics.setUserProperty(key, value == null ? "null" : value);

    }

    /**
     * 画面遷移時の呼び出し
     * @param screenName
     * @param screenClass
     */
    public static void sendScreenView(String screenName, String screenClass) {
        FirebaseAnalytics analytics = getInstance();
        if (analytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        // Logs the standard SCREEN_VIEW event with both names as its parameters.
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }

    /**
     * イベント送信
     * イベント名は自由に付けられるが、“firebase_”または"google_"で始めることはできない
     * また、ビルトインイベント（共通イベントや定義済みのイベント）と同じ名前を付けることはできない
     *
     * @param name
     * @param bundle
     */
    public static void sendEvent(String name, Bundle bundle) {
        FirebaseAnalytics analytics = getInstance();
        if (analytics == null) {
            return;
        }
        analytics.logEvent(name, bundle);

    }

}
