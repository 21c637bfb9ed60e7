/*
 * Backs a ListView of scenes: it keeps an in-memory list of SceneBean entries and draws each one
 * inside a SwipeItemView with a preview image, text and play or download buttons. A touch listener
 * on the ListView decides, once per gesture, whether the gesture is a horizontal swipe. Only
 * swipes on rows whose resources are present are passed to that row. Each row's plain tag holds
 * its pano id. Asynchronous download callbacks find the row through findViewWithTag instead of
 * keeping a reference to it, because recycled rows may have been rebound to another id. Preview
 * bitmaps are cached by id in BitmapMemCache.
 */
package com.renralin.visiospace.vrmarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.brarator.vr.Mgr;
import com.brarator.vr.SceneBean;
import com.brarator.vr.SceneMgr;

import java.util.ArrayList;
import java.util.List;

public class PTSceneNewestListAdapter extends BaseAdapter{

	public static final int MAXCOUNT_LIST = 60;

	public static final int HOLDER_NOR_ID = 0x01;
	public static final int HOLDER_PLAY_ID = 0x02;

	private Context mContext = null;
	private ListView mListView = null;

	private List<SceneBean> mlistPano = null;
	private Bitmap mBmpDefault = null;

	/**
	 * Gesture state shared across the events of one touch sequence; mTouchView is the row that
	 * currently receives forwarded events.
	 */
	private boolean mIsHorizontalMove = false;
	private boolean mIsTouchDown = false;
	private float mLastTouchX = 0.0f;
	private float mLastTouchY = 0.0f;
	private SwipeItemView mTouchView = null;

	/**
	 * Filled only by the preview download callback in getView and read on each bind, keyed by pano
	 * id.
	 */
	private BitmapMemCache mBitmapMemCache = new BitmapMemCache();

	public PTSceneNewestListAdapter(Context context, ListView lv)
	{
		mContext = context;
		mListView = lv;
		mlistPano = new ArrayList<SceneBean>();
		mBmpDefault = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.video_cover_default);

		mListView.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bResult = false;
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mIsTouchDown = true;
				bResult = true;

				mLastTouchX = event.getX();
				mLastTouchY = event.getY();
				// pointToPosition gives an adapter position, while getChildAt takes an index among
				// visible children; for example, position 12 with first visible 10 is child 2.
				int TouchPosition = mListView.pointToPosition((int) mLastTouchX, (int) mLastTouchY);
				int FirstVisiblePosition = mListView.getFirstVisiblePosition();

				View view = null;
				if(-1 != TouchPosition && -1 != FirstVisiblePosition){
					view = mListView.getChildAt(TouchPosition - FirstVisiblePosition);
				}
				SwipeItemView cur = null;
				if(view != null && view instanceof SwipeItemView){
					cur = (SwipeItemView) view;
					// The plain tag is the pano id that getView sets on every bound row.
					String PanoId = cur.getTag().toString();
					// only items with downloaded resources can be swiped
					if(!SceneMgr.hasRes(PanoId)){
						mIsTouchDown = false;
						bResult = false;
					}
				}

				// Each new DOWN collapses whatever row was swiped before.
				if(mTouchView != null){
					mTouchView.shrink();
				}

