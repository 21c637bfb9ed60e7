/*
 * Base for activities whose layout contains the shared title bar. After setContentView, a subclass
 * calls initTitleBar to set the title and wire the back button. That button finishes the screen
 * through backBtClick, which subclasses can override. Calling initTitleBar before the layout is
 * set gives a NullPointerException on title_text.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renralin.visiospace.R;

/**
 * Base of the screens whose layout includes the title bar (layout title). initTitleBar is called
 * after setContentView; it fills title_text and wires title_back_bt.
 */
public class BaseTitleActivity extends Activity {

	protected void initTitleBar(int strRes) {
		// Resolves the string resource and goes through the String overload.
		initTitleBar(getString(strRes));
	}

	protected void initTitleBar(String title) {
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
		findViewById(R.id.title_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A screen that is a click listener itself gets the tap first (the search screens
				// handle title_back_bt there); backBtClick runs unless that already finished it.
				if (BaseTitleActivity.this instanceof View.OnClickListener) {
					((View.OnClickListener) BaseTitleActivity.this).onClick(view);
				}
				// Skipped when the activity's own onClick already called finish, so finish is not
				// repeated.
				if (!isFinishing()) {
					backBtClick(view);
				}
			}
		});
	}

	protected void backBtClick(View view) {
		// Default back action; override to do something before leaving, or instead of leaving.
		finish();
	}
}
