/*
 * Converts between byte arrays and hex text. theByteConvert_obj hands out one lazily created
 * instance. buildPacket decodes a hex string into a packet with a two-byte header. stringToHex
 * encodes a string's bytes as two hex digits each, using the static intToHex.
 */
package com.dalvavo.tpms.activities;

public class ByteConvert
{
	 /**
	  * Each byte is masked to 0..255 and padded to two lowercase digits, so {0x0A, -1} gives
	  * "0aff"; an empty array gives an empty string.
	  */
	 public String ByteToHexString(byte[] src) {
		     String strValue = "";
		     for (int i = 0; i < src.length; i++) {
		        String strHex = Integer.toHexString(src[i] & 0xff);
		        if (strHex.length() == 1)
		        {
		        strHex = '0' + strHex;
		     }
		     strValue += strHex.toLowerCase();
		 }
		     return strValue;
	}  
	 
	private static ByteConvert theByteConvert_obj = null;
	
	public static ByteConvert theByteConvert_obj()
	{
		if(theByteConvert_obj == null)
		{
			theByteConvert_obj = new ByteConvert();
		}
		
		return theByteConvert_obj;
	}
	
	/**
	 * Returns null for null or empty input. Two header bytes come before the decoded pairs. Byte 1
	 * stays 0 unless type is 1, 2 or 3.
	 */
	public byte[] buildPacket(String strHex,int type)
	{
	  if (strHex == null || strHex.equals(""))
	    return null;
	  // The digit table in hexCharToNibble holds only uppercase letters, so lowercase input must
	  // be converted first.
	  strHex = strHex.toUpperCase();
	  // An odd-length string loses its last digit: "ABC" gives len 1 and a three-byte packet.
	  int len = strHex.length() / 2;
	  char[] hexChars = strHex.toCharArray();
	  byte[] packet = new byte[len + 2];
	  packet[0] = -63;
	  
	  switch(type)
	  {
	  case 1:
		  packet[1] = 1;
		  break;
	  case 2:
		  packet[1] = 2;
		  break;
	  case 3:
		  packet[1] = 3;
		  break;
	  }
	  
	  for (int i = 0; i < len; i++) {
	    int p = 2 * i;
	    // Two characters make one byte, the first as the high nibble: "1F" gives 1 << 4 | 15 = 31.
	    packet[(i + 2)] = (byte)(hexCharToNibble(hexChars[p]) << 4 | hexCharToNibble(hexChars[(p + 1)]));
	  }
	  return packet;
	}

	private byte hexCharToNibble(char hex)
	  {
	    // A digit's position in the table is its value: 'B' gives 11.
	    return (byte)"0123456789ABCDEF".indexOf(hex);
	  }
	
	
	
	/**
	 *  10进制转16进制
	 */
	private static String hexDigitToString(int value) {
		String hexStr = "";
		switch (value) {
		case 10:
			hexStr += "A";
			break;
		case 11:
			hexStr += "B";
			break;
		case 12:
			hexStr += "C";
			break;
		case 13:
			hexStr += "D";
			break;
		case 14:
			hexStr += "E";
			break;
		case 15:
			hexStr += "F";
			break;
		default:
			hexStr += value;
			break;
		}
		return hexStr;
	}

	/**
	 * Recurses on n / 16 for the leading digits, with no padding: 255 gives "F" + "F", 16 gives
	 * "1" + "0", and 5 gives "5".
	 */
	public static String intToHex(int n) {
		StringBuilder sb = new StringBuilder();
		if (n / 16 == 0)
			return hexDigitToString(n);
		else {
			String t = intToHex(n / 16);
			int m = n % 16;
			sb.append(t).append(hexDigitToString(m));
			return sb.toString();
		}
	}

    /**
     *  字符转16进制: two digits per byte, high nibble first, so any byte reads back with buildPacket.
     */
	public String stringToHex(String str) {
		StringBuilder sb = new StringBuilder();
		byte[] bs = str.getBytes();
		for (int i = 0; i < bs.length; i++) {
			// Uses the platform default charset; 'A' (65) has high nibble 4 and low nibble 1, so
			// it becomes "41".
			sb.append(intToHex((bs[i] & 0xff) >> 4)).append(intToHex(bs[i] & 0x0f));
		}
		return sb.toString();
	}
	
	
	
}
