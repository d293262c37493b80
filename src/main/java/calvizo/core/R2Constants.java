/*
 * Shared constants: a stream buffer size, the log tag, HTTP method names, MessageDigest algorithm
 * names, a charset name and referrer keys.
 */
package calvizo.core;

public class R2Constants {

    /**
     * Protected, so only subclasses and this package can create instances.
     */
    protected R2Constants() {}

    public static final int BUFFER_SIZE = 8192;
    public static final String LOG_TAG = "r2core";

    /** HTTP */
    public static final String HTTP_GET = "get";
    public static final String HTTP_POST = "post";

    /** DIGEST */
    public static final String MD5 = "MD5";
    public static final String SHA256 = "SHA-256";

    /** CODE */
    public static final String EMPTY_STRING = "";
    public static final String UTF_8 = "UTF-8";

    /** REFERRER */
    public static final String REFERRER = "referrerString";
    public static final String REFERRER_CAMPAIGN_CODE = "campaign";
    public static final String REFERRER_VOS = "vos";

}
