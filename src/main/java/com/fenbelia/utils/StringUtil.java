/*
 * Null-tolerant string checks for display, emptiness, and mobile number and licence plate formats.
 */
package com.fenbelia.utils;

public class StringUtil {

	/** 是否有可显示的内容：null、""、"null" 都不显示 */
	public static boolean isShow(String str) {
		return str != null && str.length() > 0 && !"null".equals(str);
	}

	public static boolean isEmpty(String str) {
		// Unlike isShow, whitespace-only text counts as empty here, while the text "null" does
		// not.
		return str == null || str.trim().length() == 0;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isPhoneNumberValid(String phone) {
		// The second digit must be 3 to 9, so a number starting 12 is rejected.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 车牌号：省份简称 + 字母 + 5 位字母或数字 */
	public static boolean isCarNoValid(String carNo) {
		return carNo != null
				&& carNo.matches("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼台][A-Za-z][A-Za-z0-9]{5}$");
	}
}
