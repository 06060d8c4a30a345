/*
 * Feeds an expandable list from a list of HelpContentTO entries. Each entry becomes one group row
 * showing its title and exactly one child row showing its description, with an optional picture at
 * the right. Both row builders inflate a layout once and cache its TextView in a holder stored as
 * the view's tag. When a row is reused, they read the holder back from the tag and rebind it. The
 * entry list is kept by reference, not copied.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.HelpContentTO;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseExpandableListAdapter {
	
	private Context ctx;
	private int groupResourceId;
	private int childResourceId;
	private List<HelpContentTO> helpContents = new ArrayList<HelpContentTO>();
	
	public HelpAdapter(Context context,int groupResourceId,int childResourceId,List<HelpContentTO> helpContents) {
		this.ctx=context;
		this.groupResourceId=groupResourceId;
		this.childResourceId=childResourceId;
		this.helpContents=helpContents;
	}
	
	@Override
	public int getGroupCount() {
		return helpContents.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, its own description, so getChild returns the same
		// entry as getGroup and ignores childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return helpContents.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return helpContents.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All group and child ids are 0 and hasStableIds reports false, so rows cannot be told
		// apart by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(ctx);
			holder=new GroupViewHolder();
			// Inflated without a parent view, so the layout root's own layout parameters are not
			// applied during inflation.
			convertView=inflater.inflate(groupResourceId, null);
			holder.titleTV=(TextView) convertView.findViewById(R.id.tv_help_title);
			convertView.setTag(holder);
		}else{
			holder=(GroupViewHolder) convertView.getTag();
		}
		// Each call reads the entry afresh by position, so a recycled row always shows the title
		// of the group it is now bound to.
		HelpContentTO helpContent= helpContents.get(groupPosition);
		holder.titleTV.setText(helpContent.title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(ctx);
			holder=new ChildViewHolder();
			convertView=inflater.inflate(childResourceId, null);
			holder.contentTV=(TextView) convertView.findViewById(R.id.list_help_desc);
			convertView.setTag(holder);
		}else{
			holder=(ChildViewHolder) convertView.getTag();
		}
		HelpContentTO helpContent = helpContents.get(groupPosition);
		holder.contentTV.setText(helpContent.desc);
		// A thumbResId of 0 means no picture. The else branch clears the drawables because a
		// recycled row may still carry the previous entry's picture on its right side.
		if(helpContent.thumbResId!=0){
			holder.contentTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, helpContent.thumbResId, 0);
		}else{
			holder.contentTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private final static class GroupViewHolder{
		public TextView titleTV;
	}
	
	private final static class ChildViewHolder{
		public TextView contentTV;
	}
	
}
