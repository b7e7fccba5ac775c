/*
 * Checks each trigger of the service end to end in Robolectric: the timed one, shakes fed in as
 * accelerometer events, and a whistle fed in as generated audio through the recorder, along with
 * the crash overlay's sound, vibration and mending. Setup adds an accelerometer to the sensor
 * manager so ShakeListener gets a default sensor, and gives the default ringtone a length so the
 * media player can prepare it. Audio frames are a sine or Gaussian noise built with the recorder's
 * own sample rate and frame size, so the detector's bin arithmetic matches the app's.
 */
package com.QualeRix.fakecaller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final DataSource ringtone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

	@Before
	public void setUpPhone() {
		shadowOf(sensors).addSensor(accelerometer);
		// The ringtone is given a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(ringtone, new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Sends an accelerometer reading of x sideways plus gravity, at the given second. */
	private void move(float x, double second) {
		// The z axis carries one gravity, so ShakeListener sees sqrt(x² + g²) / g: x = 0 gives 1
		// g, x = 15 about 1.83 g, under the 2.5 g threshold, and x = 30 about 3.22 g, a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0, SensorManager.GRAVITY_EARTH }).setTimestamp((long) (second * 1e9)).build());
	}

	private ServiceController<TriggerService> startService(String trigger) {
		// commit writes synchronously, so the value is in place before the service's create step
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("triggerPref", trigger).commit();
		return Robolectric.buildService(TriggerService.class).create().startCommand(0, 1);
	}

	private boolean crashOpened() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(Crash.class.getName());
	}

	@Test
	public void autoOpensCrashAfterTheSetSeconds() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateIntervalsPref", "5").commit();
		// A second start command follows the first; that the crash screen opens only once
		// afterwards is checked below.
		ServiceController<TriggerService> service = startService("auto").startCommand(0, 2);
		ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
		assertFalse(crashOpened());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(crashOpened());
		// Reading the next started activity consumes it, so a second read shows whether a
		// duplicate was queued.
		assertFalse(crashOpened());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void crashCoversTheScreenAndRingsAndVibratesOnlyWhenSet() {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("soundPref", false).putBoolean("vipratePref", false).commit();
		Crash crash = Robolectric.buildActivity(Crash.class).setup().get();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(crash, "mPlayer")).isPlaying());
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("soundPref", true).putBoolean("vipratePref", true).commit();
		crash = Robolectric.buildActivity(Crash.class).setup().get();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(crash, "mPlayer")).isPlaying());
		// With vibration on, the crash screen vibrates for 100 ms.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		View overlay = ReflectionHelpers.getField(crash, "mTopView");
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(overlay));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, params.width);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, params.height);
		int image = shadowOf(((BitmapDrawable) overlay.getBackground()).getBitmap()).getCreatedFromResId();
		// The overlay's background is one of the crack1 to crack9 images.
		assertTrue(app.getResources().getResourceEntryName(image).matches("crack[1-9]"));

		// Preparing the ringtone now throws, and the overlay must still be attached.
		ShadowMediaPlayer.addException(ringtone, new IOException());
		crash = Robolectric.buildActivity(Crash.class).setup().get();
		assertNotNull(((View) ReflectionHelpers.getField(crash, "mTopView")).getParent());
	}

	@Test
	public void shakeListenerCountsOnlySharpSeparateShakes() {
		int[] calls = { 0 };
		new ShakeListener(app, 2).setOnShakeListener(() -> calls[0]++);
		// Trace with a count of 2: 1 g and 1.83 g are too weak, the reading at 3 s is the first
		// shake, the one at 3.1 s falls inside the 0.5 s gap and is ignored, so no call yet; the
		// reading at 4 s is the second shake and fires.
		move(0, 1);
		move(15, 2);
		move(30, 3);
		move(30, 3.1);
		assertEquals(0, calls[0]);
		move(30, 4);
		assertEquals(1, calls[0]);
	}

	@Test
	public void thirdShakeOpensCrashAndStopsTheService() {
		// With the default preferences three shakes fire the shake trigger.
		ServiceController<TriggerService> service = startService("shake").startCommand(0, 2);
		move(30, 1);
		move(30, 2);
		assertFalse(crashOpened());
		move(30, 3);
		assertTrue(crashOpened());
		assertFalse(crashOpened());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void shakesMendCrashAndBringHomeBackWithoutCall() {
		Crash crash = Robolectric.buildActivity(Crash.class).setup().get();
		View overlay = ReflectionHelpers.getField(crash, "mTopView");
		// The crash screen listens for shakes itself; with the default preferences the third one
		// mends it.
		move(30, 1);
		move(30, 2);
		assertNotNull(overlay.getParent());
		move(30, 3);
		assertNull(overlay.getParent());
		assertTrue(crash.isFinishing());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home is reopened with start=false so it does not open the call screen again.
		assertFalse(home.getBooleanExtra("start", true));
		move(30, 4);
		move(30, 5);
		move(30, 6);
		// Later shakes start nothing, so the crash screen stopped listening once mended.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static short tone(double hertz, long sample) {
		// Amplitude 8000 gives a root mean square of about 5657, well above the detector's 1000.
		return (short) (8000 * Math.sin(2 * Math.PI * hertz * sample / RecorderThread.SAMPLE_RATE));
	}

	private static short[] frame(double hertz, int index, Random noise) {
		short[] frame = new short[RecorderThread.FRAME_SIZE];
		for (int i = 0; i < frame.length; i++) {
			// The sample index runs on across frames, so consecutive frames continue one unbroken
			// wave; noise with a deviation of 5000 is loud but spreads its energy over all bins,
			// keeping the peak's share under 0.6.
			frame[i] = noise != null ? (short) (noise.nextGaussian() * 5000) : tone(hertz, (long) index * frame.length + i);
		}
		return frame;
	}

	@Test
	public void detectorHearsOnlyALoudSteadyToneInWhistleRange() {
		// hears never touches the recorder, so null is enough here.
		DetectorThread detector = new DetectorThread(null);
		Random noise = new Random(1);
		for (int f = 0; f < 10; f++) {
			// Silence has a root mean square of 0, below the level limit.
			assertFalse(detector.hears(frame(0, f, null)));
		}
		for (int f = 0; f < 10; f++) {
			assertFalse(detector.hears(frame(0, f, noise)));
		}
		for (int f = 0; f < 10; f++) {
			// 100 Hz lands near bin 100 × 2048 / 44100 ≈ 4.6, about 108 Hz, below the 500 Hz
			// minimum.
			assertFalse(detector.hears(frame(100, f, null)));
		}
		for (int f = 0; f < 3; f++) {
			// 2000 Hz lands near bin 92.9, so bin 93 at about 2003 Hz; the earlier rejected frames
			// reset the count, so frames 0 to 2 hold for 1, 2 and 3 frames and frame 3 reaches the
			// required 4.
			assertFalse(detector.hears(frame(2000, f, null)));
		}
		assertTrue(detector.hears(frame(2000, 3, null)));
	}

	@Test
	public void whistleOpensCrashAndReleasesTheMicrophone() throws Exception {
		long[] sample = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = tone(2000, sample[0]++);
				}
				return size;
			}
		});
		ServiceController<TriggerService> service = startService("whistle");
		RecorderThread first = ReflectionHelpers.getField(service.get(), "recorderThread");
		// A repeated start command replaces the recorder, and the one from the first start must
		// stop and release the microphone.
		service.startCommand(0, 2);
		assertReleased(first);
		// Waits up to 100 × 50 ms = 5 s for the detector thread to hear the whistle and the
		// service to stop itself.
		for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(crashOpened());
		RecorderThread recorder = ReflectionHelpers.getField(service.get(), "recorderThread");
		service.destroy();
		assertReleased(recorder);
	}

	private static void assertReleased(RecorderThread recorder) throws InterruptedException {
		// join waits up to 2 s for the recording loop to end; after release the AudioRecord
		// reports itself uninitialized.
		recorder.join(2000);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) ReflectionHelpers.getField(recorder, "audioRecord")).getState());
	}
}
