/*
 * Shows a web page in a WebView under a colored header, with the page address and header title
 * taken from Intent extras in onCreate. The WebView is only set up when the address extra is
 * non-empty, so webView can stay null, and each later use checks it. The inner WebViewClient shows
 * a progress layout when a page starts and hides it when the page finishes or fails. It also hands
 * links that are not http or https to other apps. The initial zoom fits a fixed-width page to the
 * display width, and the header colors follow a stored color setting.
 */
package jp.co.solnevan.mtl.beslim.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.data.Store;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;

public class FeedbackWebViewActivity extends BaseActivity{

	/**
	 * Intent extra key for the page address; when it is missing or empty, no WebView setup or
	 * loading happens.
	 */
	public static final String WEBVIEW_URL = "webview_url";
	public static final String WEBVIEW_TITLE = "webview_title";

	/**
	 * Page width in pixels that getScale fits to the display width.
	 */
	private final int PIC_WIDTH = 550;
	/**
	 * Stays null when no address extra was supplied, which is why onPause, onBackPressed and the
	 * scaling step check it.
	 */
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		
		final String url = getIntent().getStringExtra(WEBVIEW_URL);
		if(StringUtil.isNotEmpty(url)){
			webView = (WebView)findViewById(R.id.webview);
			WebSettings settings = webView.getSettings();
			// Scripts and DOM storage are switched on before loadUrl so that the first page can
			// already use them.
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			webView.setVerticalScrollbarOverlay(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.loadUrl(url);
		}
		
		final String title = getIntent().getStringExtra(WEBVIEW_TITLE);
		if(StringUtil.isNotEmpty(title)){
			TextView textview = (TextView)findViewById(R.id.webview_title_text);
			textview.setText(title);
		}
		
		// Runs after the title step, and only when a page was set up above; a null webView means
		// there is nothing to scale.
		if(webView != null){
			webView.setPadding(0, 0, 0, 0);
			// The scale is a percentage produced by getScale, so the page opens fitted to the
			// screen width.
			webView.setInitialScale(getScale());
		}

		setColorVariation();
	}
	
    @Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Passing true also clears files cached on disk, each time the screen leaves the
    	// foreground.
    	if(webView != null)
    		webView.clearCache(true);
    }
    
    @Override
    public void onBackPressed() {
		// Steps back through the WebView's own history first and only closes the screen when there
		// is no earlier page.
		if(webView != null && webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
    }
    
	/**
	 * Looks the indicator up on each call and does nothing if the current layout has no
	 * progress_layout view.
	 */
	protected void showProgress(){
        final View indicatorView = findViewById(R.id.progress_layout);
        if(indicatorView != null) indicatorView.setVisibility(View.VISIBLE);
	}
	
	protected void dismissProgress(){
        final View indicatorView = findViewById(R.id.progress_layout);
        if(indicatorView != null) indicatorView.setVisibility(View.GONE);
	}
	
	/**
	 * Links page loading to the progress indicator and keeps non-web links out of the WebView.
	 */
	private final class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}
		
		/**
		 * Hiding the indicator here as well keeps it from staying on screen after a failed load.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissProgress();
		}

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        // Any link whose scheme is neither http nor https, for example mailto, is handed to
	        // another app through ACTION_VIEW. Returning true stops the WebView from loading it.
	        // If no app handles the scheme, the link is ignored.
	        if(!(url.startsWith("http:") || url.startsWith("https:"))){
	    		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    		try {
	    			startActivity(intent);
	    		} catch (ActivityNotFoundException e) {
	    			// No app handles this scheme.
	    		}
	    		return true;
	        }
	        return false;
	    }
	}
	

	/**
	 * Returns the zoom percentage that makes PIC_WIDTH pixels fill the display width, truncated
	 * toward zero. Example: a 1080-pixel display gives 1080 / 550 * 100 = 196.36, returned as 196.
	 */
	private int getScale(){
		Double val = Double.valueOf(DisplayUtil.getDisplayWidth(getApplicationContext()));
		val = val / Double.valueOf(PIC_WIDTH);
		val = val * Double.valueOf(100);
		return val.intValue();
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen at once and the event is consumed, while every other key
        // goes to the default handling.
        switch( keyCode ) {
        case KeyEvent.KEYCODE_BACK:
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	

	/**
	 * 配色から色を割り振り
	 */
	private void setColorVariation(){
		View header = findViewById(R.id.header_layput);
		TextView title = (TextView)findViewById(R.id.webview_title_text);
		
		// Both colors stay 0 when the stored setting is outside 0 to 6, so the header and the
		// title then get color value 0, which is fully transparent.
		int backgroundColor = 0;
		int titleColor = 0;
		
		// The stored setting picks a header background together with a title text color that reads
		// on it.
		switch(Store.loadSettingColor(FeedbackWebViewActivity.this)){
			case 0://黒
				backgroundColor = getResources().getColor(R.color.header_black);
				titleColor = getResources().getColor(R.color.cl_whiteFont);
				break;
			case 1://白
				backgroundColor = getResources().getColor(R.color.header_white);
				titleColor = getResources().getColor(R.color.cl_darkgrayFont);
				break;
			case 2:
				backgroundColor = getResources().getColor(R.color.header_orange);
				titleColor = getResources().getColor(R.color.cl_whiteFont);
				break;
			case 3://緑
				backgroundColor = getResources().getColor(R.color.header_green);
				titleColor = getResources().getColor(R.color.cl_whiteFont);
				break;
			case 4://ピンク
				backgroundColor = getResources().getColor(R.color.header_pink);
				titleColor = getResources().getColor(R.color.cl_whiteFont);
				break;
			case 5://赤
				backgroundColor = getResources().getColor(R.color.header_red);
				titleColor = getResources().getColor(R.color.cl_whiteFont);
				break;
			case 6://水色
				backgroundColor = getResources().getColor(R.color.header_blue);
				titleColor = getResources().getColor(R.color.cl_whiteFont);
				break;
		}
		
		header.setBackgroundColor(backgroundColor);
		title.setTextColor(titleColor);
	}
	
}
