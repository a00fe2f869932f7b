package com.dalvavo.tpms.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Answers whether the device has Bluetooth LE and whether the radio is on, and asks the user to
 * turn it on. The adapter is null on a device without Bluetooth.
 */
public class BluetoothUtils {
	public final static int REQUEST_ENABLE_BT = 2001;

	private final Activity mActivity;
	private final BluetoothAdapter mBluetoothAdapter;

	public BluetoothUtils(Activity activity) {
		mActivity = activity;
		final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean isBluetoothOn() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public boolean isBluetoothLeSupported() {
		return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Shows the system's enable prompt when LE is there and the radio is off; the answer comes
	 * back to the activity's onActivityResult, which does not act on it.
	 */
	public void askUserToEnableBluetoothIfNeeded() {
		if (isBluetoothLeSupported() && mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}
}
