package com.dalvavo.tpms.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.dalvavo.tpms.containers.BluetoothLeDeviceStore;

/**
 * Shows the rows of BluetoothLeDeviceStore.getDeviceCursor(): a device's name above its address.
 */
public class LeDeviceListAdapter extends SimpleCursorAdapter {

	public LeDeviceListAdapter(Activity activity, Cursor cursor) {
		super(activity, android.R.layout.simple_list_item_2, cursor,
				new String[]{BluetoothLeDeviceStore.COLUMN_NAME, BluetoothLeDeviceStore.COLUMN_ADDRESS},
				new int[]{android.R.id.text1, android.R.id.text2}, 0);
	}
}
