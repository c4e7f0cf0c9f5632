/*
 * Shows each string of an attribute array as one row. Recycled rows are reused through a
 * ViewHolder tag that caches the value TextView. getItem and getItemId return fixed null and 0, so
 * row content is reached only through getView.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bz.lingchu.R;

/** 菜谱页面的属性栏适配器 */
public class AttributeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] attributes;

	public AttributeAdapter(Context context, String[] attributes) {
		inflater = LayoutInflater.from(context);
		this.attributes = attributes;
	}

	@Override
	public int getCount() {
		return attributes.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its holder, so the inflate and lookup run once per row
		// view.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_cook_book_attribute,
					null);
			holder = new ViewHolder();
			holder.valueView = (TextView) convertView
					.findViewById(R.id.cook_book_attribute_tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.valueView.setText(attributes[position]);
		return convertView;
	}

	class ViewHolder {
		TextView valueView;
	}

}
