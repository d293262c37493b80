/*
 * Callback for a click on a list item, given the clicked view and its position.
 */
package jp.co.solnevan.mtl.beslim.listener;

import android.view.View;

public interface OnRecyclerListener {
    void onRecyclerClicked(View view, int position);
}
