/*
 * Robolectric tests that drive BluetoothLeScanner and BluetoothUtils against the shadow Bluetooth
 * adapter reached through Host. They check scan start, stop and timeout on the main looper's fake
 * clock, and the prompt shown when Bluetooth is off.
 */
package com.dalvavo.tpms.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dalvavo.tpms.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeScannerTest {
	/**
	 * Does nothing; the tests only count how many callbacks the shadow adapter holds.
	 */
	private final BluetoothAdapter.LeScanCallback callback = (BluetoothDevice device, int rssi, byte[] record) -> { };

	@Test
	public void aScanRunsUntilStoppedOrForItsDuration() {
		final Host host = new Host();
		final BluetoothLeScanner scanner = new BluetoothLeScanner(callback,
				new BluetoothUtils(Robolectric.buildActivity(Activity.class).setup().get()));
		scanner.scanLeDevice(-1, true);
		// A second start while already scanning must not register the callback again, so exactly
		// one is expected.
		scanner.scanLeDevice(-1, true);
		assertTrue(scanner.isScanning());
		assertEquals(1, shadowOf(host.adapter).getLeScanCallbacks().size());
		// With a duration of -1 the scan survives an hour of fake time and ends only on an
		// explicit stop.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
		assertTrue(scanner.isScanning());
		scanner.scanLeDevice(-1, false);
		assertFalse(scanner.isScanning());
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());

		scanner.scanLeDevice(5000, true);
		// A 5000 ms scan is still running after 4 s, and stops and unregisters its callback once
		// the fifth second passes.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertTrue(scanner.isScanning());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(scanner.isScanning());
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void bluetoothOffIsReportedAndTheUserAskedToTurnItOn() {
		final Host host = new Host();
		shadowOf(host.adapter).setEnabled(false);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final BluetoothUtils utils = new BluetoothUtils(activity);
		assertFalse(utils.isBluetoothOn());
		assertTrue(utils.isBluetoothLeSupported());
		utils.askUserToEnableBluetoothIfNeeded();
		// The shadow activity records the started intent, which shows the enable request was sent.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
