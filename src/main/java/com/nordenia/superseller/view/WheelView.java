/*
 * Scrolling picker state is currentItem plus scrollOffset, a pixel offset from the centre row.
 * Finger drags go straight to doScroll. Flings and snap-back animations run on a Scroller whose
 * positions computeScroll feeds to doScroll as deltas, and doScroll moves currentItem whenever the
 * offset passes a whole row. When a fling ends, computeScroll calls justify to animate to the
 * nearest row, and justifying marks the running animation as that snap rather than a fling.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器: 上下拖动或甩动选择一项, 松手后停在最近的一项上. 中间一行是当前项.
 */
public class WheelView extends View {

	/** 滚动回正的时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;

	/** 当前项离中间行的偏移(px), 正数表示内容已向上移动 */
	private int scrollOffset = 0;
	private int itemHeight;

	private Paint textPaint;
	private Paint linePaint;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Last Scroller y passed to doScroll; reset to 0 before each fling or snap, because both start
	 * from 0.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private boolean justifying;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		float density = context.getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(18 * scaled);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#d8a96d"));
		linePaint.setStrokeWidth(density);
		// Each row is 40 dp tall.
		itemHeight = (int) (40 * density);
		// 项是深灰字, 自带浅底: 对话框的深色底上也看得清
		setBackgroundColor(Color.WHITE);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector tracking the gesture so it can report
				// a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// The velocity is negated so a downward swipe gives a negative offset, which moves
				// the content down. The ±100000 px bounds leave the fling effectively unbounded;
				// the list ends are held by doScroll.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -100000, 100000);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * 换数据源时保留当前项, 超出新的项数时取最后一项.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Stops any animation and resets the offset, then clamps the kept index to the new item
		// count.
		scroller.forceFinished(true);
		scrollOffset = 0;
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 循环时越界的下标绕回, 否则取最近的有效下标.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count > 0) {
			if (cyclic) {
				// For example, with 10 items -1 becomes 9 and 12 becomes 2. With no items the
				// index is kept as given.
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		scroller.forceFinished(true);
		scrollOffset = 0;
		currentItem = index;
		invalidate();
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private String getItemText(int index) {
		int count = getCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			// Non-cyclic out-of-range slots give null, and those rows are not drawn.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width is (longest item, at least 2, plus 2) times the text size. For example, 4
		// characters at a 54 px text size give 324 px plus padding.
		int width = (int) ((Math.max(maxLength, 2) + 2) * textPaint.getTextSize())
				+ getPaddingLeft() + getPaddingRight();
		// The height is exactly visibleItems rows plus padding.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// One extra row is drawn on each side so partly scrolled rows at the edges appear.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// For example, row i = 1 with offset 10 and 120 px rows is drawn 110 px below the
			// centre.
			float y = centerY + i * itemHeight - scrollOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			if (distance < 0.5f) {
				textPaint.setColor(Color.parseColor("#393939"));
			} else {
				// 离中间越远越淡
				int alpha = (int) Math.max(40, 200 - distance * 50);
				textPaint.setColor(Color.argb(alpha, 0x39, 0x39, 0x39));
			}
			canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
		// 中间选中行的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are consumed and ignored.
		if (getCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a parent from taking over vertical drags on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			justifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves up. lastTouchY advances only by the whole
			// pixels used, so sub-pixel motion builds up instead of being lost.
			int dy = (int) (lastTouchY - event.getY());
			lastTouchY -= dy;
			doScroll(dy);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 甩动时由 computeScroll 结束后回正
			if (scroller.isFinished()) {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 内容移动 dy 像素(正数向上), 移过半行以上就换当前项.
	 */
	private void doScroll(int dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		// Division truncates toward zero, so the item changes only after a whole row. For example,
		// 120 px rows and an offset of 250 give 2 steps and leave an offset of 10.
		int steps = scrollOffset / itemHeight;
		int pos = currentItem + steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Non-cyclic scrolling stops at the ends, and the offset is reduced only by the steps
			// actually taken.
			steps = -currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = count - 1 - currentItem;
			pos = count - 1;
		}
		scrollOffset -= steps * itemHeight;
		currentItem = pos;
		if (!cyclic) {
			// 两端不能再往外拖
			if (currentItem == 0 && scrollOffset < 0) {
				scrollOffset = 0;
			}
			if (currentItem == count - 1 && scrollOffset > 0) {
				scrollOffset = 0;
			}
		}
	}

	/**
	 * 滚到最近的一项上.
	 */
	private void justify() {
		if (scrollOffset == 0) {
			return;
		}
		int distance = -scrollOffset;
		// Within half a row the wheel returns to the current item. Past that it goes to the
		// neighbour: an offset of 80 with 120 px rows gives a distance of 40, and doScroll then
		// crosses exactly one row.
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			distance = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
		}
		lastScrollY = 0;
		justifying = true;
		// Starting from 0 lets computeScroll feed the same deltas through doScroll as a drag.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// doScroll takes the change since the last frame, not the Scroller's absolute
			// position.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
					// 回正结束时偏移可能差一两个像素
					if (Math.abs(scrollOffset) < itemHeight / 2) {
						scrollOffset = 0;
					}
				} else {
					// A fling has just stopped, so the wheel now snaps to the nearest row.
					justify();
				}
			}
			invalidate();
		}
	}
}
