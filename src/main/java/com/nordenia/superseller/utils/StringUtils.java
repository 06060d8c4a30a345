/*
 * Text helpers for Chinese names: an empty check, a Han-character detector, and conversions that
 * turn Chinese characters into pinyin initials or full pinyin, so names can be indexed and
 * searched by Latin letters. The two initial converters call pinyin4j with uppercase, toneless
 * output and then apply the requested CharCase. convertChineseToPinyin uses PinYin instead.
 */
package com.nordenia.superseller.utils;

import com.nordenia.superseller.CharCase;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // A string of only whitespace counts as non-empty.
        return str == null || str.equals("");
    }

    /**
     * This format is shared across calls and set up again on each call to converterToFirstChar;
     * converterToShortChar builds its own instance.
     */
    private static HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

    // 获取汉字的首字母
    public static String converterToFirstChar(String chines, CharCase charcase) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        if (nameChar.length > 0) {
            // Only characters in the CJK unified ideographs range 0x4E00–0x9FBB go through
            // pinyin4j; any other character is copied as it is.
            if (nameChar[0] >= 0x4E00 && nameChar[0] <= 0x9FBB) {
                try {
                    pinyinName = pinyinName
                            + String.valueOf(PinyinHelper
                            .toHanyuPinyinStringArray(nameChar[0],
                                    defaultFormat)[0].charAt(0));
                } catch (Exception e) {
                    pinyinName = pinyinName + "";
                }
            } else {
                pinyinName = pinyinName + String.valueOf(nameChar[0]);
            }
            if (charcase == CharCase.LOW) {
                pinyinName = pinyinName.toLowerCase(Locale.getDefault());
            } else {
                pinyinName = pinyinName.toUpperCase(Locale.getDefault());
            }
        } else {
            // Empty input returns an empty string.
            pinyinName = chines.toUpperCase(Locale.getDefault());
        }

        return pinyinName;

    }

    /**
     * 得到中文首字母缩写全拼
     *
     * @param qc
     * @return pinyinName
     */
    public static String converterToShortChar(String qc, CharCase charcase) {
        String pinyinName = "";
        char[] nameChar = qc.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Each character adds either one initial or itself, so "张三abc" becomes "ZSABC", or "zsabc"
        // with CharCase.LOW.
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] >= 0x4E00 && nameChar[i] <= 0x9FBB) {
                try {
                    pinyinName = pinyinName
                            + String.valueOf(PinyinHelper
                            .toHanyuPinyinStringArray(nameChar[i],
                                    defaultFormat)[0].charAt(0));
                } catch (Exception e) {
                    pinyinName = pinyinName + "";
                }
            } else {
                pinyinName = pinyinName + String.valueOf(nameChar[i]);
            }
        }
        if (charcase == CharCase.LOW) {
            pinyinName = pinyinName.toLowerCase(Locale.getDefault());
        } else {
            pinyinName = pinyinName.toUpperCase(Locale.getDefault());
        }
        return pinyinName;
    }

    public static boolean isChineseChar(String str) {
        boolean temp = false;
        // find succeeds if any character in the string lies in 4e00–9fa5, a narrower range than
        // the 0x9FBB bound the converters use.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }


    /**
     * @param src
     * @return String 转换后的拼音
     */
    public static String convertChineseToPinyin(String src) {
        StringBuilder sb = new StringBuilder();

        char[] chars = src.toCharArray();
        for (char ch : chars) {
            String str = String.valueOf(ch);
            // Each character is tested on its own, so only single Han characters go to
            // PinYin.getPinYin. Lowercase ASCII letters are uppercased, and everything else,
            // including digits and uppercase letters, passes through unchanged. For example, "李a1"
            // becomes PinYin's spelling of 李 followed by "A1".
            if (isChineseChar(str)) {
                sb.append(PinYin.getPinYin(str));
            }
            else if (ch >= 'a' && ch <= 'z') {
                sb.append(String.valueOf(ch).toUpperCase());
            } else {
                sb.append(str);
            }
        }
        return sb.toString();
    }

}
