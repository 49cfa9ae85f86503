/*
 * Lays out visible children in a grid of fixed-size cells, filling each row left to right before
 * starting the next. Cell size comes from the two setters, which request a new layout. Measure and
 * layout both use columns() so the two passes agree on how many cells fit in a row, and GONE
 * children take no cell.
 */
package com.pelvenor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定大小格子的网格：每个子 View 占一格，一行放满就换行
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	private int columns(int width) {
		// Without a cell width the grid falls back to one column, avoiding a division by zero.
		if (mCellWidth <= 0) {
			return 1;
		}
		// For width 330 with 10 px padding on each side and 100 px cells, (330 - 20) / 100 gives 3
		// columns.
		return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / mCellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellW = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellH = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(cellW, cellH);
				visible++;
			}
		}
		int width;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, all visible children are sized to fit on one row.
			width = getPaddingLeft() + getPaddingRight() + Math.max(visible, 1) * mCellWidth;
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int cols = columns(width);
		// The count rounds up, so 7 children in 3 columns need 3 rows.
		int rows = (visible + cols - 1) / cols;
		int height = getPaddingTop() + getPaddingBottom() + rows * mCellHeight;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// With 3 columns, visible child index 4 lands in column 1 of row 1.
			int left = getPaddingLeft() + (index % cols) * mCellWidth;
			int top = getPaddingTop() + (index / cols) * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
			index++;
		}
	}
}
