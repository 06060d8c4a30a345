/*
 * Shows TemplateVO text in list rows, drawing the placeholders {0}, {1} and {2} as flag images
 * through ImageSpans. Delete-button clicks and whole-row clicks are forwarded by position to an
 * optional OnItemClickListener. Row views are recycled through a holder kept in the view tag, and
 * setData replaces the contents.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.TemplateVO;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends ArrayAdapter<TemplateVO>{
	
	private int itemLayoutId;
	/**
	 * May stay null; clicks are then ignored, since both handlers check it first.
	 */
	private OnItemClickListener onItemClickListener;
	
	/**
	 * 占位符 {0}、{1}、{2} 对应的图片资源
	 */
	private int[] flagResId = new int[]{R.drawable.flag_one,R.drawable.flag_two, R.drawable.flag_three};
	private Context ctx;
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public TemplateAdapter(Context context, int textViewResourceId,
			List<TemplateVO> datas) {
		super(context, textViewResourceId, datas);
		itemLayoutId = textViewResourceId;
		ctx=context;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		ContactViewHolder holder = null;
		if(convertView == null){
			LayoutInflater inflater =  LayoutInflater.from(getContext());
			holder = new ContactViewHolder();
			convertView = inflater.inflate(itemLayoutId, null);
			holder.contentTV = (TextView)convertView.findViewById(R.id.tv_template_content);
			holder.delBtn = (ImageButton)convertView.findViewById(R.id.tv_template_del_btn);
			convertView.setTag(holder);
		}else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		TemplateVO vo = getItem(position);
		// content must not be null because contains is called on it directly.
		String content=vo.content;
		SpannableString spanString = new SpannableString(content);
		//=================生成带图片的文本==============================
		if(content.contains("{0}")){
			ImageSpan imgSpan = new ImageSpan(ctx, flagResId[0]);
			int start = content.indexOf("{0}");
			// The span covers exactly the three placeholder characters, so the image replaces
			// them; start 3 gives the range 3 to 6 with an exclusive end.
			spanString.setSpan(imgSpan, start, start+"{0}".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(content.contains("{1}")){
			ImageSpan imgSpan = new ImageSpan(ctx, flagResId[1]);
			int start = content.indexOf("{1}");
			spanString.setSpan(imgSpan, start, start+"{1}".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(content.contains("{2}")){
			ImageSpan imgSpan = new ImageSpan(ctx, flagResId[2]);
			int start = content.indexOf("{2}");
			spanString.setSpan(imgSpan, start, start+"{2}".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.contentTV.setText(spanString);
		
		// Listeners are reassigned on every bind so a recycled row reports its current position,
		// not the one it was created for.
		holder.delBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickListener != null){
					onItemClickListener.onDelClick(position);
				}
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickListener != null){
					onItemClickListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Clears, then adds each template in order; a null list throws on the loop.
	 */
	public void setData(ArrayList<TemplateVO> templates){
		clear();
		for(TemplateVO template : templates){
			add(template);
		}
	}
	private final static class ContactViewHolder{
		public ImageView indexTV;
		public TextView contentTV;
		public ImageButton delBtn;
	}
	
	/**
	 * Receives the position of the row whose delete button or body was tapped.
	 */
	public interface OnItemClickListener{
		void onDelClick(int position);
		void onItemClick(int position);
	}
}
