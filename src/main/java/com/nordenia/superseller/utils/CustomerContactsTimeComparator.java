/*
 * Sorts customers by lastLogTime, smallest first, returning -1, 0 or 1 instead of subtracting, so
 * large long differences cannot overflow an int.
 */
package com.nordenia.superseller.utils;

import com.nordenia.superseller.vo.CustomerVO;

import java.util.Comparator;

/**
 * 客户最后联系时间比较器
 */
public class CustomerContactsTimeComparator<T extends CustomerVO> implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        CustomerVO s1 = (CustomerVO) lhs;
        CustomerVO s2 = (CustomerVO) rhs;
        if (s1.lastLogTime < s2.lastLogTime) {
            return -1;
        } else if (s1.lastLogTime == s2.lastLogTime){
            return 0;
        }else {
            return 1;
        }
    }
}
