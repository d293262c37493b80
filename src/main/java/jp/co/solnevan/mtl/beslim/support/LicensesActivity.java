/*
 * Shows the license text kept as a raw resource in a WebView, under a header colored by
 * BaseActivity's getBackgroundColor and getTitleTextColor. The resource is read as UTF-8,
 * percent-encoded and passed to loadData as HTML, and the home action closes the screen.
 */
package jp.co.solnevan.mtl.beslim.support;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;

import org.apache.commons.io.IOUtils;

public class LicensesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.licenses_activity);

		InputStream inputStream = null;
		String licenses = null;
		try {
			
			inputStream = getResources().openRawResource(R.raw.licenses);
			// loadData expects percent-encoded text here. URLEncoder writes spaces as '+', so each
			// one is turned into %20 to make it show as a space rather than a plus sign.
			licenses = URLEncoder.encode(IOUtils.toString(inputStream,
					"UTF-8"), "UTF-8").replace("+", "%20");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not reading succeeded, and a failure while closing
			// is ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadData(licenses, "text/html", null);

        View header = findViewById(R.id.header_layout);
        TextView title = (TextView)findViewById(R.id.title_textview);

        header.setBackgroundColor(getBackgroundColor());
        title.setTextColor(getTitleTextColor());
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes the screen and the event is consumed.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
