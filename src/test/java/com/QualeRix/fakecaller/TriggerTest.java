package com.QualeRix.fakecaller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<TriggerService> startService(String trigger) {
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
		ServiceController<TriggerService> service = startService("auto");
		ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
		assertFalse(crashOpened());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(crashOpened());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void crashCoversTheScreenAndRingsAndVibratesOnlyWhenSet() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("soundPref", false).putBoolean("vipratePref", false).commit();
		Crash crash = Robolectric.buildActivity(Crash.class).setup().get();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(crash, "mPlayer")).isPlaying());
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("soundPref", true).putBoolean("vipratePref", true).commit();
		crash = Robolectric.buildActivity(Crash.class).setup().get();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(crash, "mPlayer")).isPlaying());
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		View overlay = ReflectionHelpers.getField(crash, "mTopView");
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(overlay));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, params.width);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, params.height);
		int image = shadowOf(((BitmapDrawable) overlay.getBackground()).getBitmap()).getCreatedFromResId();
		assertTrue(app.getResources().getResourceEntryName(image).matches("crack[1-9]"));
	}
}
