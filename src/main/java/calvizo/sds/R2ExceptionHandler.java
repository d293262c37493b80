/*
 * Records uncaught exceptions of an Android app in a report file as "key:value" header lines
 * followed by the stack trace, and uploads a leftover report the next time the app starts. init
 * registers one shared instance as the process-wide default handler, chaining to whichever handler
 * was installed before it. If the report file already exists at that point, sendReport parses it
 * into form parameters and hands them to a background SendTask. The server base comes from
 * setServerUrl, then manifest meta-data, then a fixed default, and "report/" is appended to it.
 */
package calvizo.sds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.DialogUtil;
import calvizo.core.util.IdUtil;
import calvizo.sds.util.ReportUtil;

/**
 * Exceptionを処理するクラスです。
 * 本クラスの{@link #init(Context)}を実行することで、Exceptionが発生するとサーバにそのExceptionレポートを送信することができます。
 * また、Exceptionレポートはcontextに紐付くストレージ上のファイルへ書き込まれます。
 *
 * 送信先のサーバ情報を変更するためには2つの方法があります。
 * 1つ目は、本SDKの初期化よりも前に{@link #setServerUrl(String)}を実行することです。引数に指定した接続先が採用されます。
 * 2つ目は、{@link AndroidManifest.xml} の {@code application/meta-data} に{@link R2SDSConstants#META_SDS_SERVER_URL_KEY} というキー情報とともに接続先を記述することです。記述した接続先が採用されます。
 * どちらの方法も定義していない場合は、既定値 {@link R2SDSConstants#DEFAULT_SERVER_URL} が採用されます。
 *
 */
