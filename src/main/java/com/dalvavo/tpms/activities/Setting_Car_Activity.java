/*
 * Edits three limits, an upper and a lower tire pressure and an upper temperature, stored under
 * the tire_car_press, tire_car_press_low and temp_car_degree keys. Each limit is a seek bar with
 * its number echoed on a button. onCreate fills the bars from the shared preferences file.
 * Afterwards onProgressChanged saves each value the user drags to at once, so leaving through the
 * back button needs no save. Unlike SettingActivity, this screen sets no background image.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.dalvavo.beacon.chylyngtpms.R;
import com.dalvavo.tpms.util.Util;

public class Setting_Car_Activity extends Activity implements
		OnSeekBarChangeListener
{
	private Button btn_car_setting_back = null;
	private Drawable drawableNewSetting = null;

	private SeekBar sb_car_Setting_Tirepressure = null;
	private SeekBar temp_car_Setting_Detection = null;

	private Button btn_car_Setting_Tirepressure_data;
	private Button btn_car_Setting_Detection_data;
	
	private SeekBar sb_car_Setting_Tirepressure_low = null;
	private Button btn_car_Setting_Tirepressure_data_low;
	

	/**
	 * Used when a key has never been saved: 40 for the upper pressure and the temperature, and 0
	 * for the lower pressure.
	 */
	int int_Tirepressure = 40;
	int int_Tempature = 40;
	int int_Tirepressure_low = 0;
	
	private SharedPreferences car_settings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 纵向锁定
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏系统自带的
		setContentView(R.layout.activity_car_setting);

		btn_car_setting_back = (Button) this.findViewById(R.id.btn_car_setting_back);
		sb_car_Setting_Tirepressure = (SeekBar) findViewById(R.id.sb_car_Setting_Tirepressure);
		temp_car_Setting_Detection = (SeekBar) findViewById(R.id.temp_car_Setting_Detection);
		btn_car_Setting_Tirepressure_data = (Button) this.findViewById(R.id.btn_car_Setting_Tirepressure_data);
		btn_car_Setting_Detection_data = (Button) this.findViewById(R.id.btn_car_Setting_Detection_data);
		
		
		sb_car_Setting_Tirepressure_low = (SeekBar) findViewById(R.id.sb_car_Setting_Tirepressure_low);
		btn_car_Setting_Tirepressure_data_low = (Button) this.findViewById(R.id.btn_car_Setting_Tirepressure_data_low);

		// 绑定监听器
		sb_car_Setting_Tirepressure.setOnSeekBarChangeListener(this);
		temp_car_Setting_Detection.setOnSeekBarChangeListener(this);
		sb_car_Setting_Tirepressure_low.setOnSeekBarChangeListener(this);
		
		

		btn_car_setting_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}

		});

		// SettingActivity opens this same file, and only the key names differ, so each screen
		// keeps its own three limits. Values are read only here, when the screen is created.
		car_settings = Setting_Car_Activity.this.getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, MODE_PRIVATE);
		if (car_settings != null)
		{
			int_Tirepressure = car_settings.getInt(Util.tire_car_press,40);
			// Values of 0 or less are skipped, leaving the layout's own progress and label. On a
			// first run the low limit, which defaults to 0, is skipped this way.
			if (int_Tirepressure > 0)
			{
				System.out.println("胎壓上限" + int_Tirepressure);

				// setProgress clamps to the bar's maximum and reports back with fromUser false, so
				// onProgressChanged does not save again during loading.
				sb_car_Setting_Tirepressure.setProgress(int_Tirepressure);
				btn_car_Setting_Tirepressure_data.setText("" + int_Tirepressure);
			}

			int_Tempature = car_settings.getInt(Util.temp_car_degree,40);
			if (int_Tempature > 0)
			{
				System.out.println("溫度上限" + int_Tempature);
				temp_car_Setting_Detection.setProgress(int_Tempature);
				btn_car_Setting_Detection_data.setText("" + int_Tempature);
			}
			
			int_Tirepressure_low = car_settings.getInt(Util.tire_car_press_low,0);
			if (int_Tirepressure_low > 0)
			{
				System.out.println("胎壓下限" + int_Tirepressure_low);

				sb_car_Setting_Tirepressure_low.setProgress(int_Tirepressure_low);
				btn_car_Setting_Tirepressure_data_low.setText("" + int_Tirepressure_low);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Only user drags reach the saves below; changes made in code are ignored.
		if (fromUser)
		{
			try
			{
				// Each progress event during a drag holds the UI thread for 100 ms.
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// One listener serves all three bars, so the view id chooses the field, label and key.
			switch (seekBar.getId())
			{
			case R.id.sb_car_Setting_Tirepressure:
				int_Tirepressure = progress;
				btn_car_Setting_Tirepressure_data.setText("" + int_Tirepressure);
				System.out.println("int_Tirepressure==>" + int_Tirepressure);
				
				car_settings=Setting_Car_Activity.this.getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, MODE_PRIVATE);
				// commit writes synchronously and its result is dropped; onCreate reads this key
				// back the next time the screen opens.
				car_settings.edit().putInt(Util.tire_car_press, int_Tirepressure).commit();
				
					
				break;
			case R.id.temp_car_Setting_Detection:
				int_Tempature = progress;
				btn_car_Setting_Detection_data.setText("" + int_Tempature);
				System.out.println("int_Tempature==>" + int_Tempature);
				
				car_settings=Setting_Car_Activity.this.getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, MODE_PRIVATE);
				car_settings.edit().putInt(Util.temp_car_degree, int_Tempature).commit();
				
				break;
			case R.id.sb_car_Setting_Tirepressure_low:
				int_Tirepressure_low = progress;
				btn_car_Setting_Tirepressure_data_low.setText("" + int_Tirepressure_low);
				System.out.println("int_Tirepressure_low==>" + int_Tirepressure_low);
				
				car_settings=Setting_Car_Activity.this.getSharedPreferences(Util.DalvaVoTPMS_SharedPreferencesKey, MODE_PRIVATE);
				car_settings.edit().putInt(Util.tire_car_press_low, int_Tirepressure_low).commit();
				
					
				break;
			default:;
			}
		}
	}

	/**
	 * Touch start and release do nothing, since every progress step is already saved.
	 */
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
