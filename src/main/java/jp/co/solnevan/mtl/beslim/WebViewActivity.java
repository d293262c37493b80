/*
 * Screen that shows a web page passed by intent extras, with an optional title, inside an in-app
 * WebView. The page loads only when a URL extra is present; otherwise the WebView field stays null
 * and each later use checks for that. An inner WebViewClient shows a progress layout while pages
 * load and hides it when they finish or fail. It lets only http and https links load in the view,
 * turns inquiry and mailto links into an inquiry mail, and blocks the rest. The header colours
 * come from the stored colour setting.
 */
package jp.co.solnevan.mtl.beslim;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.settings.SettingSupportActivity;

import calvizo.core.util.DisplayUtil;

/**
 *  アプリ内Webビュー
 *
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Intent extra keys the caller sets: the page URL and the optional header title.
	 */
	public static final String WEBVIEW_URL = "webview_url";
	public static final String WEBVIEW_TITLE = "webview_title";


	/** 横幅 */
	private final int PIC_WIDTH = 550;

	/**
	 * Null when no URL was passed.
	 */
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_activity);

		//Urlをインテントから受け取る
		String link = getIntent().getStringExtra(WEBVIEW_URL);

		//urlがある場合のみwebviewで表示
		if (!TextUtils.isEmpty(link)) {

			webView = (WebView) findViewById(R.id.webview);
			// JavaScript and DOM storage are enabled for every loaded page.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			//URLに"term"を含む場合、横幅を画面に合わせる
			if (link.contains("term")) {
				// For URLs containing "term", the page's wide viewport is used and zoomed out to
				// fit the screen width.
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
			}
			webView.setVerticalScrollbarOverlay(true);

			webView.setWebViewClient(new MyWebViewClient());
			webView.loadUrl(link);
		}

		String webviewTitle = getIntent().getStringExtra(WEBVIEW_TITLE);
		//タイトルがある場合画面タイトルに表示
		if (!TextUtils.isEmpty(webviewTitle)) {
			TextView labelText = (TextView)findViewById(R.id.webview_title_text);
			labelText.setText(webviewTitle);
		}

		// The initial zoom, in percent from getScale, is applied only when a page is loading.
		if (webView != null) {
			webView.setPadding(0, 0, 0, 0);

			// 横幅指定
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
		// キャッシュの削除
		if (webView != null) {
			// Clears the whole cache, disk files included, each time the screen pauses.
			webView.clearCache(true);
		}

	}

	@Override
	public void onBackPressed() {

		// Back jumps straight to the first history entry rather than one page back: with current
		// index 3 the step is -3, landing on entry 0.
		if (webView != null && webView.canGoBack()) {
			WebBackForwardList history = webView.copyBackForwardList();
			int step = -history.getCurrentIndex();
			webView.goBackOrForward(step);
		} else {
			super.onBackPressed();
		}
	}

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

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			dismissProgress();

		}

		/** メール起動 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both overloads, the string one for older API levels and the request one for newer
			// ones, route through handleUri.
			Uri uri = Uri.parse(url);
			return handleUri(uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUri(uri);
		}

		private boolean handleUri(Uri uri) {
			String url = uri.toString();

			// Returning false lets the WebView load http and https pages itself.
			if(url.startsWith("http:") || url.startsWith("https:") ){
				return false;
			}

			String mailBody = null;
			// An exact match on the app inquiry link selects the second mail body; any URL
			// containing mailto: selects the first.
			if(url.equals("app://inquiries/")){
				mailBody = getResources().getString(R.string.label_setting_InquiryMailBody2);
			}else if(url.contains("mailto:")) {
				mailBody = getResources().getString(R.string.label_setting_InquiryMailBody);
			}
			// Any other scheme is swallowed: returning true stops the WebView, and nothing else
			// opens.
			if(TextUtils.isEmpty(mailBody)) {
				return true; //not to open external app.
			}
			SettingSupportActivity.sendInquiryMail(getApplicationContext(), mailBody);

			return true;
		}

	}

	/** プログレスバー表示 */
	protected void showProgress() {
		// The layout may lack the progress view, so its absence is tolerated.
		View progress = findViewById(R.id.progress_layout);
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
		}
	}
	/** プログレスバー非表示 */
	protected void dismissProgress() {
		View progress = findViewById(R.id.progress_layout);
		if(progress != null){
			progress.setVisibility(View.GONE);
		}
	}

	private int getScale() {
		// Gives the scale in percent that fits a 550-pixel-wide page to the screen: a 1080-pixel
		// display gives 1080 / 550 * 100 = 196.36, truncated to 196.
		Double val = Double.valueOf(DisplayUtil.getDisplayWidth(getApplicationContext()));

		val = val / Double.valueOf(PIC_WIDTH);
		val = val * 100d;
		return val.intValue();
	}

	/**
	 * 画面全体配色パターンの変更
	 */
	private void setColorVariation() {

		// Both views must exist in the layout, because they are used below without null checks.
		View header_rootView = (View)findViewById(R.id.header_layput);
		TextView title_textView = (TextView)findViewById(R.id.webview_title_text);

		int color = Store.loadSettingColor(this);

		int backgroundColor = 0;
		int textColor = 0;

		// Uses the same 0 to 6 colour index as BaseActivity.setColors, resolved here. Any other
		// index leaves both values at 0, which as ARGB is fully transparent.
		switch (color) {
		case 0:
			backgroundColor = getResources().getColor(R.color.header_black);
			textColor = getResources().getColor(R.color.cl_whiteFont);
			break;
		case 1:
			backgroundColor = getResources().getColor(R.color.header_white);
			textColor = getResources().getColor(R.color.cl_darkgrayFont);
			break;
		case 2:
			backgroundColor = getResources().getColor(R.color.header_orange);
			textColor = getResources().getColor(R.color.cl_whiteFont);
			break;
		case 3:
			backgroundColor = getResources().getColor(R.color.header_green);
			textColor = getResources().getColor(R.color.cl_whiteFont);
			break;
		case 4:
			backgroundColor = getResources().getColor(R.color.header_pink);
			textColor = getResources().getColor(R.color.cl_whiteFont);
			break;
		case 5:
			backgroundColor = getResources().getColor(R.color.header_red);
			textColor = getResources().getColor(R.color.cl_whiteFont);
			break;
		case 6:
			backgroundColor = getResources().getColor(R.color.header_blue);
			textColor = getResources().getColor(R.color.cl_whiteFont);
			break;

		default:
			break;
		}

		header_rootView.setBackgroundColor(backgroundColor);
		title_textView.setTextColor(textColor);
	}

}
