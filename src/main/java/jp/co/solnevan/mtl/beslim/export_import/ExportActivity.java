/*
 * Opens a mail composer with the exported file from the FILE_PATH extra attached, then starts the
 * settings screen when this activity is destroyed.
 */
package jp.co.solnevan.mtl.beslim.export_import;

import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;
import jp.co.solnevan.mtl.beslim.util.SendMailUtil;

public class ExportActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = SendMailUtil.createSendMailIntent("", "", "");
		SendMailUtil.addFile(this, intent, getIntent().getStringExtra("FILE_PATH"));
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		super.onDestroy();
	}
}
