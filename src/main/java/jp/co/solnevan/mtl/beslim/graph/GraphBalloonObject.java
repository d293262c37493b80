/*
 * Holds a computed balloon position, -1 until set, and flags for each clipped edge.
 */
package jp.co.solnevan.mtl.beslim.graph;

/**
 * グラフ画面ポップアップ共通エンティティクラス
 */
public class GraphBalloonObject {

	int x = -1;
	int y = -1;
	String dateText;
	String weightText;
	boolean isLeftClipping = false;
	boolean isTopClipping = false;
	boolean isRightClipping = false;
	boolean isDownClipping = false;

}
