/*
 * Binds a list of ProductionInfo dishes to rows showing a thumbnail, name, score as stars and
 * text, material price, a combined attribute line and selling points. Rows are recycled with a
 * ViewHolder, so view lookups run once per row view and later calls only rebind values. The
 * thumbnail URL joins a fixed server prefix with the item's thumbnail path and uses the shared
 * display options from AppContext.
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

public class ProductionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ProductionInfo> productions;

	public ProductionAdapter(Context context,
			List<ProductionInfo> productions) {
		this.context = context;
		this.productions = productions;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return productions.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row: inflate it, find its seven child views once and
		// attach them as the tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_cook_book,
					null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.production_iv_production);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.production_tv_name);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.production_rb_score);
			holder.scoreView = (TextView) convertView
					.findViewById(R.id.production_tv_score);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.production_tv_MaterialPrize);
			holder.attributeView = (TextView) convertView
					.findViewById(R.id.production_tv_attribute);
			holder.sellingPointsView = (TextView) convertView
					.findViewById(R.id.production_tv_sellingPoints);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Because views are recycled, every field is set on every call, so nothing from a previous
		// row remains visible.
		ImageLoader.getInstance().displayImage(
				"http://www.server.example:8080/app" + productions.get(position).getProductThumbDir(),
                holder.imageView, AppContext.getInstance().imageOptions);
		holder.nameView.setText(productions.get(position).getCookName());
		// The same score drives both the stars and the "分" label.
		holder.ratingBar.setRating(productions.get(position).getScore());
		holder.scoreView.setText(productions.get(position).getScore() + "分");
		holder.priceView.setText("￥" + productions.get(position).getMaterialPrice());
		// Joins four fields with "/" and appends minutes. For example, style "川菜", method "炒",
		// taste "辣" and time 15 become "川菜/炒/辣/15分钟".
		holder.attributeView.setText( productions.get(position).getCookStyle()
				+"/"+productions.get(position).getCookingMethod()+"/"
				+ productions.get(position).getTaste() +"/"+ productions.get(position).getCookingTime() +"分钟");
		holder.sellingPointsView.setText(productions.get(position).getSellingPoints());
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameView;
		RatingBar ratingBar;
		TextView scoreView;
		TextView priceView;
		TextView attributeView;
		TextView sellingPointsView;
	}

}
