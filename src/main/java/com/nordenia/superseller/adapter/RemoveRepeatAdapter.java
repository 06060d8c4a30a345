/*
 * Lists groups of customers, one row per group. Each row builds a text line "name - contactsNums"
 * for every customer in the group and has a checkbox that selects the whole group. Selection is a
 * map from row position to group. changChoice toggles one row, choiceAll selects every row, and
 * getChoiced copies the selected groups out. setData replaces the groups without touching that
 * map.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.CustomerTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RemoveRepeatAdapter extends ArrayAdapter<List<CustomerTO>> {

    private int itemLayoutId;
    private Context ctx;
    /**
     * Selected groups keyed by row position; presence of a key drives the row's checkbox.
     */
    private HashMap<Integer, List<CustomerTO>> choicedItem;

    public RemoveRepeatAdapter(Context context, int textViewResourceId, List<List<CustomerTO>> records) {
        super(context, textViewResourceId, records);
        itemLayoutId = textViewResourceId;
        ctx = context;
        choicedItem = new HashMap<Integer, List<CustomerTO>>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ContactViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.repeatCustomerLinear = (LinearLayout) convertView.findViewById(R.id.linear_repeat_customer);
            holder.choiceCheck = (CheckBox) convertView.findViewById(R.id.check_choice);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
            // A recycled row still holds the text views of the group it showed before, so they are
            // removed before the new group's lines are added.
            holder.repeatCustomerLinear.removeAllViews();
        }
        List<CustomerTO> tolist = getItem(position);
        // One new TextView is created per customer on every bind; for example, a group of three
        // customers gives three lines.
        for (CustomerTO to:tolist) {
            TextView tv = new TextView(ctx);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 给TextView设置内容
            tv.setText(to.name + " - " + to.contactsNums);
            // 将TextView加入LinearLayout中显示
            holder.repeatCustomerLinear.addView(tv);
        }
        // The check state is set on both branches because a recycled checkbox keeps its previous
        // state.
        if (choicedItem.containsKey(position)){
            holder.choiceCheck.setChecked(true);
        }else{
            holder.choiceCheck.setChecked(false);
        }
        return convertView;
    }

    /**
     * Replaces the groups through ArrayAdapter's clear and add; the existing selections keep their
     * positions.
     */
    public void setData(ArrayList<List<CustomerTO>> records){
        clear();
        for (List<CustomerTO> list : records) {
            add(list);
        }
    }

    /**
     * Stores the group under its position if the position is absent and removes it if present,
     * then redraws.
     */
    public void changChoice(int position){
        List<CustomerTO> tolist = getItem(position);
        if (null == choicedItem.get(position)){
            choicedItem.put(position, tolist);
        } else {
            choicedItem.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selected groups in HashMap iteration order, not in list order.
     */
    public List<List<CustomerTO>> getChoiced(){
        List<List<CustomerTO>> choicedcustomer = new ArrayList<List<CustomerTO>>();
        Iterator<List<CustomerTO>> iterator = choicedItem.values().iterator();
        while (iterator.hasNext()) {
            choicedcustomer.add(iterator.next());
        }
        return choicedcustomer;
    }

    /**
     * Selects every current row, overwriting any group already stored under those positions, then
     * redraws.
     */
    public void choiceAll(){
        int size = getCount();
        for (int i = 0; i < size; i++){
            choicedItem.put(i, getItem(i));
        }
        notifyDataSetChanged();
    }

    private static final class ContactViewHolder {
        public LinearLayout repeatCustomerLinear;
        public CheckBox choiceCheck;
    }
}
