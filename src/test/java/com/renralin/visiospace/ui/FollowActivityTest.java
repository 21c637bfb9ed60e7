/*
 * Checks FollowActivity for a bound account after People.freshInstall. The following tab lists
 * users followed through NetApiHelper.followUser, and a row's fan button unfollows on the server
 * and drops the row. A row's head opens that user's homepage, and the two tabs swap cached lists.
 * The second test taps two fan buttons before either request ends and checks that exactly those
 * two leave both the screen and the server.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.CommentUser;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {
	@Before
	public void setUp() throws Exception {
		People.freshInstall();
	}

	/**
	 * Linear search of the loaded users by userId, returning -1 when absent; the tests use that to
	 * show a row was removed.
	 */
	static int indexOf(FollowActivity act, String userId) {
		for (int i = 0; i < act.users.size(); i++)
			if (act.users.get(i).userId.equals(userId))
				return i;
		return -1;
	}

	@Test
	public void listsWhoIFollowUnfollowsOneSwitchesTabsAndOpensAHomepage() {
		People.bindInSettings();
		String me = AppConfig.getInstance().getUserId();
		// what a follow tap in a likers list sends
		assertTrue(NetApiHelper.followUser("1", "0"));
		assertTrue(NetApiHelper.followUser("2", "0"));

		// the sidebar's "my follows" row builds this Intent once an account is bound
		FollowActivity act = Robolectric.buildActivity(FollowActivity.class, new Intent(Loop.app(), FollowActivity.class)).setup().get();
		Loop.until("the people I follow", () -> act.users != null);
		int count = act.users.size();
		// getView with a null convertView builds a fresh row bound to that index, so its fan
		// button acts on user "2".
		View row = act.list_adapter.getView(indexOf(act, "2"), null, act.listview);
		assertTrue(((CommentUser) act.list_adapter.getItem(indexOf(act, "2"))).isFollow());
		row.findViewById(R.id.detail_like_item_fan).performClick();
		Loop.until("unfollowed, the row is gone", () -> act.users.size() == count - 1);
		assertEquals(-1, indexOf(act, "2"));
		// The server's following list is checked too, so the removal is more than a local one.
		boolean stillFollowed = false;
		for (CommentUser u : NetApiHelper.doUserFollowingList(me, me))
			stillFollowed |= u.userId.equals("2");
		assertFalse(stillFollowed);

		act.list_adapter.getView(indexOf(act, "1"), null, act.listview).findViewById(R.id.detail_like_item_image).performClick();
		// The head tap starts HomepageActivity with user "1" under BundleKey_UserId.
		assertEquals("1", shadowOf(act).getNextStartedActivity().getStringExtra(HomepageActivity.BundleKey_UserId));

		act.findViewById(R.id.follow_top_be_followed_tv).performClick();
		Loop.until("the people who follow me", () -> act.befollowed_flashed);
		// Switching tabs makes users the very list object that tab cached, not a reloaded copy.
		assertSame(act.pre_befollowed_users, act.users);
		act.findViewById(R.id.follow_top_following_tv).performClick();
		assertSame(act.pre_following_users, act.users);
	}

	@Test
	public void unfollowingTwoRowsQuicklyDropsJustThoseTwo() {
		People.bindInSettings();
		String me = AppConfig.getInstance().getUserId();
		for (String id : new String[] { "1", "2", "3" })
			assertTrue(NetApiHelper.followUser(id, "0"));
		FollowActivity act = Robolectric.buildActivity(FollowActivity.class, new Intent(Loop.app(), FollowActivity.class)).setup().get();
		Loop.until("the people I follow", () -> act.users != null);
		// other tests in this JVM may follow more people for the same account
		int count = act.users.size();
		// The ids are captured before the taps, since a removed row shifts the others' indexes.
		String first = act.users.get(0).userId, second = act.users.get(1).userId;
		// the second tap comes before the first row's task has ended and removed its row
		act.list_adapter.getView(0, null, act.listview).findViewById(R.id.detail_like_item_fan).performClick();
		act.list_adapter.getView(1, null, act.listview).findViewById(R.id.detail_like_item_fan).performClick();
		// followMap being empty while users has shrunk marks both tasks as done.
		Loop.until("both tasks end", () -> act.followMap.size() == 0 && act.users.size() < count);
		assertEquals(count - 2, act.users.size());
		assertEquals(-1, indexOf(act, first));
		assertEquals(-1, indexOf(act, second));
		List<CommentUser> onServer = NetApiHelper.doUserFollowingList(me, me);
		// The server must also hold exactly two fewer follows, matching the screen.
		assertEquals(count - 2, onServer.size());
		for (CommentUser u : onServer)
			assertFalse(u.userId.equals(first) || u.userId.equals(second));
	}
}
