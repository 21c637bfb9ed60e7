/*
 * Holds the setup and waiting helpers the tests share. start resets the singletons that earlier
 * tests in the same JVM left behind. launch and next build activities the way the system would.
 * until moves the main looper's clock forward while real time passes, so background work can
 * finish.
 */
package com.renralin.visiospace;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brarator.api.FileCache2;
import com.renralin.visiospace.ui.AppConfig;
import com.renralin.visiospace.ui.EntryActivity;
import com.renralin.visiospace.ui.MainActivity;

import standin.StandInServer;

/** What the jobs' tests share: the stand-in server, a media player that plays, and waiting on the main looper. */
public final class Loop {
	private Loop() {
	}

	/**
	 * Call in @Before: brings the stand-in server up (once per JVM), lets MediaPlayer play any
	 * source, and makes frames wait for the clock (else an endless animation runs the clock away).
	 */
	public static void start() {
		StandInServer.start();
		ShadowChoreographer.setPaused(true);
		// Every source reports a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A test is a new process: the singletons an earlier test left in this JVM hold its app and
		// storage. AppConfig is made anew at once, as that test's tasks may still read it.
		ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
		AppConfig.createInstance(app());
		// Cleared here and left for the code under test to set again.
		ReflectionHelpers.setStaticField(FileCache2.class, "instance", null);
	}

	/** A later launch (the guide seen): EntryActivity runs the app's set-up and opens the main screen, shown on its scenic tab. */
	public static MainActivity launch() {
		// Marks the first launch as done before EntryActivity reads the flag.
		app().getSharedPreferences("shared_tour", Context.MODE_PRIVATE).edit().putString("isfirst", "true").commit();
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		MainActivity main = next(entry, MainActivity.class);
		until("the scenic tab", () -> main.findViewById(R.id.waterfall_container) != null);
		return main;
	}

	/** Runs the main looper (its clock moves on 50 ms a round) until the condition holds; fails after 15 s of real time. */
	public static void until(String what, BooleanSupplier cond) {
		// The deadline is wall-clock time, since the looper clock moves only when this loop
		// advances it.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for: " + what);
			// Each round moves the looper clock 50 ms and runs whatever falls due, so a task
			// posted 1 s ahead runs after 20 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The short real sleep gives server and worker threads time between rounds.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity that the given one starts next, and builds it as the system would (created, started, resumed, visible). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// A one-element array, because the lambda can only capture an effectively final variable.
		final Intent[] started = new Intent[1];
		until("an activity started from " + from.getClass().getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Class names are compared because the intent holds a component rather than a class; a
		// mismatch fails with both names.
		if (!expected.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("started " + started[0].getComponent().getClassName() + ", expected " + expected.getName());
		return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The app's own context. */
	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
