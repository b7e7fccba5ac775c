/*
 * Sets up the MobileCore and Flurry SDKs on the main screen. It puts a RevMob banner into the
 * banner container and styles its text and buttons with a font from assets. Unless it is launched
 * with the "start" extra set to false, as Crash does on return, it also opens the Call offer
 * screen on top. The start button hands over to TriggerService and closes the screen; the settings
 * button opens Settings.
 */
package com.QualeRix.fakecaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.revmob.RevMob;
import com.revmob.ads.banner.RevMobBanner;

public class MainActivity extends Activity {
	private Button settings, start;
	private TextView howto;
	private Typeface tf;
	private RevMob revmob;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both SDKs are initialised before the Flurry session starts below and before the back key
		// can ask for an interstitial.
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		setContentView(R.layout.main);
		FlurryAgent.onStartSession(this);
		revmob = RevMob.start(this);
		RevMobBanner banner = revmob.createBanner(this);
		ViewGroup view = (ViewGroup) findViewById(R.id.banner);
		view.addView(banner);
		// The extra defaults to true, so an intent without it shows Call; in this code only Crash
		// passes false.
		boolean ifstart = getIntent().getBooleanExtra("start", true);
		if (ifstart) {
			Intent intm = new Intent(MainActivity.this, Call.class);
			startActivity(intm);
		}
		tf = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font));

		howto = (TextView) findViewById(R.id.howto);
		setTVFont(tf, howto);
		setTVTextColor(getResources().getColor(R.color.yellow), howto);
		
		start = (Button) findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The service decides from the stored trigger setting when to show Crash, so the
				// activity can finish right away.
				startService(new Intent(MainActivity.this,
						TriggerService.class));
				finish();		
			}
		});
		
		settings = (Button) findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent settings = new Intent(MainActivity.this, Settings.class);
				startActivity(settings);	
			}
		});

		setButtonFont(tf, settings);
		start.setTypeface(tf, Typeface.BOLD);
		setButtonTextColor(getResources().getColor(R.color.white),
				settings);
		setButtonTextColor(getResources().getColor(R.color.yellow),
				start);

	}
	
	/**
	 * These four helpers apply one font or colour to any number of views through varargs.
	 */
	public static void setTVFont(Typeface tf, TextView... params) {
		for (TextView tv : params) {
			tv.setTypeface(tf);
		}
	}

	public void setTVTextColor(int color, TextView... params) {
		for (TextView tv : params) {
			tv.setTextColor(color);
		}
	}

	public static void setButtonFont(Typeface tf, Button... params) {
		for (Button btn : params) {
			btn.setTypeface(tf);
		}
	}

	public static void setButtonTextColor(int color, Button... params) {
		for (Button btn : params) {
			btn.setTextColor(color);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only when the interstitial's confirmation
		// callback runs.
		MobileCore.showInterstitial(this, new CallbackResponse() {
			
			@Override
			public void onConfirmation(TYPE type) {
				finish();			
			}
		});
		FlurryAgent.logEvent("mob");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
