/*
 * Lists the panoramas of one province as timeline rows. An AsyncTask fetches the list for the
 * province and the configured user id, stores it on the UI thread, refreshes the list and notifies
 * an optional listener; refreshData starts one fetch at a time. getView fills each recycled row
 * with a 1-based index, the name, the counts on a MaskImageView and a download button that opens
 * CityListActivity with the panorama's tour data, then passes the image to the base class helpers
 * for its preview picture.
 */
package com.renralin.visiospace.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.AppConfig;
import com.renralin.visiospace.ui.PreviewListAdapter;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.track.activity.CityListActivity;

import java.util.List;

public class TimelineAdapter extends PreviewListAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	List<PanoBean> list;
	private String mProvinceName;
	private Bitmap loadingBitmap;
	private TimeLoadTask loadTask;
	OnDataLoadedListener listener;
	View.OnClickListener click;
	
	public interface OnDataLoadedListener{
		public void onListDataLoaded();
	}
	
	public void setOnDataLoadedListener(OnDataLoadedListener listener){
		this.listener = listener;
	}
	
	/**
	 * Starts the first fetch immediately, so the listener should be set soon after construction to
	 * see that load complete.
	 */
	public TimelineAdapter(Context context, int pano_id_min, String province_name) {
		super(context, 0);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mProvinceName = province_name;
		BitmapCache bitmapCache = BitmapCache.getInstance();
		loadingBitmap = bitmapCache.loadResourceBitmap(mContext, R.drawable.loading_image);

		refreshData();
	}
	
	class TimeLoadTask extends AsyncTask<String, Integer, List<PanoBean>>{

		/**
		 * Runs off the UI thread; the list it returns is only read by the adapter after
		 * onPostExecute.
		 */
		@Override
		protected List<PanoBean> doInBackground(String... params) {
			String province_name = params[0];
			AppConfig config = AppConfig.getInstance();
			String userId = config.getUserId();
			return NetApiHelper.doProvincePanoList(province_name, userId);
		}

		@Override
		protected void onPostExecute(List<PanoBean> result) {
			// The whole list is replaced; a null result makes getCount return 0.
			list = result;
			notifyDataSetChanged();
			if(listener != null){
				listener.onListDataLoaded();
			}
			// Clearing the task lets the next refreshData call start a new fetch.
			loadTask = null;
		}
		
	}
	
	/**
	 * A call made while a fetch is running is ignored rather than queued.
	 */
	public void refreshData(){
		if(loadTask == null){
		    loadTask = new TimeLoadTask();
		    loadTask.execute(mProvinceName);
		}
	}
	
	public void setClickAction(View.OnClickListener listener){
		click = listener;
	}

	@Override
	public int getCount() {
		// getView and getItem are only reached for positions below this count, so the null list is
		// never dereferenced.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Pads to two digits: 3 gives "00".substring(0, 1) + "3" = "03", 12 gives "12", and a value of
	 * three or more digits makes substring throw.
	 */
	String monthString(int month){
		String month_str = String.valueOf(month);
		String fixed = "00";
		return fixed.substring(0, 2 - month_str.length()) + month_str;
	}
	
	@Override
	public boolean isEmpty() {
		// Reporting never empty keeps an AdapterView from switching to its empty view, including
		// before the first fetch finishes.
		return false;
	}
	
	class ViewHolder{
		TextView month_text, day_text, name_text;
		ImageView split_line;
		MaskImageView image;
		Button btnDownloadTour;

		/**
		 * 下载全景Tour的监听
		 */
		private void setOnClick()
		{
			// The bean is read from the button's tag at click time, so a recycled row acts on the
			// panorama it currently shows.
			btnDownloadTour.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					PanoBean mPanoBean = (PanoBean) v.getTag();
					// Without a download URL the click does nothing, matching the different
					// background set in getView.
					if(!TextUtils.isEmpty(mPanoBean.downloadUrl))
					{
						TourPanoBean mTourPanoBean = new TourPanoBean();
						mTourPanoBean.setTitle(mPanoBean.title);
						mTourPanoBean.setDescription(mPanoBean.description);
						mTourPanoBean.setPublishPanoId(mPanoBean.publishPanoId);
						mTourPanoBean.setDownloadUrl(mPanoBean.downloadUrl);
						mTourPanoBean.setConfigUrl(mPanoBean.configUrl);
						Intent mIntent = new Intent(mContext, CityListActivity.class);
						Bundle mBundle = new Bundle();
						// The receiving activity must read the extra under this exact key.
						mBundle.putSerializable("TourPanoBean", mTourPanoBean);
						mIntent.putExtras(mBundle);
						mContext.startActivity(mIntent);
					}
				}
			});
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PanoBean bean = (PanoBean) getItem(position);
		final ViewHolder mHolder;
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.timeline_item, null);
			mHolder.month_text = (TextView) convertView.findViewById(R.id.timeline_item_month_text);
			mHolder.day_text = (TextView) convertView.findViewById(R.id.timeline_item_day_text);
			mHolder.name_text = (TextView) convertView.findViewById(R.id.timeline_item_name_text);
			mHolder.btnDownloadTour = (Button) convertView.findViewById(R.id.btnDownloadTour);
			mHolder.split_line = (ImageView) convertView.findViewById(R.id.timeline_item_split_line_image);
			mHolder.image =(MaskImageView) convertView.findViewById(R.id.timeline_item_imageview);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The button background shows whether a tour can be downloaded.
		if(TextUtils.isEmpty(bean.downloadUrl))
		{
			mHolder.btnDownloadTour.setBackgroundResource(R.drawable.btn_notres_bg);
		}else
		{
			mHolder.btnDownloadTour.setBackgroundResource(R.drawable.btn_tour_download_bg);
		}
		mHolder.btnDownloadTour.setTag(bean);
		// Called on every bind, replacing the previous listener with an equivalent one.
		mHolder.setOnClick();
		mHolder.month_text.setVisibility(View.GONE);
		// The row number is shown in the day field, counting from 1.
		mHolder.day_text.setText("" + (position + 1));
		mHolder.name_text.setText(bean.province + bean.title);
		mHolder.image.setComment_count(bean.commentCount);
		mHolder.image.setPlay_count(bean.audioPlayCount);
		mHolder.image.setLove_count(bean.loveCount);
		mHolder.image.setMustFitHeight(true);
		// The position tag lets the shared click listener tell which row's image was tapped.
		if(click != null){
			mHolder.image.setTag(position);
			mHolder.image.setOnClickListener(click);
		}
		if(loadingBitmap != null){
			// The placeholder is set first so a recycled row does not briefly show the previous
			// row's picture.
			mHolder.image.setImageBitmap(loadingBitmap);
		}
		updateMaskImageMap(position, mHolder.image);

		String preview_url = NetApiHelper.getPanoPreviewImageUrl(bean.publishPanoId);
		setPreviewImage(position, mHolder.image, preview_url, true);
		return convertView;
	}
}
