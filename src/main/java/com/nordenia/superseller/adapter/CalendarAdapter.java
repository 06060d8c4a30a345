/*
 * Renders a calendar grid in which each cell is one text view showing a DateInfoTO's day number.
 * The cell's colours come from two flags on the item: days with records get a highlight, days
 * outside the current month are greyed, and all other days show dark text on white.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.DateInfoTO;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends ArrayAdapter<DateInfoTO> {
	private int itemLayoutId;

	public CalendarAdapter(Context context, int textViewResourceId,
			List<DateInfoTO> datas) {
		super(context, textViewResourceId, datas);
		this.itemLayoutId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		// Each cell is inflated once and its text view is stored in the tag, so a recycled cell
		// skips the findViewById lookup.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			holder = new ContactViewHolder();

			convertView = inflater.inflate(itemLayoutId, null);
			holder.dayTV = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);

		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		DateInfoTO to = getItem(position);

		// hasRecords is tested first, so a day from a neighbouring month that has records still
		// gets the highlight rather than the grey style.
		if (to.hasRecords) {
			holder.dayTV.setTextColor(Color.WHITE);
			holder.dayTV.setBackgroundColor(Color.parseColor("#d8a96d"));

		} else if (!to.isCurrentMonth) {
			holder.dayTV.setTextColor(Color.parseColor("#bebebe"));
			holder.dayTV.setBackgroundColor(Color.parseColor("#eeeeee"));

		} else {
			holder.dayTV.setTextColor(Color.parseColor("#393939"));
			holder.dayTV.setBackgroundColor(Color.WHITE);
		}
		holder.dayTV.setText(String.valueOf(to.day));

		return convertView;
	}

	public void setData(ArrayList<DateInfoTO> dateInfos) {
		// ArrayAdapter's clear and add each notify observers by default, so the grid can be told
		// of a change once per item while the list is refilled.
		clear();
		for (DateInfoTO dateInfo : dateInfos) {
			add(dateInfo);
		}
	}

	private static final class ContactViewHolder {
		public TextView dayTV;
	}
}
