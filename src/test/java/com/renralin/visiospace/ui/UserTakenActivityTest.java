/*
 * Tests UserTakenActivity, which shows everyone's 360 shots. The tests cover the first page of
 * ten, the footer's load-more of older pages in newest-first order up to the no-more-data toast, a
 * refresh that goes back to one page, and how a row binds its time and handles taps. Each test
 * builds the activity from the same explicit Intent, and loading is asynchronous, so every check
 * waits on Loop.until before it asserts. setUp calls People.freshInstall before each test.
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

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.User360Bean;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserTakenActivityTest {
	@Before
	public void setUp() throws Exception {
		People.freshInstall();
	}

	@Test
	public void listsEveryonesShotsNewestFirstPagesToTheEndRefreshesAndOpensThem() {
		// MainActivity's 360-list button builds this Intent
		UserTakenActivity act = Robolectric.buildActivity(UserTakenActivity.class, new Intent(Loop.app(), UserTakenActivity.class)).setup().get();
		// act.list stays null until the first answer is handled, so a non-null list means the
		// first page has landed.
		Loop.until("the first page", () -> act.list != null);
		assertEquals(10, act.list.size());
		assertEquals(View.GONE, act.findViewById(R.id.user_taken_loading).getVisibility());

		XListView list = (XListView) act.findViewById(R.id.user_taken_list);
		ListAdapter rows = list.getAdapter();
		// The footer is the adapter's last position, so it is the view whose click asks for the
		// next, older page.
		View footer = rows.getView(rows.getCount() - 1, null, list);
		footer.performClick();
		Loop.until("the older page", () -> act.list.size() > 10);
		// Because the times are fixed-width "yyyy-MM-dd HH:mm:ss" strings, string order matches
		// time order. Requiring a result strictly above 0 also rules out two rows with the same
		// time.
		for (int i = 1; i < act.list.size(); i++)
			assertTrue("newest first", act.list.get(i - 1).publishTime.compareTo(act.list.get(i).publishTime) > 0);
		// The size is kept so that the next check can show the final answer added no rows.
		int all = act.list.size();
		footer.performClick();
		// The end of the data is only visible as a toast, so the wait polls the latest toast text
		// rather than the list.
		Loop.until("the end of the list", () -> act.getString(R.string.load_more_no_more_data).equals(Panoramas.toast()));
		assertEquals(all, act.list.size());

		act.onRefresh(list); // what a pull down the list calls
		// A refresh replaces the loaded pages instead of appending to them, so the size drops back
		// from the larger count to 10.
		Loop.until("the first page again", () -> act.list.size() == 10);
		assertEquals(10, act.list.size());

		User360Bean first = act.list.get(0);
		View row = act.userTakenAdapter.getView(0, null, list);
		// "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm"
		assertEquals(first.publishTime.substring(5, 16), ((TextView) row.findViewById(R.id.user_taken_time)).getText().toString());
		row.findViewById(R.id.user_taken_head_image).performClick();
		// getNextStartedActivity removes this Intent from the shadow's queue, so the later wait
		// for UserDetailActivity is not confused by it.
		assertEquals(first.userId, shadowOf(act).getNextStartedActivity().getStringExtra(HomepageActivity.BundleKey_UserId));
		People.tap(row.findViewById(R.id.user_taken_item_image));
		UserDetailActivity detail = Loop.next(act, UserDetailActivity.class);
		// The detail screen receives the row's raw JSON as the bean's origin_json, not a
		// re-serialised copy.
		assertEquals(first.origin_json, detail.getIntent().getStringExtra(UserDetailActivity.BundlePanoStringKey));
	}

	@Test
	public void aRefreshAnsweredWithAPageThatIsNoListLoadsNoMoreOnAPullUp() {
		// op swaps in an HTML answer for the user360_list endpoint and returns the handler it
		// replaced. The finally block puts that handler back so later tests get list answers
		// again.
		StandInServer.Op real = StandInServer.op("app.panotour.example", "user360_list", r -> "<html>busy</html>");
		try {
			UserTakenActivity act = Robolectric.buildActivity(UserTakenActivity.class, new Intent(Loop.app(), UserTakenActivity.class)).setup().get();
			// act.list may never be set for an answer that is not a list, so the wait uses the
			// hidden loading view instead.
			Loop.until("the answer", () -> act.findViewById(R.id.user_taken_loading).getVisibility() == View.GONE);
			XListView list = (XListView) act.findViewById(R.id.user_taken_list);
			ListAdapter rows = list.getAdapter();
			rows.getView(rows.getCount() - 1, null, list).performClick();
			// A null loadMoreTask shows that the footer click started no load after the unusable
			// answer.
			assertNull(act.loadMoreTask);
		} finally {
			StandInServer.op("app.panotour.example", "user360_list", real);
		}
	}

	@Test
	public void scrolledRowsAreRecycledAndShowTheirShots() {
		UserTakenActivity act = Robolectric.buildActivity(UserTakenActivity.class, new Intent(Loop.app(), UserTakenActivity.class)).setup().get();
		Loop.until("the first page", () -> act.list != null);
		XListView list = (XListView) act.findViewById(R.id.user_taken_list);
		// More than one child means the list has been laid out, so its positions can be compared.
		Loop.until("the rows are laid out", () -> list.getChildCount() > 1);
		// a finger drags the list up to its end: rows leaving the top are bound again below
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
			// Event times run t+10 for y=290 up to t+200 for y=100, so the moves stay in order
			// before the UP at t+300.
			for (int y = 290; y >= 100; y -= 10)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 100, 0));
		}
		// The tag is the boxed Integer 9, and findViewWithTag compares tags with equals. This
		// finds the image bound to position 9 after recycling and waits for its drawable to load.
		Loop.until("the tenth row shows its shot", () -> list.findViewWithTag(9) != null
				&& ((ImageView) list.findViewWithTag(9)).getDrawable() != null);
	}
}
