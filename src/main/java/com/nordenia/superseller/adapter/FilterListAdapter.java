/*
 * Shows a fixed list of customer filter names, each with a filter icon on the left and a checked
 * or unchecked box on the right. currentChoicedPosition marks the single checked row. changChoice
 * sets it from a customer filter type and redraws, and getiChoicedPosition reads it back. Rows are
 * styled by position, from 0 to 5.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.superseller.R;

public class FilterListAdapter extends ArrayAdapter<String> {
	private int itemLayoutId;
	/**
	 * Starts at 0, so the first row shows as checked until changChoice is called.
	 */
	private int currentChoicedPosition;
	private Resources res;

	public FilterListAdapter(Context context, int textViewResourceId,
			String[] records, Resources res) {
		// The records array sets the rows, and its order has to line up with the per-position
		// icons in getView.
		super(context, textViewResourceId, records);
		this.itemLayoutId = textViewResourceId;
		this.res = res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			holder = new ContactViewHolder();

			convertView = inflater.inflate(itemLayoutId, null);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.tv_filter_name);

			convertView.setTag(holder);

		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		String filterName = getItem(position);
		holder.nameTV.setText(filterName);

		// Both drawables are set on every bind for positions 0 to 5, so a recycled row never keeps
		// an old icon or check state. The left icon is fixed per position, and rows 3 and 5 use
		// the same month icon. Positions above 5 set no drawables.
		switch (position) {
		case 0:
			if (currentChoicedPosition == 0) {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_none, 0,
						R.drawable.item_check_box_checked, 0);
			} else {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_none, 0,
						R.drawable.item_check_box_unchecked, 0);
			}
			break;
		case 1:
			if (currentChoicedPosition == 1) {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_three_day, 0,
						R.drawable.item_check_box_checked, 0);
			} else {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_three_day, 0,
						R.drawable.item_check_box_unchecked, 0);
			}
			break;
		case 2:
			if (currentChoicedPosition == 2) {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_week, 0,
						R.drawable.item_check_box_checked, 0);
			} else {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_week, 0,
						R.drawable.item_check_box_unchecked, 0);
			}
			break;
		case 3:
			if (currentChoicedPosition == 3) {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_month, 0,
						R.drawable.item_check_box_checked, 0);
			} else {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_month, 0,
						R.drawable.item_check_box_unchecked, 0);
			}
			break;
		case 4:
			if (currentChoicedPosition == 4) {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_birthday, 0,
						R.drawable.item_check_box_checked, 0);
			} else {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_birthday, 0,
						R.drawable.item_check_box_unchecked, 0);
			}
			break;
		case 5:
			if (currentChoicedPosition == 5) {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_month, 0,
						R.drawable.item_check_box_checked, 0);
			} else {
				holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.filter_month, 0,
						R.drawable.item_check_box_unchecked, 0);
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	// Maps a customer filter type to its row in the list.
	public void changChoice(int customerFilterType) {

		// Types map down by one. For example, type 4 gives row 3, so row 3 shows the month icon
		// checked. Type 1, 0, 7 or any other unlisted value falls back to row 0.
		switch (customerFilterType) {
		case 2:
			currentChoicedPosition = 1;
			break;
		case 3:
			currentChoicedPosition = 2;
			break;
		case 4:
			currentChoicedPosition = 3;
			break;
		case 5:
			currentChoicedPosition = 4;
			break;
		case 6:
			currentChoicedPosition = 5;
			break;
		default:
			currentChoicedPosition = 0;
			break;
		}
		// The redraw makes getView move the checked box to the new row.
		notifyDataSetChanged();
	}

	public int getiChoicedPosition() {
		return currentChoicedPosition;
	}

	private static final class ContactViewHolder {
		public TextView nameTV;
	}
}
