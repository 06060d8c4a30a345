/*
 * A LinearLayout meant to sit in its own window and be dragged around the screen by touch. The
 * caller hands it the WindowManager.LayoutParams it was added with; each move and release then
 * sets the window's x/y from the finger's raw screen position and pushes the new position to the
 * WindowManager. Until params are set, touches are consumed but nothing moves.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nordenia.superseller.utils.UIUtil;

public class DragLinearLayout extends LinearLayout {
	private WindowManager windowManager;
	private float mRawX;
	private float mRawY;
	private float mStartX;
	private float mStartY;
	/**
	 * Window params owned by the caller; they are only stored here and not applied to this view's
	 * own layout.
	 */
	private WindowManager.LayoutParams params;

	public void setLayoutParams(WindowManager.LayoutParams params) {
		this.params = params;
	}

	public DragLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DragLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mRawX = event.getRawX();
		// status bar height
		mRawY = event.getRawY() - UIUtil.parseDp2px(getContext(), 25);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Offset of the touch inside the view, subtracted later so the spot under the finger
			// stays put: raw x 500 with a touch 40 px inside gives a window x of 460.
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			updateView();
			mStartX = 0;
			mStartY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			updateView();
			break;
		}
		// Returning true claims the gesture, so the following MOVE and UP events arrive here.
		return true;
	}

	private void updateView() {
		if (this.params != null) {
			int x = (int) (mRawX - mStartX);
			int y = (int) (mRawY - mStartY);
			this.params.x = x;
			this.params.y = y;
			// Needs this view to have been added through the same WindowManager.
			windowManager.updateViewLayout(this, this.params);
		}
	}

}
