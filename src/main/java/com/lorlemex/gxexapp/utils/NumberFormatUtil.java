/*
 * Formats with two decimals, switching to units of 万 above 10000: 123456 gives "12.35万", and
 * exactly 10000 gives "10000.00".
 */
package com.lorlemex.gxexapp.utils;

public final class NumberFormatUtil {

  public static String formatAsCN(double value) {
    if (value > 10000)
      return String.format("%.2f万", value / 10000);
    return String.format("%.2f", value);
  }
}
