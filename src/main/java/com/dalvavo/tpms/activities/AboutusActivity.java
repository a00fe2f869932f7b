/*
 * Shows a fixed-portrait, title-less screen whose background is set from a bitmap and whose single
 * button closes it.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvavo.beacon.chylyngtpms.R;

public class AboutusActivity extends Activity {
	private LinearLayout layout_Aboutus_Bg = null;
	private Button btn_Aboutus_Return = null;
	Drawable drawableAboutus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait whatever the device rotation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);
		btn_Aboutus_Return = (Button) findViewById(R.id.btn_Aboutus_Return);
		layout_Aboutus_Bg = (LinearLayout) findViewById(R.id.layout_Aboutus_Bg);
		if (layout_Aboutus_Bg != null) {
			// The background is built in code from a bitmap read through
			// SelectcarActivity.readBitMap. If the layout has no such view, this step is skipped.
			drawableAboutus = new BitmapDrawable(getResources(),
					SelectcarActivity.readBitMap(AboutusActivity.this,
							R.drawable.bg));
			layout_Aboutus_Bg.setBackgroundDrawable(drawableAboutus);
		} 

		// Unlike the background view, the button is not null-checked, so the layout must contain
		// btn_Aboutus_Return.
		btn_Aboutus_Return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever activity sits below in the back stack; no result
				// is set.
				finish();
			}
		});
	}

}
