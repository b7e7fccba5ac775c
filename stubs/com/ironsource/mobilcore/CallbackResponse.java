package com.ironsource.mobilcore;

/**
 * Stand-in for the MobileCore ad SDK's callback: told when an interstitial is done.
 */
public interface CallbackResponse {
	enum TYPE { INTERSTITIAL_CLOSED }

	void onConfirmation(TYPE type);
}
