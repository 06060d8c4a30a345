/*
 * Lists the message history. The empty records list is handed to the adapter first, then FreshTask
 * loads msgHistoryBiz.getAllHistory in the background behind a loading dialog and passes the
 * result to adapter.setData. Tapping a row sends its MsgTO as the Serializable extra "msg_to" to
 * the detail screen.
 */
package com.nordenia.superseller.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.MsgHistoryAdapter;
import com.nordenia.superseller.biz.MsgHistoryBiz;
import com.nordenia.superseller.to.MsgTO;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgHistoryActivity extends BaseActivity {
	private ImageButton backIBtn;
	private ListView historyList;
	private TextView emptyTV;

	private MsgHistoryBiz msgHistoryBiz;
	private MsgHistoryAdapter msgHistoryAdapter;
	private ArrayList<MsgTO> records = new ArrayList<MsgTO>();	
	
	protected void initViewAndData() {
		setContentView(R.layout.msg_history);	
		
		backIBtn = (ImageButton)findViewById(R.id.ibtn_back);
		historyList = (ListView)findViewById(R.id.list_history);
		emptyTV = (TextView)findViewById(R.id.tv_empty);
		
		msgHistoryBiz = new MsgHistoryBiz(ctx);
		
		// The adapter starts on the empty field list, so the list shows nothing until FreshTask
		// finishes.
		msgHistoryAdapter = new MsgHistoryAdapter(ctx, R.layout.msg_history_item, records);
		historyList.setAdapter(msgHistoryAdapter);
		
		// Started from initViewAndData, so the history loads once when the view is built.
		FreshTask task = new FreshTask();
		task.execute();
	}

	protected void initListener() {
		backIBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MsgHistoryActivity.this.finish();
			}
		});
		
		historyList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent("com.nordenia.superseller.MSG.DITAIL");
				// putExtra needs a Serializable here; getItem returns the record at the tapped
				// position, and the cast throws ClassCastException if that record is not
				// Serializable.
				intent.putExtra("msg_to", (Serializable)msgHistoryAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	protected void refreshData() {
	
	}

	class FreshTask extends AsyncTask<Void, Void, ArrayList<MsgTO>> {
		private ProgressDialog dialog;

		@Override
		protected ArrayList<MsgTO> doInBackground(Void... arg) {
			// Shadows the field; stays null if loading throws, which onPostExecute treats as
			// nothing to show.
			ArrayList<MsgTO> records = null;
			try {
				records = msgHistoryBiz.getAllHistory();
			} catch (Exception e) {
				reportException(e);				
			}
			return records;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ctx);
			dialog.setIcon(android.R.drawable.ic_dialog_info); 
			dialog.setTitle(getString(R.string.alert));
			dialog.setMessage(getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected void onPostExecute(ArrayList<MsgTO> result) {
			dialog.dismiss();

			// A null result shows the empty label; otherwise the label is hidden and the adapter's
			// data is replaced and redrawn.
			if(result != null){
				emptyTV.setVisibility(View.GONE);
				msgHistoryAdapter.setData(result);
				msgHistoryAdapter.notifyDataSetChanged();
			}else{
				emptyTV.setVisibility(View.VISIBLE);
			}
		}
	}
}
