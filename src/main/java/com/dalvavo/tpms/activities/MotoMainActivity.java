/*
 * Shows live pressure, temperature and battery for two tire sensors and raises an alarm when a
 * reading leaves the configured limits. A continuous BLE scan feeds each advertisement through
 * mLeScanCallback onto the main thread, where it is matched to slot 1 or 2 by its ID, judged
 * against the limits, drawn red or green and saved to SharedPreferences. tpmsTigger redraws the
 * saved values at start, and onResume judges the cached values again after the settings screen. A
 * flagged slot starts sound and vibration, and once a band's GATT services are discovered it also
 * sends a message to that band through the bound BluetoothLeService. mGattUpdateReceiver tracks
 * the band connection in mState and runs a timed reconnect loop after a drop, while slots are
 * filled from a QR scan or a typed code and cleared by ResetCode.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.bluetoothlelib.device.BluetoothLeDevice;
import com.dalvavo.scanner.CaptureActivity;
import com.dalvavo.tpms.adapters.LeDeviceListAdapter;
import com.dalvavo.tpms.containers.BluetoothLeDeviceStore;
import com.dalvavo.tpms.util.BluetoothLeScanner;
import com.dalvavo.tpms.util.BluetoothUtils;
import com.dalvavo.tpms.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The receiver, the scan results posted with runOnUiThread, the reconnect Handler and the dialogs
 * all run on the main thread, so the shared fields below are read and written without locking.
 * Limits, slot codes, last readings, the alarm flag, the update time and the band address all go
 * through the one preferences file held in car_settings.
 */
public class MotoMainActivity extends Activity {
    private static final String TAG = MotoMainActivity.class.getSimpleName();
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private static final int STATE_OFF = 10;
    private static final int PXP_PROFILE_CONNECTED = 20;
    private static final int PXP_PROFILE_DISCONNECTED = 21;
    private static final int STATE_READY = 10;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothUtils mBluetoothUtils;
    private BluetoothLeService mBluetoothLeService;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothLeDeviceStore mDeviceStore;
    /**
     * Built once in onCreate around mLeScanCallback; startScan and stopScan drive it, and
     * onBackPressed asks it whether a scan is running.
     */
    private BluetoothLeScanner mScanner;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * True while a reconnect loop is pending, so further disconnect broadcasts don't start a
     * second loop; the loop clears it when it sees a connection or gives up.
     */
    private boolean booleanDisconnectCheck = false;
    /**
     * Becomes true only when services are discovered, through setUiState, and false when the
     * reconnect loop gives up; band messages about out-of-range tires are sent only while it is
     * true.
     */
    private boolean boolCurrentState = false;
    /**
     * Set once onResume has registered mGattUpdateReceiver, which then stays registered until
     * onDestroy, so the band is followed in the background too.
     */
    private boolean boolReceiverRegistered = false;
    /**
     * A disconnect starts the reconnect loop unless this is 1; the connected broadcast sets it
     * back to 0.
     */
    private int intDisconnectBy = 0;
    /**
     * Moves among three values: 21 from the start and after each disconnect, 20 once GATT
     * connects, and 10 once services are discovered.
     */
    private int mState = PXP_PROFILE_DISCONNECTED;
    /**
     * Exists only between startTheMusic and stopTheMusic; tpmsTigger also checks whether it exists
     * to decide if the saved alarm flag still applies.
     */
    private MediaPlayer mPlayer;

    private Button btn_motor_back;
    private Button btn_motor_setting;
    private TextView tv_motor_tpmstime;
    private Button btn_1st_in_motor;
    private Button btn_2st_in_motor;
    private Button btn_motor_ble;
    private Button btn_motor_sound;
    private TextView textView_1st;
    private TextView textView_2st;
    private TextView textView_1st_degree;
    private TextView textView_2st_degree;
    private Button btn_motor_1battery;
    private Button btn_motor_2battery;
    /**
     * True from startTheMusic until stopTheMusic; every advertisement that belongs to a slot saves
     * it under sp_music_KEY.
     */
    private boolean bool_music = false;
    private boolean bool_connection = true;
    private Button startButton;
    /**
     * Item labels for both slot dialogs; index 0 opens the QR scanner, index 1 the typed-code
     * dialog, and any other index does nothing.
     */
    private String[] str_selecrmode_arrays;
    /**
     * Pattern hh:mm:ss is a 12-hour clock with no AM/PM marker, so 14:05:09 is shown and stored as
     * 02:05:09. It is created at the end of onCreate, after startScan, but scan results are posted
     * to the main thread and run only after onCreate returns, so it exists by the time they are
     * used.
     */
    SimpleDateFormat mSimpleDateFormat;

    private AudioManager mAudioMa = null;

    // 定义Vibrator对象
    Vibrator myVibrator = null;
    /**
     * Limits are static and reloaded from preferences in initUi, tpmsTigger and onResume after
     * settings, with 40, 40 and 0 as defaults. A pressure above this one is out of range.
     */
    public static int int_Tirepressure_standard = 40;// 預設PSI是40
    public static int int_Tempature_standard = 40;// 預設°C
    /**
     * A pressure at or below this is out of range; with the default 0, a zero reading, or a slot
     * with nothing saved yet, is flagged.
     */
    public static int int_Tirepressure_low = 0;// PSI down
    /**
     * Time of the last matched advertisement in this instance, empty until one arrives; until then
     * the screen shows the saved time instead.
     */
    String upTPMStime = "";//TPMS更新時間
    /**
     * Sensor codes for slots 1 and 2, empty when the slot is unassigned. An advertisement belongs
     * to a slot when this text contains its ID as a substring.
     */
    private String str_1st_mac = "", str_2st_mac = "";
    /**
     * Last reading per slot: seeded from preferences by tpmsTigger, overwritten by each matched
     * advertisement, and judged again by onResume after settings.
     */
    int intTPMS_Scanner_1 = 0, intTemperature_Scanner_1 = 0,
            intBattery_Scanner_1 = 0, intTPMS_Scanner_2 = 0,
            intTemperature_Scanner_2 = 0, intBattery_Scanner_2 = 0;
    /**
     * ID of the last advertisement matched to each slot. It stays empty until one arrives, and
     * because every string contains the empty string, onResume's match test then passes and judges
     * the values restored from preferences.
     */
    String strScannerMacID_1 = "", strScannerMacID_2 = "";
    private String mTPMS_BLE_Name = "";
    /**
     * Band address, read from preferences in onCreate or taken from BLEMainActivity's result; when
     * it is empty at start, no band service is bound.
     */
    private String mSmartband_Address = "";
    /**
     * Holds the last code returned by the QR scanner, for either slot.
     */
    private String mQRCODEAddress = "";
    private static final int REQUEST_SELECT_DEVICE_1ST = 1;
    private static final int REQUEST_SELECT_DEVICE_2ST = 2;
    private String str_log_psi_up = "";
    private String str_log_psi_down = "";
    private String str_log_temp_up = "";
    private String str_log_temp_down = "";
    private String str_warning = "";
    private String str_warning_psi_up_over = "";
    private String str_warning_psi_down_over = "";
    private String str_warning_temp_up_over = "";
    private String str_warning_temp_down_over = "";
    /**
     * Each evaluation sets these one way or the other, because the three out-of-range tests and
     * the all-in-range test together cover every reading; ResetCode clears the flag of the slot it
     * empties.
     */
    private boolean bool_Over_1ST = false; // 第一顆輪胎胎壓或溫度是否超標
    private boolean bool_Over_2ST = false; // 第二顆輪胎胎壓或溫度是否超標
    private boolean boolGet_TPMS_data = false;

