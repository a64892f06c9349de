// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows show their menu (built by the SwipeMenuCreator) at the right edge when the row is
 * swiped to the left; a swipe to the right, or a tap on a menu item, closes it again. A menu item tap calls
 * the OnMenuItemClickListener with the row position and the item index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mListener;
    private final int mSlop;
    private float mDownX;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            mSwiping = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mSlop) {
            mSwiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onInterceptTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mSlop) {
            mSwiping = true;
        }
        if (mSwiping && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            mSwiping = false;
            View row = getChildAt(mDownPosition - getFirstVisiblePosition());
            // In this stub the menu shows or hides at once, and an open menu on another row stays
            // open; SwipeMenuListView slides the menu in and out with an animation and closes an
            // open menu when a different row is touched.
            if (row instanceof MenuLayout) {
                ((MenuLayout) row).showMenu(ev.getX() < mDownX);
            }
            return true;
        }
        return mSwiping || super.onTouchEvent(ev);
    }

    /** A row: the adapter's view and, right of it, the menu (GONE while closed). */
    private class MenuLayout extends LinearLayout {
        final LinearLayout menuView;
        int position;

        MenuLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            final SwipeMenu menu = new SwipeMenu();
            if (mCreator != null) {
                mCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                if (item.background != 0) {
                    iv.setBackground(context.getResources().getDrawable(item.background));
                }
                if (item.icon != 0) {
                    iv.setImageResource(item.icon);
                }
                final int index = i;
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This stub always closes the menu before calling the listener and ignores
                        // the value it returns; in SwipeMenuListView, a listener that returns true
                        // keeps the menu open, and one that returns false closes it.
                        showMenu(false);
                        if (mListener != null) {
                            mListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(iv, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        void setContent(View content) {
            if (getChildCount() == 0 || getChildAt(0) != content) {
                removeAllViews();
                addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }

        void showMenu(boolean open) {
            menuView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /** Wraps each row of the app's adapter in a MenuLayout; data changes pass straight through. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mInner;

        MenuAdapter(ListAdapter inner) {
            mInner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout row = convertView instanceof MenuLayout ? (MenuLayout) convertView : new MenuLayout(getContext());
            View old = row.getChildCount() == 0 ? null : row.getChildAt(0);
            row.setContent(mInner.getView(position, old, row));
            row.position = position;
            row.showMenu(false);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mInner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mInner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mInner.isEmpty();
        }
    }
}
