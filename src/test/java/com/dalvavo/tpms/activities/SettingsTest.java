/*
 * Checks that the motorcycle and car settings screens store each bar under its own preference key
 * and show the value on the bar's button. For each bar, a row gives the bar id, its button id, its
 * key and the steps to move it. A second screen must start from the stored values, and its back
 * button must close it.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.SeekBar;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tpms.Host;
import com.dalvavo.tpms.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Moves each bar by hand (bar id, its value button, its key, the steps to the right) and
	 * checks the shown and stored values, then that a new screen shows them and back closes it.
	 */
	private void assertBarsStore(Class<? extends Activity> screen, int back, Object[][] bars) {
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				Util.DalvaVoTPMS_SharedPreferencesKey, Context.MODE_PRIVATE);
		final Activity activity = Robolectric.buildActivity(screen).setup().get();
		for (Object[] bar : bars) {
			final SeekBar seekBar = activity.findViewById((Integer) bar[0]);
			// The target is taken from the current progress before the move, so the check holds
			// whatever value the bar starts at.
			final int target = seekBar.getProgress() + (Integer) bar[3];
			Host.moveByHand(seekBar, (Integer) bar[3]);
			assertEquals("" + target, ((Button) activity.findViewById((Integer) bar[1])).getText().toString());
			// Default -1 means a missing key fails the check instead of matching a stored value.
			assertEquals(target, prefs.getInt((String) bar[2], -1));
		}
		// A new instance must rebuild both bar and button from storage alone.
		final Activity again = Robolectric.buildActivity(screen).setup().get();
		for (Object[] bar : bars) {
			final int stored = prefs.getInt((String) bar[2], -1);
			assertEquals(stored, ((SeekBar) again.findViewById((Integer) bar[0])).getProgress());
			assertEquals("" + stored, ((Button) again.findViewById((Integer) bar[1])).getText().toString());
		}
		again.findViewById(back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void theMotorcycleLimitsAreStoredAndShownAgain() {
		// The three bars are upper pressure, temperature and lower pressure, moved 2, 3 and 4
		// steps right.
		assertBarsStore(SettingActivity.class, R.id.btn_setting_back, new Object[][]{
				{R.id.sb_Setting_Tirepressure, R.id.btn_Setting_Tirepressure_data, "tire_motor_press", 2},
				{R.id.temp_Setting_Detection, R.id.btn_Setting_Detection_data, "temp_motor_degree", 3},
				{R.id.sb_Setting_Tirepressure_low, R.id.btn_Setting_Tirepressure_data_low, "tire_motor_press_low", 4}});
	}

	@Test
	public void theCarLimitsAreStoredAndShownAgain() {
		assertBarsStore(Setting_Car_Activity.class, R.id.btn_car_setting_back, new Object[][]{
				{R.id.sb_car_Setting_Tirepressure, R.id.btn_car_Setting_Tirepressure_data, "tire_car_press", 2},
				{R.id.temp_car_Setting_Detection, R.id.btn_car_Setting_Detection_data, "temp_car_degree", 3},
				{R.id.sb_car_Setting_Tirepressure_low, R.id.btn_car_Setting_Tirepressure_data_low, "tire_car_press_low", 4}});
	}
}
