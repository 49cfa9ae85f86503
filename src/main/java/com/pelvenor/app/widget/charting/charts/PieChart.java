/*
 * Draws a PieData as a pie or ring. onDraw walks the entries in order starting at rotationAngle,
 * and each slice sweeps an angle in proportion to its positive value over PieData.getTotal(). A
 * slice is trimmed by the set's slice space, shifted outward when selected, and scaled by the two
 * animation phases. A tap that was not a drag goes through sliceAt, which maps it back to an entry
 * index by the same angle sum, and toggles selected. When the Legend position is PIECHART_CENTER,
 * rows of color box, label and value are drawn over the centre. Setters call invalidate to redraw.
 */
package com.pelvenor.app.widget.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvenor.app.widget.charting.components.Legend;
import com.pelvenor.app.widget.charting.data.Entry;
import com.pelvenor.app.widget.charting.data.PieData;
import com.pelvenor.app.widget.charting.data.PieDataSet;

import java.util.ArrayList;

/**
 * 饼图（可做成环形）。每块按 PieDataSet 的颜色画；点一块选中它，选中的块向外移出。
 * 图例放在中间时列出每块的颜色和数值（或百分比）。
 */
public class PieChart extends View {
	private PieData data;
	private final Legend legend = new Legend();
	private boolean drawHole = true;
	private boolean holeTransparent = false;
	/** 空心半径，占整个半径的百分比 */
	private float holeRadius = 50f;
	/** 第一块起始角度，0 为三点钟方向，顺时针 */
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;
	private boolean usePercentValues = false;
	/**
	 * Index of the selected entry, -1 for none; setData resets it and taps toggle it.
	 */
	private int selected = -1;
	/** 动画进度：X 控制展开的角度，Y 控制半径 */
	private float phaseX = 1f;
	private float phaseY = 1f;

	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused for every slice on each draw.
	 */
	private final RectF outer = new RectF();
	private final RectF inner = new RectF();
	private final Path path = new Path();

	private float downX;
	private float downY;
	private boolean dragged;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		holePaint.setColor(0xFFFFFFFF);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setHoleColorTransparent(boolean transparent) {
		this.holeTransparent = transparent;
		invalidate();
	}

	public void setHoleRadius(float percent) {
		// Clamped to 0–100 because it is used as a percent of the radius.
		this.holeRadius = Math.max(0f, Math.min(100f, percent));
		invalidate();
	}

	public void setDrawHoleEnabled(boolean enabled) {
		this.drawHole = enabled;
		invalidate();
	}

	public void setRotationAngle(float angle) {
		this.rotationAngle = angle;
		invalidate();
	}

	public void setRotationEnabled(boolean enabled) {
		this.rotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean percent) {
		this.usePercentValues = percent;
		invalidate();
	}

