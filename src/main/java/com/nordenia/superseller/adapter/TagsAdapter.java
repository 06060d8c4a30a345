/*
 * Shows tags as buttons, drawing those in selectTags with a red background and white text and the
 * rest gray with black text. A tap passes the row position to the listener. selectOrRemoveItem
 * flips a tag's membership in selectTags and redraws. selectTags is the caller's list, held and
 * changed by reference, so getSelectData and the caller see the same picks.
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

/**
 * 标签页面适配器
 */
public class TagsAdapter extends ArrayAdapter<String> {

    private int layoutId;
    private Context context;

    /**
     * Tags are compared with String equals and kept in the order they were picked.
     */
    private List<String> selectTags;
    private OnTagItemClickListener listener;

    public TagsAdapter(Context context, int resource, List<String> allTags, List<String> selectTags) {
        super(context, resource, allTags);
        this.layoutId = resource;
        this.context = context;
        this.selectTags = selectTags;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ContactViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.nameTV = (TextView) convertView.findViewById(R.id.item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        String name = getItem(position);
        holder.nameTV.setText(name);

        // Both branches set the background and text color, because a recycled row keeps the
        // previous tag's look.
        if (selectTags.contains(getItem(position))) {
            holder.nameTV.setBackgroundResource(R.drawable.btn_red);
            holder.nameTV.setTextColor(Color.WHITE);
        } else {
            holder.nameTV.setBackgroundResource(R.drawable.btn_gray);
            holder.nameTV.setTextColor(Color.BLACK);
        }

        // Set again on each bind so the position is the row's current one. Without a listener,
        // taps do nothing.
        holder.nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagItemClick(position);
                }
            }
        });

        return convertView;
    }

    public void setData(ArrayList<String> tagNames) {
        clear();
        addAll(tagNames);
    }

    public void setData(String[] tagNames) {
        clear();
        for (String tag : tagNames) {
            add(tag);
        }
    }

    public void selectOrRemoveItem(String item) {
        // For example, with selectTags ["a"], the item "a" leaves it empty, while "b" makes it
        // ["a","b"].
        if (selectTags.contains(item)) {
            selectTags.remove(item);
        } else {
            selectTags.add(item);
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectData() {
        return selectTags;
    }

    public void setOnTagItemClickListener(OnTagItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagItemClickListener {
        void onTagItemClick(int position);
    }

    private static final class ContactViewHolder {
        public TextView nameTV;
    }
}
