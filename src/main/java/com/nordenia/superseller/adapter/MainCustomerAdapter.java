/*
 * Binds customer records to list rows. Each row shows a status icon, the name, an info line and a
 * content line, with an optional multi-select checkmark and a search term highlighted in red. The
 * info line shows the team name taken from the team map when the team flag equals ALL_TEAM, and
 * the company otherwise. The content line shows contact numbers when the order type is 1, and
 * otherwise a friendly last-log time followed by the log type and content. Selection is held in a
 * map keyed by row position. Only the selection mutators call notifyDataSetChanged, so after the
 * other setters the caller must refresh the list itself.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.utils.TimeUtil;
import com.nordenia.superseller.vo.TeamVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainCustomerAdapter extends BaseAdapter{

	/**
	 * Team-flag value under which the info line shows the team name from the team map; any other
	 * value, including the default 0, shows the company instead.
	 */
	public static final int ALL_TEAM = 1;
	
	public static final int SINGLE_TEAM = 2;

	/**
	 * Order type 1 puts contact numbers in the content line; any other value, including the
	 * default 0, puts the last-log time, type and content there.
	 */
	private int orderType;
	/**
	 * When non-empty, getView colours the first occurrence of this term in the name, or else in
	 * the contact numbers, or else in the company.
	 */
	private String searchContent;
	
	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

    private Context context;
    private int itemLayoutId;
    private List<CustomerTO> data;
    /**
     * Selected rows keyed by list position, not by customer identity; a row counts as checked
     * exactly when its position is a key here.
     */
    private HashMap<Integer, CustomerTO> choicedItem;
    /**
     * Lookup from team id to team, read only for the info line in ALL_TEAM mode and replaced as a
     * whole by setData.
     */
    private Map<Long, TeamVO> teamMap;
    private MainTeamAdapter teamAdapter;
    private boolean isMultiable;
    private int teamFlag;

    /**
     * The records list is stored by reference, so setData's clear-and-refill also changes the list
     * the caller passed in.
     */
    public MainCustomerAdapter(Context context, int textViewResourceId, List<CustomerTO> records, Map<Long, TeamVO> teamMap, MainTeamAdapter ta) {
        this.context = context;
        itemLayoutId = textViewResourceId;
        choicedItem = new HashMap<Integer, CustomerTO>();
        this.teamMap = teamMap;
        this.data = records;
        this.teamAdapter = ta;
    }
    

    public List<CustomerTO> getData() {
        return data;
    }
    
    public int getChoiceItemSize() {
    	return choicedItem.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerViewHolder holder;
        // Child views are looked up only for newly inflated rows; recycled rows reuse the holder
        // stored in the tag, so every view below must be set on both branches.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new CustomerViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.statusImg = (ImageView) convertView.findViewById(R.id.img_status);
            holder.choiceImg = (ImageView) convertView.findViewById(R.id.img_choice);
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            holder.infoTV = (TextView) convertView.findViewById(R.id.tv_info);
            holder.contentTV = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (CustomerViewHolder) convertView.getTag();
        }
        final CustomerTO customer = getItem(position);
        
        // The checkmark is red for a selected position, grey for an unselected one, and hidden
        // outside multi-select mode.
        if (isMultiable) {
        	if (choicedItem.containsKey(position)){
        		holder.choiceImg.setImageResource(R.drawable.checked_red);
        	} else {
        		holder.choiceImg.setImageResource(R.drawable.checked_gray);
        	}
        	holder.choiceImg.setVisibility(View.VISIBLE);
        } else {
        	holder.choiceImg.setVisibility(View.GONE);
        }
        if(null != customer){
	        // commLevel 1, 2 and any value outside 1 to 5 give the red icon; 3, 4 and 5 give the
	        // gray icon.
	        switch (customer.commLevel) {
	            case 1:holder.statusImg.setImageResource(R.drawable.customer_red);break;
	            case 2:holder.statusImg.setImageResource(R.drawable.customer_red);break;
	            case 3:holder.statusImg.setImageResource(R.drawable.customer_gray);break;
	            case 4:holder.statusImg.setImageResource(R.drawable.customer_gray);break;
	            case 5:holder.statusImg.setImageResource(R.drawable.customer_gray);break;
	            default:holder.statusImg.setImageResource(R.drawable.customer_red);break;
	        }
	        
	        
	        String lastTime = TimeUtil.timestampToFriendlyTime(context, customer.lastLogTime);
	        holder.nameTV.setText(customer.name);
	
	        if(orderType == 1) {
	        	holder.contentTV.setText(customer.contactsNums);
	        } else {
		        // The log type, or the status string when the type is empty, is appended straight
		        // after the time and followed by two spaces; for example time T and type "Call"
		        // give T + "Call  " before the content is added.
		        if(!TextUtils.isEmpty(customer.lastLogType)){
		        	lastTime += customer.lastLogType +"  ";
		        } else {
		        	lastTime += context.getText(R.string.status) + "  ";
		        }
		        if(!TextUtils.isEmpty(customer.lastLogContent)){
		        	holder.contentTV.setText(lastTime + customer.lastLogContent);
		        } else {
		            holder.contentTV.setText(lastTime);
		        }
	        }
	        if (teamFlag == ALL_TEAM) {
		        TeamVO team = teamMap.get(customer.teamId);
		        holder.infoTV.setText(((team != null) ? team.name : ""));
	        } else {
	        	holder.infoTV.setText((customer.company != null) ? customer.company : "");
	        }
	        // Saves the plain content text so it can be restored when the name matches or nothing
	        // matches; a match in contact numbers or company replaces the content line with that
	        // highlighted field instead.
	        final String tmpStr = holder.contentTV.getText().toString();
	        if (!TextUtils.isEmpty(searchContent)) {
				// Only the first field that contains the term is highlighted, checked in the order
				// name, contact numbers, company.
				if (customer.name.contains(searchContent)) {
					SpannableStringBuilder spannable = new SpannableStringBuilder(customer.name);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							Color.RED);
					// The span covers [start, start + length); for example, name "Anna Lee" with
					// the term "Lee" gives start 5 and end 8.
					int start = customer.name.indexOf(searchContent);
					spannable.setSpan(colorSpan, start,
							start + searchContent.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.nameTV.setText(spannable);
					holder.contentTV.setText(tmpStr);
				} else if (customer.contactsNums.contains(searchContent)) {
					SpannableStringBuilder spannable = new SpannableStringBuilder(customer.contactsNums);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							Color.RED);
					int start = customer.contactsNums.indexOf(searchContent);
					spannable.setSpan(colorSpan, start,
							start + searchContent.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.contentTV.setText(spannable);
				} else if (customer.company != null && customer.company.contains(searchContent)) {
					SpannableStringBuilder spannable = new SpannableStringBuilder(customer.company);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							Color.RED);
					int start = customer.company.indexOf(searchContent);
					spannable.setSpan(colorSpan, start,
							start + searchContent.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.contentTV.setText(spannable);
				} else {
					holder.contentTV.setText(tmpStr);
				}

			} else {
				holder.contentTV.setText(tmpStr);
			}
        }
        return convertView;
    }

    /**
     * Toggles a position: stores the record if the position is absent and removes it if present,
     * then redraws so the checkmark updates.
     */
    public void changChoice(int position){
        CustomerTO to = getItem(position);
        if (null == choicedItem.get(position)){
        	choicedItem.put(position, to);
        } else {
        	choicedItem.remove(position);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Marks every current position as selected, overwriting any record already stored under those
     * keys.
     */
    public void choiceAll(){
    	int size = getCount();
    	for (int i = 0; i < size; i++){
    		choicedItem.put(i, getItem(i));
    	}
    	notifyDataSetChanged();
    }
    
    public void clearChoiced(){
    	choicedItem.clear();
    	notifyDataSetChanged();
    }

    /**
     * Returns the selected records in HashMap iteration order, which need not follow list
     * position.
     */
    public ArrayList<CustomerTO> getChoicedCustomer(){
    	ArrayList<CustomerTO> choicedcustomer = new ArrayList<CustomerTO>();
    	Iterator<CustomerTO> iterator = choicedItem.values().iterator();
    	while (iterator.hasNext()) {
    		choicedcustomer.add(iterator.next());
		}
        return choicedcustomer;
    }

    /**
     * Refills the list in place without notifying; when isClear is false the selected positions
     * are kept and now point at whatever records land on those indexes.
     */
    public void setData(List<CustomerTO> customers, Map<Long, TeamVO> teamMap, boolean isClear){
    	if (isClear){
    		choicedItem.clear();
    	}
    	data.clear();
        for (CustomerTO to: customers) {
            data.add(to);
        }
        this.teamMap = teamMap;
    }
    
    public void setMultiable(boolean isMultiMode){
    	isMultiable = isMultiMode;
    }
    
    /**
     * Returns the index one past the first row whose firstText equals division, or -1 if there is
     * none; for example, a match at row 3 returns 4.
     */
    public int findDivisionPosition(String division){
    	int position = -1;
    	int size = getCount();
    	for (int i = 0; i < size; i++) {
    		if (division.equals(getItem(i).firstText)){
    			position = i + 1;
    			break;
    		}
		}
    	return position;
    }
    
    public void setTeamFlag(int tf) {
		this.teamFlag = tf;
	}

    private static final class CustomerViewHolder {
        public TextView nameTV;
        public TextView infoTV;
        public TextView contentTV;
        public ImageView statusImg;
        public ImageView choiceImg;
        
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomerTO getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the data changes.
        return position;
    }
	
}
