/*
 * Runs GraphActivity's behaviour under its own activity class; onCreate only forwards to the
 * parent, so all layout and data handling come from GraphActivity.
 */
package jp.co.solnevan.mtl.beslim.graph;

import android.os.Bundle;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//		GraphActivityを継承して横モードで実現
//
///////////////////////////////////////////////////////////////////////////////////////////////////

public class GraphLandscapeActivity extends GraphActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
