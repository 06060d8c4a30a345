/*
 * Serves a single list that shows either teams or tags, switched by switchToTag, and highlights
 * the row whose position equals choiced. In team mode a row shows the team name and a bracketed
 * member count, which is hidden when the count is zero. In tag mode a row shows the tag text and
 * no count. getCount follows the current mode, while getItem always reads the team list.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.TeamVO;

import java.util.List;

public class MainTeamAdapter extends BaseAdapter{

    private Context context;
    private int itemLayoutId;
    private List<TeamVO> teamRecords;
    private List<String> tagRecords;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until it is
     * set.
     */
    public int choiced;
    private int selected;
    
    /**
     * Selects which list backs the row count and the row content; false means teams.
     */
    private boolean isShowingTag = false;

    public MainTeamAdapter(Context context, int textViewResourceId, List<TeamVO> records, List<String> tagRecords) {
        this.context = context;
        itemLayoutId = textViewResourceId;
        this.teamRecords = records;
        this.tagRecords = tagRecords;
    }
    
    public List<TeamVO> getTeamData() {
        return teamRecords;
    }
    
    public List<String> getTagData() {
        return tagRecords;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new CustomerViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.root);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countTV = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (CustomerViewHolder) convertView.getTag();
        }
        
        if (!isShowingTag) {
	        final TeamVO team = teamRecords.get(position);
	        holder.nameTV.setText(team.name);
	        // The count is shown as "(n)", so 12 members give "(12)".
	        holder.countTV.setText("(" + String.valueOf(team.memberCount) +")");
	        if (team.memberCount == 0) {
	        	holder.countTV.setVisibility(View.GONE);
	        } else {
	            holder.countTV.setVisibility(View.VISIBLE);
	        }
        } else {
        	final String tag = tagRecords.get(position);
            holder.nameTV.setText(tag);
            holder.countTV.setVisibility(View.GONE);
        }

        // Both branches set every colour so that a recycled row never keeps an earlier row's
        // highlight.
        if (position == choiced){
        	holder.nameTV.setTextColor(Color.parseColor("#fefefe"));
        	holder.countTV.setTextColor(Color.parseColor("#fefefe"));
        	holder.root.setBackgroundColor(Color.parseColor("#484848"));
        } else {
        	holder.nameTV.setTextColor(Color.BLACK);
        	holder.countTV.setTextColor(Color.parseColor("#666666"));
        	// Resource id 0 removes the background that the highlighted branch set.
        	holder.root.setBackgroundResource(0);
        }
        return convertView;
    }
    
    public void setChoiced(int choiced){
        this.choiced = choiced;
        notifyDataSetChanged();
    }
    
    public void setSelected(int selected){
        this.selected = selected;
        notifyDataSetChanged();
    }
    
    /**
     * Refills the existing list in place so the caller keeps the same list object; no notify is
     * sent, so the caller must refresh.
     */
    public void setTeamData(List<TeamVO> teams) {
    	teamRecords.clear();
    	for (TeamVO to: teams) {
    		teamRecords.add(to);
    	}
    }
    
    /**
     * Same in-place refill as setTeamData, applied to the tag list and also without notifying.
     */
    public void setTagData(List<String> tags) {
    	tagRecords.clear();
    	for (String to: tags) {
    		tagRecords.add(to);
    	}
    }    
    
    public void switchToTag(boolean _isShowingTag) {
    	isShowingTag = _isShowingTag;
    	notifyDataSetChanged();
    }
    
    public boolean isShowTag() {
    	return isShowingTag;
    }
    
    public int getChoiced(){
    	return this.choiced;
    }

    private static final class CustomerViewHolder {
        public LinearLayout root;
        public TextView nameTV;
        public TextView countTV;
    }

    @Override
    public int getCount() {
    	return (isShowingTag) ? tagRecords.size() : teamRecords.size();
    }

    @Override
    public TeamVO getItem(int position) {
        return teamRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
