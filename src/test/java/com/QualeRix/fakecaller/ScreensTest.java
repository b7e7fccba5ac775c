/*
 * Drives the app's screens in Robolectric and checks what they show and where each tap or back
 * press leads: the home screen's texts, colours, font and banner, the call screen's buttons, the
 * settings list, and the service started with a chosen trigger. The ad classes show nothing and an
 * interstitial reports its close at once, so a screen's finishing can be asserted right after the
 * click. Which interstitial ran is read back from the analytics events written to the log.
 */
package com.QualeRix.fakecaller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revmob.ads.banner.RevMobBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The analytics agent logs each event as "event " plus its name under its tag, so this tells
	 * whether the named event was logged during the test.
	 */
	private boolean logged(String event) {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("event " + event));
	}

	@Test
	public void launchShowsHomeAndOpensCallUnlessStartIsFalse() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView howto = home.findViewById(R.id.howto), start = home.findViewById(R.id.start),
				settings = home.findViewById(R.id.settings);
		assertEquals(home.getString(R.string.howto), howto.getText().toString());
		assertEquals("Start", start.getText().toString());
		assertEquals("Settings", settings.getText().toString());
		int yellow = home.getColor(R.color.yellow);
		assertEquals(yellow, howto.getCurrentTextColor());
		assertEquals(yellow, start.getCurrentTextColor());
		assertEquals(home.getColor(R.color.white), settings.getCurrentTextColor());
		assertEquals(home.getString(R.string.font), shadowOf(howto.getTypeface()).getFontDescription().getFamilyName());
		assertSame(howto.getTypeface(), settings.getTypeface());
		assertEquals(Typeface.BOLD, start.getTypeface().getStyle());
		assertTrue(((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0) instanceof RevMobBanner);
		// A plain launch opens the call screen straight away; the second launch passes
		// start=false, which must leave nothing started.
		assertEquals(Call.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("start", false)).setup().get();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void callOpensOfferOrClosesAfterAlternatingInterstitials() {
		Call call = Robolectric.buildActivity(Call.class).setup().get();
		call.findViewById(R.id.imageView1).performClick();
		Intent browser = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Accepting the call opens the offer address in a browser and closes the call screen.
		assertEquals("http://offer.example/fkc", browser.getDataString());
		assertTrue(call.isFinishing());

		call = Robolectric.buildActivity(Call.class).setup().get();
		call.findViewById(R.id.imageView2).performClick();
		assertTrue(call.isFinishing());
		// Declining and pressing back use different interstitials, told apart by their event
		// names: after the decline only "mob" is logged, and "rev" appears only once back is
		// pressed.
		assertTrue(logged("mob"));
		assertFalse(logged("rev"));

		call = Robolectric.buildActivity(Call.class).setup().get();
		call.onBackPressed();
		assertTrue(call.isFinishing());
		assertTrue(logged("rev"));
	}

	@Test
	public void backOnHomeClosesAfterInterstitial() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertTrue(logged("mob"));
	}

	@Test
	public void startStartsTheServiceAndClosesHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("start", false)).setup().get();
		home.findViewById(R.id.start).performClick();
		assertEquals(TriggerService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsShowsThePreferencesAndTheServiceUsesTheChosenTrigger() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("start", false)).setup().get();
		home.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		// Six entries: the five keys checked below plus the trigger list read after them.
		assertEquals(6, settings.getPreferenceScreen().getPreferenceCount());
		for (String key : new String[] { "updateIntervalsPref", "breakvibCountsPref", "mendvibCountsPref", "vipratePref", "soundPref" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		ListPreference trigger = (ListPreference) settings.findPreference("triggerPref");
		assertEquals("shake", trigger.getValue());
		// The new value is stored in the default shared preferences, which the service reads when
		// it is created.
		trigger.setValue("immediate");

		ServiceController<TriggerService> service = Robolectric.buildService(TriggerService.class).create().startCommand(0, 1);
		// With the immediate trigger the crash screen still waits one second on the main looper:
		// after 999 ms nothing has opened, and one more millisecond opens it.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Crash.class.getName(), crash.getComponent().getClassName());
		// The crash screen is started from a service rather than an activity, so its intent must
		// carry the new-task flag.
		assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// After firing its trigger the service stops itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
