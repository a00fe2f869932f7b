package com.dalvavo.tpms.activities;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one GATT link per wrist band address, reports it by broadcast and writes messages to the
 * band. Each broadcast carries the band's address in EXTRA_MAC: ACTION_GATT_CONNECTED once the
 * link is up (its services are then discovered), ACTION_GATT_SERVICES_DISCOVERED once the band
 * can be written to, ACTION_GATT_DISCONNECTED when the link is lost.
 *
 * The band takes packets in the characteristic CHARACTERISTIC_UUID of the service SERVICE_UUID.
 * A packet is built by ByteConvert.buildPacket: byte 0 is the header 0xC1, byte 1 the type, then
 * the payload:
 *
 * <pre>
 * off-hook  type 0  0x00                       ends the alert that the band shows
 * in-call   type 1  N                          starts an alert that vibrates N times, 0 to 255
 * name      type 2  the message's ASCII bytes  the text the band shows
 * number    type 3  K, the number's ASCII      the second line of the alert, of kind K (0 to 255)
 * </pre>
 */
public class BluetoothLeService extends Service {
	public final static String ACTION_GATT_CONNECTED = "com.mycomp.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.mycomp.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.mycomp.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String EXTRA_MAC = "com.mycomp.bluetooth.le.EXTRA_MAC";

	public final static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	private final static int TYPE_OFF_HOOK = 0;
	private final static int TYPE_IN_CALL = 1;
	private final static int TYPE_NAME = 2;
	private final static int TYPE_NUMBER = 3;

	private final IBinder mBinder = new LocalBinder();
	private final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
	private BluetoothAdapter mBluetoothAdapter;

	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			final String address = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, address);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED, address);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice().getAddress());
			}
		}
	};

	private void broadcastUpdate(String action, String address) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_MAC, address);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		for (BluetoothGatt gatt : mGatts.values()) {
			gatt.close();
		}
		mGatts.clear();
		super.onDestroy();
	}

	/**
	 * False where the device has no Bluetooth adapter.
	 */
	public boolean initialize() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Asks for a link to the band; the answer comes as a broadcast. A new request replaces, and
	 * closes, the GATT of an earlier one to that band. False for an address that is not a
	 * Bluetooth address.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		final BluetoothGatt oldGatt = mGatts.remove(address);
		if (oldGatt != null) {
			oldGatt.close();
		}
		mGatts.put(address, mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback));
		return true;
	}

	public boolean write_sendOffHookCommand_dayday(String address) {
		return writePacket(address, ByteConvert.theByteConvert_obj().buildPacket("00", TYPE_OFF_HOOK));
	}

	public boolean write_sendIncallCommand_dayday(int intVibrator, String address) {
		return writePacket(address, ByteConvert.theByteConvert_obj().buildPacket(byteHex(intVibrator), TYPE_IN_CALL));
	}

	public boolean write_sendNameToBLE_dayday(String message, String address) {
		return writePacket(address, ByteConvert.theByteConvert_obj().buildPacket(
				ByteConvert.theByteConvert_obj().stringToHex(message), TYPE_NAME));
	}

	public boolean write_sendNumberToBLE_dayday(String number, int kind, String address) {
		return writePacket(address, ByteConvert.theByteConvert_obj().buildPacket(
				byteHex(kind) + ByteConvert.theByteConvert_obj().stringToHex(number), TYPE_NUMBER));
	}

	/**
	 * intToHex gives no leading zero, so a value below 16 is padded to the two digits of a byte.
	 */
	private static String byteHex(int value) {
		final String hex = ByteConvert.intToHex(value);
		return hex.length() % 2 == 1 ? "0" + hex : hex;
	}

	/**
	 * False where the band is not linked, has not shown its service, or the packet is empty.
	 */
	private boolean writePacket(String address, byte[] packet) {
		final BluetoothGatt gatt = mGatts.get(address);
		if (gatt == null || packet == null) {
			return false;
		}
		final BluetoothGattService service = gatt.getService(SERVICE_UUID);
		final BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
		if (characteristic == null) {
			return false;
		}
		characteristic.setValue(packet);
		return gatt.writeCharacteristic(characteristic);
	}
}
