/*
 * Shows score change records from TextLines rows. The second line is shown as the time and the
 * first as the reason. The third is shown as a score with a "分" suffix and a plus sign on positive
 * values.
 */
package com.bz.lingchu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bz.lingchu.R;
import com.bz.lingchu.bean.TextLines;

import java.util.List;

public class ScoreDetailAdapter extends BaseAdapter {

	private List<TextLines> scores;// 数据链表
	private LayoutInflater inflater;// 映射器
	private Context context;// 上下文

	class ScoreViewHolder {
		TextView changeTimeText;// 变更时间
		TextView changeNotesText;// 变更原因
		TextView changeScoreText;// 变更多少分
	}

	public ScoreDetailAdapter(Context context, List<TextLines> lines) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.scores = lines;
	}

	@Override
	public int getCount() {
		// The row count equals the list size; getItem and getItemId return null and 0 for every
		// row.
		return scores.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScoreViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_score_detail, null);
			holder = new ScoreViewHolder();
			holder.changeTimeText = (TextView) convertView.findViewById(R.id.item_score_detail_tv_changeTime);
			holder.changeNotesText = (TextView) convertView.findViewById(R.id.item_score_detail_tv_changeNotes);
			holder.changeScoreText = (TextView) convertView.findViewById(R.id.item_score_detail_tv_changeScore);
			convertView.setTag(holder);
		}
		else {
			holder = (ScoreViewHolder) convertView.getTag();
		}
		// The order matters here: the second line fills the time label and the first line fills
		// the reason label.
		holder.changeTimeText.setText(scores.get(position).getSecondLine());
		holder.changeNotesText.setText(scores.get(position).getFirstLine());
		// The third line must parse as a decimal int, or parseInt throws NumberFormatException.
		// "5" shows as "+5分", while "0" and "-3" show as "0分" and "-3分" with no added sign.
		if(Integer.parseInt(scores.get(position).getThirdLine()) > 0) {
			holder.changeScoreText.setText("+"+scores.get(position).getThirdLine()+"分");
		}
		else {
			holder.changeScoreText.setText(scores.get(position).getThirdLine()+"分");
		}
		return convertView;
	}
}
