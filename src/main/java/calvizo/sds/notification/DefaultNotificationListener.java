/*
 * Shows a modal dialog for the most severe record in a list of version records delivered through
 * onNotify. The dialog is a fragment when the context is a FragmentActivity and a plain
 * AlertDialog otherwise. Inner listener classes handle the buttons and cancellation: they open the
 * app's store page, record in the private preferences file a version the user declined, or end the
 * process. All paths share the constructor's context, and the fragment path casts it to
 * FragmentActivity.
 */
package calvizo.sds.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.util.NotificationUtil;
import calvizo.sds.util.NotificationUtil.AppNotificationInfo;
import calvizo.sds.util.NotificationUtil.AppVersionInfo;
import calvizo.sds.util.NotificationUtil.OnNotificationListener;

/**
 * Sample NotificationListener
 */
public class DefaultNotificationListener implements OnNotificationListener {

	protected static final String PREFS_NAME = "sds";
	protected static final String PREFS_NOTIFIED_VERSION = "notified";
	protected static final String DIALOG_TITLE = "お知らせ";
	protected static final String OK_BUTTON_TEXT = "OK";
	protected static final String CANCEL_BUTTON_TEXT = "キャンセル";
	protected static final String URL_GOOGLE_PLAY_MARKET = "market://details?id=";
	protected static final String URL_GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";
	public static final String MSG_HANDLE_ACTIVITY_NOT_FOUND = "対応するアプリケーションが存在しません。\nGoogle Play ストアを有効化してください。";

	/**
	 * Used for preferences, dialogs, toasts and package queries; only a FragmentActivity takes the
	 * fragment path, and only an Activity is moved to the back on exit.
	 */
	protected Context mContext;
	
	public DefaultNotificationListener(Context c) {
		mContext = c;
	}

	@Override
	public void onNotify(List<AppVersionInfo> verList, List<AppNotificationInfo> notiList) {
		// Each list is handled independently and only when it is non-empty, so empty lists show
		// nothing.
		if(!verList.isEmpty()) {
			onVersionNotified(verList);
		}
		if(!notiList.isEmpty()) {
			onNotificationNotified(notiList);
		}
	}
	
	protected void onVersionNotified(List<AppVersionInfo> verList) {
		
		// Each slot holds the first record found with its code, and the branch below picks the
		// most severe filled slot.
		AppVersionInfo stopInfo = null;
		AppVersionInfo forceInfo = null;
		AppVersionInfo upgradeInfo = null;
		// "9": service stopped, "2": forced upgrade, "1": upgrade recommended
		for(AppVersionInfo info : verList) {
			if("9".equals(info.versionUpCd)) {
				stopInfo = info;
				// A stop record wins outright, so the scan ends at the first one. Example: codes
				// [1, 2, 2] fill upgradeInfo with the 1 and forceInfo with the first 2, and the
				// forced path is taken.
				break;
			} else if("2".equals(info.versionUpCd)) {
				if(forceInfo == null) {
					forceInfo = info;
				}
			} else if("1".equals(info.versionUpCd)) {
				if(upgradeInfo == null) {
					upgradeInfo = info;
				}
			}
		}
		// Records with any other code are ignored; if none match, no dialog appears.
		if(stopInfo != null || forceInfo != null || upgradeInfo != null) {
			if(stopInfo != null) {
				// Only the stop and forced paths reset the check timestamp; the
				// recommended-upgrade path leaves it untouched.
				NotificationUtil.clearCheckTimeStamp();
				onStopServiceNotified(verList, stopInfo);
			} else if(forceInfo != null) {
				NotificationUtil.clearCheckTimeStamp();
				onForceUpgradeNotified(verList, forceInfo);
			} else {
				onUpgradeNotified(verList, upgradeInfo);
			}
		}		
	}
	
	protected void onUpgradeNotified(List<AppVersionInfo> verList, AppVersionInfo info) {
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A recommendation whose version equals the one stored here is suppressed. OK stores
		// nothing, so accepting lets it show again on a later check; the Cancel button and a
		// back-key cancel both store it.
		String notifiedVersion = pref.getString(PREFS_NOTIFIED_VERSION, "");
		String infoVersion = info.version;
		
		if(!notifiedVersion.equals(infoVersion)) {
		
			if(mContext instanceof FragmentActivity) {			
				createDialogFragment(
						info,
						new DialogOnClickGooglePlayListener(),
						new DialogOnClickSaveVersionListener(pref, infoVersion),
						new DialogOnCancelListener(pref, infoVersion));
			} else {
				createDialog(
						info,
						new DialogOnClickGooglePlayListener(),
						new DialogOnClickSaveVersionListener(pref, infoVersion),
						new DialogOnCancelListener(pref, infoVersion));
			}
		}
	}

	protected void onForceUpgradeNotified(List<AppVersionInfo> verList, AppVersionInfo info) {
		if(mContext instanceof FragmentActivity) {
			// No negative button and no cancel listener, so the dialog is non-cancelable; OK opens
			// the store and then ends the process.
			createDialogFragment(info, new DialogOnClickGooglePlayListener(true), null, null);
		} else {
			createDialog(info, new DialogOnClickGooglePlayListener(true), null, null);
		}
	}
	
