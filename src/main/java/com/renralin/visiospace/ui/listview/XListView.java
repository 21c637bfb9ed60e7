/*
 * Adds pull-to-refresh and load-more to a ListView. Touch moves change the header's height, or the
 * footer content's bottom margin, by the finger delta divided by OFFSET_RATIO. Releasing past the
 * threshold starts a refresh or a load and calls the listener. One Scroller animates whichever of
 * the two is being reset, and computeScroll applies its value each frame. mPullRefreshing and
 * mPullLoading block repeated callbacks until stopRefresh or stopLoadMore clears them. The footer
 * view is added in setAdapter, so setAdapter must run before the list can load more.
 */
package com.renralin.visiospace.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.renralin.visiospace.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull-down refresh (header xlistview_header) and load-more (footer
 * xlistview_footer). Pulling the header past its full height and releasing calls onRefresh;
 * pulling the footer up, tapping it, or scrolling to the end calls onLoadMore while pull-load is
 * enabled. The listener's work ends with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Both callbacks run on the UI thread from touch or scroll handling; until the matching stop
	 * method is called, no further refresh or load is started.
	 */
	public interface IXListViewListener {
		void onRefresh(XListView view);

		void onLoadMore(XListView view);
	}

	/**
	 * These states are shared by the header and the footer: normal, ready to trigger on release,
	 * and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 400;
	/**
	 * The footer's bottom margin, in pixels, past which a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Damps the pull; a 90 px finger move changes the header height by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * The Scroller is shared, so this flag tells computeScroll whether to apply its value to the
	 * header or to the footer.
	 */
	private boolean mScrollingHeader;
	/**
	 * -1 means no move is being tracked, so the next event starts from its own Y.
	 */
	private float mLastY = -1;
	/**
	 * The count reported by onScroll, which includes the header and footer rows.
	 */
	private int mTotalItemCount;

	private View mHeaderView;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private Animation mRotateUp;
	private Animation mRotateDown;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		// The header row starts at height 0 and is hidden; its layout height is the pulled
		// distance.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The content has a fixed height in the layout: the pull needed to refresh.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView);
		// setFillAfter keeps the arrow at its end angle after each rotation.
		mRotateUp = rotation(0.0f, -180.0f);
		mRotateDown = rotation(-180.0f, 0.0f);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static Animation rotation(float from, float to) {
		Animation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(180);
		anim.setFillAfter(true);
		return anim;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter, so that it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Adding the footer before super.setAdapter keeps it the last row, and the flag stops
			// a second setAdapter from adding it again.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the header content is hidden; the header row itself keeps its current height.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any load in progress is forgotten, so a stopLoadMore that arrives later does nothing.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	/**
	 * Ends a refresh. On success the header's time shows now.
	 */
	public void stopRefresh(boolean success) {
		// The header only changes if a refresh is running, but a successful call updates the time
		// either way.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
		if (success) {
			// The time is shown as month-day hour:minute, with no year.
			setRefreshTime(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
	}

	/**
	 * Ends a load-more; the footer shows its "more" hint again whether or not the load succeeded.
	 */
	public void stopLoadMore(boolean success) {
		// A call with no load running is ignored.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0 so an upward move cannot give a negative height.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Returning early on the same state avoids restarting the arrow animation on every move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.startAnimation(mRotateUp);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				// Leaving the ready state rotates the arrow back; coming from loading, any
				// leftover rotation is cleared instead.
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDown);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private int getFooterPull() {
		// The footer pull is kept as the content's bottom margin, which lifts the content as the
		// margin grows.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0 like the header height.
		lp.bottomMargin = Math.max(0, pull);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// While loading the hint is hidden, so its text matters only in the normal and ready
		// states.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		// The new height builds on the current one, so the moves of a gesture add up.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// Example: with a 120 px header, 130 px visible means ready and 110 means normal;
			// during a refresh the state stays loading.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its first row while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing is done when already hidden, or when refreshing with no more than the full
		// header showing.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// A running refresh keeps the whole header in view.
		int target = mPullRefreshing ? mHeaderHeight : 0;
		// Marks the header as what the shared scroller drives.
		mScrollingHeader = true;
		// Example: refreshing at 200 px with a 120 px header scrolls from 200 by -80; when not
		// refreshing it scrolls back to 0.
		mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int pull = getFooterPull() + (int) delta;
		// The footer state only follows the pull while load-more is enabled and idle.
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(pull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterPull(pull);
	}

	private void resetFooterHeight() {
		int pull = getFooterPull();
		if (pull > 0) {
			// Hands the shared scroller to the footer and animates the margin back to 0.
			mScrollingHeader = false;
			mScroller.startScroll(0, pull, 0, -pull, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// These guards keep a tap, a scroll and a release from starting a second load, and keep a
		// load from starting without a listener.
		if (!mEnablePullLoad || mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		mListener.onLoadMore(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a move that arrives with no down seen, so its first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves when the list is at the top and the header is already open or the
			// finger moves down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Pulling down gives a positive delta; in the footer branch below the delta is
				// negated so that pulling up grows the margin.
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Any other action, such as up or cancel, ends the pull.
		default:
			mLastY = -1;
			// A released header is checked before the footer, so only one of them is handled per
			// release.
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mListener != null
						&& getHeaderVisibleHeight() > mHeaderHeight) {
					// Set before calling onRefresh, so a stopRefresh made inside the callback
					// clears it again.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					mListener.onRefresh(this);
				}
				// Runs in both cases: it snaps back to the full header while refreshing, and hides
				// the header otherwise.
				resetHeaderHeight();
			} else if (getFooterPull() > 0) {
				// Example: a 60 px margin is past 50 and loads; 40 px just springs back.
				if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while an animation started by resetHeaderHeight or resetFooterHeight is still
		// running.
		if (mScroller.computeScrollOffset()) {
			if (mScrollingHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterPull(mScroller.getCurrY());
			}
			// Requests another frame so computeScroll keeps running until the scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that stops with the footer in view loads the next page, unless a pull refreshes the list.
		if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && mTotalItemCount > getHeaderViewsCount() + 1
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			// startLoadMore still checks that load-more is enabled and idle.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored for the end-of-list checks in onTouchEvent and onScrollStateChanged.
		mTotalItemCount = totalItemCount;
	}
}
