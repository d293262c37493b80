/*
 * Plain holder for one queued unit change and its data kind.
 */
package jp.co.solnevan.mtl.beslim.input;

public class UnitCombertQueueInfo {
	public int mDataKind; // データ種別
	public String mBeforeUnit;
	public String mAfterUnit;
}
