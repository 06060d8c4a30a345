/*
 * A ListView that grows and fades in a header view while the list sits at its top and the user
 * drags down. Each scroll callback either installs a touch listener (top item visible and
 * refreshing allowed) or removes it. The listener halves the drag distance, caps it at maxHeight,
 * reports it to the OnPullListener, and sizes the pull view to it. On release it either calls
 * onPullFinish or collapses the header through refreshFinish. setPullView must be called before a
 * drag reaches the pull code, and the caller calls refreshFinish to collapse the header once its
 * refresh is done.
 */
package com.nordenia.superseller.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	private LinearLayout headerView;
	private View pullView;
	private OnPullListener callback;
	private float maxHeight;
	private int firstItem = 0;
	private float startY;
	private boolean canRefresh = true;

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Default cap in pixels; setMaxPullHeight(-1) makes onScroll use the pull view's measured
		// height instead.
		this.maxHeight = 300;
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.maxHeight = 300;
		init();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		this.maxHeight = 300;
		init();
	}

	private void init() {
		this.setOnScrollListener(this);
	}

	public void setPullView(View view) {
		if (view == null) {
			return;
		}
		this.pullView = view;
		this.headerView = new LinearLayout(getContext());

		// The header is wrapped in its own LinearLayout and is not selectable as a list item.
		this.addHeaderView(headerView, null, false);
		pullView.setVisibility(View.GONE);

		headerView.addView(view);

	}

	public void setMaxPullHeight(int height) {
		this.maxHeight = height;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public boolean isCanRefresh() {
		return canRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		this.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// -1 means measure the pull view with no size limits and take its natural height as the
		// cap.
		if (maxHeight == -1) {
			pullView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			this.maxHeight = pullView.getMeasuredHeight();
		}

		firstItem = this.getFirstVisiblePosition();
		if (firstItem == 0 && canRefresh) {
			// A new listener replaces the old one on every scroll callback while the list is at
			// the top.
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (PullToRefreshListView.this
								.getFirstVisiblePosition() != 0) {
							// A huge start keeps nowY - startY negative, so a gesture that began
							// with the list scrolled down never pulls.
							startY = 1000000;
						} else {
							startY = event.getY();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (firstVisibleItem == 0) {
							float nowY = event.getY();
							if (nowY - startY > 0) {
								// Half the finger travel, capped: with maxHeight 300, a 400 px
								// drag gives 200 (onPulling), and a 700 px drag gives 350, capped
								// to 300 (onPullingMax).
								int pullHeight = (int) Math.min(
										(nowY - startY) / 2, maxHeight);
								if (callback != null) {
									if (pullHeight < maxHeight) {
										callback.onPulling(pullHeight);
									} else {
										callback.onPullingMax(pullHeight);
									}
								}
								pullHeaderView(pullHeight);
							}

						}
						break;
					case MotionEvent.ACTION_UP:
						// This test uses the full, unhalved distance, so with maxHeight 300 the
						// finish fires after a 300 px drag, although onPullingMax needs 600 px.
						if (callback != null
								&& event.getY() - startY >= maxHeight) {
							callback.onPullFinish();
						} else {
							refreshFinish();
						}
						break;
					}
					// Returning false lets the ListView still scroll normally.
					return false;
				}
			});
		} else {
			setOnTouchListener(null);
		}

	}

	public void refreshFinish() {
		// Fades the pull view to transparent, then shrinks it to height 0 and hides it once the
		// fade ends.
		pullView.animate().alpha(0).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				pullView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0));
				if (pullView.getVisibility() == View.VISIBLE) {
					pullView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		}).start();
	}

	private void pullHeaderView(final float pullHeight) {
		if (pullView.getVisibility() == View.GONE) {
			pullView.setVisibility(View.VISIBLE);
		}

		// Alpha follows the pull ratio (150 of 300 gives 0.5). The zero-duration animation sets
		// the new height in its end callback.
		pullView.animate().alpha(pullHeight / maxHeight).setDuration(0)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						pullView.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								(int) pullHeight));
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				}).start();
	}

	public void setOnPullListener(OnPullListener lis) {
		this.callback = lis;
	}

	/**
	 * Callback for pull progress in pixels (below the cap, or at it) and for a release past the
	 * threshold.
	 */
	public interface OnPullListener {
		public void onPullFinish();

		public void onPulling(float pulledHeight);

		public void onPullingMax(float pullHeight);

	}
}
