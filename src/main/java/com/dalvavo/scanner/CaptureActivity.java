package com.dalvavo.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tpms.util.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Shows the camera's preview and reads each preview frame as a QR code. The first text read goes
 * back to the caller as RESULT_OK in the extra EXTRAS_QRCODE_ADDRESS and the screen closes; Back
 * closes it with RESULT_CANCELED. The camera is held only between onResume and onPause.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = CaptureActivity.class.getSimpleName();

	private final MultiFormatReader mReader = new MultiFormatReader();
	private Camera mCamera;
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		// The preview can start only once the surface exists; until then surfaceCreated waits for it.
		if (hasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startCamera(SurfaceHolder holder) {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Camera unavailable", e);
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * A frame is NV21, whose first width * height bytes are the luminance that the QR reader needs.
	 * A frame without a code leaves the scan running for the next one.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		final Result result;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			mReader.reset();
		}
		camera.setPreviewCallback(null);
		final Intent intent = new Intent();
		intent.putExtra(Util.EXTRAS_QRCODE_ADDRESS, result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
