/*
 * Help screen built from parallel resource arrays. The titles array sets the number of entries,
 * and descriptions, full images and thumbnails are filled in by the same index where those arrays
 * are long enough. Tapping a child shows its group's full image in an overlay, and tapping the
 * overlay or pressing Back hides it again.
 */
package com.nordenia.superseller.activity;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenia.superseller.R;
import com.nordenia.superseller.adapter.HelpAdapter;
import com.nordenia.superseller.to.HelpContentTO;

import java.util.ArrayList;
import java.util.List;

/** 帮助页面*/
public class HelpActivity extends BaseActivity {
	/** 返回按钮*/
	private ImageButton backIBtn;
	/** 标题列表*/
	private ExpandableListView helpEx;
	/** 隐藏图片区*/
	private LinearLayout helpLinear;
	/** 图片内容*/
	private ImageView helpImg;
	/** 帮助内容的集合*/
	private List<HelpContentTO> helpContents;
	
	@Override
	protected void initViewAndData() {
		setContentView(R.layout.help);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		helpEx = (ExpandableListView) findViewById(R.id.ex_help);
		helpLinear = (LinearLayout) findViewById(R.id.linear_help_image);
		helpImg = (ImageView) findViewById(R.id.img_help_image);
		helpContents = new ArrayList<HelpContentTO>();
		
		String[] helpTitles = res.getStringArray(R.array.help_titles);
		String[] helpDesc = res.getStringArray(R.array.help_desc);
		TypedArray helpImgArr = res.obtainTypedArray(R.array.help_img);
		TypedArray helpThumbImgArr = res.obtainTypedArray(R.array.help_thumb_img);
		int titleSize = helpTitles.length;
		int descSize = helpDesc.length;
		int imgSize = helpImgArr.length();
		int thumbSize = helpThumbImgArr.length();
		// Shorter arrays leave fields unset; with five titles and three images, entries 3 and 4
		// get no imgResId.
		for(int i = 0; i < titleSize; i++) {
			HelpContentTO to = new HelpContentTO();
			to.title = helpTitles[i];
			
			if(i < descSize) {
				to.desc = helpDesc[i];
			}
			if(i < imgSize) {
				// getResourceId returns the default 0 when the entry is not a resource.
				to.imgResId = helpImgArr.getResourceId(i, 0);
			}
			if(i < thumbSize) {
				to.thumbResId = helpThumbImgArr.getResourceId(i, 0);
			}
			helpContents.add(to);
		}
		// Both TypedArrays are recycled after the loop and must not be read afterwards.
		helpImgArr.recycle();
		helpThumbImgArr.recycle();
		HelpAdapter adapter = new HelpAdapter(ctx, R.layout.help_group, R.layout.help_child, helpContents);
		helpEx.setAdapter(adapter);
		// Opens the first group, so the titles array needs at least one entry.
		helpEx.expandGroup(0);
	}

	@Override
	protected void initListener() {
		backIBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		helpEx.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only the group position is used, so every child of a group shows that group's
				// image.
				HelpContentTO to = helpContents.get(groupPosition);
				helpImg.setImageResource(to.imgResId);
				helpLinear.setVisibility(View.VISIBLE);
				return true;
			}
		});
		helpLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpLinear.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onBackPressed() {
		if(helpLinear.getVisibility() == View.VISIBLE) {
			helpLinear.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
}
