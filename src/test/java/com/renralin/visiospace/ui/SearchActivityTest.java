/*
 * One Robolectric test of the search screen opened from the main screen. The search button with an
 * empty field toasts a warning. A keyword sent through the keyboard's search action fills the
 * result list, and a tap on its first row opens DetailActivity with that row's title. A keyword
 * with no match then toasts, empties the list and shows the empty view.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.PanoBean;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Test
	public void warnsOnAnEmptyOrUnknownKeywordAndOpensAFoundPanosDetail() {
		MainActivity main = Panoramas.appInit();
		main.findViewById(R.id.home_search).performClick();
		SearchActivity search = Loop.next(main, SearchActivity.class);
		// Nothing has been typed yet, so this click takes the empty-keyword path.
		search.findViewById(R.id.search_search_bt).performClick();
		assertEquals(search.getString(R.string.search_keyword_empty), Panoramas.toast());

		EditText key = (EditText) search.findViewById(R.id.search_edittext);
		key.setText("寺");
		// Submits through the editor action rather than the button, so the keyboard's search path
		// is covered as well.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(R.id.search_result_list);
		// Results arrive asynchronously, so the test polls until at least one data row exists.
		Loop.until("the results", () -> Panoramas.rows(list) > 0);
		PanoBean found = (PanoBean) Panoramas.row(list, 0);
		// A match can be in the title, the description or the address, so the three are joined
		// before the check.
		assertTrue((found.title + found.description + found.address).contains("寺"));
		Loop.until("the rows are shown", () -> list.findViewWithTag(0) != null);
		People.tap(list.findViewWithTag(0));
		DetailActivity detail = Loop.next(search, DetailActivity.class);
		assertEquals(found.title, Panoramas.text(detail, R.id.title_text));

		key.setText("没有这个地方");
		search.findViewById(R.id.search_search_bt).performClick();
		// Polls on the toast, since the empty search also completes asynchronously; after that,
		// the earlier rows must be gone.
		Loop.until("no result", () -> search.getString(R.string.search_no_result).equals(Panoramas.toast()));
		assertEquals(0, Panoramas.rows(list));
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
	}
}
