package com.dalvavo.tpms.containers;

import com.dalvavo.bluetoothlelib.device.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices seen in a scan, one per address, in the order they were first seen.
 */
public class BluetoothLeDeviceStore {
	private final Map<String, BluetoothLeDevice> mDeviceMap = new LinkedHashMap<String, BluetoothLeDevice>();

	public void clear() {
		mDeviceMap.clear();
	}

	/**
	 * A snapshot of the store, as a list adapter walks it.
	 */
	public List<BluetoothLeDevice> getDeviceCursor() {
		return new ArrayList<BluetoothLeDevice>(mDeviceMap.values());
	}
}
