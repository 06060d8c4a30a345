/*
 * Swaps in letters with "#" last and overrides onLetter to report to its own one-argument listener
 * and to show the letter in an outside TextView. Because onLetter does not call super, a listener
 * set through LetterListView's two-argument interface is never called here.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 竖排字母索引条(A-Z 在前, # 在后). 按住时把字母显示在 setTextView 给的 TextView 中, 字母变化时报告, 松开后隐藏该 TextView.
 */
public class SideBar extends LetterListView {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textDialog;

	public SideBar(Context context) {
		super(context);
		// Replaced after the parent constructor; the parent reads letters only when drawing and
		// touching, so this is early enough.
		letters = LETTERS;
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters = LETTERS;
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		letters = LETTERS;
	}

	/**
	 * 按住时显示当前字母的 TextView.
	 */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onLetter(String letter, boolean isShow) {
		// Release only hides the TextView; the listener is not told.
		if (!isShow) {
			if (textDialog != null) {
				textDialog.setVisibility(View.GONE);
			}
			return;
		}
		if (onTouchingLetterChangedListener != null) {
			onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
		}
		if (textDialog != null) {
			// The TextView shows each newly touched letter.
			textDialog.setText(letter);
			textDialog.setVisibility(View.VISIBLE);
		}
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
