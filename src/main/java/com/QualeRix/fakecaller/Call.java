/*
 * Shows an offer screen with two images. One image opens a web offer in the browser. The other
 * image, like the back key, shows a full-screen ad and closes the screen. A flag in default shared
 * preferences is read once in onCreate and flipped for the next launch, so successive launches
 * swap between a MobileCore interstitial and a RevMob full-screen ad. Flurry events record each
 * choice inside a session opened in onCreate and ended in onStop.
 */
package com.QualeRix.fakecaller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.revmob.RevMob;

public class Call extends Activity {
	
	ImageView myImg;
	ImageView nextImg;
	private RevMob revmob;
	
	boolean locked = true;
	boolean yourLocked;
	boolean click = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		revmob = RevMob.start(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This is read before the toggle below, so the current launch uses the old value: on a
		// fresh install it is false, giving RevMob now and MobileCore next time.
		yourLocked = prefs.getBoolean("locked", false);
		// Alternate the stored flag on every launch to switch between ad networks
		if (yourLocked) {
			prefs.edit().putBoolean("locked", false).commit();
		} else {
			prefs.edit().putBoolean("locked", true).commit();
		}
		FlurryAgent.logEvent("showu");
		FlurryAgent.onStartSession(this);
		myImg = (ImageView)findViewById(R.id.imageView1);
		nextImg = (ImageView)findViewById(R.id.imageView2);
		
		View.OnClickListener offer = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://offer.example/fkc"));
				startActivity(browserIntent);
				FlurryAgent.logEvent("yes");
				finish();			
			}
		};
		
		myImg.setOnClickListener(offer);
		
		View.OnClickListener next_tip = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The MobileCore branch finishes only from the confirmation callback, while the
				// RevMob branch finishes at once; "no" is logged after either branch.
				if (yourLocked) {
					MobileCore.showInterstitial(Call.this, new CallbackResponse() {
						
						@Override
						public void onConfirmation(TYPE type) {
							finish();
						}
					});
					FlurryAgent.logEvent("mob");
				} else {
					revmob.showFullscreen(Call.this);
					FlurryAgent.logEvent("rev");
					finish();
				}
				FlurryAgent.logEvent("no");
			}
		};
		
		nextImg.setOnClickListener(next_tip);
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
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onBackPressed() {
		
		// super is not called, so back never closes the screen by itself; the same ad choice as
		// the second image runs, logged as "no_back".
		if (yourLocked) {
			MobileCore.showInterstitial(Call.this, new CallbackResponse() {
				
				@Override
				public void onConfirmation(TYPE type) {
					finish();
				}
			});
			FlurryAgent.logEvent("mob");
		} else {
			revmob.showFullscreen(Call.this);
			FlurryAgent.logEvent("rev");
			finish();
		}
		FlurryAgent.logEvent("no_back");
	}

}
