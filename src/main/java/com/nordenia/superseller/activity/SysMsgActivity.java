/*
 * Shows system messages from a content provider in a list, highest COL_ID first, and opens a
 * detail screen for a tapped message. A CursorLoader started in initViewAndData queries the
 * provider. Each finished load replaces the contents of the list the adapter already holds. Item
 * clicks hand the matching SysMsgVO to DetailSysMsgActivity as a serializable extra.
 */
package com.nordenia.superseller.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.SysMsgAdapter;
import com.nordenia.superseller.vo.SysMsgVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SysMsgActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	
	private ListView listView;
	private ImageButton backBtn;

	/**
	 * Shared by reference with the adapter, so it is refilled in place rather than replaced.
	 */
	private List<SysMsgVO> data = new ArrayList<>();
	private SysMsgAdapter adapter;

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.activity_sys_msg);

		listView = (ListView) findViewById(R.id.sysMsg_listView);
		backBtn = (ImageButton)findViewById(R.id.ibtn_back);

		adapter = new SysMsgAdapter(this, data);
		listView.setAdapter(adapter);

		// Loader id 0 with no args; LoaderManager calls onCreateLoader and later delivers cursors
		// to onLoadFinished.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	protected void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SysMsgActivity.this, DetailSysMsgActivity.class);
				// Positions match indexes in data because the adapter is built on this same list.
				intent.putExtra("extra_data_sys_msg", (Serializable)data.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void refreshData() {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, Constants.Provider.URI_SYS_MSG,null,null,null,"COL_ID desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves the current list as it was.
		if(cursor != null){
			data.clear();
			data.addAll(SysMsgVO.fromCursor(cursor));
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
