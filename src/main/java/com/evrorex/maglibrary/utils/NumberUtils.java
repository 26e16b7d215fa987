/*
 * Rounds a float half up through its decimal string, so round(2.345f, 2) gives 2.35.
 */
package com.evrorex.maglibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    public static float round(float value, int decimalPlaces) {
        return new BigDecimal(Float.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).floatValue();
    }
}
