/*
 * Static helpers that ask the PackageManager and ConnectivityManager about the running app and the
 * device's network, with nothing cached between calls. A missing package becomes false or null,
 * except in getVersionName, which wraps it in R2SystemException. Debug logging runs only when
 * ConfigUtil.isDebug() is true.
 */
package calvizo.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import calvizo.core.exception.R2SystemException;

public class ApplicationUtil {

	protected ApplicationUtil() {
	}

	/**
	 * 
	 * @param  context 
	 * @return true if the application is debuggable
	 */
	public static boolean isDebuggable(final Context context) {

		final PackageManager packageManager = context.getPackageManager();
		final ApplicationInfo applicationInfo;
		try {
			// Flags 0 is enough because only the flags field of the result is read.
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
			if (ConfigUtil.isDebug()) {
				Log.w(ApplicationUtil.class.getPackage().getName(), "name not found[" + context.getPackageName() + "]");
			}
			return false;
		}
		// Other flag bits are masked away, so only FLAG_DEBUGGABLE decides the result.
		return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;

	}

	public static boolean isInstalledApplication(final Context context, final String packageName) {

		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (final NameNotFoundException e) {
			return false;
		}

	}

	public static boolean isNetworkConnected(final Context context) { // !!
																		// ACCESS_NETWORK_STATE

		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null from getSystemService is reported as no connection rather than failing.
		if (manager == null) {
			return false;
		}

		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A null active network means none is up, and a network that is present but not yet
		// connected also gives false.
		return (networkInfo != null) && networkInfo.isConnected();

	}

	/**
	 * wifi
	 */
	public static boolean isWifiConnected(final Context context) {

		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}

		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}

		// Only a connected wifi network counts, so with mobile data active this returns false
		// while isNetworkConnected returns true.
		return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected();

	}

	/**
	 * versionName
	 * 
	 * @throws R2SystemException 
	 */
	public static String getVersionName(final Context context) throws R2SystemException {
		PackageInfo info = null;

		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			return info.versionName;
		} catch (final NameNotFoundException e) {
			// The lookup failure is kept as the cause, so callers still see the
			// NameNotFoundException.
			throw new R2SystemException("Version name is not found.", e);
		}
	}

	/**
	 * AndroidManifest.xml ApplicationInfo meta-data
	 * @param  context  Context
	 * @param  key      meta-data name
	 * @return meta-data value, or null
	 */
	public static String getMetaDataAsString(final Context context, final String key) {
		final PackageManager packageManager = context.getPackageManager();
		final String packageName = context.getPackageName();
		// A null manager or package name gives null instead of an exception.
		if ((packageManager == null) || (packageName == null)) {
			return null;
		}

		try {
			// GET_META_DATA is required; without it metaData is left null and every key would read
			// as missing.
			final ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (ai == null) {
				return null;
			}

			final Bundle bundle = ai.metaData;
			if (bundle == null) {
				return null;
			}
			// Bundle.getString gives null for an absent key and for a value that is not a string,
			// such as integer meta-data.
			final String value = bundle.getString(key);
			return value;
		} catch (final NameNotFoundException e) {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "Could not find ApplicationInfo.", e);
			}
			return null;
		}

	}
}
