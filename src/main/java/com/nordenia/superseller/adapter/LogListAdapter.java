/*
 * Shows a timeline of LogTO records and groups consecutive records that share a simpleDate under
 * one date header. It also supports a delete mode in which rows can be ticked. The selection is a
 * separate list of chosen records. The toggle, select-all and clear methods change it and call
 * notifyDataSetChanged, so getView redraws the tick images. The data field is the same list handed
 * to ArrayAdapter, so the adapter's own add, remove and clear change it too, which keeps
 * choiceAllLogs in step with the shown rows. Headers compare each row only with the row above, so
 * records are expected in display order.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.LogTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LogListAdapter extends ArrayAdapter<LogTO> {

	/**
	 * When true, getView shows a red or gray tick image on every row.
	 */
	private boolean isDelMode = false;
	private int itemLayoutId;
	private DecimalFormat formater;
	private String moneyUnit;

	private List<LogTO> choiceLogs = new ArrayList<LogTO>();
	private List<LogTO> data;

	public LogListAdapter(Context context, int textViewResourceId,
			ArrayList<LogTO> records) {
		super(context, textViewResourceId, records);
		itemLayoutId = textViewResourceId;
		// Always two decimals with at least one integer digit: 1234.5 becomes 1234.50 and 0.5
		// becomes 0.50.
		formater = new DecimalFormat("#0.00");
		moneyUnit = context.getString(R.string.money_unit);
		this.data = records;
	}

	public boolean isDelMode() {
		return isDelMode;
	}

	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
		notifyDataSetChanged();
	}

	public List<LogTO> getChoiceLogs() {
		return choiceLogs;
	}

	/**
	 * Toggles membership. contains and remove rely on LogTO's equality, so two equal records count
	 * as a single selection.
	 */
	public void addOrRemoveChoiceLog(LogTO to) {
		if (!choiceLogs.contains(to)) {
			choiceLogs.add(to);
		} else {
			choiceLogs.remove(to);
		}
		notifyDataSetChanged();
	}

	/**
	 * Selects every row currently held by the adapter, replacing any earlier partial selection.
	 */
	public void choiceAllLogs() {
		choiceLogs.clear();
		choiceLogs.addAll(data);
		notifyDataSetChanged();
	}

	public void removeChoiceLog(LogTO to) {
		choiceLogs.remove(to);
		notifyDataSetChanged();
	}

	/**
	 * Removes each given record from the adapter's rows through ArrayAdapter.remove. The selection
	 * list itself is left as it is.
	 */
	public void removeChoiceLogs(List<LogTO> tos) {
		for (LogTO to : tos) {
			remove(to);
		}
		notifyDataSetChanged();
	}

	public void clearChoiceLogs() {
		choiceLogs.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			holder = new ContactViewHolder();
			convertView = inflater.inflate(itemLayoutId, null);
			holder.dateTV = (TextView) convertView.findViewById(R.id.tv_date);
			holder.weekTV = (TextView) convertView.findViewById(R.id.tv_week);
			holder.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
			holder.typeTV = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.moneyTV = (TextView) convertView.findViewById(R.id.tv_money);
			holder.noteTV = (TextView) convertView.findViewById(R.id.tv_note);
			holder.lineLayout = convertView.findViewById(R.id.line_layout);
			holder.circleView = convertView.findViewById(R.id.circle_view);
			holder.lineView = convertView.findViewById(R.id.line_view);
			holder.choiceIv = (ImageView) convertView
					.findViewById(R.id.img_choice);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		LogTO to = getItem(position);

		// The connecting line above the dot is hidden only on the first row, which has nothing
		// above it.
		if (position == 0) {
			holder.lineView.setVisibility(View.INVISIBLE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
		LogTO prevRecord;
		// A header shows only when a row starts a new simpleDate. For example, rows dated 5, 5, 6
		// show headers at positions 0 and 2 and hide the header at position 1.
		if (position - 1 >= 0) {
			prevRecord = getItem(position - 1);
			if (to.simpleDate.equals(prevRecord.simpleDate)) {
				holder.dateTV.setVisibility(View.GONE);
				holder.weekTV.setVisibility(View.GONE);
				holder.lineLayout.setVisibility(View.GONE);
			} else {
				setCircleViewColor(holder, to);
				holder.lineLayout.setVisibility(View.VISIBLE);
				holder.dateTV.setText(to.commDate);
				holder.dateTV.setVisibility(View.VISIBLE);
				// Week values 1 to 7 map Sunday to Saturday, the same numbering as
				// Calendar.DAY_OF_WEEK. Any other value leaves whatever text the row had before.
				switch (to.week) {
				case 1:
					holder.weekTV.setText(R.string.sunday);
					break;
				case 2:
					holder.weekTV.setText(R.string.monday);
					break;
				case 3:
					holder.weekTV.setText(R.string.tuesday);
					break;
				case 4:
					holder.weekTV.setText(R.string.wednesday);
					break;
				case 5:
					holder.weekTV.setText(R.string.thursday);
					break;
				case 6:
					holder.weekTV.setText(R.string.friday);
					break;
				case 7:
					holder.weekTV.setText(R.string.saturday);
					break;
				default:
					break;
				}
				holder.weekTV.setVisibility(View.VISIBLE);
			}
		} else {
			// The first row always gets a header. lineLayout is made visible inside
			// setCircleViewColor rather than here.
			setCircleViewColor(holder, to);
			holder.dateTV.setText(to.commDate);
			holder.dateTV.setVisibility(View.VISIBLE);
			switch (to.week) {
			case 1:
				holder.weekTV.setText(R.string.sunday);
				break;
			case 2:
				holder.weekTV.setText(R.string.monday);
				break;
			case 3:
				holder.weekTV.setText(R.string.tuesday);
				break;
			case 4:
				holder.weekTV.setText(R.string.wednesday);
				break;
			case 5:
				holder.weekTV.setText(R.string.thursday);
				break;
			case 6:
				holder.weekTV.setText(R.string.friday);
				break;
			case 7:
				holder.weekTV.setText(R.string.saturday);
				break;
			default:
				break;
			}
			holder.weekTV.setVisibility(View.VISIBLE);
		}
		// Money is hidden by default so a recycled row never keeps an old amount. Only typeCode 4
		// can show it again below.
		holder.moneyTV.setVisibility(View.GONE);
		holder.timeTV.setText(to.time);

		// Unknown codes hit the default branch and leave typeTV with its previous text.
		switch (to.typeCode) {
		case 1:
			holder.typeTV.setText(R.string.note);
			break;
		case 2:
			holder.typeTV.setText(R.string.call);
			break;
		case 3:
			holder.typeTV.setText(R.string.sms);
			break;
		case 4:
			holder.typeTV.setText(to.typeDesc);
			// An amount shows only when money is not -1 and typeDesc equals one of the two fixed
			// descriptions. For example, money 200 with a matching description shows 200.00
			// followed by the money unit string.
			if (to.money == -1
					|| (!to.typeDesc.equals("成交客户") && !to.typeDesc
							.equals("成交"))) {
				holder.moneyTV.setVisibility(View.GONE);
			} else {
				holder.moneyTV.setText(formater.format(to.money) + moneyUnit);
				holder.moneyTV.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			holder.typeTV.setText(R.string.import_add);
			break;
		case 21:
			holder.typeTV.setText(R.string.call_receive);
			break;
		case 22:
			holder.typeTV.setText(R.string.call_send);
			break;
		case 31:
			holder.typeTV.setText(R.string.sms_receive);
			break;
		case 32:
			holder.typeTV.setText(R.string.sms_send);
			break;
		default:
			break;
		}

		holder.noteTV.setText(to.content);

		// The tick is red for a selected record and gray otherwise. Outside delete mode it is
		// removed from the layout entirely.
		if (isDelMode) {
			holder.choiceIv.setVisibility(View.VISIBLE);
			if (choiceLogs.contains(to)) {
				holder.choiceIv.setImageResource(R.drawable.checked_red);
			} else {
				holder.choiceIv.setImageResource(R.drawable.checked_gray);
			}
		} else {
			holder.choiceIv.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Compares the record's year, month and day with today's in the default time zone. A record
	 * from today gets a green dot and any other day a gray one; the time of day is ignored.
	 */
	private void setCircleViewColor(ContactViewHolder holder, LogTO to) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(to.dateTime);
		holder.lineLayout.setVisibility(View.VISIBLE);
		Calendar todayCalendar = Calendar.getInstance();
		if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == todayCalendar
						.get(Calendar.MONTH)
				&& calendar.get(Calendar.DATE) == todayCalendar
						.get(Calendar.DATE)) {
			holder.circleView.setBackgroundResource(R.drawable.shape_circle_green);
		} else {
			holder.circleView.setBackgroundResource(R.drawable.shape_circle_gray);
		}
	}

	private static final class ContactViewHolder {
		public View lineLayout;
		public TextView dateTV;
		public TextView weekTV;
		public TextView timeTV;
		public TextView typeTV;
		public TextView moneyTV;
		public TextView noteTV;
		public ImageView choiceIv;
		public View lineView;
		public View circleView;
	}
	
	/**
	 * Replaces all rows one by one and leaves the selection list untouched. Each add notifies the
	 * list view unless notifyOnChange was turned off.
	 */
	public void setData(ArrayList<LogTO> logs){
		clear();
		for(LogTO to : logs){
			add(to);
		}
	}
}
