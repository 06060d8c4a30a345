/*
 * Gives the pinyin of only the first character of a string, using pinyin4j with uppercase,
 * toneless output and V for ü.
 */
package com.nordenia.superseller.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 单个汉字转拼音
 */
public class PinYin {

	/**
	 * 取一个汉字的拼音（大写、不带声调，ü写作V），多音字取第一个读音，如"张"得到"ZHANG"。
	 * 不是汉字或查不到时返回空字符串。
	 */
	public static String getPinYin(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// Only charAt(0) is looked up, so for example "张三" yields "ZHANG". A null or empty
			// result falls through to the empty string.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(str.charAt(0), format);
			if (pinyin != null && pinyin.length > 0) {
				return pinyin[0];
			}
		} catch (Exception e) {
			// A lookup failure is logged and also gives the empty string.
			NLog.e(e);
		}
		return "";
	}
}
