/*
 * Walks the app's screens on the host, starting from the package's launch Intent. For each Intent
 * it builds and sets up the named activity, then advances the main looper until that activity
 * records a started activity or 8 seconds pass. It then prints the class name and all shown
 * non-empty texts. The recorded Intent becomes the next screen, so the walk stops at the first
 * screen that starts nothing in time.
 */
package com.renralin.visiospace;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (README): launches the manifest's launcher activity with its Application on the host
 * (Robolectric), with the stand-in server, and prints each screen it reaches until none follows.
 * Not one of the tests: run it with mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Loop.start();
		Intent intent = Loop.app().getPackageManager().getLaunchIntentForPackage(Loop.app().getPackageName());
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			// Each pass idles the main looper by 50 ms, reads the next started activity, then
			// sleeps 5 ms of real time. The 8000 ms bound is wall-clock time, not looper time.
			for (long end = System.currentTimeMillis() + 8000; intent == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				intent = shadowOf(Loop.app()).getNextStartedActivity();
			}
			StringBuilder texts = new StringBuilder();
			collect(screen.getWindow().getDecorView(), texts);
			System.out.println("SCREEN " + cls.getName() + texts);
		}
	}

	private static void collect(View v, StringBuilder out) {
		// A view that is not shown hides its whole subtree, so none of its texts are collected.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
