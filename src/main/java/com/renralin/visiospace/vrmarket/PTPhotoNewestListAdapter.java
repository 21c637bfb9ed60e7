/*
 * Shows a list of photo entries as swipeable rows: each row shows a preview image and the entry's
 * text, plus play, download and clear-cache buttons whose state follows `PhotoMgr.hasRes`. A touch
 * listener on the `ListView` decides whether a gesture is a horizontal swipe and forwards it to
 * the touched `SwipeItemView`. Rows are tagged with their pano id, so asynchronous download and
 * preview callbacks find the row that currently shows that id through `findViewWithTag`. Previews
 * are kept in an LRU cache keyed by pano id, and the list data is replaced or extended through
 * `setList` and `insertList`.
 */
package com.renralin.visiospace.vrmarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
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
import com.brarator.vr.PhotoBean;
import com.brarator.vr.PhotoMgr;

import java.util.ArrayList;
import java.util.List;

public class PTPhotoNewestListAdapter extends BaseAdapter
{
	public static final int HOLDER_NOR_ID = 1;
	public static final int HOLDER_PLAY_ID = 2;
	
	public static final int MAXCOUNT_LIST = 60;
	
	private Context mContext = null;
	private ListView mListView = null;
	private List<PhotoBean> mlistPano = null;
	private Bitmap mBmpDefault = null;
	/**
	 * Gesture state: `mIsHorizontalMove` is decided on the first move after a down and kept until
	 * the up clears it.
	 */
	private boolean mIsHorizontalMove = false;
	private boolean mIsTouchDown = false;
    private float mLastTouchX = 0.0f;
    private float mLastTouchY = 0.0f;
    /**
     * The row that receives forwarded touch events; null when no swipeable row is targeted.
     */
    private SwipeItemView mTouchView = null;
	
	private LruMemoryCache mMemoryCache = null;
	/**
	 * Budget in bytes; the constructor divides it by 1024, giving 8192, to match the kilobyte
	 * units of `sizeOf`.
	 */
	private static final int MAX_MEMSIZE = 1024 * 1024 * 8;//8M内存
	
	// Entries are sized in kilobytes
	private class LruMemoryCache extends LruCache<String, Bitmap> {

		public LruMemoryCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Integer division, so a 200x150 ARGB_8888 bitmap of 120000 bytes counts as 117.
			return bitmap.getByteCount() / 1024;
		}

