/*
 * Extends ExpandableListView so that the header of the group whose children are at the top stays
 * pinned over the list while those children scroll. The first time onScroll finds an expanded
 * group at the top, it builds a FrameLayout holding an adapter group view and an indicator image,
 * and adds that layout to the list's parent. On each frame, dispatchDraw rebinds that group view
 * and scrolls the layout upward, so the next group header appears to push it off. Tapping the
 * pinned header collapses its group and jumps to it. The groupPosition field, set in onScroll,
 * links scrolling to that click.
 */
package com.synero.ui.list;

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

/** 
 * 功能描述:组头悬浮显示的ExpandableListView
 * 
 */
public class ExpandViewListEx extends ExpandableListView implements AbsListView.OnScrollListener, View.OnClickListener{
	/**
	 * Parent the pinned header was added to; onScroll compares it with getParent() to notice when
	 * the list has been moved to another parent.
	 */
	FrameLayout parent;
	/**
	 * Pinned header container; null until onScroll first sees an expanded group, and reset to null
	 * when the parent changes so that it is rebuilt there.
	 */
	FrameLayout floatLayout;
	/**
	 * Group view created once from the adapter with no convertView, then passed back as
	 * convertView in dispatchDraw to rebind it to other groups.
	 */
	View groupView;
	/**
	 * Client scroll listener; the list registers itself as its own OnScrollListener, so callers
	 * must use setExScrollListener to receive the forwarded calls.
	 */
	AbsListView.OnScrollListener mOnScrollListener;
	
	/**
	 * Group shown in the pinned header as last computed in onScroll; -1 until an expanded group
	 * first reaches the top, and read by onClick.
	 */
	int groupPosition = -1;
	int childPosition;
	
	/**
	 * When false, group rows ignore taps in performItemClick and the pinned header gets no click
	 * listener; it is read when the header is built, so set it before the first scroll.
	 */
	boolean groupClickable=true;
	Drawable groupIndicatorDrawable;
	
	/**
	 * Ensures that only the first pinned header shown triggers an extra requestLayout.
	 */
	boolean firstRequestLayout=true;
	
