/*
 * Edits ingredient rows like CookBookMaterialsAdapter, but also keeps a list of MaterialIfo beans
 * in step with the three parallel string lists. setMaterials loads the beans and rebuilds the
 * string lists from them, one entry per material. Each field's watcher writes its text into both
 * the string list and the bean at the row's index, and delete removes that index from all four
 * lists before redrawing. setMaterials must be called before any field is edited or a row is
 * deleted, because those handlers index into materials, which is null until then.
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
import com.bz.lingchu.bean.MaterialIfo;

import java.util.ArrayList;
import java.util.List;

public class EditableMaterialsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Lets the anonymous delete listener reach notifyDataSetChanged on this adapter.
	 */
	private EditableMaterialsAdapter owner;
	public List<String>materialNames = new ArrayList<String>();
	public List<String>materialValues = new ArrayList<String>();
	public List<String>materialUnits = new ArrayList<String>();
	/**
	 * Shares the caller's list: setMaterials keeps the reference, and edits, the added blank
	 * material and deletes all change that list in place.
	 */
	public List<MaterialIfo> materials;
	private Context context;

	/**
	 * Starts with one blank name and amount but no unit, so before setMaterials the single row's
	 * unit field is left as inflated.
	 */
	public EditableMaterialsAdapter(Context context,int size){
		materialNames.add("");
		materialValues.add("");
		owner = this;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setMaterials(List<MaterialIfo> materials) {
		this.materials=materials;
		// An empty list gets one blank material for the blank starting row, so what is typed there
		// is written through like any other row. The string lists are rebuilt from the bean
		// fields, one entry per material.
		if(this.materials.size()==0){
			this.materials.add(new MaterialIfo("", "", ""));
		}
		if(this.materials.size()>0){
			// All three lists are emptied first so the rebuild below starts from index 0 and does
			// not append to old entries.
			if(materialNames.size()>0){
				materialNames.clear();
			}
			if(materialValues.size()>0){
				materialValues.clear();
			}
			if(materialUnits.size()>0){
				materialUnits.clear();
			}

			// Example: two materials give three lists of size 2, so getCount returns 2 and row i
			// reads bean i's name, value and unit.
			for(int m=0;m<this.materials.size();m++){
				materialNames.add(this.materials.get(m).getMaterialName());
				materialValues.add(this.materials.get(m).getMaterialValue());
				materialUnits.add(this.materials.get(m).getUnit());

			}
		}

	}

	@Override
	public int getCount() {
		return materialNames.size();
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
		// A fresh row per call; convertView is ignored, so each watcher is tied to exactly this
		// position.
		View view = inflater.inflate(R.layout.item_cook_book_materials, null);
		final EditText nameEdit = (EditText) view.findViewById(R.id.cook_book_materials_name);
		final EditText valueEdit = (EditText) view.findViewById(R.id.cook_book_materials_value);
		final EditText unitEdit = (EditText) view.findViewById(R.id.cook_book_materials_unit);
		ImageView delete = (ImageView) view.findViewById(R.id.cook_book_materials_iv_delete);
		if(materialNames.size()!=0&&materialNames.size()>position){
			nameEdit.setText(materialNames.get(position));
		}
		if(materialValues.size()!=0&&materialValues.size()>position){
			valueEdit.setText(materialValues.get(position));
		}
		if(materialUnits.size()!=0&&materialUnits.size()>position){
			unitEdit.setText(materialUnits.get(position));
		}
		// Delete is hidden while one row remains, so the list keeps at least the blank row.
		if(materialNames.size()==1){
			delete.setVisibility(View.INVISIBLE);
		}
		// Added after the fields are filled, so the initial setText calls do not write back.
		nameEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is stored too, both in the list and in the bean, so a cleared field
				// counts as not filled in.
				if(materialNames.size()>position){
					materialNames.remove(position);
				}
				materialNames.add(position, nameEdit.getText().toString());
				// The bean at the same index is updated too, so a caller reading materials sees
				// the current text.
				materials.get(position).setMaterialName(nameEdit.getText().toString());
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
				materialValues.add(position,valueEdit.getText().toString());
				// Mirrors the amount into the bean's materialValue.
				materials.get(position).setMaterialValue(valueEdit.getText().toString());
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
				materialUnits.add(position,unitEdit.getText().toString());
				// Mirrors the unit into the bean's unit.
				materials.get(position).setUnit(unitEdit.getText().toString());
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
				if(materialNames.size()>position){
					materialNames.remove(position);
				}
				if(materialValues.size()>position){
					materialValues.remove(position);
				}
				if(materialUnits.size()>position){
					materialUnits.remove(position);
				}
				// Removed without a size check, so position must exist in materials; removing it
				// from all four lists keeps index i pointing at the same material everywhere.
				materials.remove(position);
				// Redraws so every row is rebuilt with listeners bound to the shifted positions.
				owner.notifyDataSetChanged();
			}});
		return view;
	}
}