		/**
		 * Puts only when the key is absent, so an existing bitmap for a pano id is kept rather
		 * than replaced.
		 */
		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			if (getBitmapFromMemCache(key) == null) {
				put(key, bitmap);
			}
		}

		public Bitmap getBitmapFromMemCache(String key) {
			return get(key);
		}
	}

	private class ViewHolder
	{
		public ImageView imgIcon = null;
		public ImageView imgIconOver = null;
		public TextView txtTitle = null;
		public TextView txtContent = null;
		public TextView txtSize = null;
		public TextView txtCount = null;
		public ImageView imgCache = null;
	}
	
	public PTPhotoNewestListAdapter(Context context, ListView listView)
	{
		mMemoryCache = new LruMemoryCache(MAX_MEMSIZE / 1024);
		mContext = context;
		mListView = listView;
		mlistPano = new ArrayList<PhotoBean>();
		// Decoded once and shown in every row whose preview has not arrived yet.
		mBmpDefault = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_cover_default);
		mListView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Stays true only when this listener wants the event forwarded to `mTouchView`.
				boolean bResult = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mIsTouchDown = true;
					bResult = true;
					mLastTouchX = event.getX();
					mLastTouchY = event.getY();
					// The child index is the adapter position minus the first visible position,
					// e.g. touching position 12 with 10 first visible gives child 2.
					int TouchPosition = mListView.pointToPosition((int)mLastTouchX,(int)mLastTouchY);
					int FirstVisiblePosition = mListView.getFirstVisiblePosition();
					View childView = null;
					if(-1!=TouchPosition && -1!=FirstVisiblePosition)
					{
						childView = mListView.getChildAt(TouchPosition - FirstVisiblePosition);
					}
					SwipeItemView cur = null;
					if(childView != null && childView instanceof SwipeItemView)
					{
						cur = (SwipeItemView) childView;
						String PanoId = cur.getTag().toString();
						// A row whose resource is not present cannot be swiped, so the gesture is
						// not tracked.
						if(!PhotoMgr.hasRes(PanoId))
						{
							mIsTouchDown = false;
							bResult = false;
						}
					}
					
					// Any open row is shrunk on every new down, so at most one row stays open.
					if(mTouchView != null)
						mTouchView.shrink();
					
					// Touching the already open row again clears the target, so that tap only
					// closes it; a non-swipeable touch also clears it.
					if (!bResult || (cur != null && cur.equals(mTouchView)))
						mTouchView = null;
					else 
						mTouchView = cur;
				}
				else if (MotionEvent.ACTION_MOVE == event.getAction())
				{
					float x = event.getX();
	                float y = event.getY();
	                float delta_x = x - mLastTouchX;
	                float delta_y = y - mLastTouchY;

	                // The direction is fixed once, on the first move after a down: a vertical
	                // delta over 5 px counts as scrolling, and later moves reuse that choice.
	                if (mIsTouchDown) 
	                {
	                	mIsHorizontalMove = true;
	                	if (Math.abs(delta_y) > 5) 
	                	{
	                		mIsHorizontalMove = false;
	                	}
	                    mIsTouchDown = false;
	                }
	                
	                bResult = mIsHorizontalMove;
				}
				else if (MotionEvent.ACTION_UP == event.getAction())
				{
					mIsTouchDown = false;
					mIsHorizontalMove = false;
					bResult = true;
				}
				
				// Events go to the row only when one is targeted; returning `mIsHorizontalMove`
				// consumes horizontal swipes, while downs, ups and vertical moves still reach the
				// `ListView`.
				if(bResult && mTouchView != null) 
	            {
					mTouchView.onRequireTouchEvent(event);
	                return mIsHorizontalMove;
	            }
				
				return false;
			}
		});
	}
	
	/**
	 * A null or empty list leaves the current data untouched and returns -1.
	 */
	public int setList(List<PhotoBean> list)
	{
		if(list != null && list.size() >= 1)
		{
			mlistPano.clear();
			mlistPano.addAll(list);
			return 0;
		}
		
		return -1;
	}
	
	/**
	 * For a head insert it returns the number added; for a tail append it returns the old size,
	 * i.e. the index of the first new item, e.g. 20 existing plus 10 appended returns 20.
	 */
	public int insertList(List<PhotoBean> list, boolean isToHead)
	{
		if(list != null && list.size() >= 1)
		{
			int nAdd = list.size();
			if(isToHead)
			{
				mlistPano.addAll(0, list);
			}
			else
			{
				nAdd = mlistPano.size();
				mlistPano.addAll(list);
			}
			
			return nAdd;
		}
		
		return -1;
	}
	
	/**
	 * Gives the publish time of the last entry, or an empty string when the list is empty.
	 */
	public String getListEndTime()
	{
		String strTime = "";
		if(mlistPano != null && mlistPano.size() >= 1)
		{
			PhotoBean bean = mlistPano.get(mlistPano.size() - 1);
			strTime = bean.publishTime;
		}
		
		return strTime;
	}
	
	/**
	 * Same as `getListEndTime`, but for the first entry.
	 */
	public String getListBeginTime()
	{
		String strTime = "";
		if(mlistPano != null && mlistPano.size() >= 1)
		{
			PhotoBean bean = mlistPano.get(0);
			strTime = bean.publishTime;
		}
		
		return strTime;
	}
	
	@Override
	public int getCount() 
	{
		return mlistPano == null ? 0 : mlistPano.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlistPano.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are positions, so they shift after a head insert.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolder holder = null;
		LayoutInflater inflater;
		if (view == null) 
		{
			inflater = LayoutInflater.from(mContext);
			// Every new row is wrapped in a `SwipeItemView`, which the touch listener and the
			// clear-cache handler check for.
			SwipeItemView slideView = new SwipeItemView(mContext);
			slideView.setContentView(inflater.inflate(R.layout.vr_list_child_item, null));
			view = slideView;
			
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) view.findViewById(R.id.imageView_icon);
			holder.imgIconOver = (ImageView) view.findViewById(R.id.imageView_icon_over);
			holder.txtTitle = (TextView) view.findViewById(R.id.textView_title);
			holder.txtContent = (TextView) view.findViewById(R.id.textView_content);
			holder.txtSize = (TextView) view.findViewById(R.id.textView_size);
			holder.txtCount = (TextView) view.findViewById(R.id.textView_downcount);
			
			holder.imgCache = (ImageView) view.findViewById(R.id.img_delete_cache);
			
			// The holder uses a keyed tag because the plain tag carries the pano id.
			view.setTag(R.id.tag_vr_photo_holder, holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag(R.id.tag_vr_photo_holder);
		}
		
		PhotoBean bean = (PhotoBean) getItem(position);
		
		if(bean != null)
		{
			// The plain tag is rewritten on every bind, so a recycled row is found by the id it
			// shows now, not by an earlier one.
			view.setTag(bean.publishPanoId);
			String PanoId = view.getTag().toString();
			BtnHolder btnHolder = new BtnHolder(view);
			// The button state is recomputed from `hasRes` on every bind, which also repairs
			// updates that callbacks dropped while the row was off screen.
			if(PhotoMgr.hasRes(PanoId))
			{
				btnHolder.SetState(BtnHolder.KEY_PLAY);
			}
			else
			{
				btnHolder.SetState(BtnHolder.KEY_DOWN);
			}
			// The id is read back from the tag on each click, so the listener follows whichever
			// entry the recycled button shows.
			btnHolder.mBtnPlay.setTag(R.id.tag_vr_photo_holder, PanoId);
			btnHolder.mBtnPlay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String panoID = (String) v.getTag(R.id.tag_vr_photo_holder);
					if(PhotoMgr.hasRes(panoID))
					{
						PhotoMgr.play(panoID, mContext);
					}
					else
					{
						// The resource is no longer present, so the row is switched back to its
						// download state.
						View ctView = mListView.findViewWithTag(panoID);
						if(ctView != null)
						{
							BtnHolder btnHolder = new BtnHolder(ctView);
							btnHolder.SetState(BtnHolder.KEY_DOWN);
						}
					}
				}
			});
			
			btnHolder.mBtnDown.setTag(R.id.tag_vr_photo_holder, PanoId);
			btnHolder.mBtnDown.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String panoID = (String) v.getTag(R.id.tag_vr_photo_holder);
					PhotoMgr.downRes(panoID, new Mgr.DownResCallBack()
					{
						@Override
						public void onSuccess(String res_id) 
						{
							// `ctView` is null once the row has scrolled away; the update is then
							// dropped, and `getView` restores the state later.
							View ctView = mListView.findViewWithTag(res_id);
							if(ctView != null)
							{
								BtnHolder btnHolder = new BtnHolder(ctView);
								btnHolder.SetState(BtnHolder.KEY_PLAY);
							}
						}
						
						public void onLoading(String res_id, long totalSize, long currentSize, long speed)
						{
							// Both an integer percent and a fraction are passed, e.g. 3 MB of 12
							// MB gives 25 and 0.25.
							int size = (int) ((currentSize * 100) / totalSize);
							
							float fSize = currentSize * 1.0f / totalSize;
							View ctView = mListView.findViewWithTag(res_id);
							if(ctView != null)
							{
								BtnHolder btnHolder = new BtnHolder(ctView);
								btnHolder.SetState(BtnHolder.KEY_DOWNPROGRESS);
								btnHolder.setDownProgress(size, fSize);
							}
						}

						@Override
						public void onFinish(String res_id)
						{
						}

						@Override
						public void onFailure(String res_id, String strMsg)
						{
						}

						@Override
						public void onAdd(String res_id, Boolean isInterrupt)
						{
							View ctView = mListView.findViewWithTag(res_id);
							if(ctView != null)
							{
								BtnHolder btnHolder = new BtnHolder(ctView);
								btnHolder.SetState(BtnHolder.KEY_DOWNPROGRESS);
								btnHolder.setDownProgress(0, 0.0f);
							}
						}
					});
				}
			});
			
			// A cache miss starts a preview download and shows the default cover until it arrives.
			Bitmap bmp = mMemoryCache.getBitmapFromMemCache(PanoId);
			
			if(bmp == null)
			{
				PhotoMgr.downPreview(PanoId, new Mgr.DownFileCallBack()
				{
					@Override
					public void onResult(String res_id, byte[] rawData)
					{
						Bitmap bmp = BitmapMemCache.genBitmapFromData(rawData, 0, 0);
						View ctView = mListView.findViewWithTag(res_id);
						// The bitmap is cached only if it decoded and its row is still on screen;
						// otherwise the next bind fetches it again.
						if(bmp != null && ctView != null)
						{
							ImageView img = (ImageView) ctView.findViewById(R.id.imageView_icon);
							mMemoryCache.addBitmapToMemoryCache(res_id, bmp);
							img.setImageBitmap(bmp);
						}
					}
				});
				holder.imgIcon.setImageBitmap(mBmpDefault);
			}
			else
			{
				holder.imgIcon.setImageBitmap(bmp);
			}
			
			holder.imgIconOver.setImageResource(R.drawable.video_cover_over_default_c);
			holder.txtTitle.setText(bean.title);
			holder.txtContent.setText(bean.description);
			holder.txtSize.setText(bean.rsize + "MB");
			holder.txtCount.setText(bean.play_num + "次");
			
			holder.imgCache.setTag(R.id.tag_vr_photo_holder, PanoId);
			holder.imgCache.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String panoID = (String) v.getTag(R.id.tag_vr_photo_holder);
					// After clearing, the visible row goes back to its download state, and its
					// swipe is closed and released as the touch target.
					PhotoMgr.ClearResCache(panoID);
					
					View ctView = mListView.findViewWithTag(panoID);
					if(ctView != null)
					{
						BtnHolder btnHolder = new BtnHolder(ctView);
						btnHolder.SetState(BtnHolder.KEY_DOWN);
						SwipeItemView cur = null;
						if(ctView instanceof SwipeItemView)
						{
							cur = (SwipeItemView) ctView;
							cur.shrink();
						}
						
						if (cur.equals(mTouchView))
							mTouchView = null;
					}
				}
			});
		}

		return view;
	}
}
