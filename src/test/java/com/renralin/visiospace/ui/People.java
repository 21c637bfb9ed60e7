package com.renralin.visiospace.ui;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

	/**
	 * A fresh install, set up as the launch does it. Each test's app starts with empty prefs, but
	 * AppConfig, a singleton that outlives the test in this JVM, would keep the last test's account:
	 * it is made anew over this app (at once, as tasks left by an earlier test may still read it).
	 */
	static void freshInstall() throws Exception {
		Constructor<AppConfig> make = AppConfig.class.getDeclaredConstructor(Context.class);
		make.setAccessible(true);
		Field instance = AppConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, make.newInstance(Loop.app()));
		Loop.start();
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Loop.until("the app set-up", () -> entry.isFinishing());
		Robolectric.buildActivity(MainActivity.class).setup(); // the launch's next screen sets up the VR market
	}

	/** Waits for the loading dialogs a screen shows to close. */
	static void settled() {
		Loop.until("the loading dialogs close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks Sina in the bind dialog shown last: the stand-in signs in at once and the server binds the account. */
	static void bindInDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Loop.until("the account is bound", () -> AppConfig.getInstance().hasWeiboAccountBinded());
	}

	/** Settings as the sidebar opens them; Sina's bind button signs the stand-in account in and the server binds it. */
	static SettingActivity bindInSettings() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent(Loop.app(), SettingActivity.class)).setup().get();
		setting.findViewById(R.id.setting_bind_weibo_tv).performClick();
		String saved = setting.getString(R.string.setting_success);
		Loop.until("bound and the profile saved", () -> saved.equals(toast()));
		settled();
		return setting;
	}

	/** A finger taps the view (VisionImageView reads taps through its gesture detector). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
