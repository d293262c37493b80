/*
 * Shows the support screen in one of seven colour layouts, chosen from the stored colour setting,
 * and routes its taps. Help, terms and feedback open web views with a title and URL from
 * resources, licences open their own screen, and a reset entry opens a dialog that wipes stored
 * user data. The reset dialog and its buttons live in SupportViewManager, which is built after the
 * layout is set and released in onDestroy. A static helper builds a pre-filled inquiry mail from
 * app and device details.
 */
package jp.co.solnevan.mtl.beslim.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.mtl.beslim.BaseActivity;
import jp.co.solnevan.mtl.beslim.R;
import jp.co.solnevan.mtl.beslim.WebViewActivity;
import jp.co.solnevan.mtl.beslim.data.Store;
import jp.co.solnevan.mtl.beslim.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.beslim.support.FeedbackWebViewActivity;
import jp.co.solnevan.mtl.beslim.support.LicensesActivity;

public class SettingSupportActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the reset dialog and its buttons; null after onDestroy.
	 */
	private SupportViewManager viewManager;
	private static final String TAG = "SettingSupportActivity";
	public SettingSupportActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewInit();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Detaches the manager's listeners before dropping it, so its views no longer call back
		// into this activity.
		viewManager.release();
		viewManager = null;
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		// This one handler receives two groups of taps: the reset entry and dialog buttons, wired
		// through viewManager, and the help, feedback, terms and licences rows, wired in viewInit.
		switch (v.getId()) {

		// リセットレイアウト
		case R.id.resetLayout:
			// Makes the confirm view visible before showing the dialog, since a confirmed reset
			// hides it and the same dialog object is reused.
			viewManager.confirmDialog.setVisibility(View.VISIBLE);
			viewManager.resetDialog.show();
			break;

			// リセットボタン押下
		case R.id.resetButton:
			// Reset clears daily, most-recent and old data, hides the confirm view and records an
			// analytics event. The dialog stays open until cancel or OK dismisses it.
			Store.clearAllDailyUserData(this);
			Store.clearAllMostRecentlyData(this);
			Store.clearAllOldData(this);
			viewManager.confirmDialog.setVisibility(View.INVISIBLE);
			FirebaseAnalyticsAccessor.sendEvent("reset_tap", null);
			break;

			// キャンセルボタン押下
		case R.id.cancelResetButton:
			viewManager.resetDialog.dismiss();
			break;

			// ＯＫボタン押下
		case R.id.okResetButton:
			viewManager.resetDialog.dismiss();
			break;

			// フィードバックレイアウト押下
		case R.id.feedbackLayout:
			//フィードバック画面
			Intent feedback = new Intent(getApplicationContext(),FeedbackWebViewActivity.class);
			feedback.putExtra("webview_title", getString(R.string.label_setting_feedback));
			feedback.putExtra("webview_url", getResources().getString(R.string.FEEDBACK_URL));
			startActivity(feedback);
			break;

			// ヘルプレイアウト押下
		case R.id.helpLayout:
			Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
			i.putExtra("webview_title", getString(R.string.label_setting_help));
			i.putExtra("webview_url",  getResources().getString(R.string.HELP_URL));
			startActivity(i);
			break;

			// 利用規約レイアウト押下
		case R.id.termLayout:
			Intent terms = new Intent(getApplicationContext(),WebViewActivity.class);
			terms.putExtra("webview_title", getString(R.string.setting_title_term));
			terms.putExtra("webview_url", getResources().getString(R.string.TERM_URL));
			startActivity(terms);
			break;

		case R.id.licensesLayout:
			Intent licenseIntent = new Intent(this.getApplicationContext(), LicensesActivity.class);
			startActivity(licenseIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * Must set the content view before getViewManager, which looks up the root view inside it.
	 */
	private void viewInit() {
		// xmlレイアウトを設定
		switch (Store.loadSettingColor(this)) {
		// Colour values 0 to 6 map to layouts c01 to c07.
		case 0:
			setContentView(R.layout.c01_setting_supportactivity);
			break;
		case 1:
			setContentView(R.layout.c02_setting_supportactivity);
			break;
		case 2:
			setContentView(R.layout.c03_setting_supportactivity);
			break;
		case 3:
			setContentView(R.layout.c04_setting_supportactivity);
			break;
		case 4:
			setContentView(R.layout.c05_setting_supportactivity);
			break;
		case 5:
			setContentView(R.layout.c06_setting_supportactivity);
			break;
		case 6:
			setContentView(R.layout.c07_setting_supportactivity);
			break;
		}

		// manager
		getViewManager();
		// version設定
		try {
			// The installed version name fills the version label. If the package lookup fails, the
			// label keeps its layout text.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			((TextView) findViewById(R.id.versionTextView)).setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			;// NOP
		}

		// event
		findViewById(R.id.helpLayout).setOnClickListener(this);
		findViewById(R.id.feedbackLayout).setOnClickListener(this);
		findViewById(R.id.termLayout).setOnClickListener(this);
		findViewById(R.id.licensesLayout).setOnClickListener(this);
	}

	/**
	 * Picks the root view that matches the colour layout; any value outside 0 to 6 falls back to
	 * c01.
	 */
	private void getViewManager() {
		switch (Store.loadSettingColor(this)) {
		case 0:
			viewManager = new SupportViewManager(findViewById(R.id.c01_setting_support));
			break;
		case 1:
			viewManager = new SupportViewManager(findViewById(R.id.c02_setting_support));
			break;
		case 2:
			viewManager = new SupportViewManager(findViewById(R.id.c03_setting_support));
			break;
		case 3:
			viewManager = new SupportViewManager(findViewById(R.id.c04_setting_support));
			break;
		case 4:
			viewManager = new SupportViewManager(findViewById(R.id.c05_setting_support));
			break;
		case 5:
			viewManager = new SupportViewManager(findViewById(R.id.c06_setting_support));
			break;
		case 6:
			viewManager = new SupportViewManager(findViewById(R.id.c07_setting_support));
			break;
		default:
			viewManager = new SupportViewManager(findViewById(R.id.c01_setting_support));
			break;
		}

		// Hooks the reset entry and the three dialog buttons to this activity's onClick.
		viewManager.setOnClickListener(this);
	}

	/**
	 * Opens a mail app addressed to the inquiry address. The subject is formatted from app
	 * version, device model, Android release, country code and time zone, and body becomes the
	 * mail text.
	 */
	public static void sendInquiryMail(Context context, String body){
		String appVersion = "";
		String androidVersion = "";
		String countryCode = "";
		String timezone = "";

		// バージョン名を取得
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			appVersion = packageInfo.versionName;// アプリバージョン
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup failure leaves the version part of the subject empty instead of stopping
			// the mail.
			appVersion = ""; // 取得できない場合は空文字
		}

		// 機種名を取得
		final String deviceName = android.os.Build.MODEL;
		// Androidバージョンを取得
		androidVersion = android.os.Build.VERSION.RELEASE;
		// 国番号を取得
		countryCode = Locale.getDefault().getCountry();
		// タイムゾーンを取得
		timezone = java.util.TimeZone.getDefault().getDisplayName();
		String mailSubject = context.getString(R.string.inquiry_subject, appVersion,
				deviceName, androidVersion, countryCode, timezone);

        // The subject is appended as is to the mailto query.
        String url="mailto:" + context.getString(R.string.inquiry_mail) + "?subject=" + mailSubject;
        Uri uri = Uri.parse(url);

        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);

	}

}
