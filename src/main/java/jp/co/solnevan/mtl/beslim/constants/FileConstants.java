/*
 * Holds the export file name, its extension "csv" and an app data directory path.
 */
package jp.co.solnevan.mtl.beslim.constants;

public class FileConstants {
	
    public static final String EXPORT_FILE_NAME = "RecStyleData";
    
    public static final String EXPORT_FILE_EXTENSION = "csv";
    
    public static final String APP_DATA_PATH = "/recstyle_data/";

}
