package com.dalvavo.tpms.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts and stops an LE scan that hands every advertisement to the callback. A duration of 0 or
 * less scans until scanLeDevice(..., false) is called; a positive one stops by itself after that
 * many milliseconds.
 */
public class BluetoothLeScanner {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter.LeScanCallback mLeScanCallback;
	private final BluetoothUtils mBluetoothUtils;
	private boolean mScanning;

	private final Runnable mStopRunnable = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(-1, false);
		}
	};

	public BluetoothLeScanner(BluetoothAdapter.LeScanCallback leScanCallback, BluetoothUtils bluetoothUtils) {
		mLeScanCallback = leScanCallback;
		mBluetoothUtils = bluetoothUtils;
	}

	public boolean isScanning() {
		return mScanning;
	}

	public void scanLeDevice(final int duration, final boolean enable) {
		final BluetoothAdapter adapter = mBluetoothUtils.getBluetoothAdapter();
		if (enable) {
			if (mScanning) {
				return;
			}
			if (duration > 0) {
				mHandler.postDelayed(mStopRunnable, duration);
			}
			mScanning = adapter.startLeScan(mLeScanCallback);
		} else {
			mHandler.removeCallbacks(mStopRunnable);
			if (mScanning) {
				adapter.stopLeScan(mLeScanCallback);
			}
			mScanning = false;
		}
	}
}
