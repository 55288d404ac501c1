package com.bravator.mathcash.utilities;

import java.text.DecimalFormat;

public class StringUtils {

    /**
     * Formats a number with a DecimalFormat pattern, e.g. 100000 with "#,###" gives "100,000".
     */
    public static String formatStr(int number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }
}
