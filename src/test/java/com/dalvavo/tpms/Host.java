package com.dalvavo.tpms;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvavo.tpms.activities.BluetoothLeService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the device's Bluetooth LE radio, its speaker, and tire sensors that
 * advertise. Advertisements go to the scan callbacks that the app registered with the adapter.
 */
public class Host {
	/** Every MediaPlayer that the app created, in order. */
	public final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	public final BluetoothAdapter adapter;

	public Host() {
		final Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * A tire sensor's advertisement: a flags structure, then the manufacturer data "TP", the
	 * 3-byte ID, and as many of pressure, temperature and battery as are given.
	 */
	/**
	 * Lets the app bind BluetoothLeService, as Android does for a service of the app's own.
	 */
	public void serviceBinds() {
		final Context app = RuntimeEnvironment.getApplication();
		final BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
	}

	/**
	 * A wrist band at address: each GATT that the app opens to it finds the band's service, and
	 * the returned list collects every packet written to the band.
	 */
	public List<byte[]> band(String address) {
		final List<byte[]> written = new ArrayList<byte[]>();
		shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
			final BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
				@Override
				public boolean setValue(byte[] value) {
					written.add(value);
					return super.setValue(value);
				}
			});
			shadowOf(gatt).addDiscoverableService(service);
		});
		return written;
	}

	/**
	 * The band at address takes (STATE_CONNECTED) or drops (STATE_DISCONNECTED) the link. As on a
	 * device, only the GATTs that the app has not closed hear of it.
	 */
	public void bandLink(String address, int state) {
		for (BluetoothGatt gatt : shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts()) {
			if (!shadowOf(gatt).isClosed()) {
				shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, state);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	public static byte[] sensorRecord(int id, int... readings) {
		final byte[] record = new byte[3 + 2 + 5 + readings.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (6 + readings.length);
		record[4] = (byte) 0xFF;
		record[5] = 'T';
		record[6] = 'P';
		record[7] = (byte) (id >> 16);
		record[8] = (byte) (id >> 8);
		record[9] = (byte) id;
		for (int i = 0; i < readings.length; i++) {
			record[10 + i] = (byte) readings[i];
		}
		return record;
	}

	public void advertise(byte[] record) {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record);
		}
	}

	public void advertise(int id, int psi, int temperature, int battery) {
		advertise(sensorRecord(id, psi, temperature, battery));
	}

	public MediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}

	public boolean soundOn() {
		return !players.isEmpty() && shadowOf(lastPlayer()).getState() == ShadowMediaPlayer.State.STARTED;
	}

	public boolean vibrating() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * A camera preview frame (NV21, width x height) that shows text as a QR code, or nothing
	 * where text is null.
	 */
	public static byte[] cameraFrame(String text, int width, int height) throws WriterException {
		final byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (text != null) {
			final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						frame[(y + height / 4) * width + x + (width - code.getWidth()) / 2] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Moves a bar by hand, steps key presses to the right (or to the left where negative). */
	public static void moveByHand(SeekBar bar, int steps) {
		final int key = steps < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		for (int i = 0; i < Math.abs(steps); i++) {
			bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
	}

	public static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
