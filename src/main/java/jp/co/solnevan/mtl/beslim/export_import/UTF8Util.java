package jp.co.solnevan.mtl.beslim.export_import;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class UTF8Util {
	private final static int GET_USER_DATA_NUM_LOOP_MAX = 64;

	/**
	 * Checks whether the UTF-8 bytes of the string start with a BOM.
	 * @param str
	 * @return true if a BOM is present
	 */
	static boolean hasBOM(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}

		byte[] data = null;
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}

		// The UTF-8 BOM is the three bytes EF BB BF at the start.
		if (data.length >= 3 &&
				data[0] == (byte)0xEF  &&
				data[1] == (byte)0xBB  &&
				data[2] == (byte)0xBF  ) {
			return true;

		}

		return false;
	}

	/**
     * Splits at 2-byte tab sequences (09 00), keeping each tab as its own element.
     *
     * @param data
     * @return the parts, or null if there are none
     */
	public static String[] splitTabUTF8(String data)
	{
    	byte[] data_array;

    	try {
    		data_array = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

    	if (null == data_array) return null;
    	// The parts below are decoded from data_array using byte offsets.

    	int target_loop_num = data_array.length;

    	List<String> ret = new ArrayList<String>();
    	int str_head_pos = 0;
    	int i = 0;
    	// Steps two bytes at a time, so a tab is only found at an even offset followed by a zero
    	// byte.
    	for (i = 0; i < target_loop_num - 1; i +=2)
    	{
    		if ((data_array[i] == (byte)'\t') && (data_array[i+1] == (byte)0))
    		{
    			int search_len = i - str_head_pos;
    			if (search_len > 0) {
    				ret.add(decodePart(data_array, str_head_pos, str_head_pos + search_len));
    			}
    			str_head_pos = i + 2;
    			ret.add(decodePart(data_array, i, str_head_pos));
    		}
    	}


    	// The final part is added only if at least two bytes follow the last tab.
    	if (str_head_pos < target_loop_num - 1) {
    		ret.add(decodePart(data_array, str_head_pos, str_head_pos + (target_loop_num - str_head_pos)));
    	}
    	if (0 == ret.size()) return null;

    	String[] string_array = new String[ret.size()];

    	ret.toArray(string_array);
		return string_array;
	}

	private static String decodePart(byte[] array, int start, int end)
	{
		return new String(array, start, end - start, Charset.forName("UTF-8"));
	}





}
