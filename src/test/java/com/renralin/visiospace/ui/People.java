/*
 * Helpers for the people-screen tests. They drive SettingActivity and views through Loop and
 * Robolectric's paused main looper. bindInSettings clicks Sina's bind control, waits for the
 * success toast, and then waits until no dialog is showing. Callers therefore get a bound account
 * and an idle screen.
 */
package com.renralin.visiospace.ui;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;

/** What the people screens' tests share: a fresh install's set-up, binding in the settings, a tap on a VisionImageView. */
final class People {
	private People() {
	}

	/** A fresh install, set up as the launch does it. */
	static void freshInstall() {
		Loop.start();
		Loop.launch();
	}

	/** Waits for the loading dialogs a screen shows to close. */
	static void settled() {
		// Checks every dialog shown so far, not only the latest, so an earlier dialog that is
		// still open also keeps it waiting.
		Loop.until("the loading dialogs close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	/** Settings as the sidebar opens them; Sina's bind button signs the stand-in account in and the server binds it. */
	static SettingActivity bindInSettings() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent(Loop.app(), SettingActivity.class)).setup().get();
		setting.findViewById(R.id.setting_bind_weibo_tv).performClick();
		// The text is resolved once before polling, so each poll compares against the resource's
		// string.
		String saved = setting.getString(R.string.setting_success);
		// Sina's own profile cannot be reached from here: its error may show after the save's success
		Loop.until("bound and the profile saved", () -> ShadowToast.showedToast(saved));
		// The success toast can appear while loading dialogs are still up, so settled waits those
		// out before the screen is handed back.
		settled();
		return setting;
	}

	/** A finger taps the view (VisionImageView reads taps through its gesture detector). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// The down and up land on the same point 50 ms apart, short and still enough to read as
		// one tap and not as a long press or a scroll.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Advances the paused main looper by 400 ms, past the double-tap timeout, so a gesture
		// detector that holds back single-tap confirmation posts it before tap returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
