/*
 * Carries a first and a last date string, with no logic.
 */
package jp.co.solnevan.mtl.beslim.graph;

/**
 * グラフフッター日付文字クラス
 */
public class GraphFooterDateStrings {
    public String firstDateString;
    public String lastDateString;
}
