/*
 * Checks the guide pager on its own: with its four pages, moving to the last and pressing enter
 * records in the "shared_tour" preferences that the guide was seen, starts MainActivity and
 * finishes the guide.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Test
	public void leavingTheGuideMarksItSeenAndOpensTheMainScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());
		// Index 3 is the last of the four pages, where the enter button is clicked.
		pages.setCurrentItem(3);
		guide.findViewById(R.id.btnEnter).performClick();
		// isfirst is stored as the string "true"; with nothing written, the "" default would fail
		// the assert.
		assertEquals("true", guide.getSharedPreferences("shared_tour", Context.MODE_PRIVATE).getString("isfirst", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
