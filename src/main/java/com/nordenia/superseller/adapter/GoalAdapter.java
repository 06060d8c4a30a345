/*
 * Backs an expandable list in which each goal is one group with exactly one child. The group row
 * shows a status icon and the title. The child row shows the goal's end time, formatted into the
 * expiry template, and the goal's content. One SimpleDateFormat and one GregorianCalendar are
 * created in the constructor and reused on every child bind. Ids come from goalId and are reported
 * as stable.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.GoalVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class GoalAdapter extends BaseExpandableListAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, which the adapter then uses
	 * directly.
	 */
	private List<GoalVO> goals = new ArrayList<GoalVO>();
	private String expiryStr;
	private SimpleDateFormat formater;
	private GregorianCalendar goalEndGregorianCalendar;
	
	private Context ctx;
	private int groupResourceId;
	private int childResourceId;

	public GoalAdapter(Context context, int groupResourceId,
			int childResourceId, List<GoalVO> goals) {
		ctx = context;
		this.groupResourceId = groupResourceId;
		this.childResourceId = childResourceId;
		this.goals = goals;
		// The pattern gives an abbreviated weekday followed by year-month-day, in the default
		// locale.
		formater = new SimpleDateFormat("EEE yyyy-MM-dd");
		expiryStr = ctx.getString(R.string.expiryStr);
		goalEndGregorianCalendar = new GregorianCalendar();
	}

	public void setData(ArrayList<GoalVO> goals) {
		// Clears and refills the same list object that was passed to the constructor, so the
		// caller's list changes too; no observers are notified here.
		this.goals.clear();
		this.goals.addAll(goals);
	}

	@Override
	public int getGroupCount() {
		return goals.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every goal has exactly one child, which holds its details.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return goals.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the same GoalVO as its group.
		return goals.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		GoalVO goal = null;
		// An empty list gives id 0 instead of calling get.
		if (goals.size() > 0)
			goal = goals.get(groupPosition);
		return goal == null ? 0 : goal.goalId;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		GoalVO goal = null;
		if (goals.size() > 0)
			goal = goals.get(groupPosition);
		return goal == null ? 0 : goal.goalId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);

			holder = new GroupViewHolder();

			convertView = inflater.inflate(groupResourceId, null);
			holder.statusImg = (ImageView) convertView
					.findViewById(R.id.img_status);
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.tv_goal_title);

			convertView.setTag(holder);

		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		GoalVO goal = goals.get(groupPosition);
		// Status -1 and 2 both show the failure icon, 1 shows the done icon, and any other value
		// shows the in-progress icon.
		switch (goal.status) {
		case -1:
		case 2:
			holder.statusImg.setImageResource(R.drawable.status_failure);
			break;

		case 1:
			holder.statusImg.setImageResource(R.drawable.status_done);
			break;
		default:
			holder.statusImg.setImageResource(R.drawable.status_doing);
			break;
		}

		holder.titleTV.setText(goal.title);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);

			holder = new ChildViewHolder();

			convertView = inflater.inflate(childResourceId, null);
			holder.expiryDateTV = (TextView) convertView
					.findViewById(R.id.tv_expiry_date);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.tv_goal_content);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		GoalVO goal = goals.get(groupPosition);

		// The shared calendar is reset from endTime on each bind, so binding has to stay on a
		// single thread.
		goalEndGregorianCalendar.setTimeInMillis(goal.endTime);
		String expiryDateStr = formater
				.format(goalEndGregorianCalendar.getTime());
		// Every "{0}" in the expiry template is replaced with the formatted date; a template
		// without "{0}" is shown unchanged.
		String tempExpiryStr = expiryStr.replace("{0}", expiryDateStr);
		holder.expiryDateTV.setText(tempExpiryStr);

		holder.contentTV.setText(goal.content);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private static final class ChildViewHolder {
		public TextView expiryDateTV;
		public TextView contentTV;
	}

	private static final class GroupViewHolder {
		public ImageView statusImg;
		public TextView titleTV;
	}
}
