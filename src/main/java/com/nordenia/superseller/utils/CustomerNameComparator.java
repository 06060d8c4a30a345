/*
 * Orders customers by the first character of their trimmed name, using that character's pinyin
 * from StringComparator, so Chinese names fall into alphabetical order alongside Latin ones.
 */
package com.nordenia.superseller.utils;

import com.nordenia.superseller.vo.CustomerVO;

import java.util.Locale;

/**
 * 客户名称比较器
 */
public class CustomerNameComparator<T extends CustomerVO> extends
        StringComparator<CustomerVO> {
    @Override
    public int compare(Object obj1, Object obj2) {
        CustomerVO s1 = (CustomerVO) obj1;
        CustomerVO s2 = (CustomerVO) obj2;
        int l1 = s1.name == null ? 0 : s1.name.trim().length();
        int l2 = s2.name == null ? 0 : s2.name.trim().length();
        // For null or blank names, l1 - l2 puts an unnamed customer before any named one (0 - 3 =
        // -3) and makes two unnamed customers equal.
        if (l1 == 0 || l2 == 0) {
            int result = l1 - l2;
            return result;
        }
        int c1 = s1.name.trim().charAt(0);
        int c2 = s2.name.trim().charAt(0);
        // Names that share a leading character compare as equal, whatever follows it.
        if (c1 == c2) {
            return 0;
        }
        int result = 0;
        if (Character.isSupplementaryCodePoint(c1)
                || Character.isSupplementaryCodePoint(c2)) {
            result = c1 - c2;
        }
        String py1 = pinyin((char) c1).toLowerCase(Locale.CHINESE);
        String py2 = pinyin((char) c2).toLowerCase(Locale.CHINESE);
        if (py1 == null || py2 == null) {
            result = c1 - c2;
        } else if (!py1.equalsIgnoreCase(py2)) {
            result = py1.compareTo(py2);
        }
        return result;
    }

}
