/*
 * Checks how CsvWriterHelper.addStuff turns values into quoted CSV fields.
 */
package com.dalvavo.tpms.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CsvWriterHelperTest {

	@Test
	public void valuesAreQuotedTrimmedAndCannotCloseTheirField() {
		// Outer spaces are trimmed, inner double quotes become single quotes, and a comma is
		// appended.
		assertEquals("\"say 'hi'\",", CsvWriterHelper.addStuff("  say \"hi\" "));
		assertEquals("\"<blank>\",", CsvWriterHelper.addStuff((String) null));
		assertEquals("\"42\",", CsvWriterHelper.addStuff(42));
		assertEquals("\"7\",", CsvWriterHelper.addStuff(7L));
		assertEquals("\"true\",", CsvWriterHelper.addStuff(true));
	}
}
