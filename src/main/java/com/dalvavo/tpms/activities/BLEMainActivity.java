/*
 * Scans for Bluetooth Low Energy devices, lists each with a range label, and hands the tapped
 * device's name and address back to the activity that started this screen. onCreate checks for BLE
 * support and an adapter, wires the scan button, registers mDeviceModifyReceiver and binds
 * BluetoothLeService. onResume then starts a timed scan whose callback feeds both the list adapter
 * and myScannResult on the UI thread. mScanning is shared by the button, onResume, scanLeDevice
 * and row taps, while mState is written by mGattUpdateReceiver and polled by waitForConnect.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tpms.util.Util;

import java.io.PrintWriter;
import java.util.ArrayList;

public class BLEMainActivity extends Activity {

	/**
	 * Broadcast actions this screen listens for through mDeviceModifyReceiver; scanLeDevice itself
	 * sends ACTION_UPDATE_EXIST_LIST when a timed scan ends.
	 */
	public static final String ACTION_MODIFYDEVICE = "com.mycomp.modify.device_info";
	public static final String ACTION_DELETEDEVICE = "com.mycomp.delete.device_list";
	public static final String ACTION_SETTING_MAIN_CLOSE = "com.mycomp.setting.main.close.window";
	public static final String ACTION_UPDATE_ALL_LIST = "com.mycomp.modify.update_all_list";
	public static final String ACTION_UPDATE_EXIST_LIST = "com.mycomp.modify.update_exist_list";

	public static final String EXTRA_NAME = "com.mycomp.Device_Name";
	public static final String EXTRA_MAC = "com.mycomp.Device_Mac";
	public static final String EXTRA_ZONE = "com.mycomp.Device_Zone";

	/**
	 * MAC address strings seen while scanning, kept free of duplicates by the contains check in
	 * mLeScanCallback; getView reads it to choose each row's range label.
	 */
	ArrayList myScannResult;

	LeNewDeviceListAdapter mNewDeviceAdapter;
	ListView listview_NewDevice;
	private ProgressDialog mProgressDialog;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Each scan stops on its own after 3000 ms, that is 3 seconds.
	 */
	private static final long SCAN_PERIOD = 3000;
	Intent selectIntent;
	String[] deviceListArray = null;
	private PrintWriter printwriter_LogFile = null;
	boolean boolExpire = false;
	private BluetoothLeService mBluetoothLeServiceObj;
	private static final int REQUEST_ENABLE_BT = 1;
	Handler scanHandler;

	private static final int PXP_PROFILE_CONNECTED = 20;
	private static final int PXP_PROFILE_DISCONNECTED = 21;

	private static final int STATE_READY = 10;
	private static final int STATE_OFF = 10;
	/**
	 * Starts disconnected; mGattUpdateReceiver moves it to PXP_PROFILE_CONNECTED (20),
	 * PXP_PROFILE_DISCONNECTED (21) or STATE_READY (10), and waitForConnect stops polling on 20 or
	 * 10.
	 */
	private int mState = PXP_PROFILE_DISCONNECTED;
	private boolean boolConnected = false;
	byte[] arrayOfByte_allSet = new byte[4];
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private boolean boolOnOff = false;
	boolean boolByNormal = true;
	private ProgressBar progressBar;
	int intControlRGB = 0;
	public final static int REQUEST_CHANGE_TITLE_FROM_LIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_main);
		mHandler = new Handler();
		myScannResult = new ArrayList();
		// Use this check to determine whether BLE is supported on the device.
		// Then you can // selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			// finish() only schedules the close; onCreate carries on, so the adapter lookup and
			// setup below still run.
			finish();

		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on hardware without Bluetooth.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// All views, receivers and the service binding are set up only in this branch.
			progressBar = (ProgressBar) findViewById(R.id.myprogressBar);
			progressBar.setVisibility(View.GONE);
			
			listview_NewDevice = (ListView) findViewById(R.id.lv_NewDevice);
			mNewDeviceAdapter = new LeNewDeviceListAdapter();
			listview_NewDevice.setAdapter(mNewDeviceAdapter);

			Button btnScan = (Button) findViewById(R.id.btn_devicescan);
			btnScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Asking to enable Bluetooth does not wait for the user's answer; the scan
					// logic below runs straight away.
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent,
								REQUEST_ENABLE_BT);
					}

					// The button toggles: when idle it empties the list and the address set,
					// starts a scan and shows the wait dialog; while scanning it stops the scan
					// early.
					if (!mScanning) {
						if (mNewDeviceAdapter != null) {
							mNewDeviceAdapter.clear();
							mNewDeviceAdapter.notifyDataSetChanged();
						}

						if (myScannResult.size() > 0) {
							myScannResult.clear();
						}

						scanLeDevice(true);
						StartDelayAsync checkTaskObj = new StartDelayAsync();
						// With 1 ms per step, the 101 steps of doInBackground (0 to 100) keep the
						// dialog up for roughly a tenth of a second or more.
						checkTaskObj.execute(1);

						((Button) findViewById(R.id.btn_devicescan))
								.setText("stop");
					} else {
						scanLeDevice(false);
						((Button) findViewById(R.id.btn_devicescan))
								.setText("scann");
					}
				}
			});

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_MODIFYDEVICE);
			intentFilter.addAction(ACTION_UPDATE_ALL_LIST);
			intentFilter.addAction(ACTION_UPDATE_EXIST_LIST);
			intentFilter.addAction(ACTION_DELETEDEVICE);
			intentFilter.addAction(ACTION_SETTING_MAIN_CLOSE);
			// Unregistered in onDestroy, so these broadcasts are received for the whole life of
			// the activity, not only while it is visible.
			registerReceiver(mDeviceModifyReceiver, intentFilter);

			Intent gattServiceIntent = new Intent(BLEMainActivity.this,
					BluetoothLeService.class);
			// BIND_AUTO_CREATE starts the service if needed; mBluetoothLeServiceObj stays null
			// until onServiceConnected fires.
			bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		}

	}

	/**
	 * Polls once a second until mState reports connected or ready, or gives up. The first pass
	 * runs at once on the caller's thread and later ones are posted to scanHandler. Each pass
	 * while disconnected registers mGattUpdateReceiver and asks the service to connect to strMac;
	 * passes with no service only count. Trace: the count reaches 1 at 0 s, 2 at 1 s and 11 at 10
	 * s, so after eleven passes without success the toast shows and polling stops.
	 */
	private void waitForConnect(final String strMac) {
		progressBar.setVisibility(View.VISIBLE);
		scanHandler = new Handler();
		Runnable rnb = new Runnable() {
			// The counter lives in this one Runnable, so each waitForConnect call starts again
			// from zero.
			private int intConnectRetryCount = 0;

			@Override
			public void run() {
				if (mBluetoothLeServiceObj != null) {
					if (mState == PXP_PROFILE_DISCONNECTED) {

						registerReceiver(mGattUpdateReceiver,
								makeGattUpdateIntentFilter());

						if (mBluetoothLeServiceObj != null) {
							boolConnected = mBluetoothLeServiceObj
									.connect(strMac);
							System.out.println("Connect request result="
									+ boolConnected);
						}
						System.out.println("..........Try.......:"
								+ intConnectRetryCount);

					}

					if (mState == PXP_PROFILE_CONNECTED) {
						System.out.println("----PXP_PROFILE_CONNECTED----");
						intConnectRetryCount = 0;
						// Removing pending posts of this Runnable plus the return ends the polling
						// chain.
						scanHandler.removeCallbacks(this);

						progressBar.setVisibility(View.GONE);
						return;
					} else if (mState == STATE_READY) { 							
						System.out.println("----STATE_READY----");
						intConnectRetryCount = 0;
						scanHandler.removeCallbacks(this);
						progressBar.setVisibility(View.GONE);
						return;
					}
				}

				intConnectRetryCount++;

				if (intConnectRetryCount > 10) {

					Toast.makeText(BLEMainActivity.this, "無法連線到 " + strMac,
							Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
					intConnectRetryCount = 0;
					scanHandler.removeCallbacks(this);

				} else {
					scanHandler.postDelayed(this, 1000); // 1000 means 1sec
				}

			}
		};
		rnb.run();
	}

	/**
	 * Shows a modal spinner for a short fixed delay: onPreExecute and onPostExecute run on the UI
	 * thread, and the sleeping loop runs in the background.
	 */
	class StartDelayAsync extends AsyncTask<Integer, Integer, String> {
		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(BLEMainActivity.this);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user cannot dismiss the dialog before the loop ends.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Integer... aurl) {

			// aurl[0] is the sleep time per iteration in milliseconds
			for (int i = 0; i <= 100; i++) {
				publishProgress(i);
				try {
					Thread.sleep(aurl[0]); // The time per iteration
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			result = "true";
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread for each publishProgress call.
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String unused) {
			try {

				mProgressDialog.dismiss();

			} catch (Exception e) {
				mProgressDialog.dismiss();
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("---------------onResume-------------------");

		// Registered on every resume and unregistered in onPause, so the pair stays balanced.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// Coming back to the screen starts a fresh scan with an emptied list when idle, while
		// resuming mid-scan stops it instead. myScannResult is not cleared here, so earlier
		// addresses keep their range label.
		if (!mScanning) {
			if (mNewDeviceAdapter != null) {
				mNewDeviceAdapter.clear();
				mNewDeviceAdapter.notifyDataSetChanged();
			}
			scanLeDevice(true);
			StartDelayAsync checkTaskObj = new StartDelayAsync();
			checkTaskObj.execute(1);

		} else {
			scanLeDevice(false);

		}

	}

	/**
	 * enable=true starts a scan and schedules a stop after SCAN_PERIOD; false stops at once and
	 * drops that scheduled stop, so it cannot end a scan started after it. The scheduled stop
	 * broadcasts ACTION_UPDATE_EXIST_LIST and resets the button label.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					sendBroadcast(new Intent(ACTION_UPDATE_EXIST_LIST));
					((Button) findViewById(R.id.btn_devicescan)).setText("scan");
				}
			}, SCAN_PERIOD);

			// mScanning is set before starting, so a click during the scan takes the stop branch.
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {

			// Passing null removes every pending callback and message on mHandler, not only the
			// timed stop.
			mHandler.removeCallbacksAndMessages(null);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The cast works only for a service bound in this process that returns LocalBinder.
			mBluetoothLeServiceObj = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// If the service fails to initialize, the screen closes.
			if (!mBluetoothLeServiceObj.initialize()) {
				System.out.println("Unable to initialize Bluetooth");
				finish();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Called when the service connection is lost unexpectedly, not on unbindService; after
			// this, waitForConnect skips connect attempts.
			mBluetoothLeServiceObj = null;

		}
	};

	// Handles various events fired by the Service. ACTION_GATT_CONNECTED:
	// connected to a GATT server. ACTION_GATT_DISCONNECTED: disconnected from
	// a GATT server. ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				mState = PXP_PROFILE_CONNECTED;
				// Asks the system to rebuild the options menu before it is next shown.
				invalidateOptionsMenu();
				final String strMac = intent
						.getStringExtra(BluetoothLeService.EXTRA_MAC);
				System.out
						.println(strMac + "---------------GATT_CONNECTED-------------------");

			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				mState = PXP_PROFILE_DISCONNECTED;
				invalidateOptionsMenu();
				final String strMac = intent
						.getStringExtra(BluetoothLeService.EXTRA_MAC);
				System.out
						.println(strMac + "---------------GATT_DISCONNECTED-------------------");

			} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				// Services found counts as ready, which ends any waitForConnect polling on its
				// next pass.
				mState = STATE_READY;

				final String strMac = intent
						.getStringExtra(BluetoothLeService.EXTRA_MAC);
				System.out.println(strMac
						+ "---------------GATT_READY-------------------");
				
				try {
					// Broadcasts registered this way arrive on the main thread, so this pause
					// holds the UI for about a second.
					Thread.sleep(1000);// Suspend thread about 1 seconds
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else if ("com.mycomp.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

			} else if ("com.mycomp.bluetooth.le.ACTION_DATA_KEY".equals(action)) {

			}
		}
	};

	private final BroadcastReceiver mDeviceModifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// MODIFYDEVICE does nothing and UPDATE_EXIST_LIST only logs; UPDATE_ALL_LIST and
			// DELETEDEVICE both empty the whole list, with EXTRA_MAC read only for the log.
			if (ACTION_MODIFYDEVICE.equals(action)) {
			} else if (ACTION_UPDATE_ALL_LIST.equals(action)) {
				System.out.println("*****ACTION_UPDATE_ALL_LIST*****");
				if (mNewDeviceAdapter != null) {
					mNewDeviceAdapter.clear();
					mNewDeviceAdapter.notifyDataSetChanged();
					System.out.println("*****mNewDeviceAdapter!=null*****");
				}

			} else if (ACTION_UPDATE_EXIST_LIST.equals(action)) {
				System.out.println("*****ACTION_UPDATE_EXIST_LIST*****");
				
			} else if (ACTION_DELETEDEVICE.equals(action)) {
				System.out.println("*****ACTION_DELETEDEVICE*****");
				String strSelectItemMac = intent.getStringExtra(EXTRA_MAC);
				System.out.println("*****strSelectItemMac*****"
						+ strSelectItemMac);

				if (mNewDeviceAdapter != null) {
					mNewDeviceAdapter.clear();
					mNewDeviceAdapter.notifyDataSetChanged();
					System.out.println("*****mNewDeviceAdapter!=null*****");
				}

			} else if (ACTION_SETTING_MAIN_CLOSE.equals(action)) {
				// Lets another component close this screen by broadcasting
				// ACTION_SETTING_MAIN_CLOSE.
				finish();
			}
		}
	};

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// The scan callback may arrive on a background thread, and the adapter and
			// myScannResult must change only on the UI thread, so all work is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String strMac = device.getAddress();
					// Devices without an address are ignored.
					if (strMac != null && strMac.length() > 0) {
						// addDevice drops repeats itself, so repeated advertisements from one
						// device add a single row.
						mNewDeviceAdapter.addDevice(device);
						mNewDeviceAdapter.notifyDataSetChanged();
						if (!myScannResult.contains(strMac)) {
							// For check range
							System.out.println("----------------add----------------"
									+ strMac);
							myScannResult.add(strMac);
						}

					}
				}
			});

		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_KEY");
		return intentFilter;
	}

	// Adapter for holding devices found through scanning.
	private class LeNewDeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeNewDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflator = BLEMainActivity.this.getLayoutInflater();

		}

		public void addDevice(BluetoothDevice device) {
			// BluetoothDevice.equals compares hardware addresses, so a device seen twice keeps one
			// row.
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Ids are just positions and change when the list is cleared and refilled.
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// General ListView optimization code.
			NewDeviceViewHolder viewHolderForNew;

			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_new_device, null);
				viewHolderForNew = new NewDeviceViewHolder();
				viewHolderForNew.deviceAddress = (TextView) view
						.findViewById(R.id.device_address);
				viewHolderForNew.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				viewHolderForNew.deviceZone = (TextView) view
						.findViewById(R.id.device_zone);
				viewHolderForNew.layout_add_new = (LinearLayout) view
						.findViewById(R.id.layout_add_new);
				view.setTag(viewHolderForNew);
			} else {
				viewHolderForNew = (NewDeviceViewHolder) view.getTag();
			}
			BluetoothDevice device = mLeDevices.get(position);
			String strMacAddress = device.getAddress();
			String deviceName = device.getName();

			viewHolderForNew.deviceName.setText(deviceName);
			viewHolderForNew.deviceAddress.setText(strMacAddress);

			// The label depends only on whether the address is in myScannResult, which survives
			// the adapter clears made by onResume and the receiver.
			if (myScannResult.contains(strMacAddress)) {
				// For check range
				viewHolderForNew.deviceZone.setText(" (範圍內)");
			} else {
				viewHolderForNew.deviceZone.setText(" (範圍外)");
			}

			// A new listener is set on every bind so it captures this row's current position.
			viewHolderForNew.layout_add_new
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stops the scan directly without cancelling the timed stop posted by
							// scanLeDevice.
							if (mScanning) {
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								mScanning = false;
							}

							final BluetoothDevice deviceInfo = mLeDevices
									.get(position);
							String theStrMacAddress = deviceInfo.getAddress();
							String theStrdeviceName = deviceInfo.getName();

							// The launching intent is reused as the result, carrying the tapped
							// device's name and address under the Util keys.
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putString(
									Util.EXTRAS_DEVICE_NAME,
									theStrdeviceName);
							bundle.putString(
									Util.EXTRAS_DEVICE_ADDRESS,
									theStrMacAddress);
							intent.putExtras(bundle);
							// The caller receives RESULT_CANCELED with these extras, so it must
							// read the extras rather than expect RESULT_OK.
							setResult(RESULT_CANCELED, intent);

							finish();
							// Tells onDestroy the service is already unbound; a second
							// unbindService on the same connection would throw
							// IllegalArgumentException.
							boolByNormal = false;
							unbindService(mServiceConnection);
							mBluetoothLeServiceObj = null;

						}
					});

			return view;
		}
	}

	/**
	 * Caches row views found once at inflation so recycled rows skip findViewById.
	 */
	class NewDeviceViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceZone;
		TextView deviceColorValue;
		LinearLayout layout_add_new;
	}

	/**
	 * Unregisters what onResume registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without a Bluetooth adapter onCreate registered and bound nothing.
		if (mBluetoothAdapter == null) {
			return;
		}
		unregisterReceiver(mDeviceModifyReceiver);

		// False only after a row tap, which has already unbound the service.
		if (boolByNormal) {
			unbindService(mServiceConnection);
			mBluetoothLeServiceObj = null;

		}
	}

}
