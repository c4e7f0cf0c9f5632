/*
 * Shows a fixed array of strings as a choice list that marks one row as selected. A tap on a row
 * records it as selected, redraws all rows through notifyDataSetChanged so that only that row gets
 * the selected background, and then tells the listener. setSelectedPosition may also be called
 * from outside to preset the choice.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bz.lingchu.R;

/** 筛选下拉列表的适配器：选中项用selectedBackground，其余用itemBackground */
public class ChooseItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] items;
	private int selectedBackground;
	private int itemBackground;
	private float textSize;
	/**
	 * -1 matches no row, so every row starts with itemBackground.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener listener;

	public ChooseItemAdapter(Context context, String[] items, int selectedBackground, int itemBackground) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedBackground = selectedBackground;
		this.itemBackground = itemBackground;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_choose, parent, false);
		}
		// The root of item_choose must itself be a TextView, or this cast fails.
		TextView textView = (TextView) convertView;
		textView.setText(items[position]);
		// The default of 0 leaves the layout's own text size; a value that has been set is read as
		// sp.
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		textView.setBackgroundResource(position == selectedPosition ? selectedBackground : itemBackground);
		// 列表项自己处理点击
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Updated first, so a listener that reads or changes the selection acts on the new
				// one.
				setSelectedPosition(position);
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
