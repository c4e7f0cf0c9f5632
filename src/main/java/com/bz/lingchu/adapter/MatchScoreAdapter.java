/*
 * Binds MatchCookBookInfo entries to rows of item_match_score, one row per entry. getView reuses a
 * recycled row's holder from its tag or inflates a row and caches its eight views. It then starts
 * a thumbnail load from a fixed server prefix plus the entry's thumbnail path and fills the name,
 * score, price, attribute line, selling points and scored-status icon from the entry at that
 * position.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.bean.MatchCookBookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MatchScoreAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read by position on every bind; getCount returns its size, so a null list throws there.
	 */
	private List<MatchCookBookInfo> matchCookBooks;
	private LayoutInflater inflater;
	
	public MatchScoreAdapter(Context context, List<MatchCookBookInfo> matchCookBooks) {
		this.context = context;
		this.matchCookBooks = matchCookBooks;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return matchCookBooks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MatchScoreHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_match_score, null);
			holder = new MatchScoreHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.production_iv_production);
			holder.nameText = (TextView) convertView.findViewById(R.id.production_tv_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.production_rb_score);
			holder.scoreText = (TextView) convertView.findViewById(R.id.production_tv_score);
			holder.priceText = (TextView) convertView.findViewById(R.id.production_tv_MaterialPrize);
			holder.attributeText = (TextView) convertView.findViewById(R.id.production_tv_attribute);
			holder.sellingPointText = (TextView) convertView.findViewById(R.id.production_tv_sellingPoints);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.activity_iv_status);
			convertView.setTag(holder);
		}else {
			holder = (MatchScoreHolder) convertView.getTag();
		}
		ImageLoader loader = ImageLoader.getInstance();
		String url = "http://www.recipes.example:8080/server"
				+ matchCookBooks.get(position).getProductThumbDir();
		loader.displayImage(url, holder.image,
				AppContext.getInstance().imageOptions);
		holder.nameText.setText(matchCookBooks.get(position).getCookName());
		// The same score drives both the rating bar and the text, so a score of 4 sets the bar to
		// 4 and shows "4分".
		holder.ratingBar.setRating(matchCookBooks.get(position).getScore());
		holder.scoreText.setText(matchCookBooks.get(position).getScore() + "分");
		// The price follows a ￥ sign, so 12 gives "￥12".
		holder.priceText.setText("￥" + matchCookBooks.get(position).getMaterialPrice());
		// Joins style, method, taste and minutes with slashes: "A", "B", "C" and 20 give
		// "A/B/C/20分钟"; a null text field shows as "null".
		holder.attributeText.setText(matchCookBooks.get(position).getCookStyle() + "/"
				+ matchCookBooks.get(position).getCookingMethod() + "/" 
				+ matchCookBooks.get(position).getTaste() + "/" 
				+ matchCookBooks.get(position).getCookingTime() + "分钟");
		holder.sellingPointText.setText(matchCookBooks.get(position).getSellingPoints());
		// The "complete" icon is set only for entries already scored; other entries show none.
		if (matchCookBooks.get(position).getIsScore()) {
			holder.statusIcon.setImageResource(R.drawable.complete);
		} else {
			holder.statusIcon.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Caches a row's views so a recycled row is rebound without searching its layout.
	 */
	class MatchScoreHolder {
		ImageView image;
		TextView nameText;
		RatingBar ratingBar;
		TextView scoreText;
		TextView priceText;
		TextView attributeText;
		TextView sellingPointText;
		ImageView statusIcon;
	}
}
