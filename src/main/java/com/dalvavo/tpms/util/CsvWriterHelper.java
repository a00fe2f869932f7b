/*
 * Each overload wraps one value in double quotes and appends a comma, so chained calls build a CSV
 * row.
 */
package com.dalvavo.tpms.util;

public class CsvWriterHelper {
	private static final String QUOTE = "\"";

	public static String addStuff(Integer text) {
		return QUOTE + text + QUOTE + ",";
	}

	public static String addStuff(Long text) {
		return QUOTE + text + QUOTE + ",";
	}

	public static String addStuff(boolean value) {
		return QUOTE + value + QUOTE + ",";
	}

	public static String addStuff(String text) {
		if (text == null) {
			text = "<blank>";
		}

		// Inner double quotes become single quotes so they cannot close the field early.
		text = text.replace("\"", "'");

		return QUOTE + text.trim() + QUOTE + ",";
	}

}
