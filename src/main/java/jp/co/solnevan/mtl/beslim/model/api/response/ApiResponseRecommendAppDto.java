/*
 * Parsed recommended-apps payload: an update stamp string and the list of RecommendAppDto entries.
 */
package jp.co.solnevan.mtl.beslim.model.api.response;

import java.util.ArrayList;

/**
 * APIおすすめアプリ情報取得応答データ
 */

public class ApiResponseRecommendAppDto extends ApiResponseDto {

    public String update_date;

    public ArrayList<RecommendAppDto> apps;
}
