/*
 * Search screen for a single market category. It reads the category name from the launching
 * intent, builds the matching pull-to-refresh list inside search_result_list, and passes the typed
 * keyword to that list's SearchToList when the keyboard's search action or the search button
 * fires. The screen also reports resume and pause to Umeng analytics.
 */
package com.renralin.visiospace.vrmarket;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * VR Market search
 */
public class FSSearchActivity extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * The extra must hold the exact name of a CategoryType constant. valueOf throws
	 * NullPointerException when the extra is absent and IllegalArgumentException when the name is
	 * unknown.
	 */
	public static String KEY_CAT = "KEY_CAT";
	EditText search_text;
	ImageView search_bt;
	
	VREyeMarket.CategoryType mCategoryType;	
	/**
	 * At most one of these three lists is created, the one that matches mCategoryType.
	 */
	private PToRefreshListViewPhoto		mPToRListViewImage;
	private PToRefreshListViewScene		mPToRListViewScene;
	private PToRefreshListViewVideo		mPToRListViewVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vr_search_layout);
		initTitleBar(R.string.search_title);

		mCategoryType = VREyeMarket.CategoryType.valueOf(getIntent().getStringExtra(KEY_CAT));
		
		search_text = (EditText) this.findViewById(R.id.search_edittext);
		search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {				
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed. Any other action returns false, so the
				// editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					gotoSearch(v.getText().toString());
					//deal with soft keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// This toggles the soft keyboard, which is normally open while a query is
					// typed, so the toggle usually closes it.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);		
					
					handled = true;
				}
				return handled;
			}
		});
	    
    	View cont = findViewById(R.id.search_result_list);
    	// A category other than these three creates no list, and gotoSearch then does nothing.
    	if(VREyeMarket.CategoryType.CT_IMAGE == mCategoryType){
    		mPToRListViewImage = new PToRefreshListViewPhoto(this, cont, VREyeMarket.REFRESHMODE.RM_MANUAL);
    	}else if(VREyeMarket.CategoryType.CT_SCENE == mCategoryType){
    		mPToRListViewScene = new PToRefreshListViewScene(this, cont, VREyeMarket.REFRESHMODE.RM_MANUAL);
    	}else if(VREyeMarket.CategoryType.CT_VIDEO == mCategoryType){
    		mPToRListViewVideo = new PToRefreshListViewVideo(this, cont, VREyeMarket.REFRESHMODE.RM_MANUAL);
    	}    	
    	
		search_bt = (ImageView) findViewById(R.id.search_search_bt);
		search_bt.setOnClickListener(this);
	}

	/**
	 * Uses the same category test as onCreate, so it only calls the list that was created. The
	 * keyword is passed as typed, even when empty.
	 */
	private void gotoSearch(String keyword) {
		if(VREyeMarket.CategoryType.CT_IMAGE == mCategoryType){
			mPToRListViewImage.SearchToList(keyword);
    	}else if(VREyeMarket.CategoryType.CT_SCENE == mCategoryType){
    		mPToRListViewScene.SearchToList(keyword);
    	}else if(VREyeMarket.CategoryType.CT_VIDEO == mCategoryType){
    		mPToRListViewVideo.SearchToList(keyword);
    	}    		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_back_bt) {
			onBackPressed();
		} else if(v.getId() == R.id.search_search_bt) {
			gotoSearch(search_text.getText().toString());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the analytics session covers only the time this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
