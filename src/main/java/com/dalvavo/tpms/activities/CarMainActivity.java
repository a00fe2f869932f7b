/*
 * Monitors four tire sensors: a continuous Bluetooth LE scan hands each advertisement to
 * mLeScanCallback, which matches its beacon ID against the four saved slot addresses, parses
 * pressure, temperature and battery, colors the slot against thresholds from SharedPreferences and
 * commits the readings. Addresses come from CaptureActivity through onActivityResult or from
 * inputCodeDialog, and ResetCode frees a slot first. The per-slot bool_Over flags are combined to
 * start or stop a sound and a vibration, which the mute button, onResume and tpmsTigger also
 * drive. initUi has to bind the views before the scan starts, because matched readings write
 * straight into them.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Date;
import java.util.List;

/**
 * Each of the four slots has its own copy of every field and every rule, named 1st to 4st or 1 to
 * 4. The pressure and temperature checks appear in the scan callback, onResume and tpmsTigger for
 * each slot, so a change to a threshold rule has to be made in all twelve copies to keep the
 * screen, the alarm and the restored state agreeing.
 */
public class CarMainActivity extends Activity {

    private static final String TAG = CarMainActivity.class.getSimpleName();
    /**
     * btn_car_1battery to btn_car_4battery only display a battery image, which the readings switch
     * between the full icon and the empty one at 25 or below; btn_car_sound shows the mute state.
     */
    private Button btn_car_back, btn_car_setting, btn_car_ble, btn_car_sound, btn_car_1battery, btn_car_2battery, btn_car_3battery, btn_car_4battery;
    /**
     * Items of the choice dialog opened by a slot button: index 0 opens CaptureActivity, index 1
     * opens inputCodeDialog, and any other index is ignored.
     */
    private String[] str_selecrmode_arrays;
    private Button btn_1st_in_car, btn_2st_in_car, btn_3st_in_car, btn_4st_in_car;
    private TextView tv_1stObj_car, tv_2stObj_car, tv_3stObj_car, tv_4stObj_car, tv_1st_degree_car, tv_2st_degree_car, tv_3st_degree_car, tv_4st_degree_car, tv_1stObj_battery_car, tv_2stObj_battery_car, tv_3stObj_battery_car, tv_4stObj_battery_car, tv_car_tpmstime;
    public final static String temp_degree = "TEMP_DEGREE";
    public final static String tire_press_low = "TIRE_PRESS_LOW";
    /**
     * Preferences file shared with the settings screen, holding slot addresses, thresholds, last
     * readings, last update time and the alarm flag. Many methods fetch it again by the same name
     * before writing, which yields the same file.
     */
    public SharedPreferences car_settings;

    /**
     * The thresholds are static, so they outlive this instance and are visible to other classes.
     * Pressure alarms above int_Tirepressure_standard or at or below int_Tirepressure_low, and
     * temperature alarms above int_Tempature_standard. With the defaults 40, 40 and 0, pressure 0
     * is red, 1 to 40 is green and 41 is red.
     */
    public static int int_Tirepressure_standard = 40;
    public static int int_Tempature_standard = 40;
    public static int int_Tirepressure_low = 0;

    /**
     * The static setters change the value used by the next reading, but initUi, onResume after the
     * settings screen and tpmsTigger overwrite these fields from the stored preferences, so a
     * value set only through a setter lasts until the next of those calls.
     */
    public static int getInt_Tirepressure_standard() {
        return int_Tirepressure_standard;
    }

    public static void setInt_Tirepressure_standard(int int_Tirepressure_standard) {
        CarMainActivity.int_Tirepressure_standard = int_Tirepressure_standard;
    }

    public static int getInt_Tempature_standard() {
        return int_Tempature_standard;
    }

    public static void setInt_Tempature_standard(int int_Tempature_standard) {
        CarMainActivity.int_Tempature_standard = int_Tempature_standard;
    }

    public static int getInt_Tirepressure_low() {
        return int_Tirepressure_low;
    }

    public static void setInt_Tirepressure_low(int int_Tirepressure_low) {
        CarMainActivity.int_Tirepressure_low = int_Tirepressure_low;
    }

    /**
     * Created once in onCreate; mScanner is built around mLeScanCallback and mBluetoothUtils, so
     * those two must exist before it.
     */
    private BluetoothUtils mBluetoothUtils;
    private BluetoothLeScanner mScanner;
    private BluetoothLeDeviceStore mDeviceStore;
    /**
     * Formats each update time; it is assigned at the end of onCreate.
     */
    SimpleDateFormat mSimpleDateFormat;
    /**
     * Text of the last update time, also committed under sp_car_tpmsTime_KEY so initUi can show it
     * after a restart.
     */
    String upTPMStime = "";
    private LeDeviceListAdapter mLeDeviceListAdapter;
    /**
     * True from startTheMusic until stopTheMusic, even after the one-shot clip has finished
     * playing. It is the guard that keeps the alarm from creating a second player, and it is what
     * the stop paths test.
     */
    private boolean bool_music = false;
    /**
     * Set in initUi: false when no slot has an address and the no-connection dialog was shown,
     * true otherwise.
     */
    private boolean bool_connection = true;

    private AudioManager mAudioMa = null;
    private MediaPlayer mPlayer;
    Vibrator myVibrator = null;
    /**
     * Request codes for CaptureActivity results; inputCodeDialog reuses them to name the slot to
     * fill, so the values 1 to 4 map one to one onto the slots.
     */
    private final static int REQUEST_SELECT_DEVICE_1ST = 1;
    private final static int REQUEST_SELECT_DEVICE_2ST = 2;
    private final static int REQUEST_SELECT_DEVICE_3ST = 3;
    private final static int REQUEST_SELECT_DEVICE_4ST = 4;

    //Devic address
    private String str_1st_mac = "";
    /**
     * Slot addresses loaded from preferences, where an empty string marks a free slot. The scan
     * callback matches a slot when its address contains the beacon ID, not only when the two are
     * equal.
     */
    private String str_2st_mac = "";
    private String str_3st_mac = "";
    private String str_4st_mac = "";

    /**
     * Last parsed readings per slot. The scan callback and tpmsTigger write them, and onResume
     * re-judges them against new thresholds without waiting for a fresh advertisement.
     */
    int intTPMS_Scanner_1 = 0;
    int intTemperature_Scanner_1 = 0;
    int intBattery_Scanner_1 = 0;
    int intTPMS_Scanner_2 = 0;
    int intTemperature_Scanner_2 = 0;
    int intBattery_Scanner_2 = 0;
    int intTPMS_Scanner_3 = 0;
    int intTemperature_Scanner_3 = 0;
    int intBattery_Scanner_3 = 0;
    int intTPMS_Scanner_4 = 0;
    int intTemperature_Scanner_4 = 0;
    int intBattery_Scanner_4 = 0;
    /**
     * Beacon ID last matched to each slot. It stays empty until an advertisement matches in this
     * instance; since every string contains the empty string, onResume still re-judges a slot
     * whose ID is empty.
     */
    String strScannerMacID_1 = "";
    String strScannerMacID_2 = "";
    String strScannerMacID_3 = "";
    String strScannerMacID_4 = "";

    private String mDeviceName = "";
    private String mTPMS_BLE_Address = "";
    /**
     * Last address returned by CaptureActivity; each onActivityResult case overwrites it before
     * using it.
     */
    private String mQRCODEAddress = "";
    /**
     * Per-slot alarm flags. Each matched reading sets its slot's flag true if any value is out of
     * range and false if all are in range, so the flag follows the latest reading; ResetCode
     * clears it when the slot is freed. The four flags together decide whether the alarm runs.
     */
    private boolean bool_Over_1ST = false;
    private boolean bool_Over_2ST = false;
    private boolean bool_Over_3ST = false;
    private boolean bool_Over_4ST = false;
    /**
     * Set just before the settings screen starts so that the next onResume reloads thresholds and
     * addresses; onResume clears it at once.
     */
    private boolean bool_setting = false;

