/*
 * Checks BLEMainActivity from the outside. Host turns on LE and the radio and lets the service
 * bind, and AsyncTask work runs inline so the list is filled when the test reads it. The first
 * test follows a whole pass: a scan lists a band once, the scan stops by itself, the button
 * rescans from an empty list, and a tapped row returns the band's name and address. The second
 * checks that a device without LE, or without any Bluetooth, shows a notice and closes.
 */
package com.dalvavo.tpms.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tpms.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BLEMainActivityTest {
	private Host host;

	@Before
	public void setUp() {
		// Host must exist before any activity, since it sets the LE feature and radio the activity
		// checks.
		host = new Host();
		host.serviceBinds();
		// The list's "please wait" task runs in turn on the test's thread, not after the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Two advertisements per callback, with different signal strengths, test that one address
	 * gives one row; the empty record carries no sensor data.
	 */
	private void advertise(BluetoothDevice band) {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(host.adapter).getLeScanCallbacks()) {
			callback.onLeScan(band, -50, new byte[0]);
			callback.onLeScan(band, -52, new byte[0]);
		}
	}

	@Test
	public void aScanListsEachBandOnceAndATappedRowIsHandedBack() {
		// After setup a scan is already registered, so the advertisements below reach a callback.
		final BLEMainActivity activity = Robolectric.buildActivity(BLEMainActivity.class).setup().get();
		final BluetoothDevice band = host.adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
		shadowOf(band).setName("Band");
		advertise(band);
		final ListView list = activity.findViewById(R.id.lv_NewDevice);
		assertEquals(1, list.getAdapter().getCount());

		// Idling 3 seconds runs the delayed stop, after which no scan callback remains.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
		final Button scan = activity.findViewById(R.id.btn_devicescan);
		// The first click clears the list and starts a new scan.
		scan.performClick();
		assertEquals(0, list.getAdapter().getCount());
		advertise(band);
		// A second click, while scanning, stops the scan.
		scan.performClick();
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());

		// A fresh row view is built for position 0 to read its fields.
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("Band", text(row, R.id.device_name));
		assertEquals("AA:BB:CC:DD:EE:01", text(row, R.id.device_address));
		assertEquals(" (範圍內)", text(row, R.id.device_zone));
		row.performClick();
		assertTrue(activity.isFinishing());
		assertEquals("Band", shadowOf(activity).getResultIntent().getStringExtra("EXTRAS_DEVICE_NAME"));
		assertEquals("AA:BB:CC:DD:EE:01", shadowOf(activity).getResultIntent().getStringExtra("EXTRAS_DEVICE_ADDRESS"));
	}

	@Test
	public void withoutBluetoothLeTheListShowsTheNoticeAndCloses() {
		// Undoes the LE feature that Host turned on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		final BLEMainActivity activity = Robolectric.buildActivity(BLEMainActivity.class).setup().get();
		assertEquals("此裝置不支援藍牙低功耗 (BLE)", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// Without any Bluetooth the list closes from onCreate, and Android destroys it at once.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Only create is run, since the activity finishes there.
		final ActivityController<BLEMainActivity> none = Robolectric.buildActivity(BLEMainActivity.class).create();
		assertEquals("此裝置不支援藍牙", ShadowToast.getTextOfLatestToast());
		none.destroy();
		assertTrue(none.get().isDestroyed());
	}
}
