/*
 * Shows a pull-to-refresh list of published user entries fetched over HTTP, with pull-up paging
 * for older pages. onCreate builds the list and starts a refresh. UserAjaxTask replaces the shared
 * list field on success, and LoadMoreTask appends a page requested with the publishTime of the
 * last entry. Both callbacks and the adapter read and write that one list field, and
 * notifyDataSetChanged keeps the XListView in step with it. A row opens UserDetailActivity from
 * its picture and HomepageActivity from its head image.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.User360Bean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.renralin.visiospace.ui.webcache.NetHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserTakenActivity extends BaseTitleActivity implements XListView.IXListViewListener {

    XListView userTakenList;
    TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_taken_layout);
        initTitleBar(R.string.user_taken_activity_title);
        initLayout();
        // Must follow initLayout, because the refresh callbacks use userTakenList and loadingText,
        // which initLayout assigns.
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library can time this page's
        // session.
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
        // stopAdapter is inherited from PreviewListAdapter; the null check covers a destroy that
        // happens before initLayout has run.
        if(userTakenAdapter != null) {
            userTakenAdapter.stopAdapter();
        }
    }

    UserAjaxTask task;
    LoadMoreTask loadMoreTask;
    /**
     * cancel only raises a flag on the old task, so its request still completes, but its callbacks
     * do nothing and only the newest task touches the list.
     */
    void refreshList() {
        if(task != null) {
            task.cancel(true);
        }
        task = new UserAjaxTask();
        // The argument is ignored by execute.
        task.execute(0);
    }

    UserTakenAdapter userTakenAdapter;
    void initLayout() {
        userTakenList = (XListView) findViewById(R.id.user_taken_list);
        userTakenAdapter = new UserTakenAdapter(this);
        userTakenList.setAdapter(userTakenAdapter);
        userTakenList.setXListViewListener(this);
        // Pull-up stays off until a refresh has assigned a list and switches it on.
        userTakenList.setPullLoadEnable(false);
        userTakenList.setPullRefreshEnable(true);
        loadingText = (TextView) findViewById(R.id.user_taken_loading);
    }

    //////////////////////////////////////////////System Event/////////////////////////

    @Override
    public void onRefresh(XListView view) {
        refreshList();
    }

    @Override
    public void onLoadMore(XListView view) {
        // A non-null loadMoreTask means a request is in flight, so repeated pull-ups send nothing
        // more. Success and failure clear it.
        if(loadMoreTask == null) {
            // This relies on list being non-null, which holds because pull-up is switched on only
            // after a refresh set a non-null list.
            int N = list.size();
            if(N > 0) {
                loadMoreTask = new LoadMoreTask();
                User360Bean last = list.get(N-1);
                // The last row's publishTime is the paging cursor passed to user360ListMore.
                loadMoreTask.execute(last.publishTime);
            }
        }
    }

    /**
     * One-shot callback: execute posts with FinalHttp, which then calls back onSuccess or
     * onFailure on this same object.
     */
    class LoadMoreTask extends AjaxCallBack<String> {
        public void execute(String lastTime) {
            FinalHttp ft = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // params is handed to user360ListMore before the post, so the URL helper can add
            // request fields to it.
            String url = NetApiHelper.user360ListMore(params, lastTime);
            ft.post(url, params, this);
        }

        @Override
        public void onSuccess(String t) {
            List<User360Bean> more = NetApiHelper.parseUser360List(t);
            // An empty or unparsable page means the list is exhausted, so pull-up is turned off to
            // stop further requests.
            if(more != null && more.size() > 0) {
                list.addAll(more);
                userTakenAdapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(UserTakenActivity.this, R.string.load_more_no_more_data, Toast.LENGTH_LONG).show();
                userTakenList.setPullLoadEnable(false);
            }
            // Cleared before stopLoadMore so that the next pull-up can start a fresh request.
            loadMoreTask = null;
            userTakenList.stopLoadMore(true);
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            loadMoreTask = null;
            // Pull-up stays enabled here, so the user can pull again to retry.
            userTakenList.stopLoadMore(false);
        }
    }

    /**
     * Loads the first page through NetHelper.UploadUtil.postForm rather than FinalHttp; the result
     * replaces the whole list.
     */
    class UserAjaxTask extends AjaxCallBack<String> {
        void execute(int nothing) {
            AjaxParams params = new AjaxParams();
            String url = NetApiHelper.user360List(params);

            NetHelper.UploadUtil.postForm(url, params, this);
        }

        /**
         * Set by refreshList when a newer refresh supersedes this one; once set, both callbacks
         * ignore their result.
         */
        boolean cancel;
        void cancel(boolean c) {
            cancel = c;
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            if(!cancel) {
                Toast.makeText(UserTakenActivity.this, R.string.user_taken_data_error, Toast.LENGTH_LONG).show();
                // On failure the previously shown list is kept unchanged; only the refresh header
                // and the loading text are reset.
                userTakenList.stopRefresh(false);
                loadingText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(String t) {
            if(!cancel) {
                // Replaces the whole list, so pages added by load-more are dropped. A null result
                // shows as an empty list, because getCount treats null as 0, and has no page to
                // load more after.
                list = NetApiHelper.parseUser360List(t);
                userTakenAdapter.notifyDataSetChanged();
                loadingText.setVisibility(View.GONE);
                userTakenList.stopRefresh(true);
                userTakenList.setPullLoadEnable(list != null);
            }
        }
    }

    /**
     * Shared by both tasks and the adapter; it is null until the first successful refresh and
     * whenever the parser returns null.
     */
    List<User360Bean> list;

    /**
     * The tag holds the user id set in getView; a head with no id ignores the tap.
     */
    private View.OnClickListener userHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String vId = (String) v.getTag();
            if(vId != null) {
                Intent i = new Intent();
                i.putExtra("homepage_user_id", vId);
                i.setClass(UserTakenActivity.this, HomepageActivity.class);
                UserTakenActivity.this.startActivity(i);
            }
        }
    };
    /**
     * Reads the activity's list directly instead of keeping a copy. Previews go through the
     * inherited PreviewListAdapter methods, while head images use the separate LoadingList, so the
     * two kinds of image are tracked apart.
     */
    class UserTakenAdapter extends PreviewListAdapter {
        LoadingList headList;
        public UserTakenAdapter(Context context) {
            super(context, 0);
            headList = new LoadingList(context);
        }

        private View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the row position set in getView; it indexes the list as it stands at
                // the moment of the tap.
                int position = (Integer)view.getTag();
                User360Bean bean = list.get(position);
                Intent i = new Intent();
                i.setClass(UserTakenActivity.this, UserDetailActivity.class);
                i.putExtra("pano_json_string", bean.origin_json);
                UserTakenActivity.this.startActivity(i);
            }
        };

        @Override
        public int getCount() {
            // A null list counts as empty, so the view can render before the first refresh
            // arrives.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every field below is set again for each
            // position to stop a previous row's data showing through.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.user_taken_item, null);
            }

            User360Bean bean = (User360Bean)getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.user_name);
            name.setText(bean.user.userName);

            ImageView gender = (ImageView) convertView.findViewById(R.id.user_taken_gender_image);
            if(bean.user.isMale())
                gender.setImageResource(R.drawable.male_icon);
            else
                gender.setImageResource(R.drawable.female_icon);

            TextView love = (TextView) convertView.findViewById(R.id.user_taken_love_count);
            love.setText(bean.loveCount);

            TextView comments = (TextView) convertView.findViewById(R.id.user_taken_comment_count);
            comments.setText(bean.commentCount);

            TextView plays = (TextView) convertView.findViewById(R.id.user_taken_play_count);
            plays.setText(bean.audioPlayCount);

            TextView time = (TextView) convertView.findViewById(R.id.user_taken_time);
            // publishTime is "yyyy-MM-dd HH:mm:ss" (not seconds): the row shows its "MM-dd HH:mm".
            time.setText(bean.publishTime.substring(5, 16));

            String preview_url = NetApiHelper.userPanoUrl(bean.panoImg);
            VisionImageView image = (VisionImageView) convertView.findViewById(R.id.user_taken_item_image);
            // The row picture goes through the ordinary ImageView drawing path, not
            // VisionImageView's panning draw.
            image.setShowAsImageView(true);
            image.setMustFitHeight(true);
            if(click != null) {
                image.setTag(position);
                // VisionImageView keeps this listener for its own single-tap detection instead of
                // View's click handling.
                image.setOnClickListener(click);
            }
            // The view is registered for this position before the preview load is requested.
            updateMaskImageMap(position, image);
            setPreviewImage(position, image, preview_url, false);

            String head_url = NetApiHelper.userThumbHeadImageUrl(bean.user.userThumbImage);
            ImageView head = (ImageView) convertView.findViewById(R.id.user_taken_head_image);
            // userHeadClick reads this tag as the user id.
            head.setTag(bean.userId);
            head.setOnClickListener(userHeadClick);

            headList.updateMaskImageMap(position, head);
            headList.setPreviewImage(position, head, head_url, R.drawable.user_default_head_image);

            return convertView;
        }
    }

}
