package com.dalvavo.tpms.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.dalvavo.bluetoothlelib.device.BluetoothLeDevice;

import java.util.List;

/**
 * Shows the devices of BluetoothLeDeviceStore.getDeviceCursor(), a row each, by their name.
 */
public class LeDeviceListAdapter extends ArrayAdapter<BluetoothLeDevice> {

	public LeDeviceListAdapter(Activity activity, List<BluetoothLeDevice> devices) {
		super(activity, android.R.layout.simple_list_item_1, devices);
	}
}
