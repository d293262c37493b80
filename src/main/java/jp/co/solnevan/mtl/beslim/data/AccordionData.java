/*
 * Holds the three view references of one accordion entry: the header row, the content block and
 * the opener.
 */
package jp.co.solnevan.mtl.beslim.data;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AccordionData {
    public RelativeLayout prev;
    public LinearLayout content;
    public RelativeLayout open;

    public AccordionData(){}
    /**
     * Copies the references, not the views, so both objects point at the same widgets.
     */
    public AccordionData(AccordionLayout viewList){
        this.prev = viewList.prev;
        this.content = viewList.content;
        this.open = viewList.open;
    }
}
