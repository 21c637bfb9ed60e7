/*
 * Lists the tours found under MyConstants.RES in the downloads screen, along with storage sizes
 * from a faked external card. setUp clears RES, unpacks gugong and xihu, and adds two folders that
 * must not count as tours, so the grid shows exactly two. The test then opens a tour, removes its
 * config and tries again, and deletes a tour in remove mode. After each step it reads the grid,
 * the dialogs and the next started activity.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.zaltaria.beans.DownloadTourBean;
import com.zaltaria.utils.MyConstants;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadTourActivityTest {
	@Before
	public void setUp() throws Exception {
		Loop.start();
		// a card of 1000 blocks, 250 of them free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With ShadowStatFs's 4096-byte blocks, 1000 blocks are 4,096,000 bytes, shown as 3.9MB,
		// and 250 free blocks are 1,024,000 bytes, shown as 1000KB; 750 used of 1000 gives the
		// bar's 75.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		// RES is emptied whole, so only the folders made here are listed.
		Tours.delete(new File(MyConstants.RES));
		Tours.open("gugong");
		Tours.open("xihu");
		// not tours: a download that has not been unpacked, and a folder without view_config.json
		new File(MyConstants.RES + "lingyin.zip").createNewFile();
		new File(MyConstants.RES + "lingyin/view_icons").mkdirs();
	}

	/** Nothing starts the screen: from its Intent it shows the card's sizes and the tours unpacked, opens one by its map_into, and removes one in remove mode. */
	@Test
	public void listsOpensAndRemovesTheDownloadedTours() {
		MyDownloadTourActivity a = Robolectric.buildActivity(MyDownloadTourActivity.class, new Intent(Loop.app(), MyDownloadTourActivity.class)).setup().get();
		assertEquals("总共3.9MB", ((TextView) a.findViewById(R.id.tvAllSize)).getText().toString());
		assertEquals("可用1000KB", ((TextView) a.findViewById(R.id.tvHaveSize)).getText().toString());
		assertEquals(75, ((ProgressBar) a.findViewById(R.id.pbSize)).getProgress());
		GridView grid = (GridView) a.findViewById(R.id.gridDownloadTour);
		Loop.until("the tours", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getCount());
		assertEquals("故宫", ((DownloadTourBean) grid.getItemAtPosition(0)).name);
		assertEquals("西湖", ((DownloadTourBean) grid.getItemAtPosition(1)).name);

		// Position 1 is 西湖, whose first screen is GaoDeActivity.
		grid.performItemClick(null, 1, 1);
		assertEquals("xihu", Loop.next(a, GaoDeActivity.class).getIntent().getStringExtra("pathName"));
		// a tour whose view_config.json went after the grid was built opens nothing
		new File(MyConstants.RES + "xihu/view_config.json").delete();
		grid.performItemClick(null, 1, 1);
		// The click shows a wait dialog; when it closes with no activity started, the tour without
		// view_config.json has opened nothing.
		Loop.until("the wait", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A long click enters remove mode, shown by btnOk; in that mode a click on an item starts
		// nothing.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnOk).getVisibility());
		grid.performItemClick(null, 0, 0);
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// getView builds a fresh view for row 0; its remove button deletes the gugong folder and
		// drops it from the grid.
		View item = grid.getAdapter().getView(0, null, grid);
		item.findViewById(R.id.btnRemove).performClick();
		assertFalse(new File(MyConstants.RES + "gugong").exists());
		assertEquals(1, grid.getCount());
		// btnOk leaves remove mode and hides itself.
		a.findViewById(R.id.btnOk).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.btnOk).getVisibility());
	}
}
