/*
 * A GraphActivity subclass that adds no behaviour; its onCreate passes the saved state straight to
 * the base class.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.os.Bundle;

/**
 * 横画面アクティビティ
 */
public class GraphActivityLandscape extends GraphActivity{

    /**
     *
     * 横画面用アクティビティを生成する。
     * ・基底クラス(GraphActivity)の処理に委譲する。
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
