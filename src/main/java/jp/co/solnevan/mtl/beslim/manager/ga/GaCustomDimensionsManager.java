/*
 * Each of the three static methods takes the application context of the given context and calls
 * Store loaders: settingScreen for color, inputScreen for six input-item settings, and customUnit
 * for the fat and muscle units.
 */
package jp.co.solnevan.mtl.beslim.manager.ga;

import android.content.Context;

import jp.co.solnevan.mtl.beslim.data.Store;

/**
 * カスタムディメンション用情報クラス
 */
public class GaCustomDimensionsManager {

    public static void settingScreen(Context context) {
        Context appContext = context.getApplicationContext();

        // 色
        Store.loadSettingColor(appContext);
    }

    public static void inputScreen(Context context) {
        Context appContext = context.getApplicationContext();
        Store.loadSettingBMI(appContext);
        Store.loadSettingFat(appContext);
        Store.loadSettingMuscle(appContext);
        Store.loadSettingWaist(appContext);
        Store.loadSettingStamp(appContext);
        Store.loadSettingMemo(appContext);
    }

    public static void customUnit(Context context) {
        Context appContext = context.getApplicationContext();
        // If loadFatUnit or loadMuscleUnit returns null, the equals call that follows throws
        // NullPointerException.
        String fatUnit = Store.loadFatUnit(appContext);
        fatUnit.equals("percent");
        String muscleUnit = Store.loadMuscleUnit(appContext);
        muscleUnit.equals("percent");
    }

}
