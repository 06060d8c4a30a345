/*
 * Two-value enum naming upper and lower letter case.
 */
package com.nordenia.superseller;

/**
 * 大小写枚举类
 */
public enum CharCase {
    UPPER,LOW
}
