/*
 * Lets the user move one customer, passed in as the "customer" intent extra, to another team, and
 * record a remark and an optional amount with the move. initViewAndData loads all teams through
 * StatusEditBiz into both a teamId map and a dialog adapter. Picking a team in the dialog sets
 * targetTeam and shows or hides the amount field. The save button reads the adapter's selection
 * and calls changeToTeam when it differs from the customer's current team; for a team whose
 * teamCode is 100 it also opens the share screen before finishing.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.SpinnerValuePairAdapter;
import com.nordenia.superseller.biz.StatusEditBiz;
import com.nordenia.superseller.to.ShareTO;
import com.nordenia.superseller.to.SpinnerValuePairTO;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.utils.StringUtils;
import com.nordenia.superseller.utils.UIUtil;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.TeamVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class StatusEditActivity extends BaseActivity {

	private ImageButton backIBtn, saveIBtn;

	private TextView nameText, lebelText;
	private EditText logContentEdit;
	private EditText moneyEdit;
	private Button statusBtn;
	private SpinnerValuePairAdapter<SpinnerValuePairTO> adapter;

	private CustomerVO currentCustomer;

	private StatusEditBiz statusEditBiz;

	/**
	 * Created anew on each status-button click and kept as a field so the item listener can
	 * dismiss it.
	 */
	private AlertDialog teamDialog;
	/**
	 * Teams keyed by teamId, filled from the same list as the adapter so a picked item's id
	 * resolves back to its TeamVO.
	 */
	private HashMap<Long, TeamVO> teamMap;
	private String[] successShareArray = null;
	/**
	 * Last team picked in the dialog; it stays null until the user picks one, and save then skips
	 * the share step.
	 */
	private TeamVO targetTeam;
	/**
	 * Starts empty so the loop below runs zero times if loading teams throws.
	 */
	private List<TeamVO> teams = new ArrayList<TeamVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.status_edit);
		backIBtn = (ImageButton) this.findViewById(R.id.ibtn_back);
		saveIBtn = (ImageButton) this.findViewById(R.id.ibtn_save);
		nameText = (TextView) this.findViewById(R.id.tv_name);
		lebelText = (TextView) this.findViewById(R.id.tv_team_label);
		statusBtn = (Button) this.findViewById(R.id.spinner_status);
		logContentEdit = (EditText) this.findViewById(R.id.edit_content);
		moneyEdit = (EditText) this.findViewById(R.id.edit_money);

		Intent intent = getIntent();
		currentCustomer = (CustomerVO) intent
				.getSerializableExtra("customer");

		if (currentCustomer != null) {
			nameText.setText(currentCustomer.name);
		}

		teamMap = new HashMap<Long, TeamVO>();

		// A database failure is logged and reported, and teams stays the empty list.
		try {
			statusEditBiz = new StatusEditBiz(ctx);
			teams = statusEditBiz.getAllTeam(true);
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}

		ArrayList<SpinnerValuePairTO> spinnerItems = new ArrayList<SpinnerValuePairTO>();

		for (TeamVO team : teams) {
			teamMap.put(team.teamId, team);
			SpinnerValuePairTO spinnerItem = new SpinnerValuePairTO(
					team.teamId, team.name);
			spinnerItems.add(spinnerItem);
		}

		adapter = new SpinnerValuePairAdapter<SpinnerValuePairTO>(ctx,
				R.layout.team_spinner_dropdown_item, spinnerItems);

		// Preselects the first team, while the button text stays the generic add label until the
		// user picks one.
		adapter.setSelection(0);
		statusBtn.setText(R.string.add);
		statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				teamDialog = new AlertDialog.Builder(StatusEditActivity.this)
						.setSingleChoiceItems(adapter, adapter.getSelection(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										adapter.setSelection(which);
										SpinnerValuePairTO spinnerItem = (SpinnerValuePairTO) adapter
												.getItem(which);
										statusBtn.setText(spinnerItem.value);
										teamDialog.dismiss();

										SpinnerValuePairTO spinnerValuePair = (SpinnerValuePairTO) adapter
												.getItem(which);
										targetTeam = teamMap
												.get(spinnerValuePair.id);
										// Only teams with teamCode 100 take an amount; switching
										// to any other team clears the field so a stale value is
										// not saved with the move.
										if (targetTeam.teamCode == 100) {
											moneyEdit.setVisibility(View.VISIBLE);
											moneyEdit.requestFocus();
										} else {
											moneyEdit.setText("");
											moneyEdit.setVisibility(View.GONE);
										}
									}
								}).create();

				teamDialog.show();
				UIUtil.closeKeyboard(StatusEditActivity.this);
			}
		});

		String label = getString(R.string.status_move_to);
		// The {0} placeholder in the template becomes the current team's name with one space on
		// each side; if the customer's team id is not in the map, the template is shown unchanged.
		if (teamMap != null && currentCustomer != null) {
			TeamVO teamVO = teamMap.get(currentCustomer.teamId);
			if (teamVO != null) {
				label = label.replace("{0}",
						" " + teamMap.get(currentCustomer.teamId).name + " ");
			}
		}
		lebelText.setText(label);
		successShareArray = getResources().getStringArray(R.array.success_share);
		TeamVO currentTeam = teamMap.get(currentCustomer.teamId);
		// The screen opens with the amount field shown when the customer already sits in a
		// teamCode 100 team.
		if (currentTeam != null && currentTeam.teamCode == 100) {
			moneyEdit.setVisibility(View.VISIBLE);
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
				Global.setRefreshHomeActivity(true);

				// With no teams loaded there is no selection to read.
				if (adapter.getCount() == 0) {
					toastMessage(R.string.error_save_failure);
					return;
				}

				@SuppressWarnings("unchecked")
				SpinnerValuePairTO valuePair = (SpinnerValuePairTO) adapter
						.getItem(adapter.getSelection());
				long newTeamId = valuePair.id;
				// Choosing the customer's current team is answered with a toast and nothing is
				// written.
				if (newTeamId != currentCustomer.teamId) {
					String remark = logContentEdit.getText().toString();
					String money = moneyEdit.getText().toString();
					// An empty amount is passed on as is, while a non-numeric one ends the click
					// without saving.
					if (!StringUtils.isEmpty(money)) {
						try {
							Double.parseDouble(money);
						} catch (NumberFormatException e) {
							return;
						}
					}
					try {
						statusEditBiz.changeToTeam(currentCustomer, newTeamId,
								remark, money);
						// The share text is one randomly chosen line from the success_share array;
						// with 3 lines, each has a one-in-three chance.
						if (targetTeam != null && targetTeam.teamCode == 100) {
							ShareTO to = new ShareTO();
							int i = new Random()
									.nextInt(successShareArray.length);
							to.shareText = successShareArray[i];
							to.title = getString(R.string.app_name);
							to.type = getString(R.string.title_success);
							to.imageName = "share_success.png";
							ShareActivity
									.startShareActivity(StatusEditActivity.this,
											to);
						}
						// The screen finishes only after a successful write; on SQLException it
						// stays open with an error toast.
						finish();
					} catch (SQLException e) {
						NLog.e(e);
						reportException(e);
						toastMessage(R.string.error_save_failure);
					}
				} else {
					toastMessage(R.string.error_no_change_team);
				}
			}
		});
	}

	@Override
	protected void refreshData() {

	}
}
