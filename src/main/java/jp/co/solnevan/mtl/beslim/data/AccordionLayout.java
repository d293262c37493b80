/*
 * Plain holder for the prev, content and open views of one accordion entry.
 */
package jp.co.solnevan.mtl.beslim.data;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AccordionLayout {
    public RelativeLayout prev;
    public LinearLayout content;
    public RelativeLayout open;
}
