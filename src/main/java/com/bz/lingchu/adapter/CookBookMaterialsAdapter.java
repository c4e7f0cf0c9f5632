/*
 * Edits a list of ingredient rows, each with a name, amount and unit field, backed by three public
 * parallel string lists that callers read back. getCount follows materialNames, so there is one
 * row per name entry. Each field's watcher writes its text into its list at the row's index on
 * every change, and the delete button removes that index from all three lists and redraws. The
 * delete button is hidden while only one row exists.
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

import java.util.ArrayList;
import java.util.List;

public class CookBookMaterialsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Points at this adapter so the anonymous delete listener can call notifyDataSetChanged;
	 * inside it, this is the listener.
	 */
	private CookBookMaterialsAdapter owner;
	/**
	 * Index i of materialNames, materialValues and materialUnits together make row i; only
	 * materialNames sets the row count.
	 */
	public List<String>materialNames = new ArrayList<String>();
	public List<String>materialValues = new ArrayList<String>();
	public List<String>materialUnits = new ArrayList<String>();
	private Context context;

	/**
	 * Starts with one blank name, value and unit, so the list shows a single empty row. size is
	 * not read.
	 */
	public CookBookMaterialsAdapter(Context context,int size){
		materialNames.add("");
		materialValues.add("");
		materialUnits.add("");
		owner = this;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return materialNames.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated fresh each time with convertView ignored, so every row has its own watchers and
		// no watcher from another position is carried over.
		View view = inflater.inflate(R.layout.item_cook_book_materials, null);
		final EditText nameEdit = (EditText) view.findViewById(R.id.cook_book_materials_name);
		final EditText valueEdit = (EditText) view.findViewById(R.id.cook_book_materials_value);
		final EditText unitEdit = (EditText) view.findViewById(R.id.cook_book_materials_unit);
		ImageView delete = (ImageView) view.findViewById(R.id.cook_book_materials_iv_delete);
		// The size guards cover lists shorter than getCount.
		if(materialNames.size()!=0&&materialNames.size()>position){
			nameEdit.setText(materialNames.get(position));
		}
		if(materialValues.size()!=0&&materialValues.size()>position){
			valueEdit.setText(materialValues.get(position));
		}
		if(materialUnits.size()!=0&&materialUnits.size()>position){
			unitEdit.setText(materialUnits.get(position));
		}
		// With one row left, delete is hidden, so the list can't be emptied from the UI. INVISIBLE
		// keeps the button's space in the layout.
		if(materialNames.size()==1){
			delete.setVisibility(View.INVISIBLE);
		}
		// Watchers are added after the setText calls above, so filling the fields does not write
		// back into the lists.
		nameEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is stored too, so a cleared field counts as not filled in.
				// The entry is replaced by remove-then-insert, and add(position, ...) needs
				// position <= size.
				if(materialNames.size()>position){
					materialNames.remove(position);
				}
				// Example: names ["salt","rice"], row 1 edited to "rice2": remove(1) gives
				// ["salt"], then add(1, "rice2") gives ["salt","rice2"].
				materialNames.add(position, nameEdit.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		valueEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(materialValues.size()>position){
					materialValues.remove(position);
				}
				// Same replace-in-place step for the amount; if the list is shorter than position,
				// add(position, ...) throws IndexOutOfBoundsException.
				materialValues.add(position,valueEdit.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		unitEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(materialUnits.size()>position){
					materialUnits.remove(position);
				}
				// Same replace-in-place step for the unit field.
				materialUnits.add(position,unitEdit.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each list is trimmed only if it reaches this position. notifyDataSetChanged then
				// rebuilds every row, so the positions captured by the listeners match the lists again.
				if(materialNames.size()>position){
					materialNames.remove(position);
				}
				if(materialValues.size()>position){
					materialValues.remove(position);
				}
				if(materialUnits.size()>position){
					materialUnits.remove(position);
				}
				// The redraw re-reads the lists, so later rows shift up one index.
				owner.notifyDataSetChanged();
			}});
		return view;
	}
}
