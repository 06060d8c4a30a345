/*
 * Lets the user write an SMS template and insert up to three markers {0}, {1} and {2} with the
 * flag button; the editor shows each marker as an image. flagList tracks which marker numbers are
 * in the text: the flag button adds the lowest free one, and the text watcher drops any marker
 * that has disappeared. On OK the text is renumbered so markers run from 0 in order of appearance,
 * then it is saved through TemplateEditBiz and the screen closes.
 */
package com.nordenia.superseller.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.nordenia.superseller.R;
import com.nordenia.superseller.biz.TemplateEditBiz;
import com.nordenia.superseller.vo.TemplateVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑短信模版
 */
public class TemplateEditActivity extends BaseActivity {

	private ImageButton backIBtn;
	private ImageButton okIBtn;
	private EditText contentEdit;
	private Button flagBtn;
	private TemplateEditBiz templateEditBiz;
	private int index;
	private String content;
	/**
	 * Marker numbers currently in the text, each from 0 to 2 and listed once; its size caps
	 * insertion at three.
	 */
	private List<Integer> flagList = new ArrayList<Integer>();
	/**
	 * Image for each marker, indexed by marker number.
	 */
	private int[] flagResId = { R.drawable.flag_one, R.drawable.flag_two,
			R.drawable.flag_three };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViewAndData() {

		setContentView(R.layout.sms_template);

		templateEditBiz = new TemplateEditBiz(ctx);
		backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		okIBtn = (ImageButton) findViewById(R.id.ibtn_ok);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		flagBtn = (Button) findViewById(R.id.btn_flag);

		contentEdit.requestFocus();
	}

	@Override
	protected void initListener() {

		backIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();

				if (content.length() > 0) {

					// 按{0}{1}{2}分割文本
					List<String> list = new ArrayList<String>();
					if (content.contains("{0}")) {
						list.add("{0}");
					}
					if (content.contains("{1}")) {
						list.add("{1}");
					}
					if (content.contains("{2}")) {
						list.add("{2}");
					}

					// Limit -1 keeps trailing empty pieces, so a marker at the very end still has
					// a piece after it. "Hi {2} and {0}" gives list size 2 and pieces "Hi ", " and
					// ", "", which rebuild as "Hi {0} and {1}". The loop appends only list.size()
					// markers, so "{0}x{0}" becomes "{0}x".
					String[] array = content.split("\\{[0-2]\\}", -1);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < array.length; i++) {
						sb.append(array[i]);
						if (i < list.size()) {
							sb.append("{" + i + "}");
						}
					}

					// 把标记全部拼起来
					if (sb.length() == 0) {
						for (String str : list) {
							sb.append(str);
						}
					}

					content = sb.toString();

					TemplateVO vo = new TemplateVO();
					vo.content = content;
					try {
						templateEditBiz.saveTemplate(vo);

						// Clearing the text also fires afterTextChanged, which empties flagList.
						content = "";
						index = 0;
						contentEdit.setText(content);

						toastMessage(R.string.message_save_successful);
						
						finish() ;

					} catch (SQLException e) {
						reportException(e);
					}

				} else {
					contentEdit.setError(getString(R.string.error_empty_content));
				}
			}
		});

		flagBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks the lowest unused marker number: with {0} and {2} already in the text, the
				// next tap inserts {1}.
				if (flagList.size() < 3) {
					// flagList中不包含 {i}则 加入
					for (int i = 0; i < 3; i++) {
						if (!flagList.contains(new Integer(i))) {
							flagList.add(new Integer(i));
							index = i;
							break;
						}
					}
				} else {
					toastMessage(R.string.message_max_flag);
					return;
				}

				String flag = "{" + index + "}";
				content = contentEdit.getText().toString();

				// The marker goes in at the cursor; with the cursor at the end or no selection
				// (-1), it is appended instead.
				int selection = contentEdit.getSelectionEnd();
				// 是否小于最后一个文本
				if (selection >= 0 && selection < content.length()) {
					StringBuffer sb = new StringBuffer();
					sb.append(content.substring(0, selection));
					sb.append(flag);
					sb.append(content.substring(selection));

					content = sb.toString();
				} else {
					content += flag;
				}

				// Each marker present is drawn as its image, but indexOf finds only its first
				// occurrence, so a repeated marker shows as plain text after the first.
				SpannableString spanString = new SpannableString(content);
				if (content.contains("{0}")) {
					ImageSpan imgSpan = new ImageSpan(ctx, flagResId[0]);
					int start = content.indexOf("{0}");
					spanString.setSpan(imgSpan, start, start + "{0}".length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (content.contains("{1}")) {
					ImageSpan imgSpan = new ImageSpan(ctx, flagResId[1]);
					int start = content.indexOf("{1}");
					spanString.setSpan(imgSpan, start, start + "{1}".length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (content.contains("{2}")) {
					ImageSpan imgSpan = new ImageSpan(ctx, flagResId[2]);
					int start = content.indexOf("{2}");
					spanString.setSpan(imgSpan, start, start + "{2}".length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// setText fires afterTextChanged, which checks flagList against the new text
				// again; the cursor then moves to the end.
				contentEdit.setText(spanString);
				contentEdit.setSelection(spanString.length());

				index++;
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 删除标记 需要移除 标记记录
			@Override
			public void afterTextChanged(Editable s) {
				// Removes from flagList any number whose "{n}" no longer appears, so deleting a
				// marker by hand frees it for the flag button.
				String content = contentEdit.getText().toString();
				List<String> list = new ArrayList<String>();
				if (!content.contains("{0}")) {
					flagList.remove(new Integer(0));
				}
				
				if (!content.contains("{1}")) {
					flagList.remove(new Integer(1));
				}
				
				if (!content.contains("{2}")) {
					flagList.remove(new Integer(2));
				}
			}
		});

	}

	@Override
	protected void refreshData() {

	}

}
