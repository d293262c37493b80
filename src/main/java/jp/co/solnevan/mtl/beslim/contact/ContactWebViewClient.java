/*
 * While a page loads, the owning activity's progress area is shown; once the page finishes or an
 * error is reported, it is hidden again. Each callback runs the superclass handler first, and all
 * three reach the view through one guarded helper.
 */
package jp.co.solnevan.mtl.beslim.contact;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows ContactActivity's progress area while a page loads.
 */
public class ContactWebViewClient extends WebViewClient {
	private final ContactActivity mActivity;

	public ContactWebViewClient(ContactActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		setProgressVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		setProgressVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		setProgressVisibility(View.GONE);
	}

	private void setProgressVisibility(int visibility) {
		// The field is read on every call, so a progress area that is null at that moment is
		// skipped instead of throwing.
		if (mActivity.progressArea != null) {
			mActivity.progressArea.setVisibility(visibility);
		}
	}
}
