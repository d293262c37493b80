/*
 * Holds the header texts for the left, middle and right positions.
 */
package jp.co.solnevan.mtl.beslim.input;

public class InputHeaderCalendarText {
    public String lText;//左
    public String mText;//真ん中
    public String rText;//右
}
