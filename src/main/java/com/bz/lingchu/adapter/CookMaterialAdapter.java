/*
 * Shows two parallel string lists as rows, putting names.get(i) and values.get(i) side by side,
 * with a view holder kept in each row's tag so reused rows skip the view lookups.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bz.lingchu.R;

import java.util.List;

public class CookMaterialAdapter extends BaseAdapter {

	private List<String> names, values;// 名字、值链表
	private LayoutInflater inflater;// 映射器
	private Context context;// 上下文

	class MaterialViewHolder {
		TextView nameText; // 名字
		TextView valueText;// 值
	}

	/**
	 * values needs at least as many entries as names. getCount uses the name list only, so a
	 * shorter value list throws IndexOutOfBoundsException in getView.
	 */
	public CookMaterialAdapter(Context context, List<String> names,
			List<String> values) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.values = values;
	}

	@Override
	public int getCount() {
		// The row count comes from names alone; values is only read in getView.
		return names.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every row, and getItemId returns 0; getView reads both lists by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MaterialViewHolder holder;
		if(convertView == null) {
			// Inflated with no parent, so the row root's layout_ attributes from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_cook_book_detail_cook_material, null);
			holder = new MaterialViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.item_procedures_detail_tv_name);
			holder.valueText = (TextView) convertView.findViewById(R.id.item_procedures_detail_tv_value);
			convertView.setTag(holder);
		}
		else {
			holder = (MaterialViewHolder) convertView.getTag();
		}
		holder.nameText.setText(names.get(position));
		holder.valueText.setText(values.get(position));
		return convertView;
	}
}
