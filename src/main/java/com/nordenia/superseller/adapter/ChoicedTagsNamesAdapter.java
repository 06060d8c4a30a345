/*
 * Shows tag names in red and keeps a second list, tagNames, that mirrors the adapter's items
 * through the overridden add and remove. getChoiced returns that mirror list itself, so callers
 * see later changes to it, and their own edits change it too.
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

import java.util.ArrayList;
import java.util.List;

public class ChoicedTagsNamesAdapter extends ArrayAdapter<String> {
	private int itemLayoutId;
	private ArrayList<String> tagNames;

	public ChoicedTagsNamesAdapter(Context context, int textViewResourceId,
			List<String> datas) {
		super(context, textViewResourceId, datas);
		this.itemLayoutId = textViewResourceId;
		tagNames = new ArrayList<String>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			holder = new ContactViewHolder();

			convertView = inflater.inflate(itemLayoutId, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.tv_tag_name);
			// The colour is set only when a row is inflated, and recycled rows keep it, so every
			// row is red.
			holder.nameTV.setTextColor(Color.RED);

			convertView.setTag(holder);

		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		String name = getItem(position);
		holder.nameTV.setText(name);

		return convertView;
	}

	@Override
	public void add(String tagName) {
		super.add(tagName);
		tagNames.add(tagName);
	}

	@Override
	public void remove(String tagName) {
		// Each list drops only the first equal name, so if a name appears twice, one copy stays in
		// both lists.
		tagNames.remove(tagName);
		super.remove(tagName);
	}

	public void setData(List<String> tagNames) {
		clear();
		// ArrayAdapter.clear does not go through the overridden remove, so the mirror has to be
		// cleared here or the old names would remain.
		this.tagNames.clear();
		for (String tag : tagNames) {
			add(tag);
		}
	}

	public ArrayList<String> getChoiced() {
		return tagNames;
	}

	private static final class ContactViewHolder {
		public TextView nameTV;
	}
}
