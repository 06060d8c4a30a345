/*
 * Draws index letters in equal slots down the view and maps touch y to a slot. onTouchEvent tracks
 * the touched slot in choose and calls onLetter, which subclasses override to report letters their
 * own way. letters is protected so a subclass can swap the set.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排字母索引条. 手指按住或滑动时报告所在字母(isShow 为 true), 松开时再报告一次(isShow 为 false).
 * SideBar 换一组字母沿用它.
 */
public class LetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** 显示的字母 */
	protected String[] letters = LETTERS;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前按住的字母下标, -1 表示没有按住 */
	private int choose = -1;
	private Paint paint;

	public LetterListView(Context context) {
		super(context);
		init();
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose != -1) {
			// A translucent dark wash marks the bar while a finger is on it.
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		// For example, 27 letters on 540 px give 20 px per slot.
		float singleHeight = getHeight() / (float) letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#d8a96d") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// Subtracting half of ascent plus descent centres each glyph vertically in its slot.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * i + singleHeight / 2
					- (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 250 on 540 px with 27 letters gives 12.5, truncated to 12 ("L"). The
		// clamp maps a finger above or below the view to the first or last letter.
		int index = (int) (event.getY() / getHeight() * letters.length);
		index = Math.max(0, Math.min(index, letters.length - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A letter is reported only when the slot changes, so moving inside a slot repeats
			// nothing.
			if (index != choose) {
				choose = index;
				onLetter(letters[index], true);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release reports the last letter with false, but only if one was touched.
			if (choose != -1) {
				onLetter(letters[choose], false);
			}
			choose = -1;
			invalidate();
			break;
		}
		// Every event is consumed so MOVE and UP keep arriving after the DOWN.
		return true;
	}

	/** 报告所在字母; isShow 为 false 表示松开 */
	protected void onLetter(String letter, boolean isShow) {
		if (onTouchingLetterChangedListener != null) {
			onTouchingLetterChangedListener.onTouchingLetterChanged(letter, isShow);
		}
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s, boolean isShow);
	}
}
