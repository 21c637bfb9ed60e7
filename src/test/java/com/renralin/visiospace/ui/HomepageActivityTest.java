/*
 * Opens HomepageActivity with homepage_user_id, as a head tap sends it. For another user, the
 * header comes from the server and the list starts on their liked 720s. The header's taken and
 * liked-360 buttons switch lists, a row opens its detail, and a row with a tour opens
 * CityListActivity. The paused-executor test checks that a late liked-720 answer does not replace
 * the list tapped after it. For the own user, the header is filled locally and an empty list shows
 * placeholder rows.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.HomePageBean;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.track.activity.CityListActivity;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {
	@Before
	public void setUp() throws Exception {
		People.freshInstall();
	}

	/** As a tap on a user's head builds it. */
	static HomepageActivity open(String userId) {
		Intent i = new Intent().putExtra("homepage_user_id", userId).setClass(Loop.app(), HomepageActivity.class);
		return Robolectric.buildActivity(HomepageActivity.class, i).setup().get();
	}

	static String text(HomepageActivity act, int id) {
		// Header texts live in header_view rather than in the activity's own layout.
		return ((TextView) act.header_view.findViewById(id)).getText().toString();
	}

	@Test
	public void anotherUsersPageShowsTheirListsAndOpensARowOrItsTour() {
		HomepageActivity act = open("1");
		Loop.until("the profile from the server", () -> "林晓".equals(text(act, R.id.homepage_name)));
		Loop.until("the liked 720s, loaded first", () -> act.mBeans != null);
		// The first list has 14 rows. At least one needs a downloadUrl, or tour stays -1 and
		// get(-1) throws.
		assertEquals(14, act.mBeans.size());
		int tour = -1;
		// Ends on the last row with a non-empty downloadUrl.
		for (int i = 0; i < act.mBeans.size(); i++)
			if (!TextUtils.isEmpty(((PanoBean) act.mBeans.get(i)).downloadUrl))
				tour = i;
		PanoBean withTour = (PanoBean) act.mBeans.get(tour);
		View row = act.timeline_adapter.getView(tour, null, act.timeline);
		row.findViewById(R.id.btnDownloadTour).performClick();
		Intent city = shadowOf(act).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), city.getComponent().getClassName());
		// The tour is handed over as a serialized TourPanoBean that carries the row's downloadUrl.
		assertEquals(withTour.downloadUrl, ((TourPanoBean) city.getSerializableExtra("TourPanoBean")).downloadUrl);
		People.tap(row.findViewById(R.id.timeline_item_imageview));
		DetailActivity detail = Loop.next(act, DetailActivity.class);
		// DetailActivity receives the row's raw origin_json under BundlePanoStringKey.
		assertEquals(withTour.origin_json, detail.getIntent().getStringExtra(DetailActivity.BundlePanoStringKey));

		act.header_view.findViewById(R.id.homepage_taken).performClick();
		// HomePageBean rows mark the taken-360 list; mBeans being non-null alone would still match
		// the earlier list.
		Loop.until("the 360s they took", () -> act.mBeans != null && act.mBeans.get(0) instanceof HomePageBean);
		assertEquals(3, act.mBeans.size());
		act.header_view.findViewById(R.id.homepage_like_image).performClick();
		Loop.until("the 360s they liked", () -> act.mBeans != null && act.mBeans.size() == 2);
		// The like button stays selected to mark which list is shown.
		assertTrue(act.header_view.findViewById(R.id.homepage_like_image).isSelected());
	}

	@Test
	public void aListLeftBeforeItLoadsLeavesTheListTappedNext() {
		// a slow start: the liked 720s' background work waits until it is let run
		PausedExecutorService slow = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(slow);
		HomepageActivity act = open("1");
		// The tap comes while the liked-720 task is still queued on slow.
		act.header_view.findViewById(R.id.homepage_taken).performClick();
		Loop.until("the 360s they took", () -> act.mBeans != null);
		assertEquals(3, act.mBeans.size());
		slow.runAll();
		// Once the held task has run and finished, its answer must have been dropped: the list
		// stays the three taken rows.
		Loop.until("the liked 720s' task ends", () -> act.like720ListTask.task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(3, act.mBeans.size());
		assertTrue(act.mBeans.get(0) instanceof HomePageBean);
	}

	@Test
	public void ownPageShowsTheLocalProfileAndPlaceholderRowsForAnEmptyList() {
		People.bindInSettings();
		AppConfig ac = AppConfig.getInstance();
		HomepageActivity act = open(ac.getUserId());
		// no server call: the header is filled at once
		assertEquals(ac.getUserName(act), text(act, R.id.homepage_name));
		assertEquals(AppConfig.fixUserSign(ac.getUserSign(act), act), text(act, R.id.homepage_sign));
		// list_onloading turning false marks the load as done; the own user's lists may be empty,
		// so no row count is waited for.
		Loop.until("the liked 720s", () -> !act.list_onloading);
		act.header_view.findViewById(R.id.homepage_taken).performClick();
		Loop.until("the 360s I took: none", () -> !act.list_onloading);
		// An empty list still shows fake_empty_size rows, each with a null item.
		assertEquals(HomepageActivity.HomePageAdapter.fake_empty_size, act.timeline_adapter.getCount());
		assertNull(act.timeline_adapter.getItem(0));
	}

	@Test
	public void withoutAUserIdItWarnsAndCloses() {
		HomepageActivity act = Robolectric.buildActivity(HomepageActivity.class, new Intent(Loop.app(), HomepageActivity.class)).setup().get();
		assertTrue(act.isFinishing());
		assertEquals(act.getString(R.string.detail_data_missing), Panoramas.toast());
	}
}