public class R2ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /** Exceptionレポートをストレージ上に格納するファイル名 **/
    private static final String R2EXCEPTION_TXT_FILE = "R2EXCEPTION.txt";

    /** Exceptionレポート内の区切り文字列 **/
    private static final char PARAM_SEPARATOR = ':';
    /** リターンコード **/
    private static final char LINE_SEPARATOR = '\n';

    /**
     * Set by setServerUrl; when non-null, getServerUrl returns it ahead of the manifest value and
     * the default, so it must be set before init to affect that first upload.
     */
    private static String sServerUrl;

    /**
     * The single registered handler; volatile so that the unlocked first check in init sees an
     * instance fully built by another thread.
     */
    private static volatile R2ExceptionHandler sExceptionHandler;

    /**
     * 0 and null mean "not yet known"; printReport retries the lookup while either is missing and
     * writes version lines only when both are set.
     */
    private int mVersionCode;
    private String mVersionName;

    /**
     * The init methods pass the application context here, so no Activity is kept alive for the
     * life of the process.
     */
    Context mContext;
    /**
     * The handler that was the default before registration; uncaughtException forwards to it after
     * writing the report, so the platform's own crash handling still follows.
     */
    Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    /**
     * Rewritten on every crash, because printReport opens it without append, so it holds only the
     * latest report.
     */
    File mReportFile;

    /**
     * {@link R2ExceptionHandler}のインスタンスを作成します。
     *
     * @param context コンテキスト
     * @param reportFile Exceptionレポートファイル
     */
    public R2ExceptionHandler(Context context, File reportFile) {
        mContext = context;
        mReportFile = reportFile;

        // If the package lookup fails, the version fields stay unset and are retried when a report
        // is written.
        initVersionInfo(context);
    }

    /**
     * アプリケーションのバージョン情報を設定する
     *
     * @param c {@link Context} コンテキスト
     */
    private void initVersionInfo(Context c) {
        PackageInfo pi = getPackageInfo(c);
        if (pi != null) {
            mVersionName = pi.versionName;
            mVersionCode = pi.versionCode;
        }
    }

    /**
     * Exceptionが発生したときのハンドリングを行うメソッドです。
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The report is written first, because the forwarded handler may end the process.
        printReport(t, e);

        // Null when no default handler existed before init; writing the report is then the only
        // action.
        if (mDefaultExceptionHandler != null) {
            mDefaultExceptionHandler.uncaughtException(t, e);
        }
    }

    /**
     * Exceptionが発生した時に最初にハンドリングするExceptionHandlerを設定します。
     *
     * @param exceptionHandler もともと設定されていたExceptionHandler
     */
    public void setDefaultExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        mDefaultExceptionHandler = exceptionHandler;
    }

    /**
     * Exception発生時のスタックトレースをファイルに書き出す
     *
     * @param t スレッド情報
     * @param e Throwable
     */
    protected void printReport(Thread t, Throwable e) {
        PrintWriter p = null;
        try {
            // FileOutputStream fails when the parent directory is missing, so it is created first.
            if (!mReportFile.getParentFile().exists()) {
                mReportFile.getParentFile().mkdirs();
            }
            // Opened without append, so an older unsent report is replaced by this one.
            p = new PrintWriter(new FileOutputStream(mReportFile));
            // Covers a failed lookup in the constructor by trying again at crash time.
            if (mVersionName == null || mVersionCode == 0) {
                initVersionInfo(mContext);
            }
            // Both values are needed; otherwise the two version lines are left out and sendReport
            // posts no version parameters.
            if (mVersionName != null && mVersionCode != 0) {
                p.write("versionName");
                p.write(PARAM_SEPARATOR);
                p.write(mVersionName);
                p.write(LINE_SEPARATOR);
                p.write("versionCode");
                p.write(PARAM_SEPARATOR);
                p.write(String.valueOf(mVersionCode));
                p.write(LINE_SEPARATOR);
            }
            p.write("deviceName");
            p.write(PARAM_SEPARATOR);
            p.write(Build.DEVICE);
            p.write(LINE_SEPARATOR);
            p.write("modelName");
            p.write(PARAM_SEPARATOR);
            p.write(Build.MODEL);
            p.write(LINE_SEPARATOR);
            p.write("osVersion");
            p.write(PARAM_SEPARATOR);
            p.write(Build.VERSION.SDK);
            p.write(LINE_SEPARATOR);
            p.write("osReleaseVersion");
            p.write(PARAM_SEPARATOR);
            p.write(Build.VERSION.RELEASE);
            p.write(LINE_SEPARATOR);
            p.write("vmVersion");
            p.write(PARAM_SEPARATOR);
            p.write(ReportUtil.getVmVersion());
            p.write(LINE_SEPARATOR);
            p.write("date");
            p.write(PARAM_SEPARATOR);
            p.write(String.valueOf(System.currentTimeMillis()));
            p.write(LINE_SEPARATOR);
            // Reports written here always carry exceptionType 0.
            p.write("exceptionType");
            p.write(PARAM_SEPARATOR);
            p.write("0");
            p.write(LINE_SEPARATOR);
            // Marker line, for example "stackTrace:java.lang.IllegalStateException"; sendReport
            // treats every line after it as stack trace.
            p.write("stackTrace");
            p.write(PARAM_SEPARATOR);
            p.write(e.getClass().getName());
            p.write(LINE_SEPARATOR);
            // Writes the throwable's own line, its frames and any causes.
            e.printStackTrace(p);
            p.flush();
        } catch (Exception ex) {
            if (ConfigUtil.isDebug()) {
                Log.w("r2core", ex);
            }
        } finally {
            closeQuietly(p);
        }
    }

    /**
     * パッケージ情報
     *
     * @return {@link PackageInfo} パッケージ情報
     */
    @Deprecated
    protected PackageInfo getPackageInfo() {
        // Uses the instance context for the same lookup as the static overload and returns null on
        // any failure.
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * パッケージ情報を取得する
     *
     * @return {@link PackageInfo} パッケージ情報
     */
    protected static PackageInfo getPackageInfo(Context context) {
        // Returns null on NameNotFoundException or any other failure; callers treat null as an
        // unknown version.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Exceptionが発生した場合に内部ストレージにレポートファイルを保存するための
     * {@link R2ExceptionHandler}を登録します。
     *
     * {@code context.getFileStreamPath("R2EXCEPTION.txt")} にファイルを
     * 格納します。
     *
     * @param context コンテキスト
     */
    public static void init(Context context) {
        // Resolves the file name inside the app's private files directory.
        File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
        init(context, reportFile);
    }

    /**
     * Exceptionが発生した場合に内部ストレージにレポートファイルを保存するための
     * {@link R2ExceptionHandler}を登録します。
     *
     * すでに初期化済みの場合は、再初期化しません。(singletonと同様の処理)
     *
     * @param context コンテキスト
     * @param reportFile レポートファイル
     */
    public static void init(Context context, File reportFile) {
        // Double-checked locking: this fast path takes no lock, and the second check inside the
        // lock ensures that two concurrent first calls register only once.
        if (sExceptionHandler != null) {
            return;
        }

        synchronized (R2ExceptionHandler.class) {
            if (sExceptionHandler != null) {
                return;
            }
            try {
                // An existing file is left over from an earlier crash and is sent before the new
                // handler is registered; a null file skips sending.
                if (reportFile != null && reportFile.exists()) {
                    sendReport(context, reportFile);
                }
                sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
                // The previous default must be read before it is replaced; read afterwards, it
                // would be this handler, and uncaughtException would call itself.
                sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
            } catch (Exception e) {
                // init never throws; failures are only logged in debug builds.
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "Failed to initialize R2ExceptionHanderl.", e);
                }
            }
        }
    }

    /**
     * Exceptionが発生した場合に内部ストレージにレポートファイルを保存するための
     * {@link R2ExceptionHandler}を登録します。
     *
     * @param context コンテキスト
     */
    @Deprecated
    public static void init(Context context, int titleId, int messageId, OnSendListener listener) {
        // Same double-checked guard as the other init.
        if (sExceptionHandler != null) {
            return;
        }

        synchronized (R2ExceptionHandler.class) {
            if (sExceptionHandler != null) {
                return;
            }
            File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
            if (reportFile != null && reportFile.exists()) {
                // The confirmation dialog is used only when there is a listener and the context is
                // an Activity; otherwise the report is uploaded at once, as in the other init.
                if (listener != null && context instanceof Activity) {
                    showDialog((Activity) context, titleId, messageId, listener, reportFile);
                } else {
                    sendReport(context, reportFile);
                }
            }
            // The handler is registered at once while the dialog may still be pending; the
            // dialog's click runs later on the UI thread.
            sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
            sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
        }
    }

    /**
     * ダイアログを表示します。
     * @param activity
     * @param titleId
     * @param messageId
     * @param sender
     * @param reportFile
     */
    private static void showDialog(final Activity activity, int titleId, int messageId, final OnSendListener sender, final File reportFile) {
        // On click, the listener's onSend runs first and the file is deleted afterwards, so the
        // listener can still read it.
        DialogUtil.createConfirmDialog(activity, titleId, messageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sender.onSend(activity, reportFile);

                // A failed delete is only logged, so the same file is found again on the next
                // init.
                boolean deleted = reportFile.delete();
                if (!deleted && ConfigUtil.isDebug()) {
                    Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
                }
            }
        }, null).show();
    }

    /**
     * 設定されたサーバにExceptionレポートファイルを送信します。
     *
     * @param context コンテキスト
     * @param reportFile レポートファイル
     */
    public static void sendReport(Context context, File reportFile) {
        BufferedReader r = null;
        try {
            final PackageManager manager = context.getPackageManager();
            final String packageName = context.getPackageName();
            // If either is null, the method returns without sending, and the file is not touched
            // here.
            if (manager == null || packageName == null) {
                return;
            }
            // Appends "report/" as a path segment to the server base chosen by getServerUrl.
            String toURL = Uri.withAppendedPath(Uri.parse(getServerUrl(manager, packageName)), "report/").toString();
            // Four fixed parameters come from the app and SDK; the rest are parsed from the file
            // below.
            HashMap<String, String> postParams = new HashMap<String, String>(9);
            postParams.put("appIdText", packageName);
            postParams.put("deviceId", IdUtil.getUUID(context));
            postParams.put("apiVersion", R2SDSConstants.API_VERSION);
            postParams.put("sdkVersion", R2SDSConstants.SDK_VERSION);

            // Lines before the marker are header fields and lines after it are the stack trace.
            r = new BufferedReader(new FileReader(reportFile), 8192);
            StringBuilder stackTraceBuilder = new StringBuilder(255);
            boolean inStackTrace = false;
            boolean isFirstLine = true;

            // Reads while the reader reports input ready, which ends the loop at end of file.
            while (r.ready()) {
                String line = r.readLine();
                if (!inStackTrace) {
                    // Each offset is the key length plus one for the separator: "versionName" has
                    // 11 characters, so substring(12) of "versionName:1.2.0" yields "1.2.0". A
                    // line shorter than its offset throws, the catch below ends the method, and
                    // nothing is sent.
                    if (line.startsWith("versionName")) {
                        postParams.put("versionName", line.substring(12));
                    } else if (line.startsWith("versionCode")) {
                        postParams.put("versionCode", line.substring(12));
                    } else if (line.startsWith("deviceName")) {
                        postParams.put("deviceName", line.substring(11));
                    } else if (line.startsWith("modelName")) {
                        postParams.put("modelName", line.substring(10));
                    } else if (line.startsWith("osVersion")) {
                        postParams.put("osVersion", line.substring(10));
                    } else if (line.startsWith("osReleaseVersion")) {
                        postParams.put("osReleaseVersion", line.substring(17));
                    } else if (line.startsWith("vmVersion")) {
                        postParams.put("vmVersion", line.substring(10));
                    } else if (line.startsWith("date")) {
                        postParams.put("date", line.substring(5));
                    } else if (line.startsWith("exceptionType")) {
                        postParams.put("exceptionType", line.substring(14));
                    } else if (line.startsWith("stackTrace")) {
                        // Takes everything after the first colon, e.g.
                        // "java.lang.IllegalStateException" from the marker line.
                        int index = line.indexOf(PARAM_SEPARATOR);
                        postParams.put("errorName", line.substring(index + 1));

                        inStackTrace = true;
                    } else if (line.contains("Exception:") || line.contains("Error:")) {
                        int index = line.indexOf(PARAM_SEPARATOR);
                        postParams.put("errorName", line.substring(0, index));

                        inStackTrace = true;
                    }
                } else {
                    // The first collected line, trimmed, becomes errorLocation; with printReport's
                    // format this is the first line printed by printStackTrace.
                    if (isFirstLine) {
                        String errorLocation = line.trim();
                        postParams.put("errorLocation", errorLocation);

                        isFirstLine = false;
                    }
                    // Every collected line, including the first, is joined with '\n'.
                    stackTraceBuilder.append(line);
                    stackTraceBuilder.append(LINE_SEPARATOR);
                }
            }

            String stackTrace = stackTraceBuilder.toString();
            postParams.put("stackTrace", stackTrace);

            // The upload runs off the calling thread; the report file goes along with the
            // parameters.
            AsyncTaskRunnerFactory.newAsyncTaskRunner(new SendTask<Void, Void, Void>(toURL, postParams, reportFile)).start();
        } catch (Exception e) {
        } finally {
            // The reader is closed in every case; any earlier failure means no upload is started.
            closeQuietly(r);
        }
    }

    /**
     * サーバ接続先を取得します。
     *
     * 指定方法は2つあり、優先順位は以下のとおりです。
     * (1)本SDKの初期化よりも前に{@link #setServerUrl(String)}を実行し、その文字列をサーバ接続先とする。
     * (2){@link AndroidManifest.xml} のmeta-dataにサーバ情報を指定し、その文字列をサーバ接続先とする。
     * (3)本SDKに定義された{@link R2SDSConstants#DEFAULT_SERVER_URL}をサーバ接続先とする。
     *
     * @param manager {@link PackageManager} package managerインスタンス
     * @param packageName プロジェクトのパッケージ名
     * @return {@code String} 接続先を示す文字列
     */
    private static String getServerUrl(PackageManager manager, String packageName) throws PackageManager.NameNotFoundException {
        // An explicit value wins and is checked on every call, so a value set after init applies
        // to later sends.
        if (sServerUrl != null) {
            return sServerUrl;
        }
        // NameNotFoundException propagates to sendReport's catch, which then skips the upload.
        final ApplicationInfo aInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        final Bundle aData = aInfo.metaData;
        String serverUrl = aData != null ? aData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY) : null;
        // A missing meta-data bundle or a missing key both fall back to the fixed default.
        if (serverUrl == null) {
            serverUrl = "https://dev.crashreport.example/sds-api";
        }
        return serverUrl;
    }

    /**
     * サーバ接続先を指定するメソッドです。
     *
     * @param serverUrl サーバ接続先URL
     */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    @Deprecated
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The type parameters are not used by the body; doInBackground ignores its arguments and
     * always returns null.
     */
    private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        private final String url;
        private final HashMap<String, String> postParams;
        private final File reportFile;

        public SendTask(String url, HashMap<String, String> postParams, File reportFile) {
            super();
            this.url = url;
            this.postParams = postParams;
            this.reportFile = reportFile;
        }

        @Override
        protected Result doInBackground(Params... params) {
            try {
                // Any exception from the send is swallowed, and nothing is reported back to the
                // caller.
                ReportUtil.send(this.url, this.postParams , this.reportFile);
            } catch(Exception e) {
            }
            return null;
        }
    }

    /**
     * Exceptionレポートをサーバに送信するリスナーです。
     * Activityインタフェースを自身のActivityへ適用し、本リスナーの{@link #onSend(Activity, File)}メソッドをオーバーライドします。
     *
     */
    public interface OnSendListener {
        /**
         * Exceptionレポートをサーバに送信する処理を記述するメソッドです。
         *
         * @param activity 表示を行うActivity
         * @param reportFile 送信するExceptionレポートファイル
         */
        public void onSend(Activity activity, File reportFile);
    }
}
