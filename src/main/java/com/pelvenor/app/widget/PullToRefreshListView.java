/*
 * A list whose pull-down header runs on four states: DONE (hidden), PULL (partly shown), RELEASE
 * (pulled past full height) and REFRESHING. Touch moves resize the header through its top padding.
 * Releasing in RELEASE or tapping the header starts a refresh, and onRefreshComplete returns to
 * DONE. startY shows whether a pull is being tracked and is cleared on every release.
 */
package com.pelvenor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenor.app.R;

/**
 * 带下拉刷新头的 ListView。刷新头是 position 0 的不可选中的 header，
 * 所以列表数据从 position 1 开始。下拉过头后松手、或点刷新头，都会调用 onRefresh()，
 * 数据回来后调用 onRefreshComplete() 收起刷新头。
 */
public class PullToRefreshListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	/**
	 * The full height including padding, measured once and used both as the release threshold and
	 * as the shown height while refreshing.
	 */
	private int headerHeight;
	private int headerPaddingTop;
	private int state = DONE;
	/** 开始下拉时手指的 y，-1 表示没有在下拉 */
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerPaddingTop = header.getPaddingTop();
		// Measured before any layout pass so the header can be hidden right away.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderVisibleHeight(0);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state != REFRESHING) {
					startRefresh();
				}
			}
		});
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * 刷新结束，收起刷新头
	 */
	public void onRefreshComplete() {
		state = DONE;
		startY = -1;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		setHeaderVisibleHeight(0);
	}

	private void startRefresh() {
		state = REFRESHING;
		setHeaderVisibleHeight(headerHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/** 用顶部 padding 控制刷新头露出的高度，0 为完全收起 */
	private void setHeaderVisibleHeight(int visible) {
		// With height 100 and an original top padding of 10, visible 0 sets -90 and collapses the
		// header to zero height, while visible 100 restores 10.
		header.setPadding(header.getPaddingLeft(), headerPaddingTop - headerHeight + visible,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	private boolean atTop() {
		// Counts as top when the first row is showing and not scrolled above the list's top
		// padding; an empty list counts too.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking begins only at the top of the list and never during a refresh.
			startY = (state != REFRESHING && atTop()) ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			// A drag that starts mid-list begins tracking once it reaches the top, so scrolling up
			// can turn into a pull.
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// 手指移动一半的距离，拉起来有阻力感
				int pulled = (int) ((ev.getY() - startY) / 2);
				// A 240 px drag gives pulled 120; with a header height of 100 that switches to
				// RELEASE.
				if (pulled > 0) {
					if (state == DONE) {
						// Runs only on the first pulled move, so the list's own gesture is
						// cancelled once.
						cancelListTouch(ev);
					}
					setHeaderVisibleHeight(pulled);
					state = pulled >= headerHeight ? RELEASE : PULL;
					headerText.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					setSelection(0);
					return true;
				} else if (state != DONE) {
					// Dragging back above the start point ends the pull and hides the header.
					state = DONE;
					setHeaderVisibleHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				// Consuming the up event stops the list from treating the release as a tap.
				startRefresh();
				return true;
			} else if (state == PULL) {
				state = DONE;
				setHeaderVisibleHeight(0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉由这里接管：让列表自己的点按、长按、滚动作废 */
	private void cancelListTouch(MotionEvent ev) {
		// A copy is sent through the base handler as CANCEL and then recycled, so the caller's
		// event is left unchanged.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
