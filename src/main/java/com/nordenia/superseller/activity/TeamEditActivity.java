/*
 * Shows a form that creates a team, or edits the team passed in the "team" intent extra, and
 * writes it through TeamEditBiz. initViewAndData picks the mode from whether that extra is present
 * and fills the fields. The save listener copies the fields into currentTeam. It then rejects an
 * empty name, a listed special character or a duplicate name with an error on the name field, and
 * otherwise saves or updates the team. After a successful write it returns RESULT_OK and closes.
 */
package com.nordenia.superseller.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.TeamEditBiz;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;

/**
 * 分组编辑
 */
public class TeamEditActivity extends BaseActivity {

	private ImageButton backIBtn;
	private ImageButton saveIBtn;

	private EditText nameEdit;
	private EditText remarkEdit;
	
	private TextView titleText;

	private boolean isUpdate = false;
	/**
	 * Trimmed name the team had when the screen opened. It stays empty in add mode and lets the
	 * update path accept the team's own name.
	 */
	private String originalName = "";

	/**
	 * Null in add mode until the first save tap creates it; later taps reuse and change the same
	 * object.
	 */
	private TeamVO currentTeam;

	private TeamEditBiz teamEditBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.team_edit);

		teamEditBiz = new TeamEditBiz(ctx);

		currentTeam = (TeamVO) getIntent().getSerializableExtra("team");

		titleText = (TextView) findViewById(R.id.tv_title);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		saveIBtn = (ImageButton) findViewById(R.id.ibtn_save);

		// With no extra the screen is in add mode: the title reads add and the fields start empty.
		if (currentTeam == null) {
			isUpdate = false;
			titleText.setText(R.string.team_add);
		} else {
			isUpdate = true;
			// Trimmed so the update check ignores outer spaces: a loaded "Sales " matches a typed
			// "Sales".
			originalName = currentTeam.name.trim();
			titleText.setText(R.string.team_edit);
			nameEdit.setText(currentTeam.name);
			remarkEdit.setText(currentTeam.remark);

		}

	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The home-refresh flag is set on every tap, before any check can return.
				Global.setRefreshHomeActivity(true) ;
				String teamName = nameEdit.getText().toString();

				if (currentTeam == null)
					currentTeam = new TeamVO();

				// Fields are copied before validation, so a rejected tap still leaves the typed
				// values on currentTeam. isSys 0 marks a user team, which TeamListActivity
				// requires before it opens a team for editing.
				currentTeam.name = teamName;
				currentTeam.remark = remarkEdit.getText().toString();
				currentTeam.isSys = 0;

				if (StringUtils.isEmpty(teamName)) {
					String message = getString(R.string.error_empty_name);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							Color.WHITE);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							message);
					// A white span over the whole message colours the text in the field's error
					// popup; each error below uses the same pattern.
					ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
					nameEdit.setError(ssbuilder);
					return;
				}
				
				//判断是否有特殊字符
				String specialChar=validateChar(teamName);
				if(specialChar!=null){
					// The resource's "{0}" placeholder is replaced by the symbol found, so the
					// message names it.
					String message = getString(R.string.error_special_char).replace("{0}", specialChar);
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							Color.WHITE);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							message);
					ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
					nameEdit.setError(ssbuilder);
					return;
				}
				
				//新建一个TeamVO记录
				if (currentTeam.teamId == 0) {

					// 新增时，排序字段在最后
					try {
						// A new team goes after the others: if the highest non-system order is 4,
						// this team gets 5.
						currentTeam.order = teamEditBiz.findMaxNotSYSOrder() + 1;
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}
					

					// 检测是否有重名情况
					boolean flag = false;
					try {
						// If the lookup throws, flag stays false and the save still runs.
						flag = teamEditBiz.hasSameTeamName(currentTeam);
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}

					if (flag) {
						String message = getString(R.string.error_duplicate_team);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								Color.WHITE);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								message);
						ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
						nameEdit.setError(ssbuilder);
						return;
					} else {
						try {
							teamEditBiz.save(currentTeam);
							// The screen closes only after the write succeeds; a failed write
							// keeps the form open and shows a toast.
							setResult(RESULT_OK);
							finish();
						} catch (SQLException e) {
							toastMessage(R.string.error_save_failure);
							NLog.e(e);
							reportException(e);
						}
					}
				} else {
					boolean flag = false;
					try {
						flag = teamEditBiz.hasSameTeamName(currentTeam);
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
					}

					// In edit mode a name match blocks the update only when the trimmed text
					// differs from originalName, so keeping the team's own name goes straight to
					// update.
					if (flag && !originalName.equals(teamName.trim())) {
						String message = getString(R.string.error_duplicate_team);
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								Color.WHITE);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								message);
						ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
						nameEdit.setError(ssbuilder);
						return;
					} else {
						try {
							teamEditBiz.update(currentTeam);
							setResult(RESULT_OK);
							finish();
						} catch (SQLException e) {
							toastMessage(R.string.error_save_failure);
							NLog.e(e);
							reportException(e);
						}
					}
				}

			}
			
			// Checks ten symbols in a fixed order and returns the first one present, not the first
			// by position. For "a#b!" it returns "!" because "!" is checked before "#". It returns
			// null when none of them appears.
			private String validateChar(String teamName){
				if(teamName.contains("!"))
					return "!";
				
				if(teamName.contains("@"))
					return "@";
				
				if(teamName.contains("#"))
					return "#";
				
				if(teamName.contains("$"))
					return "$";
				
				if(teamName.contains("%"))
					return "%";
				
				if(teamName.contains("^"))
					return "^";
				
				if(teamName.contains("&"))
					return "&";
				
				if(teamName.contains("*"))
					return "*";
				
				if(teamName.contains("\""))
					return "\"";
				
				if(teamName.contains("'"))
					return "'";
				
				return null;
			}
		});
	}

	@Override
	protected void refreshData() {

	}

}
