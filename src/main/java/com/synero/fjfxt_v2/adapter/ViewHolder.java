/*
 * Wraps one inflated list-item layout so a list adapter can reuse it. `get` either inflates a
 * fresh layout and tags it with a new holder, or takes the holder back from a recycled view's tag
 * and updates its position. `getView` caches child lookups by id, so `findViewById` runs once per
 * id per layout. The setters build on that cache and return the holder so calls can be chained.
 */
package com.synero.fjfxt_v2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	private final SparseArray<View> mViews;  	
	private View mConvertView;              
	private int mPosition;                
	
	//构造函数 创建ViewHolder对象就会被执行
	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {			
		this.mPosition = position;           
		this.mViews = new SparseArray<View>();   		
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);	
		// Tagging the root with this holder is what lets `get` recover it from a recycled
		// `convertView`; without it the cast in `get` would yield null.
		mConvertView.setTag(this);   	
	}

	// 得到一个ViewHolder对象
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {       
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			// This requires `convertView` to have been inflated by this class; any other view has
			// a different or null tag, so the cast or the position write fails.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.mPosition = position;
			return holder;
		}
	}

	// 拿到布局对象
	public View getConvertView() {
		return mConvertView;
	}

	// 根据每个控件的Id得到View控件
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);   //mViews基于SparseArray   键为控件的viewId 值为view控件
		if (view == null) {             
			// On a cache miss the lookup result is stored, but an id absent from the layout stores
			// null and is searched again on every call.
			view = mConvertView.findViewById(viewId);   
			mViews.put(viewId, view);
		}
		// This is an unchecked cast: the caller's target type must match the real widget, or a
		// `ClassCastException` is raised where the result is assigned.
		return (T) view;
	}

	// 下面写一些method设置就可以 如果需要能够具体到每一个控件上往ViewHolder里加东西
	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	/*
	 * 要监听按钮点击,设置参数为按钮Id,IButtonEvent并为按钮OnClickListener,在点击按钮时,调用按钮响应事件方法
	 */
	public ViewHolder setButtonOnclickListener(int viewId, final IButtonEvent iButtonEvent) 
	 {
		Button btn = getView(viewId);
		
		// A view holds one click listener, so calling this again on a reused item replaces the
		// earlier callback.
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				iButtonEvent.handleButtonClickEvent();
			}
		});

		return this;
	}

	public ViewHolder setTextViewOnclickListener(int viewId, final ITextViewEvent iTextViewEvent) 
	{
		TextView textView = getView(viewId);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the button variant, this passes the clicked view to the handler.
				iTextViewEvent.handleTextClickEvent(v);
			}
		});

		return this;
	}

	//得到参数ListView对应控件的当前位置
	public int getPosition() {
		return mPosition;
	}
}
