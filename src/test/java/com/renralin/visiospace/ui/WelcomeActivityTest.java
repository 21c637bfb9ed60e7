/*
 * Runs the welcome screen's animation on the main looper. The first image is scaled so it
 * overflows the screen height by 100 px, pans left, and then cross-fades to the second image,
 * which also pans. A tap then starts MainActivity and finishes the welcome screen.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Test
	public void pansAndCrossFadesTheImagesAndATapOpensTheMainScreen() {
		// Loop.start comes before the activity is built, so the animation's callbacks have a
		// running loop to post to.
		Loop.start();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		VisionImageView image = (VisionImageView) welcome.findViewById(R.id.welcome_fullscreen_iv);
		Drawable first = welcome.getResources().getDrawable(R.drawable.welcome_image1);
		// For example, an 800 px display and a 450 px intrinsic height give (800 + 100) / 450 =
		// 2.0.
		float scale = ((float) (welcome.getWindowManager().getDefaultDisplay().getHeight() + 100)) / first.getIntrinsicHeight();
		// the first image keeps the scale that lets it overflow the screen by 100 px
		assertEquals(scale, image.getImgScale(), 0.001f);

		// An origin below -20 shows the image has moved left. It starts at or right of that point,
		// so this is the pan under way.
		Loop.until("the image pans", () -> image.getImageOriginX() < -20);
		// Both conditions are needed: the resource id shows the swap happened, and alpha 255 shows
		// the fade-in has finished.
		Loop.until("the next image fades in", () -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.welcome_image2
				&& image.getImgAlpha() == 255);
		Loop.until("the second image pans", () -> image.getImageOriginX() < -20);
		assertEquals(R.drawable.welcome_image2, shadowOf(image.getDrawable()).getCreatedFromResId());

		View root = welcome.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart make a tap rather than a drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// peekNextStartedActivity leaves the Intent queued, so the following
		// getNextStartedActivity can still read it.
		Loop.until("the tap opens the main screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
