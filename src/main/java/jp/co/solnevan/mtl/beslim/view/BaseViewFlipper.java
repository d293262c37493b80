/*
 * ViewFlipper subclass that only passes both standard constructors through to the superclass.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper基底クラス
 */
public class BaseViewFlipper extends ViewFlipper {

    public BaseViewFlipper(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from XML with attributes.
     */
    public BaseViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
