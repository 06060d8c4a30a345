/*
 * Loads all SMS templates into a list. Tapping one returns its content to the caller in the
 * "template" extra with RESULT_OK and closes the screen. Delete asks for confirmation, removes the
 * row from records at once and deletes the template from the database on a background thread. If
 * there are no templates, or loading fails, the screen shows a toast and closes straight away.
 */
package com.nordenia.superseller.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.TemplateAdapter;
import com.nordenia.superseller.biz.TemplateListBiz;
import com.nordenia.superseller.utils.NLog;
import com.nordenia.superseller.vo.TemplateVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 短信模版列表
 */
public class TemplateListActivity extends BaseActivity {

	private ImageButton backIBtn;

	private ListView templateList;

	private TemplateAdapter adapter;
	private TemplateListBiz templateListBiz;

	/**
	 * Holds the loaded templates and is passed to the adapter; a delete removes from it by
	 * position.
	 */
	List<TemplateVO> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.sms_template_list);

		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		templateList = (ListView) findViewById(R.id.list_template);

		records = new ArrayList<TemplateVO>();

		try {
			templateListBiz = new TemplateListBiz(ctx);
			// templateListBiz is created inside the try, so a throw from the constructor also
			// leaves records empty.
			records = templateListBiz.getAllTemplates();
		} catch (SQLException e) {
			NLog.e(e);
			reportException(e);
		}

		// A failed load also reaches this branch, because records is still the empty list created
		// above; no adapter is set in that case.
		if (records.size() == 0) {
			toastMessage(R.string.no_sms_template);
			finish();
		} else {
			adapter = new TemplateAdapter(ctx, R.layout.sms_template_list_item,
					records);
			adapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					// vo.content is the text handed back to the caller.
					TemplateVO vo = (TemplateVO) adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("template", vo.content);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onDelClick(final int position) {
					new AlertDialog.Builder(TemplateListActivity.this)
							.setTitle(R.string.del_sms_templete_item)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The item is read before the removal, while position
											// still points at it, and is kept final for the thread
											// below.
											final TemplateVO item = (TemplateVO) adapter
													.getItem(position);
											records.remove(position);
											adapter.notifyDataSetChanged();
											// The database delete runs off the UI thread after the
											// row is already gone from the list; nothing waits on
											// it or reports its result.
											new Thread() {

												@Override
												public void run() {
													templateListBiz
															.delTemplateById(item.templateId);
												}

											}.start();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create().show();

				}
			});
			templateList.setAdapter(adapter);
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

	}

	@Override
	protected void refreshData() {

	}

}
