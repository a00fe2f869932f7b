/*
 * Runs CaptureActivity under Robolectric. The window's part is played by hand: the test hands it
 * its preview surface and pushes synthetic NV21 frames through the shadow camera. The tests check
 * that a frame without a code leaves the screen open with no result, that a QR frame returns its
 * text as RESULT_OK and finishes, and that pausing releases the camera.
 */
package com.dalvavo.scanner;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tpms.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** Starts the scanner and gives it its preview surface, as the window does. */
	public static Camera startScanner(ActivityController<CaptureActivity> controller) {
		// setup runs through onResume, which finds no surface yet and only registers the activity
		// as the holder's callback.
		controller.setup();
		final SurfaceView preview = controller.get().findViewById(R.id.capture_preview_view);
		final SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Calling surfaceCreated sets hasSurface and opens the camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// mCamera is private, so it is read by reflection; it is null if the camera failed to
		// open.
		return ReflectionHelpers.getField(controller.get(), "mCamera");
	}

	public static void showCamera(Camera camera, String text) throws Exception {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame takes the camera's own preview size because onPreviewFrame reads it with that
		// size.
		shadowOf(camera).invokePreviewCallback(Host.cameraFrame(text, size.width, size.height));
	}

	@Test
	public void aFrameWithoutACodeKeepsScanningAndTheFirstCodeReturns() throws Exception {
		final ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class);
		final Camera camera = startScanner(controller);
		final ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());

		// A null text gives a blank frame, so decoding throws and the frame is dropped.
		showCamera(camera, null);
		assertFalse(controller.get().isFinishing());
		assertNull(shadowOf(controller.get()).getResultIntent());

		showCamera(camera, "TPMS-a1b2c3");
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		// The extra is looked up by its string value.
		assertEquals("TPMS-a1b2c3", shadowOf(controller.get()).getResultIntent().getStringExtra("EXTRAS_QRCODE_ADDRESS"));

		// pause runs onPause, which stops the preview and releases the camera.
		controller.pause();
		assertTrue(shadowCamera.isReleased());
	}
}
