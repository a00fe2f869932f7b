/*
 * Shared formatting settings: a date-time pattern and a number format keeping at most two
 * decimals.
 */
package com.dalvavo.tpms.util;

import java.text.DecimalFormat;

public class Constants {
	public final static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final DecimalFormat DOUBLE_TWO_DIGIT_ACCURACY = new DecimalFormat(
			"#.##");
}
