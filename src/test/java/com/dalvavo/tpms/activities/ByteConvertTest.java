/*
 * Checks ByteConvert's hex helpers, taken from theByteConvert_obj. buildPacket turns hex text into
 * a packet that starts with 0xC1 and a type byte. intToHex and stringToHex write uppercase hex.
 * ByteToHexString writes two lowercase digits per byte. Hex made from a message must come back as
 * that message's own bytes.
 */
package com.dalvavo.tpms.activities;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ByteConvertTest {
	private final ByteConvert convert = ByteConvert.theByteConvert_obj();

	@Test
	public void buildPacketPutsTheHeaderAndTypeBeforeTheDecodedBytes() {
		// Type 2 is kept as the second byte, and each pair of hex digits becomes one byte after
		// it: "0a" gives 0x0A and "ff" gives 0xFF.
		assertArrayEquals(new byte[]{(byte) 0xC1, 2, 0x0A, (byte) 0xFF}, convert.buildPacket("0aff", 2));
		// Type 7 comes out as 0, so not every type number is copied through.
		assertArrayEquals(new byte[]{(byte) 0xC1, 0, 0x12}, convert.buildPacket("12", 7));
		// Empty or null hex gives no packet at all, not a header on its own.
		assertNull(convert.buildPacket("", 1));
		assertNull(convert.buildPacket(null, 1));
	}

	@Test
	public void hexTextHasNoPaddingButBytesHaveTwoDigits() {
		// No leading zero is added, so 5 gives "5" rather than "05".
		assertEquals("5", ByteConvert.intToHex(5));
		assertEquals("1A", ByteConvert.intToHex(26));
		assertEquals("313754504D53", convert.stringToHex("17TPMS"));
		// The band gets the message's own bytes back: a control character and a character
		// above ASCII keep their two digits each.
		final String message = "\t胎壓";
		final byte[] packet = convert.buildPacket(convert.stringToHex(message), 2);
		// Index 2 skips the header and the type byte. The rest is compared with getBytes in the
		// default charset.
		assertArrayEquals(message.getBytes(), Arrays.copyOfRange(packet, 2, packet.length));
		// The zero byte keeps both digits as "00".
		assertEquals("0aff00", convert.ByteToHexString(new byte[]{0x0A, (byte) 0xFF, 0}));
		assertEquals("", convert.ByteToHexString(new byte[0]));
	}
}
