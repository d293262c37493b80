package jp.co.solnevan.mtl.beslim.util;

/**
 * フィートインチ変換値
 *
 */
public class FeetInch {
	/**
	 * フィート
	 */
	public int feet;
	/**
	 * インチ(フィート部分 余)
	 */
	public double inch;
	/**
	 * インチ(四捨五入)
	 */
	public int roundingInch;
}