    /**
     * Receives every advertisement the scanner reports, from any nearby device. Turning the scan
     * record into beacon ID, pressure, temperature and battery text is done by BluetoothLeDevice;
     * this callback only decides which slot the values belong to and what they mean.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                    final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());

                    // All field, view and preference updates run inside this runnable on the main
                    // thread, so they do not interleave with click handlers, onResume or
                    // onActivityResult, which also run there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String strTemperature = deviceLe.getmTemperature();
                            String strTPMS = deviceLe.getmTPMS();
                            String strMac = deviceLe.getmBeaconID();
                            String strBattery = deviceLe.getmBattery();
                            // An advertisement without a beacon ID is dropped here; letting null
                            // through would make every later contains call throw
                            // NullPointerException.
                            if (strMac == null) {
                                return;
                            }
                            int intTPMS;
                            int intTemperature = 0;
                            int intBattery = 0;
                            // Pressure is required: Integer.parseInt throws NumberFormatException
                            // on null or non-numeric text, and then the whole advertisement is
                            // ignored. Battery and temperature are optional and stay 0 when
                            // absent; for example an empty battery string gives 0, which later
                            // falls in the 25-or-below band and turns the battery text red.
                            try {
                                intTPMS = Integer.parseInt(strTPMS);
                                if (strBattery != null && strBattery.length() > 0) {
                                    intBattery = Integer.parseInt(strBattery);
                                }
                                if (strTemperature != null && strTemperature.length() > 0) {
                                    intTemperature = Integer.parseInt(strTemperature);
                                }
                            } catch (NumberFormatException e) {
                                return;
                            }

                            // tire1st
                            if (null != str_1st_mac && str_1st_mac.length() > 0 && !str_1st_mac.equals(str_2st_mac) && !str_1st_mac.equals(str_3st_mac) && !str_1st_mac.equals(str_4st_mac) && str_1st_mac.contains(strMac)) {
                                // Slot 1 takes the reading only when its address is non-empty,
                                // differs from the other three addresses and contains the beacon
                                // ID. If the same address sits in two slots, neither of them
                                // updates; one advertisement may update several slots when their
                                // distinct addresses all contain the ID.
                                intBattery_Scanner_1 = intBattery;
                                strScannerMacID_1 = strMac;
                                intTPMS_Scanner_1 = intTPMS;
                                intTemperature_Scanner_1 = intTemperature;
                                // Pressure check with the defaults 40 and 0: 45 takes the first
                                // branch and 0 the second, both turning the button red. These
                                // branches only ever set red; turning green is left to the
                                // combined check below.
                                if (intTPMS > int_Tirepressure_standard) {
                                    bool_Over_1ST = true;
                                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_1stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                } else if (intTPMS <= int_Tirepressure_low) {
                                    bool_Over_1ST = true;
                                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_1stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                // Temperature above the standard makes the slot red on its own,
                                // whatever the pressure, and colors only the temperature text.
                                if (intTemperature > int_Tempature_standard) {
                                    bool_Over_1ST = true;
                                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_1st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                // This condition is the exact complement of the three red
                                // conditions above, so for each reading exactly one side applies
                                // and bool_Over_1ST ends up matching it. With the defaults,
                                // pressure 30 and temperature 35 pass here and clear the flag,
                                // while pressure 30 with temperature 50 does not.
                                if (intTemperature <= int_Tempature_standard && intTPMS <= int_Tirepressure_standard && intTPMS > int_Tirepressure_low) {
                                    bool_Over_1ST = false;
                                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_green);
                                    tv_1stObj_car.setTextColor(Color.rgb(0, 255, 0));
                                    tv_1st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                                }
                                // Battery bands: every value from 26 to 100 gets the same full
                                // icon and green text, and 25 or below, including negatives and
                                // the 0 used for a missing value, gets the empty icon and red
                                // text. Above 100 no branch applies and the previous look stays.
                                if (intBattery <= 100 && intBattery > 80) {
                                    btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                                    tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 80 && intBattery > 60) {
                                    btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                                    tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 60 && intBattery > 40) {
                                    btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                                    tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 40 && intBattery > 25) {
                                    btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                                    tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 25) {
                                    btn_car_1battery.setBackgroundResource(R.mipmap.battery_0);
                                    tv_1stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                // Pressure is shown as the parsed integer, temperature and battery
                                // as the received text.
                                tv_1stObj_car.setText(intTPMS + "");
                                tv_1st_degree_car.setText(strTemperature + "");
                                tv_1stObj_battery_car.setText(strBattery + "");
                                Log.e("intTPMS", "strScannerMacID_1" + strScannerMacID_1 + "，intTPMS-->" + intTPMS_Scanner_1 + "，strTemperature-->" + intTemperature_Scanner_1 + "，intBattery-->" + intBattery_Scanner_1);
                                // Time and readings are committed on each match so that tpmsTigger
                                // can restore them when initUi runs again or the screen restarts.
                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime).commit();
                                car_settings.edit().putInt(Util.sp_car_intTPMS_Scanner_1_KEY, intTPMS_Scanner_1).commit();
                                car_settings.edit().putInt(Util.sp_car_intTemperature_Scanner_1_KEY, intTemperature_Scanner_1).commit();
                                car_settings.edit().putInt(Util.sp_car_intBattery_Scanner_1_KEY, intBattery_Scanner_1).commit();
                                // The label is a fixed text prefix followed by the formatted time.
                                tv_car_tpmstime.setText("更新時間：" + upTPMStime);
                            }
                            // tire2st
                            if (null != str_2st_mac && str_2st_mac.length() > 0 && !str_2st_mac.equals(str_1st_mac) && !str_2st_mac.equals(str_3st_mac) && !str_2st_mac.equals(str_4st_mac) && str_2st_mac.contains(strMac)) {
                                // Slot 2's time is taken here and again after the readings are
                                // committed; only the later value, written with commit, is stored
                                // and shown.
                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime);
                                // Slots 2, 3 and 4 repeat slot 1's rules with their own fields,
                                // apart from the order of the timestamp writes and the log line.
                                intBattery_Scanner_2 = intBattery;
                                strScannerMacID_2 = strMac;
                                intTPMS_Scanner_2 = intTPMS;
                                intTemperature_Scanner_2 = intTemperature;
                                if (intTPMS > int_Tirepressure_standard) {
                                    bool_Over_2ST = true;
                                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_2stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                } else if (intTPMS <= int_Tirepressure_low) {
                                    bool_Over_2ST = true;
                                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_2stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                if (intTemperature > int_Tempature_standard) {
                                    bool_Over_2ST = true;
                                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_2st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                if (intTemperature <= int_Tempature_standard && intTPMS <= int_Tirepressure_standard && intTPMS > int_Tirepressure_low) {
                                    bool_Over_2ST = false;
                                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_green);
                                    tv_2stObj_car.setTextColor(Color.rgb(0, 255, 0));
                                    tv_2st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                                }
                                if (intBattery <= 100 && intBattery > 80) {
                                    btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                                    tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 80 && intBattery > 60) {
                                    btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                                    tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 60 && intBattery > 40) {
                                    btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                                    tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 40 && intBattery > 25) {
                                    btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                                    tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 25) {
                                    btn_car_2battery.setBackgroundResource(R.mipmap.battery_0);
                                    tv_2stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                tv_2stObj_car.setText(intTPMS + "");
                                tv_2st_degree_car.setText(strTemperature + "");
                                tv_2stObj_battery_car.setText(strBattery + "");
                                car_settings.edit().putInt(Util.sp_car_intTPMS_Scanner_2_KEY, intTPMS_Scanner_2).commit();
                                car_settings.edit().putInt(Util.sp_car_intTemperature_Scanner_2_KEY, intTemperature_Scanner_2).commit();
                                car_settings.edit().putInt(Util.sp_car_intBattery_Scanner_2_KEY, intBattery_Scanner_2).commit();

                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime).commit();
                                tv_car_tpmstime.setText("更新時間：" + upTPMStime);
                            }
                            // tire3st
                            if (null != str_3st_mac && str_3st_mac.length() > 0 && !str_3st_mac.equals(str_1st_mac) && !str_3st_mac.equals(str_2st_mac) && !str_3st_mac.equals(str_4st_mac) && str_3st_mac.contains(strMac)) {
                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime);
                                intBattery_Scanner_3 = intBattery;
                                strScannerMacID_3 = strMac;
                                intTPMS_Scanner_3 = intTPMS;
                                intTemperature_Scanner_3 = intTemperature;
                                if (intTPMS > int_Tirepressure_standard) {
                                    bool_Over_3ST = true;
                                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_3stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                } else if (intTPMS <= int_Tirepressure_low) {
                                    bool_Over_3ST = true;
                                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_3stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                if (intTemperature > int_Tempature_standard) {
                                    bool_Over_3ST = true;
                                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_3st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                if (intTemperature <= int_Tempature_standard && intTPMS <= int_Tirepressure_standard && intTPMS > int_Tirepressure_low) {
                                    bool_Over_3ST = false;
                                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_green);
                                    tv_3stObj_car.setTextColor(Color.rgb(0, 255, 0));
                                    tv_3st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                                }
                                if (intBattery <= 100 && intBattery > 80) {
                                    btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                                    tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 80 && intBattery > 60) {
                                    btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                                    tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 60 && intBattery > 40) {
                                    btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                                    tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 40 && intBattery > 25) {
                                    btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                                    tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 25) {
                                    btn_car_3battery.setBackgroundResource(R.mipmap.battery_0);
                                    tv_3stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                tv_3stObj_car.setText(intTPMS + "");
                                tv_3st_degree_car.setText(strTemperature + "");
                                tv_3stObj_battery_car.setText(strBattery + "");
                                car_settings.edit().putInt(Util.sp_car_intTPMS_Scanner_3_KEY, intTPMS_Scanner_3).commit();
                                car_settings.edit().putInt(Util.sp_car_intTemperature_Scanner_3_KEY, intTemperature_Scanner_3).commit();
                                car_settings.edit().putInt(Util.sp_car_intBattery_Scanner_3_KEY, intBattery_Scanner_3).commit();

                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime).commit();
                                tv_car_tpmstime.setText("更新時間：" + upTPMStime);
                            }
                            // tire4st
                            if (null != str_4st_mac && str_4st_mac.length() > 0 && !str_4st_mac.equals(str_1st_mac) && !str_4st_mac.equals(str_2st_mac) && !str_4st_mac.equals(str_3st_mac) && str_4st_mac.contains(strMac)) {
                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime);
                                intBattery_Scanner_4 = intBattery;
                                strScannerMacID_4 = strMac;
                                intTPMS_Scanner_4 = intTPMS;
                                intTemperature_Scanner_4 = intTemperature;
                                if (intTPMS > int_Tirepressure_standard) {
                                    bool_Over_4ST = true;
                                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_4stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                } else if (intTPMS <= int_Tirepressure_low) {
                                    bool_Over_4ST = true;
                                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_4stObj_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                if (intTemperature > int_Tempature_standard) {
                                    bool_Over_4ST = true;
                                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                                    tv_4st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                if (intTemperature <= int_Tempature_standard && intTPMS <= int_Tirepressure_standard && intTPMS > int_Tirepressure_low) {
                                    bool_Over_4ST = false;
                                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_green);
                                    tv_4stObj_car.setTextColor(Color.rgb(0, 255, 0));
                                    tv_4st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                                }
                                if (intBattery <= 100 && intBattery > 80) {
                                    btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                                    tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 80 && intBattery > 60) {
                                    btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                                    tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 60 && intBattery > 40) {
                                    btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                                    tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 40 && intBattery > 25) {
                                    btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                                    tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                                } else if (intBattery <= 25) {
                                    btn_car_4battery.setBackgroundResource(R.mipmap.battery_0);
                                    tv_4stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
                                }
                                tv_4stObj_car.setText(intTPMS + "");
                                tv_4st_degree_car.setText(strTemperature + "");
                                tv_4stObj_battery_car.setText(strBattery + "");
                                car_settings.edit().putInt(Util.sp_car_intTPMS_Scanner_4_KEY, intTPMS_Scanner_4).commit();
                                car_settings.edit().putInt(Util.sp_car_intTemperature_Scanner_4_KEY, intTemperature_Scanner_4).commit();
                                car_settings.edit().putInt(Util.sp_car_intBattery_Scanner_4_KEY, intBattery_Scanner_4).commit();

                                upTPMStime = mSimpleDateFormat.format(new Date());
                                car_settings.edit().putString(Util.sp_car_tpmsTime_KEY, upTPMStime).commit();
                                tv_car_tpmstime.setText("更新時間：" + upTPMStime);
                            }
                            // The alarm is reconsidered only for advertisements whose beacon ID
                            // falls inside some slot address. This test has no distinctness
                            // checks, so it runs even when the matching slot was skipped above as
                            // a duplicate.
                            if (str_1st_mac.contains(strMac) || str_2st_mac.contains(strMac) || str_3st_mac.contains(strMac) || str_4st_mac.contains(strMac)) {
                                // The flags of all four slots are combined, so one slot in range
                                // cannot silence an alarm raised by another. The bool_music test
                                // stops a repeated reading from restarting the sound and the
                                // 28-second vibration on every advertisement, and a muted alarm
                                // stays silent.
                                if (bool_Over_1ST || bool_Over_2ST || bool_Over_3ST || bool_Over_4ST) {
                                    if (!bool_music && !bool_sound_switch) {
                                        startTheMusic();
                                        startVibrator();
                                    }
                                }
                                // Stopping needs all four flags false and ignores the mute flag,
                                // which is not reset here; after an all-clear, a later
                                // out-of-range reading stays silent until the mute button is
                                // pressed again while a slot is out of range.
                                if (!bool_Over_1ST && !bool_Over_2ST && !bool_Over_3ST && !bool_Over_4ST) {
                                    if (bool_music) {
                                        stopTheMusic();
                                        stopVibrator();
                                    }
                                }
                                // tpmsTigger reads this stored flag back into bool_music when
                                // initUi runs again.
                                car_settings.edit().putBoolean(Util.sp_car_music_KEY, bool_music).commit();
                            }
                        }
                    });
                }
            };

    /**
     * Stops and releases the player and clears bool_music; when bool_music is already false it
     * does nothing, which lets the exit dialog and onDestroy both call it. Vibration is separate,
     * and every caller in this class pairs it with stopVibrator.
     */
    private void stopTheMusic() {
        if (bool_music) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            bool_music = false;
        }
    }

    /**
     * Does nothing while bool_music is true. Otherwise it brings this task to the front before and
     * after starting the clip, forces the ringer to normal mode, and plays the raw defaultsound
     * resource once, since MediaPlayer does not loop unless asked. bool_music stays true after the
     * clip ends, so the sound is not replayed until something calls stopTheMusic first.
     */
    private void startTheMusic() {
        if (!bool_music) {
            //啟動
            moveTaskToFront();  // 將畫面移到前景
            mAudioMa = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            // The ringer mode is a device-wide setting, and stopTheMusic does not touch it, so it
            // remains normal after the alarm stops.
            mAudioMa.setRingerMode(AudioManager.RINGER_MODE_NORMAL); //設置正常音量
            mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.defaultsound);
            mPlayer.start();
            Log.e("啟動", "啟動!!!!");
            bool_music = true;
            moveTaskToFront();  // 再次將畫面移到前景
        }
    }

    /**
     * One continuous vibration of 28000 ms; it ends by itself after 28 seconds or on
     * stopVibrator's cancel, and is not repeated while bool_music stays true.
     */
    private void startVibrator() {
        myVibrator.vibrate(28000);
    }

    private void stopVibrator() {
        myVibrator.cancel();
    }

    /**
     * Order matters here: preferences are opened before initUi reads addresses from them, and the
     * views are bound before the scanner starts, because the scan callback writes to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested, yet onConfigurationChanged still rebuilds the screen for any
        // configuration change delivered to it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen stays on while this window is visible, so readings and alarm colors remain in
        // view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);

        ButterKnife.inject(this);
        initUi();

        // The null checks create each helper only once per instance.
        if (mDeviceStore == null) {
            mDeviceStore = new BluetoothLeDeviceStore();
        }

        if (mBluetoothUtils == null) {
            mBluetoothUtils = new BluetoothUtils(this);
        }

        if (mScanner == null) {
            // The scanner reports every advertisement to mLeScanCallback, so the callback has to
            // exist before this line; as a field initializer it does.
            mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
        }

        // startScan uses mDeviceStore, mBluetoothUtils and mScanner, so it must come after the
        // three creations above.
        startScan();
        // hh is the 12-hour field from 01 to 12 and there is no AM/PM marker, so 13:05:09 shows as
        // 01:05:09. The scan callback uses this formatter inside runnables posted with
        // runOnUiThread; posted from another thread, such a runnable cannot run until onCreate, on
        // the main thread, has returned and set it.
        mSimpleDateFormat = new SimpleDateFormat("hh:mm:ss");
    }

    /**
     * Inflates the layout, re-binds every view field, reloads slot addresses and thresholds,
     * restores the last readings or warns that no slot is set, and registers the click listeners.
     * It runs from onCreate and onConfigurationChanged; each call replaces the content view, so
     * every view field and listener has to be set again here or it would refer to the discarded
     * layout.
     */
    private void initUi() {
        setContentView(R.layout.activity_main_car);
        btn_car_back = (Button) findViewById(R.id.btn_car_back);
        btn_car_setting = (Button) findViewById(R.id.btn_car_setting);
        btn_car_ble = (Button) findViewById(R.id.btn_car_ble);
        btn_car_sound = (Button) findViewById(R.id.btn_car_sound);
        btn_car_1battery = (Button) findViewById(R.id.btn_car_1battery);
        btn_car_2battery = (Button) findViewById(R.id.btn_car_2battery);
        btn_car_3battery = (Button) findViewById(R.id.btn_car_3battery);
        btn_car_4battery = (Button) findViewById(R.id.btn_car_4battery);

        btn_1st_in_car = (Button) findViewById(R.id.btn_1st_in_car);
        btn_2st_in_car = (Button) findViewById(R.id.btn_2st_in_car);
        btn_3st_in_car = (Button) findViewById(R.id.btn_3st_in_car);
        btn_4st_in_car = (Button) findViewById(R.id.btn_4st_in_car);

        tv_1stObj_car = (TextView) findViewById(R.id.tv_1stObj_car);
        tv_2stObj_car = (TextView) findViewById(R.id.tv_2stObj_car);
        tv_3stObj_car = (TextView) findViewById(R.id.tv_3stObj_car);
        tv_4stObj_car = (TextView) findViewById(R.id.tv_4stObj_car);
        tv_1stObj_battery_car = (TextView) findViewById(R.id.tv_1stObj_battery_car);
        tv_2stObj_battery_car = (TextView) findViewById(R.id.tv_2stObj_battery_car);
        tv_3stObj_battery_car = (TextView) findViewById(R.id.tv_3stObj_battery_car);
        tv_4stObj_battery_car = (TextView) findViewById(R.id.tv_4stObj_battery_car);
        tv_1st_degree_car = (TextView) findViewById(R.id.tv_1st_degree_car);
        tv_2st_degree_car = (TextView) findViewById(R.id.tv_2st_degree_car);
        tv_3st_degree_car = (TextView) findViewById(R.id.tv_3st_degree_car);
        tv_4st_degree_car = (TextView) findViewById(R.id.tv_4st_degree_car);
        tv_car_tpmstime = (TextView) findViewById(R.id.tv_car_tpmstime);

        // The vibrator and the choice-dialog items are fetched here because initUi is the setup
        // step that runs both on creation and on a configuration change.
        myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        str_selecrmode_arrays = getResources().getStringArray(R.array.str_selecrmode_arrays);
        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
        if (car_settings != null) {
            str_1st_mac = car_settings.getString(Util.m_car_1st_mac, "");
            str_2st_mac = car_settings.getString(Util.m_car_2st_mac, "");
            str_3st_mac = car_settings.getString(Util.m_car_3st_mac, "");
            str_4st_mac = car_settings.getString(Util.m_car_4st_mac, "");
            // Defaults match the field initializers: 40 for both standards and 0 for the low
            // limit.
            int_Tirepressure_standard = car_settings.getInt(Util.tire_car_press, 40);
            int_Tirepressure_low = car_settings.getInt(Util.tire_car_press_low, 0);
            int_Tempature_standard = car_settings.getInt(Util.temp_car_degree, 40);
            // Shows the saved update time; before any reading has been stored, the label shows the
            // prefix with an empty time.
            tv_car_tpmstime.setText("更新時間：" + car_settings.getString(Util.sp_car_tpmsTime_KEY, ""));
        }
        // With no slot address at all, a non-cancelable dialog with one OK button is shown and no
        // stored readings are restored; with at least one address, tpmsTigger restores readings
        // and may start the alarm at once.
        if ((null == str_1st_mac || str_1st_mac.length() <= 0) && (null == str_2st_mac || str_2st_mac.length() <= 0) && (null == str_3st_mac || str_3st_mac.length() <= 0) && (null == str_4st_mac || str_4st_mac.length() <= 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CarMainActivity.this);
            builder.setTitle(getResources().getString(R.string.str_noconnection_dialog_title));
            builder.setMessage(getResources().getString(R.string.str_noconnection_dialog_messange));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.str_alertdialog_ok), null);
            AlertDialog alert = builder.create();
            alert.show();
            bool_connection = false;
        } else {
            bool_connection = true;
            tpmsTigger();
        }
        btn_car_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExitDialog(CarMainActivity.this, getResources().getString(R.string.str_ExitDialog_Messange));
            }
        });
        // Each slot button opens the same choice dialog; the request code passed on fixes which
        // slot the scanned or typed address is placed in.
        btn_1st_in_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CarMainActivity.this)
                        .setTitle(getResources().getString(R.string.str_selecrmode_title))
                        .setItems(str_selecrmode_arrays, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    //開啟Scanner
                                    Intent newIntent = new Intent(CarMainActivity.this, CaptureActivity.class);
                                    // The scanned address comes back through onActivityResult
                                    // under this request code.
                                    startActivityForResult(newIntent, REQUEST_SELECT_DEVICE_1ST);
                                } else if (which == 1) {
                                    inputCodeDialog(CarMainActivity.this, REQUEST_SELECT_DEVICE_1ST);
                                }
                            }
                        }).show();
            }
        });
        btn_2st_in_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CarMainActivity.this)
                        .setTitle(getResources().getString(R.string.str_selecrmode_title))
                        .setItems(str_selecrmode_arrays, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    //開啟Scanner
                                    Intent newIntent = new Intent(CarMainActivity.this, CaptureActivity.class);
                                    startActivityForResult(newIntent, REQUEST_SELECT_DEVICE_2ST);
                                } else if (which == 1) {
                                    inputCodeDialog(CarMainActivity.this, REQUEST_SELECT_DEVICE_2ST);
                                }
                            }
                        }).show();
            }
        });

        btn_3st_in_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CarMainActivity.this)
                        .setTitle(getResources().getString(R.string.str_selecrmode_title))
                        .setItems(str_selecrmode_arrays, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    //開啟Scanner
                                    Intent newIntent = new Intent(CarMainActivity.this, CaptureActivity.class);
                                    startActivityForResult(newIntent, REQUEST_SELECT_DEVICE_3ST);
                                } else if (which == 1) {
                                    inputCodeDialog(CarMainActivity.this, REQUEST_SELECT_DEVICE_3ST);
                                }
                            }
                        }).show();
            }
        });
        btn_4st_in_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CarMainActivity.this)
                        .setTitle(getResources().getString(R.string.str_selecrmode_title))
                        .setItems(str_selecrmode_arrays, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    //開啟Scanner
                                    Intent newIntent = new Intent(CarMainActivity.this, CaptureActivity.class);
                                    startActivityForResult(newIntent, REQUEST_SELECT_DEVICE_4ST);
                                } else if (which == 1) {
                                    inputCodeDialog(CarMainActivity.this, REQUEST_SELECT_DEVICE_4ST);
                                }
                            }
                        }).show();
            }
        });

        // bool_setting is set before the settings screen starts so that onResume, on return,
        // reloads the thresholds and re-judges the stored readings.
        btn_car_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(CarMainActivity.this, Setting_Car_Activity.class);
                bool_setting = true;
                startActivity(mIntent);
            }
        });
        // Mute toggles only while at least one slot is out of range; with every slot in range a
        // press does nothing. Muting stops sound and vibration and shows mute_on, unmuting
        // restarts both at once and shows mute_off. While muted, the scan callback does not start
        // the alarm.
        btn_car_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!bool_sound_switch) {
                    if (bool_Over_1ST || bool_Over_2ST || bool_Over_3ST || bool_Over_4ST) {
                        stopTheMusic();
                        stopVibrator();
                        btn_car_sound.setBackgroundResource(R.mipmap.mute_on);
                        bool_sound_switch = true;
                    }
                } else {
                    if (bool_Over_1ST || bool_Over_2ST || bool_Over_3ST || bool_Over_4ST) {
                        startTheMusic();
                        startVibrator();
                        btn_car_sound.setBackgroundResource(R.mipmap.mute_off);
                        bool_sound_switch = false;
                    }
                }
            }
        });
    }
    /**
     * True while the alarm is muted. The scan callback checks it before starting the alarm;
     * onResume and tpmsTigger start the alarm without checking it.
     */
    boolean bool_sound_switch = false;

    /**
     * Each case trims the returned address, lets ResetCode free any slot holding it exactly, then
     * places it in the requested slot unless another slot holds it ignoring case. Example: slot 2
     * holds ab12; scanning ab12 for slot 1 frees slot 2 and moves the address to slot 1, while
     * scanning AB12 frees nothing, matches slot 2 ignoring case and leaves slot 1 unchanged.
     * Results that are not RESULT_OK or carry no data change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("", "requestCode---->" + requestCode);
        switch (requestCode) {
            case REQUEST_SELECT_DEVICE_1ST:
                if (resultCode == RESULT_OK && data != null) {
                    mQRCODEAddress = data.getStringExtra(Util.EXTRAS_QRCODE_ADDRESS);
                    Log.e(TAG, "...REQUEST_SELECT_DEVICE_1ST ==" + mQRCODEAddress.trim());
                    ResetCode(mQRCODEAddress.trim());
                    if (!mQRCODEAddress.trim().equalsIgnoreCase(str_2st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_3st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_4st_mac)) {
                        // A newly assigned slot starts green with placeholder dashes until its
                        // first advertisement arrives.
                        btn_1st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_1st_mac = mQRCODEAddress.trim();
                        Log.d(TAG, "... onActivityResultdevice.address==" + mQRCODEAddress);
                        tv_1stObj_car.setText("--");
                        tv_1st_degree_car.setText("--");
                        tv_1stObj_battery_car.setText("--");
                        tv_1stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_1st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));

                        btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        // The address is committed at once, keeping the stored value in step with
                        // the field, since initUi and onResume reload the fields from preferences.
                        car_settings.edit().putString(Util.m_car_1st_mac, str_1st_mac).commit();
                    }
                }
                break;
            case REQUEST_SELECT_DEVICE_2ST:
                if (resultCode == RESULT_OK && data != null) {
                    mQRCODEAddress = data.getStringExtra(Util.EXTRAS_QRCODE_ADDRESS);
                    Log.e(TAG, "...REQUEST_SELECT_DEVICE_2ST ==" + mQRCODEAddress.trim());
                    ResetCode(mQRCODEAddress.trim());
                    if (!mQRCODEAddress.trim().equalsIgnoreCase(str_1st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_3st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_4st_mac)) {
                        btn_2st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_2st_mac = mQRCODEAddress.trim();
                        Log.d(TAG, "... onActivityResultdevice.address==" + mQRCODEAddress);
                        btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                        tv_2stObj_car.setText("--");
                        tv_2st_degree_car.setText("--");
                        tv_2stObj_battery_car.setText("--");
                        tv_2stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_2st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_2st_mac, str_2st_mac).commit();
                    }
                }
                break;
            case REQUEST_SELECT_DEVICE_3ST:
                if (resultCode == RESULT_OK && data != null) {
                    mQRCODEAddress = data.getStringExtra(Util.EXTRAS_QRCODE_ADDRESS);
                    Log.e(TAG, "...REQUEST_SELECT_DEVICE_3ST ==" + mQRCODEAddress.trim());
                    ResetCode(mQRCODEAddress.trim());
                    if (!mQRCODEAddress.trim().equalsIgnoreCase(str_1st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_2st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_4st_mac)) {
                        btn_3st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_3st_mac = mQRCODEAddress.trim();
                        btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                        tv_3stObj_car.setText("--");
                        tv_3st_degree_car.setText("--");
                        tv_3stObj_battery_car.setText("--");
                        tv_3stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_3st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_3st_mac, str_3st_mac).commit();
                    }
                }
                break;
            case REQUEST_SELECT_DEVICE_4ST:
                if (resultCode == RESULT_OK && data != null) {
                    mQRCODEAddress = data.getStringExtra(Util.EXTRAS_QRCODE_ADDRESS);
                    Log.d(TAG, "... REQUEST_SELECT_DEVICE_4ST==" + mQRCODEAddress.trim());
                    ResetCode(mQRCODEAddress.trim());
                    if (!mQRCODEAddress.trim().equalsIgnoreCase(str_1st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_2st_mac) && !mQRCODEAddress.trim().equalsIgnoreCase(str_3st_mac)) {
                        btn_4st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_4st_mac = mQRCODEAddress.trim();
                        btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                        tv_4stObj_car.setText("--");
                        tv_4st_degree_car.setText("--");
                        tv_4stObj_battery_car.setText("--");
                        tv_4stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_4st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_4st_mac, str_4st_mac).commit();
                    }
                }
                break;
            default:
                // Any other request code is only logged.
                Log.e(TAG, "wrong request code");
                break;
        }
    }

    /**
     * Frees only the first slot whose address equals strDeviceAddress exactly, with case, then
     * blanks its texts, clears its bool_Over flag and saves an empty address. Any running sound
     * and vibration stop as well, even if another slot raised them.
     */
    private void ResetCode(String strDeviceAddress) {

        if (strDeviceAddress.equals(str_1st_mac)) {
            stopTheMusic();
            stopVibrator();
            // btn_preset marks a free slot, distinct from the green and red states of an assigned
            // one.
            btn_1st_in_car.setBackgroundResource(R.mipmap.btn_preset);
            str_1st_mac = "";
            bool_Over_1ST = false;
            tv_1stObj_car.setText("");
            tv_1st_degree_car.setText("");
            tv_1stObj_battery_car.setText("");
            tv_1stObj_car.setTextColor(Color.rgb(0, 255, 0));
            tv_1st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
            // Saving the empty string is what makes initUi, onResume and tpmsTigger treat the slot
            // as free.
            car_settings.edit().putString(Util.m_car_1st_mac, str_1st_mac).commit();
        } else if (strDeviceAddress.equals(str_2st_mac)) {
            stopTheMusic();
            stopVibrator();
            btn_2st_in_car.setBackgroundResource(R.mipmap.btn_preset);
            str_2st_mac = "";
            bool_Over_2ST = false;
            tv_2stObj_car.setText("");
            tv_2st_degree_car.setText("");
            tv_2stObj_battery_car.setText("");
            tv_2stObj_car.setTextColor(Color.rgb(0, 255, 0));
            tv_2st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
            car_settings.edit().putString(Util.m_car_2st_mac, str_2st_mac).commit();
        } else if (strDeviceAddress.equals(str_3st_mac)) {
            stopTheMusic();
            stopVibrator();
            btn_3st_in_car.setBackgroundResource(R.mipmap.btn_preset);
            str_3st_mac = "";
            bool_Over_3ST = false;
            tv_3stObj_car.setText("");
            tv_3st_degree_car.setText("");
            tv_3stObj_battery_car.setText("");
            tv_3stObj_car.setTextColor(Color.rgb(0, 255, 0));
            tv_3st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
            car_settings.edit().putString(Util.m_car_3st_mac, str_3st_mac).commit();
        } else if (strDeviceAddress.equals(str_4st_mac)) {
            stopTheMusic();
            stopVibrator();
            btn_4st_in_car.setBackgroundResource(R.mipmap.btn_preset);
            str_4st_mac = "";
            bool_Over_4ST = false;
            tv_4stObj_car.setText("");
            tv_4st_degree_car.setText("");
            tv_4stObj_battery_car.setText("");
            tv_4stObj_car.setTextColor(Color.rgb(0, 255, 0));
            tv_4st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
            car_settings.edit().putString(Util.m_car_4st_mac, str_4st_mac).commit();
        }
    }

    /**
     * While a scan is running, back does not close the screen: it sends the home intent, so this
     * activity and its scan stay alive behind the launcher. Only when the scanner reports no
     * running scan does back open the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (mScanner.isScanning()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            ExitDialog(this, getResources().getString(R.string.str_ExitDialog_Messange));
        }
    }

    /**
     * The OK label sits on the negative button, which stops the scan, sound and vibration and
     * finishes the activity; the cancel label sits on the positive button, which only dismisses.
     * btn_car_back and, when no scan runs, the back key open this dialog.
     */
    public void ExitDialog(Context mContext, String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        builder.setView(textEntryView);
        TextView tv_Dialog_Message = (TextView) textEntryView.findViewById(R.id.tv_Dialog_Message);
        tv_Dialog_Message.setText(strMessage);
        builder.setNegativeButton(mContext.getResources().getString(R.string.str_alertdialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //關閉藍芽LE
                stopScan();
                stopTheMusic();
                stopVibrator();
                CarMainActivity.this.finish();
            }
        });

        builder.setPositiveButton(mContext.getResources().getString(R.string.str_alertdialog_canel), null);
        builder.create().show();
    }

    /**
     * Whatever way the screen ends, its endless scan, sound and vibration end with it.
     */
    @Override
    protected void onDestroy() {
        stopScan();
        stopTheMusic();
        stopVibrator();
        super.onDestroy();
    }

    /**
     * Nothing is stopped on pause, so scanning and the alarm continue while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluate the alarm state after returning from the settings screen
        if (bool_setting) {
            // Clearing the flag first means later resumes, such as returning from CaptureActivity,
            // skip this reload.
            bool_setting = false;
            car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
            if (car_settings != null) {
                str_1st_mac = car_settings.getString(Util.m_car_1st_mac, "");
                str_2st_mac = car_settings.getString(Util.m_car_2st_mac, "");
                str_3st_mac = car_settings.getString(Util.m_car_3st_mac, "");
                str_4st_mac = car_settings.getString(Util.m_car_4st_mac, "");
                int_Tirepressure_standard = car_settings.getInt(Util.tire_car_press, 40);
                int_Tempature_standard = car_settings.getInt(Util.temp_car_degree, 40);
                int_Tirepressure_low = car_settings.getInt(Util.tire_car_press_low, 0);
            }
            // A slot is re-judged only if its address still contains the last matched beacon ID;
            // if the settings screen gave slot 1 an address that does not contain it, the old
            // reading is skipped and bool_Over_1ST keeps its earlier value. Only pressure and
            // temperature are re-judged here, as the thresholds affect nothing else.
            if (null != str_1st_mac && str_1st_mac.length() > 0 && str_1st_mac.contains(strScannerMacID_1)) {
                if (intTPMS_Scanner_1 > int_Tirepressure_standard) {
                    bool_Over_1ST = true;
                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_1stObj_car.setTextColor(Color.rgb(255, 0, 0));
                } else if (intTPMS_Scanner_1 <= int_Tirepressure_low) {
                    bool_Over_1ST = true;
                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_1stObj_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_1 > int_Tempature_standard) {
                    bool_Over_1ST = true;
                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_1st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_1 <= int_Tempature_standard && intTPMS_Scanner_1 <= int_Tirepressure_standard && intTPMS_Scanner_1 > int_Tirepressure_low) {
                    bool_Over_1ST = false;
                    btn_1st_in_car.setBackgroundResource(R.mipmap.btn_green);
                    tv_1stObj_car.setTextColor(Color.rgb(0, 255, 0));
                    tv_1st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                }
                tv_1stObj_car.setText(intTPMS_Scanner_1 + "");
                tv_1st_degree_car.setText(intTemperature_Scanner_1 + "");
            }
            if (null != str_2st_mac && str_2st_mac.length() > 0 && str_2st_mac.contains(strScannerMacID_2)) {
                if (intTPMS_Scanner_2 > int_Tirepressure_standard) {
                    bool_Over_2ST = true;
                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_2stObj_car.setTextColor(Color.rgb(255, 0, 0));
                } else if (intTPMS_Scanner_2 <= int_Tirepressure_low) {
                    bool_Over_2ST = true;
                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_2stObj_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_2 > int_Tempature_standard) {
                    bool_Over_2ST = true;
                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_2st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_2 <= int_Tempature_standard && intTPMS_Scanner_2 <= int_Tirepressure_standard && intTPMS_Scanner_2 > int_Tirepressure_low) {
                    bool_Over_2ST = false;
                    btn_2st_in_car.setBackgroundResource(R.mipmap.btn_green);
                    tv_2stObj_car.setTextColor(Color.rgb(0, 255, 0));
                    tv_2st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                }
                tv_2stObj_car.setText(intTPMS_Scanner_2 + "");
                tv_2st_degree_car.setText(intTemperature_Scanner_2 + "");
            }
            if (null != str_3st_mac && str_3st_mac.length() > 0 && str_3st_mac.contains(strScannerMacID_3)) {
                if (intTPMS_Scanner_3 > int_Tirepressure_standard) {
                    bool_Over_3ST = true;
                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_3stObj_car.setTextColor(Color.rgb(255, 0, 0));
                } else if (intTPMS_Scanner_3 <= int_Tirepressure_low) {
                    bool_Over_3ST = true;
                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_3stObj_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_3 > int_Tempature_standard) {
                    bool_Over_3ST = true;
                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_3st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_3 <= int_Tempature_standard && intTPMS_Scanner_3 <= int_Tirepressure_standard && intTPMS_Scanner_3 > int_Tirepressure_low) {
                    bool_Over_3ST = false;
                    btn_3st_in_car.setBackgroundResource(R.mipmap.btn_green);
                    tv_3stObj_car.setTextColor(Color.rgb(0, 255, 0));
                    tv_3st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                }
                tv_3stObj_car.setText(intTPMS_Scanner_3 + "");
                tv_3st_degree_car.setText(intTemperature_Scanner_3 + "");
            }
            if (null != str_4st_mac && str_4st_mac.length() > 0 && str_4st_mac.contains(strScannerMacID_4)) {
                if (intTPMS_Scanner_4 > int_Tirepressure_standard) {
                    bool_Over_4ST = true;
                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_4stObj_car.setTextColor(Color.rgb(255, 0, 0));
                } else if (intTPMS_Scanner_4 <= int_Tirepressure_low) {
                    bool_Over_4ST = true;
                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_4stObj_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_4 > int_Tempature_standard) {
                    bool_Over_4ST = true;
                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                    tv_4st_degree_car.setTextColor(Color.rgb(255, 0, 0));
                }
                if (intTemperature_Scanner_4 <= int_Tempature_standard && intTPMS_Scanner_4 <= int_Tirepressure_standard && intTPMS_Scanner_4 > int_Tirepressure_low) {
                    bool_Over_4ST = false;
                    btn_4st_in_car.setBackgroundResource(R.mipmap.btn_green);
                    tv_4stObj_car.setTextColor(Color.rgb(0, 255, 0));
                    tv_4st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                }
                tv_4stObj_car.setText(intTPMS_Scanner_4 + "");
                tv_4st_degree_car.setText(intTemperature_Scanner_4 + "");
            }
            // This start path checks only bool_music, not the mute flag, so returning from
            // settings with a slot out of range restarts sound and vibration even when muted.
            if ((null != str_1st_mac && str_1st_mac.length() > 0) || (null != str_2st_mac && str_2st_mac.length() > 0) || (null != str_3st_mac && str_3st_mac.length() > 0) || (null != str_4st_mac && str_4st_mac.length() > 0)) {
                if (bool_Over_1ST || bool_Over_2ST || bool_Over_3ST || bool_Over_4ST) {
                    if (!bool_music) {
                        startTheMusic();
                        startVibrator();
                    }
                }
                if (!bool_Over_1ST && !bool_Over_2ST && !bool_Over_3ST && !bool_Over_4ST) {
                    if (bool_music) {
                        stopTheMusic();
                        stopVibrator();
                    }
                }
            }
        }
    }

    /**
     * Bluetooth state is read before the user is asked to enable it, so if Bluetooth is off at
     * this moment no scan starts, and startScan runs only from onCreate. When a scan does start,
     * invalidateOptionsMenu makes Android rebuild the options menu.
     */
    private void startScan() {
        boolean mIsBluetoothOn = mBluetoothUtils.isBluetoothOn();
        boolean mIsBluetoothLePresent = mBluetoothUtils.isBluetoothLeSupported();

        // The device store is emptied and a fresh adapter is built over its cursor before the
        // scan.
        mDeviceStore.clear();
        mLeDeviceListAdapter = new LeDeviceListAdapter(this, mDeviceStore.getDeviceCursor());

        mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
        if (mIsBluetoothOn && mIsBluetoothLePresent) {
            mScanner.scanLeDevice(-1, true);
            invalidateOptionsMenu();
        }
    }

    /**
     * Stops the scan that startScan began. It is called from the exit dialog and onDestroy.
     */
    private void stopScan() {
        mScanner.scanLeDevice(-1, false);
    }

    /**
     * Walks the running processes for one whose process name equals the given package name and
     * returns the first match, or null when none matches.
     */
    private ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo(
            String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.processName.equals(packageName)) {
                return processInfo;
            }
        }
        return null;
    }

    /**
     * Builds a filter for the three GATT state actions declared by BluetoothLeService plus four
     * literal action strings; it registers no receiver itself.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_RSSI");
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_DATA_KEY");
        intentFilter.addAction("com.mycomp.bluetooth.le.ACTION_PHONE_RSSI");

        return intentFilter;
    }

    // Restores the last saved sensor readings and alarm state
    private void tpmsTigger() {
        // The stored flag is loaded before the checks at the end, which start the alarm only when
        // it is false and stop it only when it is true. It holds only while this instance's player
        // exists, as after a configuration change; a new start has none and judges afresh.
        bool_music = car_settings.getBoolean(Util.sp_car_music_KEY, false) && mPlayer != null;
        // Missing readings default to 0. With the default low limit 0, a slot that has an address
        // but no stored reading judges pressure 0 as at or below the limit, turns red and starts
        // the alarm when initUi runs; its battery 0 also shows the empty icon.
        intTPMS_Scanner_1 = car_settings.getInt(Util.sp_car_intTPMS_Scanner_1_KEY, 0);
        intTemperature_Scanner_1 = car_settings.getInt(Util.sp_car_intTemperature_Scanner_1_KEY, 0);
        intBattery_Scanner_1 = car_settings.getInt(Util.sp_car_intBattery_Scanner_1_KEY, 0);
        intTPMS_Scanner_2 = car_settings.getInt(Util.sp_car_intTPMS_Scanner_2_KEY, 0);
        intTemperature_Scanner_2 = car_settings.getInt(Util.sp_car_intTemperature_Scanner_2_KEY, 0);
        intBattery_Scanner_2 = car_settings.getInt(Util.sp_car_intBattery_Scanner_2_KEY, 0);
        intTPMS_Scanner_3 = car_settings.getInt(Util.sp_car_intTPMS_Scanner_3_KEY, 0);
        intTemperature_Scanner_3 = car_settings.getInt(Util.sp_car_intTemperature_Scanner_3_KEY, 0);
        intBattery_Scanner_3 = car_settings.getInt(Util.sp_car_intBattery_Scanner_3_KEY, 0);
        intTPMS_Scanner_4 = car_settings.getInt(Util.sp_car_intTPMS_Scanner_4_KEY, 0);
        intTemperature_Scanner_4 = car_settings.getInt(Util.sp_car_intTemperature_Scanner_4_KEY, 0);
        intBattery_Scanner_4 = car_settings.getInt(Util.sp_car_intBattery_Scanner_4_KEY, 0);

        Log.e("bool_music", "bool_music-->" + bool_music);
        // Thresholds are reloaded here as well, so the restored readings are judged against the
        // stored limits whichever caller ran before.
        int_Tirepressure_standard = car_settings.getInt(Util.tire_car_press, 40);
        int_Tirepressure_low = car_settings.getInt(Util.tire_car_press_low, 0);
        int_Tempature_standard = car_settings.getInt(Util.temp_car_degree, 40);
        // Unlike onResume, no beacon ID test applies here: every slot with an address is judged
        // from its stored values, and battery is restored too.
        if (null != str_1st_mac && str_1st_mac.length() > 0) {
            if (intTPMS_Scanner_1 > int_Tirepressure_standard) {
                bool_Over_1ST = true;
                btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_1stObj_car.setTextColor(Color.rgb(255, 0, 0));
            } else if (intTPMS_Scanner_1 <= int_Tirepressure_low) {
                bool_Over_1ST = true;
                btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_1stObj_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_1 > int_Tempature_standard) {
                bool_Over_1ST = true;
                btn_1st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_1st_degree_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_1 <= int_Tempature_standard && intTPMS_Scanner_1 <= int_Tirepressure_standard && intTPMS_Scanner_1 > int_Tirepressure_low) {
                bool_Over_1ST = false;
                btn_1st_in_car.setBackgroundResource(R.mipmap.btn_green);
                tv_1stObj_car.setTextColor(Color.rgb(0, 255, 0));
                tv_1st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            }
            if (intBattery_Scanner_1 <= 100 && intBattery_Scanner_1 > 80) {
                btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_1 <= 80 && intBattery_Scanner_1 > 60) {
                btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_1 <= 60 && intBattery_Scanner_1 > 40) {
                btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_1 <= 40 && intBattery_Scanner_1 > 25) {
                btn_car_1battery.setBackgroundResource(R.mipmap.battery);
                tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_1 <= 25) {
                btn_car_1battery.setBackgroundResource(R.mipmap.battery_0);
                tv_1stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
            }
            tv_1stObj_car.setText(intTPMS_Scanner_1 + "");
            tv_1st_degree_car.setText(intTemperature_Scanner_1 + "");
            tv_1stObj_battery_car.setText(intBattery_Scanner_1 + "");
        }
        if (null != str_2st_mac && str_2st_mac.length() > 0) {
            if (intTPMS_Scanner_2 > int_Tirepressure_standard) {
                bool_Over_2ST = true;
                btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_2stObj_car.setTextColor(Color.rgb(255, 0, 0));
            } else if (intTPMS_Scanner_2 <= int_Tirepressure_low) {
                bool_Over_2ST = true;
                btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_2stObj_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_2 > int_Tempature_standard) {
                bool_Over_2ST = true;
                btn_2st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_2st_degree_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_2 <= int_Tempature_standard && intTPMS_Scanner_2 <= int_Tirepressure_standard && intTPMS_Scanner_2 > int_Tirepressure_low) {
                bool_Over_2ST = false;
                btn_2st_in_car.setBackgroundResource(R.mipmap.btn_green);
                tv_2stObj_car.setTextColor(Color.rgb(0, 255, 0));
                tv_2st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            }
            if (intBattery_Scanner_2 <= 100 && intBattery_Scanner_2 > 80) {
                btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_2 <= 80 && intBattery_Scanner_2 > 60) {
                btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_2 <= 60 && intBattery_Scanner_2 > 40) {
                btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_2 <= 40 && intBattery_Scanner_2 > 25) {
                btn_car_2battery.setBackgroundResource(R.mipmap.battery);
                tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_2 <= 25) {
                btn_car_2battery.setBackgroundResource(R.mipmap.battery_0);
                tv_2stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
            }

            tv_2stObj_car.setText(intTPMS_Scanner_2 + "");
            tv_2st_degree_car.setText(intTemperature_Scanner_2 + "");
            tv_2stObj_battery_car.setText(intBattery_Scanner_2 + "");
        }
        if (null != str_3st_mac && str_3st_mac.length() > 0) {
            if (intTPMS_Scanner_3 > int_Tirepressure_standard) {
                bool_Over_3ST = true;
                btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_3stObj_car.setTextColor(Color.rgb(255, 0, 0));
            } else if (intTPMS_Scanner_3 <= int_Tirepressure_low) {
                bool_Over_3ST = true;
                btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_3stObj_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_3 > int_Tempature_standard) {
                bool_Over_3ST = true;
                btn_3st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_3st_degree_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_3 <= int_Tempature_standard && intTPMS_Scanner_3 <= int_Tirepressure_standard && intTPMS_Scanner_3 > int_Tirepressure_low) {
                bool_Over_3ST = false;
                btn_3st_in_car.setBackgroundResource(R.mipmap.btn_green);
                tv_3stObj_car.setTextColor(Color.rgb(0, 255, 0));
                tv_3st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            }
            if (intBattery_Scanner_3 <= 100 && intBattery_Scanner_3 > 80) {
                btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_3 <= 80 && intBattery_Scanner_3 > 60) {
                btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_3 <= 60 && intBattery_Scanner_3 > 40) {
                btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_3 <= 40 && intBattery_Scanner_3 > 25) {
                btn_car_3battery.setBackgroundResource(R.mipmap.battery);
                tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_3 <= 25) {
                btn_car_3battery.setBackgroundResource(R.mipmap.battery_0);
                tv_3stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
            }
            tv_3stObj_car.setText(intTPMS_Scanner_3 + "");
            tv_3st_degree_car.setText(intTemperature_Scanner_3 + "");
            tv_3stObj_battery_car.setText(intBattery_Scanner_3 + "");
        }
        if (null != str_4st_mac && str_4st_mac.length() > 0) {
            if (intTPMS_Scanner_4 > int_Tirepressure_standard) {
                bool_Over_4ST = true;
                btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_4stObj_car.setTextColor(Color.rgb(255, 0, 0));
            } else if (intTPMS_Scanner_4 <= int_Tirepressure_low) {
                bool_Over_4ST = true;
                btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_4stObj_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_4 > int_Tempature_standard) {
                bool_Over_4ST = true;
                btn_4st_in_car.setBackgroundResource(R.mipmap.btn_red);
                tv_4st_degree_car.setTextColor(Color.rgb(255, 0, 0));
            }
            if (intTemperature_Scanner_4 <= int_Tempature_standard && intTPMS_Scanner_4 <= int_Tirepressure_standard && intTPMS_Scanner_4 > int_Tirepressure_low) {
                bool_Over_4ST = false;
                btn_4st_in_car.setBackgroundResource(R.mipmap.btn_green);
                tv_4stObj_car.setTextColor(Color.rgb(0, 255, 0));
                tv_4st_degree_car.setTextColor(Color.rgb(0, 255, 0));
            }
            if (intBattery_Scanner_4 <= 100 && intBattery_Scanner_4 > 80) {
                btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_4 <= 80 && intBattery_Scanner_4 > 60) {
                btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_4 <= 60 && intBattery_Scanner_4 > 40) {
                btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_4 <= 40 && intBattery_Scanner_4 > 25) {
                btn_car_4battery.setBackgroundResource(R.mipmap.battery);
                tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
            } else if (intBattery_Scanner_4 <= 25) {
                btn_car_4battery.setBackgroundResource(R.mipmap.battery_0);
                tv_4stObj_battery_car.setTextColor(Color.rgb(255, 0, 0));
            }

            tv_4stObj_car.setText(intTPMS_Scanner_4 + "");
            tv_4st_degree_car.setText(intTemperature_Scanner_4 + "");
            tv_4stObj_battery_car.setText(intBattery_Scanner_4 + "");
        }
        // The alarm is reconsidered only when at least one slot has an address, which initUi
        // already ensures before calling tpmsTigger.
        if ((null != str_1st_mac && str_1st_mac.length() > 0) || (null != str_2st_mac && str_2st_mac.length() > 0) || (null != str_3st_mac && str_3st_mac.length() > 0) || (null != str_4st_mac && str_4st_mac.length() > 0)) {
            if (bool_Over_1ST || bool_Over_2ST || bool_Over_3ST || bool_Over_4ST) {
                if (!bool_music) {
                    startTheMusic();
                    startVibrator();
                }
            }
            if (!bool_Over_1ST && !bool_Over_2ST && !bool_Over_3ST && !bool_Over_4ST) {
                if (bool_music) {
                    stopTheMusic();
                    stopVibrator();
                }
            }
        }

    }

    // Dialog for entering a sensor code by hand
    private void inputCodeDialog(Context mContext, final int int_tpms) {
        // int_tpms is one of the REQUEST_SELECT_DEVICE codes and chooses the slot to fill.
        AlertDialog.Builder editDialog = new AlertDialog.Builder(mContext);
        // Dialog with a single text field for typing a slot address by hand.
        editDialog.setTitle(getResources().getString(R.string.str_inputcodedialog_title));
        final EditText editText = new EditText(mContext);
        editDialog.setView(editText);
        // As in ExitDialog, the OK label sits on the negative button, which applies the entry, and
        // the cancel label on the positive button only dismisses.
        editDialog.setNegativeButton(getResources().getString(R.string.str_alertdialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or blank input is ignored. ResetCode frees a slot holding exactly this
                // text, but unlike onActivityResult, no case-insensitive check against the other
                // slots follows. A code that ends up in two slots is skipped for both by the scan
                // callback's distinctness test.
                if (!editText.getText().toString().trim().equals("") && editText.getText().toString() != null) {
                    // ResetCode receives the untrimmed text while the slot stores the trimmed one,
                    // so typing ab12 with a leading space does not free a slot that holds ab12.
                    ResetCode(editText.getText().toString());
                    // Any int_tpms other than the four request codes assigns nothing, though
                    // ResetCode has already run.
                    if (int_tpms == REQUEST_SELECT_DEVICE_1ST) {
                        btn_1st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        // Manual entries are trimmed but kept in the case typed; the scan
                        // callback's contains test is case-sensitive, so the text has to match the
                        // case of the beacon ID that BluetoothLeDevice reports.
                        str_1st_mac = editText.getText().toString().trim();
                        tv_1stObj_car.setText("--");
                        tv_1st_degree_car.setText("--");
                        tv_1stObj_battery_car.setText("--");
                        tv_1stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_1st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_1stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_1st_mac, str_1st_mac).commit();
                        Log.e("str_1st_mac", "str_1st_mac--->" + str_1st_mac);
                    } else if (int_tpms == REQUEST_SELECT_DEVICE_2ST) {
                        btn_2st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_2st_mac = editText.getText().toString().trim();
                        tv_2stObj_car.setText("--");
                        tv_2st_degree_car.setText("--");
                        tv_2stObj_battery_car.setText("--");
                        tv_2stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_2st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_2stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_2st_mac, str_2st_mac).commit();
                        Log.e("str_2st_mac", "str_2st_mac--->" + str_2st_mac);
                    } else if (int_tpms == REQUEST_SELECT_DEVICE_3ST) {
                        btn_3st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_3st_mac = editText.getText().toString().trim();
                        tv_3stObj_car.setText("--");
                        tv_3st_degree_car.setText("--");
                        tv_3stObj_battery_car.setText("--");
                        tv_3stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_3st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_3stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_3st_mac, str_3st_mac).commit();
                        Log.e("str_3st_mac", "str_3st_mac--->" + str_3st_mac);
                    } else if (int_tpms == REQUEST_SELECT_DEVICE_4ST) {
                        btn_4st_in_car.setBackgroundResource(R.mipmap.btn_green);
                        str_4st_mac = editText.getText().toString().trim();
                        tv_4stObj_car.setText("--");
                        tv_4st_degree_car.setText("--");
                        tv_4stObj_battery_car.setText("--");
                        tv_4stObj_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_4st_degree_car.setTextColor(Color.rgb(0, 255, 0));
                        tv_4stObj_battery_car.setTextColor(Color.rgb(0, 255, 0));
                        car_settings = getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
                        car_settings.edit().putString(Util.m_car_4st_mac, str_4st_mac).commit();
                        Log.e("str_4st_mac", "str_4st_mac--->" + str_4st_mac);
                    }
                }
            }
        });
        editDialog.setPositiveButton(getResources().getString(R.string.str_alertdialog_canel), null);
        editDialog.show();
    }


    /**
     * True only when a running process with this name is found and its importance is
     * IMPORTANCE_FOREGROUND; otherwise false.
     */
    private boolean isForeground(String packageName) {
        boolean isForeground = false;
        ActivityManager.RunningAppProcessInfo processInfo = getRunningAppProcessInfo(packageName);
        if (processInfo != null) {
            System.out.println("-------processInfo != null---------");
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == processInfo.importance) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    /**
     * Asks the ActivityManager to bring this activity's task to the front, then reports whether
     * the package's process is in the foreground; startTheMusic calls it twice and ignores the
     * result.
     */
    private boolean moveTaskToFront() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), 0);
        return isForeground(getPackageName());
    }

    /**
     * Rebuilds the whole screen through initUi, which reloads preferences and calls tpmsTigger
     * when a slot has an address. tpmsTigger keeps bool_music true while this instance's player
     * exists, so a running alarm is not started a second time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initUi();

    }
}
