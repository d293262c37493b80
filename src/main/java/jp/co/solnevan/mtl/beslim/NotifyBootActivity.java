package jp.co.solnevan.mtl.beslim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.mtl.beslim.constants.CommonConstData;
import jp.co.solnevan.mtl.beslim.input.InputActivity;

/**
 * 通知からの起動用画面
 * Started by InputActivity.onNewIntent when the app is opened from a notification and no passcode
 * is set; it has no screen and opens a fresh input screen as the normal start does.
 */
public class NotifyBootActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra(CommonConstData.INTENT_KEY_INPUT_WEIGHT_OPEN, true);
		startActivity(intent);
		// Finished at once so this screenless activity does not stay in the back stack under the
		// input screen.
		finish();
	}
}
