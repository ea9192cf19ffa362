/*
 * Backs a list of SortModel rows, inflating choiceitem and reusing rows through a ViewHolder
 * stored in the view tag. A row shows its letter header only when it is the first row whose
 * upper-cased first letter matches its own; getPositionForSection finds that row by a linear scan.
 * Callers can use the same lookup to jump to a letter's first row. Rows with a null or empty
 * letter all fall under '#'.
 */
package com.neusoft.hrssapp.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.sihelper.R;

import java.util.List;

/**
 * 字母索引列表的适配器。
 * The list must already be sorted by PinyinComparator. Each row shows the name; the letter header
 * is shown only on the first row of each letter.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.choiceitem, parent, false);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.choice_catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.choice_title);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		SortModel model = list.get(position);
		// 该行是其首字母第一次出现的位置时显示字母标题
		int section = getSectionForPosition(position);
		// Example: for rows A, A, B, the second A's section lookup returns position 0, so its
		// header is hidden.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			// The header shows the row's stored sortLetters, not the upper-cased section.
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 某一行首字母的 char 值；没有首字母时为 '#'。
	 */
	private int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return '#';
		}
		return Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * 首字母为 section（字母的 char 值）的第一行的位置，没有这样的行时返回 -1。
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Upper-casing both sides lets a caller pass 'b' and match rows stored as "B"; '#' is
			// unchanged by toUpperCase.
			if (getSectionForPosition(i) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}
}
