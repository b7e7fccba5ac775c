/*
 * Shows a randomly chosen cracked-screen picture as a full-screen system overlay, then waits for a
 * shake to undo it. It also rings the default ringtone and vibrates, depending on preferences.
 * onCreate scales one of nine drawables to the display size with ShrinkBitmap, sets it as the
 * background of an inflated layout and adds that layout to the application's window manager. A
 * ShakeListener built with the stored count removes the overlay, recycles the bitmap and reopens
 * MainActivity. The player is released in onPause, so the ringing stops once the activity leaves
 * the foreground.
 */
package com.QualeRix.fakecaller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.util.Random;

public class Crash extends Activity {
	
	private int mendVipCount;
	private MediaPlayer mPlayer;
	private SharedPreferences settings;
	private Random random;
	private int height;
	private int width;
	
	private ViewGroup mTopView;
	private WindowManager wm;
	private String PACKAGE_NAME;
	Bitmap bm;
	private ShakeListener mShaker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes the XML defaults into stored preferences first, so the reads below find the
		// setting values even before the settings screen has been opened.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		FlurryAgent.onStartSession(this);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The count is stored as a string; a value that is not a whole number makes parseInt
		// throw, and the activity fails to start.
		mendVipCount = Integer.parseInt(settings.getString("mendvibCountsPref", "3"));
		
		random = new Random();

		PACKAGE_NAME = getApplicationContext().getPackageName();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
		// nextInt(9) gives 0 to 8, so the name runs from "crack1" to "crack9".
		String selectedimage = "crack" + (random.nextInt(9)+1);
		if(bm != null)
			bm.recycle();
		
		bm = ShrinkBitmap(getDrawableResourceIdByName(selectedimage), width, height);
		BitmapDrawable background = new BitmapDrawable(bm);
		
		// The overlay is display-sized and not touchable, so touches fall through to what lies
		// beneath, while the flags keep the screen on and show it over the lock screen.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, 
				height,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);		      	        	

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mTopView = (ViewGroup) inflater.inflate(R.layout.crash, null);
		mTopView.setBackgroundDrawable(background);
		getWindow().setAttributes(params);

		wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The view is added through the application context's window manager, so in this file only
		// the shake handler removes it again.
		wm.addView(mTopView, params);

		if (mPlayer != null) mPlayer.release();
        mPlayer = MediaPlayer.create(this,  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if(settings.getBoolean("vipratePref", true))
        {vibe.vibrate(100);}
		// create gives null when the ringtone can't be opened, and then nothing rings.
		if(settings.getBoolean("soundPref", true) && mPlayer != null)
			{mPlayer.start();}

		mShaker = new ShakeListener(this, mendVipCount);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() 
		{			
			@Override
			public void onShake() 
			{	
				if(settings.getBoolean("vipratePref", true))
				{vibe.vibrate(100);}
				// The parent check stops a second removal from throwing. The overlay is removed
				// before the bitmap is recycled, so no attached view is left drawing it.
				if (mTopView.getParent() != null) wm.removeView (mTopView); 
				finish();
				if(bm != null)
					bm.recycle();
				// Clearing the listener keeps later shakes from repeating this, and the "start"
				// extra set to false keeps MainActivity from opening the offer screen again.
				mShaker.setOnShakeListener(null);
				Intent main = new Intent(Crash.this, MainActivity.class);				
				main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				main.putExtra("start", false);
				startActivity(main);				
			}
		});
		
	}
	@Override
	protected void onPause() 
	{
		if (mPlayer != null) 
		{
			mPlayer.release();
			mPlayer = null;
		}	
		super.onPause();
	}
	 
	private int getDrawableResourceIdByName(String name){
	    int resId = getResources().getIdentifier(name, "drawable", PACKAGE_NAME);
	    return resId;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Decodes the resource in two passes: the first only reads its size, and the second samples it
	 * down by the larger of the height and width ratios. For a 1920x1080 image on a 960x540
	 * screen, both ratios are ceil(2.0)=2, so inSampleSize is 2. An image no larger than the
	 * screen gets ratios of 1 and is decoded whole.
	 */
	Bitmap ShrinkBitmap(int imageId, int width, int height)
	{
	    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	    bmpFactoryOptions.inJustDecodeBounds = true;
	 
	    // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight, so this bmp
	    // is not the bitmap that is returned.
	    Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageId, bmpFactoryOptions);
	 
	    int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
	    int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);
	 
	    if (heightRatio > 1 || widthRatio > 1)
	    {
	        if (heightRatio > widthRatio)
	        {
	            bmpFactoryOptions.inSampleSize = heightRatio;
	        } else {
	            bmpFactoryOptions.inSampleSize = widthRatio;
	        }
	    }
	    bmpFactoryOptions.inJustDecodeBounds = false;
	    bmp = BitmapFactory.decodeResource(getResources(), imageId, bmpFactoryOptions);
	    return bmp;
	}
	 
	private int getRawResourceIdByName(String name){
	    int resId = getResources().getIdentifier(name, "raw", PACKAGE_NAME);
	    return resId;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
