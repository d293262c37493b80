/*
 * Keeps one-time flags for the record-audio and storage permission requests in the private
 * SharedPreferences file TempRecStylePreferences. Each public getter and setter delegates to
 * getBoolean or putBoolean with a fixed key, and clearPreference removes any key by name.
 */
package jp.co.solnevan.mtl.beslim.manager.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class TempPrefManager {
    /**
     * PreferenceFileName
     */
    private static final String TEMP_PREFERENCES_FILE_NAME = "TempRecStylePreferences";

    private final static class Key {

        private final static String REQUEST_RECORD_AUDIO_PERMISSIONS_FIRST_TIME = "request_record_audio_permissions_first_time";
        private final static String REQUEST_STORAGE_PERMISSIONS_FIRST_TIME = "request_storage_permissions_first_time";
    }

    //
    // Permissions
    //

    public static boolean isRequestRecordAudioPermissionsAfterFirstTime(Context context) {
        // Reads false until the setter stores true, so a fresh install or a cleared file reports
        // that no earlier request was made.
        return getBoolean(context, Key.REQUEST_RECORD_AUDIO_PERMISSIONS_FIRST_TIME, false);
    }

    public static void setRequestRecordAudioPermissionsFirstTime(Context context, boolean value) {
        putBoolean(context, Key.REQUEST_RECORD_AUDIO_PERMISSIONS_FIRST_TIME, value);
    }

    public static boolean isRequestStoragePermissionsAfterFirstTime(Context context) {
        return getBoolean(context, Key.REQUEST_STORAGE_PERMISSIONS_FIRST_TIME, false);
    }

    public static void setRequestStoragePermissionsFirstTime(Context context, boolean value) {
        putBoolean(context, Key.REQUEST_STORAGE_PERMISSIONS_FIRST_TIME, value);
    }

    //================================================================================
    // 内部使用
    //================================================================================

    private static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(TEMP_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 更新して保存
     */
    private static void putBoolean(Context context, String key, boolean value) {
        // A null context makes the write a silent no-op rather than a crash.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getBoolean that follows already sees the new value.
        editor.apply();
    }

    /**
     * 指定のkeyの値を取得する
     */
    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A null context yields the caller's default, which is false for both permission flags.
        if (context == null) {
            return defaultValue;
        }
        return getAppPreferences(context).getBoolean(key, defaultValue);
    }


    /**
     * 保存されている情報を削除する
     */
    public static void clearPreference(Context context, String key) {
        // The Key constants are private, so outside callers must pass the raw key string; a key
        // that is not stored removes nothing.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getAppPreferences(context).edit();
        editor.remove(key);
        editor.apply();
    }

}
