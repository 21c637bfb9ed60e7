/*
 * Static helpers for the panorama screen tests, run through Loop and Robolectric. appInit returns
 * the launched MainActivity for tests to drive. pullDown feeds a hand-built touch gesture to an
 * XListView and then watches only the header's hint text to see whether a refresh started and when
 * it ended. rows and row let callers count and index data rows from 0, skipping any header views
 * the list adds.
 */
package com.renralin.visiospace.ui;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.PanoBean;

/** What the panorama screens' tests share: the app's set-up, the detail Intent, binding and a pull on a list. */
public final class Panoramas {
	private Panoramas() {
	}

	/**
	 * The stand-in server, then the launch: EntryActivity's applicationInit makes the caches and
	 * AppConfig, and MainActivity (whose screens open these) sets up the VR market.
	 */
	public static MainActivity appInit() {
		Loop.start();
		return Loop.launch();
	}

	/** The detail screen's Intent as the lists build it. */
	public static Intent detailIntent(PanoBean bean) {
		// The extra carries the bean's raw origin_json text, so DetailActivity parses the same
		// JSON the list received instead of a rebuilt copy.
		return new Intent(Loop.app(), DetailActivity.class).putExtra(DetailActivity.BundlePanoStringKey, bean.origin_json);
	}

	/** Picks Sina in the bind dialog shown last: the stand-in signs in at once and the server binds the account. */
	public static void bindInDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits on AppConfig's bound flag, not on the dialog closing, because the click only
		// begins the sign-in and the bind completes later.
		Loop.until("the account is bound", () -> AppConfig.getInstance().hasWeiboAccountBinded());
	}

	/** A finger pulls the list down from its top and lets go; returns once the refresh it started has ended. */
	public static void pullDown(XListView list) {
		// The header hint is the only signal this helper reads: it shows the loading string for as
		// long as the refresh runs.
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// Every event shares one down time t, which ties them into a single gesture.
		long t = SystemClock.uptimeMillis();
		// The press lands at y=10, near the list's top, which a pull-down needs; x stays at 50
		// throughout.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves in 30px steps from y=40 to y=640, which is (640-40)/30+1 = 21 moves, so the header
		// is dragged a long way in many small steps.
		for (int y = 40; y <= 640; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		// The release comes at the last move's y, so the list sees no extra movement before the
		// up.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 640, 0));
		String loading = list.getContext().getString(R.string.xlistview_header_hint_loading);
		// Checked at once after the release: if the hint is not already the loading text, the
		// gesture started nothing, and the test fails now rather than waiting for a refresh that
		// never comes.
		if (!loading.contentEquals(hint.getText()))
			throw new AssertionError("the pull started no refresh");
		// The refresh counts as ended as soon as the hint shows any text other than loading.
		Loop.until("the refresh ends", () -> !loading.contentEquals(hint.getText()));
	}

	public static String text(Activity a, int id) {
		// Throws ClassCastException if the view with that id is not a TextView, and
		// NullPointerException if the activity has no such view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's rows, its header and footer views left out. */
	public static int rows(ListView list) {
		// Example: an adapter count of 12 with one header and one footer gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static Object row(ListView list, int i) {
		// i counts data rows from 0, and the header count is added to reach the adapter position,
		// so row(list, 0) with one header reads adapter item 1.
		return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
