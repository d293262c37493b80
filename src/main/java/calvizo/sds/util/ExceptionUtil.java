/*
 * Reports a Throwable to a remote server, at most once per key within an expiry window. send
 * builds a key, checks it against the shared static sKeyMap of key-to-send-time entries, and
 * purges expired entries. It then records the key and collects app, device and stack-trace fields
 * into a string map. The report URL, taken from manifest meta-data or a default, rides in the map
 * under SDS_URL and is removed just before ReportUtil.send is called. That call runs on a
 * NotificationTask when the caller is on the main thread, and directly otherwise.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ConfigUtil;

/**
 * Exception通知ユーティリティクラス.
 */
public class ExceptionUtil {
    /** 送信先URLを格納するマップのキー. */
    private static final String SDS_URL = "sdsUrl";

    /**
     * Upper bound, in UTF-8 bytes, for the stackTrace field sent to the server.
     */
    private static final int MAX_STACKTRACE_SIZE = 8000;

    /** 例外がハンドリングされたことを保存するエントリ. */
    static volatile ConcurrentHashMap<String, Long> sKeyMap;

    /** キャッシュの保持時間. */
    static long sCacheExpiration = 1000 * 60 * 60 * 2;

    /**
     * キャッシュの保持時間を設定します.
     *
     * @param exceptionCashExpiration 保存時間
     */
    public static void setCacheExpiration(long exceptionCashExpiration) {
        // The value is in milliseconds. Stored entries are measured against it at check time, so a
        // new value also applies to keys already recorded.
        sCacheExpiration = exceptionCashExpiration;
    }

    /**
     * 隠しコンストラクタ.
     */
    protected ExceptionUtil() {
        super();
    }

    /**
     * 例外を送信します.
     *
     * @param applicationContext アプリケーションコンテキスト
     * @param e ハンドリングする例外
     */
    public static void send(Context applicationContext, Throwable e) {
        // A null key makes the three-argument send use the exception's class name as its key.
        send(applicationContext, e, null);
    }

