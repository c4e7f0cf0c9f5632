/*
 * Shows the steps of a recipe for editing, each with its text and a photo. The photo is loaded
 * from the server when its path contains "/upload", decoded from a local file otherwise, and
 * replaced by the add-picture placeholder when the path is empty. Taps on the delete button and on
 * the edit area both go to one OnItemActionListener with the tapped view, the step and its
 * position; the adapter never changes the list itself. The delete button is hidden while only one
 * step exists.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.bz.lingchu.listener.OnItemActionListener;
import com.bz.lingchu.bean.Procedures;
import com.bz.lingchu.util.ImageFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ProceduresAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	public List<Procedures> procedures;
	private Context context;

	/**
	 * Optional; while null, delete and edit taps do nothing.
	 */
	private  OnItemActionListener clickListener;

	public ProceduresAdapter(Context context,List<Procedures> procedures){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.procedures=procedures;
	}

	public void setClickListener(OnItemActionListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Swaps the list only; the caller must call notifyDataSetChanged for the rows to change.
	 */
	public void setProcedures(List<Procedures> procedures) {
		this.procedures = procedures;
	}

	@Override
	public int getCount() {
		return procedures.size();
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
		// Inflated anew per call with convertView ignored, so each row's listeners capture their
		// own position.
		View view = inflater.inflate(R.layout.item_modify_procedures, null);
		final ImageView photo = (ImageView) view
				.findViewById(R.id.cook_book_procedures_iv);
		final TextView text = (TextView) view
				.findViewById(R.id.cook_book_procedures_ev);
		ImageView delete = (ImageView) view
				.findViewById(R.id.cook_book_procedures_iv_delete);
		LinearLayout editArea = (LinearLayout) view
				.findViewById(R.id.cook_book_procedures_edit_area_ly);
		if (procedures.size() != 0&&procedures.size() > position) {
			text.setText(procedures.get(position).getDetails());
		}
		// Example: "/upload/a.jpg" goes to the server branch, "/storage/a.jpg" is read from disk,
		// "" shows the placeholder.
		if (procedures.size() != 0&&procedures.size() > position &&!procedures.get(position).getThumbDir().equals("")) {
			// paths under /upload are on the server, others are local files
			if(procedures.get(position).getThumbDir().contains("/upload")){
				ImageLoader loader = AppContext.getImageLoader();
				// Uses the app-wide loader with no display options, unlike the other adapters that
				// pass AppContext.imageOptions.
				loader.displayImage("http://www.recipes.example:8080/server"+procedures.get(position).getThumbDir(),photo);
			}else{
				// The bitmap is decoded right here during getView, on the thread that draws the
				// list.
				photo.setImageBitmap(ImageFileUtil.decodeSampledBitmap(new File(procedures.get(position).getThumbDir())));
			}		
		}else{
			photo.setImageResource(R.drawable.icon_addpic_focused);
		}
		if (procedures.size() == 1) {
			delete.setVisibility(View.INVISIBLE);
		}
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same callback serves delete and edit; the listener tells them apart by the
				// view it receives.
				if (clickListener != null)
					clickListener.onItemAction(v, procedures.get(position), position);
			}
		});
		// The whole edit area, text and photo included, opens editing of this step.
		editArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.onItemAction(v, procedures.get(position), position);
			}

		});
		return view;
	}
}
