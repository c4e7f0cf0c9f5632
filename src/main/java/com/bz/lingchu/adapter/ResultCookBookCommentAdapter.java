/*
 * Shows ProceduresComment objects as read-only rows with portrait, name, time, text, the author's
 * user id, and a grid of attached images. Tapping a grid image opens PostDetailPhotoActivity with
 * all of that comment's image paths and the tapped index. Rows are reused through a holder kept in
 * each row's tag, and no vote controls are bound.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.activity.PostDetailPhotoActivity;
import com.bz.lingchu.base.NoScrollGridView;
import com.bz.lingchu.bean.ProceduresComment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ResultCookBookCommentAdapter extends BaseAdapter {

	/**
	 * Held as passed in; getCount and every bind read it directly, so a null list throws at the
	 * first getCount.
	 */
	private List<ProceduresComment> comments;// 评论列表
	private LayoutInflater inflater;// 映射器
	private Context context;// 上下文

	/**
	 * Filled once per inflated row so a reused row skips the findViewById lookups.
	 */
	class ResultCommentViewHolder {
		ImageView userIcon; // 用户头像
		TextView userNameText; // 用户昵称
		TextView timeText; // 创建时间
		TextView contentText; // 帖内容
		TextView userIdText; // 用户ID
		NoScrollGridView imageGrid; // 评论带有的图片的GridView
	}
	
	public ResultCookBookCommentAdapter(Context context, List<ProceduresComment> comments) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.comments = comments;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, and getItemId returns 0; getView reads the list by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ResultCommentViewHolder holder;
		if (convertView == null) {
			holder = new ResultCommentViewHolder();
			// Inflated with no parent, so the row root's layout_ attributes from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_result_cook_book_comment,
					null);
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.procedures_detail_comment_iv_user);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_user);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_content);
			holder.userIdText = (TextView) convertView
					.findViewById(R.id.procedures_detail_comment_tv_comment_id);
			holder.imageGrid = (NoScrollGridView) convertView
					.findViewById(R.id.procedures_detail_comment_grid);
			convertView.setTag(holder);
		} else {
			holder = (ResultCommentViewHolder) convertView.getTag();
		}

		// fill the data
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The portrait URL is the fixed server prefix joined directly to the stored path, with no
		// separator added.
		imageLoader.displayImage("http://www.cookserver.example:8080/server" + comments.get(position)
				.getUserPortraitDir(), holder.userIcon, AppContext.getInstance().imageOptions);
		holder.userNameText.setText(comments.get(position).getUserName());
		holder.timeText.setText(comments.get(position).getCreateTime());
		holder.contentText.setText(comments.get(position).getContent());
		// The view with the comment_id id shows the author's user id, not a comment id.
		holder.userIdText.setText(""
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

		return convertView;
	}
}
