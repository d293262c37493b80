/*
 * Checks a remote service for newer app versions and notices, at most once per interval, and hands
 * the results to a listener on the main thread. check() throttles on the shared sCheckTimestamp
 * and then starts SendTask. SendTask reads the installed version, fetches JSON through
 * getContentAsJSON, createRequest and send, and parses the reply into two lists in
 * updateNotificationInfoSet. Any failure in the task zeroes sCheckTimestamp, so the next check()
 * runs at once and onPostExecute calls the after-listener. init() separately clears a stored
 * termination time in shared preferences.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.IdUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.UrlBuilderUtil;
import calvizo.sds.notification.DefaultNotificationListener;

public class NotificationUtil {
  private static final String JSON_TAG_DATA = "data";
  private static final String JSON_TAG_VERSION_FROM = "version_from";
  private static final String JSON_TAG_TERM_FROM = "term_from";
  private static final String JSON_TAG_VERSION_TO = "version_to";
  private static final String JSON_TAG_TERM_TO = "term_to";
  private static final String JSON_TAG_NUMBER = "number";
  private static final String JSON_TAG_VALUE = "value";
  private static final String JSON_TAG_NAME = "name";
  private static final String JSON_TAG_LOCALE = "locale";
  private static final String JSON_TAG_APP_VERSION = "app_version";
  private static final String JSON_TAG_NOTIFICATION = "notification";
  private static final String JSON_TAG_VERSION = "version";
  private static final String JSON_TAG_APPLICATION = "application";
  /**
   * Minimum gap in milliseconds between two checks that actually send; 1000 * 60 * 5 is five
   * minutes. It is volatile, like sCheckTimestamp, so a write from one thread is seen by the
   * background task and other callers.
   */
  private static volatile long  sCheckInterval = 1000 * 60 * 5;
  /**
   * Window in milliseconds, 30 s by default, that init() compares with the time since the stored
   * termination.
   */
  private static long  sKillAppTimeLimit = 1000 * 30; /** ms */
  /**
   * Wall-clock time of the last check that went ahead; 0 means none yet, a failed attempt or a
   * cleared stamp, and lets the next check() proceed.
   */
  private static volatile long  sCheckTimestamp = 0;
  /**
   * Pattern for term_from and term_to: date, time with milliseconds and a numeric zone offset.
   */
  private static final String ISO601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  /**
   * Locale set through setLocale; null means the configuration locale of the context is used.
   */
  private static Locale sLocale;

  protected NotificationUtil() {
  }

  /**
   * Reads sds_termination_time from the private "sds" preferences. The first branch covers a gap
   * from -1000 ms, which lets the stored time be up to a second ahead of now, to
   * sKillAppTimeLimit. The else branch also removes the key when a positive value was stored. With
   * the default limit, a value stored 10 s ago takes the first branch and one stored an hour ago
   * takes the second; either way the key is gone afterwards.
   */
  public static void init(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(
        "sds", Context.MODE_PRIVATE);
    long current = System.currentTimeMillis();
    long prevtime = preferences.getLong("sds_termination_time", 0);
    if (current - prevtime >= -1000
        && current - prevtime <= sKillAppTimeLimit) {
      if (ConfigUtil.isDebug()) {
        Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
      }
      SharedPreferences sharedPreferences = context.getSharedPreferences(
          "sds", Context.MODE_PRIVATE);
      sharedPreferences.edit().remove("sds_termination_time").commit();
    } else {
      if (prevtime > 0) {
        if (ConfigUtil.isDebug()) {
          Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
            "sds", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("sds_termination_time")
            .commit();
      }
    }
  }

  /**
   * Uses the default listener and no after-listener; returns true only if a task was started.
   */
  public static boolean check(Context context ) {
    return check(context, new DefaultNotificationListener(context), null);
  }

  /**
   * Returns false without sending when fewer than sCheckInterval ms have passed since
   * sCheckTimestamp. With five minutes, a call two minutes after the last one is dropped, and a
   * zero or negative interval lets every call through. The stamp is set before the task starts, so
   * a second call right after this one is dropped as well.
   */
  public static boolean check(Context context, OnNotificationListener listener, OnCallAfterNotificationListener afterNotificationListener) {
    if (ConfigUtil.isDebug()) {
      Log.d("r2core", "Checking timestamps. Prev : " + sCheckTimestamp + " / Now : " + System.currentTimeMillis() + " / Interval : " + sCheckInterval);
    }
    if ( System.currentTimeMillis() - sCheckTimestamp < sCheckInterval) {
      if (ConfigUtil.isDebug()) {
        Log.d("r2core", "Checking was canceled." );
      }
      return false;
    }
    sCheckTimestamp = System.currentTimeMillis();
    try {
      AsyncTaskRunnerFactory.newAsyncTaskRunner(new SendTask<Void,Void,Void>(context, listener, afterNotificationListener))
          .start();
    } catch (Exception ignored) {
      return false;
    }
    return true;
  }

  /**
   * Fills the two caller-supplied lists in place. A blank body returns with both lists untouched.
   * A status other than OK in any case throws R2SystemException, and a missing results or status
   * key throws JSONException; both reach the catch in SendTask. Lists are filled only when
   * results_returned is exactly 1 and an application object exists; otherwise the body is only
   * logged in debug builds.
   */
  private static void updateNotificationInfoSet(PackageManager pm,
                                                String appId, String appVersion, final int osVersion, final String localeString,
                                                final List<AppVersionInfo> versionInfoList,
                                                final List<AppNotificationInfo> notificationInfoList,
                                                final String deviceId) throws R2SystemException, JSONException, NameNotFoundException, IOException {
    String content = getContentAsJSON(pm, appId, appVersion, String.valueOf(osVersion), localeString, deviceId);
    if (StringUtil.isBlank(content)) {
      return;
    }

    JSONObject jsonRoot = new JSONObject(content);
    JSONObject results = jsonRoot.getJSONObject("results");
    String status = results.getString("status");
    if (!"OK".equalsIgnoreCase(status)) {
      throw new R2SystemException("Server status is " + status);
    }
    int results_returned = results.getInt("results_returned");

    if (results_returned == 1 && results.has(JSON_TAG_APPLICATION)) {
      JSONObject jsonApp = results.getJSONObject(JSON_TAG_APPLICATION);
      // version
      if (jsonApp.has(JSON_TAG_VERSION)) {
        JSONArray jsonVersionArray = jsonApp.getJSONArray(JSON_TAG_VERSION);
        int length = jsonVersionArray.length();
        for (int i = 0; i < length; i++) {
          JSONObject jsonVersion = jsonVersionArray.getJSONObject(i);
          if(jsonVersion.has(JSON_TAG_APP_VERSION)) {
            String remoteAppVersion = jsonVersion.getString(JSON_TAG_APP_VERSION);
            // compareVersion returns 1 only when the remote version is newer, so only newer
            // versions are kept. Local "1.2" against remote "1.10" compares 2 with 10 and keeps
            // the entry, while a null local version gives -1 and keeps nothing. A segment with no
            // digits makes parseInt throw, which aborts the whole parse.
            int diff = VersionUtil.compareVersion(appVersion, remoteAppVersion);
            if (diff > 0) {
              AppVersionInfo appVersionInfo = new AppVersionInfo();
              appVersionInfo.version = remoteAppVersion;
              // A newer version without both versionup_cd and versionup_message is left out.
              if(jsonVersion.has("versionup_cd") && jsonVersion.has("versionup_message")) {
                appVersionInfo.versionUpCd = jsonVersion.getString("versionup_cd");
                appVersionInfo.message = jsonVersion.getString("versionup_message");
                if(jsonVersion.has(JSON_TAG_LOCALE)) {
                  appVersionInfo.locale = jsonVersion.getString(JSON_TAG_LOCALE);
                }
                versionInfoList.add(appVersionInfo);
              }
            }
          }
        }
      }
      // notification
      if (jsonApp.has(JSON_TAG_NOTIFICATION)) {
        JSONArray jsonNotificationArray = jsonApp.getJSONArray(JSON_TAG_NOTIFICATION);
        int length = jsonNotificationArray.length();
        for (int i = 0; i < length; i++) {
          // Each notice is parsed in its own try, so a bad entry, such as a non-integer number, an
          // unparseable term or a missing data array, is logged and skipped while the rest are
          // still added.
          try {
            JSONObject jsonNotification = jsonNotificationArray.getJSONObject(i);
            AppNotificationInfo notification = new AppNotificationInfo();
            // getString also accepts a JSON number, so both 7 and "7" become 7.
            notification.number = Integer.parseInt(jsonNotification.getString(JSON_TAG_NUMBER));

            if (jsonNotification.has(JSON_TAG_VERSION_FROM)) {
              notification.versionFrom = jsonNotification.getString(JSON_TAG_VERSION_FROM);
            }
            if (jsonNotification.has(JSON_TAG_VERSION_TO)) {
              notification.versionTo = jsonNotification.getString(JSON_TAG_VERSION_TO);
            }
            SimpleDateFormat format = new SimpleDateFormat(ISO601_FORMAT);
            // Both terms are required; a missing or malformed one throws and skips this entry.
            notification.termFrom = format.parse(jsonNotification.getString(JSON_TAG_TERM_FROM));
            notification.termTo = format.parse(jsonNotification.getString(JSON_TAG_TERM_TO));
            JSONArray jsonData = jsonNotification.getJSONArray(JSON_TAG_DATA);
            int dataLength = jsonData.length();
            // Each data item becomes a property keyed by its name; a repeated name overwrites the
            // earlier value.
            for (int j = 0; j < dataLength; j++) {
              JSONObject jsonDataItem = jsonData.getJSONObject(j);
              String key = jsonDataItem.getString(JSON_TAG_NAME);
              String value = jsonDataItem.getString(JSON_TAG_VALUE);
              notification.setProperty(key, value);
            }

            if (jsonNotification.has(JSON_TAG_LOCALE)) {
              notification.locale = jsonNotification.getString(JSON_TAG_LOCALE);
            }
            notificationInfoList.add(notification);
          } catch(Exception e){
            if (ConfigUtil.isDebug()) {
              Log.w("r2core", e);
            }
          }
        }
      }
    } else {
      if (ConfigUtil.isDebug()) {
        Log.d("r2core", content);
      }
    }
  }

  /**
   * Takes the base address from the R2_SDS_SERVER_URL meta-data of the application entry. It falls
   * back to the built-in address when there is no meta-data or no such key, then appends
   * "application/" to the path. Throws NameNotFoundException if appId is not installed.
   */
  private static String getContentAsJSON(final PackageManager pm,
                                         final String appId,
                                         final String appVersion,
                                         final String osVersion,
                                         final String localeString,
                                         final String deviceId) throws NameNotFoundException,IOException, R2SystemException {

    ApplicationInfo appInfo = pm.getApplicationInfo(appId, PackageManager.GET_META_DATA);
    String address = appInfo.metaData == null ? null : appInfo.metaData.getString("R2_SDS_SERVER_URL");
    if (ConfigUtil.isDebug()) {
      Log.d("r2core", "address:" + address);
    }
    if (address == null) {
      address = "https://api.example/sds-api";
    }
    Uri uri = Uri.parse(address);
    uri = Uri.withAppendedPath(uri, "application/");

    // The key embeds the current time, so each request carries a different value.
    final String appKey = ReportUtil.createAppKey(appId);

    // Query parameters carry the app id, local version, key, SDK level, locale, device id and
    // fixed API and SDK version strings.
    final String url = UrlBuilderUtil.build(uri.toString())
        .append(ReportUtil.SDS_APP_ID, appId)
        .append(ReportUtil.SDS_VERSION_NAME, appVersion)
        .append(ReportUtil.SDS_APP_KEY, appKey)
        .append(ReportUtil.SDS_OS_VERSION, osVersion)
        .append("locale", localeString)
        .append(ReportUtil.SDS_DEVICE_ID, deviceId)
        .append(ReportUtil.API_VERSION, "1.0")
        .append(ReportUtil.SDK_VERSION, "1.0.22")
        .toUrlString();

    final Request request = createRequest(url);
    final Response response = send(request);

    // The body is read in full whatever the HTTP status; updateNotificationInfoSet decides from
    // its content.
    return response.body().string();
  }

  /**
   * Plain GET whose only added header is content-type.
   */
  private static Request createRequest(String url) {
    final Request.Builder builder = new Request.Builder().url(url).get();
    builder.addHeader("content-type", "application/json");
    return builder.build();
  }

  /**
   * Blocking call with a 30 s read timeout, so it must run off the main thread, as it does from
   * doInBackground. A new client is built on each call, and response headers are logged only in
   * debug builds.
   */
  private static Response send(final Request request) throws IOException {
    if (ConfigUtil.isDebug()) {
      Log.d("r2core", "送信先: " + request.url().toString());
    }
    OkHttpClient client = new OkHttpClient();
    final Response response = client.newBuilder()
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
        .newCall(request)
        .execute();
    if (ConfigUtil.isDebug()) {
      Log.d("r2core", "レスポンスを受信しました。");
      Headers headers = response.headers();
      for (int i = 0, size = headers.size(); i < size; i++) {
        Log.d("r2core", "レスポンスヘッダ : " + headers.name(i) + "=" + headers.value(i));
      }
    }
    return response;
  }

  /**
   * Returns the installed versionName, which is null if the manifest sets none; compareVersion
   * then yields -1 and no version entry is kept.
   */
  private static String getLocalVersion(final PackageManager pm, final String appId) throws NameNotFoundException {
    final PackageInfo pkgInfo = pm.getPackageInfo(appId, PackageManager.GET_META_DATA);
    final String version = pkgInfo.versionName;
    if (ConfigUtil.isDebug()) {
      Log.d("r2core", appId);
    }
    return version;
  }

  /**
   * アプリの起動を確認するためのインターバルを設定します。
   * @param interval ミリセコンド単位のインターバル
   */
  public static void setCheckInterval(long interval) {
    sCheckInterval = interval;
  }

  /**
   * 意図しないアプリ終了の判定時間を設定します。
   * @param time ミリセコンド単位のインターバル
   */
  public static void setKillAppTimeLimit(long time) {
    sKillAppTimeLimit = time;
  }

  /**
   * 強制的にアプリ起動時の送信を行います。
   */
  public static void clearCheckTimeStamp() {
    sCheckTimestamp = 0;
  }

  /**
   * アプリアップデートのためにSDSへ送信する際のLocaleを明示的に変更します。
   * 何も変更しない場合は、アプリの利用しているデバイスロケールを使用します。
   */
  public static synchronized void setLocale(Locale locale) {
    sLocale = locale;
  }

  /**
   * Returns the locale from setLocale if one was set, otherwise the current configuration locale.
   * It shares the class lock with setLocale.
   */
  public static synchronized Locale getLocale(Context context) {
    Locale locale = null;
    if (sLocale != null) {
      locale = sLocale;
    } else {
      locale = context.getResources().getConfiguration().locale;
    }
    return locale;
  }

  /**
   * 通知を受け取るためのリスナー
   */
  public interface OnNotificationListener {
    /**
     * アプリアップデートの確認のあとに受け取る通知
     * @param versionInfoList バージョン情報（SDS APIでサーバから入手した情報）
     * @param notificationInfoList 通知情報（SDS APIでサーバから入手した情報）
     */
    void onNotify(
        List<AppVersionInfo> versionInfoList,
        List<AppNotificationInfo> notificationInfoList);
  }

  /**
   * アプリアップデートの確認に失敗したあとに呼ばれるリスナー
   */
  public interface OnCallAfterNotificationListener {
    /**
     * Called from onPostExecute when sCheckTimestamp is 0 after the task, which covers a failed
     * fetch and also a clearCheckTimeStamp call made meanwhile.
     */
    void onCallAfterNotification();
  }

  /**
   * アプリのバージョンアップ情報
   */
  public static class AppVersionInfo {
    /**
     * Filled from one version entry: version from app_version, versionUpCd and message from
     * versionup_cd and versionup_message, and locale only when present.
     */
    public String message;
    public String version;
    public String versionUpCd;
    public String locale;

    /**
     * Codes are strings because the parser stores versionup_cd with getString.
     */
    public static final String  NORMAL_UPGRADE = "1";
    public static final String  FORCE_UPGRADE = "2";
    @Deprecated
    public static final String  PROMOTING_UPGRADE = "3";
    public static final String  STOP_SERVICE = "9";
    public static final String  CUSTOM_A = "3";
    public static final String  CUSTOM_B = "4";
    public static final String  CUSTOM_C = "5";
    @Override
    public String toString() {
      return "AppVersionInfo [message=" + message + ", version=" + version
          + ", versionUpCd=" + versionUpCd + ", locale=" + locale + "]";
    }
  }

  /**
   * SDSに設定されたアプリの通知情報
   */
  public static class AppNotificationInfo {
    /**
     * number is always set; the version range and locale stay null when the entry omits them.
     */
    public int number;
    public String versionFrom;
    public String versionTo;
    public Date termFrom;
    public Date termTo;
    public String locale;
    /**
     * Holds the name/value pairs from the entry's data array; only code in this package can add to
     * it, and getProperty returns null for an absent name.
     */
    private final HashMap<String, String> propertyMap = new HashMap<String, String>();
    void setProperty(String key, String value) {
      this.propertyMap.put(key, value);
    }
    public String getProperty(String key) {
      return this.propertyMap.get(key);
    }
    @Override
    public String toString() {
      return "AppNotificationInfo [termTo=" + termTo + ", termFrom=" + termFrom
          + ", versionTo=" + versionTo + ", versionFrom=" + versionFrom
          + ", number=" + number + ", propertyMap=" + propertyMap + ", locale=" + locale
          + "]";
    }
  }

  /**
   * Does the fetch in doInBackground and always returns null; check() creates it with Void for all
   * three type parameters.
   */
  private static class SendTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> {
    private final Context mContext;
    private final OnNotificationListener mListener;
    /**
     * Set in onPreExecute, before the background work starts, and only read afterwards.
     */
    private String mLocaleString;
    private final OnCallAfterNotificationListener mAfterListener;

    SendTask(Context context, OnNotificationListener listener, OnCallAfterNotificationListener afterNotificationListener) {
      mContext = context;
      mListener = listener;
      mAfterListener = afterNotificationListener;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Captured as its toString form, for example "en_US", which is sent as the locale parameter.
      mLocaleString = NotificationUtil.getLocale(mContext).toString();
    }

    @Override
    protected Result doInBackground(Params... params) {
      try {
        PackageManager pm = mContext.getPackageManager();
        String applicationId = mContext.getPackageName();
        String appVersion = getLocalVersion(pm, applicationId);
        int osVersion = Build.VERSION.SDK_INT;
        final List<AppVersionInfo> versionInfoList = new ArrayList<AppVersionInfo>();
        final List<AppNotificationInfo> notificationInfoList = new ArrayList<AppNotificationInfo>();
        // The lists start empty, so after a blank reply or an unexpected shape the listener still
        // receives two empty lists.
        updateNotificationInfoSet(pm, applicationId, appVersion, osVersion, mLocaleString,
            versionInfoList, notificationInfoList, IdUtil.getUUID(mContext));
        if (ConfigUtil.isDebug()) {
          Log.d("r2core", "versionInfoList:" + versionInfoList);
          Log.d("r2core", "notificationInfoList:" + notificationInfoList);
        }
        // The listener runs on the main thread through a Handler rather than in onPostExecute,
        // after this thread has finished writing the lists.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            try {
              if (mListener != null) {
                mListener.onNotify(versionInfoList, notificationInfoList);
              }
            } catch (Exception e) {
              if (ConfigUtil.isDebug()) {
                Log.d("r2core", e.getMessage(), e);
              }
              // Resolve Errors that occur when Listener is executing
              // Returns the interval to zero
              sCheckTimestamp = 0;
            }
          }
        });
      } catch (Exception e) {
        if (ConfigUtil.isDebug()) {
          Log.d("r2core", "Failed to send data.", e);
        }
        // Resolve Transmission error
        // Returns the interval to zero
        sCheckTimestamp = 0;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Result result) {
      super.onPostExecute(result);
      // A zero stamp means the check failed or was cleared, so only then is the after-listener
      // told; a successful run does not call it.
      if (sCheckTimestamp == 0 && mAfterListener != null) {
        mAfterListener.onCallAfterNotification();
      }
    }
  }
  
}
