// Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders, not served by any registry): only the members this app calls.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose header row (row -1) and left column (column -1) stay in place while the body
 * scrolls by dragging. Every cell is built once from the adapter at setAdapter; cell sizes come
 * from the adapter's getWidth/getHeight. setRowFoucs colours the cells of the touched body row.
 */
public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter mAdapter;
    /** row and column of each child, in child order. */
    private final List<int[]> mCells = new ArrayList<int[]>();
    private int mScrollX;
    private int mScrollY;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;
    private int mSelectedColorRes;
    private int mNormalColorRes;

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        mAdapter = adapter;
        mScrollX = 0;
        mScrollY = 0;
        removeAllViews();
        mCells.clear();
        int rows = adapter.getRowCount();
        int cols = adapter.getColumnCount();
        // body first, then header row, fixed column and corner, so the fixed parts draw on top
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                addCell(r, c);
            }
        }
        for (int c = 0; c < cols; c++) {
            addCell(-1, c);
        }
        for (int r = 0; r < rows; r++) {
            addCell(r, -1);
        }
        addCell(-1, -1);
        requestLayout();
    }

    private void addCell(int row, int col) {
        View v = mAdapter.getView(row, col, null, this);
        mCells.add(new int[]{row, col});
        addView(v, new LayoutParams(mAdapter.getWidth(col), mAdapter.getHeight(row)));
    }

    /** Colours of the touched body row and of the other body rows (colour resource ids). */
    public void setRowFoucs(int selectedColorRes, int normalColorRes) {
        mSelectedColorRes = selectedColorRes;
        mNormalColorRes = normalColorRes;
    }

    private int offset(int index, boolean column) {
        int pos = 0;
        for (int i = -1; i < index; i++) {
            pos += column ? mAdapter.getWidth(i) : mAdapter.getHeight(i);
        }
        return pos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, MeasureSpec.EXACTLY));
        }
        int w = mAdapter == null ? 0 : offset(mAdapter.getColumnCount(), true);
        int h = mAdapter == null ? 0 : offset(mAdapter.getRowCount(), false);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int[] cell = mCells.get(i);
            int x = offset(cell[1], true) - (cell[1] < 0 ? 0 : mScrollX);
            int y = offset(cell[0], false) - (cell[0] < 0 ? 0 : mScrollY);
            View v = getChildAt(i);
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                focusRowAt(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int maxX = Math.max(0, offset(mAdapter.getColumnCount(), true) - getWidth());
            int maxY = Math.max(0, offset(mAdapter.getRowCount(), false) - getHeight());
            mScrollX = Math.max(0, Math.min(maxX, mScrollX + (int) (mLastX - ev.getX())));
            mScrollY = Math.max(0, Math.min(maxY, mScrollY + (int) (mLastY - ev.getY())));
            mLastX = ev.getX();
            mLastY = ev.getY();
            requestLayout();
        }
        return true;
    }

    /** Colours the body row under y (in view coordinates); the header row is left alone. */
    private void focusRowAt(float y) {
        if (mAdapter == null || mSelectedColorRes == 0 || y < mAdapter.getHeight(-1)) {
            return;
        }
        int row = 0;
        while (row < mAdapter.getRowCount() - 1 && offset(row + 1, false) - mScrollY <= y) {
            row++;
        }
        for (int i = 0; i < getChildCount(); i++) {
            int[] cell = mCells.get(i);
            if (cell[0] >= 0) {
                getChildAt(i).setBackgroundColor(getResources().getColor(
                        cell[0] == row ? mSelectedColorRes : mNormalColorRes));
            }
        }
    }
}
