/*
 * Runs the province search screen under Robolectric and checks three things in turn: the list of
 * 35 provinces, the jump made by the side bar's last letter, and the result sent back when the
 * last row is picked.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TourSearchActivityTest {
	/** The provinces in pinyin order; the side bar's letter jumps the list and shows a tip that hides again; a pick returns its circle id to MainActivity. */
	@Test
	public void picksAProvinceByItsInitial() {
		TourSearchActivity a = Robolectric.buildActivity(TourSearchActivity.class, new Intent(Loop.app(), TourSearchActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.myListView);
		assertEquals(35, list.getCount());
		assertEquals("安徽:15", list.getItemAtPosition(0));
		assertEquals("浙江:14", list.getItemAtPosition(34));

		View bar = a.findViewById(R.id.sideBar);
		// 25.5/26 of the bar's height is the middle of the last of 26 equal bands, and the test
		// expects that band to be Z.
		float z = bar.getHeight() * 25.5f / 26;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, z, 0));
		// Runs the main-looper work due within 100 ms, so the jump and the tip have both happened
		// before they are checked.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView tip = (TextView) a.findViewById(R.id.tvScrollSectionShow);
		assertEquals("Z", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(34, list.getSelectedItemPosition());
		Loop.until("the tip to hide", () -> tip.getVisibility() == View.INVISIBLE);

		// The pick goes by position and id 34, the row "浙江:14"; the view passed is only the first
		// row on screen.
		list.performItemClick(list.getChildAt(0), 34, 34);
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.REQUEST_TOURSEARCH, shadowOf(a).getResultCode());
		// The number after the colon in the picked row comes back as the provinceId extra.
		assertEquals("14", shadowOf(a).getResultIntent().getStringExtra("provinceId"));
	}
}
