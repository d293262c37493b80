/*
 * Converts heights and weights between metric and imperial with BigDecimal so results keep a fixed
 * number of decimals. Each conversion has a string wrapper that returns "" for unparsable input.
 * Centimetres convert by 2.54 per inch and kilograms by 0.45359237 per pound. FeetInch carries
 * both the exact leftover inches and a whole rounded inch value used for display.
 */
package jp.co.solnevan.mtl.beslim.util;

import java.math.BigDecimal;

public class UnitUtil {

	// ポンド→kgの係数
	private final static double POUND_TO_KG_COEFFICIENT = 0.45359237;

	// 小数点位置
	private final static int ROUNDDOWN_POS = 5;

	// メトリック←→インペリアル係数
	private static final double METRIC_TO_IMPERIAL_COEFFICIENT = 2.54;

	/**
	 * メトリック(cm単位）→ インペリアル(ft,inch単位）へ変換
	 * @param metric
	 * @return
	 */
	public static FeetInch metric2feetInch(double metric)
	{
		FeetInch feetInch = new FeetInch();
		// Example: 180 cm is 70.866 in, giving feet 5, inch 10.866 and roundingInch 11. 182.8 cm
		// is 71.97 in, whose 11.97 rounds to 12 and carries to 6 ft 0 in, while inch keeps 11.97.
		double inch = metric / METRIC_TO_IMPERIAL_COEFFICIENT;
		feetInch.feet = (int) (inch / 12.0);
		feetInch.inch = inch % 12.0;
		feetInch.roundingInch = (int) Math.round(feetInch.inch);
		if (feetInch.roundingInch >= 12) {
			feetInch.feet += 1;
			feetInch.roundingInch = 0;
		}
		return feetInch;
	}

