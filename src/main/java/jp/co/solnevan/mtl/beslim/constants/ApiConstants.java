/*
 * Holds fixed JSON endpoint strings in the nested Url class. Only the Japanese and English
 * production URLs are exposed, through static getters, and the other constants stay private.
 */
package jp.co.solnevan.mtl.beslim.constants;

public class ApiConstants {
	
	public static class Url {
    private static final String RECOMMEND_APPS_URL = "https://recommend.example/app2apps/android_app2app_jp2.json";
		private static final String RECOMMEND_APPS_URL_EN = "https://recommend.example/app2apps/android_app2app_en2.json";
		private static final String RECOMMEND_APPS_URL_DEV = "https://recommend.example/app2apps/test/android_app2app_jp2.json";
		private static final String RECOMMEND_APPS_URL_EN_DEV = "https://recommend.example/app2apps/test/android_app2app_en2.json";
	
		/**
		 * Returns the constant as it is, with no choice made by locale or build type.
		 */
		public static String getRecommendAppsUrlJa() {
			return RECOMMEND_APPS_URL;
		}
		public static String getRecommendAppsUrlEn() {
			return RECOMMEND_APPS_URL_EN;
		}
	}
	
}
