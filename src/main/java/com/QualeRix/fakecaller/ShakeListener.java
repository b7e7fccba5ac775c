package com.QualeRix.fakecaller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes on the accelerometer and calls the listener once the given count is reached.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		public void onShake();
	}

	// A shake pushes the acceleration well above gravity; a phone at rest reads 1 g.
	private static final float SHAKE_THRESHOLD_G = 2.5f;
	// Readings above the threshold this close together belong to the same shake.
	private static final long SHAKE_GAP_NS = 500000000L;

	private final SensorManager sensorManager;
	private final int count;
	private int shakes;
	private long lastShake = Long.MIN_VALUE / 2;
	private OnShakeListener listener;

	public ShakeListener(Context context, int count) {
		this.count = count;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Null stops the calls and stops listening to the accelerometer.
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
		if (listener == null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float g = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g < SHAKE_THRESHOLD_G || event.timestamp - lastShake < SHAKE_GAP_NS) {
			return;
		}
		lastShake = event.timestamp;
		if (++shakes >= count && listener != null) {
			shakes = 0;
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
