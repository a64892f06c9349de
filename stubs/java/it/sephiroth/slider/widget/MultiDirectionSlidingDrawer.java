// Stand-in for MultiDirectionSlidingDrawer (it.sephiroth.slider, not served by any registry): only the members this app calls.
package it.sephiroth.slider.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * A drawer with two children: a handle bar and a content panel. Closed, the content is GONE and
 * the handle sits at the closed edge, so everything else under the drawer stays visible and
 * touchable. Open, handle and content fill the drawer. A tap on the handle toggles, except on the
 * handle children listed with setTouchableIds, which keep their own clicks.
 *
 * XML attributes, looked up by name in the app package (declare-styleable
 * MultiDirectionSlidingDrawer): handle and content (child ids, required), direction (enum
 * rightToLeft=0, bottomToTop=1, leftToRight=2, topToBottom=3, default bottomToTop),
 * animateOnClick and allowSingleTap (boolean, default true), topOffset (gap left at the far edge
 * when open) and bottomOffset (distance of the closed handle from its edge), both dimensions;
 * startOpened (boolean, default false) starts the drawer open, without calling the listener.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	private static final int RIGHT_TO_LEFT = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int TOP_TO_BOTTOM = 3;
	private static final String[] ATTR_NAMES = { "handle", "content", "direction", "animateOnClick",
			"allowSingleTap", "topOffset", "bottomOffset", "startOpened" };

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private int mHandleId;
	private int mContentId;
	private int mDirection = BOTTOM_TO_TOP;
	private boolean mAnimateOnClick = true;
	private boolean mAllowSingleTap = true;
	private int mTopOffset;
	private int mBottomOffset;

	private View mHandle;
	private View mContent;
	private int[] mTouchableIds = new int[0];
	private OnDrawerOpenListener mOpenListener;
	private OnDrawerCloseListener mCloseListener;

	private boolean mOpened;
	/** 0 = closed position, 1 = open position. */
	private float mProgress;
	private ValueAnimator mAnimator;
	/** Pixels from the open to the closed place of the handle, along the drawer's axis. */
	private int mTravel;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mTapCandidate;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		readAttributes(context, attrs);
	}

	/**
	 * Reads the attributes without the app's R class. obtainStyledAttributes returns values in the
	 * order of the sorted id array, so ids are sorted and each index mapped back to its name.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		int[] ids = new int[ATTR_NAMES.length];
		int n = 0;
		for (String name : ATTR_NAMES) {
			int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
			if (id != 0) {
				ids[n++] = id;
			}
		}
		ids = Arrays.copyOf(ids, n);
		Arrays.sort(ids);
		TypedArray a = context.obtainStyledAttributes(attrs, ids);
		for (int i = 0; i < n; i++) {
			String name = context.getResources().getResourceEntryName(ids[i]);
			if ("handle".equals(name)) {
				mHandleId = a.getResourceId(i, 0);
			} else if ("content".equals(name)) {
				mContentId = a.getResourceId(i, 0);
			} else if ("direction".equals(name)) {
				mDirection = a.getInt(i, BOTTOM_TO_TOP);
			} else if ("animateOnClick".equals(name)) {
				mAnimateOnClick = a.getBoolean(i, true);
			} else if ("allowSingleTap".equals(name)) {
				mAllowSingleTap = a.getBoolean(i, true);
			} else if ("topOffset".equals(name)) {
				mTopOffset = a.getDimensionPixelSize(i, 0);
			} else if ("bottomOffset".equals(name)) {
				mBottomOffset = a.getDimensionPixelSize(i, 0);
			} else if ("startOpened".equals(name)) {
				mOpened = a.getBoolean(i, false);
				mProgress = mOpened ? 1f : 0f;
			}
		}
		a.recycle();
		if (mHandleId == 0 || mContentId == 0) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer needs the handle and content attributes");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer: handle or content child not found");
		}
		mContent.setVisibility(mOpened ? VISIBLE : GONE);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mCloseListener = onDrawerCloseListener;
	}

	/** Ids of handle children that get their own clicks instead of toggling the drawer. */
	public void setTouchableIds(int[] ids) {
		mTouchableIds = ids;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open() {
		moveTo(true, false);
	}

	public void close() {
		moveTo(false, false);
	}

	public void animateOpen() {
		moveTo(true, true);
	}

	public void animateClose() {
		moveTo(false, true);
	}

	public void toggle() {
		moveTo(!mOpened, false);
	}

	/** Opens or closes, sliding or at once, and tells the listener when done. */
	private void moveTo(final boolean open, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mOpened = open;
		mContent.setVisibility(VISIBLE);
		if (!animate) {
			finishMove();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mProgress, open ? 1f : 0f);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				applyProgress();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					mAnimator = null;
					finishMove();
				}
			}
		});
		mAnimator.start();
	}

	private void finishMove() {
		mProgress = mOpened ? 1f : 0f;
		mContent.setVisibility(mOpened ? VISIBLE : GONE);
		applyProgress();
		if (mOpened) {
			if (mOpenListener != null) mOpenListener.onDrawerOpened();
		} else {
			if (mCloseListener != null) mCloseListener.onDrawerClosed();
		}
	}

	private boolean isVertical() {
		return mDirection == BOTTOM_TO_TOP || mDirection == TOP_TO_BOTTOM;
	}

	/** Moves handle and content from their open places toward the closed edge. */
	private void applyProgress() {
		float shift = (1f - mProgress) * mTravel;
		if (isVertical()) {
			mHandle.setTranslationY(shift);
			mContent.setTranslationY(shift);
		} else {
			mHandle.setTranslationX(shift);
			mContent.setTranslationX(shift);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (isVertical()) {
			mHandle.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int rest = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rest, MeasureSpec.EXACTLY));
		} else {
			mHandle.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int rest = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(rest, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	/** Lays both children out in their open places; applyProgress shifts them when closed. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int hw = mHandle.getMeasuredWidth();
		int hh = mHandle.getMeasuredHeight();
		int cw = mContent.getMeasuredWidth();
		int ch = mContent.getMeasuredHeight();
		switch (mDirection) {
			case TOP_TO_BOTTOM: // content above the handle; closed handle at the top
				mContent.layout(0, 0, cw, ch);
				mHandle.layout(0, ch, hw, ch + hh);
				mTravel = mBottomOffset - ch;
				break;
			case LEFT_TO_RIGHT: // content left of the handle; closed handle at the left
				mContent.layout(0, 0, cw, ch);
				mHandle.layout(cw, 0, cw + hw, hh);
				mTravel = mBottomOffset - cw;
				break;
			case RIGHT_TO_LEFT: // handle left of the content; closed handle at the right
				mHandle.layout(mTopOffset, 0, mTopOffset + hw, hh);
				mContent.layout(mTopOffset + hw, 0, width, ch);
				mTravel = width - hw - mBottomOffset - mTopOffset;
				break;
			default: // BOTTOM_TO_TOP: handle above the content; closed handle at the bottom
				mHandle.layout(0, mTopOffset, hw, mTopOffset + hh);
				mContent.layout(0, mTopOffset + hh, cw, height);
				mTravel = height - hh - mBottomOffset - mTopOffset;
				break;
		}
		applyProgress();
	}

	/** Takes touches that start on the handle but not on one of the touchable children. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && onHandle(ev) && !onTouchableChild(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!onHandle(event) || onTouchableChild(event)) {
					return false;
				}
				mDownX = event.getX();
				mDownY = event.getY();
				mTapCandidate = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
					mTapCandidate = false;
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mTapCandidate && mAllowSingleTap) {
					moveTo(!mOpened, mAnimateOnClick);
				}
				mTapCandidate = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mTapCandidate = false;
				return true;
		}
		return false;
	}

	private boolean onHandle(MotionEvent ev) {
		return mHandle.getVisibility() == VISIBLE && contains(mHandle, ev);
	}

	private boolean onTouchableChild(MotionEvent ev) {
		for (int id : mTouchableIds) {
			View child = mHandle.findViewById(id);
			if (child != null && child.isShown() && contains(child, ev)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the event point (in this drawer's coordinates) lies on the view as drawn. */
	private boolean contains(View view, MotionEvent ev) {
		int[] mine = new int[2];
		int[] its = new int[2];
		getLocationOnScreen(mine);
		view.getLocationOnScreen(its);
		float x = ev.getX() + mine[0] - its[0];
		float y = ev.getY() + mine[1] - its[1];
		return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
	}
}
