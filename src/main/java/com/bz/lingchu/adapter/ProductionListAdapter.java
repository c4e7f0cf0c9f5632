/*
 * Binds ProductionInfo entries to rows of item_cook_book, one row per entry. getView reuses a
 * recycled row's holder from its tag or inflates a row and caches its seven views. It then starts
 * a thumbnail load from a fixed server prefix plus the entry's thumbnail path and fills name,
 * score, price, attribute line and selling points from the entry at that position; no status icon
 * is set.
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
import com.bz.lingchu.bean.ProductionInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductionListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read by position on every bind; getCount returns its size, so a null list throws there.
	 */
	private List<ProductionInfo> productions;
	private LayoutInflater inflater;
	
	public ProductionListAdapter(Context context, List<ProductionInfo> productions) {
		this.context = context;
		this.productions = productions;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return productions.size();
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
		ProductionListHolder holder = null;
		// Only a new row looks up its views; a recycled row brings its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cook_book, null);
			holder = new ProductionListHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.production_iv_production);
			holder.nameText = (TextView) convertView.findViewById(R.id.production_tv_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.production_rb_score);
			holder.scoreText = (TextView) convertView.findViewById(R.id.production_tv_score);
			holder.priceText = (TextView) convertView.findViewById(R.id.production_tv_MaterialPrize);
			holder.attributeText = (TextView) convertView.findViewById(R.id.production_tv_attribute);
			holder.sellingPointText = (TextView) convertView.findViewById(R.id.production_tv_sellingPoints);
			convertView.setTag(holder);
		}else {
			holder = (ProductionListHolder) convertView.getTag();
		}
		ImageLoader loader = ImageLoader.getInstance();
		String url = "http://www.recipes.example:8080/server"
				+ productions.get(position).getProductThumbDir();
		loader.displayImage(url, holder.image,
				AppContext.getInstance().imageOptions);
		holder.nameText.setText(productions.get(position).getCookName());
		// One score feeds both the bar and the text, so 4 sets the bar to 4 and shows "4分".
		holder.ratingBar.setRating(productions.get(position).getScore());
		holder.scoreText.setText(productions.get(position).getScore() + "分");
		holder.priceText.setText("￥" + productions.get(position).getMaterialPrice());
		// Slash-joined attribute line: "A", "B", "C" and 20 minutes give "A/B/C/20分钟".
		holder.attributeText.setText(productions.get(position).getCookStyle() + "/"
				+ productions.get(position).getCookingMethod() + "/" 
				+ productions.get(position).getTaste() + "/" 
				+ productions.get(position).getCookingTime() + "分钟");
		holder.sellingPointText.setText(productions.get(position).getSellingPoints());
		return convertView;
	}

	/**
	 * Caches a row's views so getView can rebind them without searching the layout again.
	 */
	class ProductionListHolder {
		ImageView image;
		TextView nameText;
		RatingBar ratingBar;
		TextView scoreText;
		TextView priceText;
		TextView attributeText;
		TextView sellingPointText;
	}
}
