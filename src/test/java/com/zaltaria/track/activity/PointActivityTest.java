/*
 * Checks the gugong point list: which screen a tapped point opens, and how the search box filters
 * the list. setUp waits until the list has an adapter, which is set once the points are read.
 * search types into editText1 and collects the names the list then shows, and tap clicks a row
 * through a freshly built row view.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evlato.bean.PointBean;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;

@RunWith(RobolectricTestRunner.class)
public class PointActivityTest {
	/**
	 * a and list are replaced together by open, which the last test calls a second time.
	 */
	private PointActivity a;
	private ListView list;

	/** The list as SpotActivity opens it for a tour entered from CityListActivity. */
	@Before
	public void setUp() throws Exception {
		Loop.start();
		Tours.open("gugong");
		open();
		Loop.until("the points", () -> list.getAdapter() != null);
	}

	private void open() {
		a = Robolectric.buildActivity(PointActivity.class, new Intent(Loop.app(), PointActivity.class)
				.putExtra("pathName", "gugong").putExtra("gaode", "passMedia")).setup().get();
		list = (ListView) a.findViewById(R.id.lvPoints);
	}

	private List<String> search(String query) {
		((EditText) a.findViewById(R.id.editText1)).setText(query);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) names.add(((PointBean) list.getItemAtPosition(i)).getPoint_name());
		return names;
	}

	private void tap(int position) {
		// The position counts rows as currently filtered, so tap(0) is not always the tour's first
		// point.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A point without a panorama opens its pictures, one with a panorama its panorama; a search that matches nothing lists nothing. */
	@Test
	public void opensThePointsFound() {
		assertEquals(3, list.getCount());
		assertEquals(0, search("长城").size());
		// Only 御花园 matches "御花", so tap(0) below opens it; it has no panorama and opens
		// PicViewActivity.
		assertEquals("[御花园]", search("御花").toString());
		tap(0);
		PicViewActivity pic = Loop.next(a, PicViewActivity.class);
		PointBean bean = (PointBean) pic.getIntent().getSerializableExtra("PointBean");
		assertEquals("gugong", bean.getPathName());
		assertEquals("yuhuayuan", bean.getPoint_scene());

		// An empty search restores all three points; row 0 is then 太和殿, which has a panorama.
		assertEquals(3, search("").size());
		tap(0);
		FullViewActivity full = Loop.next(a, FullViewActivity.class);
		assertEquals("太和殿", ((PointBean) full.getIntent().getSerializableExtra("PointBean")).getPoint_name());
	}

	/** The search matches a point's name or its pinyin, typed in either case. */
	@Test
	public void searchMatchesNameOrPinyin() {
		assertEquals("[乾清宫]", search("宫").toString());
		assertEquals("[太和殿]", search("TaiHe").toString());
		// All three pinyin names contain "an" (taihedian, qianqinggong, yuhuayuan); "TaiHe" shows
		// that case is ignored.
		assertEquals("[太和殿, 乾清宫, 御花园]", search("an").toString());
	}

	/** Typing while the points are still being read lists nothing yet; the points follow once read. */
	@Test
	public void searchBeforeThePointsAreRead() {
		List<Runnable> reading = new ArrayList<Runnable>();
		// AsyncTask work is queued in reading instead of run, which holds the reading of the
		// points back until it is run by hand.
		ShadowPausedAsyncTask.overrideExecutor(reading::add);
		open();
		// A search typed before the points are read finds nothing and must not fail.
		assertEquals(0, search("宫").size());
		// Running the first queued task reads the points, and the list fills with all three.
		reading.get(0).run();
		Loop.until("the points", () -> list.getCount() == 3);
	}
}
