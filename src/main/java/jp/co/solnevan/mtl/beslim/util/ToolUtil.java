/*
 * Small string helpers that trim a given character, and that measure or cut text by a width
 * counting ASCII as 1 and any other char as 2.
 */
package jp.co.solnevan.mtl.beslim.util;

public class ToolUtil {
	/**
	 * 指定文字を除去する
	 *
	 * @param block
	 * @param regex
	 * @return 先頭or末尾にregex文字がなければ元文字列を返す
	 */
	public static String trimUni(String block, char regex) {
		// Example: trimUni("--ab-", '-') moves head to 2 and len to 4, giving "ab". A string made
		// only of that character gives "".
		int len = block.length();
		int head  = 0;
		char[] val = block.toCharArray();

		// 先頭の不要文字を除去
		while ((head < len) && (val[head] == regex)) {
			head++;
		}
		// 末尾の不要文字を除去
		while ((head < len) && (val[len - 1] == regex)) {
			len--;
		}

		return ((head > 0) || (len < block.length())) ? block.substring(head, len) : block;
	}

	/**
	 * 文字のバイト数を調べる
	 *
	 * @param src 文字列
	 * @return バイト数（半角1、それ以外2として計算）
	 */
	public static int getStringByteNum(String src) {
		int kegte = 0;
		int hanke = 0;

		for (int i = src.length() -1; i >= 0; i--) {
			int c = src.codePointAt(i);
			if (c >= 0 && c <= 127) {
				hanke++;
			} else {
				kegte++;
			}
		}

        return hanke + (kegte * 2);
	}

	/**
	 * 指定文字列より前の部分を返す
	 * @param value
	 * @param delim
	 * @return
	 */
	public static String subStringIndex(String value, String delim) {
		return value.substring(0,value.indexOf(delim));
	}

	/**
	 * VBの同等品
	 * @param src
	 * @param byteNum
	 * @return
	 */
	public static String leftB(String src, int byteNum) {
		// Example: leftB("aあb", 3) counts 1, then 3, then 4 > 3, and stops with strcnt 2,
		// returning "aあ". A 2-count char is never split.
		int strcnt = 0;
		int bytecnt = 0;
		for (int index = 0; index < src.length(); index++) {
			int c = src.codePointAt(index);
			if (c >= 0 && c <= 127) {
				bytecnt += 1;
			} else {
				bytecnt += 2;
			}
			if (bytecnt > byteNum) break;
			strcnt++;
		}
		return src.substring(0,strcnt);
	}

}
