/*
 * Inflates all four pages once in onCreate; the ViewPager adapter adds and removes those same
 * views as pages scroll in and out. The last page's btnEnter saves the seen flag, starts
 * MainActivity and finishes the guide.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;

/**
 * First-run guide: four pages; the last page's button marks the guide as seen and opens the main
 * screen.
 */
public class GuideActivity extends Activity {
	private static final int[] PAGES = { R.layout.pager_1, R.layout.pager_2, R.layout.pager_3, R.layout.pager_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		final View[] views = new View[PAGES.length];
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated with no parent; the pager gives each page its layout params when it adds
			// it.
			views[i] = inflater.inflate(PAGES[i], null);
		}
		views[PAGES.length - 1].findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EntryActivity shows the guide until this is saved
				getSharedPreferences("shared_tour", Context.MODE_PRIVATE).edit().putString("isfirst", "true").commit();
				// The commit just above writes synchronously, so the flag is saved before
				// MainActivity starts.
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finished so that going back from the main screen doesn't return to the guide.
				finish();
			}
		});
		((ViewPager) findViewById(R.id.guidePages)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the page lets instantiateItem add the same view again later; a view
				// that already has a parent can't be added to another.
				container.removeView((View) object);
			}
		});
	}
}
