/*
 * Lists tag names as plain text rows, backed by ArrayAdapter's own list. setData replaces the
 * contents from either a list or an array.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.superseller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签名称适配器
 */
public class TagNamesAdapter extends ArrayAdapter<String> {

    private int itemLayoutId;

    public TagNamesAdapter(Context context, int textViewResourceId, List<String> datas) {
        super(context, textViewResourceId, datas);
        // Kept because getView inflates the layout itself; the layout needs a TextView with id
        // tv_tag_name.
        this.itemLayoutId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ContactViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_tag_name);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        String name = getItem(position);
        holder.nameTV.setText(name);
        return convertView;
    }

    public void setData(ArrayList<String> tagNames) {
        // Clears, then adds each name. ArrayAdapter by default notifies observers after every
        // change, so a refill notifies once per name.
        clear();
        for (String tag : tagNames) {
            add(tag);
        }
    }

    public void setData(String[] tagNames) {
        // Same refill as the list version, fed from an array.
        clear();
        for (String tag : tagNames) {
            add(tag);
        }

    }

    private static final class ContactViewHolder {
        public TextView nameTV;
    }
}
