/*
 * Supplies email types to a filtering list. dataSRC holds the full source, and records holds the
 * filtered subset that getCount, getItem and getView read. Because records starts empty, nothing
 * is shown until the filter has run once. The filter copies the source under a lock on dataSRC and
 * keeps names that contain the constraint; publishResults then swaps the matches into records and
 * notifies observers. setData replaces the source under the same lock but leaves records unchanged
 * until the next filtering pass.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.EmailTypeVO;

import java.util.ArrayList;
import java.util.List;

public class EmailTypeAdapter<T> extends BaseAdapter implements Filterable {
	private int itemLayoutId;
	private ArrayList<EmailTypeVO> records;
	private ArrayList<EmailTypeVO> dataSRC;
	private EmailTypeFilter filter;
	private Context ctx;

	public EmailTypeAdapter(Context context, int textViewResourceId,
			List<EmailTypeVO> dataSRC) {
		super();
		this.ctx = context;
		itemLayoutId = textViewResourceId;
		// The caller's list is copied here, so later changes to it do not reach the adapter.
		this.dataSRC = new ArrayList<EmailTypeVO>();
		this.dataSRC.addAll(dataSRC);
		records = new ArrayList<EmailTypeVO>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);

			holder = new CustomerViewHolder();

			convertView = inflater.inflate(itemLayoutId, null);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.tv_email_type_name);

			convertView.setTag(holder);

		} else {
			holder = (CustomerViewHolder) convertView.getTag();
		}

		EmailTypeVO vo = records.get(position);
		holder.nameTV.setText(vo.name);

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new EmailTypeFilter();
		}
		return filter;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from emailTypeId, not from the position.
		return records.get(position).emailTypeId;
	}
	
	public void setData(List<EmailTypeVO> dataSRC) {
		synchronized (this.dataSRC) {
			this.dataSRC.clear();
			this.dataSRC.addAll(dataSRC);
		}
	}

	public ArrayList<EmailTypeVO> getRecords() {
		return records;
	}
	
	private class EmailTypeFilter extends Filter {
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			EmailTypeVO choicedEmailType = (EmailTypeVO) resultValue;
			return choicedEmailType.name;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() != 0) {
				String constraintString = constraint.toString();

				ArrayList<EmailTypeVO> source;
				// performFiltering runs on a worker thread, so the source is copied under the lock
				// and the loop reads the copy while setData may be changing dataSRC.
				synchronized (dataSRC) {
					source = new ArrayList<EmailTypeVO>(dataSRC);
				}
				int count = source.size();

				ArrayList<EmailTypeVO> newRecords = new ArrayList<EmailTypeVO>(
						count);

				EmailTypeVO emailTypeSRC = null;
				for (int i = 0; i < count; i++) {
					emailTypeSRC = source.get(i);
					// The match is a case-sensitive substring test: "ma" matches "Email" but "MA"
					// does not.
					if (emailTypeSRC.name.contains(constraintString)) {
						newRecords.add(emailTypeSRC);
					}
				}

				results.values = newRecords;
				results.count = newRecords.size();

			} else {
				// A null or empty constraint yields a copy of every source item.
				synchronized (dataSRC) {
					ArrayList<EmailTypeVO> list = new ArrayList<EmailTypeVO>(
							dataSRC);
					results.values = list;
					results.count = list.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			records.clear();
			records.addAll((ArrayList<EmailTypeVO>) results.values);

			// When there are no matches, the data set is invalidated instead of just being marked
			// as changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	private static final class CustomerViewHolder {
		public TextView nameTV;
	}
}
