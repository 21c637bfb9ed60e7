/*
 * Shows two lists of users for the current account on one screen, one tab for the people it
 * follows and one for those who follow it, and lets each row be followed or unfollowed. Tapping a
 * tab calls refreshFollowList, which either reuses that tab's cached list or starts an AsyncTask
 * to fetch it from NetApiHelper. When a fetch returns, the list is cached and shown only if its
 * tab is still selected. The shared field users always points at the list on screen, and
 * FollowAdapter reads it for every row. A row's follow button starts a FollowTask, tracked per row
 * in followMap, which changes the state on the server and then updates the list.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.CommentUser;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Serves as the click listener for both tab headers, so onClick tells them apart by view id.
 */
public class FollowActivity extends BaseTitleActivity implements View.OnClickListener{

    /** 关注 -- 列表类型 : following -- 关注的人  be-followed -- 喜欢的人 */
    public static final int SelectListType_Following = 0;
    public static final int SelectListType_BeFollowed = 1;

    /** 关注的人列表是否已经获得的标识. */
    boolean following_flashed = false;

    /** 喜欢的人列表是否已经获得的标识. */
    boolean befollowed_flashed = false;

    /** 当前列表的类型 */
    int select_list_type = SelectListType_Following;

    /** 是否正在刷新关注的人列表 */
    boolean refreshingFollowingList = false;

    /** 是否正在刷新喜欢的人列表 */
    boolean refreshingFollowedList = false;

    /** 关注/取消关注 按钮的事件 */
    SparseArray<FollowTask> followMap = new SparseArray<FollowTask>();

    ListView listview;            // 列表
    TextView following;           // 关注的人
    TextView be_followed;         // 喜欢的人

    /**
     * FollowTask compares a list against this reference to decide whether a row leaves the list,
     * so it must stay the very object the following tab shows.
     */
    List<CommentUser> pre_following_users;     // 之前已经查询出来的关注的人列表 数组.
    List<CommentUser> pre_befollowed_users;    // 之前已经查询出来的喜欢的人列表 数组.

    /**
     * Holds the same object as one of the cached lists, not a copy; it stays null until the first
     * fetch succeeds, so the adapter shows zero rows until then.
     */
    List<CommentUser> users;      // 用户列表数据
    FollowAdapter list_adapter;   // 列表适配器

