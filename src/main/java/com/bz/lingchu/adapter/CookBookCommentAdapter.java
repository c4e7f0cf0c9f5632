/*
 * Binds a list of ProceduresComment objects to rows showing the author's portrait, name, role
 * icon, time, text, approve and disapprove counts, and a grid of attached images. Each row's child
 * views are found once and kept in a holder stored in the row's tag, so reused rows skip the
 * lookups. Tapping a grid image opens PostDetailPhotoActivity with all of that comment's image
 * paths and the tapped index. Tapping an approve or disapprove icon, or its count, calls vote,
 * which sends the vote through CookbookApi. When the JSON reply reports "success", vote adds one
 * to the count shown on screen.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.PostDetailPhotoActivity;
import com.bz.lingchu.api.CookbookApi;
import com.bz.lingchu.base.NoScrollGridView;
import com.bz.lingchu.bean.ProceduresComment;
import com.bz.lingchu.util.AppUtil;
import com.bz.lingchu.util.UiUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CookBookCommentAdapter extends BaseAdapter {

	/**
	 * Held as passed to the constructor; getCount and every bind read it directly, so a null list
	 * throws at the first getCount.
	 */
	private List<ProceduresComment> comments;// 评论列表
	private LayoutInflater inflater;// 映射器
	private Context context;// 上下文

	/**
	 * Filled once per inflated row and stored in the row's tag, so a reused row skips the
	 * findViewById lookups; userVIcon shows the role icon.
	 */
	class CookBookCommentViewHolder {
		ImageView userIcon; // 用户头像
		TextView userName; // 用户昵称
		TextView timeText; // 创建时间
		TextView contentText; // 帖内容
		ImageView approvalIcon;// 赞同按钮的icon
		TextView approvalCountText; // 赞同点击的计数
		ImageView disapprovalIcon;// 反对按钮的icon
		TextView disapprovalCountText; // 反对点击的计数
		TextView commentIdText; // 评论ID
		NoScrollGridView imageGrid; // 评论带有的图片的GridView
		ImageView userVIcon;
	}

	public CookBookCommentAdapter(Context context, List<ProceduresComment> lists) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.comments = lists;
	}

	/**
	 * Sends one vote for comment id through CookbookApi with the user id or device id, passing
	 * tableId and isApprove unchanged (getView uses 3 with true and 4 with false). The reply
	 * arrives later on the handler; only the given label changes, and the ProceduresComment totals
	 * are left as they are.
	 */
	private void vote(final int id, final TextView likeCountText, int tableId, boolean isApprove) {
		try {
			AsyncHttpResponseHandler responseHandler = 
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							UiUtil.showToastRes(context,
									R.string.access_server_failed);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is decoded with the platform default charset and must be a
							// JSON object with a string "status"; a missing key or bad JSON lands
							// in the data-format toast.
							String content = new String(responseBody);
							try {
								JSONObject obj = new JSONObject(content);
								if (obj.getString("status").equals("success")) {
									// Reads the label's current text and writes it back plus one,
									// e.g. "12" becomes "13"; the label must hold a plain integer
									// for parseInt.
									likeCountText
											.setText(""
													+ (Integer.parseInt(likeCountText
															.getText()
															.toString()) + 1));
								} else {
									// Any status other than "success" shows the server's "msg"
									// text.
									UiUtil.showToast(context,
											obj.getString("msg"));
								}
							} catch (JSONException e) {
								UiUtil.showToastRes(context,
										R.string.abnormal_data_format);
							}

						}
					};
			CookbookApi.approveCookComment(
					AppUtil.getUserIdOrDevice(context), id, isApprove, tableId,
					responseHandler);
		} catch (Exception e) {
			// Any exception while building or sending the request is only printed; the user sees
			// no toast.
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every row, and getItemId returns 0; getView reads the list by position,
		// so nothing here depends on them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CookBookCommentViewHolder holder;
		if (convertView == null) {
			holder = new CookBookCommentViewHolder();
			// Inflated with no parent, so the row root's layout_ attributes from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_cook_book_detail_comment,
					null);
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.procedures_detail_comment_iv_user);
			holder.userVIcon = (ImageView) convertView
					.findViewById(R.id.procedures_detail_comment_iv_user_v);
			holder.userName = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_user);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_content);
			holder.approvalIcon = (ImageView) convertView
					.findViewById(R.id.procedures_detail_comment_iv_approvalTotal);
			holder.approvalCountText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_approvalTotal);
			holder.disapprovalIcon = (ImageView) convertView
					.findViewById(R.id.procedures_detail_comment_iv_disapprovalTotal);
			holder.disapprovalCountText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_disapprovalTotal);
			holder.commentIdText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_comment_id);
			holder.imageGrid = (NoScrollGridView) convertView
					.findViewById(R.id.procedures_detail_comment_grid);
			convertView.setTag(holder);
		} else {
			holder = (CookBookCommentViewHolder) convertView.getTag();
		}

		// fill the data
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The URL is the fixed server prefix joined directly to the stored portrait path, e.g. a
		// path "/u/1.png" follows "/server" as is; no separator is added.
		imageLoader.displayImage(
				"http://www.cookserver.example:8080/server"
						+ comments.get(position).getUserPortraitDir(),
				holder.userIcon, AppContext.getInstance().imageOptions);
		holder.userName.setText(comments.get(position).getUserName());
		holder.userVIcon
				.setImageResource(AppUtil.getRoleIcon(comments.get(position)
						.getRoleId()));
		holder.timeText.setText(comments.get(position).getCreateTime());
		holder.contentText.setText(comments.get(position).getContent());
		holder.approvalCountText.setText(""
				+ comments.get(position).getApprovalTotal());
		holder.disapprovalCountText.setText(""
				+ comments.get(position).getDisapprovalTotal());
		// Despite the view's name, this shows the author's user id, not the comment id.
		holder.commentIdText.setText(""
				+ comments.get(position).getUserId());
		
		// adapt the images
		holder.imageGrid.setAdapter(new PostPhotoGridAdapter(context, comments
				.get(position).getImageDirs(), comments.get(position)
				.getThumbDirs()));
		// click the grid item
		holder.imageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The viewer gets every image path of this comment plus the tapped index.
				Intent intent = new Intent();
				intent.setClass(context, PostDetailPhotoActivity.class);
				intent.putExtra("imageDirs", comments.get(position)
						.getImageDirs());
				intent.putExtra("position", index);
				context.startActivity(intent);
			}
		});

		// Final copy so the click listeners below can reach this row's count labels.
		final CookBookCommentViewHolder viewHolder = holder;
		// click the approval icon
		holder.approvalIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vote(comments.get(position).getId(),
						viewHolder.approvalCountText, 3, true);
			}
		});
		// click the approval count text
		holder.approvalCountText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vote(comments.get(position).getId(),
						viewHolder.approvalCountText, 3, true);
			}
		});

		// click the disapproval icon
		holder.disapprovalIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vote(comments.get(position).getId(),
						viewHolder.disapprovalCountText, 4, false);
			}
		});
		// click the disapproval count text
		holder.disapprovalCountText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vote(comments.get(position).getId(),
						viewHolder.disapprovalCountText, 4, false);
			}
		});
		return convertView;
	}
}
