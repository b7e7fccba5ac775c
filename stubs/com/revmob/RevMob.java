package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;

/**
 * Stand-in for the RevMob ad SDK: shows no ad.
 */
public class RevMob {

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public RevMobBanner createBanner(Activity activity) {
		return new RevMobBanner(activity);
	}

	public void showFullscreen(Activity activity) {
	}
}
