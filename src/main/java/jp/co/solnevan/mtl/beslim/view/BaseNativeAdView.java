/*
 * Abstract layout base for a native ad; subclasses supply setData and showNativeAd. Its helpers
 * find child views by resource-id name at runtime, so a layout only needs to use the listed id
 * names. A missing id, or a view of the wrong type, is silently skipped. Text goes into TextViews
 * and remote images are loaded into ImageViews with Picasso. ImageLoadTask offers a separate
 * background download that hands a half-size Bitmap to a listener on the UI thread.
 */
package jp.co.solnevan.mtl.beslim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class BaseNativeAdView extends RelativeLayout {
    public static final String RES_ID_NAME_TITLE = "native_ad_title";
    public static final String RES_ID_NAME_BODY = "native_ad_body";
    public static final String RES_ID_NAME_CTA_BUTTON = "native_ad_cta_button";
    public static final String RES_ID_NAME_BUTTON = "native_ad_button";
    public static final String RES_ID_NAME_SOCIAL_CONTEXT =
            "native_ad_socialcontext";
    public static final String RES_ID_NAME_IMAGE = "native_ad_image";
    public static final String RES_ID_NAME_ICON = "native_ad_icon";
    /**
     * Stored for subclasses; this class itself never calls it.
     */
    protected AdViewListener mAdViewListener;
    
    /**
     * Returns 0 when the app package has no id with this name, which the helpers below treat as
     * absent.
     */
    public int getResId(String resIdName){
        return getResources().getIdentifier(
                resIdName, "id", getContext().getPackageName());
    }
    public void setListener(AdViewListener l){
        mAdViewListener = l;
    }
    
    public interface AdViewListener{
        void onAdClicked(BaseNativeAdView adView);
    }
    
    public BaseNativeAdView(Context context, 
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public BaseNativeAdView(Context context, 
            AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Inflates the layout directly into this RelativeLayout.
     */
    public BaseNativeAdView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this);
    }
    
    public abstract void setData(Object adObject);

    public abstract void showNativeAd();
    
    /**
     * Empty hook that subclasses override to release what they hold.
     */
    public void onDestroy(){}
    
    /**
     * A null text leaves the view's current text unchanged rather than clearing it.
     */
    protected void setText(int textViewId, String text){
        if(textViewId == 0){
            return;
        }
        View tv = findViewById(textViewId);
        if(text != null && tv != null && tv instanceof TextView){
            ((TextView) tv).setText(text);
        }
    }
    
    protected ImageView getImageView(int imageViewId){
        if(imageViewId == 0){
            return null;
        }
        View iv = findViewById(imageViewId);
        if(iv != null && iv instanceof ImageView){
            return (ImageView) iv;
        }
        return null;
    }
    
    protected void setTitle(String title){
        setText(getResId(RES_ID_NAME_TITLE), title);
    }
    protected void setImage(String imageUrl){
        ImageView iv = getImageView(getResId(RES_ID_NAME_IMAGE));
        setImageResource(iv, imageUrl);
    }
    
    /**
     * Picasso loads asynchronously and sets the image once it is ready; a null ImageView is
     * skipped.
     */
    protected void setImageResource(ImageView iv, String imageUrl) {
        if (iv != null) {
            Picasso.get().load(imageUrl).into(iv);
        }
    }
    
    protected void setIcon(String imageUrl){
        ImageView iv = getImageView(getResId(RES_ID_NAME_ICON));
        // If the layout has no icon view, there is nothing to hide or load.
        if(iv == null){
            return;
        }
        // Unlike the other setters, this one hides the icon view when no URL is given.
        if(imageUrl == null || imageUrl.length() == 0){
            iv.setVisibility(View.GONE);
        }else{
            setImageResource(iv, imageUrl);
        }
    }
    
    protected void setBody(String body){
        setText(getResId(RES_ID_NAME_BODY), body);
    }
    protected void setButton(String button){
        setText(getResId(RES_ID_NAME_BUTTON), button);
    }
    protected void setSocialContext(String socialContext){
        setText(getResId(RES_ID_NAME_SOCIAL_CONTEXT), socialContext);
    }
    
    /**
     * Unlike setButton, null or empty text makes this button INVISIBLE, which keeps its space in
     * the layout. Non-empty text sets the label and makes the button visible again, so the view
     * can be reused between ads.
     */
    protected void setCtaButton(String socialContext){
        View tv = findViewById(getResId(RES_ID_NAME_CTA_BUTTON));
        if(tv == null){
            return;
        }
        if(socialContext == null || socialContext.length() == 0){
            tv.setVisibility(View.INVISIBLE);
        }else{
            setText(getResId(RES_ID_NAME_CTA_BUTTON), socialContext);
            tv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Downloads one image URL off the UI thread. onPostExecute runs on the UI thread and delivers
     * the Bitmap to the listener, or null on an I/O error or undecodable data.
     */
    public static class ImageLoadTask
            extends AsyncTask<String, Integer, Bitmap> {

        public interface ImageLoadListener{
            public void onFinishLoad(Bitmap bitmap);
        }
        private ImageLoadListener listener;

        public ImageLoadTask(ImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first parameter is used.
            String imageURL = params[0];
            Bitmap bitmap = null;

            try {
                InputStream istream = new URL(imageURL).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // デコードサイズを 1/2に指定
                options.inSampleSize = 2;
                // With a sample size of 2 each dimension is halved, so an 800x600 image decodes to
                // 400x300 and needs a quarter of the memory.
                bitmap = BitmapFactory.decodeStream(istream, null, options);
                istream.close();
            } catch (IOException e) {
                return null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // With no listener the result is dropped.
            if (listener != null) {
                listener.onFinishLoad(result);
            }
        }
    }
    
    /**
     * Runs on the shared thread pool so several downloads proceed in parallel instead of queueing
     * on the default serial executor; a null task is ignored.
     */
    protected <T> void execute(AsyncTask task, T... params) {
        if (task == null) {
            return;
        }
        
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
