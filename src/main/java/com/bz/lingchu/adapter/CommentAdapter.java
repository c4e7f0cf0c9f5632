/*
 * Binds a list of comment records to list rows, inflating a fresh row for each position and
 * filling the avatar, role icon, author, time, text and the two vote counts. Tapping the avatar
 * opens the user detail screen with the commenter's user id as a string extra. Tapping a vote
 * count or its icon calls vote, which sends an approve or disapprove request keyed by the current
 * user or device id. On a reply whose status is success, the count label shown beside the tapped
 * control goes up by one; other replies and failures end in a toast.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.UserDetailActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.bean.MediaRecord;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments arrive as MediaRecord: id is the comment id, userPortraitDir the avatar path, and
 * approvalTotal and disapprovalTotal the approve and disapprove counts. roleId selects the role
 * icon.
 */
public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied: getCount and getView read this list on every call, so changes
     * made by its owner appear after notifyDataSetChanged.
     */
    private List<MediaRecord> comments;

    public CommentAdapter(Context context, List<MediaRecord> comments) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    /**
     * Sends one vote for commentId and, on success, bumps the number shown in view. isApproval
     * only picks the endpoint; the same handler serves both.
     */
    private void vote(final int commentId, final TextView view, boolean isApproval) {
        try {
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decodes the body with the platform default charset before parsing it as a
                    // JSON object.
                    String response = new String(responseBody);
                    try {
                        JSONObject object = new JSONObject(response);
                        // getString throws JSONException when "status" or "msg" is missing, which
                        // lands in the format-error toast below rather than crashing.
                        if (object.getString("status").equals("success")) {
                            // The view text must parse as an integer; getView fills it from
                            // approvalTotal or disapprovalTotal. Only the label changes, not the
                            // MediaRecord, so redrawing the row shows the stored count again.
                            int count = Integer.parseInt(view.getText().toString()) + 1;
                            view.setText("" + count);
                        } else {
                            // Any status other than success shows the server's own msg text.
                            UiUtil.showToast(context, object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        UiUtil.showToastRes(context, R.string.abnormal_data_format);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Runs when the request cannot complete or the server answers with an error
                    // status; the label is left unchanged.
                    UiUtil.showToastRes(context, R.string.access_server_failed);
                }
            };
            // Both calls identify the voter by AppUtil.getUserIdOrDevice, so a vote can be sent
            // without a logged-in user.
            if (isApproval) {
                CookbookApi.approveComment(AppUtil.getUserIdOrDevice(context), commentId, responseHandler);
            } else {
                CookbookApi.disapproveComment(AppUtil.getUserIdOrDevice(context), commentId, responseHandler);
            }
        } catch (JSONException e) {
            // The API calls declare JSONException; here it is only printed, so the user gets no
            // feedback if the request cannot be built.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed index, not the MediaRecord; callers that need the record must index
        // comments themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so the vote listeners below send the id of the comment this row was
        // built for.
        final int commentId = comments.get(position).getId();
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // views and listeners bound to this position.
        View view = inflater.inflate(R.layout.news_comment_view_item, null);
        ImageView userIcon = (ImageView) view
                .findViewById(R.id.news_comment_list_icon_user);
        TextView commentIdText = (TextView) view
                .findViewById(R.id.news_comment_id);
        TextView userName = (TextView) view
                .findViewById(R.id.news_comment_list_tv_user);
        TextView time = (TextView) view
                .findViewById(R.id.news_comment_list_tv_time);
        TextView content = (TextView) view
                .findViewById(R.id.news_comment_list_tv_content);
        final TextView approvalText = (TextView) view
                .findViewById(R.id.news_comment_list_tv_approval);
        final ImageView approvalIcon = (ImageView) view
                .findViewById(R.id.news_comment_list_iv_approval);
        final TextView disapprovalText = (TextView) view
                .findViewById(R.id.news_comment_list_tv_disapproval);
        final ImageView disapprovalIcon = (ImageView) view
                .findViewById(R.id.news_comment_list_iv_disapproval);
        ImageView rolesIcon = (ImageView) view
                .findViewById(R.id.news_comment_list_icon_user_v);
        rolesIcon.setImageResource(AppUtil.getRoleIcon(comments.get(position).getRoleId()));
        ImageLoader loader = ImageLoader.getInstance();
        // The avatar path from userPortraitDir is relative to the server base URL.
        String iconUrl = "http://www.recipes.example:8080/server" + comments.get(position).getUserPortraitDir();
        loader.displayImage(iconUrl, userIcon, AppContext.imageOptions);
        // The comment id is shown as text in its own view.
        commentIdText.setText(comments.get(position).getId() + "");
        userName.setText(comments.get(position).getUserName());
        time.setText(comments.get(position).getCreateTime());
        content.setText(comments.get(position).getContent());
        // Written as plain decimal text because vote later parses this label back into an int.
        approvalText.setText(comments.get(position).getApprovalTotal() + "");
        disapprovalText.setText(comments.get(position).getDisapprovalTotal() + "");
        userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The id travels as a String, so UserDetailActivity has to read "userId" as a
                // string extra.
                intent.putExtra("userId", comments.get(position)
                        .getUserId() + "");
                intent.setClass(context, UserDetailActivity.class);
                context.startActivity(intent);
            }
        });
        // The count text and its icon share one action: both pass the text label, so tapping the
        // icon bumps the number beside it.
        approvalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                vote(commentId, approvalText, true);
            }
        });
        disapprovalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                vote(commentId, disapprovalText, false);
            }
        });
        approvalIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                vote(commentId, approvalText, true);
            }
        });
        // Same pairing for disapproval: the icon updates disapprovalText, not itself.
        disapprovalIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                vote(commentId, disapprovalText, false);
            }
        });

        return view;
    }

}
