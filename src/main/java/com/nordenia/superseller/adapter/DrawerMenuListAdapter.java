/*
 * Feeds a drawer menu from a list of DrawerItemVO. Each row shows the item's name and an icon
 * chosen by row position. Row 3 can also show a red dot, which depends on a flag that callers set
 * through setShowMsgRedPoint.
 */
package com.nordenia.superseller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.vo.DrawerItemVO;

import java.util.List;

public class DrawerMenuListAdapter extends BaseAdapter {

	private Context context;
	private List<DrawerItemVO> data;

	/**
	 * Read only in getView, so a change shows up the next time rows are bound, for example after
	 * notifyDataSetChanged.
	 */
	private boolean isShowMsgRedPoint = false;

	public DrawerMenuListAdapter(Context context, List<DrawerItemVO> data) {
		super();

		this.context = context;
		this.data = data;
	}

	public boolean isShowMsgRedPoint() {
		return isShowMsgRedPoint;
	}

	public void setShowMsgRedPoint(boolean isShowMsgRedPoint) {
		this.isShowMsgRedPoint = isShowMsgRedPoint;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DrawerItemVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to the items themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_drawer_menu_list,
					null);

			holder = new ViewHolder();

			holder.tv = (TextView) convertView
					.findViewById(R.id.item_drawer_menu_tv);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.item_drawer_menu_iv);
			holder.redPoint = (ImageView) convertView
					.findViewById(R.id.red_circle);

			// The icon is set only when a row view is first inflated, from the position being
			// bound at that moment. Positions 0 to 6 each have their own icon, and any higher
			// position gets the info icon.
			switch (position) {
			case 0:
				holder.iv.setImageResource(R.drawable.action_goal);
				break;
			case 1:
				holder.iv.setImageResource(R.drawable.action_stat);
				break;
			case 2:
				holder.iv.setImageResource(R.drawable.action_backup);
				break;
			case 3:
				holder.iv.setImageResource(R.drawable.action_setting);
				break;
			case 4:
				holder.iv.setImageResource(R.drawable.action_feedback);
				break;
			case 5:
				holder.iv.setImageResource(R.drawable.action_share);
				break;
			case 6:
				holder.iv.setImageResource(R.drawable.action_mark);
				break;

			default:
				holder.iv.setImageResource(R.drawable.action_info);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DrawerItemVO vo = getItem(position);
		holder.tv.setText(vo.name);

		// Both branches run on every bind, so a recycled row never keeps an old dot. INVISIBLE
		// keeps the dot's space, so the row layout does not shift when it toggles.
		if (position == 3 && isShowMsgRedPoint) {
			holder.redPoint.setVisibility(View.VISIBLE);
		} else {
			holder.redPoint.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv;
		ImageView iv;
		ImageView redPoint;
	}
}
