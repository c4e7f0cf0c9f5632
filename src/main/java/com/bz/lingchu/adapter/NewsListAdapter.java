/*
 * Binds Post entries to feed rows and wires each row's three actions. getView fills avatar, name,
 * time, content, comment and like counts and the role badge, then gives the row's image grid a new
 * PostPhotoGridAdapter. The comment area and the avatar first check the logged-in user: with id -1
 * they call promptLogin, whose dialog reports to dialogCallback, and otherwise open
 * NewsCommentActivity for a result or UserDetailActivity. The like area calls CookbookApi.likePost
 * and, on a "success" reply, raises the stored count and also the shown label while the row still
 * belongs to that position.
 */
package com.bz.lingchu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.NewsCommentActivity;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.Post;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Post> posts;
    /**
     * Passed to every login prompt; it receives the outcome of the confirm dialog.
     */
    private UiUtil.ResultCallback dialogCallback;

    public NewsListAdapter(Context context, List<Post> posts,
                           UiUtil.ResultCallback dialogCallback) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.posts = posts;
        this.dialogCallback = dialogCallback;
    }

    /**
     * Any value other than "comment", including "user", gets the user-info message; both dialogs
     * pass "login" and dialogCallback to UiUtil.showConfirmDialog. A null argument throws
     * NullPointerException.
     */
    public void promptLogin(String what) {
        if (what.equals("comment")) {
            UiUtil.showConfirmDialog(context, "需要登录", "需要登录才能评论，是否马上登录？", "确认",
                    "取消", "login", dialogCallback);
        } else {
            UiUtil.showConfirmDialog(context, "需要登录", "需要登录才能查看用户信息，是否马上登录？",
                    "确认", "取消", "login", dialogCallback);
        }
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the Post.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsListHolder holder = null;
        // New rows look up and cache all nine views in the holder; recycled rows take it from
        // their tag.
        if (convertView == null) {
            holder = new NewsListHolder();
            convertView = inflater.inflate(R.layout.news_list_view_item, null);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.news_list_icon_user);
            holder.vipIcon = (ImageView) convertView
                    .findViewById(R.id.news_list_icon_user_v);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.news_list_tv_user);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.news_list_tv_time);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.news_list_tv_content);
            holder.commentCountText = (TextView) convertView
                    .findViewById(R.id.news_list_tv_comment);
            holder.likeCountText = (TextView) convertView
                    .findViewById(R.id.news_list_tv_like);
            holder.commentLayout = (LinearLayout) convertView
                    .findViewById(R.id.news_list_layout_comment);
            holder.likeLayout = (LinearLayout) convertView
                    .findViewById(R.id.news_list_layout_like);
            convertView.setTag(holder);
        } else {
            holder = (NewsListHolder) convertView.getTag();
        }

        // 加载头像
        ImageLoader loader = ImageLoader.getInstance();
        String url = "http://www.recipes.example:8080/server"
                + posts.get(position).getUserPortraitDir();
        loader.displayImage(url, holder.avatar,
                AppContext.getInstance().imageOptions);
        // 加载用户名
        holder.nameText.setText(posts.get(position).getUserName());
        // 加载创建时间
        holder.timeText.setText(posts.get(position).getCreateTime());
        // 加载内容
        holder.contentText.setText(posts.get(position).getContent());
        // 加载评论数
        holder.commentCountText.setText(posts.get(position)
                .getCommentTotal() + "");
        // 加载赞数量
        holder.likeCountText
                .setText(posts.get(position).getLikeTotal() + "");
        // The like reply updates the label only while this row still shows this position.
        holder.likeCountText.setTag(position);
        // AppUtil.getRoleIcon maps the poster's role id to the badge resource.
        holder.vipIcon.setImageResource(AppUtil.getRoleIcon(posts
                .get(position).getRoleId()));

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果没有登录，提示登录
                if (AppContext.getInstance().getUser().getId() == -1) {
                    // A user id of -1 is treated as no login, so the dialog is shown instead of
                    // the comment screen.
                    promptLogin("comment");
                } else {
                    // Starting for a result needs an Activity, so the context given to the
                    // constructor must be one or the cast throws; request code 0 returns the
                    // result to that activity's onActivityResult.
                    Intent intent = new Intent();
                    // postId is sent as a string, along with the row position and tab 0 (推荐).
                    intent.putExtra("postId", posts.get(position).getId() + "");
                    intent.putExtra("item", position);
                    intent.putExtra("tab", 0);
                    intent.setClass(context, NewsCommentActivity.class);
                    ((Activity) context).startActivityForResult(intent, 0);
                }
            }
        });
        // A final copy of the holder for the asynchronous reply; the row may be reused by then,
        // which is why the reply checks the label's tag before touching it.
        final NewsListHolder holderCopy = holder;
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Liking has no login check; AppUtil.getUserIdOrDevice supplies the identity
                    // sent with it.
                    CookbookApi.likePost(
                            AppUtil.getUserIdOrDevice(context),
                            posts.get(position).getId(),
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, byte[] responseBody, Throwable error) {
                                    // A transport or HTTP failure only shows a toast; both counts
                                    // stay unchanged.
                                    UiUtil.showToastRes(context,
                                            R.string.access_server_failed);
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, byte[] responseBody) {
                                    // The body is decoded with the platform default charset and
                                    // must be a JSON object with a "status" field.
                                    String resStr = new String(responseBody);
                                    try {
                                        JSONObject resJson = new JSONObject(
                                                resStr);
                                        // On "success", the model count goes up by one, and so does
                                        // the label while its row still shows this position. The
                                        // label's text is parsed as an integer, so 12 becomes 13.
                                        if (resJson.getString("status")
                                                .equals("success")) {
                                            posts.get(position).setLikeTotal(
                                                    posts.get(position)
                                                            .getLikeTotal() + 1);
                                            // The tag holds a boxed Integer, so equals compares
                                            // values; a row rebound to another position fails the
                                            // test and keeps its text, and the raised model count
                                            // shows when this post is bound again.
                                            if (!holderCopy.likeCountText.getTag().equals(position))
                                                return;
                                            holderCopy.likeCountText
                                                    .setText(Integer
                                                            .parseInt(holderCopy.likeCountText
                                                                    .getText()
                                                                    .toString()) + 1
                                                            + "");
                                        } else {
                                            // Any other status shows the server's "msg" text; a
                                            // missing key throws JSONException, caught below.
                                            UiUtil.showToast(
                                                    context,
                                                    resJson.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        // Unparsable JSON or a missing "status" ends here with a
                                        // toast.
                                        UiUtil.showToastRes(
                                                context,
                                                R.string.abnormal_data_format);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Exceptions thrown while setting up the request are only printed; reply
                    // errors are handled inside the handler.
                    e.printStackTrace();
                }
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果没有登录，提示登录
                if (AppContext.getInstance().getUser().getId() == -1) {
                    promptLogin("user");
                } else {
                    Intent intent = new Intent();
                    // userId is sent as a string, as postId is in the comment intent.
                    intent.putExtra("userId", posts.get(position)
                            .getUserId() + "");
                    intent.setClass(context, UserDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        // The grid is looked up on each bind rather than cached in the holder.
        GridView grid = (GridView) convertView
                .findViewById(R.id.news_item_grid);
        // One image gives one column; zero, two or more give three, so four images fill one row of
        // three and one more. A null image array throws here.
        if (posts.get(position).getImageDirs().length == 1) {
            grid.setNumColumns(1);
        } else {
            grid.setNumColumns(3);
        }
        grid.setClickable(false);
        grid.setPressed(false);
        grid.setEnabled(false);
        // A new adapter is built on every bind from the post's image and thumbnail arrays.
        grid.setAdapter(new PostPhotoGridAdapter(context, posts
                .get(position).getImageDirs(), posts.get(position)
                .getThumbDirs()));
        return convertView;
    }

    class NewsListHolder {
        ImageView avatar;
        ImageView vipIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView commentCountText;
        TextView likeCountText;

        LinearLayout commentLayout;
        LinearLayout likeLayout;
    }
}
