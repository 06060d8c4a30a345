/*
 * Orders contacts by the first character of their trimmed name, comparing the pinyin spelling from
 * StringComparator.pinyin so that Chinese names sort by sound.
 */
package com.nordenia.superseller.utils;

import com.nordenia.superseller.to.ContactTO;

import java.util.Locale;

/**
 * 联系人姓名比较器
 */
public class ContactNameComparator<T extends ContactTO> extends StringComparator<ContactTO> {
	@Override
	public int compare(Object obj1, Object obj2) {
		ContactTO s1 = (ContactTO) obj1;
		ContactTO s2 = (ContactTO) obj2;
		int l1 = s1.name == null ? 0 : s1.name.trim().length();
		int l2 = s2.name == null ? 0 : s2.name.trim().length();
		// A null or blank name is compared by length alone, so it sorts before any named contact,
		// and two blank names are equal.
		if (l1 == 0 || l2 == 0) {
			int result = l1 - l2;
			return result;
		}
		int c1 = s1.name.trim().charAt(0);
		int c2 = s2.name.trim().charAt(0);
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
			// Lowercased pinyin strings compare lexicographically, so "li" comes before "wang".
			result = py1.compareTo(py2);
		}
		return result;
	}

}
