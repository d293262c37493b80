/*
 * Builds a query URL for user logging and keeps the list of recent log entries between calls.
 * buildUserLogQuery gets a vendor ID from a JSON file on external storage and a session ID from
 * shared preferences, creating and storing each if it is missing. It then adds the package name,
 * the build mode and a "millis-logData" entry to the saved list, trims the list, signs it with a
 * native auth function and puts everything into URL parameters. The new list is only held in a
 * field until saveTimeStamps commits it; clearTimeStamps empties the saved list.
 */
package jp.co.solnevan.mtl.userlog.dto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.common.lib.base.util.CommonUtils;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONObject;

import calvizo.core.exception.CoreException;

/*
 * ユーザログ用 Dto
 * 
 */
public class MTLUserLogDto {

	/**
	 * Used only to look up this app's package name.
	 */
	private Context context;
	private SharedPreferences preferences;
	private String groupUuid;
	
	// リクエストパラメータである data (ログデータ) およびリクエスト発行時間を生成し、クエリにします
    public final String buildUserLogQuery(String domain, String logData) {
    	// Stays null on every failure path, so callers get null when the vendor ID is missing or a
    	// CoreException is thrown.
    	String query = null;
    	
    	try {
    		// ベンダー ID を取得
        	groupUuid = getVendorUuid();
        	if (CommonUtils.isEmpty((CharSequence)groupUuid)) {
        		if(debugEnabled){
        			Log.e(logTag, "Can't get group uuid.");
        		}
            	return query;
        	}
        	
        	// セッション ID の取得 (ない場合は作成して保存)
        	sessionUuid = preferences.getString(MTLDeviceUUIDPreferenceKey, null);
        	// The session ID is created once and committed, so later calls and later instances
        	// reuse the same value.
        	if (CommonUtils.isEmpty((CharSequence)sessionUuid)) {
        		sessionUuid = UUID.randomUUID().toString().toUpperCase();
        		SharedPreferences.Editor editor = preferences.edit();
        		editor.putString(MTLDeviceUUIDPreferenceKey, sessionUuid);
        		editor.commit();
        	}
        	
        	// アプリのbid の取得
        	packageName = getPackageName();
        	
        	// リリースビルドのときは R, デバッグ時は DEBUG と明記
        	buildMode = debugEnabled ? "DEBUG" : "R";
        	
            // タイムスタンプリストの作成
            timeStamps = preferences.getString(MTLTimeStampsPreferenceKey, "");
            // Each entry is the current epoch milliseconds, a dash and the log data, e.g.
            // "12345-tap".
            String newStamp = String.valueOf(Calendar.getInstance().getTimeInMillis()) + "-" + logData;
            if (CommonUtils.isEmpty((CharSequence)timeStamps)) {
            	timeStamps = newStamp;
            }
            else
            {
            	timeStamps += "," + newStamp;
            }
            
            // タイムスタンプリストは10件以内で維持
            timeStamps = limitTimeStamps(timeStamps, 10);
            
            // auth の作成
            authValue = getAuthQuery(timeStamps);
            
            // 各パラメータを付与したクエリを作成
        	query = CommonUtils.newUrlBuilder(domain)
        			.addParam("ts", timeStamps)
        			.addParam("ses", sessionUuid)
        			.addParam("gses", groupUuid)
        			.addParam("bid", packageName)
        			.addParam("auth", authValue)
        			.addParam("b", buildMode)
        			.build();
    	} catch (CoreException e) {
    		if(debugEnabled){
    			Log.e(logTag, e.getLocalizedMessage());
    		}
    	}
    	
		return query;
	}
    
    /**
     * 本メソッドは、指定したタイムスタンプリストを10件以内に制限します
     * @param timeStamps 10件以内に制限したいタイムスタンプリスト
     * @param maxCount 最大保持数
     * @return 制限後のタイムスタンプリスト文字列
     */
    private static String limitTimeStamps(String timeStamps, int maxCount)
    {
    	// Returned unchanged when the input is empty, so an empty list stays "".
    	String limitedTimeStamps = "";
    	
    	if (!CommonUtils.isEmpty((CharSequence)timeStamps)) {
    		String array[] = timeStamps.split(",");
    		int leng = array.length;
    		StringBuilder buff = new StringBuilder();
    		// 最大数を超えているときは最も古いものを除きます
    		int i = leng > maxCount ? 1 : 0;
    		// The window ends at i+maxCount, capped at the array length; e.g. 11 entries with
    		// maxCount 10 give i=1 and l=11, which keeps indexes 1 to 10. Each build call adds one
    		// entry to a list that was already trimmed, so at most the oldest entry is dropped.
    		int l = i + maxCount;
    		l =  Math.min(leng, l);
    		buff.append(array[i++]);
    		while (i < l) {
				buff.append(",");
				buff.append(array[i++]);
			}
    		limitedTimeStamps = buff.toString();
    	}
    	
    	return limitedTimeStamps;
    }
    
	
	/**
	 * 本メソッドは、指定したタイムスタンプリストから auth の値を生成します (ネイティブ実装)
	 */
	private native String getAuthQuery(String value);
	
