/*
 * Lets the user pick one value for a cookbook attribute from a fixed six-item grid and hands it
 * back to the calling screen. The attribute extra (style, method or taste) chooses the title and
 * the name array. A tap returns the same attribute plus the chosen name under result code 3 and
 * closes the screen.
 */
package com.bz.lingchu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bz.lingchu.R;
import com.bz.lingchu.adapter.AttributeAdapter;
import com.bz.lingchu.base.BaseActivity;
import com.bz.lingchu.base.NoScrollGridView;

public class CookBookAttributeActivity extends BaseActivity {

	private NoScrollGridView gridView;
	
	private String cuisineNames[] = {
			"湘菜","川菜","粤菜","京菜","闽菜","其他"
	};
	
	private String cookingMethodNames[] = {
			"蒸","炒","焖","炖","卤","其他"
	};
	
	private String tasteNames[] ={
			"香辣","咸香","酱香","葱香","蒜香","其他"
	};
	
	/**
	 * Stays empty if the attribute extra matches none of the three cases, which leaves the grid
	 * empty.
	 */
	private String currentNames[] = {}; //根据传入的attribute选取
	
	public void setupViews(){
		Intent intent = getIntent();
		final String attribute = intent.getStringExtra("attribute");
		
		// The caller must pass the attribute extra, because a switch on a null String throws
		// NullPointerException.
		switch(attribute){
			case "style": 
				setTitleText("选择菜系");
				currentNames = cuisineNames;
				break;
			case "method":
				setTitleText("选择工艺");
				currentNames = cookingMethodNames;
				break;
			case "taste":
				setTitleText("选择口味");
				currentNames = tasteNames;
				break;
		}
		gridView = (NoScrollGridView)findViewById(R.id.cook_book_attribute_grid_view);
		gridView.setAdapter(new AttributeAdapter(this, currentNames));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("attribute", attribute);
				intent.putExtra("value", currentNames[position]);
				// The caller reads result code 3 and the attribute and value extras.
				setResult(3, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentLayout(R.layout.activity_cook_book_attribute);
		setupViews();
	}

}
