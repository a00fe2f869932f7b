/*
 * Feeds hand-built scan records to BluetoothLeDevice and checks the sensor ID and readings it
 * takes from them. Host.sensorRecord lays out a flags structure in bytes 0 to 2, the manufacturer
 * structure's length and type in bytes 3 and 4, the mark in 5 and 6, the ID in 7 to 9 and the
 * readings from 10 on.
 */
package com.dalvavo.bluetoothlelib.device;

import com.dalvavo.tpms.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BluetoothLeDeviceTest {

	private static BluetoothLeDevice read(byte[] record) {
		// The device may be null here because reading the record never touches it.
		return new BluetoothLeDevice(null, -60, record, 0);
	}

	@Test
	public void aSensorsAdvertisementGivesItsIdAndReadings() {
		// 255 checks that pressure is read unsigned, -5 that temperature stays signed, and ID
		// 0x0a0bff that its leading zero survives.
		final BluetoothLeDevice device = read(Host.sensorRecord(0x0a0bff, 255, -5, 100));
		assertEquals("0a0bff", device.getmBeaconID());
		assertEquals("255", device.getmTPMS());
		assertEquals("-5", device.getmTemperature());
		assertEquals("100", device.getmBattery());
	}

	@Test
	public void readingsCutOffAreNull() {
		// One reading makes the data 6 bytes long, enough for pressure (offset 5) but not for
		// temperature (offset 6).
		final BluetoothLeDevice device = read(Host.sensorRecord(0xa1b2c3, 30));
		assertEquals("a1b2c3", device.getmBeaconID());
		assertEquals("30", device.getmTPMS());
		assertNull(device.getmTemperature());
		assertNull(device.getmBattery());
		// With no readings the data is exactly the 5 bytes of mark and ID.
		assertNull(read(Host.sensorRecord(0xa1b2c3)).getmTPMS());
	}

	@Test
	public void foreignShortAndMalformedAdvertisementsAreNoSensors() {
		final byte[] foreign = Host.sensorRecord(0xa1b2c3, 30, 20, 90);
		// Byte 5 is the first mark byte, 'T'.
		foreign[5] = 'X';
		// Length 5 leaves 4 data bytes, one short of mark plus ID.
		final byte[] tooShort = {2, 0x01, 0x06, 5, (byte) 0xFF, 'T', 'P', 1, 2};
		final byte[] overrun = Host.sensorRecord(0xa1b2c3, 30, 20, 90);
		// Index 3 plus length 20 passes the 14-byte record, so parsing stops there.
		overrun[3] = 20;
		final byte[] otherType = Host.sensorRecord(0xa1b2c3, 30, 20, 90);
		// Byte 4 is the AD type, changed away from 0xFF.
		otherType[4] = 0x16;
		// The empty record skips the loop, {0, 0, 0} stops at its zero length, and null skips
		// parsing.
		for (byte[] record : new byte[][]{foreign, tooShort, overrun, otherType, {}, {0, 0, 0}, null}) {
			final BluetoothLeDevice device = read(record);
			assertNull(device.getmBeaconID());
			assertNull(device.getmTPMS());
		}
	}
}
