/*
 * Shows a one-button screen that wakes the device and lifts the lock screen while it is in the
 * foreground. onResume takes a 30-second wake lock and disables the keyguard through a
 * KeyguardLock kept in a field. onPause releases the wake lock and re-enables the keyguard through
 * that same object. The button finishes the activity, which passes through onPause and so undoes
 * both.
 */
package com.dalvavo.tpms.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dalvavo.beacon.chylyngtpms.R;

import java.util.List;

public class ShowDialogActivity extends Activity
{
	private Button btn_showdialog_finish = null;
	
	/**
	 * Set by disableKeyguard from onResume. onPause needs it to be non-null, so onResume has to
	 * run before onPause, as the activity lifecycle ensures.
	 */
	private KeyguardLock keyguardLock;
	private WakeLock mWakeLock;
	private PowerManager mPowerManager;	
	
	private AudioManager audioMa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//纵向锁定
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏系统自带的
	
        setContentView(R.layout.activity_dialog);
        
        btn_showdialog_finish = (Button) this.findViewById(R.id.btn_showdialog_finish);
		
        btn_showdialog_finish.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{			
				finish();
			}
		});
		
	}
		
	private void disableKeyguard(boolean isDis)
	{  
         KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);  
         // A new lock object is made on each call. reenableKeyguard only undoes a disable made
         // through the same object, which is why onPause uses the field.
         keyguardLock = keyguardManager.newKeyguardLock("123"); 
         
         if(isDis)
         {
        	 keyguardLock.disableKeyguard();
         }
         else
         {
        	 keyguardLock.reenableKeyguard();

         }
	} 
	
	public void acquireWakeLock(long milltime)
	{
		// The lock is only acquired when no lock object exists. releaseWakeLock clears the field,
		// held or already timed out, so that the next resume creates a fresh one.
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    // FULL_WAKE_LOCK keeps the screen and keyboard bright, ACQUIRE_CAUSES_WAKEUP turns the
		    // screen on when the lock is acquired, and ON_AFTER_RELEASE lets the screen stay on a
		    // little after release.
		    mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
		    // The lock releases itself after milltime ms, which is 30 s when called from onResume,
		    // even if onPause never comes.
		    mWakeLock.acquire(milltime);
		}
	}

	public void releaseWakeLock()
	{
		// The timeout may already have released the lock, and releasing an unheld lock throws,
		// hence the isHeld check.
		if (mWakeLock != null && mWakeLock.isHeld())
		{
			mWakeLock.release();
        }
		mWakeLock = null;
	}		
    private void screenWakeUp(boolean isWakeUp)
    {
		if(mPowerManager == null)
		{
			mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
		}
		
		if(mWakeLock == null)
		{
   	    	mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
		}
		
		if(!mWakeLock.isHeld() && isWakeUp)
		{
    		mWakeLock.acquire();
		}
		
    	if(mWakeLock.isHeld() && !isWakeUp)
    	{
    		mWakeLock.release();
    	}
    }
    
	/*
	 * 判断 ReciprocalTiggerService 是否正在运行
	 */
	private boolean isReciprocalTiggerServiceWorked()
	{
		boolean isReciprocalTiggerServiceWorked = false;
		ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningService = myManager.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++)
		{
			if (runningService.get(i).service.getClassName().equals("com.DalvaVo.Service.ReciprocalTiggerService"))
			{
				isReciprocalTiggerServiceWorked = true;
			}
		}
		return isReciprocalTiggerServiceWorked;
	}
    
    
    @Override
	public void onResume()
	{
		super.onResume();

       	acquireWakeLock(30000);
        disableKeyguard(true);
        		
	}

	@Override
	public void onPause()
	{
		super.onPause();

		releaseWakeLock();
		keyguardLock.reenableKeyguard();
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

 	                
	}
}
