/*
 * Receives a broadcast that carries a "referrer" string extra and only passes it to
 * RecStyleApp.Logd under this class's tag.
 */
package jp.co.solnevan.mtl.beslim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.mtl.beslim.RecStyleApp;

/**
 * RefReceiver
 * (ref情報を受け取るレシーバー)
 *
 */
public class RefReceiver extends BroadcastReceiver {
	private static final String TAG = "RefReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// getStringExtra returns null when the extra is missing, and the log text then reads
		// "referrer/null".
		String referrer = intent.getStringExtra("referrer");
		RecStyleApp.Logd(TAG, "referrer/" + referrer);
	}
}
