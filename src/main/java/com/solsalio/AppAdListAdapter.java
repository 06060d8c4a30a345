/*
 * Adapts a list of AppAdEnitity to rows of the platform two-line list layout. The first line shows
 * the app name, and the second joins the memo, size and numeric status with two spaces between
 * each.
 */
package com.solsalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.aduu.exchange.AdList;

import java.util.List;

/**
 * Rows of the exchange ad list: app name, then memo, size and download status.
 */
public class AppAdListAdapter extends BaseAdapter {
	private Context context;
	private List<AppAdEnitity> appAdEnitities;

	public AppAdListAdapter(Context context, List<AppAdEnitity> appAdEnitities, ListView listView,
			AdList adList) {
		this.context = context;
		this.appAdEnitities = appAdEnitities;
	}

	@Override
	public int getCount() {
		return appAdEnitities.size();
	}

	@Override
	public Object getItem(int position) {
		return appAdEnitities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both text views are overwritten on every call, so no
		// old text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		AppAdEnitity ad = appAdEnitities.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(ad.getAppName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(ad.getSimpleMemo()
				+ "  " + ad.getSize() + "  " + ad.getStatus());
		return convertView;
	}
}
