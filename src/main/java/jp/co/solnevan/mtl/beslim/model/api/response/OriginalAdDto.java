/*
 * Server-provided ad content: display texts, links, image data and an optional start and end time,
 * plus isValidDate to check whether a given instant lies inside that window.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 独自広告データ
 */
public class OriginalAdDto {

    // アイコン状態
    public static final int ICON_STATUS_NORMAL = 1;
    public static final int ICON_STATUS_NEW = 2;

    // 広告タイトル
    public String title;

    // 広告説明文
    public String description;

    // ボタンテキスト
    public String button_text;

    // 遷移先URL
    public String link_url;

    // アイコン(通常)
    public String icon_url;

    // URLスキーム
    public String url_scheme;

    // パッケージ名
    public String package_name;

    // 起動用URL
    public String app_install_url;

    // ストアURL
    public String store_url;

    // 画像
    public Image image;

    // 広告ID
    public Long ad_id;

    // 広告開始日
    public String start_date;

    // 広告終了日
    public String end_date;

    // アイコンステータス
    public Integer icon_status;

    // 新アイコンURL
    public String new_icon_url;

    public static class Image {

        // 画像URL
        public String url;

        // 画像の横幅
        public int width;

        // 画像の縦幅
        public int height;
    }

    public boolean isValidDate(long timeMillis) {
        try {
            Date start = getDate(start_date);
            Date end = getDate(end_date);
            // Both bounds are exclusive, so a timeMillis equal to start or end is rejected. A
            // missing bound leaves that side open, so with both empty any time passes.
            if(start == null || start.getTime() < timeMillis) {
                if(end == null || timeMillis < end.getTime()) {
                    return true;
                }
            }
        } catch (ParseException e) {
        }
        // An unparsable start or end also ends here, so a malformed date hides the ad at every
        // time.
        return false;
    }

    private Date getDate(String strDate) throws ParseException {
        if(strDate == null || strDate.length() == 0) {
            return null;
        }
        // Parsed with pattern yyyy-MM-dd HH:mm:ss in the device's default locale and time zone;
        // null or empty text means no bound.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = sdf.parse(strDate);
        return date;
    }
}