	protected void onStopServiceNotified(List<AppVersionInfo> verList, AppVersionInfo info) {
		if(mContext instanceof FragmentActivity) {
			// The only button ends the process without opening the store.
			createDialogFragment(info, new DialogOnClickExitListener(), null, null);
		} else {
			createDialog(info, new DialogOnClickExitListener(), null, null);
		}
	}
	
	/**
	 * Empty by default, so notice records produce no output unless a subclass overrides this hook.
	 */
	protected void onNotificationNotified(List<AppNotificationInfo> notiList) {
	
	}
	
	private void createDialog(AppVersionInfo info, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, DialogInterface.OnCancelListener cancelClick) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(DIALOG_TITLE);
		builder.setMessage(info.message);
		if(positiveClick != null) builder.setPositiveButton(OK_BUTTON_TEXT, positiveClick);
		if(negativeClick != null) builder.setNegativeButton(CANCEL_BUTTON_TEXT, negativeClick);
		// Without a cancel listener the back key cannot close the dialog, so the forced and stop
		// dialogs are left only through their button.
		if(cancelClick != null) builder.setOnCancelListener(cancelClick); else builder.setCancelable(false);
		
    	AlertDialog dialog = builder.show();
        if(dialog != null) {
            // Outside touches never dismiss the dialog, even a cancelable one.
            dialog.setCanceledOnTouchOutside(false);
        }
	}
	
	/**
	 * Same button and cancel rules as createDialog, but hosted in a fragment so the dialog is tied
	 * to the activity's fragment manager.
	 */
	protected void createDialogFragment(AppVersionInfo info, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, DialogInterface.OnCancelListener cancelClick) {

		SDSDialogFragment dialog = SDSDialogFragment.newInstance(DIALOG_TITLE, info.message);
		if(positiveClick != null) dialog.setPositiveButton(OK_BUTTON_TEXT, positiveClick);
		if(negativeClick != null) dialog.setNegativeButton(CANCEL_BUTTON_TEXT, negativeClick);
		if(cancelClick != null) dialog.setOnCancelListener(cancelClick); else dialog.setCancelable(false);
		FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
		ft.add(dialog, null);
        // Allows adding the dialog even after the activity saved its state; such a transaction can
        // be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
	}
	
	/**
	 * The termination time is written with a synchronous commit so it reaches storage before the
	 * process is killed; moving the task back first takes the activity off screen.
	 */
	protected void killApp() {
		if(ConfigUtil.isDebug()) Log.d("r2core", "DefaultNotification killApp called");
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong("sds_termination_time", System.currentTimeMillis());
		editor.commit();
		if(mContext instanceof Activity){
			((Activity)mContext).moveTaskToBack(true);
		}
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Tries the market: URI first, falls back to the https store page, and shows a toast when
	 * neither resolves.
	 */
	protected void showGooglePlay() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the activity is started from the application context
			// rather than an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(Uri.parse(URL_GOOGLE_PLAY_MARKET + mContext.getPackageName()));
			
			if(isExistsHandleActivity(intent))
			{
				mContext.getApplicationContext().startActivity(intent);
			}
			else
			{
				intent.setData(Uri.parse(URL_GOOGLE_PLAY_HTTPS + mContext.getPackageName()));
				
				if(isExistsHandleActivity(intent)){
					mContext.getApplicationContext().startActivity(intent);
				} else {
					Toast.makeText( mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT ).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			// Reached if an intent resolved but starting it still failed.
			if(ConfigUtil.isDebug()) Log.w("r2core", "DefaultNotification " + "showGooglePlay called.\nNo Activity found to handle Intent");
			Toast.makeText( mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT ).show();
		}
	}

	/**
	 * True when at least one activity in the default category can handle the intent.
	 */
	protected boolean isExistsHandleActivity(Intent i) {
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY );
		if( list.size() > 0 ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Cancel-button handler: storing the version makes onUpgradeNotified skip this recommendation
	 * next time.
	 */
	private class DialogOnClickSaveVersionListener implements DialogInterface.OnClickListener {
		
		private final SharedPreferences prefs;
		private final String appVersion;
		
		DialogOnClickSaveVersionListener(SharedPreferences prefs, String appVersion) {
			this.prefs = prefs;
			this.appVersion = appVersion;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_NOTIFIED_VERSION, appVersion);
			editor.commit();
		}
	}
	
	/**
	 * OK handler; with killApp set, as on the forced path, the process ends right after the store
	 * activity is requested.
	 */
	private class DialogOnClickGooglePlayListener implements DialogInterface.OnClickListener {
		
		private final boolean killApp;
		
		DialogOnClickGooglePlayListener() {
			this(false);
		}
		
		DialogOnClickGooglePlayListener(boolean killApp) {
			this.killApp = killApp;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showGooglePlay();
			if (killApp)
				killApp();
		}
	}
	
	private class DialogOnClickExitListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			killApp();
		}
	}
	
	/**
	 * Same effect as the save-version click listener, applied when the dialog is cancelled by the
	 * back key; it needs no outer instance.
	 */
	private static class DialogOnCancelListener implements DialogInterface.OnCancelListener {
		
		private final SharedPreferences prefs;
		private final String appVersion;
		
		DialogOnCancelListener(SharedPreferences prefs, String appVersion) {
			this.prefs = prefs;
			this.appVersion = appVersion;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_NOTIFIED_VERSION, appVersion);
			editor.commit();
		}
	}
}
