/*
 * Checks the smaller screens under Robolectric. The about and new-message screens get a bitmap
 * background and close on their return button. The alert screen holds a wake lock and keeps the
 * keyguard off while resumed. The name list adapter gives one row per name, with text and icon.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tmps.adapter.APPBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private void assertBackgroundAndReturn(Class<? extends Activity> screen, int layout, int button) {
		final Activity activity = Robolectric.buildActivity(screen).setup().get();
		// The background is read as a bitmap, so its size and pixel format can be checked.
		final Bitmap background = ((BitmapDrawable) activity.findViewById(layout).getBackground()).getBitmap();
		// The bitmap must be 64 pixels wide and stored as RGB_565.
		assertEquals(64, background.getWidth());
		assertEquals(Bitmap.Config.RGB_565, background.getConfig());
		activity.findViewById(button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheBackgroundAndReturnCloses() {
		assertBackgroundAndReturn(AboutusActivity.class, R.id.layout_Aboutus_Bg, R.id.btn_Aboutus_Return);
	}

	@Test
	public void newMessageShowsTheBackgroundAndReturnCloses() {
		assertBackgroundAndReturn(NewMessangeActivity.class, R.id.layout_NewMessange_Bg, R.id.btn_NewMessange_Return);
	}

	@Test
	public void theAlertScreenWakesTheDeviceWhileResumed() {
		final ActivityController<ShowDialogActivity> controller = Robolectric.buildActivity(ShowDialogActivity.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The keyguard lock is a private field, read by reflection to check its state.
		final KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(controller.get(), "keyguardLock");
		assertFalse(shadowOf(keyguard).isEnabled());
		// Pausing releases the wake lock and turns the keyguard back on.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(keyguard).isEnabled());
		// A lock that ran out while resumed is replaced on the next resume.
		controller.resume();
		// After 31 seconds while resumed, the lock is no longer held because it has run out.
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A new resume takes a new, held lock.
		controller.pause().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.get().findViewById(R.id.btn_showdialog_finish).performClick();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void theNameListShowsARowPerNameWithItsIcon() {
		// Two names and two icons, matched by index.
		final APPBaseAdapter adapter = new APPBaseAdapter(RuntimeEnvironment.getApplication(),
				new String[]{"Car", "Motorcycle"}, new int[]{R.mipmap.btn_green, R.mipmap.btn_red});
		final ListView list = new ListView(RuntimeEnvironment.getApplication());
		assertEquals(2, adapter.getCount());
		// Row 1 has no view to reuse and is shown with the second name and icon.
		final android.view.View row = adapter.getView(1, null, list);
		assertEquals("Motorcycle", ((TextView) row.findViewById(R.id.tv_AppName)).getText().toString());
		final ImageView icon = row.findViewById(R.id.img_app);
		assertEquals(R.mipmap.btn_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
