package jp.co.solnevan.mtl.beslim.model.api.response;

import java.util.ArrayList;

/**
 * 広告コンテンツ
 */
public class AdContentsDto {

    // 朝の目覚め
    public ArrayList<AdDto> alarm;

    // Drawer TOP
    public ArrayList<AdDto> drawer;

    // おやすみ
    public ArrayList<AdDto> setoff;

    // パーティクル表示
    public ArrayList<AdDto> wakeup;

    // 全ての広告を表示しない場合
    public boolean ad_off;
}
