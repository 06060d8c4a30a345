/*
 * Renders scheduled reminder tasks as a timeline. Each row shows a zero-padded HH:MM time, an icon
 * chosen from the task type and remind type, the customer name and the content. A connecting line
 * background is drawn behind every row except the last.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.TimerTaskTO;

import java.util.List;

public class NotificactionAdapter extends ArrayAdapter<TimerTaskTO> {

    private int itemLayoutId;

    public NotificactionAdapter(Context context, int textViewResourceId, List<TimerTaskTO> records) {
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
            holder.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
            holder.typeLinear = (LinearLayout) convertView.findViewById(R.id.linear_type);
            holder.typeImg = (ImageView) convertView.findViewById(R.id.img_type);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            holder.contentTV = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        final TimerTaskTO to = getItem(position);
        // Values below 10 get a leading zero; for example, hour 9 and minute 5 give "09:05", and
        // values of 10 or more are used as they are.
        String hour = to.hour < 10 ? "0" + to.hour : String.valueOf(to.hour);
        String minute = to.minute < 10 ? "0" + to.minute : String.valueOf(to.minute);
        holder.timeTV.setText(hour + ":" + minute);
        //提醒类型
        if (to.timerTaskType == 1) {
            // Task type 1 always gets the timer icon; other task types get it only when the remind
            // type is 2, and the SMS icon otherwise.
            holder.typeImg.setImageResource(R.drawable.time_task);
        } else {
            //提醒方式
            if (to.remindType == 2) {
                holder.typeImg.setImageResource(R.drawable.time_task);
            } else {
                holder.typeImg.setImageResource(R.drawable.sms_task);
            }
        }
        holder.nameTV.setText(to.customerName);
        holder.contentTV.setText(to.content);
        // The final row drops the line so the timeline stops at the last item; the else branch
        // restores it on recycled views that were last before.
        if (position == getCount()-1) {
            holder.typeLinear.setBackgroundResource(0);
        } else {
            holder.typeLinear.setBackgroundResource(R.drawable.time_line);
        }
        return convertView;
    }

    /**
     * Replaces all tasks through ArrayAdapter's clear and add.
     */
    public void setData(List<TimerTaskTO> tasks){
        clear();
        for (TimerTaskTO to: tasks) {
            add(to);
        }
    }

    private static final class ContactViewHolder {
        public TextView timeTV;
        public LinearLayout typeLinear;
        public ImageView typeImg;
        public TextView nameTV;
        public TextView contentTV;
    }
}
