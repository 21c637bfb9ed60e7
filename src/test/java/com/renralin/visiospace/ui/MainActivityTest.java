/*
 * Drives MainActivity from Loop.launch() through its tabs and side bar, checking each Intent it
 * starts with started(). The scenic tab lays province cells in two columns by panorama count, and
 * the feature tab fills a 24-cell classify grid. The tour tab pages tours by province, refreshes
 * on a pull, reloads for a searched province and runs the pay flow. One test swaps a server
 * handler through StandInServer.op and puts it back in finally.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.vrmarket.FSSearchActivity;
import com.unicom.woopenoneway.PayActivity;
import com.zaltaria.adapter.MyGridViewAdapter;
import com.zaltaria.beans.PayBean;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.track.activity.CityListActivity;

import standin.PanoGuideApi;
import standin.StandInServer;
import com.zaltaria.track.activity.TourSearchActivity;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	static MainActivity open() {
		return Loop.launch();
	}

	static Intent started(Activity from, Class<?> expected) {
		// Consumes the start, so a second call sees the next one; if nothing started, i is null
		// and getComponent throws a NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void sidebarOpensAndFollowAndHomepageAskForABindFirst() {
		MainActivity main = open();
		main.findViewById(R.id.home_sidebar).performClick();
		// sidebar_showing is static, so it is read from the class rather than from the screen.
		Loop.until("the sidebar opens", () -> MainActivity.sidebar_showing && main.sidebar_layout.getVisibility() == View.VISIBLE);

		ListView rows = main.sidebar_listview;
		// Row 0 only closes the side bar.
		rows.performItemClick(null, 0, 0);
		Loop.until("the sidebar closes", () -> !MainActivity.sidebar_showing && main.sidebar_layout.getVisibility() == View.INVISIBLE);
		main.findViewById(R.id.home_sidebar).performClick();
		Loop.until("the sidebar opens again", () -> MainActivity.sidebar_showing);
		// Before any bind, row 1 starts nothing and shows the bind dialog.
		rows.performItemClick(null, 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Panoramas.bindInDialog();
		rows.performItemClick(null, 1, 1);
		started(main, FollowActivity.class);
		// Row 2 opens the bound user's own homepage.
		rows.performItemClick(null, 2, 2);
		assertEquals(AppConfig.getInstance().getUserId(), started(main, HomepageActivity.class).getStringExtra("homepage_user_id"));
	}

	@Test
	public void scenicWaterfallPutsTheMostPanoramasFirstAndACellOpensItsProvince() {
		// the stand-in answers its regions in circle-id order, so the order shown is the app's own
		MainActivity main = open();
		ViewGroup container = (ViewGroup) main.water_fall_view.findViewById(R.id.waterfall_container);
		// A cell in the first column shows the regions have been laid out.
		Loop.until("the regions load", () -> ((ViewGroup) container.getChildAt(0)).getChildCount() > 0);
		List<List<ProvinceItemView>> columns = new ArrayList<List<ProvinceItemView>>();
		for (int c = 0; c < container.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) container.getChildAt(c);
			List<ProvinceItemView> cells = new ArrayList<ProvinceItemView>();
			for (int i = 0; i < column.getChildCount(); i++) cells.add((ProvinceItemView) column.getChildAt(i));
			columns.add(cells);
		}
		ProvinceItemView first = columns.get(0).get(0);
		for (List<ProvinceItemView> cells : columns)
			for (int i = 0; i < cells.size(); i++) {
				// Each column falls or stays level by panoCount, and no cell exceeds the first
				// column's top cell; e.g. a column of 30, 12, 12 passes under a top of 30.
				assertTrue(cells.get(i).area.panoCount <= first.area.panoCount);
				if (i > 0) assertTrue(cells.get(i).area.panoCount <= cells.get(i - 1).area.panoCount);
			}
		assertEquals(2, columns.size());

		Loop.until("the cell's province image", () -> first.imageview.getDrawable() != null);
		assertEquals(first.area.circleName, first.tvProvinceName.getText().toString());
		first.performClick();
		Intent province = started(main, ProvinceActivity.class);
		// The province extra is the key Provinces derives from the cell's circleId, not the shown
		// name.
		assertEquals(Provinces.getProvinceKeyByAreaCircleId(first.area.circleId),
				province.getStringExtra(ProvinceActivity.Bundle_Data_Circle_String_Key));
	}

	@Test
	public void vrTabShowsTheMarketInPlaceOfTheOtherTabs() {
		MainActivity main = open();
		main.findViewById(R.id.tab_tour_eyelist).performClick();
		assertEquals(main.getString(R.string.sidebar_tour_eyelist), main.tvMainTitle.getText().toString());
		// The eye tab's icon switches to its pressed drawable, checked by the resource it was
		// created from.
		assertEquals(R.drawable.bottom_tab2_eye_pressed, shadowOf(main.tab_tour_eyelist.getDrawable()).getCreatedFromResId());
		// The market replaces the waterfall rather than sitting beside it, and the scenic tab
		// brings the waterfall back.
		assertTrue(main.findViewById(R.id.textView_videos).isShown());
		assertFalse(main.water_fall_view.isShown());
		main.findViewById(R.id.tab_scenic_list).performClick();
		assertFalse(main.findViewById(R.id.textView_videos).isShown());
		assertTrue(main.water_fall_view.isShown());
	}

	@Test
	public void featureGridShowsOnceTheClassifiesLoadKeepsThemWhenALaterListFailsAndOpensTheHotListOrAClassify() {
		// the day-comment list answers 404 only after the others have loaded
		CountDownLatch othersLoaded = new CountDownLatch(1);
		// Replaces the feature_day_comment handler and keeps the returned earlier one in
		// dayComment; the new handler returns null only after the latch opens.
		StandInServer.Op dayComment = StandInServer.op("app.panotour.example", "feature_day_comment", r -> {
			othersLoaded.await();
			return null;
		});
		try {
			MainActivity main = open();
			main.findViewById(R.id.tab_feature_grid).performClick();
			assertEquals(main.getString(R.string.sidebar_sort), main.tvMainTitle.getText().toString());
			MainFeatureGridAdapter grid = main.featureGridAdapter;
			// 24 cells plus a classify id at cell 1 mark the classify lists as loaded, before the
			// day-comment answer is let through.
			Loop.until("the classify lists load", () -> grid.getCount() == 24 && grid.getItemClassifyId(1) != null);
			othersLoaded.countDown();
			// The failing list shows net_operate_not_done, while the grid keeps its 24 cells.
			Loop.until("the failed list's warning", () -> main.getString(R.string.net_operate_not_done).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(24, grid.getCount());
			main.featureGrid.performItemClick(null, 0, 0);
			// Cell 0 is the hot list; cell 1 is the first classify, with id "1".
			assertTrue(started(main, ClassifyListActivity.class).getBooleanExtra("show_hot_list", false));
			main.featureGrid.performItemClick(null, 1, 1);
			Intent museum = started(main, ClassifyListActivity.class);
			assertEquals("1", museum.getStringExtra("classify_id"));
			assertEquals("博物馆", museum.getStringExtra("classify_name"));
		} finally {
			// Counting down again frees a handler still blocked if the test failed before the
			// first countDown; a latch already at zero ignores the call.
			othersLoaded.countDown();
			// Puts the earlier handler back so later tests in this JVM see its answers.
			StandInServer.op("app.panotour.example", "feature_day_comment", dayComment);
		}
	}

	static void drag(View v, float fromY, float toY) {
		// Sends a down, five moves 20 ms apart at evenly spaced y, then an up at 120 ms. For
		// example, 600 to 100 moves through 500, 400, 300, 200 and 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	static List<String> titles(MyGridViewAdapter tours) {
		List<String> out = new ArrayList<String>();
		// Every item is cast to PayBean; any other type throws ClassCastException.
		for (int i = 0; i < tours.getCount(); i++) out.add(((PayBean) tours.getItem(i)).title);
		return out;
	}

	static View row(ListView list, String title) {
		// Only rows currently laid out are searched, so the wanted row must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView subject = (TextView) list.getChildAt(i).findViewById(R.id.subject);
			if (subject != null && title.equals(subject.getText().toString())) return list.getChildAt(i);
		}
		// Naming the title makes a missing row easy to spot in the failure message.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void tourListPagesByProvinceRefreshesAndReloadsWithTheSearchedProvince() {
		MainActivity main = open();
		// the location stand-in's province reaches the screen through LocationAMap
		Loop.until("the location's province", () -> "浙江省".equals(ReflectionHelpers.getField(main, "provinceId")));
		main.findViewById(R.id.tab_tour_server).performClick();
		assertEquals(View.VISIBLE, main.home_tour_search.getVisibility());
		XListView list = main.mPullRefreshListView;
		MyGridViewAdapter tours = main.myGridViewAdapter;
		// More than two children makes sure rows are laid out, not merely counted by the adapter.
		Loop.until("the first province's tours", () -> tours.getCount() == 1 && list.getChildCount() > 2);
		assertEquals(Arrays.asList("颐和园"), titles(tours));

		// An upward drag to the end loads the next province's tours and appends them after the
		// first, so one tour becomes three.
		drag(list, 600, 100);
		Loop.until("the next province's tours", () -> tours.getCount() == 3);
		assertEquals(Arrays.asList("颐和园", "乌镇", "千岛湖"), titles(tours));

		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		drag(list, 100, 700);
		// A downward drag this long starts the refresh, and the header spinner shows it at once.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The refresh returns to the first province's single tour.
		Loop.until("the list reloads and the spinner stops", () -> tours.getCount() == 1 && spinner.getVisibility() != View.VISIBLE);

		main.findViewById(R.id.home_tour_search).performClick();
		Intent search = started(main, TourSearchActivity.class);
		TourSearchActivity provinces = Robolectric.buildActivity(TourSearchActivity.class, search).setup().get();
		ListView names = (ListView) provinces.findViewById(R.id.myListView);
		// Items are strings; clicking the matching one sets the search screen's result.
		for (int i = 0; i < names.getCount(); i++)
			if ("浙江:14".equals(names.getItemAtPosition(i))) names.performItemClick(null, i, i);
		// The result is handed back explicitly, since no activity stack links the two screens
		// built here.
		shadowOf(main).receiveResult(search, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
		Loop.until("the searched province's tours", () -> titles(tours).equals(Arrays.asList("乌镇", "千岛湖")));
	}

	@Test
	public void anUnpaidTourStartsThePayScreenAndStaysUnpaidWhenItAnswersUnpaid() {
		// The same device id is later passed to PanoGuideApi.setPaid, so it is set before the
		// screen opens.
		shadowOf((TelephonyManager) Loop.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		MainActivity main = open();
		main.findViewById(R.id.tab_tour_server).performClick();
		XListView list = main.mPullRefreshListView;
		Loop.until("the tours", () -> main.myGridViewAdapter.getCount() == 1 && list.getChildCount() > 2);
		View yiheyuan = row(list, "颐和园");
		Intent answer = pay(main, yiheyuan);
		// An unpaid answer shows its errorstr as the toast and leaves pay_state "0" with the price
		// still shown.
		assertEquals(answer.getStringExtra("errorstr"), ShadowToast.getTextOfLatestToast());
		assertEquals("0", main.myGridViewAdapter.data.pay_state);
		assertEquals("￥6", ((TextView) yiheyuan.findViewById(R.id.price)).getText().toString());

		// a paid answer whose signature the embedded key does not verify leaves it unpaid too
		PayActivity.answerForTest(0, "{\"orderId\":\"1\"}", "bm90IGEgc2lnbmF0dXJl", null);
		pay(main, yiheyuan);
		// The failed check shows the failure toast, and the row keeps its price.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("￥6", ((TextView) yiheyuan.findViewById(R.id.price)).getText().toString());

		// once the server holds the tour as paid for this device (a test's own call), its row opens the tour
		PanoGuideApi.setPaid("861234567890123", "yiheyuan");
		drag(list, 100, 700);
		// the pull refreshes only: the footer loads no page beside it (its answer would race the refresh's)
		assertEquals(View.INVISIBLE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// pay_state "1" on the first item, with rows laid out, marks the reload as done; the paid
		// row then shows the bought label.
		Loop.until("the list reloads", () -> main.myGridViewAdapter.getCount() > 0
				&& "1".equals(((PayBean) main.myGridViewAdapter.getItem(0)).pay_state) && list.getChildCount() > 2);
		View paid = row(list, "颐和园");
		assertEquals("已购买", ((TextView) paid.findViewById(R.id.price)).getText().toString());
		paid.performClick();
		// A paid row opens CityListActivity with the tour and its zip download URL instead of the
		// pay dialog.
		TourPanoBean tour = (TourPanoBean) started(main, CityListActivity.class).getSerializableExtra("TourPanoBean");
		assertEquals("http://app.panoguide.example/tours/zip/yiheyuan/yiheyuan.zip", tour.downloadUrl);
	}

	/** Taps the row, chooses Unicom pay and hands the pay screen's answer back to the main screen. */
	static Intent pay(MainActivity main, View row) {
		// Tapping an unpaid row opens the pay choice dialog, and its button starts PayActivity for
		// the row's product.
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUnicomPay).performClick();
		Intent order = started(main, PayActivity.class);
		assertEquals("颐和园", order.getStringExtra("productName"));
		// The pay screen's result is read right after setup; no further step is needed to produce
		// it.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, order).setup().get();
		Intent answer = shadowOf(pay).getResultIntent();
		shadowOf(main).receiveResult(order, shadowOf(pay).getResultCode(), answer);
		return answer;
	}

	@Test
	public void topBarSearchesByTabAndOpensThe360List() {
		MainActivity main = open();
		main.findViewById(R.id.home_search).performClick();
		started(main, SearchActivity.class);
		main.findViewById(R.id.home_360_list).performClick();
		started(main, UserTakenActivity.class);
		main.findViewById(R.id.tab_tour_eyelist).performClick();
		main.findViewById(R.id.home_search).performClick();
		// On the eye tab, search opens FSSearchActivity with the market's current category under
		// KEY_CAT.
		assertEquals(main.mVREyeMarket.getCurCategory().toString(),
				started(main, FSSearchActivity.class).getStringExtra(FSSearchActivity.KEY_CAT));
	}
}
