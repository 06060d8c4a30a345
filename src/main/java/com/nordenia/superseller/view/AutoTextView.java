/*
 * Each constructor sets the threshold to 1 so the first typed character starts filtering.
 * onFilterComplete then hands the listener getAdapter(), which holds the filtered items by then,
 * along with the text length so it can tell an empty box from a search.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

/**
 * 搜索框: 每次过滤完成后不弹出下拉列表, 而是把过滤后的适配器和输入长度交给 OnChangedListener,
 * 由界面自己刷新列表. 输入 1 个字就开始过滤.
 */
public class AutoTextView extends AutoCompleteTextView {

	private OnChangedListener onChangedListener;

	public AutoTextView(Context context) {
		super(context);
		setThreshold(1);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThreshold(1);
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setThreshold(1);
	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	@Override
	public void onFilterComplete(int count) {
		// 不调用 super, 所以不会弹出下拉列表
		if (onChangedListener != null && getAdapter() != null) {
			onChangedListener.onChanged(getAdapter(), getText().length());
		}
	}

	public interface OnChangedListener {
		/**
		 * @param resultAdapter 过滤后的适配器
		 * @param contentLength 输入框中文字的长度
		 */
		public void onChanged(ListAdapter resultAdapter, int contentLength);
	}
}
