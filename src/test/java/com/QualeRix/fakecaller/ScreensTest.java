package com.QualeRix.fakecaller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revmob.ads.banner.RevMobBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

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
		assertEquals("http://offer.example/fkc", browser.getDataString());
		assertTrue(call.isFinishing());

		call = Robolectric.buildActivity(Call.class).setup().get();
		call.findViewById(R.id.imageView2).performClick();
		assertTrue(call.isFinishing());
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
}
