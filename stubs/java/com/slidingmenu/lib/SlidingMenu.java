// Stand-in for SlidingMenu (com.slidingmenu.lib, not served by any registry): only the members this app calls.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu panel. SlidingFragmentActivity adds it as an overlay child of android.R.id.content;
 * it is GONE until showBehind(). Width = parent width - behind offset, aligned left or right by
 * mode. Swipe gestures are not implemented, so the touch mode is only stored.
 */
public class SlidingMenu extends FrameLayout {
	/** Modes (callers pass the raw numbers): 0 left, 1 right, 2 both (shown on the left here). */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private int mMode = LEFT;
	/** Stored only: 0 margin, 1 full screen, 2 none. */
	private int mTouchModeAbove;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		// Keeps taps on the menu from reaching the content below it.
		setClickable(true);
		setBackgroundColor(Color.WHITE);
	}

	/** Replaces the menu view (SlidingFragmentActivity.setBehindContentView). */
	public void setMenu(View menu) {
		removeAllViews();
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Adds the menu as the top child of the activity's content FrameLayout (SlidingFragmentActivity). */
	public void attachTo(ViewGroup content) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		content.addView(this, overlayParams());
	}

	private FrameLayout.LayoutParams overlayParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	public void setMode(int mode) {
		mMode = mode;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			setLayoutParams(overlayParams());
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		// No shadow is drawn.
	}

	public void setShadowDrawable(int resId) {
		// No shadow is drawn.
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		// No fade is drawn.
	}

	/** Opens the menu. */
	public void showBehind() {
		setVisibility(VISIBLE);
	}

	/** Closes the menu. */
	public void showAbove() {
		setVisibility(GONE);
	}
}