	/**
	 * メトリック(cm)→インペリアル(inch)
	 * @param metric
	 * @return
	 */
	private static double metric2inch(double metric)
	{
		// new BigDecimal(double) takes the exact binary value of each operand, and the quotient is
		// cut to 5 decimals rounding half up.
		BigDecimal coefficient = new BigDecimal(METRIC_TO_IMPERIAL_COEFFICIENT);
		BigDecimal cm = new BigDecimal(metric);
		return cm.divide(coefficient, ROUNDDOWN_POS, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * インペリアル(inch) →  メトリック(cm)
	 * @param inch
	 * @return
	 */
	public static double inch2metric(double inch)
	{
		BigDecimal cm = new BigDecimal(inch);
		BigDecimal coefficient = new BigDecimal(METRIC_TO_IMPERIAL_COEFFICIENT);
		return cm.multiply(coefficient).setScale(ROUNDDOWN_POS, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * インペリアル(feet)→メトリック(cm)
	 * @param feet
	 * @param inch
	 * @return
	 */
	static double feet2metric(int feet, int inch)
	{
		// Building the BigDecimal from String.valueOf means the 5-decimal truncation works on the
		// printed double, not its full binary expansion.
		String inch2metric = String.valueOf(((feet*12) + inch) * METRIC_TO_IMPERIAL_COEFFICIENT);
		return new BigDecimal(inch2metric).setScale(ROUNDDOWN_POS, BigDecimal.ROUND_DOWN).doubleValue();
	}

	/**
	 * kg → pound
	 * @param kg
	 * @return
	 */
	private static double kg2pound(double kg) {
		int ketaNum = CommonUtils.getWeightDecimalKetaNum();

		int truncate = 100;
		double truncateAdj = 0.05;
		int decimal  = 1;
		// Two or more weight decimals switch the output to 2 decimals with a 0.005 adjustment;
		// otherwise it is 1 decimal with 0.05.
		if (ketaNum >= 2) {
			truncate = 1000;
			truncateAdj = 0.005;
			decimal  = 2;
		}

		// ▽四捨五入
		// kgからlbを求め四捨五入（表記上の桁数から1つ下の桁に調整値を加えて切り捨て）
		String value = kg / POUND_TO_KG_COEFFICIENT * truncate / truncate + truncateAdj + "";
		// Multiplying and dividing by truncate leaves kg divided by the coefficient. Adding half a
		// unit of the last kept digit and then truncating rounds half up for positive weights.
		// Example: 70 kg is 154.3236 lb, plus 0.05 is 154.3736, cut to 154.3.
		return new BigDecimal(value).setScale(decimal, BigDecimal.ROUND_DOWN).doubleValue();
	}

	/**
	 * pound → kg
	 * @param pound
	 * @return
	 */
	public static double pund2kg(double pound) {
		// Example: 150 lb times 0.45359237 is 68.0388555, truncated to 68.03885.
		String value = pound * POUND_TO_KG_COEFFICIENT + "";
		// 小数点以下5桁で切り捨てにする
		return new BigDecimal(value).setScale(ROUNDDOWN_POS, BigDecimal.ROUND_DOWN).doubleValue();
	}

	/**
	 * 指定桁で四捨五入
	 * @param str
	 * @param decimal
	 * @return
	 */
	public static String getRoundDownString(String str, int decimal) {
		// Rounds half up despite the name. Going through double and String.valueOf keeps "1.005"
		// as 1.005, so two decimals give 1.01. Unlike the wrappers below, a non-numeric str throws
		// NumberFormatException here.
		double d = Double.parseDouble(str);
		BigDecimal b = new BigDecimal(String.valueOf(d));
		return b.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * lb to kg の文字列を返す
	 * @param str
	 * @return
	 */
	public static String getPound2KgString(String str){
		Double d;
		try {
			d  = pund2kg(Double.parseDouble(str));
		} catch (NumberFormatException e) {
			return "";
		}
		return d.toString();
	}

	/**
	 * kg to lb の文字列を返す
	 * @param str
	 * @return
	 */
	public static String getKg2PoundString(String str){
		Double d;
		try {
			d  = kg2pound(Double.parseDouble(str));
		} catch (NumberFormatException e) {
			return "";
		}
		return d.toString();
	}

	/**
	 * inch to cmの文字列を返す
	 * @param str
	 * @return
	 */
	public static String getInch2MetricString(String str){
		Double d;
		try {
			d  = inch2metric(Double.parseDouble(str));
		} catch (NumberFormatException e) {
			return "";
		}
		return d.toString();
	}

	/**
	 * cm to inchの文字列を返す
	 * @param str
	 * @return
	 */
	public static String getMetric2InchString(String str){
		Double d;
		try {
			d  = metric2inch(Double.parseDouble(str));
		} catch (NumberFormatException e) {
			return "";
		}
		return d.toString();
	}

	/**
	 * cm→ft,inchの文字列を創出
	 * @param str
	 * @return
	 */
	public static FeetInch getMetric2FeetInchString(String str){
		FeetInch feetInch = new FeetInch();
		try {
			// On unparsable input the freshly constructed FeetInch is returned. Otherwise only
			// inch is cut to 5 decimals, and roundingInch keeps its value.
			feetInch  = metric2feetInch(Double.parseDouble(str));
			String f = Double.toString(feetInch.inch);
			feetInch.inch = new BigDecimal(String.valueOf(f)).setScale(ROUNDDOWN_POS, BigDecimal.ROUND_DOWN).doubleValue();
		} catch (NumberFormatException e) { }
		return feetInch;
	}

	/**
	 * FeeInch→ft,inchの文字列を取得
	 * @param feetInch
	 * @return
	 */
	public static String getFeetInchString(FeetInch feetInch) {
		String str = "";
		// A zero rounded inch prints feet only, as 6' rather than 6'0".
		if (0 != feetInch.roundingInch){
			str = String.format("%d'%d\"", feetInch.feet, feetInch.roundingInch);
		} else {
			str = String.format("%d'", feetInch.feet);
		}
		return str;
	}

	/**
	 * 筋肉量の単位種別
	 */
	public static class MuscleUnitType
	{
		public static final String KG = "kg";
		public static final String PERCENT = "percent";
		public static final String POUND = "pound";
	}

	/**
	 * 脂肪の単位種別
	 */
	public static class FatUnitType
	{
		public static final String KG = "kg";
		public static final String PERCENT = "percent";
		public static final String POUND = "pound";
	}

}
