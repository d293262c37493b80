/*
 * Groups integer dialog identifiers in the nested Id class. Every value is distinct, so each one
 * can tell a dialog apart from the others.
 */
package jp.co.solnevan.mtl.beslim.constants;

public class DialogConstants {
	
	public class Id {
		public static final int NEEDS_SETTINGS_PERMISSIONS = 100;
		public static final int PROGRESS_EXPORT = 200;
		public static final int PROGRESS_IMPORT = 300;

		public static final int SDS_UPGRADE_NOTIFIED = 1010;	
		public static final int SDS_FORCE_UPGRADE_NOTIFIED = 1020;
		public static final int SDS_STOP_SERVICE_NOTIFIED = 1030;

        public static final int SDS_NOTIFICATION_NOTIFIED = 1040;
    }
	
}
