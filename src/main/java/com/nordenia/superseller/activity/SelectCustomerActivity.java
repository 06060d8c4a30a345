/*
 * Lets the user pick customers from a list loaded from the customer content provider, with some
 * already ticked, and hands the picks back to the calling activity. A cursor loader queries the
 * provider, and an AsyncTask turns the cursor into CustomerVO objects. Those objects are appended
 * to two lists: originalData holds everything loaded, and data is what the adapter shows. Typing
 * in the search box runs CustomerFilter, which builds a subset from originalData and copies it
 * into data. The OK button returns the adapter's chosen customers as a result.
 */
package com.nordenia.superseller.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordenia.superseller.Constants;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.SelectCustomerAdapter;
import com.nordenia.superseller.vo.CustomerVO;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * The caller's onActivityResult should test for both REQUEST_SELECT_CUSTOMERS, which
	 * startSelectCustomerActivity sends, and RESULT_SELECT_SUCCESS, which only the OK button sets.
	 */
	public static final int REQUEST_SELECT_CUSTOMERS = 2001;
	public static final int RESULT_SELECT_SUCCESS = 1001;
	public static final String EXTRA_CHOICE_CUSTOMERS = "extra_choice_customers";
	public static final String RESULT_CHOICE_CUSTOMERS = "result_choice_customers";
	
	private ListView listView;
	private EditText searchEt;
	private ImageButton clearBtn;
	private ImageButton backBtn;
	private ImageButton okBtn;
	
	private SelectCustomerAdapter adapter;
	
	/**
	 * The filter reads originalData and the UI thread fills it, so it is guarded by synchronized
	 * blocks; data is the adapter's list and is rebuilt on every filter pass.
	 */
	private List<CustomerVO> originalData = new ArrayList<CustomerVO>();
	private List<CustomerVO> data = new ArrayList<CustomerVO>();
	
	private int currentPage = 0;
	
	/**
	 * choiceCustomers travels as a parcelable extra and is read back in initViewAndData to
	 * pre-tick those customers.
	 */
	public static void startSelectCustomerActivity(Activity context, ArrayList<CustomerVO> choiceCustomers){
		Intent intent = new Intent(context, SelectCustomerActivity.class);
		intent.putParcelableArrayListExtra(EXTRA_CHOICE_CUSTOMERS, choiceCustomers);
		context.startActivityForResult(intent, REQUEST_SELECT_CUSTOMERS);
	}
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.activity_select_customer);
		
		listView = (ListView) findViewById(R.id.list_customers);
		searchEt = (EditText) findViewById(R.id.search_et);
		clearBtn = (ImageButton) findViewById(R.id.clear_ibtn);
		backBtn = (ImageButton) findViewById(R.id.ibtn_back);
		okBtn = (ImageButton) findViewById(R.id.ibtn_save);
		
		adapter = new SelectCustomerAdapter(this, data, new CustomerFilter());
		listView.setAdapter(adapter);
		
		List<CustomerVO> choices = getIntent().getParcelableArrayListExtra(EXTRA_CHOICE_CUSTOMERS);
		adapter.choice(choices);
		
		// Loader id 0 must match the id destroyed in onDestroy.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void initListener() {
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = searchEt.getText().toString().trim();
				if(content.length()>0){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.INVISIBLE);
				}
				// Each change re-runs the filter with the trimmed text. The clear button calls
				// setText(""), which comes back through this watcher with empty text and so
				// restores the full list.
				adapter.getFilter().filter(content);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEt.setText("");
				
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cast only works if the adapter's getChoiceCustomers returns an ArrayList.
				intent.putParcelableArrayListExtra(RESULT_CHOICE_CUSTOMERS, (ArrayList<CustomerVO>)adapter.getChoiceCustomers());
				setResult(RESULT_SELECT_SUCCESS, intent);
				finish();
			}
		});
	}

	@Override
	protected void refreshData() {
		
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Rows come back ordered by COL_SHORT_TEXT ascending, and the filter keeps that order.
		CursorLoader cursorLoader = new CursorLoader(this, Constants.Provider.URI_CUSTOMER, 
            new String[]{
        		"COL_ID","COL_NAME","COL_TEAM_ID",
        		"COL_ORDER_CHANGE_STATUS", "COL_CHANGE_TIME",
        		"COL_OBJECT", "COL_HABIT", "COL_FAMILY", "COL_COMPANY", 
        		"COL_SOLAR_BIRTHDAY","COL_LOG_CONTENT","COL_LUNAR_BIRTHDAY",
        		"COL_BIRTHDAY_TYPE","COL_REMARK","COL_LOG_ID",
        		"COL_FIRST_TEXT","COL_SHORT_TEXT","COL_LOG_TIME","COL_MAIL",
        		"COL_LAST_CHECK_SMS_TIME","COL_TAGS","COL_LOG_TYPE"
         },  
			null, null, "COL_SHORT_TEXT asc");  
		return cursorLoader;  
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is converted off the UI thread. onPostExecute runs on the UI thread, appends
		// the result to both lists and refreshes the adapter, so the list appears only after
		// conversion ends.
		new AsyncTask<Cursor, Void, List<CustomerVO>>() {
			@Override
			protected List<CustomerVO> doInBackground(Cursor... params) {
				return CustomerVO.fromCursor(params[0]);
			}
			@Override
			protected void onPostExecute(List<CustomerVO> result) {
				super.onPostExecute(result);
				SelectCustomerActivity.this.data.addAll(result);
				synchronized (SelectCustomerActivity.this.originalData) {
					SelectCustomerActivity.this.originalData.addAll(result);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(0);
	}

    public class CustomerFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String queryStr = constraint.toString().trim();
			FilterResults results = new FilterResults();  

			// Empty or blank input returns originalData itself. Otherwise matching is a
			// case-sensitive substring test on name: "an" matches "Brian" but not "Andy".
			if(TextUtils.isEmpty(queryStr)){
				results.values = originalData;  
				results.count = originalData.size(); 								
			}else{
				List<CustomerVO> list = new ArrayList<CustomerVO>();
				synchronized (originalData) {
					for(CustomerVO c:originalData){
						if(c.name.contains(queryStr)){
							list.add(c);
						}
					}
				}
				results.values = list;  
				results.count = list.size();
			}
			return results;  
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// data and originalData are different list objects, so clearing data before copying
			// the result in leaves the full set intact.
			data.clear();
			data.addAll((List<CustomerVO>)results.values);
			adapter.notifyDataSetChanged();  
		}
    	
    }
}
