// Stand-in for the kankan wheel widget (not served by any registry): only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows the current item in the middle with its neighbours above and below (the adapter's item
 * views, drawn one under the other). A vertical drag or fling moves the items; when the movement
 * ends the wheel settles on the nearest item and tells the stop listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_MS = 200;
	private static final int FRAME_MS = 16;

	private WheelViewAdapter mAdapter;
	private int mCurrent;
	private boolean mCyclic;
	/** Pixels the items are moved down from the resting place of mCurrent, within +-itemHeight/2. */
	private int mOffset;
	private int mItemHeight;
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	private final List<OnWheelStopListener> mStopListeners = new ArrayList<OnWheelStopListener>();

	private final Scroller mScroller;
	private final Handler mHandler = new Handler();
	private final int mMinFling;
	private VelocityTracker mVelocity;
	private float mLastTouchY;
	private int mLastScrollY;
	/** A fling or settle is running. */
	private boolean mScrolling;
	/** The running scroll ends on an item (settle or animated setCurrentItem), not a fling. */
	private boolean mSettling;
	private final Paint mLinePaint = new Paint();

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	/** Sets the items; the current item is kept when the new adapter has it, else the last one. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mAdapter = viewAdapter;
		mItemViews.clear();
		mItemHeight = 0;
		int count = count();
		if (mCurrent >= count) {
			mCurrent = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item (clamped, or wrapped when cyclic). Animated, the wheel scrolls there and
	 * tells the stop listeners when it arrives; otherwise it jumps and tells them at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = count();
		if (count == 0) {
			return;
		}
		index = mCyclic ? wrap(index) : Math.max(0, Math.min(count - 1, index));
		stopScrolling();
		mOffset = 0;
		int height = itemHeight();
		if (!animated || height == 0) {
			mCurrent = index;
			invalidate();
			notifyStop();
			return;
		}
		int delta = index - mCurrent;
		if (mCyclic && Math.abs(delta) > count / 2) {
			delta += delta > 0 ? -count : count;
		}
		startScroll(true);
		mScroller.startScroll(0, 0, 0, -delta * height, 400);
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void addStopListener(OnWheelStopListener listener) {
		mStopListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int wrap(int index) {
		int count = count();
		return ((index % count) + count) % count;
	}

	/** The adapter index shown at position current+k, or -1 when there is none. */
	private int indexAt(int position) {
		int count = count();
		if (count == 0) return -1;
		if (mCyclic) return wrap(position);
		return position >= 0 && position < count ? position : -1;
	}

	/** The item view, measured to the wheel's width. */
	private View itemView(int index) {
		View view = mItemViews.get(index);
		if (view == null) {
			view = mAdapter.getItem(index, null, null);
			mItemViews.put(index, view);
		}
		int width = getWidth();
		if (view.getMeasuredWidth() != width || view.isLayoutRequested()) {
			view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return view;
	}

	private int itemHeight() {
		if (mItemHeight == 0 && count() > 0) {
			mItemHeight = itemView(0).getMeasuredHeight();
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight();
		if (height == 0) {
			height = (int) (40 * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = itemHeight();
		if (height == 0) {
			return;
		}
		int centerTop = (getHeight() - height) / 2;
		int around = getHeight() / (2 * height) + 2;
		for (int k = -around; k <= around; k++) {
			int index = indexAt(mCurrent + k);
			if (index < 0) continue;
			canvas.save();
			canvas.translate(0, centerTop + k * height + mOffset);
			itemView(index).draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0 || itemHeight() == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				stopScrolling();
				mLastTouchY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dy = (int) (event.getY() - mLastTouchY);
				if (dy != 0) {
					moveBy(dy);
					mLastTouchY += dy;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocity.computeCurrentVelocity(1000);
				int velocity = (int) mVelocity.getYVelocity();
				mVelocity.recycle();
				mVelocity = null;
				if (Math.abs(velocity) > mMinFling) {
					startScroll(false);
					mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				} else {
					settle();
				}
				break;
		}
		return true;
	}

	/**
	 * Moves the items down by dy pixels, changing the current item each time a neighbour gets
	 * nearer the middle. Returns true when a non-cyclic wheel hit its first or last item.
	 */
	private boolean moveBy(int dy) {
		int height = itemHeight();
		int last = count() - 1;
		mOffset += dy;
		while (mOffset > height / 2) {
			if (!mCyclic && mCurrent == 0) break;
			mCurrent = indexAt(mCurrent - 1);
			mOffset -= height;
		}
		while (mOffset < -height / 2) {
			if (!mCyclic && mCurrent == last) break;
			mCurrent = indexAt(mCurrent + 1);
			mOffset += height;
		}
		if (!mCyclic && ((mCurrent == 0 && mOffset > 0) || (mCurrent == last && mOffset < 0))) {
			mOffset = 0;
			return true;
		}
		return false;
	}

	private void startScroll(boolean settling) {
		mScrolling = true;
		mSettling = settling;
		mLastScrollY = 0;
		mHandler.removeCallbacks(mStep);
		mHandler.postDelayed(mStep, FRAME_MS);
	}

	/** Scrolls the rest of the way onto the nearest item, then tells the stop listeners. */
	private void settle() {
		if (mOffset == 0) {
			mScrolling = false;
			invalidate();
			notifyStop();
			return;
		}
		startScroll(true);
		mScroller.startScroll(0, 0, 0, -mOffset, SETTLE_MS);
	}

	private void step() {
		if (!mScrolling) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			boolean atEnd = moveBy(y - mLastScrollY);
			mLastScrollY = y;
			if (atEnd && !mSettling) {
				mScroller.forceFinished(true);
			}
		}
		invalidate();
		if (!mScroller.isFinished()) {
			mHandler.postDelayed(mStep, FRAME_MS);
		} else if (mSettling) {
			mScrolling = false;
			notifyStop();
		} else {
			settle();
		}
	}

	private void stopScrolling() {
		mScroller.forceFinished(true);
		mHandler.removeCallbacks(mStep);
		mScrolling = false;
	}

	private void notifyStop() {
		View center = count() > 0 ? itemView(mCurrent) : null;
		for (OnWheelStopListener listener : new ArrayList<OnWheelStopListener>(mStopListeners)) {
			listener.onStoped(this, mCurrent, center);
		}
	}
}
