/*
 * Paged grid AdapterView: setAdapter creates one child for every adapter item at once and lays
 * them out mRows by mCols per page, with pages placed side by side one view width apart.
 * Horizontal drags scroll between pages, and a press and release without horizontal movement past
 * the touch slop is reported as an item click. A drag ends by snapping to a page with the
 * Scroller. computeScroll drives that animation and commits mNextScreen to mCurrentScreen when it
 * ends. An optional GridViewFlow indicator is told the page on each drag step and each snap.
 */
package com.synero.ui.gridview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

import net.synero.common.androidutils.LogUtils;

/**
 * An AdapterView which shows n*m grid views like widgets in Iphone or other Phone News viewer.
 */
public class HGridView extends AdapterView<ListAdapter> {

    /**
     * Receives call backs when a new HGridView has snapped to a "screen".
     */
    public interface GridViewSwitchListener {

        void onSwitched(int position);

    }

    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * A finger is down on an item that may become a click.
     */
    private static final int TOUCH_STATE_DOWN = 2;

    /**
     * Compared with velocity in pixels per second, since computeCurrentVelocity is called with
     * 1000.
     */
    private static final int SNAP_VELOCITY = 1000;

    private static final int INVALID_SCREEN = -1;

    private int mTouchSlop;

    private int mMaximumVelocity;

    private int mLastOrientation = -1;

    private LinkedList<View> mLoadedViews;

    private int mCurrentBufferIndex;

    /**
     * Set only through setSelection, and passed back to it after an orientation change.
     */
    private int mCurrentAdapterIndex;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    private int mTouchState = TOUCH_STATE_REST;

    private float mLastMotionX;

    private GridViewFlow mFlow;

    private Adapter mAdapter;

    private int mCount = 0;

    /**
     * mPage is computed from mRows and mCols in setAdapter, so they must be set before the
     * adapter.
     */
    public int mRows = 5;

    public int mCols = 3;

    //gridview横向展示屏数
    private int mPage = 0;

    /**
     * The page shown once the last snap has finished; findView and fling decisions use it.
     */
    private int mCurrentScreen;

    /**
     * Target page of a running snap, or INVALID_SCREEN when no snap is pending.
     */
    private int mNextScreen = INVALID_SCREEN;

    //当前点击的item
    private int mCurClickItem = -1;

    public HGridView(Context context) {
        super(context);
        init();
    }

    public HGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set the indicator that will receive notifications every time the HGridView
     * scrolls.
     *
     * @param flow the flow indicator
     */
    public void setFlowIndicator(GridViewFlow flow) {
        mFlow = flow;
        if (mFlow != null) {
            // The indicator reads the page count here, so calling this after setAdapter gives it a
            // non-zero count.
            mFlow.setHGridView(this);
        }
    }

