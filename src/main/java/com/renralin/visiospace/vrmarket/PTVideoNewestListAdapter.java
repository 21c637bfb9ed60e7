/*
 * Backs a list of videos with swipeable rows. Each row shows the video's cover, title,
 * description, size, play count and a button whose state depends on whether the video is stored,
 * downloading or absent. A touch listener on the list decides, on the first move after a press,
 * whether the gesture is a horizontal swipe to pass to the touched row or a vertical scroll to
 * leave to the list. Each row carries its video id as its plain tag, so download, preview and
 * click callbacks find the current row for an id with findViewWithTag and update only that row.
 * Covers come from an in-memory LRU cache, or from a preview download when missing.
 */
package com.renralin.visiospace.vrmarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import com.brarator.vr.VideoBean;
import com.brarator.vr.VideoMgr;

import java.util.ArrayList;
import java.util.List;

public class PTVideoNewestListAdapter extends BaseAdapter
{
	/**
	 * Every listener in this adapter reads and writes these fields on the same instance, so the
	 * gesture state lasts across events until the next press resets it.
	 */
	private Context mContext = null;
	private ListView mListView = null;
	private List<VideoBean> mlistPano = null;
	private Bitmap mBmpDefault = null;
	private boolean mIsHorizontalMove = false;
	private boolean mIsTouchDown = false;
	private float mLastTouchX = 0;
	private float mLastTouchY = 0;
	/**
	 * The row whose swipe content is open, or null. A new press shrinks it, and clearing a row's
	 * cache forgets it.
	 */
	private SwipeItemView mTouchView = null;
	public static final int MAXCOUNT_LIST = 60;
	public static final int HOLDER_NOR_ID = 1;
	public static final int HOLDER_PLAY_ID = 2;
	private LruMemoryCache mMemoryCache = null;
	private static final int MAX_MEMSIZE = 1024 * 1024 * 8;
	
