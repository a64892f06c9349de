/*
 * Base ListView adapter over a list the caller keeps. For each row, getView gets a ViewHolder for
 * the one fixed layout, passing in any recycled convertView. It then calls the subclass's convert
 * with that row's item and returns the holder's view.
 */
package com.synero.fjfxt_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每一项使用同一个布局，子类在 convert 中通过 ViewHolder 填充数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/**
	 * The list is kept by reference, not copied, so getCount and getItem always read the caller's
	 * current contents.
	 */
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	// 填充一项数据
	public abstract void convert(ViewHolder holder, T item, int position);
}