	/**
	 * 本メソッドは、外部ストレージの設定ファイルからベンダー ID を取得します。
	 * ファイルがない場合や ID が空の場合は、新しく作成してファイルに書き込みます。
	 * @return
	 *  ベンダー ID を返します。失敗した場合は null を返します
	 */
	private String getVendorUuid()
	{
		String vendorUuid = null;
		
		try {

			// SD カードのパスを取得
			String path = Environment.getExternalStorageDirectory().getPath();
			// The file name starts with a slash because it is added straight onto the storage root
			// path.
			path += MTLConfigurationFileName;

			if(debugEnabled){
				Log.d(logTag, "ExStoragePath=" + path);
			}

			// File インスタンスを取得
			File config = new File(path);

			// ベンダー ID を取得
			if (config.exists()) {

				// ファイルが存在するときは、それを読み込みます
				vendorUuid = CommonUtils.readFileToString(config, "UTF-8");
				// If the file parses to an empty ID, it is overwritten with JSON that holds only a
				// new ID.
				vendorUuid = VendorConfigParser.parseVendorUuid(vendorUuid);
				if (CommonUtils.isEmpty((CharSequence)vendorUuid)) {
					// ID が空のときは作成し直して書き込みます
					JSONObject json = new JSONObject();
					vendorUuid = UUID.randomUUID().toString().toUpperCase();
					json.put(MTLVendorUUIDPreferenceKey, vendorUuid);
					CommonUtils.writeStringToFile(json.toString(), "UTF-8", config);
				}
			} else {

				// ベンダー ID を作成
				vendorUuid = UUID.randomUUID().toString().toUpperCase();

				// JSON データを作成
				JSONObject json = new JSONObject();
				json.put(MTLVendorUUIDPreferenceKey, vendorUuid);

				// 設定ファイルを作成し、JSON データを書き込む
				config.getParentFile().mkdirs();
				// mkdirs runs first because creating the file fails when its parent directory does
				// not exist.
				config.createNewFile();
				CommonUtils.writeStringToFile(json.toString(), "UTF-8", config);
			}
		} catch (Exception e) {
			if(debugEnabled){
				Log.w(logTag, e.getLocalizedMessage());
			}
			// Any exception, such as an I/O, JSON or storage-access failure, gives null, and
			// buildUserLogQuery then returns null.
			vendorUuid = null;
		}
		
		return vendorUuid;
	}
	
	/**
	 * 本メソッドは、アプリのバンドルIDを取得します。
	 * @return
	 * 自身のアプリのバンドルIDを返します。取得できない場合は空文字を返します。
	 */
	private String getPackageName() {
		String bundleId = "";
		
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			bundleId = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			if(debugEnabled){
				Log.w(logTag, e);
			}
			// Gives an empty string rather than null, so the query is still built.
			bundleId = "";
		}
		
		return bundleId;
	}
    
    static
    {
    	// Runs when the class is initialised, so the native getAuthQuery is bound before any
    	// instance can call it.
    	System.loadLibrary("mtl_userlog_util");
    }
    
    private static final String MTLTimeStampsPreferenceKey          = "MTLUserLogTimeStampsIdentifier";
    private static final String MTLDeviceUUIDPreferenceKey          = "MTLUserLogUUIDIdentifier";
    private static final String MTLVendorUUIDPreferenceKey          = "MTLUserLogVendorUUIDIdentifier";
    
    private static final String MTLConfigurationFileName            = "/recruitmtl/mtlconfig.txt";
    private static final String logTag = MTLUserLogDto.class.getSimpleName();
    private boolean debugEnabled = false;
    /**
     * Holds the list from the most recent buildUserLogQuery call; it stays null until that method
     * runs.
     */
    private String timeStamps;
    private String sessionUuid;
    private String packageName;
    private String authValue;
    private String buildMode;
    
    /**
     * コンストラクタ
     */
    public MTLUserLogDto(Context context){
    	this.context = context;
    	preferences = context.getSharedPreferences("mtlapp", Context.MODE_PRIVATE);
    	// Decides whether anything is logged and whether the build mode parameter is "DEBUG" or
    	// "R".
    	debugEnabled = calvizo.core.util.DebugUtils.isDebuggable(context);
    }
    
    /**
     * タイムスタンプのデータを削除します
     */
    public final void clearTimeStamps(){
    	// Stores an empty string, so the next build starts a new list that holds only its own
    	// entry.
    	preferences.edit().putString(MTLTimeStampsPreferenceKey, "").commit();
    }
    
    /**
     * タイムスタンプのデータを保存します
     */
    public final void saveTimeStamps(){
    	// Without this call the next build reads the earlier saved list, and the entry just added
    	// is lost.
    	preferences.edit().putString(MTLTimeStampsPreferenceKey, timeStamps).commit();
    }
}