	/**
	 * Capacity is given in KB to match sizeOf: 8 * 1024 * 1024 / 1024 = 8192 KB.
	 */
	public PTVideoNewestListAdapter(Context context, ListView listview){
		//缓存大小以KB计算,与sizeOf一致
		mMemoryCache = new LruMemoryCache(MAX_MEMSIZE / 1024);
		mContext = context;
		mListView = listview;
		mlistPano = new ArrayList<VideoBean>();
		mBmpDefault = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_cover_default);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener returns true only for a horizontal swipe. A press, a vertical
				// scroll and a release are all left for the list to handle as well.
				boolean bResult = false;
				//按下
				if (event.getAction()==MotionEvent.ACTION_DOWN) 
				{
					mIsTouchDown = true;
					bResult = true;
					//记录开始的坐标
					mLastTouchX = event.getX();
					mLastTouchY = event.getY();
					//根据坐标计算选中的列表项
					int TouchPosition = mListView.pointToPosition((int)mLastTouchX,(int)mLastTouchY);
					//如果位置无效,滑动效果无效
					int FirstVisiblePosition= mListView.getFirstVisiblePosition();
					View view = null;
					if (-1 != TouchPosition && -1 != FirstVisiblePosition)
					{//如果位置有效,获取列表项
						view = mListView.getChildAt(TouchPosition - FirstVisiblePosition);
					}
					//判断获取的列表项是否为列表项,
					//如果不为列表项,滑动效果无效
					SwipeItemView cur = null;
					if(view != null && view instanceof SwipeItemView)
					{
						cur = (SwipeItemView)view;	
						//如果当前无资源,则点击无效
						if(!VideoMgr.hasRes(cur.getTag().toString(), true))
						{
							mIsTouchDown = false;
							bResult = false;
						}
					}
					if(mTouchView != null)
					{					
						mTouchView.shrink();//收缩之前的列表
					}
					//如果有效,当前项存在,且不为之前的点击项
					if(bResult && !(cur == null || cur.equals(mTouchView)) )
					{
						mTouchView = cur;
					}
					else //非列表项
					{
						mTouchView = null;
					}
				}
				//move 滑动
				else if(MotionEvent.ACTION_MOVE == event.getAction())
				{
					float y = event.getY();
					float deltaY = y - mLastTouchY;
					//如果是刚刚按下,且有效
					if(mIsTouchDown)
					{
						mIsHorizontalMove = true;
						//偏移大于阀值,标记为竖向滑动
						if(Math.abs(deltaY)> 5)
						{
							mIsHorizontalMove = false;
						}
						mIsTouchDown = false;//清除按下,下次执行这里
					}
					bResult = mIsHorizontalMove;//如果是水平滑动,则有效,否则无效
				}
				//up 弹起
				else if(MotionEvent.ACTION_UP == event.getAction())
				{
					mIsTouchDown = false;
					mIsHorizontalMove = false;
					bResult = true;
				}
				//滑动且有效
				if(bResult && mTouchView != null)
				{//直接调用item的滑动事件
					mTouchView.onRequireTouchEvent(event);
				}
				else
				{//如果无效或者本身无效
					bResult = false;
				}
		     	return bResult && mIsHorizontalMove;
		     }                                                           
		 });
	}
	
	/**
	 * Replaces all items and returns 0. A null or empty list leaves the current items untouched
	 * and returns -1.
	 */
	public int setList(List<VideoBean> list)
	{
		int nResult = -1;
		if(list == null || list.size() < 1)
		{
			return nResult;
		}
		//重设列表
		mlistPano.clear();
		mlistPano.addAll(list);
		nResult = 0;
		return nResult;
	}
	
	/**
	 * When inserting at the front it returns the number of items added. When appending it returns
	 * the old size, which is the position of the first appended item. For example, with 20 items,
	 * appending 10 returns 20.
	 */
	public int insertList(List<VideoBean> list, boolean bFront)
	{
		int nAdd = -1;
		if(list == null || list.size() < 1)
		{
			return nAdd;
		}
		nAdd = list.size();
		if(bFront)//前端插入
		{
			mlistPano.addAll(0,list);
		}
		else//后端插入
		{
			nAdd = mlistPano.size();
			mlistPano.addAll(list);
		}
		return nAdd;
	}
	
	/**
	 * Gives the publish time of the last item, or an empty string when there are no items. Callers
	 * use it as the point to load older items from.
	 */
	public String getListEndTime()
	{
		String strTime = "";
		if(mlistPano == null || mlistPano.size() < 1)
			return strTime;
		VideoBean bean = mlistPano.get(mlistPano.size() - 1);
		strTime = bean.publishTime;
		return strTime;
	}
	
	public String getListBeginTime()
	{
		String strTime = "";
		if(mlistPano == null || mlistPano.size() < 1)
			return strTime;
		VideoBean bean = mlistPano.get(0);
		strTime = bean.publishTime;
		return strTime;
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("afdsdgds","GETvIEW");
		ViewHolder holder = null;
		
		//optimize item view
		if (convertView == null) 
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			SwipeItemView viewSwipe = new SwipeItemView(mContext);
			viewSwipe.setContentView(inflater.inflate(R.layout.vr_list_child_item, null));
			convertView = viewSwipe;
			
			holder = new ViewHolder();

			holder.imgIcon = (ImageView)convertView.findViewById(R.id.imageView_icon);//封面图
			holder.imgIconOver = (ImageView)convertView.findViewById(R.id.imageView_icon_over);//遮罩图
			holder.imgIconOverPlay = (ImageView)convertView.findViewById(R.id.imageView_icon_overplay);//播放
			holder.txtTitle = (TextView)convertView.findViewById(R.id.textView_title);//标题
			holder.txtContent = (TextView)convertView.findViewById(R.id.textView_content);//描述
			holder.txtSize = (TextView)convertView.findViewById(R.id.textView_size);//大小
			holder.txtCount = (TextView)convertView.findViewById(R.id.textView_downcount);//次数
			holder.imgCache = (ImageView)convertView.findViewById(R.id.img_delete_cache);//删除
			convertView.setTag(R.id.tag_vr_photo_holder,holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag(R.id.tag_vr_photo_holder);
		}
		//set item data
		VideoBean bean = (VideoBean) getItem(position);//获取bean,
		
		//按钮管理holder
		if(bean != null)
		{
			convertView.setTag(bean.publishPanoId);
			String PanoId = convertView.getTag().toString();
			// Each bind creates new callbacks. They capture nothing from this row, and each looks
			// up the row by res_id when it runs, because the row may have been recycled for
			// another video.
			final BtnHolder btnHolder = new BtnHolder(convertView);
			// Updates the row of the video being downloaded, found by its id.
			final Mgr.DownResCallBack downCallBack = new Mgr.DownResCallBack(){
				@Override
				public void onLoading(String res_id, long totalSize,
						long currentSize, long speedKB) {
			        //滚动加载下载进度
					int rate = (int)((currentSize * 100) / totalSize);
					float size_percent = (currentSize * 1.0f) / (totalSize);
					View ctView = mListView.findViewWithTag(res_id);
					if(ctView != null)
					{
						BtnHolder btnHolder = new BtnHolder(ctView);
						btnHolder.SetState(BtnHolder.KEY_DOWNPROGRESS);
						btnHolder.setDownProgress(rate,size_percent);
					}
				}
	
				@Override
				public void onSuccess(String res_id) {//请求更新
		        	View ctView = mListView.findViewWithTag(res_id);
		        	if(ctView != null)
		        	{
		        		BtnHolder btnHolder = new BtnHolder(ctView);
		        		btnHolder.SetState(BtnHolder.KEY_PLAY);
		        	}
				}
	
				@Override
				public void onFailure(String res_id, String strMsg) {
				}

				@Override
				public void onFinish(String res_id) {
				}

				@Override
				public void onAdd(String res_id, Boolean isInterrupt) {
					//发起下载请求,改变状态为下载,进度设置为0
					View ctView = mListView.findViewWithTag(res_id);
					if(ctView != null)
					{
						BtnHolder btnHolder = new BtnHolder(ctView);
						btnHolder.SetState(BtnHolder.KEY_DOWNPROGRESS);
						btnHolder.setDownProgress(0,0f);
					}
				}
			};
			// A video that is downloading only gets the callback attached, and its button state is
			// set by onAdd and onLoading. The other two cases set the button right away.
			if(VideoMgr.hasRes(PanoId,true))
			{
				btnHolder.SetState(BtnHolder.KEY_PLAY);
			}
			else
			{
				if(VideoMgr.isResDownloading(PanoId,true))
				{
					VideoMgr.addResDownCallBack(PanoId,true, downCallBack);
				}
				else
				{
					btnHolder.SetState(BtnHolder.KEY_DOWN);
				}
			}
			
			//play_icon
			holder.imgIconOverPlay.setVisibility(View.VISIBLE);
			holder.imgIconOverPlay.setTag(R.id.tag_vr_photo_holder,PanoId);
			holder.imgIconOverPlay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String panoID = (String)v.getTag(R.id.tag_vr_photo_holder);
					if(VideoMgr.hasRes(panoID,true))
					{
						VideoMgr.playID(panoID,true,mContext);
					}
					else
					{
						VideoMgr.playID(panoID,false,mContext);
					}
				}
			});

			//打开
			btnHolder.mBtnPlay.setTag(R.id.tag_vr_photo_holder,PanoId);
			btnHolder.mBtnPlay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//如果有资源,则打开
					String panoID = (String)v.getTag(R.id.tag_vr_photo_holder);
					if(VideoMgr.hasRes(panoID, true))
					{
						VideoMgr.playID(panoID,true,mContext);
					}
					else
					{
						// The video is gone, so the row goes back to the download state.
						View ctView = mListView.findViewWithTag(panoID);
						if(ctView != null)
						{
							new BtnHolder(ctView).SetState(BtnHolder.KEY_DOWN);
						}
					}
				}
			});

			//下载
			btnHolder.mBtnDown.setTag(R.id.tag_vr_photo_holder,PanoId);
			btnHolder.mBtnDown.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					VideoMgr.downRes((String)v.getTag(R.id.tag_vr_photo_holder), true, downCallBack);
				}
			});

			//加载封面
			Bitmap bmp = mMemoryCache.getBitmapFromMemCache(PanoId);
			if(bmp == null)
			{
				//下载图片
				VideoMgr.downPreview(PanoId, new Mgr.DownFileCallBack() {

					@Override
					public void onResult(String res_id, byte[] rawData) {
						Bitmap bmp = BitmapMemCache.genBitmapFromData(rawData, 0, 0);
						View ctView = mListView.findViewWithTag(res_id);
						if(bmp != null && ctView != null)
						{
							ImageView img = (ImageView)ctView.findViewById(R.id.imageView_icon);
							mMemoryCache.addBitmapToMemoryCache(res_id,bmp);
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
			holder.imgIconOver.setImageResource(R.drawable.video_cover_over_default_a);//default
			holder.txtTitle.setText(bean.title);
			holder.txtContent.setText(bean.description);
			holder.txtSize.setText(bean.videosize + "MB");
			holder.txtCount.setText(bean.playNm + "次");
			
			holder.imgCache.setTag(R.id.tag_vr_photo_holder,PanoId);
			holder.imgCache.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String panoID = (String)v.getTag(R.id.tag_vr_photo_holder);
					//清除缓存,恢复为未下载状态
					VideoMgr.ClearResCache(panoID,true);
					View ctView = mListView.findViewWithTag(panoID);
					if(ctView != null)
					{
						BtnHolder btnHolder = new BtnHolder(ctView);
						btnHolder.SetState(BtnHolder.KEY_DOWN);
						SwipeItemView curView = null;
						if(ctView != null && ctView instanceof SwipeItemView)
						{
							curView = (SwipeItemView)ctView;	
							curView.shrink();
						}
						if(curView.equals(mTouchView))
							mTouchView = null;//去除当前项存在记录
					}
				}
				
			});
		}
		return convertView;
	}
	/**
	 * 列表控件元素管理
	 */
	private class ViewHolder 
	{
		public ImageView imgIcon = null;
		public ImageView imgIconOver = null;
		public ImageView imgIconOverPlay = null;
		public TextView txtTitle = null;
		public TextView txtContent = null;
		public TextView txtSize = null;
		public TextView txtCount = null;
		public ImageView imgCache = null;
	}

	/**
	 * sizeOf measures entries in KB so they match the KB capacity. For example, a 200x150
	 * ARGB_8888 bitmap takes 120000 bytes, which counts as 117.
	 */
	private class LruMemoryCache extends LruCache<String, Bitmap>
	{
	    public LruMemoryCache(int maxSize) 
	    {
	        super(maxSize);
	    }

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}

		/**
		 * Keeps the first bitmap stored for a key. Later ones for the same id are dropped, and
		 * looking up the key also marks it as recently used.
		 */
		public void addBitmapToMemoryCache(String key, Bitmap bitmap) 
		{
		    if (getBitmapFromMemCache(key) == null) {
		        put(key, bitmap);
		    }
		}

		public Bitmap getBitmapFromMemCache(String key) 
		{
		    return get(key);
		}
	}
}
