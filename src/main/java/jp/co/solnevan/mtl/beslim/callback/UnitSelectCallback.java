/*
 * Single-method listener interface that receives one integer unit code.
 */
package jp.co.solnevan.mtl.beslim.callback;

public interface UnitSelectCallback {
	public void onUnitSelectCallback(int unit);
}
