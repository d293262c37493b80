/*
 * Holds one feedback submission: a rating, the opinion text and free-form extra items given at
 * construction, plus app and device values filled in later by addSystemValues. toParam flattens
 * these into ordered name/value pairs, which FeedbackSendingTask posts as a form. Because the
 * class is Serializable, the map passed in must be a serializable implementation for serialization
 * to succeed.
 */
package calvizo.sds.ws.dto.feedback;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvizo.core.util.StringUtil;

/**
 * ご意見収集機能のリクエストパラメータDTO
 *
 */
public class FeedbackRequestDto implements Serializable {

    /**
     * 追加情報のパラメータ名フォーマット
     */
    private static final String SDS_EX_ITEM_KEY_FORMAT = "exItems(%s)";

    /**
     * Serialized instances can be read back only while this value and the field layout stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 評価 */
    private final Integer mRate;

    /** 意見情報 */
    private final String mOpinionInfo;

    /** 追加情報 */
    private final Map<String, String> mExItems;

    /** アプリキー：配信側で付与 */
    private String mAppKey;

    /** アプリID：配信側で付与 */
    private String mAppIdText;

    /** バージョン名：配信側で付与 */
    private String mVersionName;

    /** 端末ID：配信側で付与 */
    private String mDeviceId;

    /** OSバージョン：配信側で付与 */
    private String mOsVersion;

    /** 端末名：配信側で付与 */
    private String mDeviceName;

    /** 機種名：配信側で付与 */
    private String mModelName;

    /**
     * The map is stored as given, not copied, and rate may be null.
     */
    public FeedbackRequestDto(String opinionInfo, Integer rate, Map<String, String> exItems) {
        mOpinionInfo = opinionInfo;
        mRate = rate;
        mExItems = exItems;
    }

    /**
     * 配信サーバ側で入力された情報を追加する。
     *
     * @param appKey アプリキー
     * @param appIdText アプリID
     * @param versionName バージョン名
     * @param deviceId 端末ID
     * @param osVersion OSバージョン
     * @param deviceName 端末名
     * @param modelName 機種名
     */
    public void addSystemValues(String appKey, String appIdText, String versionName, String deviceId, String osVersion, String deviceName, String modelName) {
        // Call this before toParam; otherwise the seven system pairs are emitted with null values.
        mAppKey = appKey;
        mAppIdText = appIdText;
        mVersionName = versionName;
        mDeviceId = deviceId;
        mOsVersion = osVersion;
        mDeviceName = deviceName;
        mModelName = modelName;
    }

    /**
     * フィールド情報をパラメータに詰め替える
     *
     * @return パラメータ
     */
    public List<Pair<String, String>> toParam() {
        List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();
        // A null rate leaves out the "rate" pair entirely, while "opinionInfo" is always added,
        // even when it is null.
        if (mRate != null) {
            ret.add(new Pair<String, String>("rate", mRate.toString()));
        }
        ret.add(new Pair<String, String>("opinionInfo", mOpinionInfo));
        if (mExItems != null) {
            // Pairs follow the map's iteration order; a key "color" is sent as "exItems(color)".
            for (String key : mExItems.keySet()) {
                String value = mExItems.get(key);
                // Null or empty values are sent as "" rather than dropped.
                if (StringUtil.isEmpty(value)) {
                    value = "";
                }
                ret.add(new Pair<String, String>(String.format(SDS_EX_ITEM_KEY_FORMAT, key), value));
            }
        }
        // The system values always come last, after the extra items.
        ret.add(new Pair<String, String>("appKey", mAppKey));
        ret.add(new Pair<String, String>("appIdText", mAppIdText));
        ret.add(new Pair<String, String>("versionName", mVersionName));
        ret.add(new Pair<String, String>("deviceId", mDeviceId));
        ret.add(new Pair<String, String>("osVersion", mOsVersion));
        ret.add(new Pair<String, String>("deviceName", mDeviceName));
        ret.add(new Pair<String, String>("modelName", mModelName));
        return ret;
    }

}
