/*
 * Lists every team from TeamListBiz in a DragListView. The user can add or edit teams, delete an
 * empty team by dragging its row out of range, and reorder rows by dragging. Each delete or
 * reorder writes to the database at once and sets isChanged, so the back button and onBackPressed
 * return RESULT_OK. The edit screen is started by intent action; its result sets isChanged when
 * OK, and the list always reloads through refreshData. Starting a drag swaps the tips text and
 * image for the delete hint, and stopping a drag swaps them back.
 */
package com.nordenia.superseller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.TeamListAdapter;
import com.nordenia.superseller.biz.TeamListBiz;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.view.DragListView;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表
 */
public class TeamListActivity extends BaseListActivity {

	/**
	 * Request code shared by the add and edit launches; onActivityResult handles only this code.
	 */
	private final int REQUEST_EDIT = 1;

	private DragListView dragListView;
	private ImageButton backIBtn;
	private ImageButton addIBtn;
	private ImageView tipsImage;
	private TextView tipsTV ;
	private TextView delTV ;

	private TeamListAdapter adapter;
	private List<TeamVO> teams = new ArrayList<TeamVO>();

	private TeamListBiz teamListBiz;

	/**
	 * Set by a successful delete, a reorder or an OK edit result; it decides whether leaving
	 * returns RESULT_OK.
	 */
	private boolean isChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.team_list);

		teamListBiz = new TeamListBiz(ctx);

		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		addIBtn = (ImageButton) findViewById(R.id.ibtn_add);
		tipsTV =  (TextView) findViewById(R.id.tv_tips);
		tipsImage =  (ImageView) findViewById(R.id.image_tips);
		delTV =  (TextView) findViewById(R.id.tv_delete);

		try {
			// If the load throws, teams stays the empty list and the adapter starts empty.
			teams = teamListBiz.getAllTeam(true);
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}

		// The layout's list must be a DragListView, or this cast throws.
		dragListView = (DragListView) getListView();
		adapter = new TeamListAdapter(ctx, R.layout.team_list_item, teams);

		setListAdapter(adapter);

	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChanged) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});

		addIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No "team" extra is attached here, unlike the item click below.
				Intent intent = new Intent("com.nordenia.superseller.TEAM.EDIT");
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});

		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeamVO team = (TeamVO) parent.getItemAtPosition(position);
				// Only user teams (isSys 0) open for editing; taps on system rows do nothing.
				if (team.isSys == 0) {
					Intent intent = new Intent("com.nordenia.superseller.TEAM.EDIT");
					intent.putExtra("team", team);
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}
		});

		dragListView.setOnOutRangeListener(new DragListView.OnOutRangeListener() {

			@Override
			public void outRange(Object dragItem) {
				TeamVO team = (TeamVO) dragItem;

				// Only a team with no members can be deleted; any other team gets a toast and
				// stays listed.
				if (team.memberCount == 0) {
					try {
						// The row leaves the adapter before the database delete runs; isChanged is
						// set only once delTeam returns.
						adapter.remove(team);
						teamListBiz.delTeam(team);
						isChanged = true;
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}
					
					Global.setRefreshHomeActivity(true) ;
				} else {
					// 分组中有员工时不能删除
					Toast.makeText(ctx, R.string.message_not_empty_team,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dragListView.setOnOrderChangedListener(new DragListView.OnOrderChangedListener() {

			@Override
			public void refreshOrder(Object dragItem, int from, int to) {
				// 重新整理排序，排除系统排序值
				ArrayList<TeamVO> changedList = new ArrayList<TeamVO>();
				// Runs from 0 through the larger of `from` and `to` inclusive because the move
				// shifts every row between them. Rows with isSys not 0 whose order is 0, 100 or 101
				// keep it; every other row takes its list index, e.g. row 3 gets order 3.
				for (int i = 0; i <= Math.max(from, to); i++) {
					// 插入的时候有偏移，所以要从0到起止位置中较大的一个
					TeamVO TeamVO = (TeamVO) adapter.getItem(i);
					if (TeamVO.isSys == 0 || (TeamVO.order != 0 && TeamVO.order != 100
							&& TeamVO.order != 101)) {
						TeamVO.order = i;
					}
					changedList.add(TeamVO);
				}

				try {
					// Only rows 0 through max(from, to) are written, so a move from 5 to 2 sends
					// six rows.
					if (changedList.size() > 0) {
						teamListBiz.updateOrder(changedList);
						isChanged = true;
					}
				} catch (SQLException e) {
					NLog.e(e);
					reportException(e);
				}
				
				Global.setRefreshHomeActivity(true) ;
				
			}
		});

		dragListView.setOnStartDragListener(new DragListView.OnStartDragListener() {
			
			@Override
			public void startDrag() {
				tipsTV.setVisibility(View.GONE) ;
				tipsImage.setVisibility(View.GONE) ;
				delTV.setVisibility(View.VISIBLE) ;
			}
		});
		
		dragListView.setOnStopDragListener(new DragListView.OnStopDragListener() {
			
			@Override
			public void stopDrag() {
				delTV.setVisibility(View.GONE) ;
				tipsTV.setVisibility(View.VISIBLE) ;
				tipsImage.setVisibility(View.VISIBLE) ;
			}
		});
	}

	@Override
	protected void refreshData() {
		try {
			teams = teamListBiz.getAllTeam(true);
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}

		// Replaces the adapter's data with the reloaded list, then redraws it.
		adapter.setData(teams);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT:
			if (resultCode == RESULT_OK) {
				isChanged = true;
			}
			// The list reloads on every return from the edit screen, whatever the result code.
			refreshData();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button: RESULT_OK is returned only when something changed here.
		if (isChanged) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
}