	public ExpandViewListEx(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public ExpandViewListEx(Context context) {
		super(context);
		init();
	}
	
	public void setExScrollListener(AbsListView.OnScrollListener l){
		mOnScrollListener = l;
	}
	
	/**
	 * Registers itself as the scroll listener, then reads the superclass's private mGroupIndicator
	 * field by reflection and passes it through setGroupIndicator, which keeps a copy for the
	 * header. Indicator bounds run from 0 to the drawable's minimum width, so the list's indicator
	 * sits at the left edge, as the header's image does. Any failure here is printed and leaves
	 * groupIndicatorDrawable unchanged.
	 */
	private void init(){
		setOnScrollListener(this);
		//获取groupIndicator
		Class<?> superClazz = this.getClass().getSuperclass();
		try {
			Field field = superClazz.getDeclaredField("mGroupIndicator");
			if(!field.isAccessible()){//如果不可访问
				field.setAccessible(true);
			}
			setGroupIndicator((Drawable) field.get(this));
			setIndicatorBounds(0, groupIndicatorDrawable.getMinimumWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制自己构建的公告条
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(getExpandableListAdapter() == null || getExpandableListAdapter().getGroupCount() == 0){
            return;
        }
        int firstVisPos = getFirstVisiblePosition();
        // Looks at the second visible row, not the first: if that row is a group header, the
        // previous group's pinned header must be pushed up by it.
        int firstVisGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisPos + 1));
        int firstVisPosType = getPackedPositionType(getExpandableListPosition(firstVisPos + 1));
        ExpandableListAdapter adapter = getExpandableListAdapter();
        boolean isExpand = true;
        // A packed group of -1 means the row maps to no group, so the header is left as it is.
        if(firstVisGroupPos == -1){
            return;
        }
        if(firstVisPosType == PACKED_POSITION_TYPE_GROUP){
            isExpand = true;
        }else{
            isExpand = false;
        }
        if(floatLayout != null){
            // The next group's header is the second visible row, so the pinned header shows the
            // group above it if that group is expanded, shifted by the overlap. Example: header
            // height 60 and first-row bottom 40 give scrollTo(0, 20), lifting the content 20px;
            // once the first row's bottom exceeds 60, the offset is 0.
            if(isExpand){
                firstVisGroupPos -= 1;

                if(firstVisGroupPos >= 0 && isGroupExpanded(firstVisGroupPos)){
                    // The returned view is discarded, so the header changes only if the adapter
                    // fills the passed convertView in place.
                    adapter.getGroupView(firstVisGroupPos, true, groupView, null);
                    floatLayout.setVisibility(VISIBLE);
                    int baseBottom = getChildAt(0).getBottom();
                    int groupHeight = groupView.getHeight();
                    if(baseBottom <= groupHeight ){
                        floatLayout.scrollTo(0, groupHeight - baseBottom);
                    }else{
                        floatLayout.scrollTo(0, 0);
                    }

                }
                else{
                	// The group above is collapsed or does not exist; the header keeps its current
                	// state and the one-time layout request is skipped.
                	return;
                }
            }else{
                floatLayout.scrollTo(0, 0);
                floatLayout.setVisibility(VISIBLE);
                adapter.getGroupView(firstVisGroupPos, true,groupView, null);
            }
            
            // Requests one more layout pass after the header is first shown; later frames skip it,
            // so drawing does not keep scheduling layouts.
            if(firstRequestLayout){
            	firstRequestLayout = false;
            	requestLayout();
            }
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mOnScrollListener!=null) mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing to pin while the list is empty.
		if(totalItemCount == 0)return;
		//构建公告视图
		ViewParent p = getParent();
		if(p != null){
			if(parent!=p){
				// The list's direct parent must be a FrameLayout or this cast throws; the header
				// is overlaid by adding it to that parent.
				parent = (FrameLayout) p;
				floatLayout = null;//绑定新的parent
			}
			// Position of the first visible row; its group decides whether a header is pinned at
			// all.
			long pos = getExpandableListPosition(firstVisibleItem);
			
			int groupPos = getPackedPositionGroup(pos);
			//如果当前位置无效或者当前组没有展开,隐藏公告视图

			if( getPackedPositionType(pos) == PACKED_POSITION_TYPE_NULL || !isGroupExpanded(groupPos) ){
				if(floatLayout!=null) floatLayout.setVisibility(INVISIBLE);
				// Forwards the event before returning, so the client listener sees every scroll.
				if(mOnScrollListener!=null) mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				return ;
			}
			//有效组
			groupPosition = groupPos;//此处才设置组ID
			//如果公告条没有构建
			if(floatLayout == null){
	            // Built once per parent: a fresh group view is requested without a convertView,
	            // and its LayoutParams height, constants included, becomes the header height. The
	            // adapter's group view must therefore already carry LayoutParams.
	            groupView = getExpandableListAdapter().getGroupView(groupPosition,true, null,null);
	            int groupHeight = groupView.getLayoutParams().height;
	            //构建布局
	            floatLayout = new FrameLayout(getContext());
	            ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupHeight);
	            floatLayout.setLayoutParams(fp);
	            
	            //设置点击
	            if(groupClickable){
		            groupView.setClickable(true);
		            groupView.setOnClickListener(this);
	            }
	            
	            floatLayout.addView(groupView);
	            
	            //添加指示器
	            ImageView img = new ImageView(getContext());
	            FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            ip.gravity = Gravity.CENTER_VERTICAL;
	            img.setImageDrawable(groupIndicatorDrawable);
	            img.setLayoutParams(ip);
	            floatLayout.addView(img);

	            // Appended after the parent's existing children, so it draws on top of them, the
	            // list included.
	            parent.addView(floatLayout);
	        }
		}
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Hides the old header before new data arrives; dispatchDraw makes it visible again once
		// an expanded group reaches the top.
		if(floatLayout !=  null) floatLayout.setVisibility(INVISIBLE);//更换时先隐藏
		super.setAdapter(adapter);
	}
	
	@Override
	public void setGroupIndicator(Drawable indicator) {
		// Keeps a separate copy of the indicator, set to the expanded state and reduced by
		// getCurrent() to that state's drawable. The header therefore always shows the expanded
		// image without altering the list's own indicator. indicator must be non-null and have a
		// ConstantState.
		super.setGroupIndicator(indicator);
		groupIndicatorDrawable = indicator.getConstantState().newDrawable();
		int[] state = new int[]{android.R.attr.state_expanded};
		groupIndicatorDrawable.setState(state);
		groupIndicatorDrawable = groupIndicatorDrawable.getCurrent();
	}

	@Override
	public void onClick(View v) {
		// Collapses the pinned group, scrolls its header to the top and hides the pinned header,
		// since the group no longer has visible children. The count check keeps a groupPosition
		// left over from an earlier adapter from being used when out of range.
		int count= getExpandableListAdapter().getGroupCount();
        if(count == -1) return;
        if(count > groupPosition){
        	collapseGroup(groupPosition);
            setSelectedGroup(groupPosition);
            floatLayout.setVisibility(INVISIBLE);
        }
	}
	
	@Override
    public boolean performItemClick(View v, int position, long id) {
			// When groupClickable is false, group rows return false here, so they neither expand
			// nor collapse; child rows always pass through.
			boolean isGroup = getPackedPositionType(getExpandableListPosition(position)) == PACKED_POSITION_TYPE_GROUP;
            if (groupClickable || !isGroup){
            	return super.performItemClick(v,position,id);
            }
            return false;
    }
	
	/**
	 * 设置组头是否可点击
	 * @param clickable
	 */
	public void setGroupClickable(boolean clickable){
		groupClickable = clickable;
	}
}
