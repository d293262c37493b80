/*
 * Builds a send intent with empty text fields, attaches the file whose path arrives in the
 * FILE_PATH extra, and starts it from onCreate. When this activity is destroyed, it opens
 * SettingActivity before calling the parent onDestroy. Nothing here finishes the activity, so the
 * return to settings happens only when the system or the user destroys it.
 */
package jp.co.solnevan.mtl.beslim.import_export;

import android.content.Intent;
import android.os.Bundle;

import com.app.lib.common.util.CommonUtils;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.settings.SettingActivity;

///////////////////////////////////////////////////////////////////////////////////////////////////
//		エクスポートアクティビティ
///////////////////////////////////////////////////////////////////////////////////////////////////

public class ExportActivity extends BaseActivity{
	///////////////////////////////////////////////////////////////////////////////////////////////
	//		Override
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three empty strings leave the send intent's text fields blank; only the attached
		// file carries content.
		Intent intent = CommonUtils.createSendIntent("", "", "");
		CommonUtils.attachFile(intent, (String) getIntent().getStringExtra("FILE_PATH"));
		startActivity(intent);
	}

	@Override
	public void onDestroy(){
		// 設定画面に戻る
		Intent settingIntent = new Intent(this, jp.co.solnevan.mtl.beslim.settings.SettingActivity.class);
		// SettingActivity is started on every destroy, whatever ended this screen.
		startActivity(settingIntent);

		super.onDestroy();
	}
}
