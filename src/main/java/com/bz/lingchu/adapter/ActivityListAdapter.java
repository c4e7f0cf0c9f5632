/*
 * Binds a list of RecipeMetrics to rows built from activity_item1, one row per list element.
 * getView either inflates a row and caches its five views in an ActivityListHolder kept as the
 * row's tag, or takes the holder from a recycled row. It then sets the title, starts an image load
 * from a fixed server prefix plus the item's icon path, picks the status icon and entrant-count
 * label by whether the type is "match", and shows the creation time. The list is kept by
 * reference, so edits to it appear once the list view refreshes.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.bean.RecipeMetrics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held as passed in; getCount returns its size, so a null list throws there.
	 */
	private List<RecipeMetrics> activities;

	public ActivityListAdapter(Context context, List<RecipeMetrics> activities) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.activities = activities;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound straight from activities by position, so no row object or distinct id is
		// offered here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ActivityListHolder holder = null;
		// Only a new row looks up its views; a recycled row brings its holder in its tag, so
		// findViewById is not repeated on scroll.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_item1, null);
			holder = new ActivityListHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.activity_tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.activity_iv_image);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.activity_iv_status);
			holder.timeText = (TextView) convertView.findViewById(R.id.activity_tv_time);
			holder.matchCountText = (TextView) convertView.findViewById(R.id.activity_tv_match_cook_nums);
			convertView.setTag(holder);
		} else {
			holder = (ActivityListHolder) convertView.getTag();
		}
		holder.titleText.setText(activities.get(position).getTitle());
		ImageLoader loader = ImageLoader.getInstance();
		// The icon path is appended to the prefix as it stands, with no separator added between
		// them.
		String url = "http://www.recipes.example:8080/server"
				+ activities.get(position).getIconPath();
		loader.displayImage(url, holder.image,
				AppContext.getInstance().imageOptions);
		// 判断是不是比赛类型，是的话显示参賽人数
		if ("match".equals(activities.get(position).getType())) {
			// For matches, status 1–4 picks the status drawable and the entrant count is shown,
			// so 25 gives "25人参赛".
			switch (activities.get(position).getStatus()) {
			case 1:
				holder.statusIcon.setImageResource(R.drawable.activity_status_1);
				holder.matchCountText.setText(activities.get(position)
						.getEntrantCount() + "人参赛");
				break;
			case 2:
				holder.statusIcon.setImageResource(R.drawable.activity_status_2);
				holder.matchCountText.setText(activities.get(position)
						.getEntrantCount() + "人参赛");
				break;
			case 3:
				holder.statusIcon.setImageResource(R.drawable.activity_status_3);
				holder.matchCountText.setText(activities.get(position)
						.getEntrantCount() + "人参赛");
				break;
			case 4:
				holder.statusIcon.setImageResource(R.drawable.activity_status_4);
				holder.matchCountText.setText(activities.get(position)
						.getEntrantCount() + "人参赛");
				break;
			default:
				// Any other status has no icon of its own.
				holder.statusIcon.setImageDrawable(null);
				holder.matchCountText.setText(activities.get(position).getEntrantCount() + "人参赛");
				break;
			}
			// Set on every match row because a recycled row may come from a non-match entry, where
			// the label was hidden.
			holder.matchCountText.setVisibility(View.VISIBLE);
		} else {
			// For non-match entries, statuses 2–4 show the in-progress icon and every other status
			// shows status 1.
			if (activities.get(position).getStatus() == 2 || activities.get(position).getStatus() == 3
					|| activities.get(position).getStatus() == 4) {
				holder.statusIcon.setImageResource(R.drawable.activity_ing);
			} else {
				holder.statusIcon.setImageResource(R.drawable.activity_status_1);
			}
			// INVISIBLE keeps the label's space in the layout, so match and non-match rows keep
			// the same shape.
			holder.matchCountText.setVisibility(View.INVISIBLE);
		}
		
		// Only the first ten characters of the time are shown; a shorter time is shown whole.
		// A null time throws NullPointerException.
		String time = activities.get(position).getCreateTime();
		holder.timeText.setText(time.substring(0, Math.min(10, time.length())));
		return convertView;
	}

	/**
	 * Caches a row's views so getView can rebind them without searching the layout again.
	 */
	class ActivityListHolder {
		TextView titleText;
		ImageView image;
		ImageView statusIcon;
		TextView timeText;
		TextView matchCountText;
	}
}
