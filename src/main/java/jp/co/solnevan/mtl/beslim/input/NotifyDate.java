package jp.co.solnevan.mtl.beslim.input;

public class NotifyDate {

	/** タブ左端のメインとなる文言 */
	public String mText = null;
	// タブ左上に表示する文言
	public String lText = null;
	/** タブ右端上部に表示する文言 */
	// 表示しない場合は null とすること
	public String rText = null;
}