    /**
     * 例外を送信します.
     *
     * @param applicationContext アプリケーションコンテキスト
     * @param e ハンドリングする例外
     * @param key 送信キー。同一アプリ内で同じ送信先に例外を送信する際は、それぞれを区別するためにユニークなキーをつけてください。
     */
    public static void send(Context applicationContext, Throwable e, String key) {
        // With no context nothing is recorded or sent.
        if (applicationContext == null) {
            return;
        }

        if (key == null) {
            // Two different exceptions of the same class share one key, so the second one is
            // suppressed until the first expires.
            key = e.getClass().getName();
        }

        // 初回呼び出し時はエントリを生成する。
        final long now = System.currentTimeMillis();
        // The map starts empty, so on the first call neither the duplicate check nor the purge is
        // needed.
        if (sKeyMap == null) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "ExceptionUtil: Put new key." + key);
            }
            sKeyMap = new ConcurrentHashMap<String, Long>();
        }
        else {
            // 既にキーが存在する時、キーが期限切れかどうか判断する。
            if (sKeyMap.containsKey(key) && !isKeyExpired(key)) {
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "ExceptionUtil: This Exception was already sent. className=" + e.getClass().getName());
                }
                return;
            }

            // キーの有効期限が切れたエントリは消す。
            for (ConcurrentHashMap.Entry<String, Long> entry : sKeyMap.entrySet()) {
                if (now - entry.getValue() > sCacheExpiration) {
                    sKeyMap.remove(entry.getKey());
                }
            }
        }

        //noinspection MagicNumber
        if (sKeyMap.size() > 20) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "ExceptionUtil: Exceeded key limit." + key);
            }
            // これ以上、キーを持てない。
            return;
        }

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "ExceptionUtil: Send error log." + key);
        }

        // 送信時刻とともにキーを保持する。
        sKeyMap.put(key, now);

        final HashMap<String, String> map = new HashMap<String, String>(9);
        try {
            final PackageManager packageManager = applicationContext.getPackageManager();
            final String packageName = applicationContext.getPackageName();
            // The key stays recorded even though nothing is sent.
            if (packageManager == null || packageName == null) {
                return;
            }

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                map.put("appIdText", packageInfo.packageName);
                map.put("versionName", packageInfo.versionName);
                map.put("versionCode", String.valueOf(packageInfo.versionCode));
            }
            map.put("deviceName", Build.DEVICE);
            map.put("modelName", Build.MODEL);
            map.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
            map.put("date", Long.toString(now));
            map.put("exceptionType", "1");

            final StringWriter stringWriter = new StringWriter();
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(stringWriter);
                e.printStackTrace(writer);
            }
            catch (Exception ignored) {
            }
            finally {
                closeQuietly(writer);
            }

            //noinspection MagicNumber
            final String stacktrace = stringWriter.toString();
            // Picks the text between the first and second newline, which is the first frame. For
            // "X: msg\n\tat a.B.c(B.java:1)\n…" this gives "\n\tat a.B.c(B.java:1)".
            final int firstIndex = stacktrace.indexOf('\n');
            final int secondIndex = stacktrace.indexOf('\n', firstIndex + 1);
            if (firstIndex > 0 && secondIndex > 0) {
                map.put("errorLocation", stacktrace.substring(firstIndex, secondIndex));
            }
            else {
                // Used when the printed trace has fewer than two newlines.
                map.put("errorLocation", e.getMessage().trim());
            }

            map.put("stackTrace", trimStackTrace(stacktrace));
            map.put("errorName", e.getClass().getCanonicalName());

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the default URL is then
            // used.
            String baseUrl = applicationInfo.metaData != null ? applicationInfo.metaData.getString("R2_SDS_SERVER_URL") : null;
            if (baseUrl == null) {
                // Used when the manifest has no meta-data or no R2_SDS_SERVER_URL entry.
                baseUrl = "https://dev.sds.example/sds-api";
            }

            Uri uri = Uri.parse(baseUrl);

            uri = Uri.withAppendedPath(uri, "report/");

            map.put(SDS_URL, uri.toString());

            // On the main thread the send goes to a background AsyncTask. On any other thread it
            // runs synchronously on the caller's thread.
            if (applicationContext.getMainLooper() == Looper.myLooper()) {
                AsyncTaskRunnerFactory.newAsyncTaskRunner(new NotificationTask(map)).start();
            } else {
                // map.remove is evaluated before the call, so the URL is passed on its own and is
                // no longer one of the sent fields.
                ReportUtil.send(map.remove(SDS_URL), map);
            }
        }
        catch (Exception ex) {
            // 送信準備中に発生した例外は無視する。
        }
    }

    /**
     * StackTraceのサイズを8000バイト以内に収めます
     * @param stacktrace　スタックトレース
     * @return　8000バイト以内のスタックトレース
     * @throws UnsupportedEncodingException
     */
    private static String trimStackTrace(final String stacktrace) throws UnsupportedEncodingException {
        String result = stacktrace;

        // Example: a 9,000-byte trace is cut to its first 8,000 bytes and decoded back into a
        // String. Traces at or under the limit are returned unchanged.
        if (result.getBytes("UTF-8").length > MAX_STACKTRACE_SIZE) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "ExceptionUtil: Stacktrace over limit.");
            }

            //noinspection MagicNumber
            byte[] bytes = new byte[MAX_STACKTRACE_SIZE];
            System.arraycopy(stacktrace.getBytes("UTF-8"), 0, bytes, 0, MAX_STACKTRACE_SIZE);
            result = new String(bytes, "UTF-8");
        }

        return result;
    }

    /**
     * 送信する例外が期限切れかどうか判断します.
     *
     * @param key 例外のキー
     * @return 期限切れの場合は真そうでなければ偽
     */
    protected static boolean isKeyExpired(String key) {
        // Requires key to be present in sKeyMap, because a missing key would make get return null
        // and the unboxing would fail. send checks containsKey first.
        return (System.currentTimeMillis() - sKeyMap.get(key)) > sCacheExpiration;
    }

    /**
     * Closeable を例外を無視して閉じます.
     */
    @Deprecated
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    /**
     * Carries the prepared field map to a background thread and sends it there, taking the URL out
     * of the map first.
     */
    static class NotificationTask extends AsyncTask<Void, Void, Void> {
        Map<String, String> map;

        public NotificationTask(Map<String, String> map) {
            this.map = map;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ReportUtil.send(map.remove(SDS_URL), map);
            return null;
        }
    }
}
