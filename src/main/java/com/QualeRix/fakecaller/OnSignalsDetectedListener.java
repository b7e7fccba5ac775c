/*
 * Callback that lets TriggerService react to a detected whistle by opening Crash.
 */
package com.QualeRix.fakecaller;

public interface OnSignalsDetectedListener {
	public void onWhistleDetected();
}
