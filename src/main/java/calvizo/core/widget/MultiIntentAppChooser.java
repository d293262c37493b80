/*
 * Lets the user pick an app to handle any of several intents. createChooser asks the
 * PackageManager which activities match each intent and keeps one ResolveInfo per package,
 * together with the first intent that matched it. With exactly one package it acts at once.
 * Otherwise it packs the sorted app list, a package-to-intent bundle, the request code and the
 * title into the arguments of AppListDialogFragment. The dialog lists the apps through
 * DefaultAppListAdapter. On a tap, it either hands a copy of that package's intent to a listener,
 * or targets the copy at the chosen activity and starts it, waiting for a result when the request
 * code is zero or more. The context must be a FragmentActivity, because it is cast to one to start
 * activities and show the dialog.
 */
package calvizo.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import calvizo.core.R;

public class MultiIntentAppChooser {
	public final static String TAG = "intentchooserutil";

	/**
	 * Shows each ResolveInfo as a row with the app's icon and label, built on the platform's
	 * activity_list_item layout.
	 */
	protected static class DefaultAppListAdapter extends ArrayAdapter<ResolveInfo> {
		protected static class ViewHolder {
			ImageView iconView;
			TextView appNameView;
		}

		protected final LayoutInflater mLayoutInflater;
		private int mIconSize;

		public DefaultAppListAdapter(Context context, List<ResolveInfo> dataList) {
			// The -1 resource id is never inflated, because getView below builds every row itself.
			super(context, -1, dataList);
			mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			ResolveInfo item;

			// New rows are inflated and styled once, with their child views cached in a ViewHolder
			// tag; recycled rows reuse that holder and only rebind icon and label.
			if (convertView == null) {
				view = mLayoutInflater.inflate(android.R.layout.activity_list_item, null);

				holder = new ViewHolder();
				holder.iconView = (ImageView)view.findViewById(android.R.id.icon);
				holder.appNameView = (TextView)view.findViewById(android.R.id.text1);

				// Padding and sizes are raw pixels except the icon, which uses the system
				// app_icon_size.
				view.setPadding(20, 20, 20, 20);
				holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(mIconSize, mIconSize));
				holder.appNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
				holder.appNameView.setGravity(Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			item = getItem(position);
			// The icon and label are loaded from the PackageManager on every bind, not cached.
			holder.iconView.setImageDrawable(item.loadIcon(getContext().getPackageManager()));
			holder.appNameView.setText(item.loadLabel(getContext().getPackageManager()));
			return view;
		}
	}

	public static final String INTENTS_KEY = "intents";
	public static final String APP_INFO_KEY = "appinfo";
	public static final String APP_INTENT_INFO_KEY = "appintentinfo";
	public static final String REQUEST_CODE_KEY = "requestcode";
	public static final String TITLE_ID_KEY = "titleid";
	
	/**
	 * As a request code, -1 means start without a result, since only values below zero take that
	 * path; as a title id, it selects the default "which application" title.
	 */
	private final static int NOT_USED = -1;

	public static interface OnAppSelectedListener {
		void onAppSelected(ResolveInfo appInfo, Intent intent);
	}

	public static class AppListDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

		private OnAppSelectedListener mOnAppSelectedListener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			FragmentActivity activity = getActivity();
			ArrayList<ResolveInfo> resolveInfoList = null;
			
			// A target fragment or the activity that implements the interface replaces any
			// listener set by showDialog; if neither does, that earlier listener is kept.
			if (getTargetFragment() instanceof OnAppSelectedListener) {
				mOnAppSelectedListener = (OnAppSelectedListener)getTargetFragment();
			}
			else if (activity instanceof OnAppSelectedListener) {
				mOnAppSelectedListener = (OnAppSelectedListener)activity;
			}
			
			Bundle args = getArguments();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			if (args != null) {
				int titleId;
				resolveInfoList = args.getParcelableArrayList(APP_INFO_KEY);
				
				titleId = args.getInt(TITLE_ID_KEY);
				if (NOT_USED == titleId) {
					builder.setTitle(R.string.which_application);
				}
				else {
					builder.setTitle(titleId);
				}
			}
			// createChooser puts APP_INFO_KEY only when at least one app matched, so a missing
			// list means nothing matched and the dialog shows a message instead of a list.
			if (resolveInfoList == null) {
				builder.setMessage(R.string.no_applications);
			} else {
				// No listener is passed here; taps go to onItemClick, attached to the dialog's
				// ListView once the dialog is created below.
				builder.setAdapter(new DefaultAppListAdapter(activity, resolveInfoList), null);
			}

			builder.setNegativeButton(android.R.string.cancel, this);

			AlertDialog dialog = builder.create();

			// The dialog has a ListView only when an adapter was set, so the listener is attached
			// only then.
			if (resolveInfoList != null) dialog.getListView().setOnItemClickListener(this);

			return dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			DefaultAppListAdapter appListAdapter = (DefaultAppListAdapter)parent.getAdapter();
			ResolveInfo appInfo = appListAdapter.getItem(position);
			Bundle data = getArguments();

