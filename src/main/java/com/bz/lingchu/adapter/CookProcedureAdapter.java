/*
 * Lists cooking steps. Each row shows "步骤" with a one-based step number and the step text. When
 * the image path at the same index is not empty, the row also shows a picture, which ImageLoader
 * loads from the server prefix joined to that path. Rows are reused through a holder kept in each
 * row's tag.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.lingchu.AppContext;
import com.bz.lingchu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CookProcedureAdapter extends BaseAdapter {

	private List<String> procedureTexts, procedureImages;// 文字、图片链表
	private LayoutInflater inflater;// 映射器
	private Context context;// 上下文

	class ProcedureViewHolder {
		ImageView procedureIcon;// 食菜的图片
		TextView orderText;// 步骤号
		TextView procedureText;// 步骤
	}

	public CookProcedureAdapter(Context context, List<String> procedureText, List<String> procedureImage) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.procedureTexts = procedureText;
		this.procedureImages = procedureImage;
	}

	@Override
	public int getCount() {
		// The row count comes from the text list; procedureImages needs at least as many entries,
		// with no nulls, since getView calls equals on each one.
		return procedureTexts.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, boxed as an Integer; getItemId returns the same position.
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProcedureViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_cook_book_detail_cook_procedure, null);
			holder = new ProcedureViewHolder();
			holder.procedureIcon = (ImageView) convertView.findViewById(R.id.item_procedures_detail_iv_procedure);
			holder.orderText = (TextView) convertView.findViewById(R.id.item_procedures_detail_tv_order);
			holder.procedureText = (TextView) convertView.findViewById(R.id.item_procedures_detail_tv_procedure);
			convertView.setTag(holder);
		}
		else {
			holder = (ProcedureViewHolder) convertView.getTag();
		}
		// Position 0 shows "步骤1", position 4 shows "步骤5".
		holder.orderText.setText("步骤"+(position + 1));
		holder.procedureText.setText(procedureTexts.get(position));
		// An empty path skips the load and leaves the image view unchanged.
		if(!procedureImages.get(position).equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("http://www.cookserver.example:8080/server"+procedureImages.get(position), holder.procedureIcon, AppContext.getInstance().imageOptions);
		}
		
		return convertView;
	}
}
