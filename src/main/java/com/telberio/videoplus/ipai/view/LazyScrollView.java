/*
 * Scroll view that reports each scroll change to a listener as reaching the bottom, the top or
 * neither, measured against its first child.
 */
package com.telberio.videoplus.ipai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到顶部、滚动中、滚动到内容底部时通知监听者的 ScrollView
 */
public class LazyScrollView extends ScrollView {
	private View view;
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* 取得要测量的子视图 */
	public View getView() {
		// The child is cached only here, so onScrollChanged stays silent until getView has been
		// called at least once.
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null || view == null) {
			return;
		}
		// Bottom wins over top, so content shorter than the view reports onBottom even at t = 0;
		// with height 800 and a child of 1000, t = 200 gives 1000 >= 1000 and onBottom.
		if (t + getHeight() >= view.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else if (t == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();
	}
}
