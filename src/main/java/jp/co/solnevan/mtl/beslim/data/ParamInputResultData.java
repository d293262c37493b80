/*
 * Plain holder for a direct-input result: type, text, pound, stone, feet and inch.
 */
package jp.co.solnevan.mtl.beslim.data;

public class ParamInputResultData {
	public int  directInputType;
    public String inputDataStr;
    public String pound;
    public String stone;
    public int feet;
    public int inch;

}
