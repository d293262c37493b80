/*
 * Public-field holder grouping an int err, an int num and a boolean errFlag.
 */
package jp.co.solnevan.mtl.beslim.export_import;

public class ImportDataInfo {
	public int err;
	public int num;
	public boolean errFlag;
}
