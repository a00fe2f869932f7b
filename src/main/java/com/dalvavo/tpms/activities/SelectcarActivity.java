/*
 * Offers a choice between the car and motorcycle main screens, and provides the bitmap decoder
 * that other screens use for backgrounds. Each button starts its main activity and then finishes
 * this one, so Back from there does not return to the choice.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvavo.beacon.chylyngtpms.R;

import java.io.IOException;
import java.io.InputStream;

public class SelectcarActivity extends Activity {

	Button btn_slect_car;
	Button btn_slect_motorcycle;
	LinearLayout layout_select_banner;
	Drawable drawableTemp = null;

	Intent mIntent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏系统自带的
		setContentView(R.layout.activity_select_car);

		btn_slect_car = (Button) this.findViewById(R.id.btn_slect_car);// 汽车按钮
		btn_slect_motorcycle = (Button) this.findViewById(R.id.btn_slect_motorcycle);// 摩托车按钮
		layout_select_banner = (LinearLayout)findViewById(R.id.layout_select_banner);
		
		btn_slect_car.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Both buttons share the Intent field; only the target class differs.
				mIntent=new Intent(SelectcarActivity.this,CarMainActivity.class);
				startActivity(mIntent);
				finish();
			}

		});

		btn_slect_motorcycle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mIntent=new Intent(SelectcarActivity.this,MotoMainActivity.class);
				startActivity(mIntent);
				finish();

			}

		});
	}
	
	/**
	 * Decodes the raw resource as RGB_565, at two bytes per pixel instead of four and with no
	 * alpha. Because inScaled is off, the image keeps its native size with no density scaling.
	 * The resource stream is closed once decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) { 
		 BitmapFactory.Options opt = new BitmapFactory.Options(); 
		 opt.inPreferredConfig = Bitmap.Config.RGB_565;
		 opt.inScaled = false;
		 opt.inPurgeable = true; //允许系统在需要空间的时候对图片进行回收处理
		 opt.inInputShareable = true; 
		 InputStream is = context.getResources().openRawResource(resId); 
		 try {
			 // decodeStream returns null when the data cannot be decoded, and that null goes
			 // straight to the caller, such as the BitmapDrawable built in NewMessangeActivity.
			 return BitmapFactory.decodeStream(is, null, opt);
		 } finally {
			 try {
				 // Runs whether the decode returns or throws; a close failure is only logged, so
				 // an already decoded bitmap is still returned.
				 is.close();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 }
	}
	
}
