/*
 * Reorders rows of an ArrayAdapter-backed list by dragging a handle. A DOWN on a visible handle is
 * intercepted by startDrag, which records the item and a snapshot of the row. While dragging,
 * onTouchEvent moves that snapshot, which dispatchDraw paints, and scrolls near the edges. UP or
 * CANCEL runs stopDrag, which moves the item in the adapter. The dragging flag, dragFrom, dragItem
 * and the bitmap are shared across these steps and are only set from a startDrag until its
 * stopDrag. Header rows are skipped, and a HeaderViewListAdapter is unwrapped.
 */
package com.nordenia.superseller.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.superseller.R;

/**
 * 可拖动排序的列表. 按住行里可见的拖动图标(R.id.iv_drag)开始拖动, 该行的图像跟着手指移动.
 * 在列表内松手: 把该项移到松手处(适配器须是 ArrayAdapter), 再调用 OnOrderChangedListener;
 * 拖出列表上下边界松手: 只调用 OnOutRangeListener, 不删除该项.
 */
public class DragListView extends ListView {

	private OnOutRangeListener onOutRangeListener;
	private OnOrderChangedListener onOrderChangedListener;
	private OnStartDragListener onStartDragListener;
	private OnStopDragListener onStopDragListener;

	private boolean dragging = false;
	/** 拖动项在数据中的下标 */
	private int dragFrom;
	private Object dragItem;
	private Bitmap dragBitmap;
	/** 手指离被拖动行顶部的距离 */
	private int dragOffsetY;
	/**
	 * Current finger y in list coordinates; the snapshot is drawn at dragY - dragOffsetY so the
	 * row keeps its place under the finger.
	 */
	private int dragY;
	private Paint dragPaint;

	public DragListView(Context context) {
		super(context);
		init();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dragPaint = new Paint();
		// An alpha of 180 out of 255 draws the dragged row partly see-through.
		dragPaint.setAlpha(180);
	}

	public void setOnOutRangeListener(OnOutRangeListener onOutRangeListener) {
		this.onOutRangeListener = onOutRangeListener;
	}

	public void setOnOrderChangedListener(OnOrderChangedListener onOrderChangedListener) {
		this.onOrderChangedListener = onOrderChangedListener;
	}

	public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
		this.onStartDragListener = onStartDragListener;
	}

	public void setOnStopDragListener(OnStopDragListener onStopDragListener) {
		this.onStopDragListener = onStopDragListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting the DOWN keeps the row's children from this gesture and sends the rest of
		// it to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = y;
			// 拖到上下边缘时滚动列表
			int edge = getHeight() / 6;
			if (y >= 0 && y < edge) {
				smoothScrollBy(-edge / 4, 0);
			} else if (y <= getHeight() && y > getHeight() - edge) {
				smoothScrollBy(edge / 4, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// UP drops the item at y; CANCEL only ends the drag.
			stopDrag(y, true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(y, false);
			break;
		}
		// Every event is consumed while dragging, so the list does not scroll with the finger.
		return true;
	}

	/**
	 * 按在某行可见的拖动图标上时开始拖动.
	 */
	private boolean startDrag(int x, int y) {
		ArrayAdapter<Object> arrayAdapter = getArrayAdapter();
		int position = pointToPosition(x, y);
		if (arrayAdapter == null || position == INVALID_POSITION) {
			return false;
		}
		// position includes header rows; index counts adapter items, so headers (below 0) and
		// footers (at or above count) cannot be dragged.
		int index = position - getHeaderViewsCount();
		if (index < 0 || index >= arrayAdapter.getCount()) {
			return false;
		}
		// getChildAt takes a child index, which is the position minus the first visible position.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.iv_drag);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// Moves the handle's rect into list coordinates so it can be compared with the touch
		// point.
		offsetDescendantRectToMyCoords(handle, rect);
		if (!rect.contains(x, y)) {
			return false;
		}

		dragging = true;
		dragFrom = index;
		dragItem = arrayAdapter.getItem(index);
		dragOffsetY = y - row.getTop();
		dragY = y;
		// A row that has not been laid out has zero size, and createBitmap would throw for it; the
		// drag then goes on without a snapshot.
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(dragBitmap));
		}
		if (onStartDragListener != null) {
			onStartDragListener.startDrag();
		}
		invalidate();
		return true;
	}

	/**
	 * 结束拖动. drop 为 true 时按松手位置换序或报告拖出范围.
	 */
	private void stopDrag(int y, boolean drop) {
		// State is cleared and the stop listener is told before the drop is evaluated, so that
		// listener runs for drops, cancels and out-of-range releases alike.
		dragging = false;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
		if (onStopDragListener != null) {
			onStopDragListener.stopDrag();
		}
		if (!drop) {
			return;
		}
		// Releasing above or below the list leaves the adapter unchanged.
		if (y < 0 || y > getHeight()) {
			if (onOutRangeListener != null) {
				onOutRangeListener.outRange(dragItem);
			}
			return;
		}

		ArrayAdapter<Object> arrayAdapter = getArrayAdapter();
		int count = arrayAdapter.getCount();
		int to;
		// The horizontal centre is probed so the target row does not depend on the finger's x.
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			// 松在最后一行下面的空白处算最后一行, 松在分隔线上不动
			View last = getChildAt(getChildCount() - 1);
			// No visible children also counts as a drop on the last row.
			to = (last == null || y >= last.getBottom()) ? count - 1 : dragFrom;
		} else {
			to = position - getHeaderViewsCount();
		}
		// For example, a drop on a footer gives to ≥ count and becomes count - 1; a drop on a
		// header gives a negative value and becomes 0.
		to = Math.max(0, Math.min(to, count - 1));
		if (to == dragFrom) {
			return;
		}
		// Notifications are off so the remove and insert cause a single refresh;
		// notifyDataSetChanged turns automatic notification back on.
		arrayAdapter.setNotifyOnChange(false);
		arrayAdapter.remove(dragItem);
		arrayAdapter.insert(dragItem, to);
		arrayAdapter.notifyDataSetChanged();
		if (onOrderChangedListener != null) {
			onOrderChangedListener.refreshOrder(dragItem, dragFrom, to);
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayAdapter<Object> getArrayAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof ArrayAdapter) {
			return (ArrayAdapter<Object>) adapter;
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			// Drawn after the children so the snapshot is on top, at the left edge.
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
		}
	}

	/**
	 * 拖出列表范围后松手.
	 */
	public interface OnOutRangeListener {
		public void outRange(Object dragItem);
	}

	/**
	 * 拖到列表内新位置松手, 调用时适配器中的顺序已改好.
	 */
	public interface OnOrderChangedListener {
		public void refreshOrder(Object dragItem, int from, int to);
	}

	public interface OnStartDragListener {
		public void startDrag();
	}

	public interface OnStopDragListener {
		public void stopDrag();
	}
}
