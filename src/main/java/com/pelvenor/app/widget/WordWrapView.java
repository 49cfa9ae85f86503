/*
 * Lays out child views left to right in rows, moving a child to a new row when it would pass the
 * inner width. onMeasure and onLayout run the same wrapping walk, so the height that onMeasure
 * reports matches where onLayout places the children. Gaps of spacing pixels go between children
 * in a row and between rows, and GONE children are skipped in both passes.
 */
package com.pelvenor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenor.app.util.DensityUtils;

/**
 * 自动换行的标签容器：子 View 从左到右排，放不下就换到下一行
 */
public class WordWrapView extends ViewGroup {
	/** 标签之间的间距，dp */
	private static final int SPACING_DP = 10;
	/**
	 * Gap in pixels, converted once from SPACING_DP at construction.
	 */
	private final int spacing;

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = DensityUtils.dip2px(context, SPACING_DP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child stays on the first row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test keeps a child wider than the whole row on the current row, instead of
			// first wrapping it onto an empty row.
			if (x > 0 && x + w > innerWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + spacing;
			// x already includes a trailing gap, so it is taken off here; children 40 and 30 wide
			// with spacing 10 give x = 90 and widest = 80.
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Must match the wrap test in onMeasure, or children would land outside the measured
			// height.
			if (x > 0 && x + w > innerWidth) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
