/*
 * Draws one dot per pager page in a centered row, filling the dot of the current page. Nothing is
 * drawn until setViewPager is called, nor while the pager has no adapter or has zero pages. The
 * listener and observer registered there only call invalidate, so onDraw reads the page count and
 * the current item afresh on every draw.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：ViewPager 每页一个圆点，当前页实心，其余为半透明，水平居中绘制。
 * 页数在绘制时从适配器读取，适配器数据变化或翻页时重绘。
 */
public class CirclePageIndicator extends View {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private ViewPager mViewPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in dp: at density 2.0 the radius is 8px and the gap is 20px.
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 10 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x88FFFFFF);
		mPaintCurrent.setStyle(Paint.Style.FILL);
		mPaintCurrent.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		// The observer goes on the adapter that is present at the time of this call.
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					invalidate();
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时高度为圆点直径加上下内边距
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		// Width takes the size the parent offers; height is the dot diameter plus padding, limited
		// by an AT_MOST spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		int current = mViewPager.getCurrentItem();
		float step = 2 * mRadius + mSpacing;
		// Example: 3 pages at density 2.0 give a step of 36 and a total width of 3*16+2*20 = 88; a
		// 200px view without padding starts at 56, so the centres fall at 64, 100 and 136.
		float totalWidth = count * 2 * mRadius + (count - 1) * mSpacing;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + mRadius + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == current ? mPaintCurrent : mPaintPage);
		}
	}
}
