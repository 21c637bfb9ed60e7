/*
 * Checks that tapping the top preview on DetailActivity opens WebActivity, which shows the bean's
 * title and loads the panorama page URL built from its publishPanoId, and that the back button
 * finishes it.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	@Test
	public void aTapOnTheDetailPreviewShowsThePanoPageUnderItsTitle() {
		Panoramas.appInit();
		// The first hot-list bean supplies both the detail Intent and the expected title and URL.
		PanoBean bean = NetApiHelper.doHotlistOp("").get(0);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, Panoramas.detailIntent(bean)).setup().get();
		People.tap(detail.findViewById(R.id.detail_main_top_view));
		WebActivity web = Loop.next(detail, WebActivity.class);

		assertEquals(bean.title, Panoramas.text(web, R.id.title_text));
		WebView page = (WebView) web.findViewById(R.id.webview);
		// getLastLoadedUrl records only the most recent load, so this confirms the page URL was
		// the final one loaded.
		assertEquals(NetApiHelper.getPanoShowUrl(bean.publishPanoId), shadowOf(page).getLastLoadedUrl());
		web.findViewById(R.id.title_back_bt).performClick();
		assertTrue(web.isFinishing());
	}
}
