/*
 * Lists goals with a checkbox each and tracks which rows are ticked. choicedItem maps a row
 * position to its goal. changChoice toggles an entry and redraws, getView ticks boxes from the
 * map, and getChoicedGoals returns the ticked goals. Because choices are keyed by position,
 * setData leaves the map as it is.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.GoalVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpireDoingGoalAdapter extends ArrayAdapter<GoalVO> {
	private int itemLayoutId;
	private HashMap<Integer, GoalVO> choicedItem;

	public ExpireDoingGoalAdapter(Context context, int textViewResourceId,
			List<GoalVO> records) {
		super(context, textViewResourceId, records);
		this.itemLayoutId = textViewResourceId;
		choicedItem = new HashMap<Integer, GoalVO>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			holder = new ContactViewHolder();

			convertView = inflater.inflate(itemLayoutId, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_complete);
			holder.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.tv_content);

			convertView.setTag(holder);

		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		GoalVO vo = getItem(position);

		// The checked state is set in both directions on every bind, because a recycled row
		// carries the previous row's state.
		if (choicedItem.containsKey(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.titleTV.setText(vo.title);

		// Null or empty content hides the view with GONE, so the row collapses to its title.
		// Otherwise visibility is set back to VISIBLE, because the view may have been hidden for
		// an earlier row.
		if (vo.content != null && vo.content.length() > 0) {
			holder.contentTV.setText(vo.content);
			holder.contentTV.setVisibility(View.VISIBLE);
		} else {
			holder.contentTV.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setData(ArrayList<GoalVO> goals) {
		clear();
		for (GoalVO vo : goals) {
			add(vo);
		}
	}

	public void changChoice(int position) {
		GoalVO vo = getItem(position);

		// The first call for a position stores its goal and the second removes it, so toggling row
		// 2 twice leaves it unchecked.
		if (choicedItem.get(position) == null) {
			choicedItem.put(position, vo);
		} else {
			choicedItem.remove(position);
		}
		notifyDataSetChanged();
	}

	public ArrayList<GoalVO> getChoicedGoals() {
		ArrayList<GoalVO> choicedGoals = new ArrayList<GoalVO>();
		// The order follows HashMap iteration, not list order.
		for (Iterator<GoalVO> iterator = choicedItem.values().iterator(); iterator
				.hasNext();) {
			choicedGoals.add(iterator.next());
		}
		return choicedGoals;
	}

	private static final class ContactViewHolder {
		public CheckBox checkBox;
		public TextView titleTV;
		public TextView contentTV;
	}
}
