/*
 * Checks DetailLikeActivity in its two modes. Opened from a pano's detail, it lists likers 20 to a
 * page, newest first by collectTime, loads older ones from the footer and reloads one page on a
 * pull. Following a liker there first asks to bind. Opened with panoId and userLike, it lists a
 * user's 360 likers with no follow button; opened with no pano, it shows the missing-data toast.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.CommentUser;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.web.beans.User360LoveUser;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailLikeActivityTest {
	@Before
	public void setUp() {
		Panoramas.appInit();
	}

	@Test
	public void pagesTheLikersByTimeFollowsOneOnceBoundAndOpensAHomepage() {
		// the most loved pano has more likers than a page
		PanoBean bean = NetApiHelper.doHotlistOp("").get(0);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, Panoramas.detailIntent(bean)).setup().get();
		detail.findViewById(R.id.detail_show_more_love_person_bt).performClick();
		DetailLikeActivity likes = Loop.next(detail, DetailLikeActivity.class);
		// The count line is the bean's loveCount with the title postfix appended.
		assertEquals(bean.loveCount + likes.getString(R.string.detail_view_like_title_postfix), Panoramas.text(likes, R.id.detail_like_list_count_tv));
		XListView list = (XListView) likes.findViewById(R.id.detail_like_list);
		Loop.until("the first page", () -> Panoramas.rows(list) == 20);

		((View) likes.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// Clicking the footer's parent must append likers past the first twenty.
		Loop.until("the earlier likers", () -> Panoramas.rows(list) > 20);
		for (int i = 1; i < Panoramas.rows(list); i++)
			assertTrue(time(list, i - 1) > time(list, i));
		Panoramas.pullDown(list);
		assertEquals(20, Panoramas.rows(list));

		// following asks to bind first; then a liker's button follows or unfollows
		list.findViewWithTag(0).performClick();
		// Each follow button is tagged with its row position and each head with the liker's
		// userId; the tap on tag 0 only opened the bind dialog.
		Panoramas.bindInDialog();
		// After the bind, the screen sets result code 100001 and reloads; refreshing turning false
		// marks the reload as done.
		Loop.until("the list is reloaded for the bound user", () -> shadowOf(likes).getResultCode() == 100001 && !likes.refreshing);
		String me = AppConfig.getInstance().getUserId();
		// The bound user may be among the likers, so row 1 is used whenever row 0 is that user.
		int other = me.equals(user(list, 0).userId) ? 1 : 0;
		boolean followed = user(list, other).isFollow();
		list.findViewWithTag(other).performClick();
		// After a toggle, a liker who was followed shows the add icon and one who was not shows
		// the remove icon. The icon is matched by the resource the drawable was created from.
		int icon = followed ? R.drawable.fan_follow_add : R.drawable.fan_follow_remove;
		Loop.until("the follow is toggled", () -> shadowOf(((ImageView) list.findViewWithTag(other)).getDrawable()).getCreatedFromResId() == icon);
		assertEquals(!followed, user(list, other).isFollow());

		list.findViewWithTag(user(list, other).userId).performClick();
		HomepageActivity home = Loop.next(likes, HomepageActivity.class);
		assertEquals(user(list, other).userId, home.getIntent().getStringExtra("homepage_user_id"));
	}

	static CommentUser user(XListView list, int i) {
		return (CommentUser) Panoramas.row(list, i);
	}

	static long time(XListView list, int i) {
		return Long.parseLong(user(list, i).collectTime);
	}

	@Test
	public void aUsers360ListsItsLikersWithoutFollowButtonsAndNoPanoWarns() {
		Intent like360 = new Intent(Loop.app(), DetailLikeActivity.class).putExtra("panoId", "505").putExtra("userLike", true);
		DetailLikeActivity likes = Robolectric.buildActivity(DetailLikeActivity.class, like360).setup().get();
		XListView list = (XListView) likes.findViewById(R.id.detail_like_list);
		Loop.until("the likers", () -> Panoramas.rows(list) > 0);
		// In this mode the count line is the number of rows loaded plus the postfix, not a
		// loveCount.
		assertEquals(Panoramas.rows(list) + likes.getString(R.string.detail_view_like_title_postfix),
				Panoramas.text(likes, R.id.detail_like_list_count_tv));
		String first = ((User360LoveUser) Panoramas.row(list, 0)).userId;
		Loop.until("the rows are shown", () -> list.findViewWithTag(first) != null);
		// The head tagged with the userId sits directly in the row, so its parent holds the fan
		// button.
		View row = (View) list.findViewWithTag(first).getParent();
		assertEquals(View.GONE, row.findViewById(R.id.detail_like_item_fan).getVisibility());

		DetailLikeActivity none = Robolectric.buildActivity(DetailLikeActivity.class, new Intent(Loop.app(), DetailLikeActivity.class)).setup().get();
		assertEquals(none.getString(R.string.detail_data_missing), Panoramas.toast());
		assertFalse(likes.isFinishing());
	}
}
