/*
 * Binds Post objects into feed rows showing portrait, role icon, name, time, text, comment and
 * like counts, and an image grid. Opening comments or a user's page needs a signed-in user,
 * meaning any user id other than -1. Otherwise promptLogin shows a confirm dialog whose answer
 * goes to the callback given at construction. When signed in, the comment area starts
 * NewsCommentActivity for a result and the portrait opens UserDetailActivity. The like area posts
 * through CookbookApi.likePost and then raises the count in the Post, and also in its label if the
 * row still shows the same position.
 */
package com.bz.lingchu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class NewsListAdapter2 extends BaseAdapter {
	/**
	 * Cached in each row's tag; the image grid is not held here and is looked up on every bind.
	 */
	class NewsViewHolder {
		ImageView userIcon, userVIcon;
		TextView userName, timeText, contentText, commentCountText,
				likeCountText;
		LinearLayout commentLayout, likeLayout;
	}

	private LayoutInflater inflater;
	private Context context;
	private List<Post> posts;
	/**
	 * Passed to every login dialog along with the tag "login"; what happens on confirm is left to
	 * the caller.
	 */
	private UiUtil.ResultCallback loginCallback;
	
	public NewsListAdapter2(Context c, List<Post> posts, UiUtil.ResultCallback loginCallback) {
		inflater = LayoutInflater.from(c);
		this.context = c;
		this.posts = posts;
		this.loginCallback = loginCallback;
	}

	/**
	 * "comment" picks the comment prompt; any other value, such as "user", picks the user-info
	 * prompt. A null source throws at equals.
	 */
	public void promptLogin(String source) {
		if(source.equals("comment")) {
			UiUtil.showConfirmDialog(context, "需要登录", "需要登录才能评论，是否马上登录？", "确认", "取消", "login", loginCallback);
		}
		else {
			UiUtil.showConfirmDialog(context, "需要登录", "需要登录才能查看用户信息，是否马上登录？", "确认", "取消", "login", loginCallback);
		}
	}
	
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		ImageLoader imageLoader = ImageLoader.getInstance(); 
		// A null convertView means there is no row to reuse, so the row is inflated and its holder
		// built once; a reused row brings its holder in the tag.
		if (convertView == null) {
			holder = new NewsViewHolder();
			convertView = inflater.inflate(R.layout.news_list_view_item, null);
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.news_list_icon_user);
			holder.userVIcon = (ImageView) convertView
					.findViewById(R.id.news_list_icon_user_v);
			holder.userName = (TextView) convertView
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
			holder = (NewsViewHolder) convertView.getTag();
		}
		// The portrait URL is the fixed server prefix joined directly to the post's portrait path,
		// with no separator added.
		imageLoader.displayImage("http://www.cookserver.example:8080/server" + posts.get(position).getUserPortraitDir(), holder.userIcon, AppContext.getInstance().imageOptions);
		holder.userName.setText(posts.get(position).getUserName());
		holder.timeText.setText(posts.get(position).getCreateTime());
		holder.contentText.setText(posts.get(position).getContent());
		holder.commentCountText.setText(""
				+ posts.get(position).getCommentTotal());
		holder.likeCountText.setText("" + posts.get(position).getLikeTotal());
		// The like reply updates the label only while this row still shows this position.
		holder.likeCountText.setTag(position);
		holder.userVIcon.setImageResource(AppUtil.getRoleIcon(posts.get(position).getRoleId()));
		// 点击评论，跳转到评论页面
		holder.commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getUser must not return null here; id -1 is the only value treated as signed
				// out.
				if(AppContext.getInstance().getUser().getId() == -1) {
					promptLogin("comment");
				}
				else {
					// The context is cast to Activity to call startActivityForResult with request
					// code 0, so an adapter built with any other Context throws ClassCastException
					// here. The post id travels as a String, the row position as "item", and tab
					// as the fixed value 3.
					Intent intent = new Intent();
					intent.putExtra("postId", posts.get(position).getId() + "");
					intent.putExtra("item", position);
					intent.putExtra("tab", 3);
					intent.setClass(context, NewsCommentActivity.class);
					((Activity) context).startActivityForResult(intent, 0);
				}
			}
		});
		// Final copy so the like callback can reach this row's label after the reply arrives.
		final NewsViewHolder viewHolder = holder;
		// 点击喜欢
		holder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception while building or sending the request is only printed, with no
				// toast.
				try {
					CookbookApi.likePost(AppUtil.getUserIdOrDevice(context),
							posts.get(position).getId(),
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
									// Decoded with the platform default charset; a reply without a
									// string "status", or with bad JSON, ends in the data-format
									// toast.
									String content = new String(responseBody);
									try {
										JSONObject obj = new JSONObject(
												content);
										if (obj.getString("status").equals(
												"success")) {
											// On "success" the model count goes up by one, and the
											// shown text too while its row still shows this
											// position, so a later rebind shows the same number.
											// The shown text must hold a plain integer for parseInt.
											posts.get(position).setLikeTotal(
													posts.get(position)
															.getLikeTotal() + 1);
											// The tag is the Integer set at bind time and equals
											// compares it by value. For example, a row rebound to
											// position 9 fails this check for a reply about
											// position 3 and returns after the model update.
											if (!viewHolder.likeCountText.getTag().equals(position))
												return;
											viewHolder.likeCountText
													.setText(""
															+ (Integer
																	.parseInt(viewHolder.likeCountText.getText().toString()) + 1));
										} else {
											// Any other status shows the server's "msg" text.
											UiUtil.showToast(context,
													obj.getString("msg"));
										}
									} catch (JSONException e) {
										UiUtil.showToastRes(
												context,
												R.string.abnormal_data_format);
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		holder.userIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppContext.getInstance().getUser().getId() == -1) {
					promptLogin("user");
				}
				else {
					Intent intent = new Intent();
					// The user id is sent as a String extra.
					intent.putExtra("userId", posts.get(position).getUserId() + "");
					intent.setClass(context, UserDetailActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		// 图片GridView
		GridView imageGrid = (GridView) convertView.findViewById(R.id.news_item_grid);
		// 适配图片
		if(posts.get(position).getImageDirs().length == 1) {
			imageGrid.setNumColumns(1);
		}
		else {
			imageGrid.setNumColumns(3);
		}
		// The grid is made non-clickable, not pressed and disabled, and no item listener is set on
		// it.
		imageGrid.setClickable(false);
		imageGrid.setPressed(false);
		imageGrid.setEnabled(false);
		// A new PostPhotoGridAdapter is built on every bind, since a reused row may still hold
		// another post's images.
		imageGrid.setAdapter(new PostPhotoGridAdapter(context, posts.get(position).getImageDirs(), posts.get(position).getThumbDirs()));
		return convertView;
	}
}
