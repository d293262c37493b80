/*
 * Posts a map of report fields as an HTTP form to a given address and deletes an associated file
 * on success. send() adds a time-based appKey from createAppKey, createRequest turns the map into
 * a form body, and sendToSDS makes a blocking call that throws on a non-success status. send()
 * catches every exception, so callers see no result or error beyond debug logs. NotificationUtil
 * uses createAppKey for its own requests too.
 */
package calvizo.sds.util;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;

/**
 * SDSへのレポート送信に関するユーティリティです。
 */
public final class ReportUtil {
  //--------------------------------------------
  //送信パラメータのキー
  /**
   * apiVersion
   */
  public static final String  API_VERSION = "apiVersion";

  /**
   * deviceId
   */
  public static final String  DEVICE_ID = "deviceId";

  /**
   * sdkVersion
   */
  public static final String  SDK_VERSION = "sdkVersion";

  /**
   * appIdText
   */
  public static final String  SDS_APP_ID = "appIdText";
  /**
   * versionName
   */
  public static final String  SDS_VERSION_NAME = "versionName";
  /**
   * versionCode
   */
  public static final String  SDS_VERSION_CODE = "versionCode";
  /**
   * appKey
   */
  public static final String  SDS_APP_KEY = "appKey";
  /**
   * osVersion
   */
  public static final String  SDS_OS_VERSION = "osVersion";
  /**
   * osReleaseVersion
   */
  public static final String  SDS_OS_RELEASE_VERSION = "osReleaseVersion";
  /**
   * vmVersion
   */
  public static final String  SDS_VM_VERSION = "vmVersion";
  /**
   * modelName
   */
  public static final String  SDS_MODEL_NAME = "modelName";
  /**
   * deviceName
   */
  public static final String  SDS_DEVICE_NAME = "deviceName";
  /**
   * deviceId
   */
  public static final String  SDS_DEVICE_ID = "deviceId";
  /**
   * stackTrace
   */
  public static final String  SDS_STACKTRACE = "stackTrace";
  /**
   * errorName
   */
  public static final String  SDS_ERROR_NAME = "errorName";
  /**
   * errorLocation
   */
  public static final String  SDS_ERROR_LOCATION = "errorLocation";
  /**
   * exceptionType
   */
  public static final String  SDS_EXCEPTION_TYPE = "exceptionType";

  /**
   * rate
   */
  public static final String  SDS_RATE = "rate";

  /**
   * date
   */
  public static final String SDS_DATE = "date";

  /**
   * opinionInfo
   */
  public static final String  SDS_OPINION_INFO = "opinionInfo";

  //--------------------------------------------
  // Exception type
  /** 未Catchのアプリクラッシュ */
  public static final String  SDS_EXCEPTION_TYPE_CRASH = "0";
  /** Catch済みの例外 */
  public static final String  SDS_EXCEPTION_TYPE_CAUGHT = "1";

  /**
   * Separates the timestamp from the app id in the appKey source text.
   */
  private static final String KEY_SEPARATOR = "\n";

  /**
   * Line break after each field in the debug listing of sent parameters.
   */
  private static final String BR = System.getProperty("line.separator");

  private ReportUtil() {
  }

  /**
   * SDSにpropertiesの内容を送信します。
   * @param address 送信先のURL
   * @param properties 送信するレポートデータ
   */
  public static void send(final String address, Map<String, String> properties) {
    send(address, properties, null);
  }

  /**
   * SDSにpropertiesの内容を送信後、fileを削除します。
   * @param address 送信先のURL
   * @param properties 送信するレポートデータ
   * @param file 送信後に削除されるファイル
   */
  public static void send(final String address,
      Map<String, String> properties, File file) {
    try {
      // A blank or missing appIdText ends the send quietly and the file is kept. The map must
      // accept put, since appKey is written into the caller's map.
      String appId = properties.get(SDS_APP_ID);
      if (StringUtil.isBlank(appId)) {
        return;
      }

      String appkey = createAppKey(appId);
      properties.put(SDS_APP_KEY, appkey);

      // Blocks until the server replies or the 30 s read timeout fails the call; any exception
      // skips the deletion below and is only logged.
      final byte[] rawResult = sendToSDS(ReportUtil.createRequest(address, properties));

      // The file is deleted only after sendToSDS returns without an exception, which happens only
      // for a successful HTTP status code.
      if (file != null && file.exists()) {
        if (!file.delete()) {
          if (ConfigUtil.isDebug()) {
            Log.w("r2core", "Failed to delete " + file.getAbsolutePath());
          }
        }
      }
      if (ConfigUtil.isDebug()) {
        // Decodes the reply with the platform default charset, only for the debug log.
        final String result = new String(rawResult);
        Log.d("r2core", "response: " + result);
      }
    } catch (Exception e) {
      if (ConfigUtil.isDebug()) {
        Log.d("r2core", "Failed to send a report.", e);
      }
    }
  }

  /**
   * Each entry becomes one form field in the map's iteration order; the same pairs are joined as
   * "key: value" lines for the debug log.
   */
  private static Request createRequest(String address, Map<String, String> properties) {
    final FormBody.Builder formBuilder = new FormBody.Builder();
    final StringBuilder sb = new StringBuilder();
    for(Map.Entry<String, String> entry : properties.entrySet()) {
      formBuilder.add(entry.getKey(), entry.getValue());
      sb.append(entry.getKey()).append(": ").append(entry.getValue()).append(BR);
    }
    if (ConfigUtil.isDebug()) {
      Log.e("r2core", "Send the following params to " + address);
      Log.e("r2core", sb.toString());
    }
    final RequestBody formData = formBuilder.build();
    final Request.Builder builder = new Request.Builder().url(address).post(formData);
    builder.addHeader("content-type", "application/json");
    return builder.build();
  }

  /**
   * Returns the raw body for a 2xx code; otherwise closes the body and throws IOException naming
   * the code, such as "Unexpected response code: 500".
   */
  private static byte[] sendToSDS(final Request request) throws IOException {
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
    if (!response.isSuccessful()) {
      response.body().close();
      throw new IOException("Unexpected response code: " + response.code());
    }
    // Returns the raw body bytes for a successful HTTP status code.
    return response.body().bytes();
  }

  /**
   * Request parameter appKeyの作成
   */
  public static String createAppKey(final String appId) throws R2SystemException {
    // Returns Base64 without line breaks of the current time in milliseconds, a newline and the
    // app id; appId "a.b" at 1000 ms encodes the text "1000\na.b".
    try {
      final String source = System.currentTimeMillis() + KEY_SEPARATOR + appId;
      final byte[] data = source.getBytes("UTF-8");
      return Base64.encodeToString(data, Base64.NO_WRAP);
    } catch (UnsupportedEncodingException cause) {
      throw new R2SystemException(cause);
    }
  }

  public static String getVmVersion() {
    // Returns the java.vm.version system property, which can be null.
    return System.getProperty("java.vm.version");
  }

}
