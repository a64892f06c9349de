/*
 * Lists one level of a contacts tree held in memory as JSON, and the class is marked deprecated.
 * The constructor takes the root's "sonorg" array as both the full list and the shown list.
 * getView draws departments and people from the shown list. DFilter searches the whole tree under
 * that level for people whose "name" contains the typed text, and publishResults makes the matches
 * the shown list. An empty query brings back the full top level.
 */
package com.synero.fjfxt_v2.txl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class TXLAdpter extends BaseAdapter {

	private Context mContext;
	private JSONObject mRoot;
	private JSONArray mList = new JSONArray();
	private Filter mFilter;
	/**
	 * getCount, getItem and getView read mTempData; mList keeps the unfiltered top level.
	 */
	private JSONArray mTempData = new JSONArray();
	private String mSearchField;

	public TXLAdpter(Context mContext, JSONObject mRoot) {
		super();
		this.mContext = mContext;
		this.mRoot = mRoot;
		mSearchField = "name";
		filterLayout();

	}

	private void filterLayout() {
		// This is null when the root has no "sonorg" array, and getCount then returns 0.
		mList = mRoot.optJSONArray("sonorg");
		mTempData = mList;
	}

	@Override
	public int getCount() {
		return mTempData == null ? 0 : mTempData.length();
	}

	public JSONObject getItem(int position) {
		return mTempData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.txl_item, null);
		}
		JSONObject item = getItem(position);

		TextView tvadd = (TextView) convertView.findViewById(R.id.tvadnm);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		String name;

		// 没有 _id 的是部门，否则是人
		if (item.optInt("_id", -99) == -99) {

			ivImage.setImageResource(R.mipmap.txl_department);
			tvadd.setText(item.optString("unit_name"));
		} else {
			ivImage.setImageResource(R.mipmap.txl_person);
			name = item.optString("name");
			tvadd.setText(name);
		}
		// The tag holds the row's JSON object so later code can read it from the view.
		convertView.setTag(item);
		return convertView;
	}

	/**
	 * The first call makes the DFilter; later calls return the same one, so a new search replaces
	 * a pending one.
	 */
	public Filter getFilter() {

		if (mFilter == null) {
			mFilter = new DFilter();
			return mFilter;
		} else {
			return mFilter;
		}
	}

	class DFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			JSONArray filter = new JSONArray();

			if (constraint.length() == 0) {
				// 返回全部
				filter = mList;
			} else {
				// 过滤
				int size = mList.length();
				System.out.println("txl-->" + size);
				for (int i = 0; i < size; i++) {
					JSONObject item = mList.optJSONObject(i);
					// Each top-level item is searched recursively, and the result is a flat list
					// that holds only people.
					findUsers(filter, item, constraint);
				}

			}

			results.values = filter;
			results.count = filter.length();

			return results;
		}

		private void findUsers(JSONArray ary, JSONObject item,
				CharSequence match) {
			String word = item.optString(mSearchField, "");

			boolean isUser = item.optInt("_id", -99) != -99;
			if (isUser) {
				// Uses a case-sensitive substring test on the name.
				if (word.contains(match)) {
					// 匹配成功
					ary.put(item);
				}
			}

			// People are leaves; only departments recurse, so a matching person inside a
			// sub-department of a department is still found two levels down.
			if (isUser)
				return;

			JSONArray sonorg = item.optJSONArray("sonorg");
			int count = sonorg == null ? 0 : sonorg.length();
			for (int j = 0; j < count; j++) {
				JSONObject subItem = sonorg.optJSONObject(j);
				findUsers(ary, subItem, match);
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			mTempData = (JSONArray) results.values;

			// With no matches, the list is invalidated rather than only told that its data
			// changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