    // 列表项中 按钮和图片中的 点击事件
    View.OnClickListener item_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.detail_like_item_fan) { // 关注/取消关注
                int position = (Integer)v.getTag();
                // The position comes from the tag set in getView, so it is checked against the
                // current list size before use.
                if(position >= 0 && position < users.size()) {
                    FollowTask task = followMap.get(position);
                    // followMap is keyed by row position, and FollowTask.onPostExecute removes the
                    // entry, so one row can have only one request in flight.
                    if(task == null) { //点击速度太快，需要判断是否已经有一个关注操作在进行中。
                        task = new FollowTask(position);
                        followMap.put(position, task);
                        task.execute(position);
                    }
                }
            }
            else if(id== R.id.detail_like_item_image) { // 点击图片，打开新的个人主页的时候。
                int position = (Integer)v.getTag();
                if(position >= 0 && position < users.size()) {

                    Intent i = new Intent();
                    if(users!=null && position < users.size()) {
                        // Passes the tapped row's user id to HomepageActivity under the key
                        // homepage_user_id.
                        i.putExtra("homepage_user_id", users.get(position).userId);
                        i.setClass(FollowActivity.this, HomepageActivity.class);
                        FollowActivity.this.startActivity(i);
                    }

                }

            }
        }
    };

    /*
        Activity inheritance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.follow_layout);

        this.initTitleBar(R.string.follow_layout_title);

        // The flags are reset before the first refresh, so that call takes the network branch and
        // never touches list_adapter. initLayout creates the adapter only afterwards, and
        // onPostExecute runs on the UI thread after onCreate returns.
        following_flashed = false;
        befollowed_flashed = false;
        refreshFollowList(true);

        initLayout();
    }

    /**
     * 刷新关注列表：已获得过的列表直接使用缓存，否则从网络获取。
     * @param refresh_following 是否刷新关注的人 列表
     */
    void refreshFollowList(boolean refresh_following) {
        // Each list has its own in-flight flag. A second request for a list that is still loading
        // is dropped, but the other list can load at the same time.
        if((refresh_following && refreshingFollowingList) || (refreshingFollowedList&&!refresh_following))
            return;

        if(refresh_following) {
            // A list is cached once it has loaded, so switching back to its tab only repoints
            // users and redraws, with no new request.
            if(following_flashed) {
                users = pre_following_users;
                list_adapter.notifyDataSetChanged();
            }
            else {
                refreshingFollowingList = true;
                AsyncTask<Integer, Integer, List<CommentUser>> doUserFollowingList = new AsyncTask<Integer, Integer, List<CommentUser>>() {
                    @Override
                    protected List<CommentUser> doInBackground(Integer... params) {
                        AppConfig ac = AppConfig.getInstance();
                        String userId = ac.getUserId();
                        return NetApiHelper.doUserFollowingList(userId, userId);
                    }

                    @Override
                    protected void onPostExecute(List<CommentUser> result) {
                        // On a null result the loaded flag stays false, so the next switch to this
                        // tab fetches again.
                        if (result != null) { // 怎么显示没有网络?
                            following_flashed = true;
                            pre_following_users = result;
                            // Example: the user taps the other tab while this request is pending,
                            // which sets select_list_type to 1. The result is still cached, but
                            // users keeps showing the other list.
                            if (select_list_type == SelectListType_Following) { // 之间不能设置.
                                users = result;
                                list_adapter.notifyDataSetChanged();
                            }
                        }
                        // The flag is cleared on success and on failure alike; otherwise the guard
                        // at the top would block this list for good.
                        refreshingFollowingList = false;
                    }
                };
                // The argument is ignored; doInBackground reads the user id from AppConfig
                // instead.
                doUserFollowingList.execute(0);
            }
        }
        else {
            if(befollowed_flashed) {
                users = pre_befollowed_users;
                list_adapter.notifyDataSetChanged();
            }
            else {
                refreshingFollowedList = true;
                AsyncTask<Integer, Integer, List<CommentUser>> doUserBeFollowedList = new AsyncTask<Integer, Integer, List<CommentUser>>() {
                    @Override
                    protected List<CommentUser> doInBackground(Integer... params) {
                        AppConfig ac = AppConfig.getInstance();
                        String userId = ac.getUserId();
                        return NetApiHelper.doUserBeFollowedList(userId, userId);
                    }

                    @Override
                    protected void onPostExecute(List<CommentUser> result) {
                        if (result != null) { // 怎么显示没有网络?
                            befollowed_flashed = true;
                            pre_befollowed_users = result;
                            if (select_list_type == SelectListType_BeFollowed) {
                                users = result;
                                list_adapter.notifyDataSetChanged();
                            }
                        }
                        refreshingFollowedList = false;
                    }
                };
                doUserBeFollowedList.execute(0);
            }
        }
    }

    void initLayout() {
        following = (TextView)findViewById(R.id.follow_top_following_tv);
        following.setOnClickListener(this);
        be_followed = (TextView)findViewById(R.id.follow_top_be_followed_tv);
        be_followed.setOnClickListener(this);

        // Matches the default of the field and the tab loaded in onCreate.
        select_list_type = SelectListType_Following;

        listview = (ListView)findViewById(R.id.follow_list);
        list_adapter = new FollowAdapter(this);
        listview.setAdapter(list_adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.follow_top_following_tv) {
            // The selected tab gets the #AF3726 background and white text, and the other tab turns
            // dark grey with grey text.
            following.setBackgroundColor(Color.rgb(0xAF, 0x37, 0x26)); // #AF3726
            following.setTextColor(Color.rgb(0xff, 0xff, 0xff));
            be_followed.setBackgroundColor(Color.rgb(0x2d, 0x2d, 0x2d));
            be_followed.setTextColor(Color.rgb(0x9a, 0x9a, 0x9a));
            // Tapping the tab already shown only repaints the headers and loads nothing.
            if(select_list_type != SelectListType_Following) {
                select_list_type = SelectListType_Following;
                refreshFollowList(true);
            }
        }
        else if(id == R.id.follow_top_be_followed_tv) {
            be_followed.setBackgroundColor(Color.rgb(0xAF, 0x37, 0x26));
            be_followed.setTextColor(Color.rgb(0xff, 0xff, 0xff));
            following.setBackgroundColor(Color.rgb(0x2d, 0x2d, 0x2d));
            following.setTextColor(Color.rgb(0x9a, 0x9a, 0x9a));
            if(select_list_type != SelectListType_BeFollowed) {
                select_list_type = SelectListType_BeFollowed;
                refreshFollowList(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Guarded because the adapter exists only once initLayout has run.
        if(list_adapter != null) {
            list_adapter.stopAdapter();
        }
    }

    /**
     * 关注/取消关注 UI操作的工作线程
     */
    class FollowTask extends AsyncTask<Integer, Integer, Boolean> {

        int _position;
        boolean want_to_follow_yourself = false;

        // The list and user of the tapped row, taken on the UI thread: before this task runs or
        // ends, rows above it can be removed and the tab's list swapped.
        final List<CommentUser> _users = users;
        /**
         * The row's user is read when the task is built on the UI thread. A later change to users
         * or to row order then cannot redirect the request to another user.
         */
        final CommentUser _user;

        FollowTask(int position) {
            // Runs after the field initializer above, so _users and _user come from the same list.
            _user = users.get(position);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            int position = params[0];
            // Kept so that onPostExecute can free this row's entry in followMap.
            _position = position;

            CommentUser user = _user;
            if(user == null || user.userId == null)
                return false;

            AppConfig ac = AppConfig.getInstance();
            // For the account's own row, only following is refused and the toast is chosen later
            // through want_to_follow_yourself. An own row that already shows as followed can still
            // be unfollowed.
            if(user.userId.equals(ac.getUserId())) { // 不能添加自己为关注
                if(!user.isFollow()){
                    want_to_follow_yourself = true;
                    return false;
                }
            }

            // Sends the current follow state. Only on success is the flag on the shared
            // CommentUser flipped, so a failure leaves the row unchanged.
            boolean ok = NetApiHelper.followUser(user.userId, user.isfollow);
            if(ok) {
                user.reverseFollowState();
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Freed before checking the result, so a failed request can be retried by tapping
            // again.
            followMap.remove(_position);
            if(result) { // 操作成功，更新数据
                // Only the following list drops the user, wherever the row now stands.
                if(_users == pre_following_users) {
                    _users.remove(_user);
                }

                // A row that stays, for example on the followers list, is redrawn with its flipped
                // icon because getView reads isFollow each time.
                list_adapter.notifyDataSetChanged();
            }
            else { // 失败显示 吐司
                // The self-follow case returns false without any network call, so it gets its own
                // message instead of the network failure text.
                if(want_to_follow_yourself)
                    Toast.makeText(FollowActivity.this, R.string.can_not_follow_yourself, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(FollowActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
            }
        }
    }

    class FollowAdapter extends PreviewListAdapter {

        public FollowAdapter(Context context) {
            super(context, R.drawable.user_default_head_image);
        }

        @Override
        public int getCount() {
            // Returns zero while no list has loaded yet.
            return users==null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                // Recycled views are reused, so every field below is set again for each position.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_like_list_item, null);
            }

            CommentUser user = (CommentUser)getItem(position);
            if(user != null) {

                ImageView image = (ImageView)convertView.findViewById(R.id.detail_like_item_image);
                // Tags are reset on every bind, so a recycled view reports its current position to
                // item_click.
                image.setTag(position);
                image.setOnClickListener(item_click);
                TextView name = (TextView)convertView.findViewById(R.id.detail_like_item_name);
                ImageView fan = (ImageView)convertView.findViewById(R.id.detail_like_item_fan);

                name.setText(user.userName);
                // The icon reflects the state in memory, which FollowTask flips after a successful
                // request.
                if(user.isFollow())
                    fan.setImageResource(R.drawable.fan_follow_remove);
                else
                    fan.setImageResource(R.drawable.fan_follow_add);
                fan.setTag(position);
                fan.setOnClickListener(item_click);

                String preview_url = NetApiHelper.getCommentUserHeadThumbImage(user.userThumbImage);
                // These calls go to the base adapter with the row position and the image view, so
                // its work on the image follows the row as views are recycled.
                updateMaskImageMap(position, image);
                setPreviewImage(position, image, preview_url, false);
            }

            return convertView;
        }
    }

}
