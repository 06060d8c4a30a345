/*
 * Binds a list of TeamVO records to list rows, inflating the item layout only when no recycled row
 * is given and caching its name, remark and drag views in a holder kept as the row's tag. Each
 * bind fills the name and remark, hides the drag handle for records whose isSys is 1, and hides
 * the remark view when the remark is empty. setData replaces the whole contents with a new list.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.TeamVO;

import java.util.List;

public class TeamListAdapter extends ArrayAdapter<TeamVO>{
	
	private int itemLayoutId;
	public TeamListAdapter(Context context, int textViewResourceId,
			List<TeamVO> records) {
		super(context, textViewResourceId, records);
		itemLayoutId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ContactViewHolder holder = null;
		if(convertView == null){
			LayoutInflater inflater =  LayoutInflater.from(getContext());
			holder = new ContactViewHolder();
			convertView = inflater.inflate(itemLayoutId, null);
			holder.nameTV = (TextView)convertView.findViewById(R.id.tv_name);
			holder.remarkTV = (TextView)convertView.findViewById(R.id.tv_remark);
			
			holder.dragImg = (ImageView) convertView.findViewById(R.id.iv_drag);
			convertView.setTag(holder);
		}else {
			// Recycled rows carry the holder stored by setTag when they were first inflated, so
			// that tag must be set on every new row.
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		TeamVO vo = getItem(position);
		holder.nameTV.setText(vo.name);
		holder.remarkTV.setText(vo.remark);
		if(vo.isSys == 1){
			holder.dragImg.setVisibility(View.GONE);
		}else{
			holder.dragImg.setVisibility(View.VISIBLE);
		}
		
		// Both visibility states are set explicitly because a recycled row keeps whatever state
		// its previous item left on it.
		if(TextUtils.isEmpty(vo.remark)){
			holder.remarkTV.setVisibility(View.GONE);
		}else {
			holder.remarkTV.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void setData(List<TeamVO> teams){
		// Clears first, then adds each record in order; a null list throws on the loop.
		clear();
		for(TeamVO to : teams){
			add(to);
		}
	}
	
	private final static class ContactViewHolder{
		public TextView nameTV;
		public TextView remarkTV;
		public ImageView dragImg;
	}
}