    /**
     * Fetched again before several writes below; getSharedPreferences with the same name returns
     * the same file as in onCreate.
     */
    public SharedPreferences car_settings;
    /**
     * Mute flag, toggled by btn_motor_sound only while a slot is flagged. The scan path won't
     * start the alarm while it is true, but onResume and tpmsTigger don't read it.
     */
    boolean bool_sound_switch = false;
    /**
     * Set when the settings screen is opened and cleared by the next onResume, which then reloads
     * codes and limits.
     */
    private boolean bool_setting = false;
    private TextView textView_1stObj_battery;
    private TextView textView_2stObj_battery;

    /**
     * Callbacks for the bindService calls in onCreate and onActivityResult. mBluetoothLeService
     * stays null until onServiceConnected, and the reconnect loop, sendSmardBandMessange and
     * onDestroy each check for that before using it.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            if (mSmartband_Address != null && mSmartband_Address.length() > 0) {
                mBluetoothLeService.connect(mSmartband_Address);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes later band writes skip, and makes reconnect passes
            // count without trying.
            mBluetoothLeService = null;
        }
    };

    /**
     * Only the ready state changes anything: it marks the band usable for messages and shows the
     * connected icon. The connected and disconnected states only log; the disconnected icon is
     * drawn by the reconnect loop when it gives up. In onCreate this runs before initUi while
     * mState is still 21, so no view is touched yet.
     */
    private void setUiState() {
        Log.e(TAG, "... setUiState.mState" + mState);
        switch (mState) {
            case STATE_READY:
                Log.e(TAG, "<<<<<Ready>>>>>");
                boolCurrentState = true;
                btn_motor_ble.setBackgroundResource(R.mipmap.bluetooth);
                break;
            case PXP_PROFILE_CONNECTED:
                break;
            case PXP_PROFILE_DISCONNECTED:
                break;
            default:
                Log.e(TAG, "wrong mState");
                break;
        }
    }

