package jp.co.solnevan.mtl.beslim.export_import;

/**
 * Constants for export and import.
 *
 */
class ImportConstData {
	private ImportConstData() {
		// Do Nothing
	}

	/**
	 * Marker string for the "Num" header line, which carries the record count.
	 */
	static final String NUM_STRING = "Num";

	static final int GOAL_VALUES_LINE_POS = 5;

	static final int DATA_NUM_COLUMN_POS = 3;

	static final int DATA_CATEGORY_COLUMN_POS = 6;


	/**
	 * Expected column counts per data line for each file encoding.
	 */
	static class DataNum {
		/**
		 * Number of columns in SJIS csv data
		 */
		static final int SJIS_DATA_NUM = 8;

		/**
		 * Number of columns in UTF16_LE csv data
		 */
		public static final int UTF16_DATA_NUM = 11;
	}
}
