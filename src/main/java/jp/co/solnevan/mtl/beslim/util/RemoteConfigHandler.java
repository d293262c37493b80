/*
 * Reads app-open ad settings and the latest app version from Firebase Remote Config. Both public
 * methods go through fetchConfig, which runs fetchAndActivate and calls its callback only when the
 * task succeeds, so on a failed fetch the caller's listener is never called. The ad settings are
 * read as a boolean and two longs and passed on. The version check compares the installed
 * versionName with the remote string part by part and asks for an update dialog only when the
 * local version is older.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.regex.Pattern;

public class RemoteConfigHandler {
    private final static String TAG = RemoteConfigHandler.class.getSimpleName();

    /**
     * Remote Config parameter keys: the version is read as a string, the ad flag as a boolean and
     * the ad counts as longs.
     */
    private static final String APP_VERSION_CONFIG_KEY = "android_app_version";
    private static final String APP_OPEN_AD_VALID = "app_open_ad_valid";
    private static final String APP_OPEN_AD_START_COUNT = "app_open_ad_start_count";
    private static final String APP_OPEN_AD_INTERVAL = "app_open_ad_interval";

    private Context mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseRemoteConfigSettings mFirebaseRemoteConfigSettings;

    public interface OnGetAppOpenAdConfigListener {
        void getConfig(boolean valid, long startCount, long interval);
    }

    public RemoteConfigHandler(Context context) {
        mContext = context;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }


    /**
     * @param listener
     * アプリ起動広告表示判定
     */
    public void getAppOpenAdConfig(@NonNull final OnGetAppOpenAdConfigListener listener) {
        fetchConfig(new OnFetchConfigListener() {
            @Override
            public void fetchComplete() {
                // Fallbacks used only if a read throws; the reads run in order, so a failure keeps
                // the values already read and the defaults for the rest.
                boolean valid = false;
                long startCount = 4;
                long interval = 2;
                try {
                    valid = mFirebaseRemoteConfig.getBoolean(APP_OPEN_AD_VALID);
                    startCount = mFirebaseRemoteConfig.getLong(APP_OPEN_AD_START_COUNT);
                    interval = mFirebaseRemoteConfig.getLong(APP_OPEN_AD_INTERVAL);
                } catch (Exception e) {
                    Log.d(TAG, "fetch remoteConfig failed. Exception: " + e.getMessage());
                }

                // Called only after a successful fetch, on the thread that runs the completion
                // listener.
                listener.getConfig(valid, startCount, interval);
            }
        });
    }

    public interface OnShowUpdateDialogListener {
        void showUpdateDialog();
    }

    /**
     * @param listener
     * アプリバージョンチェック
     */
    public void checkAppVersion(@NonNull final OnShowUpdateDialogListener listener) {
        fetchConfig(new OnFetchConfigListener() {
            @Override
            public void fetchComplete() {
                String localVersion = getVersionName(mContext);
                String remoteVersion = mFirebaseRemoteConfig.getString(APP_VERSION_CONFIG_KEY);

                Log.d(TAG, "localVersion : " + localVersion);
                Log.d(TAG, "remoteVersion : " + remoteVersion);

                // Only a strictly older local version triggers the dialog; e.g. local "1.2"
                // against remote "1.10" compares 2 < 10 and returns -1.
                if (compareVersionString(localVersion, remoteVersion) == -1) {
                    Log.d(TAG, "show updateDialog.");
                    listener.showUpdateDialog();
                }
            }
        });
    }

    public interface OnFetchConfigListener {
        void fetchComplete();
    }

    private void fetchConfig(final OnFetchConfigListener listener) {
        // Fetches and activates in one task; the completion listener runs on the main thread, and
        // any exception from the callback is caught and logged there.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            try {
                                listener.fetchComplete();
                            } catch (Exception e) {
                                Log.d(TAG, "fetchComplete() failed. Exception: " + e.getMessage());
                            }
                        } else {
                            Log.d(TAG, "RemoteConfig fetch failed.");
                        }
                    }
                });
    }

    private int compareVersionString(String localVersionString, String remoteVersionString) {
        // split takes a regex, so the dot is quoted to split on a literal '.'; the parts are then
        // compared as numbers, so "1.10" ranks above "1.9".
        String[] localVersion = localVersionString.split(Pattern.quote("."));
        String[] remoteVersion = remoteVersionString.split(Pattern.quote("."));

        int comparison = 0;

        for (int i = 0; i < localVersion.length; i++) {
            // Every part so far is equal but remote has run out, so local has extra parts; e.g.
            // "1.2.0" against "1.2" returns 1.
            if (i >= remoteVersion.length) {
                return 1;
            }

            // A part that is not a plain integer makes parseInt throw NumberFormatException, which
            // fetchConfig catches and logs, so no dialog shows.
            int separatedLocalVersion = Integer.parseInt(localVersion[i]);
            int separatedRemoteVersion = Integer.parseInt(remoteVersion[i]);

            if (separatedLocalVersion > separatedRemoteVersion) {
                return 1;
            } else if (separatedLocalVersion < separatedRemoteVersion) {
                return -1;
            }
        }

        // Reached only when every local part matched, so a different length means remote has extra
        // parts; e.g. "1.2" against "1.2.0" returns -1.
        if (localVersion.length != remoteVersion.length) {
            comparison = -1;
        }

        return comparison;
    }

    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returns an empty string when the package lookup fails.
        String versionName = "";
        try {
            // getPackageName()はアプリのパッケージ名を取得する時に使う
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