    /**
     * Registered once in onResume with makeGattUpdateIntentFilter, and runs on the main thread. Of
     * the seven actions in that filter it handles only the three GATT ones; the others arrive and
     * match no branch.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                // Reset so the next disconnect starts a reconnect loop.
                intDisconnectBy = 0;
                mState = PXP_PROFILE_CONNECTED;
                invalidateOptionsMenu();
                setUiState();
                System.out
                        .println("---------------GATT_CONNECTED-------------------");

            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                // Set before the loop starts, so its first pass tries to connect.
                mState = PXP_PROFILE_DISCONNECTED;
                invalidateOptionsMenu();
                setUiState();
                System.out
                        .println("---------------GATT_DISCONNECTED-------------------");

                Log.d(TAG, "..........intDisconnectBy.......: "
                        + intDisconnectBy);
                // Starts at most one loop at a time. Trace with the service bound and the band
                // staying away: the first pass runs at once and each later pass 3000 ms after the
                // one before; the counter reaches 11 on the eleventh pass, about 30 seconds in,
                // which shows the disconnected icon and the toast and ends the loop.
                if (!booleanDisconnectCheck && intDisconnectBy != 1) {
                    booleanDisconnectCheck = true;
                    // Created on the main thread, so every later pass runs there as well.
                    final Handler scanHandler = new Handler();
                    // Retries the connection every 3 seconds, giving up after 10 attempts
                    Runnable rnb = new Runnable() {
                        // Kept inside this runnable, so each new loop counts from 0.
                        int intConnectRetryCount = 0;

                        public void run() {
                            // With no bound service, a pass neither connects nor ends early; it
                            // only counts toward the limit.
                            if (mBluetoothLeService != null) {
                                // Only a still-disconnected state triggers another connect
                                // request; a connection reported since the last pass is handled by
                                // the test below.
                                if (mState == PXP_PROFILE_DISCONNECTED) {
                                    // Registered afresh in place of the earlier registration, so
                                    // each broadcast is still handled once.
                                    unregisterReceiver(mGattUpdateReceiver);
                                    registerReceiver(
                                            mGattUpdateReceiver,
                                            makeGattUpdateIntentFilter());

                                    if (mBluetoothLeService != null) {
                                        final boolean result = mBluetoothLeService
                                                .connect(mSmartband_Address);
                                        Log.d(TAG, "Connect request result="
                                                + result);
                                    }
                                    Log.d(TAG, "..........Try.......:"
                                            + intConnectRetryCount);
                                }
                                // Only the receiver changes mState, so this sees a connection
                                // reported since an earlier pass, whether its services were
                                // discovered yet or not. Returning here ends the loop
                                // without the failure toast, and lets a later disconnect start
                                // a new one.
                                if (mState == PXP_PROFILE_CONNECTED || mState == STATE_READY) {
                                    System.out.println("----isLEDeviceConnected----");
                                    intConnectRetryCount = 0;
                                    booleanDisconnectCheck = false;
                                    scanHandler.removeCallbacks(this);
                                    return;
                                }
                            }

                            // Reached on every pass that found no connection, including passes
                            // made while the service is null.
                            intConnectRetryCount++;
                            if (intConnectRetryCount > 10) {
                                boolCurrentState = false;
                                btn_motor_ble.setBackgroundResource(R.mipmap.bluetooth_no);
                                Toast.makeText(MotoMainActivity.this, "請重新連線", Toast.LENGTH_LONG).show();
                                intConnectRetryCount = 0;
                                booleanDisconnectCheck = false;

                                scanHandler.removeCallbacks(this);
                            } else {
                                scanHandler.postDelayed(this, 3000);
                            }
                        }
                    };
                    // The first pass runs synchronously inside onReceive; later passes come from
                    // the Handler.
                    rnb.run();
                }
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {

                // Services discovered means the band can take writes; setUiState then sets
                // boolCurrentState and the connected icon.
                mState = STATE_READY;
                setUiState();
                System.out
                        .println("---------------GATT_READY-------------------");

                // The address is saved only here, so a band picked in BLEMainActivity becomes the
                // default for later starts only after it has connected and its services were
                // discovered.
                car_settings.edit().putString(Util.smartband_Adress_KEY, mSmartband_Address).commit();
                // Sends 5 as intVibrator with a fixed text once the band is ready; out-of-range
                // alarms send 6 with a different text.
                sendSmardBandMessange(mSmartband_Address, 5, "onnected");

            }
        }
    };
    /**
     * Builds the device object with the receive time right away and posts the rest to the main
     * thread, where every view and field below is touched.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device,
                    rssi, scanRecord, System.currentTimeMillis());
            MotoMainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    boolGet_TPMS_data = false;
                    // All four values come from BluetoothLeDevice as strings, and any of them may
                    // be null.
                    String strTemperature = deviceLe.getmTemperature();
                    String strTPMS = deviceLe.getmTPMS();
                    String strMac = deviceLe.getmBeaconID();
                    String strBattery = deviceLe.getmBattery();
                    // An advertisement with no ID can't be matched to a slot, so it is dropped
                    // before any parsing.
                    if (strMac == null) {
                        return;
                    }
                    int intTPMS;
                    int intTemperature = 0;
                    int intBattery = 0;
                    // Pressure is required: Integer.parseInt throws NumberFormatException for null
                    // or non-numeric text, which drops the advertisement. Battery and temperature
                    // stay 0 when absent, but non-numeric text in either also drops it.
                    try {
                        intTPMS = Integer.parseInt(strTPMS);
                        if (strBattery != null && strBattery.length() > 0) {
                            intBattery = Integer.parseInt(strBattery);
                        }

                        if (strTemperature != null && strTemperature.length() > 0) {
                            intTemperature = Integer.parseInt(strTemperature);
                        }
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Ignoring advertisement with unreadable TPMS data");
                        return;
                    }

                    // Slot match: the slot must be set, must differ from the other slot, and must
                    // contain the advertised ID as a substring. If both slots hold the same code
                    // neither is updated, and an empty ID would match any set slot.
                    if (str_1st_mac != null && str_1st_mac.length() > 0 && !str_1st_mac.equals(str_2st_mac)
                            && str_1st_mac.contains(strMac)
                    ) {

                        // The cached values are replaced before judging, so a later onResume
                        // judges this same reading.
                        intBattery_Scanner_1 = intBattery;
                        strScannerMacID_1 = strMac;
                        intTPMS_Scanner_1 = intTPMS;
                        intTemperature_Scanner_1 = intTemperature;

                        // Worked case with limits 40, 0 and 40: pressure 45 is too high, pressure
                        // 0 is too low, temperature 41 is too hot, while pressure 32 with
                        // temperature 30 skips all three and turns green in the block below.
                        if (intTPMS > int_Tirepressure_standard) {
                            bool_Over_1ST = true;
                            btn_1st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_red);
                            textView_1st.setTextColor(Color.rgb(255, 0, 0));
                        } else if (intTPMS <= int_Tirepressure_low) {
                            bool_Over_1ST = true;
                            btn_1st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_red);
                            textView_1st.setTextColor(Color.rgb(255, 0, 0));
                        }
                        // Temperature is tested apart from pressure, so a tire can be red for both
                        // reasons; only the text of the value that is out changes to red.
                        if (intTemperature > int_Tempature_standard) {
                            bool_Over_1ST = true;
                            btn_1st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_red);
                            textView_1st_degree.setTextColor(Color
                                    .rgb(255, 0, 0));
                        }
                        // Clears the flag and colours both texts green only when all three limits
                        // hold, which is exactly when none of the tests above fired.
                        if (intTemperature <= int_Tempature_standard
                                && intTPMS <= int_Tirepressure_standard
                                && intTPMS > int_Tirepressure_low) {
                            bool_Over_1ST = false;
                            btn_1st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_green);
                            textView_1st.setTextColor(Color.rgb(0, 255, 0));
                            textView_1st_degree
                                    .setTextColor(Color.rgb(0, 255, 0));
                        }
                        // The four bands from 26 to 100 all draw the same full icon in green; 25
                        // or less, including a missing battery that parsed as 0, shows battery_0
                        // in red; a value over 100 leaves the previous look.
                        if (intBattery <= 100 && intBattery > 80) {
                            btn_motor_1battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_1stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 80 && intBattery > 60) {
                            btn_motor_1battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_1stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 60 && intBattery > 40) {
                            btn_motor_1battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_1stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 40 && intBattery > 25) {
                            btn_motor_1battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_1stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 25) {
                            btn_motor_1battery
                                    .setBackgroundResource(R.mipmap.battery_0);
                            textView_1stObj_battery.setTextColor(Color.rgb(255, 0, 0));
                        }
                        // Pressure shows the parsed number, while temperature and battery show the
                        // received text unchanged.
                        textView_1st.setText("" + intTPMS);
                        textView_1st_degree.setText("" + strTemperature);
                        textView_1stObj_battery.setText("" + strBattery);
                        Log.e("intTPMS", "strScannerMacID_1" + strScannerMacID_1
                                + "，intTPMS-->" + intTPMS_Scanner_1
                                + "，strTemperature-->"
                                + intTemperature_Scanner_1 + "，intBattery-->"
                                + intBattery_Scanner_1);

                        // Each matched advertisement stamps the time and commits it and the three
                        // values in separate commits, so a restart can redraw the last reading
                        // through tpmsTigger.
                        upTPMStime = mSimpleDateFormat.format(new Date());
                        car_settings.edit().putString(Util.sp_motor_tpmsTime_KEY, upTPMStime).commit();

                        car_settings.edit()
                                .putInt(Util.sp_intTPMS_Scanner_1_KEY,
                                        intTPMS_Scanner_1).commit();
                        car_settings
                                .edit()
                                .putInt(Util.sp_intTemperature_Scanner_1_KEY,
                                        intTemperature_Scanner_1).commit();
                        car_settings
                                .edit()
                                .putInt(Util.sp_intBattery_Scanner_1_KEY,
                                        intBattery_Scanner_1).commit();
                        tv_motor_tpmstime.setText("更新時間：" + upTPMStime);
                    }
                    // Same tests as slot 1. The two blocks can both run for one advertisement: an
                    // ID contained in both slot strings, as when one code is part of the other,
                    // updates both slots.
                    if (str_2st_mac != null && str_2st_mac.length() > 0 && !str_2st_mac.equals(str_1st_mac)
                            && str_2st_mac.contains(strMac)
                    ) {

                        intBattery_Scanner_2 = intBattery;
                        strScannerMacID_2 = strMac;
                        intTPMS_Scanner_2 = intTPMS;
                        intTemperature_Scanner_2 = intTemperature;

                        if (intTPMS > int_Tirepressure_standard) {
                            bool_Over_2ST = true;
                            btn_2st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_red);
                            textView_2st.setTextColor(Color.rgb(255, 0, 0));
                        } else if (intTPMS <= int_Tirepressure_low) {
                            bool_Over_2ST = true;
                            btn_2st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_red);
                            textView_2st.setTextColor(Color.rgb(255, 0, 0));
                        }
                        if (intTemperature > int_Tempature_standard) {
                            bool_Over_2ST = true;
                            btn_2st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_red);
                            textView_2st_degree.setTextColor(Color
                                    .rgb(255, 0, 0));
                        }
                        if (intTemperature <= int_Tempature_standard
                                && intTPMS <= int_Tirepressure_standard
                                && intTPMS > int_Tirepressure_low) {
                            bool_Over_2ST = false;
                            btn_2st_in_motor
                                    .setBackgroundResource(R.mipmap.btn_green);
                            textView_2st.setTextColor(Color.rgb(0, 255, 0));
                            textView_2st_degree
                                    .setTextColor(Color.rgb(0, 255, 0));
                        }
                        if (intBattery <= 100 && intBattery > 80) {
                            btn_motor_2battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_2stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 80 && intBattery > 60) {
                            btn_motor_2battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_2stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 60 && intBattery > 40) {
                            btn_motor_2battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_2stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 40 && intBattery > 25) {
                            btn_motor_2battery
                                    .setBackgroundResource(R.mipmap.battery);
                            textView_2stObj_battery.setTextColor(Color.rgb(0, 255,
                                    0));
                        } else if (intBattery <= 25) {
                            btn_motor_2battery
                                    .setBackgroundResource(R.mipmap.battery_0);
                            textView_2stObj_battery.setTextColor(Color.rgb(255, 0, 0));
                        }
                        textView_2st.setText("" + intTPMS);
                        textView_2st_degree.setText("" + strTemperature);
                        textView_2stObj_battery.setText("" + strBattery);
                        // Both slots share one update time, so it shows whichever slot was heard
                        // last.
                        upTPMStime = mSimpleDateFormat.format(new Date());
                        car_settings.edit().putString(Util.sp_motor_tpmsTime_KEY, upTPMStime).commit();
                        car_settings.edit()
                                .putInt(Util.sp_intTPMS_Scanner_2_KEY,
                                        intTPMS_Scanner_2).commit();
                        car_settings
                                .edit()
                                .putInt(Util.sp_intTemperature_Scanner_2_KEY,
                                        intTemperature_Scanner_2).commit();
                        car_settings
                                .edit()
                                .putInt(Util.sp_intBattery_Scanner_2_KEY,
                                        intBattery_Scanner_2).commit();
                        tv_motor_tpmstime.setText("更新時間：" + upTPMStime);
                    }

                    // Runs only for advertisements that belong to a slot. The alarm starts once
                    // while bool_music is false, and not while muted. The band message is sent
                    // only after services were discovered, which is what sets boolCurrentState.
                    // The alarm stops only when neither slot is flagged.
                    if (str_1st_mac.contains(strMac)
                            || str_2st_mac.contains(strMac)) {
                        if (bool_Over_1ST || bool_Over_2ST) {
                            if (!bool_music && !bool_sound_switch) {
                                startTheMusic();
                                startVibrator();
                                if (boolCurrentState) {
                                    sendSmardBandMessange(mSmartband_Address, 6, "17TPMS");
                                }
                            }
                        } else if (!bool_Over_1ST && !bool_Over_2ST && bool_music) {
                            stopTheMusic();
                            stopVibrator();
                        }
                        // Saved after every matched advertisement so that tpmsTigger can restore
                        // it after a configuration change.
                        car_settings
                                .edit()
                                .putBoolean(Util.sp_music_KEY,
                                        bool_music).commit();
                    }

                }
            });
        }
    };

    /**
     * Does nothing unless the alarm is on. It releases the player so the next startTheMusic
     * creates a fresh one, and sets the mute icon only if a player existed. Vibration is left to
     * stopVibrator, which every caller pairs with this.
     */
    private void stopTheMusic() {
        if (bool_music) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                btn_motor_sound.setBackgroundResource(R.mipmap.mute_on);
            }
            bool_music = false;

        }
    }

    /**
     * Runs only when no alarm is on. It brings the task forward before and after starting, and
     * plays R.raw.defaultsound through a new player. No looping is set, so the clip plays once
     * while bool_music stays true until stopTheMusic. The foreground result of moveTaskToFront is
     * not used.
     */
    private void startTheMusic() {
        if (!bool_music) {
            moveTaskToFront();
            // Fetched on each start; setRingerMode changes the device-wide ringer mode so the clip
            // is heard, and stopTheMusic leaves that mode as set.
            mAudioMa = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            mAudioMa.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            mPlayer = MediaPlayer.create(getApplicationContext(),
                    R.raw.defaultsound);
            mPlayer.start();
            Log.e("啟動", "啟動!!!!");
            bool_music = true;
            moveTaskToFront();
        }
    }

    /**
     * One 28000 ms pulse, 28 seconds long. myVibrator is looked up in initUi, so this needs initUi
     * to have run.
     */
    private void startVibrator() {
        // 开启vibrator
        myVibrator.vibrate(28000);
    }

    /**
     * Cancels any vibration in progress; it is also called when none is running, as in onDestroy
     * and ResetCode.
     */
    private void stopVibrator() {
        myVibrator.cancel();
    }

    /**
     * The order of steps matters. Preferences are opened before anything reads them, and the band
     * service is bound only when an address was saved. initUi finds the views and restores the
     * last readings before the scanner exists. startScan then begins delivering results, which
     * reach the main thread only after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, and the screen stays on while this window shows.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        car_settings = this
                .getSharedPreferences(
                        Util.DalvaVoTPMS_SharedPreferencesKey,
                        Context.MODE_PRIVATE);

        str_log_psi_up = getResources().getString(R.string.log_psi_up);
        str_log_psi_down = getResources().getString(R.string.log_psi_down);
        str_log_temp_up = getResources().getString(R.string.log_temp_up);
        str_log_temp_down = getResources().getString(R.string.log_temp_down);

        str_warning = getResources().getString(R.string.warning);
        str_warning_psi_up_over = getResources().getString(R.string.warning_psi_up_over);
        str_warning_psi_down_over = getResources().getString(R.string.warning_psi_down_over);
        str_warning_temp_up_over = getResources().getString(R.string.warning_temp_up_over);
        str_warning_temp_down_over = getResources().getString(R.string.warning_temp_down_over);

        // The empty default means no band was saved, and then no service is bound below.
        mSmartband_Address = car_settings.getString(Util.smartband_Adress_KEY, "");

        ButterKnife.inject(this);

        if (!mSmartband_Address.equals("")) {
            // BLE -------------------------------
            Intent gattServiceIntent = new Intent(MotoMainActivity.this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            setUiState();
        }
        //初始化; 先設為前一次結束APP時狀態
        initUi();

        // Each object is created only if absent, so the scanner keeps its callback and utilities
        // if this code runs again.
        if (mDeviceStore == null)
            mDeviceStore = new BluetoothLeDeviceStore();
        if (mBluetoothUtils == null)
            mBluetoothUtils = new BluetoothUtils(this);
        if (mScanner == null)
            mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);

        startScan();

        mSimpleDateFormat = new SimpleDateFormat("hh:mm:ss");
    }

    /**
     * Inflates the layout, looks up every view, loads slot codes and limits, and then either
     * restores the saved readings through tpmsTigger or, with no slot assigned, shows a notice. It
     * also installs all button listeners, so it must run before anything draws to a view.
     * onConfigurationChanged calls it again, which rebuilds views and listeners and reruns
     * tpmsTigger.
     */
    private void initUi() {
        setContentView(R.layout.activity_main_motor);

        btn_motor_back = (Button) findViewById(R.id.btn_motor_back);
        btn_motor_setting = (Button) findViewById(R.id.btn_motor_setting);

        btn_motor_ble = (Button) findViewById(R.id.btn_motor_ble);
        btn_motor_sound = (Button) findViewById(R.id.btn_motor_sound);

        btn_motor_1battery = (Button) findViewById(R.id.btn_motor_1battery);
        btn_motor_2battery = (Button) findViewById(R.id.btn_motor_2battery);

        btn_1st_in_motor = (Button) findViewById(R.id.btn_1st_in_motor);
        btn_2st_in_motor = (Button) findViewById(R.id.btn_2st_in_motor);

        textView_1st = (TextView) findViewById(R.id.textView_1stObj_moto);
        textView_2st = (TextView) findViewById(R.id.textView_2stObj_moto);

        textView_1stObj_battery = (TextView) findViewById(R.id.textView_1stObj_battery);
        textView_2stObj_battery = (TextView) findViewById(R.id.textView_2stObj_battery);

        textView_1st_degree = (TextView) findViewById(R.id.textView_1st_degree_moto);
        textView_2st_degree = (TextView) findViewById(R.id.textView_2st_degree_moto);

        tv_motor_tpmstime = (TextView) findViewById(R.id.tv_motor_tpmstime);

        // 获取系统震动服务
        myVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        str_selecrmode_arrays = getResources().getStringArray(
                R.array.str_selecrmode_arrays);

        // 設定值
        if (car_settings != null) {
            str_1st_mac = car_settings.getString(Util.m_motor_1st_mac, "");
            str_2st_mac = car_settings.getString(Util.m_motor_2st_mac, "");
            int_Tirepressure_standard = car_settings.getInt(
                    Util.tire_motor_press, 40);
            int_Tirepressure_low = car_settings.getInt(
                    Util.tire_motor_press_low, 0);
            int_Tempature_standard = car_settings.getInt(Util.temp_motor_degree, 40);
            // Shows the saved update time, or the fixed placeholder text when none was ever saved.
            tv_motor_tpmstime.setText("更新時間：" +car_settings.getString(Util.sp_motor_tpmsTime_KEY,"尚未取得"));
        }

        if ((str_1st_mac != null && str_1st_mac.length() > 0)
                || (str_2st_mac != null && str_2st_mac.length() > 0)) {
            bool_connection = true;
            tpmsTigger();
        } else {
            // Not cancelable, and its only button has no listener, so it just closes; the screen
            // stays usable for assigning slots.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    MotoMainActivity.this);
            builder.setTitle(getResources().getString(
                    R.string.str_noconnection_dialog_title));
            builder.setMessage(getResources().getString(
                    R.string.str_noconnection_dialog_messange));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getResources().getString(R.string.str_alertdialog_ok), null);
            AlertDialog alert = builder.create();
            alert.show();
            bool_connection = false;
        }

        // Opens the same exit dialog that the back key shows when no scan is running.
        btn_motor_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExitDialog(
                        MotoMainActivity.this,
                        getResources().getString(
                                R.string.str_ExitDialog_Messange));
            }
        });

        // Both slot buttons offer the same two choices; the request code passed on decides which
        // slot the result fills.
        btn_1st_in_motor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog_selectmode = new AlertDialog.Builder(
                        MotoMainActivity.this);
                dialog_selectmode
                        .setTitle(
                                getResources().getString(R.string.str_selecrmode_title))
                        .setItems(str_selecrmode_arrays,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (which == 0) {
                                            // start the QR code scanner
                                            // activity
                                            Intent newIntent = new Intent(
                                                    MotoMainActivity.this,
                                                    CaptureActivity.class);
                                            startActivityForResult(newIntent,
                                                    REQUEST_SELECT_DEVICE_1ST);

                                        } else if (which == 1) {
                                            inputCodeDialog(
                                                    MotoMainActivity.this,
                                                    REQUEST_SELECT_DEVICE_1ST);
                                        }
                                    }
                                }).show();

            }
        });
        btn_2st_in_motor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog_selectmode = new AlertDialog.Builder(
                        MotoMainActivity.this);
                dialog_selectmode
                        .setTitle(
                                getResources().getString(R.string.str_selecrmode_title))
                        .setItems(str_selecrmode_arrays,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (which == 0) {
                                            // start the QR code scanner
                                            // activity
                                            Intent newIntent = new Intent(
                                                    MotoMainActivity.this,
                                                    CaptureActivity.class);
                                            startActivityForResult(newIntent,
                                                    REQUEST_SELECT_DEVICE_2ST);

                                        } else if (which == 1) {
                                            inputCodeDialog(
                                                    MotoMainActivity.this,
                                                    REQUEST_SELECT_DEVICE_2ST);
                                        }
                                    }
                                }).show();

            }
        });

        // Opens the band picker; its result comes back to the first case of onActivityResult with
        // the chosen address.
        btn_motor_ble.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MotoMainActivity.this, BLEMainActivity.class);
                // This request code is handled by the first case of onActivityResult.
                startActivityForResult(intent, Util.Result_DEVICE_KEY);
            }
        });

        // bool_setting tells onResume to reload codes and limits and judge the cached readings
        // again when this screen returns.
        btn_motor_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MotoMainActivity.this,
                        SettingActivity.class);
                bool_setting = true;
                startActivity(mIntent);
            }
        });

        // Acts only while a slot is flagged; with no flag, pressing it changes nothing, not even
        // the icon. Muting stops sound and vibration; unmuting restarts both at once.
        btn_motor_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!bool_sound_switch) {
                    if (bool_Over_1ST || bool_Over_2ST) {
                        stopTheMusic();
                        stopVibrator();
                        btn_motor_sound
                                .setBackgroundResource(R.mipmap.mute_on);
                        bool_sound_switch = true;
                    }
                } else {
                    if (bool_Over_1ST || bool_Over_2ST) {
                        startTheMusic();
                        startVibrator();
                        btn_motor_sound
                                .setBackgroundResource(R.mipmap.mute_off);
                        bool_sound_switch = false;
                    }
                }
            }
        });
    }

    /**
     * Handles three request codes: the band picker, and the QR scanner for slot 1 and for slot 2.
     * Typed codes don't come through here; inputCodeDialog applies them directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("", "requestCode---->" + requestCode);
        switch (requestCode) {
            // Any returned intent is taken, whatever the result code. The address stays in memory
            // until the receiver saves it on service discovery.
            case Util.Result_DEVICE_KEY:
                if (data != null) {
                    mSmartband_Address = String.valueOf(data.getExtras().getString(Util.EXTRAS_DEVICE_ADDRESS));
                    if (!mSmartband_Address.equals("")) {
                        // BLE -------------------------------
                        Intent gattServiceIntent = new Intent(MotoMainActivity.this,
                                BluetoothLeService.class);
                        // onServiceConnected connects to the address that is current when the bind
                        // completes.
                        bindService(gattServiceIntent, mServiceConnection,
                                BIND_AUTO_CREATE);
                        setUiState();

                    }
                    Log.e("mSmartband_Address", "mSmartband_Address:" + mSmartband_Address);
                }
                break;
            case REQUEST_SELECT_DEVICE_1ST:
                // ResetCode runs first with the trimmed code. Trace: scanning the code already in
                // slot 2 clears slot 2, so the test below against the now-empty slot 2 passes and
                // the code moves to slot 1. Scanning slot 1's own code clears and refills it,
                // resetting its display. A code equal to slot 2 apart from case isn't cleared by
                // ResetCode but fails the test, so nothing is assigned.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mQRCODEAddress = data
                            .getStringExtra(Util.EXTRAS_QRCODE_ADDRESS);
                    Log.e(TAG, "... REQUEST_SELECT_DEVICE_1ST=="
                            + mQRCODEAddress);
                    ResetCode(mQRCODEAddress.trim());
                    if (!mQRCODEAddress.trim().equalsIgnoreCase(str_2st_mac)) {
                        str_1st_mac = mQRCODEAddress.trim();
                        // The slot starts green with placeholders until its first advertisement
                        // arrives.
                        btn_1st_in_motor
                                .setBackgroundResource(R.mipmap.btn_green);
                        textView_1st.setText("--");
                        textView_1st_degree.setText("--");
                        textView_1stObj_battery.setText("--");
                        textView_1st.setTextColor(Color.rgb(0, 255, 0));
                        textView_1st_degree.setTextColor(Color.rgb(0, 255, 0));
                        textView_1stObj_battery.setTextColor(Color.rgb(0, 255, 0));
                        btn_motor_1battery
                                .setBackgroundResource(R.mipmap.battery);
                        // 儲存資料
                        car_settings = this
                                .getSharedPreferences(
                                        Util.DalvaVoTPMS_SharedPreferencesKey,
                                        Context.MODE_PRIVATE);

                        car_settings.edit()
                                .putString(Util.m_motor_1st_mac, str_1st_mac)
                                .commit();
                    }

                }
                break;
            // Mirror of slot 1 with the slots swapped; scanning slot 1's code here moves it to
            // slot 2 in the same way.
            case REQUEST_SELECT_DEVICE_2ST:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mQRCODEAddress = data
                            .getStringExtra(Util.EXTRAS_QRCODE_ADDRESS);
                    Log.e(TAG, "... REQUEST_SELECT_DEVICE_2ST=="
                            + mQRCODEAddress);
                    ResetCode(mQRCODEAddress.trim());
                    if (!mQRCODEAddress.trim().equalsIgnoreCase(str_1st_mac)) {
                        str_2st_mac = mQRCODEAddress.trim();
                        btn_2st_in_motor
                                .setBackgroundResource(R.mipmap.btn_green);
                        btn_motor_2battery
                                .setBackgroundResource(R.mipmap.battery);
                        textView_2st.setText("--");
                        textView_2st_degree.setText("--");
                        textView_2stObj_battery.setText("--");
                        textView_2st.setTextColor(Color.rgb(0, 255, 0));
                        textView_2st_degree.setTextColor(Color.rgb(0, 255, 0));
                        textView_2stObj_battery.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = this
                                .getSharedPreferences(
                                        Util.DalvaVoTPMS_SharedPreferencesKey,
                                        Context.MODE_PRIVATE);

                        car_settings.edit()
                                .putString(Util.m_motor_2st_mac, str_2st_mac)
                                .commit();
                    }

                }
                break;
            default:
                Log.e(TAG, "wrong request code");
                break;

        }
    }

    /**
     * While the scanner reports scanning, the back key opens the home screen instead, leaving this
     * activity, its scan and any alarm running; the exit dialog appears only when no scan is
     * running.
     */
    @Override
    public void onBackPressed() {
        if (mScanner.isScanning()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            ExitDialog(
                    this,
                    getResources().getString(
                            R.string.str_ExitDialog_Messange));
        }
    }
    /**
     * The negative button carries the OK label and performs the exit: it stops the scan, the sound
     * and the vibration, then finishes. The positive button carries the cancel label and only
     * closes the dialog.
     */
    public void ExitDialog(Context mContext, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater factory;
        View textEntryView;
        TextView tv_Dialog_Message;

        factory = LayoutInflater.from(mContext);
        textEntryView = factory.inflate(R.layout.dialog_message, null);
        builder.setView(textEntryView);

        tv_Dialog_Message = (TextView) textEntryView.findViewById(R.id.tv_Dialog_Message);

        tv_Dialog_Message.setText(strMessage);

        builder.setNegativeButton(mContext.getResources().getString(R.string.str_alertdialog_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        stopScan();
                        stopTheMusic();
                        stopVibrator();
                        MotoMainActivity.this.finish();
                    }
                });

        builder.setPositiveButton(mContext.getResources().getString(R.string.str_alertdialog_canel), null);

        builder.create().show();
    }
    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onResume. The service is unbound whenever it was
        // bound and connected, ready or not. The endless scan, the sound and the vibration end
        // with the screen, however it ends.
        unregisterReceiver(mGattUpdateReceiver);
        if (mBluetoothLeService != null) {
            unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;
        car_settings.edit().putString(Util.sp_motor_tpmsTime_KEY, upTPMStime);
        stopScan();
        stopTheMusic();
        stopVibrator();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The receiver is registered on every resume until it succeeds once. The rest runs only after
     * the settings screen and judges the cached readings instead of waiting for new
     * advertisements; battery isn't redrawn. Unlike the scan path, the alarm here starts without
     * checking the mute switch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!boolReceiverRegistered) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            boolReceiverRegistered = true;
        }
        if (bool_setting) {
            bool_setting = false;
            // The icon shows unmuted again while bool_sound_switch keeps its value.
            btn_motor_sound.setBackgroundResource(R.mipmap.mute_off);
            car_settings = this.getSharedPreferences(
                    Util.DalvaVoTPMS_SharedPreferencesKey,
                    Context.MODE_PRIVATE);
            if (car_settings != null) {
                // Cleared first so the slots hold only what preferences return, which is empty
                // when nothing was saved.
                str_1st_mac = "";
                str_2st_mac = "";
                str_1st_mac = car_settings.getString(Util.m_motor_1st_mac, "");
                str_2st_mac = car_settings.getString(Util.m_motor_2st_mac, "");
                int_Tirepressure_standard = car_settings.getInt(Util.tire_motor_press, 40);
                int_Tempature_standard = car_settings.getInt(Util.temp_motor_degree, 40);
                int_Tirepressure_low = car_settings.getInt(Util.tire_motor_press_low, 0);
            }

            if (str_1st_mac != null && str_1st_mac.length() > 0) {
                // True for a matched ID and also while strScannerMacID_1 is still empty. Example:
                // lowering the pressure limit from 40 to 30 with a cached pressure of 35 turns
                // slot 1 red and starts the alarm below.
                if (str_1st_mac.contains(strScannerMacID_1)) {
                    if (intTPMS_Scanner_1 > int_Tirepressure_standard) {
                        bool_Over_1ST = true;
                        btn_1st_in_motor
                                .setBackgroundResource(R.mipmap.btn_red);
                        textView_1st.setTextColor(Color.rgb(255, 0, 0));
                    } else if (intTPMS_Scanner_1 <= int_Tirepressure_low) {
                        bool_Over_1ST = true;
                        btn_1st_in_motor
                                .setBackgroundResource(R.mipmap.btn_red);
                        textView_1st.setTextColor(Color.rgb(255, 0, 0));
                    }
                    if (intTemperature_Scanner_1 > int_Tempature_standard) {
                        bool_Over_1ST = true;
                        btn_1st_in_motor
                                .setBackgroundResource(R.mipmap.btn_red);
                        textView_1st_degree.setTextColor(Color.rgb(255, 0, 0));
                    }

                    if (intTemperature_Scanner_1 <= int_Tempature_standard
                            && intTPMS_Scanner_1 <= int_Tirepressure_standard
                            && intTPMS_Scanner_1 > int_Tirepressure_low) {
                        bool_Over_1ST = false;
                        btn_1st_in_motor
                                .setBackgroundResource(R.mipmap.btn_green);
                        textView_1st.setTextColor(Color.rgb(0, 255, 0));
                        textView_1st_degree.setTextColor(Color.rgb(0, 255, 0));
                    }
                    textView_1st.setText("" + intTPMS_Scanner_1);
                    textView_1st_degree.setText("" + intTemperature_Scanner_1);

                }
            }
            if (str_2st_mac != null && str_2st_mac.length() > 0) {
                // Same test and colouring as slot 1, using slot 2's cached values.
                if (str_2st_mac.contains(strScannerMacID_2)) {
                    if (intTPMS_Scanner_2 > int_Tirepressure_standard) {
                        bool_Over_2ST = true;
                        btn_2st_in_motor
                                .setBackgroundResource(R.mipmap.btn_red);
                        textView_2st.setTextColor(Color.rgb(255, 0, 0));
                    } else if (intTPMS_Scanner_2 <= int_Tirepressure_low) {
                        bool_Over_2ST = true;
                        btn_2st_in_motor
                                .setBackgroundResource(R.mipmap.btn_red);
                        textView_2st.setTextColor(Color.rgb(255, 0, 0));
                    }
                    if (intTemperature_Scanner_2 > int_Tempature_standard) {
                        bool_Over_2ST = true;
                        btn_2st_in_motor
                                .setBackgroundResource(R.mipmap.btn_red);
                        textView_2st_degree.setTextColor(Color.rgb(255, 0, 0));
                    }
                    if (intTemperature_Scanner_2 <= int_Tempature_standard
                            && intTPMS_Scanner_2 <= int_Tirepressure_standard
                            && intTPMS_Scanner_2 > int_Tirepressure_low) {
                        bool_Over_2ST = false;
                        btn_2st_in_motor
                                .setBackgroundResource(R.mipmap.btn_green);
                        textView_2st.setTextColor(Color.rgb(0, 255, 0));
                        textView_2st_degree.setTextColor(Color.rgb(0, 255, 0));
                    }
                    textView_2st.setText("" + intTPMS_Scanner_2);
                    textView_2st_degree.setText("" + intTemperature_Scanner_2);

                }
            }
            // The alarm changes only when at least one slot is set; with both empty, any current
            // sound and vibration are left as they are.
            if((str_1st_mac != null && str_1st_mac.length() > 0)
                    ||(str_2st_mac != null && str_2st_mac.length() > 0)) {
                if (bool_Over_1ST || bool_Over_2ST) {
                    if (!bool_music) {
                        startTheMusic();
                        startVibrator();
                        // The band is told only when its services were discovered, as in the scan
                        // path.
                        if (boolCurrentState) {
                            sendSmardBandMessange(mSmartband_Address, 6, "17TPMS");
                        }
                        Log.e("", "onRemuse------>stopTheMusic");
                    }
                } else if (!bool_Over_1ST
                        && !bool_Over_2ST
                        && bool_music) {
                    stopTheMusic();
                    stopVibrator();
                    Log.e("", "onRemuse------>stopTheMusic");
                }
            }

        }
    }

    //	L---------------------BLE-----------------------------------------L
    private void startScan() {
        // Bluetooth state and LE support are read before the prompt below, so a scan starts only
        // if Bluetooth was already on; turning it on from the prompt doesn't start one in this
        // call. The scan runs with -1 as its duration, and stopScan passes the same value to stop
        // it.
        boolean mIsBluetoothOn = mBluetoothUtils.isBluetoothOn();
        boolean mIsBluetoothLePresent = mBluetoothUtils
                .isBluetoothLeSupported();
        // Empties the device store and builds a list adapter over its cursor; the advertisements
        // themselves are handled by mLeScanCallback.
        mDeviceStore.clear();
        mLeDeviceListAdapter = new LeDeviceListAdapter(this, mDeviceStore
                .getDeviceCursor());

        mBluetoothUtils.askUserToEnableBluetoothIfNeeded();

        if (mIsBluetoothOn && mIsBluetoothLePresent) {
            mScanner.scanLeDevice(-1, true);
            invalidateOptionsMenu();
        }
    }

    /**
     * Called from the exit dialog and from onDestroy.
     */
    private void stopScan() {
        mScanner.scanLeDevice(-1, false);
    }

    /**
     * Walks the running processes and returns the first whose name equals packageName exactly, or
     * null when none matches.
     */
    private RunningAppProcessInfo getRunningAppProcessInfo(String packageName) {
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        for (Iterator<RunningAppProcessInfo> iterator = processList.iterator(); iterator
                .hasNext(); ) {

            RunningAppProcessInfo p = iterator.next();
            if (p.processName.equals(packageName)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Static and rebuilt on each call, so the reconnect loop registers the receiver with a filter
     * equal to the one onResume used.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter
                .addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        // These four literal actions are in the filter, but mGattUpdateReceiver has no branch for
        // them.
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_RSSI");
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_KEY");
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_PHONE_RSSI");

        return intentFilter;
    }

    //	L-------------------custom-----------------------------------------L
    private void tpmsTigger() {
        // Restores the last saved readings and limits and redraws both slots from them. A slot
        // with no saved reading gets 0 for pressure, temperature and battery. With the default low
        // limit of 0 that pressure counts as too low, so the slot starts red, the battery shows
        // battery_0, and the alarm starts.
        // The stored flag holds only while this instance's player exists, as after a
        // configuration change; a new start has none and judges afresh.
        bool_music = car_settings.getBoolean(Util.sp_music_KEY, false) && mPlayer != null;

        // Each key falls back to 0 when nothing was saved for it.
        intTPMS_Scanner_1 = car_settings.getInt(Util.sp_intTPMS_Scanner_1_KEY, 0);
        intTemperature_Scanner_1 = car_settings.getInt(
                Util.sp_intTemperature_Scanner_1_KEY, 0);
        intBattery_Scanner_1 = car_settings.getInt(Util.sp_intBattery_Scanner_1_KEY, 0);

        intTPMS_Scanner_2 = car_settings.getInt(Util.sp_intTPMS_Scanner_2_KEY, 0);
        intTemperature_Scanner_2 = car_settings.getInt(
                Util.sp_intTemperature_Scanner_2_KEY, 0);
        intBattery_Scanner_2= car_settings.getInt(Util.sp_intBattery_Scanner_2_KEY, 0);

        Log.e("bool_music", "bool_music-->" + bool_music);
        Log.e("", "tpms-->" + intTPMS_Scanner_1 + ",temperature-->"
                + intTemperature_Scanner_1 + ",Battery-->"
                + intBattery_Scanner_1);
        int_Tirepressure_standard = car_settings.getInt(Util.tire_motor_press, 40);
        int_Tirepressure_low = car_settings.getInt(Util.tire_motor_press_low, 0);
        int_Tempature_standard = car_settings.getInt(Util.temp_motor_degree, 40);

        // Same tests and colours as the scan path, applied to the saved values and shown as
        // numbers, battery included.
        if (str_1st_mac != null && str_1st_mac.length() > 0) {
            if (intTPMS_Scanner_1 > int_Tirepressure_standard) {
                bool_Over_1ST = true;
                btn_1st_in_motor.setBackgroundResource(R.mipmap.btn_red);
                textView_1st.setTextColor(Color.rgb(255, 0, 0));
            } else if (intTPMS_Scanner_1 <= int_Tirepressure_low) {
                bool_Over_1ST = true;
                btn_1st_in_motor.setBackgroundResource(R.mipmap.btn_red);
                textView_1st.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_1 > int_Tempature_standard) {
                bool_Over_1ST = true;
                btn_1st_in_motor.setBackgroundResource(R.mipmap.btn_red);
                textView_1st_degree.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_1 <= int_Tempature_standard
                    && intTPMS_Scanner_1 <= int_Tirepressure_standard
                    && intTPMS_Scanner_1 > int_Tirepressure_low) {
                bool_Over_1ST = false;
                btn_1st_in_motor.setBackgroundResource(R.mipmap.btn_green);
                textView_1st.setTextColor(Color.rgb(0, 255, 0));
                textView_1st_degree.setTextColor(Color.rgb(0, 255, 0));
            }
            if (intBattery_Scanner_1 <= 100 && intBattery_Scanner_1 > 80) {
                btn_motor_1battery.setBackgroundResource(R.mipmap.battery);
                textView_1stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_1 <= 80 && intBattery_Scanner_1 > 60) {
                btn_motor_1battery.setBackgroundResource(R.mipmap.battery);
                textView_1stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_1 <= 60 && intBattery_Scanner_1 > 40) {
                btn_motor_1battery.setBackgroundResource(R.mipmap.battery);
                textView_1stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_1 <= 40 && intBattery_Scanner_1 > 25) {
                btn_motor_1battery.setBackgroundResource(R.mipmap.battery);
                textView_1stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_1 <= 25) {
                btn_motor_1battery.setBackgroundResource(R.mipmap.battery_0);
                textView_1stObj_battery.setTextColor(Color.rgb(255, 0, 0));
            }
            textView_1st.setText("" + intTPMS_Scanner_1);
            textView_1st_degree.setText("" + intTemperature_Scanner_1);
            textView_1stObj_battery.setText("" + intBattery_Scanner_1);
        }
        if (str_2st_mac != null && str_2st_mac.length() > 0) {
            if (intTPMS_Scanner_2 > int_Tirepressure_standard) {
                bool_Over_2ST = true;
                btn_2st_in_motor.setBackgroundResource(R.mipmap.btn_red);
                textView_2st.setTextColor(Color.rgb(255, 0, 0));
            } else if (intTPMS_Scanner_2 <= int_Tirepressure_low) {
                bool_Over_2ST = true;
                btn_2st_in_motor.setBackgroundResource(R.mipmap.btn_red);
                textView_2st.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_2 > int_Tempature_standard) {
                bool_Over_2ST = true;
                btn_2st_in_motor.setBackgroundResource(R.mipmap.btn_red);
                textView_2st_degree.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_2 <= int_Tempature_standard
                    && intTPMS_Scanner_2 <= int_Tirepressure_standard
                    && intTPMS_Scanner_2 > int_Tirepressure_low) {
                bool_Over_2ST = false;
                btn_2st_in_motor.setBackgroundResource(R.mipmap.btn_green);
                textView_2st.setTextColor(Color.rgb(0, 255, 0));
                textView_2st_degree.setTextColor(Color.rgb(0, 255, 0));
            }

            if (intBattery_Scanner_2 <= 100 && intBattery_Scanner_2 > 80) {
                btn_motor_2battery.setBackgroundResource(R.mipmap.battery);
                textView_2stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_2 <= 80 && intBattery_Scanner_2 > 60) {
                btn_motor_2battery.setBackgroundResource(R.mipmap.battery);
                textView_2stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_2 <= 60 && intBattery_Scanner_2 > 40) {
                btn_motor_2battery.setBackgroundResource(R.mipmap.battery);
                textView_2stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_2 <= 40 && intBattery_Scanner_2 > 25) {
                btn_motor_2battery.setBackgroundResource(R.mipmap.battery);
                textView_2stObj_battery.setTextColor(Color.rgb(0, 255,0));
            } else if (intBattery_Scanner_2 <= 25) {
                btn_motor_2battery.setBackgroundResource(R.mipmap.battery_0);
                textView_2stObj_battery.setTextColor(Color.rgb(255, 0, 0));
            }
            textView_2st.setText("" + intTPMS_Scanner_2);
            textView_2st_degree.setText("" + intTemperature_Scanner_2);
            textView_2stObj_battery.setText("" + intBattery_Scanner_2);
        }
        // Starts the alarm whenever a slot is flagged and none is playing, without checking the
        // mute switch and without a band message, unlike the scan path.
        if ((bool_Over_1ST || bool_Over_2ST) ) {
            if (!bool_music) {
                startTheMusic();
                startVibrator();
            }
        } else if (!bool_Over_1ST
                && !bool_Over_2ST
                && bool_music) {
            stopTheMusic();
            stopVibrator();
        }
    }

    /**
     * Matches one slot exactly and case-sensitively; the first slot wins if both match. Clearing
     * drops the slot's out-of-range flag and stops the alarm even when the other slot is still out
     * of range. It stores an empty string rather than removing the key.
     */
    private void ResetCode(String strDeviceAddress) {
        // Exact, case-sensitive equals, unlike the substring test used to match advertisements to
        // slots.
        if (strDeviceAddress.equals(str_1st_mac)) {
            stopTheMusic();
            stopVibrator();
            // btn_preset marks an unassigned slot, distinct from the green of an assigned slot
            // that has no reading yet.
            btn_1st_in_motor.setBackgroundResource(R.mipmap.btn_preset);
            str_1st_mac = "";
            bool_Over_1ST = false;
            textView_1st.setText("");
            textView_1st_degree.setText("");
            textView_1stObj_battery.setText("");
            textView_1st.setTextColor(Color.rgb(0, 255, 0));
            textView_1st_degree.setTextColor(Color.rgb(0, 255, 0));
            textView_1stObj_battery.setTextColor(Color.rgb(0, 255, 0));
            car_settings = this
                    .getSharedPreferences(
                            Util.DalvaVoTPMS_SharedPreferencesKey,
                            Context.MODE_PRIVATE);
            // Saves the empty code so the next start treats slot 1 as unassigned.
            car_settings.edit().putString(Util.m_motor_1st_mac, str_1st_mac)
                    .commit();
        } else if (strDeviceAddress.equals(str_2st_mac)) {
            stopTheMusic();
            stopVibrator();
            btn_2st_in_motor.setBackgroundResource(R.mipmap.btn_preset);
            str_2st_mac = "";
            bool_Over_2ST = false;
            textView_2st.setText("");
            textView_2st_degree.setText("");
            textView_2stObj_battery.setText("");
            textView_2st.setTextColor(Color.rgb(0, 255, 0));
            textView_2st_degree.setTextColor(Color.rgb(0, 255, 0));
            textView_2stObj_battery.setTextColor(Color.rgb(0, 255, 0));
            car_settings = this
                    .getSharedPreferences(
                            Util.DalvaVoTPMS_SharedPreferencesKey,
                            Context.MODE_PRIVATE);
            car_settings.edit().putString(Util.m_motor_2st_mac, str_2st_mac)
                    .commit();
        }
    }

    /**
     * int_tpms is the request code naming the slot to fill. The negative button carries the OK
     * label and applies the code. ResetCode gets the untrimmed text, so spaces around a code keep
     * it from matching an existing slot, while the slot stores the trimmed text. Unlike the QR
     * path, the other slot isn't checked, so both slots can end up with the same code, and then
     * the scan path updates neither.
     */
    private void inputCodeDialog(Context mContext, final int int_tpms) {
        AlertDialog.Builder editDialog = new AlertDialog.Builder(
                mContext);
        editDialog.setTitle(getResources().getString(R.string.str_inputcodedialog_title));
        final EditText editText = new EditText(mContext);
        editDialog.setView(editText);

        editDialog.setNegativeButton(getResources().getString(
                R.string.str_alertdialog_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Empty or blank text closes the dialog without changing any slot.
                        if (!editText.getText().toString().trim().equals("")
                                && editText.getText().toString() != null) {
                            // Typing slot 2's code for slot 1 clears slot 2 first and then fills
                            // slot 1, moving the code across.
                            ResetCode(editText.getText().toString());
                            if (int_tpms == REQUEST_SELECT_DEVICE_1ST) {

                                btn_1st_in_motor
                                        .setBackgroundResource(R.mipmap.btn_green);
                                str_1st_mac = editText.getText().toString()
                                        .trim();
                                textView_1st.setText("--");
                                textView_1st_degree.setText("--");
                                textView_1stObj_battery.setText("--");
                                textView_1st.setTextColor(Color.rgb(0, 255, 0));
                                textView_1st_degree.setTextColor(Color.rgb(0, 255,
                                        0));
                                textView_1stObj_battery.setTextColor(Color.rgb(0, 255,
                                        0));
                                car_settings = MotoMainActivity.this
                                        .getSharedPreferences(
                                                Util.DalvaVoTPMS_SharedPreferencesKey,
                                                Context.MODE_PRIVATE);
                                car_settings
                                        .edit()
                                        .putString(Util.m_motor_1st_mac, str_1st_mac)
                                        .commit();
                                Log.e("str_1st_mac", "str_1st_mac--->"
                                        + str_1st_mac);
                            } else if (int_tpms == REQUEST_SELECT_DEVICE_2ST) {
                                btn_2st_in_motor
                                        .setBackgroundResource(R.mipmap.btn_green);
                                str_2st_mac = editText.getText().toString()
                                        .trim();
                                textView_2st.setText("--");
                                textView_2st_degree.setText("--");
                                textView_2stObj_battery.setText("--");
                                textView_2st.setTextColor(Color.rgb(0, 255, 0));
                                textView_2st_degree.setTextColor(Color.rgb(0, 255,
                                        0));
                                textView_2stObj_battery.setTextColor(Color.rgb(0, 255,
                                        0));
                                car_settings = MotoMainActivity.this
                                        .getSharedPreferences(
                                                Util.DalvaVoTPMS_SharedPreferencesKey,
                                                Context.MODE_PRIVATE);
                                car_settings
                                        .edit()
                                        .putString(Util.m_motor_2st_mac, str_2st_mac)
                                        .commit();
                                Log.e("str_2st_mac", "str_2st_mac--->"
                                        + str_2st_mac);
                            }
                        }
                    }
                });

        editDialog
                .setPositiveButton(
                        getResources().getString(R.string.str_alertdialog_canel),
                        null);
        editDialog.show();
    }


    /**
     * Makes four writes to the band in a fixed order, with a 300 ms sleep on the calling thread
     * between each pair, so one call blocks about 900 ms; every caller in this class runs on the
     * main thread. Does nothing while the service isn't bound. An interrupt only prints the stack
     * trace, and the next write goes out at once.
     */
    private void sendSmardBandMessange(String address, int intVibrator, String messange) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.write_sendOffHookCommand_dayday(address);// 關掉之前的藍芽指令
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.write_sendIncallCommand_dayday(intVibrator, address);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.write_sendNameToBLE_dayday(messange, address);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.write_sendNumberToBLE_dayday("", 2, address);
        }
    }

    /**
     * True only when a process with this exact name is found and its importance is
     * IMPORTANCE_FOREGROUND; false otherwise.
     */
    private boolean isForeground(String packageName) {
        boolean foreground = false;
        RunningAppProcessInfo processInfo = getRunningAppProcessInfo(packageName);
        if (processInfo != null) {
            System.out.println("-------processInfo != null---------");
            if (RunningAppProcessInfo.IMPORTANCE_FOREGROUND == processInfo.importance) {
                foreground = true;
            }
        }
        return foreground;
    }

    /**
     * Asks the system to bring this activity's task forward, then reports whether the app's
     * process is now in the foreground.
     */
    private boolean moveTaskToFront() {
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), 0);

        return isForeground(getPackageName());
    }

    /**
     * Rebuilds the whole screen through initUi, reloading codes and limits and rerunning
     * tpmsTigger, so what is drawn comes from preferences rather than from the old views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initUi();
    }
}
