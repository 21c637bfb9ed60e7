/*
 * A clickable tile in a waterfall layout that shows one province. setItemInfoAndStart binds the
 * child views to an AreaSort, sizes the tile to the column width while keeping the area's aspect
 * ratio, tells the waterfall the tile is loaded and queues a background image decode. The decode
 * runs as an AssetsCacheTask on the shared CacheExecutor and comes back through
 * ProvinceItemHandler to loadDrawableSuccess. reload and recycle let the waterfall clear the image
 * and set it again, and a click opens ProvinceActivity for this province.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.waterfall.IWaterFall;
import com.renralin.visiospace.ui.waterfall.IWaterFallItem;
import com.renralin.visiospace.ui.web.beans.AreaSort;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.zaltaria.async.AsyncCallable;
import com.zaltaria.async.CacheExecutor;

public class ProvinceItemView extends RelativeLayout implements IWaterFallItem, View.OnClickListener {
	protected IWaterFall water_fall_father;
	protected int column_index;
	protected int row_index;
	protected int item_width;
	protected int item_height;
	protected String province_key;
	protected AreaSort area;
	ImageView imageview;
	TextView tvLoveThis;
    TextView tvProvinceName;
	/**
	 * Created along with the view, so messages are handled on the thread that builds the view.
	 */
	protected ProvinceItemHandler province_handler = new ProvinceItemHandler(this);

	public ProvinceItemView(Context context) {
		super(context);
		init();
	}
	
	public ProvinceItemView(Context context, AttributeSet attrs) {
    	super(context, attrs);
		init();
	} 
	
	public ProvinceItemView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Every constructor ends here, so each tile is its own click listener.
	 */
	void init() {
		this.setOnClickListener(this);
	}
	
	@Override
	public int getColumnIndex() {
		return column_index;
	}

	@Override
	public void setColumnIndex(int column_index) {
		this.column_index = column_index;
	}

	@Override
	public int getRowIndex() {
		return row_index;
	}

	@Override
	public void setRowIndex(int row_index) {
		this.row_index = row_index;
	}

	@Override
	public int getItemWidth() {
		return this.item_width;
	}

	@Override
	public void setItemWidth(int item_width) {
		this.item_width = item_width;
	}

	@Override
	public int getItemHeight() {
		return this.item_height;
	}

	@Override
	public void setItemHeight(int item_height) {
		this.item_height = item_height;
	}

	public void setItemInfoAndStart(IWaterFall water_fall_father,
			int column_width, AreaSort area) {

		// Children are looked up here, not in the constructors; reload and recycle use imageview,
		// so they assume this method has already run.
		imageview = (ImageView)findViewById(R.id.imageview);
		tvLoveThis = (TextView)findViewById(R.id.tvLoveThis);
		tvProvinceName = (TextView)findViewById(R.id.tvProvinceName);

        this.area = area;
		
		this.setItemWidth(column_width);
		// Height keeps the area's aspect ratio: a 300x200 area in a 150 column gives 200*150/300 =
		// 100. Integer division truncates, and an area width of 0 throws ArithmeticException.
		int item_h = (area.height * column_width) / area.width;
		this.setItemHeight(item_h);
        
        // Null when the circle id is not in Provinces' table.
        this.province_key = Provinces.getProvinceKeyByAreaCircleId(area.circleId);
        tvProvinceName.setText(area.circleName);
        
        // The text already in the view, taken from the layout, serves as the format pattern that
        // area.total is filled into.
        tvLoveThis.setText(String.format(tvLoveThis.getText().toString(), area.total));
		
		this.setWaterFall(water_fall_father);
		
		// The computed width and height are applied as LinearLayout params.
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(getItemWidth(), getItemHeight());
		this.setLayoutParams(layout_params);

		// The waterfall is notified first, then the decode is queued with first_load true.
		water_fall_father.itemViewLoaded(this);
		startLoadImage(true);
	}

	public void refreshItemInfo(AreaSort area) {
		this.area = area;
		if (tvLoveThis != null) {
			// Shows the pano count with its postfix string, which differs from the total shown
			// during setup.
			tvLoveThis.setText(Integer.toString(area.panoCount) + this.getContext().getString(R.string.pano_count_postfix));
		}
	}
	
	@Override
	public void setWaterFall(IWaterFall waterfall_father) {
		this.water_fall_father = waterfall_father;
	}

	public void loadDrawableSuccess(Bitmap d, boolean first_load) {
		imageview.setImageBitmap(d);
	}

	private void startLoadImage(boolean first_load) {
		// The handler is passed along so the task's result message comes back to this view.
		AssetsCacheTask assets_task = new AssetsCacheTask(this.getContext(), this.province_key, first_load, province_handler);	
		CacheExecutor executor = CacheExecutor.getInstance();
		// With no executor instance, no image is loaded.
		if (executor != null) {
			executor.pushTask(assets_task);
		}
	}

	@Override
	public void reload() {
		// Tries the in-memory cache by province key first; only a cache miss queues a new decode,
		// flagged as not the first load.
		BitmapCache cache = BitmapCache.getInstance();
		Bitmap d = cache.getCacheBitmap(this.province_key);
		if (d != null) {
			imageview.setImageBitmap(d);
		} else {
			startLoadImage(false);
		}
	}

	@Override
	public void recycle() {
		// Clears the image; reload sets it again from the cache or from a new decode.
		imageview.setImageDrawable(null);
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this.getContext(), ProvinceActivity.class);
		// ProvinceActivity parses this back as JSON, so toString must produce the form the
		// AreaSort constructor reads.
		intent.putExtra(ProvinceActivity.Bundle_Data_Area_Sort_Key, area.toString());
		intent.putExtra(ProvinceActivity.Bundle_Data_Circle_String_Key, province_key);
		// The cast throws unless the view's context is an Activity.
		Activity activity = (Activity)this.getContext();
		activity.startActivity(intent);
	}
	
	/**
	 * Decodes the province image as a queued task; the outMsg it fills is what ProvinceItemHandler
	 * reads, with obj holding the Bitmap and arg1 the first-load flag.
	 */
	static class AssetsCacheTask extends AsyncCallable {
		String area_key;
		boolean isFirstLoad;
		Context context;
		public AssetsCacheTask(Context context, String area_key, boolean first_load, Handler handler) {
			super(handler);
			this.area_key = area_key;
			this.isFirstLoad = first_load;
			this.context = context;
		}

		@Override
		public void doCall(Message outMsg) throws Exception {
			// Null when no drawable matches the key, and the handler ignores null.
			outMsg.obj = Provinces.getProvinceDisplayImage(context, area_key);
			outMsg.arg1 = isFirstLoad ? 1 : 0;
		}
		
	}

}
