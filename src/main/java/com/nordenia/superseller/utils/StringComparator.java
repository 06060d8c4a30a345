/*
 * A base comparator that treats all objects as equal; subclasses override compare and reuse pinyin
 * to get Chinese-aware ordering.
 */
package com.nordenia.superseller.utils;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StringComparator<T> implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		return 0;
	}

	protected String pinyin(char c) {
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		// Characters pinyin4j cannot spell, such as Latin letters, come back as themselves; a
		// character with several readings uses only the first.
		return py == null ? new String(new char[]{c}) : py[0];
	}

}
