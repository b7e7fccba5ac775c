package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * Stand-in for the MobileCore ad SDK: shows no ad; an interstitial reports its close at once.
 */
public final class MobileCore {
	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { INTERSTITIAL }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_CLOSED);
	}
}
