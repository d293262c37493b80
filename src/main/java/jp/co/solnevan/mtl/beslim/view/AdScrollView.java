/*
 * Horizontal carousel of native ad views that snaps to one child after each drag. Ad views are
 * added into a ViewGroup found by resource-id name and also kept in adViewList in the same order.
 * A touch listener records where a drag starts. When the gesture ends, adjustScroll finds the
 * first visible child whose left edge lies inside the view and smooth-scrolls to it or to the one
 * before. It then updates focusIndex and reports a changed index to the ScrollListener. An
 * optional placementId is read from the layout attributes at construction.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class AdScrollView extends HorizontalScrollView{
    /** 配置されている段組みAdViewリスト */
    private ArrayList<BaseNativeAdView> adViewList = 
            new ArrayList<BaseNativeAdView>();
    /**
     * Resource-id name of the child ViewGroup that the inflated layout must contain; addAdView and
     * adjustScroll look it up on each call and cast it to ViewGroup.
     */
    public static final String RES_ID_NAME_AD_CONTAINER = "ad_container";
    private static final String ATTRIBUTE_PLACEMENT_ID = "placementId";
    private String placementId;
    
    private ScrollListener listener;
    /**
     * Index, among visible children, of the last snap target; it stays 0 until a snap happens and
     * is never set negative.
     */
    private int focusIndex = 0;
    /**
     * Pixel offset subtracted from every snap position. On left swipes it is also taken off a
     * child's left edge before testing whether that edge is inside the view.
     */
    public int adjustScrollPaddingPx = 0;
    
    public ArrayList<BaseNativeAdView> getAdViewList() {
        return adViewList;
    }
    
    public void setScrollListener(ScrollListener listener){
        this.listener = listener;
    }
    
    public interface ScrollListener{
        void onFocusChanged(int before, int after);
    }
    
    /**
     * Resolves an id by name in the app package; getIdentifier yields 0 when no such id exists.
     */
    public int getResId(String resIdName){
        return getResources().getIdentifier(
                resIdName, "id", getContext().getPackageName());
    }
    
    protected String getPlacementId(AttributeSet attrs){
        if(attrs == null){
            return null;
        }else{
            String placementId =
                    attrs.getAttributeValue(null, ATTRIBUTE_PLACEMENT_ID);
            if(placementId != null && placementId.startsWith("@string/")){
                int placementIdRef =
                        getResources().getIdentifier(placementId.substring(8),
                                "string", getContext().getPackageName());
                placementId = getResources().getString(placementIdRef);
            }
            return placementId;
        }
    }
    
    public AdScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    public AdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    /**
     * Inflates the given layout as this view's children; placementId stays null because no
     * attributes are passed.
     */
    public AdScrollView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this);
        init(null);
    }
    
    private void init(AttributeSet attrs){
        placementId = getPlacementId(attrs);
        setOnTouchListener();
    }
    
    public String getPlacementId(){
        return placementId;
    }
    
    /**
     * The cast and addView act on whatever the container lookup returns, so the layout must
     * provide that container before any ad is added.
     */
    public void addAdView(BaseNativeAdView adView){
        ((ViewGroup) findViewById(getResId(RES_ID_NAME_AD_CONTAINER)))
                .addView(adView);
        adViewList.add(adView);
    }
    /**
     * Drag start x in view coordinates; 0 means no start has been recorded yet.
     */
    private float touchX;
    private void setOnTouchListener(){
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning false lets the scroll view handle the down event and scroll normally.
                if(action == MotionEvent.ACTION_DOWN){
                    touchX = event.getX();
                    return false;
                }
                if(MotionEvent.ACTION_MOVE == action){
                    // If the down event was not seen here, the first move stands in as the start
                    // point.
                    if(0 == touchX){
                        touchX = event.getX();
                    }
                }else if(MotionEvent.ACTION_CANCEL == action
                        || MotionEvent.ACTION_UP == action
                        || MotionEvent.ACTION_OUTSIDE == action){
                    int before = focusIndex;
                    // A finger ending left of its start means the content was pushed left, toward
                    // later children.
                    boolean left = event.getX() < touchX;
                    // Cleared so that the next gesture records a fresh start.
                    touchX = 0;
                    if(adjustScroll(left)){
                        if(listener != null && before != focusIndex){
                            listener.onFocusChanged(before, focusIndex);
                        }
                        // Consuming the ending event keeps the scroll view from handling it after
                        // the snap has been started.
                        return true;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Returns true when a snap target was found; invisible children are skipped and do not count
     * toward the index. Example: children are 300 px wide and the padding is 20. On a left swipe
     * the first visible child whose shifted edge is inside is index 1, so the view scrolls to
     * 1*300-20 = 280 and focus becomes 1. On a right swipe currentIdx starts at -1, so the same
     * child gives 0*300-20 = -20, the previous child, and focus 0.
     */
    private boolean adjustScroll(boolean left){
        int currentIdx = left ? 0 : -1;
        ViewGroup adContainer = (ViewGroup) findViewById(
                getResId(RES_ID_NAME_AD_CONTAINER));
        int cnt = adContainer.getChildCount();
        for(int i=0; i<cnt; i++){
            View v = adContainer.getChildAt(i);
            if(v.getVisibility() == View.VISIBLE){
                if(isBumpObjLeftTop(this, v,
                        left ? adjustScrollPaddingPx : 0)){
                    // Uses the width of the matched child for every step, so all children are
                    // taken as equally wide.
                    int scrollX = (currentIdx*v.getWidth())
                            -adjustScrollPaddingPx;
                    smoothScrollTo(scrollX, 0);
                    // A match on the very first visible child during a right swipe gives -1, so
                    // focus is held at 0.
                    if(currentIdx < 0){
                        focusIndex = 0;
                    }else{
                        focusIndex = currentIdx;
                    }
                    return true;
                }
                currentIdx++;
            }
        }
        return false;
    }
    
    /**
     * True when buttom's left edge, minus padding, lies strictly between base's left and right
     * edges in window coordinates. Example: base at x 0 with width 1080 and a child at 500 with
     * padding 20 gives 480, which is inside, so true. A child at exactly 0 fails because the
     * bounds are exclusive. Null or non-visible views give false.
     */
    private boolean isBumpObjLeftTop(View base,View buttom,int padding){
        if(base==null || buttom==null
                || base.getVisibility() != View.VISIBLE
                || buttom.getVisibility() != View.VISIBLE){
            return false;
        }
        
        int positionBase[] = new int[2];
        int positionTop[] = new int[2];
        boolean result = false;
        
        base.getLocationInWindow(positionBase);
        buttom.getLocationInWindow(positionTop);
        
        int left = positionTop[0] - padding;
        
        if( positionBase[0] < left && left < (positionBase[0]+base.getWidth())){
            result = true;
        }
        
        return result;
    }
}
