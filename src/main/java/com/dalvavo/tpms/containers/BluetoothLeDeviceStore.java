package com.dalvavo.tpms.containers;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dalvavo.bluetoothlelib.device.BluetoothLeDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices seen in a scan, one per address, in the order they were first seen.
 */
public class BluetoothLeDeviceStore {
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ADDRESS = "address";

	private final Map<String, BluetoothLeDevice> mDeviceMap = new LinkedHashMap<String, BluetoothLeDevice>();

	public void clear() {
		mDeviceMap.clear();
	}

	/**
	 * A snapshot of the store with the columns _id, name and address, as a cursor adapter reads it.
	 */
	public Cursor getDeviceCursor() {
		final MatrixCursor cursor = new MatrixCursor(new String[]{"_id", COLUMN_NAME, COLUMN_ADDRESS});
		long id = 0;
		for (Map.Entry<String, BluetoothLeDevice> entry : mDeviceMap.entrySet()) {
			cursor.addRow(new Object[]{id++, entry.getValue().getName(), entry.getKey()});
		}
		return cursor;
	}
}