			// Looks up the intent by package name; the map holds, for each package, the first
			// intent that resolved to it. A copy is targeted, so the caller's intent stays as it was.
			final Intent intent = new Intent((Intent)data.getBundle(APP_INTENT_INFO_KEY).getParcelable(appInfo.activityInfo.packageName));
			// The request code is stored together with the app list, so it is always present when
			// a list row can be tapped.
			final int requestCode = data.getInt(REQUEST_CODE_KEY);
			
			if (mOnAppSelectedListener != null) {
				mOnAppSelectedListener.onAppSelected(appInfo, intent);
			}
			else {
				// Naming the exact activity opens the chosen app directly, instead of letting the
				// system resolve the intent again.
				intent.setClassName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
				if (requestCode < 0) getActivity().startActivity(intent);
				else getActivity().startActivityForResult(intent, requestCode);
			}
			dismiss();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the Cancel button is wired to this listener, so other buttons are ignored.
			switch (which) {
			case Dialog.BUTTON_NEGATIVE:
				dismiss();
			}
		}
	}
	
	/**
	 * These four public overloads differ only in which of the request code and title default to
	 * NOT_USED.
	 */
	public static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener) {
		createChooser(context, intents, listener, NOT_USED, NOT_USED);
	}
	
	public static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener, int titleId) {
		createChooser(context, intents, listener, NOT_USED, titleId);
	}
	
	public static void createChooserForResult(Context context, List<Intent> intents, OnAppSelectedListener listener, final int requestCode) {
		createChooser(context, intents, listener, requestCode, NOT_USED);
	}
	
	public static void createChooserForResult(Context context, List<Intent> intents, OnAppSelectedListener listener, final int requestCode, int titleId) {
		createChooser(context, intents, listener, requestCode, titleId);
	}

	/**
	 * For example, if intent A matches packages p1 and p2, and intent B matches p2 and p3, the
	 * maps hold p1→A, p2→A and p3→B, and a three-app dialog is shown.
	 */
	private static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener, final int requestCode, int titleId) {
		final PackageManager pm = context.getPackageManager();

		HashMap<String, ResolveInfo> appInfoMap = new HashMap<String, ResolveInfo>();
		HashMap<String, Intent> intentInfoMap = new HashMap<String, Intent>();
		List<ResolveInfo> resolveInfoList;

		for (Intent intent : intents) {
			resolveInfoList = pm.queryIntentActivities(intent, 0);
			if (!resolveInfoList.isEmpty()) {
				for (ResolveInfo resolveInfo : resolveInfoList) {
					// Only the first match per package is kept: a package with several matching
					// activities, or one matched by several intents, appears once.
					if (!appInfoMap.containsKey(resolveInfo.activityInfo.packageName)) {
						appInfoMap.put(resolveInfo.activityInfo.packageName, resolveInfo);
						intentInfoMap.put(resolveInfo.activityInfo.packageName, intent);
					}
				}
			}
		}
		
		// With exactly one app no dialog is shown; with zero apps the dialog below still appears
		// with its "no applications" message.
		if (appInfoMap.size() == 1) {
			//저장된 정보가 하나뿐일 경우, 직접 실행.
			ResolveInfo resolveInfo = appInfoMap.get(appInfoMap.keySet().iterator().next());
			// With one package the intent map also has a single entry, so its first key matches
			// the app. A copy is targeted, so the caller's intent stays as it was.
			Intent intent = new Intent(intentInfoMap.get(intentInfoMap.keySet().iterator().next()));
			
			if (listener != null) {
				listener.onAppSelected(resolveInfo, intent);
			}
			else {
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				if (requestCode < 0) ((FragmentActivity)context).startActivity(intent);
				else ((FragmentActivity)context).startActivityForResult(intent, requestCode);
			}
		}		
		else {
			// no app or several apps: show the chooser dialog.
			Bundle data = new Bundle();
	
			if (appInfoMap.size() > 0) {
				ArrayList<ResolveInfo> list;
	
				// intents.
				data.putParcelableArrayList(INTENTS_KEY, new ArrayList<Intent>(intents));
	
				// resolve infos.
				list = new ArrayList<ResolveInfo>(appInfoMap.values());
				// Sorted by each app's display label, so the list order does not depend on HashMap
				// order.
				Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
				data.putParcelableArrayList(APP_INFO_KEY, list);
	
				// app - intent map.
				Bundle intentInfoBundle = new Bundle();
				// onItemClick reads this bundle back, keyed by the package name of the tapped row.
				for (String packageName : intentInfoMap.keySet()) {
					intentInfoBundle.putParcelable(packageName, intentInfoMap.get(packageName));
				}
				data.putBundle(APP_INTENT_INFO_KEY, intentInfoBundle);
	
				data.putInt(REQUEST_CODE_KEY, requestCode);
			}
	
			// The title id is stored even when no app matched, so the dialog always receives
			// arguments.
			data.putInt(TITLE_ID_KEY, titleId);
	
			showDialog(context, data, listener);
		}
	}

	private static void showDialog(Context context, Bundle data, OnAppSelectedListener listener) {
		AppListDialogFragment dialog = new AppListDialogFragment();
		// The listener is stored straight in the fragment field; it is not part of the arguments
		// bundle.
		dialog.mOnAppSelectedListener = listener;
		dialog.setArguments(data);
		dialog.show(((FragmentActivity)context).getSupportFragmentManager(), TAG);
	}
}
