/*
 * Wraps the caller's adapter so that each row is a SwipeRow: the caller's view with a hidden strip
 * of menu buttons to its right. dispatchTouchEvent records the row under the down point and closes
 * any other open row. startSwipe, called from both intercept and touch, starts a swipe once
 * horizontal movement passes the slop and exceeds vertical movement. The row then follows the
 * finger and on release snaps open or shut at half the menu width, and openRow tracks the one open
 * row.
 */
package com.pelvenor.app.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可以向左滑出菜单的 ListView。每行的菜单由 SwipeMenuCreator 建，
 * 点菜单按钮回调 onMenuItemClick(行号, 菜单, 按钮序号) 并收起菜单。
 * 同一时间只展开一行。
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Distance a finger must move before the motion counts as a drag.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Row under the down point that has a menu, or null; only this row can be swiped.
	 */
	private SwipeRow touchRow;
	/**
	 * The row's offset at the down point, so dragging an already open row continues from open.
	 */
	private int touchStartOffset;
	private boolean swiping = false;
	/**
	 * The one row left open, or null.
	 */
	private SwipeRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Because wrapping happens here, getAdapter returns the MenuAdapter rather than the
		// caller's adapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchRow = null;
			int position = pointToPosition((int) downX, (int) downY);
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				// Rows without a menu cannot be swiped.
				if (child instanceof SwipeRow && ((SwipeRow) child).menuWidth() > 0) {
					touchRow = (SwipeRow) child;
					touchStartOffset = touchRow.offset;
				}
			}
			// A touch anywhere but the open row closes that row before the event goes on.
			if (openRow != null && openRow != touchRow) {
				closeOpenRow();
			}
		}
		// The event always goes on to ListView, so taps and scrolling still work.
		return super.dispatchTouchEvent(ev);
	}

	/** 横向移动超过阈值且比纵向多时开始侧滑 */
	private boolean startSwipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		if (touchRow == null || ev.getAction() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			// Stops parents from taking the gesture once a swipe has started.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture away from the row's children and sends it
		// to onTouchEvent.
		if (startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// wasSwiping marks the first event of a swipe, which is the one that gets the cancel
		// below.
		boolean wasSwiping = swiping;
		if (!startSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		if (!wasSwiping) {
			// 侧滑开始：让列表的点按、长按、滚动作废
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving left raises the offset, and setOffset clamps it; from offset 0, a finger 50
			// pixels left gives 50.
			touchRow.setOffset(touchStartOffset - (int) (ev.getX() - downX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// With a 200-pixel menu, a release at 120 opens the row to 200 and a release at 80
			// closes it to 0.
			if (touchRow.offset > touchRow.menuWidth() / 2) {
				touchRow.setOffset(touchRow.menuWidth());
				openRow = touchRow;
			} else {
				touchRow.setOffset(0);
				if (openRow == touchRow) {
					openRow = null;
				}
			}
			break;
		}
		return true;
	}

	private void closeOpenRow() {
		if (openRow != null) {
			openRow.setOffset(0);
			openRow = null;
		}
	}

	/** 一行：原来的内容，右边藏着菜单，offset 是向左滑开的距离 */
	private class SwipeRow extends ViewGroup {
		View content;
		SwipeMenu menu;
		LinearLayout menuView;
		int position;
		int offset = 0;

		SwipeRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(menuView);
		}

		void setContent(View view) {
			// The same view is already in this row, so nothing changes.
			if (content == view) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			// A recycled content view may still sit in another parent and must leave it before
			// addView.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			content = view;
			// Index 0 puts the content before the menu strip in drawing order.
			addView(view, 0);
		}

		void setMenu(SwipeMenu menu) {
			this.menu = menu;
			menuView.removeAllViews();
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				if (item.getBackground() != null) {
					// Uses a new drawable from the constant state when there is one, so this
					// button does not share a Drawable object with other buttons.
					button.setBackgroundDrawable(item.getBackground().getConstantState() != null
							? item.getBackground().getConstantState().newDrawable() : item.getBackground());
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// closeOpenRow clears openRow, and setOffset(0) closes this row even if it
						// was not openRow.
						closeOpenRow();
						setOffset(0);
						if (onMenuItemClickListener != null) {
							// position is read at click time, so a recycled row reports the
							// position it shows now.
							onMenuItemClickListener.onMenuItemClick(position, SwipeRow.this.menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		int menuWidth() {
			int w = 0;
			if (menu != null) {
				for (SwipeMenuItem item : menu.getMenuItems()) {
					w += item.getWidth();
				}
			}
			return w;
		}

		void setOffset(int value) {
			// Clamped to 0..menuWidth so the row cannot slide right or past the end of the menu.
			offset = Math.max(0, Math.min(menuWidth(), value));
			placeChildren();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				LayoutParams lp = content.getLayoutParams();
				// Content without layout params is measured as wrap content.
				int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
				// Content gets exactly the row width; the row takes the content's height, and the
				// menu is measured to that same height.
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
				height = content.getMeasuredHeight();
			}
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int w = getWidth();
			int h = getHeight();
			if (content != null) {
				// Content shifts left by offset and the menu sits right after it; with width 1080,
				// menu 300 and offset 300, the menu spans 780..1080.
				content.layout(-offset, 0, w - offset, h);
			}
			menuView.layout(w - offset, 0, w - offset + menuWidth(), h);
		}
	}

	/** 把调用方的 adapter 的每一行包进 SwipeRow */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the caller's adapter, so its change notifications reach the
			// list.
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			// The caller's adapter gets back the content view it made earlier, so its own
			// recycling still works.
			View content = inner.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new SwipeRow(getContext());
			}
			row.setContent(content);
			// The menu is built once per SwipeRow and kept through recycling, and every row uses
			// the same creator.
			if (row.menu == null && menuCreator != null) {
				SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				row.setMenu(menu);
			}
			row.position = position;
			// A recycled row may now show another position, so it is dropped as openRow and
			// closed.
			if (openRow == row) {
				openRow = null;
			}
			row.setOffset(0);
			return row;
		}
	}
}
