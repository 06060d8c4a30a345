/*
 * Shows message history rows from ArrayAdapter's own item list. Each row shows a username with a
 * send or receive icon, a date and the content. An optional checkbox per row supports
 * multi-select. Selection is kept in a map keyed by row position; changChoice toggles it and
 * getChoicedGoals copies the selected messages out. setData replaces the items but leaves the
 * selection map as it is.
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
import com.nordenia.superseller.to.MsgTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MsgHistoryAdapter extends ArrayAdapter<MsgTO> {

    private int itemLayoutId;
    /**
     * Selected messages keyed by row position; a row's checkbox is checked exactly when its
     * position is a key here.
     */
    private HashMap<Integer, MsgTO> choicedItem;
    private boolean multiable;

    public MsgHistoryAdapter(Context context, int textViewResourceId, List<MsgTO> records) {
        super(context, textViewResourceId, records);
        itemLayoutId = textViewResourceId;
        choicedItem = new HashMap<Integer, MsgTO>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ContactViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choice);
            holder.usernameTV = (TextView) convertView.findViewById(R.id.tv_username);
            holder.dateTV = (TextView) convertView.findViewById(R.id.tv_date);
            holder.contentTV = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        final MsgTO vo = getItem(position);
        // The checkbox is set on both branches so that a recycled row does not keep an earlier
        // row's check state.
        if (multiable) {
            if (choicedItem.containsKey(position)){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.usernameTV.setText(vo.username);
        // Type 1 puts the send icon to the left of the name; any other type gets the receive icon.
        if (vo.type == 1) {
            holder.usernameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_send, 0, 0, 0);
        } else {
            holder.usernameTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_receive, 0, 0, 0);
        }
        holder.dateTV.setText(vo.date);
        holder.contentTV.setText(vo.content);
        return convertView;
    }

    /**
     * Uses ArrayAdapter's clear and add, which refresh the list on each call while
     * notify-on-change is left at its default.
     */
    public void setData(ArrayList<MsgTO> tos){
        clear();
        for (MsgTO to: tos) {
            add(to);
        }
    }

    /**
     * Adds the message under its position if the position is absent and removes it if present,
     * then redraws.
     */
    public void changChoice(int position){
        MsgTO vo = getItem(position);
        if (null == choicedItem.get(position)){
        	choicedItem.put(position, vo);
        } else {
        	choicedItem.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selected messages in HashMap iteration order, not in list order.
     */
    public ArrayList<MsgTO> getChoicedGoals(){
        ArrayList<MsgTO> choicedGoals = new ArrayList<MsgTO>();
        Iterator<MsgTO> iterator = choicedItem.values().iterator();
        while (iterator.hasNext()) {
        	choicedGoals.add(iterator.next());
		}
        return choicedGoals;
    }

    public boolean isMultiable() {
        return multiable;
    }

    /**
     * Notifies so that checkboxes appear or disappear at once; existing selections survive
     * switching the mode off.
     */
    public void setMultiable(boolean multiable) {
        this.multiable = multiable;
        notifyDataSetChanged();
    }

    private static final class ContactViewHolder {
        public CheckBox checkBox;
        public TextView usernameTV;
        public TextView dateTV;
        public TextView contentTV;
    }
}
