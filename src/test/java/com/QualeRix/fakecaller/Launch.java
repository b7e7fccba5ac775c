/*
 * Resolves the launcher intent for the app's own package, builds that activity through its full
 * Robolectric lifecycle, then prints the text of each text view in its window and the name of the
 * activity it started next. The recursive print walks the view tree depth first, so texts come out
 * in layout order.
 */
package com.QualeRix.fakecaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revmob.ads.banner.RevMobBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android's launcher does (see the README), not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
		// and the lines after it then throw.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		System.out.println("Started " + launcher.getComponent().getShortClassName() + ", which shows:");
		print(home.getWindow().getDecorView());
		// getNextStartedActivity returns null if the first screen started nothing, so this line
		// expects it to have opened one.
		System.out.println("It opened next: " + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
	}

	private void print(View view) {
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof RevMobBanner) {
			System.out.println("  banner: " + view.getClass().getSimpleName());
		}
	}
}