    private void init() {
        mLoadedViews = new LinkedList<View>();
        mScroller = new Scroller(getContext());

        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        // Slop and maximum fling velocity are scaled for screen density.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != mLastOrientation) {
            mLastOrientation = newConfig.orientation;

            // The HGridView gets re-layed out only after we return and we are
            // not allowed to modify the views, so wait for the next global
            // layout to restore the selection.
            getViewTreeObserver().addOnGlobalLayoutListener(
                    orientationChangeListener);

        }
    }

    /**
     * Removes itself so it runs once per orientation change, then scrolls to the current page at
     * the new width.
     */
    private ViewTreeObserver.OnGlobalLayoutListener orientationChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
            setSelection(mCurrentAdapterIndex);
            scrollTo(mCurrentScreen * getWidth(), 0);
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return (ListAdapter) mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // The adapter must not be null, since its count is read straight away.
        mCount = mAdapter.getCount();
        this.removeAllViewsInLayout();
        requestLayout();
        invalidate();
        // For example, 16 items in a 5x3 grid give ceil(16 / 15) = 2 pages.
        mPage = (int) Math.ceil(mCount * 1.0 / (mRows * mCols));
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        // Keeps the current page inside the new range; with zero pages the inner min gives -1,
        // which max raises to 0.
        mCurrentScreen = Math.max(0, Math.min(mCurrentScreen, mPage - 1));
        scrollTo(mCurrentScreen * getWidth(), 0);
        // An empty adapter leaves no children and no pages.
        if (mCount == 0) return;
        for (int i = 0; i < mCount; i++) {
            // Every item becomes a child at once with no view to reuse, so child index equals
            // adapter position throughout this class.
            makeAndAddView(i, true, null);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Returns the number of pages in the last Adapter set to this HGridView.
     *
     * @return the number of pages
     */
    public int getViewsCount() {
        return mPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d("HGridView", "onMeasure()");
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Both dimensions must be exact because cell sizes are derived from them; the layout
        // editor is exempt.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                && !isInEditMode()) {
            throw new IllegalStateException(
                    "ViewFlow can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && !isInEditMode()) {
            throw new IllegalStateException(
                    "ViewFlow can only be used in EXACTLY mode.");
        }

        // Usable height excludes only the top padding.
        int autoHeight = getMeasuredHeight() - getPaddingTop();

        // For example, width 720 with 3 columns gives 240 px cells, and height 1000 with 5 rows
        // gives 200 px cells.
        int cellWidth = (int) (width * 1.0 / mCols);
        int cellHeight = (int) (autoHeight * 1.0 / mRows);

        final int count = mCount;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Any LayoutParams type is accepted; setupChild supplies AbsListView.LayoutParams
            // when a child has none.
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                child.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0));
            }
            int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight,
                    MeasureSpec.EXACTLY);
            child.measure(
                    MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.d("HGridView", "onLayout()");
        final int count = mCount;
        int pad = 0;
        int width = getMeasuredWidth();
        int rW = 0;
        int cW = 0;
        int cH = 0;
        int rH = 0;

        rW = width;
        pad = getPaddingTop();
        rH = getMeasuredHeight() - pad;

        // The cell sizes match onMeasure so each child is placed in the box it was measured for.
        cW = (int) (width * 1.0 / mCols);
        cH = (int) (rH * 1.0 / mRows);
        int sc = 0;
        int ri = 0;
        int ci = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Page sc shifts a child right by whole view widths, e.g. in a 5x3 grid index 15 wraps
            // to page 1, row 0, column 0, so l equals the view width.
            l = rW * sc + cW * ci;
            t = pad + cH * ri;
            r = l + cW;
            b = t + cH;
            child.layout(l, t, r, b);

            if (ci == mCols - 1) {
                ri++;
                ci = 0;
            } else {
                ci++;
            }
            // A filled page resets row and column and moves to the next page.
            if (ri == mRows) {
                sc++;
                ri = ci = 0;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without pages, touches are not consumed and pass on.
        if (mPage == 0) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // findView returns an adapter position, which equals the child index, so it can be
                // pressed directly; a press during a running scroll is ignored.
                final int curClick = findView((int) x, (int) y);
                if (curClick >= 0) {
                    if (mScroller.isFinished()) {
                        mCurClickItem = curClick;
                        mTouchState = TOUCH_STATE_DOWN;
                        View child = getChildAt(mCurClickItem);
                        child.setPressed(true);
                    }
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastMotionX moves only while scrolling, so the slop is measured from the down
                // point until a drag starts.
                int deltaX = (int) Math.abs(mLastMotionX - x);
                boolean xMoved = deltaX > mTouchSlop;

                if (xMoved) {
                    // Scroll if the user moved far enough along the X axis
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Scroll to follow the motion event
                    final int deltaX2 = (int) (mLastMotionX - x);
                    mLastMotionX = x;

                    final int scrollX = getScrollX();
                    // Moving the finger right gives a negative delta, which scrolls left but never
                    // past 0.
                    if (deltaX2 < 0) {
                        if (scrollX > 0) {
                            scrollBy(Math.max(-scrollX, deltaX2), 0);
                        }
                    } else if (deltaX2 > 0) {
                        // The scroll limit is the last page's offset, e.g. 2 pages at width 720
                        // allow scrollX up to 720.
                        final int availableToScroll = getPage() * getWidth() - scrollX
                                - getWidth();
                        if (availableToScroll > 0) {
                            scrollBy(Math.min(availableToScroll, deltaX2), 0);
                        }
                    }

                    if (mFlow != null) {
                        // Reports the page nearest the view centre, e.g. scrollX 400 at width 720
                        // gives (400 + 360) / 720 = 1.
                        int currentScreen = (getScrollX() + getWidth() / 2) / getWidth();
                        mFlow.onSwitched(currentScreen);
                    }
                    // Once a drag starts, no item stays highlighted.
                    resetItemState();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    // Positive velocity means the finger moved right, so a fast swing goes back
                    // one page; a slow one snaps to the nearest page.
                    if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                        // Fling hard enough to move left
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY
                            && mCurrentScreen < (getPage() - 1)) {
                        // Fling hard enough to move right
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        snapToDestination();
                    }

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }

                } else if (mTouchState == TOUCH_STATE_DOWN) {
                    // The child index also serves as the position and id passed to the click
                    // listener.
                    final int index = mCurClickItem;
                    final View child = getChildAt(index);
                    if (child != null && mScroller.isFinished()) {
                        performItemClick(child, index, index);
                        child.setPressed(false);
                    }
                }
                // Every release, whether drag or click, returns the state to rest.
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still snaps to the nearest page so the view never rests between
                // pages.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapToDestination();
                }
                resetItemState();
                mTouchState = TOUCH_STATE_REST;
        }
        return true;
    }

    /**
     * Moves the HGridView to the snap destination. The snap destination is
     * selected by finding to which screen the current scroll is the closest
     * to.
     */
    private void snapToDestination() {
        // For example, at width 720 scrollX 300 snaps to page (300 + 360) / 720 = 0, and scrollX
        // 400 snaps to page 1.
        final int screenWidth = getWidth();

        int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    private void snapToScreen(int whichScreen) {
        // A snap requested while an animation runs is dropped, so the running animation decides
        // the page.
        if (!mScroller.isFinished())
            return;

        // The target is clamped to the valid pages.
        whichScreen = Math.max(0, Math.min(whichScreen, getPage() - 1));
        mNextScreen = whichScreen;

        int newX = whichScreen * getWidth();
        int delta = newX - getScrollX();
        // The duration is twice the distance in milliseconds, e.g. 360 px takes 720 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        resetItemState();
        if (mFlow != null) {
            // The indicator gets the target page at once, before the animation ends.
            mFlow.onSwitched(mNextScreen);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mPage == 0) {
            return false;
        }

        boolean intercept = false;

        final int action = ev.getAction();
        // Once a gesture is under way, each further move is intercepted without rechecking.
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                postInvalidate();
                mLastMotionX = x;

                // A down during a running scroll is intercepted straight away so the user can
                // catch the moving page.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:

                int xDiff = (int) Math.abs(mLastMotionX - x);
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                postInvalidate();
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        // This view takes the events only when it is scrolling, leaving plain taps to the
        // children.
        intercept = mTouchState != TOUCH_STATE_REST;
        return intercept;
    }

    @Override
    public void computeScroll() {

        // True while the Scroller is still animating; each frame scrolls to its position and
        // schedules another frame.
        if (mScroller.computeScrollOffset()) {

            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }

            // Keep on drawing until the animation has finished.
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // The scroll has finished, update the current screen marker
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, getPage() - 1));
            mNextScreen = INVALID_SCREEN;
        }
    }

    @Override
    public View getSelectedView() {
        return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
    }

    @Override
    public void setSelection(int position) {
        // Only stores the position; the orientation listener passes it back here.
        mCurrentAdapterIndex = position;
    }

    private View makeAndAddView(int position, boolean addToEnd,
                                View convertView) {
        View view = mAdapter.getView(position, convertView, this);
        return setupChild(view, addToEnd, convertView != null);
    }

    private View setupChild(View child, boolean addToEnd, boolean recycle) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }

        // -1 appends the child and 0 puts it first.
        final int index = addToEnd ? -1 : 0;
        // Attaching without a layout request is fine here because setAdapter requests layout after
        // adding all children.
        attachViewToParent(child, index, p);

        return child;
    }

    private void resetItemState() {
        // Children match adapter items one to one, so mCount covers every child.
        int count = mCount;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.setPressed(false);
        }
    }

    /**
     * Only the first page's cells are hit-tested: touch coordinates are in view space, which
     * matches the first page's layout, so the cell found is mapped to the current page by adding
     * mCurrentScreen times the cells per page. For example, in a 5x3 grid on page 1, cell 2 gives
     * 17; a position beyond mCount, an empty cell on the last page, gives -1.
     */
    private int findView(int x, int y) {
        Rect frame = new Rect();
        int count = mCols * mRows;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    int index = mCurrentScreen * count + i;
                    return (index >= mCount) ? -1 : index;
                }
            }
        }
        return -1;
    }

    /**
     * Number of pages, computed in setAdapter; the touch code uses it to bound scrolling and
     * snapping.
     */
    public int getPage() {
        return mPage;
    }
}