	public void setData(PieData data) {
		this.data = data;
		this.selected = -1;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * 从 0 开始展开（X，毫秒）并长大（Y，毫秒）
	 */
	public void animateXY(int durationX, int durationY) {
		ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f);
		ax.setDuration(durationX);
		ax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f);
		ay.setDuration(durationY);
		ay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		// Both phases start at 0 so the first frame draws nothing rather than the full chart; each
		// animator then raises its own phase to 1 on its own duration.
		phaseX = 0f;
		phaseY = 0f;
		ax.start();
		ay.start();
	}

	/**
	 * Leaves room for the selection shift so a moved-out slice stays inside the padded area; a
	 * 300x200 inner area with shift 12 gives 100 - 12 = 88.
	 */
	private float radius() {
		PieDataSet set = data == null ? null : data.getDataSet();
		float shift = set == null ? 0f : set.getSelectionShift();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0f, Math.min(w, h) / 2f - shift);
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws nothing without data or when no entry is positive, which also avoids dividing by a
		// zero total.
		if (data == null || data.getDataSet() == null || data.getTotal() <= 0) {
			return;
		}
		PieDataSet set = data.getDataSet();
		ArrayList<Entry> entries = set.getEntries();
		float total = data.getTotal();
		float cx = centerX();
		float cy = centerY();
		// phaseY scales the radius, and the hole radius follows from it.
		float r = radius() * phaseY;
		float holeR = drawHole ? r * holeRadius / 100f : 0f;
		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			// Negative values count as zero; values 1 and 3 give sweeps of 90 and 270 at phaseX 1,
			// and half of each at phaseX 0.5.
			float sweep = Math.max(0f, entries.get(i).getVal()) / total * 360f * phaseX;
			// The gap is never larger than the sweep, so arc is never negative; half of the gap
			// comes off each side of the slice.
			float space = Math.min(set.getSliceSpace(), sweep);
			if (sweep > 0f) {
				float dx = 0f;
				float dy = 0f;
				if (i == selected) {
					// The slice moves outward along its middle angle by the selection shift.
					// Canvas angles run clockwise from three o'clock with y pointing down, which
					// matches cos and sin here.
					double mid = Math.toRadians(angle + sweep / 2f);
					dx = (float) Math.cos(mid) * set.getSelectionShift();
					dy = (float) Math.sin(mid) * set.getSelectionShift();
				}
				slicePaint.setColor(set.getColor(i));
				outer.set(cx + dx - r, cy + dy - r, cx + dx + r, cy + dy + r);
				inner.set(cx + dx - holeR, cy + dy - holeR, cx + dx + holeR, cy + dy + holeR);
				float start = angle + space / 2f;
				float arc = sweep - space;
				path.reset();
				// A full circle is built from whole ovals, the inner one in the opposite direction
				// so that the winding fill leaves the hole empty.
				if (arc >= 360f) {
					path.addOval(outer, Path.Direction.CW);
					if (holeR > 0f) {
						path.addOval(inner, Path.Direction.CCW);
					}
				} else if (holeR > 0f) {
					// Ring slice: the outer arc runs forward, then the inner arc runs back, and
					// close joins them into a band.
					path.arcTo(outer, start, arc);
					path.arcTo(inner, start + arc, -arc);
					path.close();
				} else {
					// Without a hole the slice is a wedge from the (possibly shifted) centre.
					path.moveTo(cx + dx, cy + dy);
					path.arcTo(outer, start, arc);
					path.close();
				}
				canvas.drawPath(path, slicePaint);
			}
			angle += sweep;
		}
		// Painted over the unshifted centre unless the hole is transparent, in which case the ring
		// paths already leave it empty.
		if (drawHole && !holeTransparent && holeR > 0f) {
			canvas.drawCircle(cx, cy, holeR, holePaint);
		}
		if (legend.getPosition() == Legend.LegendPosition.PIECHART_CENTER) {
			drawCenterLegend(canvas, set, entries, total, cx, cy);
		}
	}

	/** 中间的图例：每块一行，色块 + 标签 + 数值 */
	private void drawCenterLegend(Canvas canvas, PieDataSet set, ArrayList<Entry> entries, float total,
			float cx, float cy) {
		// Box side and row height are fractions of the text size, so the legend scales with
		// textPaint.
		float box = textPaint.getTextSize() * 0.8f;
		float lineH = textPaint.getTextSize() * 1.4f;
		float widest = 0f;
		String[] texts = new String[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			// Percent uses the same clamped value and total as the slice angles, so it matches the
			// slices; a value of 1 with a total of 4 shows "25.0%".
			String value = usePercentValues ? String.format("%.1f%%", Math.max(0f, e.getVal()) / total * 100f)
					: String.valueOf(e.getVal());
			String label = data.getXVal(e.getXIndex());
			// When the entry's xIndex has no label, only the value is shown.
			texts[i] = label.length() > 0 ? label + " " + value : value;
			widest = Math.max(widest, textPaint.measureText(texts[i]));
		}
		// Centres the block of box, half-box gap and widest text on cx, and the stack of rows on
		// cy.
		float left = cx - (box + box / 2f + widest) / 2f;
		float top = cy - lineH * entries.size() / 2f;
		for (int i = 0; i < texts.length; i++) {
			float rowMid = top + lineH * i + lineH / 2f;
			slicePaint.setColor(set.getColor(i));
			canvas.drawRect(left, rowMid - box / 2f, left + box, rowMid + box / 2f, slicePaint);
			// The baseline sits a third of the text size below the row middle so the text looks
			// vertically centred on the box.
			canvas.drawText(texts[i], left + box * 1.5f, rowMid + textPaint.getTextSize() / 3f, textPaint);
		}
	}

	private float touchAngle(float x, float y) {
		// atan2 with y pointing down gives clockwise degrees from three o'clock; the result is
		// brought into 0–360 to match Canvas arc angles.
		float a = (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
		return (a + 360f) % 360f;
	}

	/** 触点所在的块，不在饼上时为 -1 */
	private int sliceAt(float x, float y) {
		if (data == null || data.getDataSet() == null || data.getTotal() <= 0) {
			return -1;
		}
		// The hit area uses the full radius around the unshifted centre, not scaled by phaseY.
		float r = radius();
		float dist = (float) Math.hypot(x - centerX(), y - centerY());
		if (dist > r || (drawHole && dist < r * holeRadius / 100f)) {
			return -1;
		}
		// Angle measured from the first slice's start and brought into 0–360 even when
		// rotationAngle is negative or over 360; a touch at 90 with rotation 270 gives 180.
		float a = ((touchAngle(x, y) - rotationAngle) % 360f + 360f) % 360f;
		ArrayList<Entry> entries = data.getDataSet().getEntries();
		float acc = 0f;
		for (int i = 0; i < entries.size(); i++) {
			// Same sweep formula as onDraw at full phaseX; the first running sum that passes the
			// angle names the slice.
			acc += Math.max(0f, entries.get(i).getVal()) / data.getTotal() * 360f;
			if (a < acc) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragged = false;
			// Consuming DOWN is what lets the view receive the MOVE and UP that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving more than 10 pixels from the down point marks a drag, so the release selects
			// nothing.
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > 10) {
				dragged = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				int i = sliceAt(event.getX(), event.getY());
				// Tapping the selected slice again, or tapping off the pie (-1), leaves nothing
				// selected.
				selected = (i == selected) ? -1 : i;
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
