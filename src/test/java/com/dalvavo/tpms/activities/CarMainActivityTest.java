/*
 * Drives CarMainActivity under Robolectric through Host, which advertises sensor records, reports
 * sound and vibration, and reads a view's background resource. Sensors are bound by putting
 * "TPMS-" codes under the car_Nst_MAC preference keys before the screen starts. The hex of each
 * SENSOR_ constant matches one of those codes. The tests check that readings fill their tire slot,
 * that out-of-range ones sound and vibrate, and that readings and limits come back after a
 * restart. They also cover muting, leaving, and giving a tire a code by scanning or typing. The
 * static helpers are reused by MotoMainActivityTest.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarMainActivityTest {
	/**
	 * The hex digits of each id match a code stored by startWithSensors, so SENSOR_1 reports into
	 * the first slot and SENSOR_2 into the second.
	 */
	private static final int SENSOR_1 = 0xa1b2c3;
	private static final int SENSOR_2 = 0xd4e5f6;

	private Host host;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Each test gets a new Host, so its sound, vibration and players are tracked apart from
		// earlier tests.
		host = new Host();
		// This is the same preferences file the activity uses. Values put here before a start are
		// seen by it, and values it stores can be read back here.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
	}

	private ActivityController<CarMainActivity> startWithSensors() {
		// commit writes both codes before the activity is built, so its setup already finds
		// sensors for slots one and two.
		prefs.edit().putString("car_1st_MAC", "TPMS-a1b2c3").putString("car_2st_MAC", "TPMS-d4e5f6").commit();
		// setup takes the activity through create, start and resume, so scanning and the stored
		// readings are in place when it returns.
		return Robolectric.buildActivity(CarMainActivity.class).setup();
	}

	private static String text(CarMainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void withoutSensorsTheNoticeShows() {
		// With no codes stored, the start alone brings up the notice dialog with this title.
		Robolectric.buildActivity(CarMainActivity.class).setup();
		assertEquals("尚未設定感應器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void readingsFillTheirSlotAndOutOfRangeOnesRaiseTheAlarm() {
		final CarMainActivity activity = startWithSensors().get();
		// The three numbers land in the slot's value, degree and battery fields in that order, as
		// the asserts below show.
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 33, 26, 20);
		assertEquals("32", text(activity, R.id.tv_1stObj_car));
		assertEquals("25", text(activity, R.id.tv_1st_degree_car));
		assertEquals("90", text(activity, R.id.tv_1stObj_battery_car));
		// A reading within the limits turns both the text and the tire button green.
		assertEquals(Color.rgb(0, 255, 0), ((TextView) activity.findViewById(R.id.tv_1stObj_car)).getCurrentTextColor());
		assertEquals(R.mipmap.btn_green, Host.background(activity.findViewById(R.id.btn_1st_in_car)));
		// Battery 20 on the second sensor shows the battery_0 icon on that slot's battery button.
		assertEquals(R.mipmap.battery_0, Host.background(activity.findViewById(R.id.btn_car_2battery)));
		// The time label is a fixed prefix followed by a two-digit hours:minutes:seconds stamp.
		assertTrue(text(activity, R.id.tv_car_tpmstime).matches("更新時間：\\d\\d:\\d\\d:\\d\\d"));
		assertFalse(host.soundOn() || host.vibrating());

		// A value of 45 is out of range: the second slot turns red and the default sound plays
		// with vibration.
		host.advertise(SENSOR_2, 45, 26, 80);
		assertEquals(R.mipmap.btn_red, Host.background(activity.findViewById(R.id.btn_2st_in_car)));
		assertEquals(R.raw.defaultsound, shadowOf(host.lastPlayer()).getSourceResId());
		assertTrue(host.soundOn() && host.vibrating());

		// Another sensor, and one without a pressure, change nothing.
		host.advertise(0x010203, 32, 25, 90);
		host.advertise(Host.sensorRecord(SENSOR_2));
		// Neither record above reaches a slot, so the second tire still shows 45 and the alarm
		// keeps going.
		assertEquals("45", text(activity, R.id.tv_2stObj_car));
		assertTrue(host.soundOn());

		// Once the only out-of-range slot is back in range, both sound and vibration stop.
		host.advertise(SENSOR_2, 35, 26, 80);
		assertFalse(host.soundOn() || host.vibrating());
		// The latest value is stored under a per-slot key, which the next start reads back.
		assertEquals(35, prefs.getInt("sp_car_intTPMS_Scanner_2_KEY", 0));
	}

	@Test
	public void eachLimitTurnsTheSlotRed() {
		// The lower pressure limit is set to 20 before the start, so the run below can use a
		// reading of exactly 20.
		prefs.edit().putInt("tire_car_press_low", 20).commit();
		final CarMainActivity activity = startWithSensors().get();
		// The second sensor stays in range, so only slot one decides the button colour and the
		// alarm.
		host.advertise(SENSOR_2, 30, 30, 90);
		// Each pair is value and degree. 41 breaks the upper value limit, 20 equals the lower one
		// and still counts as out, and a degree of 41 breaks the temperature limit.
		final int[][] outOfRange = {{41, 30}, {20, 30}, {30, 41}};
		for (int[] reading : outOfRange) {
			// Each round starts from a green slot, so the red that follows comes from that one
			// reading.
			host.advertise(SENSOR_1, 30, 30, 90);
			assertEquals(R.mipmap.btn_green, Host.background(activity.findViewById(R.id.btn_1st_in_car)));
			host.advertise(SENSOR_1, reading[0], reading[1], 90);
			assertEquals(R.mipmap.btn_red, Host.background(activity.findViewById(R.id.btn_1st_in_car)));
			assertTrue(host.soundOn());
		}
	}

	@Test
	public void theNextStartShowsTheStoredReadings() {
		final ActivityController<CarMainActivity> first = startWithSensors();
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 45, 26, 80);
		// The first screen is destroyed, so the second one can only take its readings from
		// storage.
		first.pause().stop().destroy();
		final CarMainActivity again = Robolectric.buildActivity(CarMainActivity.class).setup().get();
		assertEquals("32", text(again, R.id.tv_1stObj_car));
		assertEquals("45", text(again, R.id.tv_2stObj_car));
		// Stored readings are judged again on start: 45 is still out of range and the alarm comes
		// back.
		assertEquals(R.mipmap.btn_red, Host.background(again.findViewById(R.id.btn_2st_in_car)));
		assertTrue(host.soundOn());
	}

	@Test
	public void aRestartWithStricterLimitsRaisesTheAlarmForTheStoredReadings() {
		startWithSensors();
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 33, 26, 80);
		assertFalse(host.soundOn());
		// Lowering the upper pressure limit to 30 puts the stored 32 and 33 out of range at the
		// next start.
		prefs.edit().putInt("tire_car_press", 30).commit();
		final CarMainActivity again = Robolectric.buildActivity(CarMainActivity.class).setup().get();
		assertEquals(R.mipmap.btn_red, Host.background(again.findViewById(R.id.btn_1st_in_car)));
		assertTrue(host.soundOn() && host.vibrating());
	}

	@Test
	public void theSoundButtonMutesAndUnmutesAnAlarm() {
		final CarMainActivity activity = startWithSensors().get();
		host.advertise(SENSOR_1, 45, 25, 90);
		// The first click silences an alarm that is already running and shows the mute_on icon.
		activity.findViewById(R.id.btn_car_sound).performClick();
		assertFalse(host.soundOn() || host.vibrating());
		assertEquals(R.mipmap.mute_on, Host.background(activity.findViewById(R.id.btn_car_sound)));
		// While muted, another out-of-range reading raises no sound or vibration.
		host.advertise(SENSOR_1, 45, 25, 90);
		assertFalse(host.soundOn() || host.vibrating());
		// The second click unmutes, and the reading that is still out of range sounds the alarm at
		// once.
		activity.findViewById(R.id.btn_car_sound).performClick();
		assertTrue(host.soundOn() && host.vibrating());
	}

	/**
	 * Back while scanning goes home; the exit dialog's OK stops the scan, the sound and the
	 * vibration and closes the screen.
	 */
	static void assertLeaves(Host host, Activity activity, int backButton) {
		// Back does not close the screen. It starts an activity with the HOME category.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		activity.findViewById(backButton).performClick();
		// The button in the BUTTON_NEGATIVE slot is the one that confirms leaving.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Work the confirm click posts to the main looper runs here, before the checks.
		ShadowLooper.idleMainLooper();
		// No LE scan callback is left on the adapter, so scanning has stopped.
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
		assertFalse(host.soundOn() || host.vibrating());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesHomeAndTheExitDialogStopsEverything() {
		final CarMainActivity activity = startWithSensors().get();
		host.advertise(SENSOR_1, 45, 25, 90);
		assertLeaves(host, activity, R.id.btn_car_back);
	}

	/**
	 * Opens the settings screen from the main screen, moves one of its bars by hand, and comes
	 * back to the main screen.
	 */
	static void changeLimit(ActivityController<? extends Activity> main, int settingsButton,
			Class<? extends Activity> settingsScreen, int bar, int steps) {
		main.get().findViewById(settingsButton).performClick();
		// The settings screen is built from the intent the main screen started, so it gets that
		// screen's extras.
		final Intent settings = shadowOf(main.get()).getNextStartedActivity();
		// Pausing first means the resume below goes through the main screen's resume path, where
		// the new limits are read.
		main.pause();
		// The bar is moved by the given number of steps, negative to the left, and the settings
		// screen stores the new value.
		Host.moveByHand(Robolectric.buildActivity(settingsScreen, settings).setup().get().findViewById(bar), steps);
		main.resume();
	}

	@Test
	public void newLimitsFromTheSettingsScreenJudgeTheStoredReadings() {
		final ActivityController<CarMainActivity> controller = startWithSensors();
		host.advertise(SENSOR_1, 32, 25, 90);
		host.advertise(SENSOR_2, 33, 25, 90);
		// Ten steps left on the upper pressure bar put both stored readings, 32 and 33, out of
		// range.
		changeLimit(controller, R.id.btn_car_setting, Setting_Car_Activity.class, R.id.sb_car_Setting_Tirepressure, -10);
		assertEquals(R.mipmap.btn_red, Host.background(controller.get().findViewById(R.id.btn_1st_in_car)));
		assertEquals(R.mipmap.btn_red, Host.background(controller.get().findViewById(R.id.btn_2st_in_car)));
		assertTrue(host.soundOn());
	}

	private void chooseHow(CarMainActivity activity, int tireButton, int item) {
		activity.findViewById(tireButton).performClick();
		// In the dialog a tire button opens, item 0 starts a scan and item 1 asks for a typed
		// code.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void typeCode(String code) {
		// The dialog's view is the EditText for the code.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		// BUTTON_NEGATIVE confirms the code. Idling the looper lets the posted work finish.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aScannedCodeAssignsTheSensorToTheTire() throws Exception {
		// No codes are stored beforehand, so the scan is the only thing that binds a sensor.
		final CarMainActivity activity = Robolectric.buildActivity(CarMainActivity.class).setup().get();
		chooseHow(activity, R.id.btn_2st_in_car, 0);
		final ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		final ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent);
		// The scanner is started from the activity's own intent and shown a code, using
		// CaptureActivityTest's helpers.
		CaptureActivityTest.showCamera(CaptureActivityTest.startScanner(scanner), "TPMS-d4e5f6");
		// The scanner's own result code and intent are handed back, as the system would on return.
		shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());

		// A tire that has just been assigned shows "--" and a green button until its first
		// reading.
		assertEquals("--", text(activity, R.id.tv_2stObj_car));
		assertEquals(R.mipmap.btn_green, Host.background(activity.findViewById(R.id.btn_2st_in_car)));
		assertEquals("TPMS-d4e5f6", prefs.getString("car_2st_MAC", null));
		// The new code binds SENSOR_2 to the second slot, so its reading shows there.
		host.advertise(SENSOR_2, 33, 26, 80);
		assertEquals("33", text(activity, R.id.tv_2stObj_car));
	}

	@Test
	public void aTypedCodeAssignsTheSensorAndAnEmptyOneNothing() {
		final CarMainActivity activity = Robolectric.buildActivity(CarMainActivity.class).setup().get();
		chooseHow(activity, R.id.btn_3st_in_car, 1);
		typeCode("TPMS-a1b2c3");
		assertEquals("--", text(activity, R.id.tv_3stObj_car));
		assertEquals("TPMS-a1b2c3", prefs.getString("car_3st_MAC", null));

		chooseHow(activity, R.id.btn_4st_in_car, 1);
		// An empty code stores nothing for the fourth tire, and its button stays on the preset
		// icon.
		typeCode("");
		assertEquals("", prefs.getString("car_4st_MAC", ""));
		assertEquals(R.mipmap.btn_preset, Host.background(activity.findViewById(R.id.btn_4st_in_car)));
	}

	@Test
	public void aCodeThatAnotherTireHoldsMovesToTheChosenTire() {
		final CarMainActivity activity = startWithSensors().get();
		// The second sensor is in range, so the alarm below comes only from slot one's 45.
		host.advertise(SENSOR_2, 33, 26, 80);
		host.advertise(SENSOR_1, 45, 25, 90);
		chooseHow(activity, R.id.btn_3st_in_car, 1);
		typeCode("TPMS-a1b2c3");
		// The code is cleared from the first tire, which falls back to the preset icon.
		assertEquals("", prefs.getString("car_1st_MAC", null));
		assertEquals(R.mipmap.btn_preset, Host.background(activity.findViewById(R.id.btn_1st_in_car)));
		assertEquals("TPMS-a1b2c3", prefs.getString("car_3st_MAC", null));
		// The freed tire no longer counts as out of range.
		host.advertise(SENSOR_1, 32, 25, 90);
		// SENSOR_1 now reports into the third slot.
		assertEquals("32", text(activity, R.id.tv_3stObj_car));
		assertFalse(host.soundOn() || host.vibrating());

		chooseHow(activity, R.id.btn_4st_in_car, 0);
		final ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// A RESULT_OK result carries the code in the EXTRAS_QRCODE_ADDRESS extra. Its trailing
		// space is dropped before storing, as the stored value below shows.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(Util.EXTRAS_QRCODE_ADDRESS, "TPMS-d4e5f6 "));
		// The scanned code is taken off the second tire in the same way as a typed one.
		assertEquals("", prefs.getString("car_2st_MAC", null));
		assertEquals("TPMS-d4e5f6", prefs.getString("car_4st_MAC", null));
	}

	@Test
	public void aCancelledScanChangesNothing() {
		final CarMainActivity activity = startWithSensors().get();
		chooseHow(activity, R.id.btn_1st_in_car, 0);
		// A cancelled result with no data intent keeps the first tire's code, and the slot still
		// shows 0.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("TPMS-a1b2c3", prefs.getString("car_1st_MAC", null));
		assertEquals("0", text(activity, R.id.tv_1stObj_car));
	}
}
