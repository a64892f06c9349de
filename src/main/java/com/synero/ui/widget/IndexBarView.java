/*
 * Draws a vertical column of section keys and turns touches on it into list-jump requests. setData
 * must be called before a touch lands on the bar, because filterListItem reads the key list, the
 * key-to-position map and the filter callback that setData stores. onDraw and filterListItem both
 * split the height, minus the top and bottom margins, into equal bands with one band per key, so a
 * touched y maps back to the key drawn there. onTouchEvent starts indexing on a down inside the
 * bar and keeps reporting while moves stay inside. It clears the current section when the touch
 * leaves the bar or lifts.
 */
package com.synero.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.synero.ui.R;
import com.synero.ui.callback.IIndexBarFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexBarView extends View {
	public static final int NO_MATCH_INDEX = -1;
	
	/**
	 * True from a down inside the bar until the matching up; moves are ignored while it is false.
	 */
	boolean mIsIndexing = false;
	IIndexBarFilter mIndexBarFilter;
	
	int mCurrentSectionPosition = NO_MATCH_INDEX;
	
	ArrayList<String> mKeyListItems;
	
	Paint mIndexPaint;
	/**
	 * Maps each key to its list position; keys missing from it are reported as position -1.
	 */
	private HashMap<String,Integer> alphaIndexer = new HashMap<String,Integer>();
	float mIndexbarMargin;
	private int mIndexPaintColor = -1;
	private float mIndexPaintTextSize = -1;
	
	float mSideIndexY;
	
	Context mContext;

	public IndexBarView(Context context) {
		this(context, null);
		mContext = context;
	}
	
	public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Text size, margin and color each fall back to a library resource when the attribute is
		// unset.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndexBarView, defStyle, 0);
		mIndexPaintTextSize = a.getDimensionPixelSize(R.styleable.IndexBarView_bar_text_size, mContext.getResources().getDimensionPixelSize(R.dimen.index_bar_view_text_size));
		mIndexbarMargin = a.getDimensionPixelSize(R.styleable.IndexBarView_bar_margin, mContext.getResources().getDimensionPixelSize(R.dimen.index_bar_view_margin));
		mIndexPaintColor =  a.getColor(R.styleable.IndexBarView_bar_text_color, mContext.getResources().getColor(R.color.color_black));

		mIndexPaint = new Paint();
		mIndexPaint.setColor(mIndexPaintColor);
		mIndexPaint.setAntiAlias(true);
		mIndexPaint.setTextSize(mIndexPaintTextSize);
		a.recycle();
	}
	
	public IndexBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}
	
	public void setData(IIndexBarFilter indexBarFilter, ArrayList<String> keyListItems, HashMap<String,Integer> mAlphaIndexer) {
		mKeyListItems = keyListItems;
		alphaIndexer = mAlphaIndexer;
		mIndexBarFilter = indexBarFilter;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws nothing unless there are at least two keys.
		if(null != mKeyListItems && mKeyListItems.size() > 1) {
			// Example: a 220 px tall view with 10 px margins and 10 keys gives (220 - 20) / 10 =
			// 20 px per band.
			float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / mKeyListItems.size();
			// Centers each glyph's ascent-to-descent height vertically within its band, while the
			// left offset below centers it horizontally.
			float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
				for (int i = 0; i < mKeyListItems.size(); i++) {
					float paddingLeft = (getMeasuredWidth() - mIndexPaint.measureText(getSectionText(i))) / 2;
					canvas.drawText(getSectionText(i), paddingLeft,
							mIndexbarMargin + (i * sectionHeight) + paddingTop
									+ mIndexPaint.descent(), mIndexPaint);
				}
		}
		super.onDraw(canvas);
	}
	
	public String getSectionText(int position) {
		return mKeyListItems.get(position);
	}
	
	/**
	 * Accepts any point with non-negative x and y no greater than the measured height.
	 */
	boolean contains(float x, float y) {
		if (x >= 0 && y >= 0 && y <= getMeasuredHeight())
			return true;
		return false;
	}
	
	void filterListItem(float y) {
		mSideIndexY = y;
		// Uses the same section height as onDraw. With the numbers above, y = 75 gives (75 -
		// 10) / 20 = section 3.
		mCurrentSectionPosition = (int) ((mSideIndexY - mIndexbarMargin) / ((getMeasuredHeight() - 2 * mIndexbarMargin) / mKeyListItems.size()));
		// The cast truncates toward zero, so y = 5 gives -0.25 and still selects section 0, while
		// a y past the last band gives an index this check rejects.
		if (-1 < mCurrentSectionPosition && mKeyListItems.size() > mCurrentSectionPosition) {
			Integer positionInList = alphaIndexer.get(mKeyListItems.get(mCurrentSectionPosition));
			if(null == positionInList) {
				positionInList = -1;
			}
			String previewText = mKeyListItems.get(mCurrentSectionPosition);
			Log.e("previewText--", previewText);
			mIndexBarFilter.filterList(mSideIndexY, positionInList, previewText);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (contains(event.getX(), event.getY())) {
				mIsIndexing = true;
				filterListItem(event.getY());
				return true;
			}
			// A down outside the bar is not consumed and leaves indexing off.
			mCurrentSectionPosition = NO_MATCH_INDEX;
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing) {
				if (contains(event.getX(), event.getY())) {
					filterListItem(event.getY());
					return true;
				}
				mCurrentSectionPosition = NO_MATCH_INDEX;
				return false;
			}
			break;

		// The up still falls through to return false, so it is not consumed.
		case MotionEvent.ACTION_UP:
			if (mIsIndexing) {
				mIsIndexing = false;
				mCurrentSectionPosition = NO_MATCH_INDEX;
			}
			break;
		}

		return false;
	}
	
	public float getBarMargin() {
		return mIndexbarMargin;
	}
	
}
