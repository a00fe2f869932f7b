/*
 * Holds the string keys for stored settings and for intent extras, kept as two groups: the motor
 * system, with positions 1 and 2, and the car system, with positions 1 to 4. It also holds two
 * static flags. Keys cover scanner readings, music, time, MAC addresses and display tags.
 */
package com.dalvavo.tpms.util;

public class Util {

	/**
	 * The value repeats the field name, as for most keys here; the TPMS type key and the MAC keys
	 * are the only exceptions.
	 */
	public static String DalvaVoTPMS_SharedPreferencesKey = "DalvaVoTPMS_SharedPreferencesKey";
	
	public static String address_PreferencesKey = "address_PreferencesKey";

	// The string to get putExtra method.
	public static final String EXTRAS_DEVICE_NAME = "EXTRAS_DEVICE_NAME";
	/**
	 * The name and address travel as a pair under separate extra keys, and the QR-code pair below
	 * follows the same pattern.
	 */
	public static final String EXTRAS_DEVICE_ADDRESS = "EXTRAS_DEVICE_ADDRESS";

	public static final String EXTRAS_QRCODE_NAME = "EXTRAS_QRCODE_NAME";
	public static final String EXTRAS_QRCODE_ADDRESS = "EXTRAS_QRCODE_ADDRESS";

	// result from the device to avoid conflict.
	public static final int Result_DEVICE_KEY = 0;

	// 用来区分哪些spkey对应的TPMS是车胎还是摩托车的.
	public static final String EXTRAS_TPMS_TYPE = "com.mycomp.tpms.type";

	// 全局变量
	public static boolean bool_connect_Check = false;
	/**
	 * These are static and not final, so one value is shared by every class in the process; both
	 * start false.
	 */
	public static boolean bool_car_connect_Check = false;

	// / ====== 变量统一命名 ////////
	// 保存SPP过来的Scanner的地址和andriod里面的所对应
	// motor system.
	public static final String sp_intTPMS_Scanner_1_KEY = "sp_intTPMS_Scanner_1_KEY";
	/**
	 * Motor keys come in pairs numbered 1 and 2 for pressure, battery and temperature, while the
	 * car keys use 1 to 4, so code choosing a key by position must stay within the matching range.
	 */
	public static final String sp_intTPMS_Scanner_2_KEY = "sp_intTPMS_Scanner_2_KEY";
	public static final String sp_intBattery_Scanner_1_KEY = "sp_intBattery_Scanner_1_KEY";
	public static final String sp_intBattery_Scanner_2_KEY = "sp_intBattery_Scanner_2_KEY";
	public static final String sp_intTemperature_Scanner_1_KEY = "sp_intTemperature_Scanner_1_KEY";
	public static final String sp_intTemperature_Scanner_2_KEY = "sp_intTemperature_Scanner_2_KEY";

	public static final String sp_music_KEY = "sp_music_KEY";
	public static final String sp_motor_tpmsTime_KEY = "sp_motor_tpmsTime_KEY";

	// car system
	public static final String sp_car_intTPMS_Scanner_1_KEY = "sp_car_intTPMS_Scanner_1_KEY";
	/**
	 * The car keys differ from the motor keys only by the car_ prefix, so the settings of the two
	 * systems are stored separately.
	 */
	public static final String sp_car_intTPMS_Scanner_2_KEY = "sp_car_intTPMS_Scanner_2_KEY";
	public static final String sp_car_intTPMS_Scanner_3_KEY = "sp_car_intTPMS_Scanner_3_KEY";
	public static final String sp_car_intTPMS_Scanner_4_KEY = "sp_car_intTPMS_Scanner_4_KEY";

	public static final String sp_car_intBattery_Scanner_1_KEY = "sp_car_intBattery_Scanner_1_KEY";
	public static final String sp_car_intBattery_Scanner_2_KEY = "sp_car_intBattery_Scanner_2_KEY";
	public static final String sp_car_intBattery_Scanner_3_KEY = "sp_car_intBattery_Scanner_3_KEY";
	public static final String sp_car_intBattery_Scanner_4_KEY = "sp_car_intBattery_Scanner_4_KEY";

	public static final String sp_car_intTemperature_Scanner_1_KEY = "sp_car_intTemperature_Scanner_1_KEY";
	public static final String sp_car_intTemperature_Scanner_2_KEY = "sp_car_intTemperature_Scanner_2_KEY";
	public static final String sp_car_intTemperature_Scanner_3_KEY = "sp_car_intTemperature_Scanner_3_KEY";
	public static final String sp_car_intTemperature_Scanner_4_KEY = "sp_car_intTemperature_Scanner_4_KEY";

	public static final String sp_car_music_KEY = "sp_car_music_KEY";
	/**
	 * This is the car counterpart of the motor music and time keys above.
	 */
	public static final String sp_car_tpmsTime_KEY = "sp_car_tpmsTime_KEY";

	// other smart band keys.
	public static final String smartband_Adress_KEY = "smartband_Adress_KEY";

	// 保存NFC的设备MAC地址 /////
	// =========//// NFC MAC addresses of the TPMS scanners.////////
	public static final String m_motor_1st_mac = "motor_1st_MAC";
	/**
	 * The stored values drop the m_ prefix and uppercase MAC, so m_car_3st_mac stores under
	 * car_3st_MAC; data must be read by the value, not by the field name.
	 */
	public static final String m_motor_2st_mac = "motor_2st_MAC";
	public static final String m_car_1st_mac = "car_1st_MAC";
	public static final String m_car_2st_mac = "car_2st_MAC";
	public static final String m_car_3st_mac = "car_3st_MAC";
	public static final String m_car_4st_mac = "car_4st_MAC";

	// =============== TPMS disply item TAG ===============//
	public static final String tire_motor_press = "tire_motor_press";
	/**
	 * Each system has a plain pressure tag and a _low one.
	 */
	public static final String tire_motor_press_low = "tire_motor_press_low";
	public static final String tire_car_press = "tire_car_press";
	public static final String tire_car_press_low = "tire_car_press_low";

	public static final String temp_motor_degree = "temp_motor_degree";
	/**
	 * Temperature has no _low tag.
	 */
	public static final String temp_car_degree = "temp_car_degree";

}
