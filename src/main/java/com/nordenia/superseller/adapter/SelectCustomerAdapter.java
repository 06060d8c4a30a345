/*
 * Shows customers in a list with a check image on each row and keeps the user's picks in
 * choiceCustomers. Tapping a row adds or removes that customer, and every change redraws the list
 * so the images follow. The data list and the filter come from the caller and are held by
 * reference.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.activity.SelectCustomerActivity;
import com.nordenia.superseller.vo.CustomerVO;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<CustomerVO> data;
	/**
	 * Picked customers, matched with equals through contains and remove. getChoiceCustomers hands
	 * out this same list.
	 */
	private List<CustomerVO> choiceCustomers = new ArrayList<CustomerVO>();

	private SelectCustomerActivity.CustomerFilter filter;

	public SelectCustomerAdapter(Context context, List<CustomerVO> data,
			SelectCustomerActivity.CustomerFilter filter) {
		this.context = context;
		this.data = data;
		this.filter = filter;
	}

	public List<CustomerVO> getChoiceCustomers() {
		return choiceCustomers;
	}

	private static class ViewHolder {
		public TextView nameTv;
		public ImageView cb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_cusomers_list, null);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.customer_name_tv);
			holder.cb = (ImageView) convertView.findViewById(R.id.img_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CustomerVO customer = getItem(position);
		holder.nameTv.setText(customer.name);

		// Both branches set the image and the tag, because a recycled row keeps whatever its last
		// customer set.
		if (choiceCustomers.contains(customer)) { // 选中项
			holder.cb.setImageResource(R.drawable.checked_red);
			holder.cb.setTag(true);
		} else { // 非选中项
			holder.cb.setImageResource(R.drawable.checked_gray);
			holder.cb.setTag(false);
		}
		// The state is read at bind time. After choice or unChoice redraws the list, the row is
		// bound again with a listener that carries the new state.
		final boolean isChecked = (Boolean) holder.cb.getTag();
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChecked) {
					unChoice(customer);
				} else {
					choice(customer);
				}
			}
		});
		return convertView;
	}

	public void choice(CustomerVO customer) {
		choiceCustomers.add(customer);
		notifyDataSetChanged();
	}

	/**
	 * Adds every given customer, then redraws once.
	 */
	public void choice(List<CustomerVO> customers) {
		choiceCustomers.addAll(customers);
		notifyDataSetChanged();
	}

	public void unChoice(CustomerVO customer) {
		// List.remove drops only the first equal entry.
		choiceCustomers.remove(customer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomerVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions.
		return position;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

}
