/*
 * Lets the user edit cooking steps as rows of a photo and text. Rows are backed by the public
 * steps and images lists shared with the caller, and typing changes those lists in place. The row
 * count follows steps. images is matched by position, with "" meaning no photo. Clicks on the
 * photo and on delete go to OnStepActionListener as actions 0 and 2, and the listener makes the
 * list changes for them.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.bz.lingchu.R;
import com.bz.lingchu.util.ImageFileUtil;

import java.io.File;
import java.util.List;

/** 菜谱页面的做法适配器 */
public class StepAdapter extends BaseAdapter {
	public List<String> images;
	public List<String> steps;
	private Context context;
	private LayoutInflater inflater;
	private OnStepActionListener listener;


	/**
	 * @param images 调用该方法的照片集合
	 * @param steps 调用该方法的制作步骤集合
	 * @param context 上下文
	 * @param listener 实现具体的方法/操作 的接口实例
	 * */
	public StepAdapter(Context context, List<String>images, List<String> steps, OnStepActionListener listener) {
		this.images = images;
		this.steps = steps;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.steps.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call. Each TextWatcher is therefore attached to a fresh
		// EditText and never fires for another position.
		convertView = inflater.inflate(R.layout.item_cook_book_procedures,
				null);
		final EditText editText;
		ImageView imageView, deleteView;

		imageView = (ImageView) convertView
				.findViewById(R.id.cook_book_procedures_iv);
		editText = (EditText) convertView
				.findViewById(R.id.cook_book_procedures_ev);
		deleteView = (ImageView) convertView
				.findViewById(R.id.cook_book_procedures_iv_delete);

		if (steps.size() != 0 && steps.size() > position) {
			// Text is set before the watcher is attached, so filling the row does not write back
			// into steps.
			editText.setText(steps.get(position));
		}
		// images may be shorter than steps; a missing or "" entry keeps the layout's default
		// image.
		if (images.size() != 0 && images.size() > position) {
			if (!images.get(position).equals("")) {
				imageView.setImageBitmap(ImageFileUtil
						.decodeSampledBitmap(new File(images.get(position))));
			}
		}

		// With a single step the delete icon is hidden, so at least one row always stays.
		// INVISIBLE keeps its space in the layout.
		if(steps.size()==1){
			deleteView.setVisibility(View.INVISIBLE);
		}

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onAction(position, 0, "");
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A cleared step is stored empty too, so it is asked for again before saving.
				if(steps.size() > position){
					// Removing and then re-adding at the same index replaces the step in place.
					// For example, steps ["a","b"] with row 1 edited to "b2" becomes ["a","b2"].
					steps.remove(position);
				}
				steps.add(position,editText.getText().toString());

				// Adds one "" slot when images has no entry at this position, keeping the photo
				// list in step with a newly typed step.
				if(images.size() <= position){
					images.add("");
				}

			}

		});

		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onAction(position, 2, "");
			}
		});

		return convertView;
	}

	/** 做法条目操作回调：action为0表示点击图片，为2表示删除该步骤 */
	public interface OnStepActionListener {
		public void onAction(int position, int action, String value);
	}
}
