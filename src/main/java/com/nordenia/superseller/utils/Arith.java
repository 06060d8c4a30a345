/*
 * Static double arithmetic helpers that run each operation through BigDecimal and convert the
 * result back to double. Two ways of building the operands are used. new BigDecimal(double) keeps
 * the double's exact binary value, while BigDecimal.valueOf goes through the double's shortest
 * decimal string, so the rounding helpers (scaled divide, sub, format) round on the decimal form a
 * caller sees.
 */
package com.nordenia.superseller.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class Arith extends BigDecimal {
    public Arith(double val) {
        super(val);
    }

    private static final long serialVersionUID = 7657587525877277031L;

    // 加法运算
    public static double add(double v1, double v2) {
        // new BigDecimal(0.1) holds the full binary expansion of 0.1, so the sum is exact and is
        // rounded only once, by doubleValue.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).doubleValue();
    }

    // 除法运算
    public static double divide(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        // With no scale given, the quotient is rounded to 34 significant digits (e.g. 1 / 3);
        // divide still throws ArithmeticException when d2 is 0.
        return b1.divide(b2, MathContext.DECIMAL128).doubleValue();
    }

    // 除法运算，带精度，四舍五入
    public static double divide(double d1, double d2, int scale) {
        BigDecimal b1 = BigDecimal.valueOf(d1);
        BigDecimal b2 = BigDecimal.valueOf(d2);
        // Example: divide(1, 3, 2) rounds 0.333… half up to 0.33; a d2 of 0 throws
        // ArithmeticException.
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }

    // 乘法运算
    public static double multiply(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.multiply(b2).doubleValue();
    }

    // 减法运算，带精度
    public static double sub(double d1, double d2, int precision) {
        BigDecimal b1 = BigDecimal.valueOf(d1);
        BigDecimal b2 = BigDecimal.valueOf(d2);
        BigDecimal result = b1.subtract(b2);
        // Example: sub(5.0, 2.345, 2) gives exactly 2.655 from the valueOf operands, and half-up
        // rounding to 2 places yields 2.66.
        result = result.setScale(precision, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
    }

    /**
     * 按精度四舍五入后格式化，不使用分组
     *
     * @param precision 精度
     */
    public static String format(double d, int precision) {
        BigDecimal a = BigDecimal.valueOf(d);
        // Half-up rounding is done here before formatting because NumberFormat rounds half-even by
        // default; format(2.345, 2) gives "2.35". The minimum fraction digits stay 0, so
        // format(2.5, 2) gives "2.5", and the default locale chooses the decimal separator.
        double value = a.setScale(precision, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        NumberFormat nfa = NumberFormat.getInstance();
        nfa.setMaximumFractionDigits(precision);
        nfa.setGroupingUsed(false);
        return nfa.format(value);
    }

}