				// A DOWN on the row that is already open clears mTouchView, so that tap only
				// collapses it. A DOWN on a non-swipe area also leaves mTouchView null.
				if(bResult && (cur == null || !cur.equals(mTouchView))){
					mTouchView = cur;
				}else{
					mTouchView = null;
				}
			}else if(MotionEvent.ACTION_MOVE == event.getAction()){
				float x = event.getX();
				float y = event.getY();
				float deltaX = x - mLastTouchX;
				float deltaY = y - mLastTouchY;
				// The direction is decided once, on the first MOVE after DOWN. A vertical drift
				// over 5 px means a list scroll. Clearing mIsTouchDown keeps that choice for the
				// rest of the gesture.
				if(mIsTouchDown){
					mIsHorizontalMove = true;
					if(Math.abs(deltaY) > 5.0f){
						mIsHorizontalMove = false;
					}
					mIsTouchDown = false;
				}
				// MOVE events after the first reuse the stored direction, since mIsTouchDown is
				// already false.
				bResult = mIsHorizontalMove;
			}else if(MotionEvent.ACTION_UP == event.getAction()){
				mIsTouchDown = false;
				mIsHorizontalMove = false;
				bResult = true;
			}
			// Events are forwarded only to a chosen row. The listener returns true, consuming the
			// event, only during a horizontal move, so DOWN and vertical moves still reach the
			// ListView's own scrolling.
			if(bResult && mTouchView != null){
				mTouchView.onRequireTouchEvent(event);
				bResult = mIsHorizontalMove;
			}else{
				bResult = false;
			}
			return bResult;
		}
		});
	}

	/**
	 * Returns -1 and leaves the current list unchanged on null or empty input, else 0. It does not
	 * call notifyDataSetChanged.
	 */
	public int setList(List<SceneBean> list){
		int nErr = 0;
		do {
			if(list == null || list.size() < 1){
				nErr = -1;
				break;
			}
			mlistPano.clear();
			mlistPano.addAll(list);
		} while (false);
		return nErr;
	}

	/**
	 * At the start it returns the number inserted; at the end it returns the old size, which is
	 * the index of the first new item. With 20 items, appending 10 returns 20 and prepending 10
	 * returns 10.
	 */
	public int insertList(List<SceneBean> list, boolean atBegin){
		int nRetLen = 0;
		do {
			if(list == null || list.size() < 1){
				nRetLen = -1;
				break;
			}
			nRetLen = list.size();
			if(atBegin){
				mlistPano.addAll(0, list);
			}else{
				nRetLen = mlistPano.size();
				mlistPano.addAll(list);
			}
		} while (false);
		return nRetLen;
	}

	/**
	 * publishTime of the last entry, or an empty string when the list is empty; getListBeginTime
	 * does the same for the first entry.
	 */
	public String getListEndTime(){
		String endTime = "";
		do {
			if(mlistPano == null || mlistPano.size() < 1){
				break;
			}
			SceneBean PanoBean = mlistPano.get(mlistPano.size() - 1);
			endTime = PanoBean.publishTime;
		} while (false);
		return endTime;
	}

	public String getListBeginTime(){
		String beginTime = "";
		do {
			if(mlistPano == null || mlistPano.size() < 1){
				break;
			}
			SceneBean PanoBean = mlistPano.get(0);
			beginTime = PanoBean.publishTime;
		} while (false);
		return beginTime;
	}

	@Override
	public int getCount() {
		return mlistPano == null ? 0 : mlistPano.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistPano.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are inserted at the start.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A new row wraps the inflated layout in a SwipeItemView. The holder is stored under a
		// keyed tag so the plain tag stays free for the pano id.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			SwipeItemView slideView = new SwipeItemView(mContext);
			slideView.setContentView(inflater.inflate(R.layout.vr_list_child_item, null));
			convertView = slideView;

			holder = new ViewHolder();

			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			holder.imgIconOver = (ImageView) convertView.findViewById(R.id.imageView_icon_over);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.textView_title);
			holder.txtContent = (TextView) convertView.findViewById(R.id.textView_content);
			holder.txtSize = (TextView) convertView.findViewById(R.id.textView_size);
			holder.txtCount = (TextView) convertView.findViewById(R.id.textView_downcount);
			holder.imgCache = (ImageView) convertView.findViewById(R.id.img_delete_cache);

			convertView.setTag(R.id.tag_vr_photo_holder, holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.tag_vr_photo_holder);
		}

		SceneBean bean = (SceneBean) getItem(position);
		if(bean != null){
			// Both the touch listener and every findViewWithTag lookup depend on this plain tag
			// being the id.
			convertView.setTag(bean.publishPanoId);
			String PanoId = convertView.getTag().toString();

			// A fresh BtnHolder is built over the row on each bind and in each callback; it keeps
			// no state of its own here.
			BtnHolder btnHolder = new BtnHolder(convertView);
			if(SceneMgr.hasRes(PanoId)){
				btnHolder.SetState(BtnHolder.KEY_PLAY);
			}else{
				btnHolder.SetState(BtnHolder.KEY_DOWN);
			}
			// The id is read back from the button at click time, so a recycled button acts on the
			// scene it is currently bound to.
			btnHolder.mBtnPlay.setTag(R.id.tag_vr_photo_holder, PanoId);
			btnHolder.mBtnPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String panoID = (String) v.getTag(R.id.tag_vr_photo_holder);
					if(SceneMgr.hasRes(panoID)){
						SceneMgr.play(panoID, mContext);
					}else{
						// If the resources are gone by click time, the row falls back to the
						// download state.
						View ctView = mListView.findViewWithTag(panoID);
						if(ctView != null){
							BtnHolder btnHolder = new BtnHolder(ctView);
							btnHolder.SetState(BtnHolder.KEY_DOWN);
						}
					}
				}
			});

			btnHolder.mBtnDown.setTag(R.id.tag_vr_photo_holder, PanoId);
			btnHolder.mBtnDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String panoID = (String) v.getTag(R.id.tag_vr_photo_holder);
					if(SceneMgr.hasRes(panoID)){
						View ctView = mListView.findViewWithTag(panoID);
						if(ctView != null){
							BtnHolder btnHolder = new BtnHolder(ctView);
							btnHolder.SetState(BtnHolder.KEY_PLAY);
						}
					}else{
						// Each callback looks up the row by id again; if the row has scrolled off
						// or been rebound, the lookup returns null and the update is skipped.
						SceneMgr.downRes(panoID, new Mgr.DownResCallBack() {

							@Override
							public void onSuccess(String res_id) {
								View ctView = mListView.findViewWithTag(res_id);
								if(ctView != null){
									BtnHolder btnHolder = new BtnHolder(ctView);
									btnHolder.SetState(BtnHolder.KEY_PLAY);
								}
							}

							@Override
							public void onLoading(String res_id, long totalSize,
									long currentSize, long speed) {
								// Both a whole percent and a fraction are derived; for example, 30
								// of 120 gives 25 and 0.25.
								int size = (int) (currentSize * 100/ totalSize);
								float fSize = currentSize * 1.0f / totalSize;
								View ctView = mListView.findViewWithTag(res_id);
								if(ctView != null){
									BtnHolder btnHolder = new BtnHolder(ctView);
									btnHolder.SetState(BtnHolder.KEY_DOWNPROGRESS);
									btnHolder.setDownProgress(size, fSize);
								}
							}

							@Override
							public void onAdd(String res_id, Boolean isInterrupt) {
								View ctView = mListView.findViewWithTag(res_id);
								if(ctView != null){
									BtnHolder btnHolder = new BtnHolder(ctView);
									btnHolder.SetState(BtnHolder.KEY_DOWNPROGRESS);

									// A newly queued download starts its progress at zero.
									btnHolder.setDownProgress(0, 0);
								}
							}

							@Override
							public void onFinish(String res_id) {

							}

							@Override
							public void onFailure(String res_id, String strMsg) {

							}
						});
					}
				}
			});

			// A cache hit shows the preview at once; on a miss the default cover is shown until
			// the preview download returns.
			Bitmap bmp = mBitmapMemCache.getCacheBitmap(PanoId);
			if(bmp == null){
				SceneMgr.downPreview(PanoId, new Mgr.DownFileCallBack() {

					@Override
					public void onResult(String res_id, byte[] rawData) {
						Bitmap bmp = BitmapMemCache.genBitmapFromData(rawData, 0, 0);
						View ctView = mListView.findViewWithTag(res_id);
						// The bitmap is cached only if a row with this id is still on screen when
						// the data arrives.
						if(bmp != null && ctView != null){
							ImageView img = (ImageView) ctView.findViewById(R.id.imageView_icon);
							mBitmapMemCache.cacheBitmap(res_id, bmp);
							img.setImageBitmap(bmp);
						}
					}
				});
				holder.imgIcon.setImageBitmap(mBmpDefault);
			}else{
				holder.imgIcon.setImageBitmap(bmp);
			}

			holder.imgIconOver.setImageResource(R.drawable.video_cover_over_default_b);
			holder.txtTitle.setText(bean.title);
			holder.txtContent.setText(bean.description);
			holder.txtSize.setText(bean.zipsize + "MB");
			holder.txtCount.setText(bean.playNm + "次");

			holder.imgCache.setTag(R.id.tag_vr_photo_holder, PanoId);
			holder.imgCache.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String panoID = (String) v.getTag(R.id.tag_vr_photo_holder);
					// After the resources are cleared, the row goes back to the download state and
					// collapses. mTouchView is dropped if it pointed at this row, so the next DOWN
					// does not try to shrink it again.
					SceneMgr.ClearResCache(panoID);
					View ctView = mListView.findViewWithTag(panoID);
					if(ctView != null){
						BtnHolder btnHolder = new BtnHolder(ctView);
						btnHolder.SetState(BtnHolder.KEY_DOWN);

						SwipeItemView cur = null;
						if(ctView instanceof SwipeItemView){
							cur = (SwipeItemView) ctView;
							cur.shrink();
						}

						if(cur.equals(mTouchView)){
							mTouchView = null;
						}
					}

				}
			});
		}
		return convertView;
	}

	/**
	 * Keeps the child lookups of a row so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder{
		public ImageView imgIcon = null;
		public ImageView imgIconOver = null;
		public TextView txtTitle = null;
		public TextView txtContent = null;
		public TextView txtSize = null;
		public TextView txtCount = null;
		public ImageView imgCache = null;
	}
}
