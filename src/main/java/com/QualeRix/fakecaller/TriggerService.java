/*
 * Waits in the background for the trigger chosen in settings, then opens the Crash activity in a
 * new task and stops itself. onCreate reads the trigger name, delay and shake count once.
 * onStartCommand arms one of four triggers: a one-second timer, a delayed timer, a recorder and
 * detector thread pair, or a shake listener. The whistle path reaches back through
 * onWhistleDetected, and onDestroy stops the threads and detaches the shake listener.
 */
package com.QualeRix.fakecaller;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class TriggerService extends Service implements OnSignalsDetectedListener {

	private Handler handler;
	private int interval;
	private int breakVipCount;
	private SharedPreferences settings;
	private ShakeListener mShaker;
	private DetectorThread detectorThread;
	private RecorderThread recorderThread;
	private String trigger;

	@Override
	public void onCreate() {
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();
		// These settings are stored as strings and parsed once per service instance. The delay is
		// in seconds, so "30" later becomes a 30000 ms post.
		interval = Integer.parseInt(settings.getString("updateIntervalsPref", "0"));
		breakVipCount = Integer.parseInt(settings.getString("breakvibCountsPref", "3" ));
		trigger = settings.getString("triggerPref", "shake");
		super.onCreate();
	}
	

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The trigger is matched by prefix; an unrecognised value starts nothing and leaves the
		// service running. A second start replaces the trigger that the first one set.
		handler.removeCallbacksAndMessages(null);
		if(mShaker != null) mShaker.setOnShakeListener(null);
		if(recorderThread != null) recorderThread.stopRecording();
		if(detectorThread != null) detectorThread.stopDetection();
		if(trigger.startsWith("immediate"))
		{
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					Intent crashIntent = new Intent(TriggerService.this, Crash.class); 
					// NEW_TASK is needed because a service has no activity task to start Crash
					// into.
					crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(crashIntent);
					// Stopping leads to onDestroy, which releases the listeners and threads.
					stopSelf();

				}
			}, 1000);
		}
		else if(trigger.startsWith("auto"))
		{
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					Intent crashIntent = new Intent(TriggerService.this, Crash.class); 
					crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(crashIntent);
					stopSelf();

				}
			}, interval * 1000);
		}
		else if(trigger.startsWith("whistle"))
		{

			// The recorder starts before the detector, which is handed the recorder to read from.
			recorderThread = new RecorderThread();
			recorderThread.start();

			detectorThread = new DetectorThread(recorderThread);
			detectorThread.setOnSignalsDetectedListener(this);
			detectorThread.start();


		}
		else if(trigger.startsWith("shake"))
		{
			mShaker = new ShakeListener(this, breakVipCount);
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() 
			{

				@Override
				public void onShake() {
					Intent crashIntent = new Intent(TriggerService.this, Crash.class); 
					crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(crashIntent);
					stopSelf();

				}
			});

		}
		// START_NOT_STICKY means the system does not recreate the service if it kills it while
		// waiting, so the trigger is lost until it is started again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if(mShaker != null)
		{
			mShaker.setOnShakeListener(null);			
		}
		
		if(recorderThread != null)
		{
			recorderThread.stopRecording();
			recorderThread = null;
		}
		
		if(detectorThread != null)
		{
			detectorThread.stopDetection();
			detectorThread = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onWhistleDetected() {
		Intent crashIntent = new Intent(TriggerService.this, Crash.class); 
		crashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(crashIntent);
		stopSelf();
		
	}

}
