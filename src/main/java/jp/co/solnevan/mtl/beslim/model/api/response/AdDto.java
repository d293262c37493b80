/*
 * One ad entry: type is compared against the three AD_TYPE constants, and original_ad holds the
 * ad's own content.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

/**
 * 広告コンテンツ
 */
public class AdDto {

    public static final String AD_TYPE_APP_INSTALL = "app_install";
    public static final String AD_TYPE_IMP_CLICK = "imp_click";
    public static final String AD_TYPE_FAN = "fan";

    // type
    public String type;

    // 独自広告データ
    public OriginalAdDto original_ad;
}
