/*
 * Loads the page named by the "url" intent extra into a WebView, with JavaScript on and a
 * ContactWebViewClient handling page events. The initial zoom is scaled to the screen width. The
 * back key walks the WebView history first; once there is no history left, it opens
 * SettingActivity and finishes this screen. When the extra is empty, the WebView is never looked
 * up and webView stays null.
 */
package jp.co.solnevan.mtl.beslim.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import calvizo.core.util.StringUtil;

import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;

public class ContactActivity extends Activity {
	private WebView webView;
	RelativeLayout progressArea;									// プログレス

	//----------------------------------------------------------------------------------------------
	//
	//			Override
	//
	//----------------------------------------------------------------------------------------------
	// backkey
	public void onBackPressed() {
		// webView is only assigned when a URL arrived, so the null check lets the back key still
		// leave the screen after an empty extra.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else {
			super.onBackPressed();

			// 設定画面に戻る
			Intent startIntent = new Intent(this, SettingActivity.class);
			// With no page history left, the back key starts the settings screen explicitly and
			// then finishes this activity.
			startActivity(startIntent);

			finish();
		}
	}

	// create
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面をセット
		setContentView(R.layout.contact_activity);

		// 画面部品を取得
		progressArea = (RelativeLayout) findViewById(R.id.progress_area);

		// URLを取得
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		// An empty or missing URL skips all WebView setup, leaving only the layout and progress
		// area shown.
		if(StringUtil.isNotEmpty(url)){
			// WebViewの設定
			webView = (WebView)findViewById(R.id.webview);

			// jsを有効に
			webView.getSettings().setJavaScriptEnabled(true);

			// クライアント処理を設定
			webView.setWebViewClient(new ContactWebViewClient(this));

			// URLを指定
			webView.loadUrl(url);

			// 画面設定
			webView.setPadding(0, 0, 0, 0);

			// ZOOMスケーリングを設定
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Double viewWidth = new Double(wm.getDefaultDisplay().getWidth());
			Double viewDense = new Double(550); // ここを変えるとだいたい変わる
			// The scale is a percentage that fits about 550 pixels of page width to the display;
			// for example, a 1080 px wide display gives 1080 / 550 * 100 = 196.36, which intValue
			// truncates to 196.
			Double result = ((viewWidth / viewDense) * 100);
			webView.setInitialScale(result.intValue());
		}
	}
}
