/*
 * Tests FSSearchActivity, opened from the VR tab while scenes are selected. The tests search that
 * category once with the keyboard's search action and once with the search button, and check the
 * result rows and the back button. The list helpers are shared from VREyeMarketTest.
 */
package com.renralin.visiospace.vrmarket;

import static com.renralin.visiospace.vrmarket.VREyeMarketTest.ids;
import static com.renralin.visiospace.vrmarket.VREyeMarketTest.openVrTab;
import static com.renralin.visiospace.vrmarket.VREyeMarketTest.row;
import static com.renralin.visiospace.vrmarket.VREyeMarketTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FSSearchActivityTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	@Test
	public void searchesTheCurrentTabsCategoryFromTheKeyboardOrTheButton() {
		MainActivity main = openVrTab();
		// The search screen takes its category from the tab selected when it opens, so scenes is
		// chosen before the search button is pressed.
		main.findViewById(R.id.textView_scenes).performClick();
		main.findViewById(R.id.home_search).performClick();
		FSSearchActivity search = Loop.next(main, FSSearchActivity.class);
		View list = search.findViewById(R.id.search_result_list);

		EditText keyword = (EditText) search.findViewById(R.id.search_edittext);
		keyword.setText("西湖");
		// Calling onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key without
		// a soft keyboard.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Loop.until("the scenes of 西湖", () -> rows(list).getCount() == 1);
		View row = row(list, "s1");
		assertEquals("西湖场景", ((TextView) row.findViewById(R.id.textView_title)).getText().toString());
		// A visible download button shows the matched scene is not yet on the device.
		assertEquals(View.VISIBLE, row.findViewById(R.id.vr_bt_download).getVisibility());

		keyword.setText("游览");
		search.findViewById(R.id.search_search_bt).performClick();
		// 游览 matches scene introductions rather than titles here, and the results come newest
		// first, s12 then s11.
		Loop.until("the scenes whose introduction has 游览", () -> rows(list).getCount() == 12);
		assertTrue(ids(list).startsWith("s12,s11"));

		search.findViewById(R.id.title_back_bt).performClick();
		assertTrue(search.isFinishing());
	}
}
