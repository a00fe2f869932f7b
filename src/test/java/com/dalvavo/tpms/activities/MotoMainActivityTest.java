/*
 * Drives MotoMainActivity under Robolectric with a fresh Host per test. Sensors are bound through
 * the motor_Nst_MAC preference keys. Beyond slots, alarm, muting, leaving and code assignment, it
 * covers the screen across a rotation and its link to a band. Host.band collects every packet
 * written to the band at BAND. bandLink sets the link state. assertMessage compares the last four
 * packets with the expected message. The sequence and limit helpers are reused from
 * CarMainActivityTest.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.scanner.CaptureActivity;
import com.dalvavo.scanner.CaptureActivityTest;
import com.dalvavo.tpms.Host;
import com.dalvavo.tpms.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotoMainActivityTest {
	private static final int SENSOR_1 = 0xa1b2c3;
	private static final int SENSOR_2 = 0xd4e5f6;
	/**
	 * The address Host.band registers, and the one the screen is told to connect to.
	 */
	private static final String BAND = "AA:BB:CC:DD:EE:01";

	private Host host;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		host = new Host();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
	}

	private ActivityController<MotoMainActivity> startWithSensors() {
		prefs.edit().putString("motor_1st_MAC", "TPMS-a1b2c3").putString("motor_2st_MAC", "TPMS-d4e5f6").commit();
		return Robolectric.buildActivity(MotoMainActivity.class).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static byte[] packet(int type, String payload) {
		// Sized by character count, which matches the byte count for the single-byte texts these
		// tests pass.
		final byte[] packet = new byte[2 + payload.length()];
		packet[0] = (byte) 0xC1;
		packet[1] = (byte) type;
		System.arraycopy(payload.getBytes(), 0, packet, 2, payload.length());
		return packet;
	}

	/** The four packets of one message to the band: off-hook, in-call, name, number. */
	private static void assertMessage(List<byte[]> band, int vibrations, String message) {
		// Only the newest four packets are compared, so earlier messages don't matter.
		assertTrue(band.size() >= 4);
		final List<byte[]> last = band.subList(band.size() - 4, band.size());
		assertArrayEquals(new byte[]{(byte) 0xC1, 0, 0}, last.get(0));
		// Type 1 carries the vibration count: 5 when the connection is reported and 6 for an alarm
		// in the test below.
		assertArrayEquals(new byte[]{(byte) 0xC1, 1, (byte) vibrations}, last.get(1));
		assertArrayEquals(packet(2, message), last.get(2));
		assertArrayEquals(new byte[]{(byte) 0xC1, 3, 2}, last.get(3));
	}

	@Test
	public void readingsFillTheirSlotRaiseTheAlarmAndShowAgainOnTheNextStart() {
		final MotoMainActivity activity = startWithSensors().get();
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 33, 26, 80);
		assertEquals("32", text(activity, R.id.textView_1stObj_moto));
		assertEquals("26", text(activity, R.id.textView_2st_degree_moto));
		assertEquals(R.mipmap.btn_green, Host.background(activity.findViewById(R.id.btn_1st_in_motor)));
		assertTrue(text(activity, R.id.tv_motor_tpmstime).startsWith("更新時間："));
		assertFalse(host.soundOn() || host.vibrating());

		// The degree 41 is over the temperature limit, so slot one turns red.
		host.advertise(SENSOR_1, 32, 41, 90);
		// A sensor with no stored code is ignored, even though its 50 would be out of range.
		host.advertise(0x010203, 50, 25, 90);
		assertEquals(R.mipmap.btn_red, Host.background(activity.findViewById(R.id.btn_1st_in_motor)));
		assertEquals("33", text(activity, R.id.textView_2stObj_moto));
		assertTrue(host.soundOn() && host.vibrating());

		// A new screen shows the stored degree and judges it again, so the slot is red from the
		// start.
		final MotoMainActivity again = Robolectric.buildActivity(MotoMainActivity.class).setup().get();
		assertEquals("41", text(again, R.id.textView_1st_degree_moto));
		assertEquals(R.mipmap.btn_red, Host.background(again.findViewById(R.id.btn_1st_in_motor)));

		// An in-range reading clears the only out-of-range slot, and the alarm ends.
		host.advertise(SENSOR_1, 32, 25, 90);
		assertFalse(host.soundOn() || host.vibrating());
	}

	@Test
	public void theSoundButtonMutesAndUnmutesAnAlarm() {
		final MotoMainActivity activity = startWithSensors().get();
		// A value of 0 falls below the lower limit and starts the alarm.
		host.advertise(SENSOR_2, 0, 25, 90);
		activity.findViewById(R.id.btn_motor_sound).performClick();
		assertFalse(host.soundOn() || host.vibrating());
		host.advertise(SENSOR_2, 0, 25, 90);
		assertFalse(host.soundOn() || host.vibrating());
		activity.findViewById(R.id.btn_motor_sound).performClick();
		assertTrue(host.soundOn() && host.vibrating());
		// The mute_off icon shows that sound is back on.
		assertEquals(R.mipmap.mute_off, Host.background(activity.findViewById(R.id.btn_motor_sound)));
	}

	@Test
	public void aTurnedScreenKeepsItsOneAlarmAndADestroyedOneEndsIt() {
		final ActivityController<MotoMainActivity> controller = startWithSensors();
		host.advertise(SENSOR_1, 32, 41, 90);
		// Player count before the turn, so a second player created by the recreated screen would
		// show up.
		final int players = host.players.size();
		final Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A configuration change destroys and recreates the activity. The count check shows the
		// alarm keeps its one player.
		controller.configurationChange(turned);
		assertEquals(players, host.players.size());
		assertTrue(host.soundOn());

		// Destroying the screen ends scanning and both sound and vibration.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
		assertFalse(host.soundOn() || host.vibrating());
	}

	@Test
	public void backGoesHomeAndTheExitDialogStopsEverything() {
		final MotoMainActivity activity = startWithSensors().get();
		host.advertise(SENSOR_2, 45, 25, 90);
		CarMainActivityTest.assertLeaves(host, activity, R.id.btn_motor_back);
	}

	@Test
	public void newLimitsFromTheSettingsScreenJudgeTheStoredReadings() {
		final ActivityController<MotoMainActivity> controller = startWithSensors();
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 33, 25, 90);
		// Thirty-three steps right on the lower pressure bar put the limit above both stored
		// readings, 32 and 33.
		CarMainActivityTest.changeLimit(controller, R.id.btn_motor_setting, SettingActivity.class, R.id.sb_Setting_Tirepressure_low, 33);
		assertEquals(R.mipmap.btn_red, Host.background(controller.get().findViewById(R.id.btn_1st_in_motor)));
		assertEquals(R.mipmap.btn_red, Host.background(controller.get().findViewById(R.id.btn_2st_in_motor)));
		assertTrue(host.soundOn());
	}

	@Test
	public void scannedAndTypedCodesAssignTheSensorAndMoveItFromTheOtherTire() throws Exception {
		final MotoMainActivity activity = Robolectric.buildActivity(MotoMainActivity.class).setup().get();
		activity.findViewById(R.id.btn_1st_in_motor).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		final ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent);
		CaptureActivityTest.showCamera(CaptureActivityTest.startScanner(scanner), "TPMS-a1b2c3");
		shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
		assertEquals("--", text(activity, R.id.textView_1stObj_moto));
		assertEquals("TPMS-a1b2c3", prefs.getString("motor_1st_MAC", null));
		host.advertise(SENSOR_1, 31, 25, 90);
		assertEquals("31", text(activity, R.id.textView_1stObj_moto));
		// A value of 50 is out of range on the newly bound tire and starts the alarm.
		host.advertise(SENSOR_1, 50, 25, 90);
		assertTrue(host.soundOn());

		activity.findViewById(R.id.btn_2st_in_motor).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Typing the same code for tire two moves it off tire one.
		CarMainActivityTest.typeCode("TPMS-a1b2c3");
		assertEquals("", prefs.getString("motor_1st_MAC", null));
		assertEquals("TPMS-a1b2c3", prefs.getString("motor_2st_MAC", null));
		assertEquals(R.mipmap.btn_preset, Host.background(activity.findViewById(R.id.btn_1st_in_motor)));
		// The freed tire no longer counts as out of range.
		host.advertise(SENSOR_1, 31, 25, 90);
		assertEquals("31", text(activity, R.id.textView_2stObj_moto));
		assertFalse(host.soundOn() || host.vibrating());
	}

	@Test
	public void aPickedBandConnectsAndIsToldOfTheConnectionAndOfAnAlarm() {
		// serviceBinds and band are set up before the start, so the screen finds the service and
		// the device when it runs.
		host.serviceBinds();
		final List<byte[]> band = host.band(BAND);
		final MotoMainActivity activity = startWithSensors().get();
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 33, 25, 90);
		activity.findViewById(R.id.btn_motor_ble).performClick();
		final ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BLEMainActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The result code is RESULT_CANCELED, yet the address extra is enough for the screen to
		// connect to the band.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra(Util.EXTRAS_DEVICE_ADDRESS, BAND));
		ShadowLooper.idleMainLooper();

		// Only once the link reports connected is the address stored and the icon changed.
		host.bandLink(BAND, BluetoothProfile.STATE_CONNECTED);
		assertEquals(BAND, prefs.getString("smartband_Adress_KEY", null));
		assertEquals(R.mipmap.bluetooth, Host.background(activity.findViewById(R.id.btn_motor_ble)));
		// Connecting sends exactly one message of four packets.
		assertEquals(4, band.size());
		assertMessage(band, 5, "onnected");

		// An alarm sends one more message, eight packets in all.
		host.advertise(SENSOR_2, 50, 25, 90);
		assertEquals(8, band.size());
		assertMessage(band, 6, "17TPMS");
	}

	@Test
	public void aStoredBandReconnectsAndALostLinkIsRetriedUntilGivenUp() {
		host.serviceBinds();
		host.band(BAND);
		// With an address already stored, the screen connects to the band on start without a pick.
		prefs.edit().putString("smartband_Adress_KEY", BAND).commit();
		final MotoMainActivity activity = startWithSensors().get();
		ShadowLooper.idleMainLooper();
		host.bandLink(BAND, BluetoothProfile.STATE_CONNECTED);
		assertEquals(R.mipmap.bluetooth, Host.background(activity.findViewById(R.id.btn_motor_ble)));

		host.bandLink(BAND, BluetoothProfile.STATE_DISCONNECTED);
		// Up to 29 seconds after the loss, the icon still shows a link while reconnects go on.
		shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS);
		assertEquals(R.mipmap.bluetooth, Host.background(activity.findViewById(R.id.btn_motor_ble)));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// By 31 seconds the screen gives up: the icon changes and a toast is shown.
		assertEquals(R.mipmap.bluetooth_no, Host.background(activity.findViewById(R.id.btn_motor_ble)));
		assertEquals("請重新連線", ShadowToast.getTextOfLatestToast());
		// All connection attempts over the whole test add up to twelve GATT objects on the device.
		assertEquals(12, shadowOf(host.adapter.getRemoteDevice(BAND)).getBluetoothGatts().size());
	}

	@Test
	public void aBandBackWithinTheRetriesIsToldOnceAndALaterLossIsRetriedAgain() {
		host.serviceBinds();
		final List<byte[]> band = host.band(BAND);
		prefs.edit().putString("smartband_Adress_KEY", BAND).commit();
		final ActivityController<MotoMainActivity> controller = Robolectric.buildActivity(MotoMainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		host.bandLink(BAND, BluetoothProfile.STATE_CONNECTED);

		host.bandLink(BAND, BluetoothProfile.STATE_DISCONNECTED);
		// The link comes back 7 seconds after the loss, inside the retry window, with a pause and
		// resume in between.
		shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
		controller.pause().resume();
		final int sent = band.size();
		host.bandLink(BAND, BluetoothProfile.STATE_CONNECTED);
		// The return is reported with exactly one four-packet message.
		assertEquals(sent + 4, band.size());
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		// Once the link is back, passing the retry window does not give up on it.
		assertEquals(R.mipmap.bluetooth, Host.background(controller.get().findViewById(R.id.btn_motor_ble)));

		host.bandLink(BAND, BluetoothProfile.STATE_DISCONNECTED);
		// A second loss starts a new retry window, which runs out in the same way.
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		assertEquals(R.mipmap.bluetooth_no, Host.background(controller.get().findViewById(R.id.btn_motor_ble)));
	}
}
