/*
 * Binds system messages to list rows, inflating a row only when no recycled view is offered and
 * caching its two TextViews on the view's tag.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.SysMsgVO;

import java.util.List;

/**
 * 系统消息列表: 每行显示标题和内容摘要. 直接使用传入的 list, 调用方改动后 notifyDataSetChanged 即可.
 */
public class SysMsgAdapter extends BaseAdapter {

	private Context context;
	private List<SysMsgVO> data;

	public SysMsgAdapter(Context context, List<SysMsgVO> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SysMsgVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the message's sysMsgId, so ids follow messages rather than positions.
		return data.get(position).sysMsgId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a ViewHolder stored as its tag; recycled rows read it back instead of
		// calling findViewById again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sys_msg_item, null);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTV = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SysMsgVO vo = getItem(position);
		holder.titleTV.setText(vo.title);
		holder.contentTV.setText(vo.content);
		return convertView;
	}

	private static final class ViewHolder {
		TextView titleTV;
		TextView contentTV;
	}
}
