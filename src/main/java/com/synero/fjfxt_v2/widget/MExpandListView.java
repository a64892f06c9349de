/*
 * An ExpandableListView that pins a copy of the topmost expanded group's header over its top edge
 * while that group's children scroll beneath it; it also measures at its full content height.
 * onScroll builds the pinned header once: a FrameLayout holding a fresh group view and the
 * expanded-state indicator, added to the list's parent. onScroll also records the current group.
 * After every draw, dispatchDraw rebinds that header and slides it up as the next group arrives.
 * Tapping the pinned header collapses its group, and because the view is its own scroll listener,
 * outside code listens through setExScrollListener.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class MExpandListView extends ExpandableListView implements
		AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * 第一个显示的Item位置所在的Group position
	 */
	int groupPosition = -1;
	/**
	 * Expanded-state frame of the group indicator, shown beside the pinned header.
	 * setGroupIndicator fills it.
	 */
	Drawable groupDic;
	/**
	 * 用于Sticky效果的GroupView，其实就是一个Group的item view
	 */
	View groupView;
	/**
	 * The list's parent, which holds the header; if the parent changes, onScroll builds a new
	 * header there.
	 */
	FrameLayout headerParent;
	/**
	 * 用于容纳{@link #groupView}的FrameLayout
	 */
	FrameLayout headerLayout;
	int childPosition;
	/**
	 * Group是否可点击
	 */
	boolean groupClickable = true;

	// 首次绘制悬浮Group后额外一次requestLayout
	boolean firstRequestLayout = true;

	/**
	 * Receives the scroll events this view forwards after handling them itself.
	 */
	AbsListView.OnScrollListener mOnScrollListener;

	public MExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MExpandListView(Context context) {
		super(context);
		init();
	}

	public void setExScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Reads ExpandableListView's private mGroupIndicator field through reflection and passes it
	 * back through setGroupIndicator, which fills groupDic. The indicator bounds then span that
	 * drawable's minimum width. Any exception is printed and ignored, which can leave groupDic
	 * unset.
	 */
	private void init() {
		setOnScrollListener(this);
		Class<?> clazz = getClass().getSuperclass();
		try {
			Field groupIndicator = clazz.getDeclaredField("mGroupIndicator");
			if (!groupIndicator.isAccessible()) {
				groupIndicator.setAccessible(true);
			}
			setGroupIndicator((Drawable) groupIndicator.get(this));
			setIndicatorBounds(0, groupDic.getMinimumWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.getExpandableListAdapter() == null
				|| this.getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		int firstVisiblePos = this.getFirstVisiblePosition();
		ExpandableListAdapter adp = this.getExpandableListAdapter();
		// Looks at the row just below the top one. If it is a child, the pinned group is still in
		// view; if it is a group, the next header is about to reach the top.
		long pos = getExpandableListPosition(firstVisiblePos + 1);
		int positionType = this.getPackedPositionType(pos);
		int groupPos = this.getPackedPositionGroup(pos);
		if (groupPos == -1) {
			return;
		}

		boolean isGroup = false;
		if (positionType == PACKED_POSITION_TYPE_GROUP) {
			isGroup = true;
		} else {
			isGroup = false;
		}
		if (headerLayout == null) {
			return;
		}
		// Keeps the header at rest and passes groupView as the convertView, so the adapter rebinds
		// it in place for groupPos.
		if (isGroup == false) {
			headerLayout.scrollTo(0, 0);
			headerLayout.setVisibility(View.VISIBLE);
			adp.getGroupView(groupPos, true, groupView, null);
		} else if (groupPos - 1 >= 0 && this.isGroupExpanded(groupPos - 1)) {
			// 下一个Group顶上来时，把悬浮的上一个Group推上去
			adp.getGroupView(groupPos - 1, true, groupView, null);
			headerLayout.setVisibility(View.VISIBLE);
			View view = this.getChildAt(0);
			int bottom = view.getBottom();
			int headerHeight = groupView.getHeight();
			int y = 0;
			// The push amount is how far the top row's bottom has risen into the header. With a 60
			// px header and a first row ending at 40 px, the header scrolls up by 20 px.
			if (bottom <= headerHeight) {
				y = headerHeight - bottom;
				headerLayout.scrollTo(0, y);
			}
		} else {
			return;
		}
		if (firstRequestLayout) {
			firstRequestLayout = false;
			requestLayout();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list returns before forwarding, so the outside listener gets no onScroll for
		// it.
		if (totalItemCount == 0) {
			return;
		}

		ViewParent parent = getParent();
		if (parent != null) {
			if (headerParent != parent) {
				// The parent must be a FrameLayout, or this cast throws. Clearing headerLayout
				// makes the block below build a header in the new parent.
				headerParent = (FrameLayout) parent;
				headerLayout = null;
			}
			long pos = this.getExpandableListPosition(firstVisibleItem);
			int groupPos = this.getPackedPositionGroup(pos);
			int positionType = this.getPackedPositionType(pos);
			// The header is hidden when the top row belongs to a collapsed group or to no group at
			// all, since there are no children to pin it over.
			if (positionType == PACKED_POSITION_TYPE_NULL
					|| !this.isGroupExpanded(groupPos)) {
				if (headerLayout != null) {
					headerLayout.setVisibility(View.INVISIBLE);
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				return;
			} else {
				this.groupPosition = groupPos;
			}
			if (headerLayout == null) {
				// A null convertView gives a fresh view owned by the header. Its layout params
				// height becomes the header height, so the group layout must provide params.
				groupView = getExpandableListAdapter().getGroupView(
						groupPosition, true, null, null);
				ViewGroup.LayoutParams params = groupView.getLayoutParams();
				int gh = params.height;
				headerLayout = new FrameLayout(getContext());
				ViewGroup.LayoutParams gparms = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, gh);
				headerLayout.setLayoutParams(gparms);
				if (groupClickable) {
					groupView.setClickable(true);
					groupView.setOnClickListener(this);
				}
				headerLayout.addView(groupView);
				ImageView iv = new ImageView(this.getContext());
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params2.gravity = Gravity.CENTER_VERTICAL;
				iv.setImageDrawable(groupDic);
				iv.setLayoutParams(params2);
				// The indicator is added after the group view, so FrameLayout draws it on top, at
				// the left and vertically centred.
				headerLayout.addView(iv);
				// Added last to the parent, the header is drawn above the list.
				headerParent.addView(headerLayout);
			}
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Hides the old header so it stays hidden until the next scroll into an expanded group
		// shows it again.
		if (headerLayout != null) {
			headerLayout.setVisibility(View.INVISIBLE);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setGroupIndicator(Drawable groupIndicator) {
		super.setGroupIndicator(groupIndicator);
		// Copies the indicator through its ConstantState, so setting the expanded state here
		// leaves the list's own indicator unchanged. getCurrent then takes the frame for that
		// state. The indicator must be non-null.
		Drawable.ConstantState con = groupIndicator.getConstantState();
		groupDic = con.newDrawable();
		int[] stateSet = { android.R.attr.state_expanded };
		groupDic.setState(stateSet);
		groupDic = groupDic.getCurrent();
	}

	@Override
	public void onClick(View v) {
		int count = getExpandableListAdapter().getGroupCount();
		if (count == -1) {
			return;
		}
		if (count > groupPosition) {
			// Collapses the pinned group, selects it so the list moves to it, and hides the
			// header, since the group's children are gone.
			this.collapseGroup(groupPosition);
			this.setSelectedGroup(groupPosition);
			headerLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {

		long pos = this.getExpandableListPosition(position);
		int positionType = this.getPackedPositionType(pos);
		boolean isGroup = positionType == PACKED_POSITION_TYPE_GROUP;
		// Group不可点击时只响应非Group的点击
		if (groupClickable || !isGroup) {
			return super.performItemClick(view, position, id);
		}
		// Group rows return here without calling super, so while groupClickable is false a tap
		// neither expands nor collapses them.
		return false;
	}

	/**
	 * 设置Group是否可点击
	 */
	public void setGroupClickable(boolean value) {
		this.groupClickable = value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as AT_MOST with the largest size a MeasureSpec holds, so the list takes the
		// height of all its rows instead of scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
