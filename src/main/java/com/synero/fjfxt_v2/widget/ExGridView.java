/*
 * A GridView that measures at the height of all its rows instead of scrolling, because onMeasure
 * replaces the height spec with AT_MOST and the largest size a MeasureSpec can hold.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可展开的GridView
 */
public class ExGridView extends GridView {

	public ExGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
