/*
 * Manages the user's tags in a searchable grid: listing, adding and deleting them, and choosing
 * one to show on the home screen. allData holds every tag loaded by GetAllTagTask, while data
 * holds the subset the grid adapter shows; TagFilter rebuilds data from allData on each search
 * change. Access to allData is synchronized because Filter runs performFiltering on a worker
 * thread while the UI thread reloads or edits the list. Each add or delete also sets the global
 * refresh flag so the home screen reloads.
 */
package com.nordenia.superseller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.TagEditGridAdapter;
import com.nordenia.superseller.biz.TagEditBiz;
import com.nordenia.superseller.utils.UIUtil;
import com.nordenia.superseller.vo.ChoiceTagVO;
import com.nordenia.superseller.vo.TagVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagEditActivity extends BaseActivity {

	private GridView gridView;
	private ImageButton backBtn, addBtn;
	private EditText searchEt;
	private ImageButton clearSearchBtn;

	private TagEditGridAdapter adapter;
	/**
	 * Tags the grid currently shows; the adapter reads this exact list, so it is cleared and
	 * refilled in place and never reassigned.
	 */
	private List<TagVO> data = new ArrayList<>();
	/**
	 * Every loaded tag, unfiltered; used for the duplicate check and for the index handed to the
	 * home screen.
	 */
	private List<TagVO> allData = new ArrayList<>();
	private TagEditBiz tagEditBiz;

	@Override
	protected void initViewAndData() {
		setContentView(R.layout.activity_tag_edit);

		gridView = (GridView) findViewById(R.id.tag_grid_view);
		backBtn = (ImageButton) findViewById(R.id.action_back);
		addBtn = (ImageButton) findViewById(R.id.action_add);
		searchEt = (EditText)findViewById(R.id.search_et);
		clearSearchBtn = (ImageButton) findViewById(R.id.clear_search_btn);

		adapter = new TagEditGridAdapter(this, data, new TagFilter());
		gridView.setAdapter(adapter);
		
		tagEditBiz = new TagEditBiz(this);
		
		refreshData();
	}

	@Override
	protected void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first leaves delete mode if the grid shows tags; with an empty grid it
				// closes the screen even in delete mode.
				if(adapter.isDeleteMode() && data.size() != 0){
					adapter.setDeleteMode(false);
				}else{
					finish();
				}
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddTagDialog(TagEditActivity.this);
			}
		});

		adapter.setListener(new TagEditGridAdapter.OnTagItemClickListener() {

			@Override
			public void onTagNameClick(int position) {
				Intent intent = new Intent(TagEditActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TagVO tag = data.get(position);
				// The index comes from allData, not data, so a tag picked from a filtered grid
				// still carries its place in the full list; with a filter showing only the third
				// tag, position is 0 but the index is 2.
				Global.setChoiceTagVO(new ChoiceTagVO(allData.indexOf(tag), tag));
				Global.setRefreshHomeActivity(true);
				MainActivity.isShowingTag = true;
				startActivity(intent);
				finish();
			}

			@Override
			public void onDelButtonClick(int position) {
				Global.setRefreshHomeActivity(true);
				
				final TagVO tagVO = data.get(position);

				// The check for whether the tag is still used runs off the UI thread, and only an
				// unused tag is deleted; the success toast shows before the background delete
				// finishes.
				new AsyncTask<Void, Void, Boolean>(){
					@Override
					protected Boolean doInBackground(Void... params) {
						return tagEditBiz.isTagUsed(tagVO);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if(result){
							toastMessage("这个标签还在使用，不能删除");
						}else{
							toastMessage("删除成功");
							// The lists below are updated right away rather than after this thread
							// ends.
							new Thread(){
								@Override
								public void run() {
									tagEditBiz.deleteTag(tagVO);
								}
							}.start();
							// Removes by object, since the list may have been refiltered between
							// the click and this callback.
							data.remove(tagVO);
							synchronized (allData) {
								allData.remove(tagVO);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = searchEt.getText().toString();
				adapter.getFilter().filter(content);
				// The clear button's visibility changes only on the step between empty and
				// non-empty text, so typing more letters leaves it alone.
				if(TextUtils.isEmpty(content) && clearSearchBtn.getVisibility() == View.VISIBLE){
					clearSearchBtn.setVisibility(View.INVISIBLE);
				}else if(!TextUtils.isEmpty(content) && clearSearchBtn.getVisibility() == View.INVISIBLE){
					clearSearchBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which refilters to all tags and hides
				// this button.
				searchEt.setText("");
			}
		});

	}
	
	private void showAddTagDialog(final Activity context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_tag,null,false);
		final EditText et = (EditText) parentView.findViewById(R.id.dialog_add_tag_et);
		Button okBtn = (Button) parentView.findViewById(R.id.dialog_add_tag_ok_btn);
		Button cancelBtn = (Button) parentView.findViewById(R.id.dialog_add_tag_cancel_btn);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Duplicates are found by exact, case-sensitive match of the trimmed name against
				// every loaded tag, not only the filtered ones.
				String content = et.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					toastMessage(R.string.error_empty_tag);
				}else{
					List<String> tagNames = new ArrayList<>();
					for(TagVO tag : allData){
						tagNames.add(tag.name);
					}
					if(tagNames.contains(content)){
						toastMessage(R.string.error_duplicate_tag);
					}else{
						try {
							tagEditBiz.addTag(content);
							// Reloading through GetAllTagTask puts the new tag into both lists;
							// the dialog closes only when addTag did not throw.
							new GetAllTagTask().execute();
							toastMessage(R.string.success_add_tag);
							Global.setRefreshHomeActivity(true);
							dialog.dismiss();
							Global.setRefreshHomeActivity(true);
						} catch (SQLException e) {
							e.printStackTrace();
							toastMessage(R.string.error_save_failure);
						}
					}
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setView(parentView);
		dialog.show();
		// Hides the soft keyboard whichever button closes the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UIUtil.closeKeyboard(context);
			}
		});
	}

	@Override
	protected void refreshData() {
		new GetAllTagTask().execute();
	}

	@Override
	public void onBackPressed() {
		if(adapter.isDeleteMode() && data.size() != 0){
			adapter.setDeleteMode(false);
		}else{
			super.onBackPressed();
		}
	}

	private class GetAllTagTask extends AsyncTask<Void, Void, List<TagVO>> {

		@Override
		protected List<TagVO> doInBackground(Void... params) {
			// Any error while loading yields an empty list, which then clears the grid on the UI
			// thread.
			List<TagVO> result = new ArrayList<>();
			try {
				try {
					result.addAll(tagEditBiz.getAllTags());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<TagVO> result) {
			super.onPostExecute(result);
			// Replaces the grid contents with the full list, so a filter already typed in the
			// search box is not reapplied here.
			data.clear();
			data.addAll(result);
			synchronized (allData) {
				allData.clear();
				allData.addAll(result);
			}
			adapter.notifyDataSetChanged();
		}

	}

	public class TagFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<TagVO> tagList = new ArrayList<>();
			synchronized (allData) {
				if(TextUtils.isEmpty(constraint)){
					tagList.addAll(allData);
				}else{
					for(TagVO tagVO : allData){
						if(tagVO.name.contains(constraint)){
							tagList.add(tagVO);
						}
					}
				}
			}
			results.values = tagList;
			results.count = tagList.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread with the list built above, replacing the contents of data in
			// place.
			data.clear();
			List<TagVO> tagList = (List<TagVO>)results.values;
			data.addAll(tagList);
			adapter.notifyDataSetChanged();
		}
	}

}
