/*
 * Opens the spot screen for the gugong tour with the extras CityListActivity passes, and checks
 * what it shows from the tour folder. It shows two pictures with one indicator each in viewGroup,
 * the name, intro, ticket and point-count texts, and the map page from view_text. The pager must
 * reach the second picture without a touch, and the all-points row opens PointActivity.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.zaltaria.utils.MyConstants;

@RunWith(RobolectricTestRunner.class)
public class SpotActivityTest {
	@Before
	public void setUp() throws Exception {
		Loop.start();
		Tours.open("gugong");
	}

	private static String text(SpotActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The spot as CityListActivity opens it: its pictures advancing by themselves, texts, page, and the point list. */
	@Test
	public void showsTheSpotAndItsPoints() {
		SpotActivity a = Robolectric.buildActivity(SpotActivity.class, new Intent(Loop.app(), SpotActivity.class)
				.putExtra("pathName", "gugong").putExtra("passMedia", "passMedia")).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
		Loop.until("the pictures", () -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// viewGroup holds one child per picture, two here.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("故宫", text(a, R.id.tvSpotTop));
		assertEquals("故宫简介", text(a, R.id.tvintro));
		assertEquals("门票：60元", text(a, R.id.tvticket));
		assertEquals("全部景点（3）", text(a, R.id.tvSize));
		assertEquals("file://" + MyConstants.RES + "gugong/view_text/map.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		// No swipe is sent; the current item reaching 1 shows the pictures advance by themselves.
		Loop.until("the next picture", () -> pager.getCurrentItem() == 1);

		a.findViewById(R.id.rlAllPoint).performClick();
		PointActivity points = Loop.next(a, PointActivity.class);
		assertEquals("gugong", points.getIntent().getStringExtra("pathName"));
		// The passMedia value reaches PointActivity under the key "gaode".
		assertEquals("passMedia", points.getIntent().getStringExtra("gaode"));
	}
}
