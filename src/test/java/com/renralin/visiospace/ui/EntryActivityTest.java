/*
 * Launches EntryActivity with a launcher Intent and follows where it leads. A first launch stores
 * the server's version in shared_tour, shows the start ad and opens GuideActivity. After the
 * guide's enter button, a later launch opens MainActivity and records showed_entry_cover as "yes".
 * With the set-up task held on a paused executor, a tap shows the hint first, and MainActivity
 * opens only once that task runs.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.zaltaria.track.activity.GuideActivity;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	static EntryActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(EntryActivity.class, launcher).setup().get();
	}

	@Test
	public void firstLaunchStoresTheServerVersionShowsTheAdAndOpensTheGuide() {
		EntryActivity entry = launch();
		GuideActivity guide = Loop.next(entry, GuideActivity.class);
		assertNotNull(guide);
		// the server's version differs from the none stored, so it is stored
		assertEquals("1.2", entry.getSharedPreferences("shared_tour", Context.MODE_PRIVATE).getString("versionOver", ""));
		ImageView cover = (ImageView) entry.findViewById(R.id.entry_imageview);
		Loop.until("the start ad is shown", () -> cover.getDrawable() != null);
	}

	@Test
	public void laterLaunchScalesTheCoverAndOpensTheMainScreen() {
		GuideActivity guide = Loop.next(launch(), GuideActivity.class);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(3);
		// Page 3 is the last guide page, and btnEnter exists only once that page is built.
		Loop.until("the last guide page", () -> guide.findViewById(R.id.btnEnter) != null);
		guide.findViewById(R.id.btnEnter).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		EntryActivity entry = launch();
		// The first launch above went through the guide, so this launch counts as a later one.
		MainActivity main = Loop.next(entry, MainActivity.class);
		assertNotNull(main);
		assertEquals("yes", AppConfig.getInstance().getSharedPreferenctValue(EntryActivity.showed_entry_cover));
	}

	@Test
	public void aTapBeforeTheSetUpEndsShowsTheHintThenTheMainScreenOpensOnceItEnds() {
		// With isfirst stored as "true" before launch, this launch ends on MainActivity rather
		// than the guide.
		Loop.app().getSharedPreferences("shared_tour", Context.MODE_PRIVATE).edit().putString("isfirst", "true").commit();
		// a slow set-up: its background work waits until it is let run
		PausedExecutorService setUp = new PausedExecutorService();
		// Every AsyncTask started from here on queues on setUp instead of running, until runAll.
		ShadowPausedAsyncTask.overrideExecutor(setUp);
		EntryActivity entry = launch();
		entry.findViewById(R.id.entry_imageview).performClick();
		Loop.until("the hint shows", () -> entry.findViewById(R.id.entry_textview).getVisibility() == View.VISIBLE);
		// The hint must already show while the set-up is still queued.
		Loop.until("the set-up is under way", setUp::hasQueuedTasks);
		setUp.runAll();
		assertNotNull(Loop.next(entry, MainActivity.class));
	}
}
