package com.dalvavo.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

import com.dalvavo.tpms.activities.ByteConvert;

/**
 * One advertisement of a Bluetooth LE device, read as a tire sensor's where it is one.
 *
 * The scan record is a run of AD structures, each [length][AD type][length - 1 data bytes]; a
 * length of 0, or one that runs past the record, ends it. A tire sensor sends its reading in the
 * Manufacturer Specific Data structure (AD type 0xFF):
 *
 * <pre>
 * data byte 0-1  0x54 0x50 ("TP"), which marks a tire sensor
 * data byte 2-4  sensor ID; getmBeaconID() gives it as 6 lowercase hex digits, e.g. "a1b2c3",
 *                which the code printed on the sensor's QR label contains
 * data byte 5    pressure in PSI, 0 to 255
 * data byte 6    temperature in °C, signed, -128 to 127
 * data byte 7    battery in %, 0 to 100
 * </pre>
 *
 * Bytes 5 to 7 may be cut off: a reading that is not there is null. An advertisement without
 * such a structure, or with one shorter than 5 bytes or without the mark, is no tire sensor's:
 * its ID and readings are all null.
 */
public class BluetoothLeDevice {
	private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
	private static final byte MARK_0 = 0x54;
	private static final byte MARK_1 = 0x50;
	private static final int ID_OFFSET = 2;
	private static final int ID_LENGTH = 3;
	private static final int PRESSURE_OFFSET = 5;
	private static final int TEMPERATURE_OFFSET = 6;
	private static final int BATTERY_OFFSET = 7;

	private final BluetoothDevice mDevice;
	private String mBeaconID;
	private String mTPMS;
	private String mTemperature;
	private String mBattery;

	/**
	 * rssi and timestamp, the signal strength and when the advertisement arrived, are not kept;
	 * the readings do not depend on them.
	 */
	public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
		mDevice = device;
		if (scanRecord != null) {
			readScanRecord(scanRecord);
		}
	}

	private void readScanRecord(byte[] record) {
		int index = 0;
		while (index < record.length) {
			final int length = record[index] & 0xFF;
			if (length == 0 || index + length >= record.length) {
				return;
			}
			final int type = record[index + 1] & 0xFF;
			final int dataStart = index + 2;
			final int dataLength = length - 1;
			if (type == AD_TYPE_MANUFACTURER_DATA && dataLength >= ID_OFFSET + ID_LENGTH
					&& record[dataStart] == MARK_0 && record[dataStart + 1] == MARK_1) {
				readSensorData(record, dataStart, dataLength);
				return;
			}
			index += length + 1;
		}
	}

	private void readSensorData(byte[] record, int start, int length) {
		final byte[] id = new byte[ID_LENGTH];
		System.arraycopy(record, start + ID_OFFSET, id, 0, ID_LENGTH);
		mBeaconID = ByteConvert.theByteConvert_obj().ByteToHexString(id);
		if (length > PRESSURE_OFFSET) {
			mTPMS = String.valueOf(record[start + PRESSURE_OFFSET] & 0xFF);
		}
		if (length > TEMPERATURE_OFFSET) {
			mTemperature = String.valueOf(record[start + TEMPERATURE_OFFSET]);
		}
		if (length > BATTERY_OFFSET) {
			mBattery = String.valueOf(record[start + BATTERY_OFFSET] & 0xFF);
		}
	}

	public String getName() {
		return mDevice.getName();
	}

	/**
	 * The name, as a list row shows the device.
	 */
	@Override
	public String toString() {
		return getName();
	}

	public String getmBeaconID() {
		return mBeaconID;
	}

	public String getmTPMS() {
		return mTPMS;
	}

	public String getmTemperature() {
		return mTemperature;
	}

	public String getmBattery() {
		return mBattery;
	}
}
