/*
 * Shows each reminder task as one text view holding the customer name and the task content on two
 * lines. The items live in ArrayAdapter's own list, which setData clears and refills.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.TimerTaskTO;

import java.util.List;

public class RemindAdapter extends ArrayAdapter<TimerTaskTO> {

    private int itemLayoutId;

    public RemindAdapter(Context context, int textViewResourceId, List<TimerTaskTO> records) {
        super(context, textViewResourceId, records);
        itemLayoutId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ContactViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.contentTV = (TextView) convertView.findViewById(R.id.tv_remind_content);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        TimerTaskTO to = getItem(position);
        // Name and content are joined with a newline; for example, "Li" and "Call back" show "Li"
        // above "Call back", and a null field appears as the text "null".
        holder.contentTV.setText(to.customerName + "\n" + to.content);
        return convertView;
    }

    /**
     * Clears and re-adds the items; with ArrayAdapter's default notify-on-change the list
     * refreshes on each call.
     */
    public void setData(List<TimerTaskTO> tasks){
        clear();
        for (TimerTaskTO to: tasks) {
            add(to);
        }
    }

    private static final class ContactViewHolder {
        public TextView contentTV;
    }
}
