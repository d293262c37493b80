/*
 * Holds fixed values shared across the SDK: the API and SDK versions posted with reports, the
 * meta-data key and default server base read by the exception handler, preference names, and JSON
 * content-type settings.
 */
package calvizo.sds;

import okhttp3.MediaType;

/**
 * SDS SDKの定数を管理するクラスです。
 *
 */
public class R2SDSConstants {

    public static final String API_VERSION = "1.0";

    public static final String SDK_VERSION = "1.0.22";

    public static final String DEFAULT_SERVER_URL = "https://dev.crashreport.example/sds-api";

    public static final String META_SDS_SERVER_URL_KEY = "R2_SDS_SERVER_URL";

    public static final String PREF_KEY_SDS_TERMINATION_TIME = "sds_termination_time";

    public static final String PREFS_NAME_SDS = "sds";

    public static final String CONTENT_TYPE_HEADER = "content-type";

    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Media type for JSON request bodies, with UTF-8 encoding.
     */
    public static final MediaType REQUEST_ENC = MediaType.parse(CONTENT_TYPE_JSON + "; charset=utf-8");

    /**
     * Protected, so that only subclasses and this package can create instances.
     */
    protected R2SDSConstants() {
    }
}
