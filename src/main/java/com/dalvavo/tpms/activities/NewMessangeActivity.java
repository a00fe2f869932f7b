/*
 * Shows a portrait screen with no title bar, a decoded background image and a return button that
 * closes it.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvavo.beacon.chylyngtpms.R;

public class NewMessangeActivity extends Activity {

	private LinearLayout layout_NewMessange_Bg = null;
	private Button btn_NewMessange_Return = null;
	
	Drawable drawableNewMessange = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//纵向锁定
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏系统自带的 
		setContentView(R.layout.activity_newmessange);
		
		btn_NewMessange_Return = (Button) this.findViewById(R.id.btn_NewMessange_Return);
		
		// The background is replaced only when the layout contains this view; the image comes from
		// the RGB_565 decoder in SelectcarActivity.
		layout_NewMessange_Bg = (LinearLayout) findViewById(R.id.layout_NewMessange_Bg); 
		if (layout_NewMessange_Bg != null)
		{
			drawableNewMessange = new BitmapDrawable(getResources(), SelectcarActivity.readBitMap(this, R.drawable.bg));
			layout_NewMessange_Bg.setBackgroundDrawable(drawableNewMessange);
		}
		
		// finish removes this screen, so control returns to whatever screen started it.
		btn_NewMessange_Return.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
