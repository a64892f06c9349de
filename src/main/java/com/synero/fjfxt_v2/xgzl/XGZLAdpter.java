/*
 * Lists the "sonorg" array of one tree node for XGZLActivity, drawing folders and files with
 * different icons. getView marks folder entries with "isdirectory" and tags each row with its
 * entry, which the activity reads on tap. The filter searches the whole subtree below the node and
 * shows a flat list of matching files instead; an empty query restores the node's own array.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XGZLAdpter extends BaseAdapter  {

    private Context mContext;
    private JSONObject mRoot;

    /**
     * mList holds the node's own children; mTempData is what is shown, either mList or the latest
     * filter result.
     */
    private JSONArray mList =  new JSONArray();
    private JSONArray mTempData =  new JSONArray();

    /**
     * Field matched by the search, fixed to "file_title".
     */
    private String mSearchField;


    public XGZLAdpter(Context mContext, JSONObject mRoot) {
        this.mContext = mContext;
        this.mRoot = mRoot;
        this.mSearchField = "file_title";
        filterLayout();
    }

    private void filterLayout() {
        // Both point to the same array, which is null when the node has no "sonorg"; getCount then
        // returns 0.
        mTempData = mList = mRoot.optJSONArray("sonorg");

    }

    @Override
    public int getCount() {
        return mTempData == null ? 0 : mTempData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mTempData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.txl_item, null);
        }
        JSONObject entry = getItem(position);
        TextView tvadnm = (TextView) view
                .findViewById(R.id.tvadnm);
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        String fileId = JsonUtil.getString(entry,"_id"); //文件id
        String fileType = entry.optString("file_type","");
        try {
            // A "file_type" of "文件夹" marks a folder titled by "file_title"; otherwise an entry
            // whose "_id" string is empty is a folder named by "directory_name", and anything else
            // is a file.
            if(fileType.equals("文件夹")){
                ivImage.setImageResource(R.mipmap.icon_wjj);
                tvadnm.setText(entry.optString("file_title",""));
                // The flag is written into the shared JSON object, so it stays set for later taps
                // and after navigation.
                entry.put("isdirectory", true);
            }else{
                if(fileId.length() == 0){
                    //文件夹
                    ivImage.setImageResource(R.mipmap.icon_wjj);
                    tvadnm.setText(entry.optString("directory_name"));
                    entry.put("isdirectory", true);
                }else {
                    //子文件
                    ivImage.setImageResource(R.mipmap.icon_zl);
                    tvadnm.setText(entry.optString("file_title",""));
                }
            }
            // Set on every call, since a recycled view would otherwise still carry the previous
            // row's entry.
            view.setTag(entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;

    }

    private Filter mFilter;

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new DFilter();
        }
        return mFilter;
    }

    class DFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            JSONArray filterArray = new JSONArray();
            // Runs off the UI thread; an empty query shows the node's own children unchanged.
            if (constraint.length() == 0 && mList != null) {
                filterArray = mList;
            } else {
                int leng = mList == null ? 0 : mList.length();
                for (int i = 0; i < leng; i++) {
                    // Example: on the top level, "plan" lists a file titled "site plan" from two
                    // folders down directly in this list.
                    findUsers(filterArray,mList.optJSONObject(i),constraint);
                }
            }
            results.values = filterArray;
            results.count = filterArray.length();
            return results;
        }

        private void findUsers(JSONArray finds,JSONObject entry,CharSequence constraint){
            String fieldCon = entry.optString(mSearchField,"");
            //仅匹配文件
            if(entry.optString("file_path","").length() != 0){
                if (fieldCon.contains(constraint)) {
                    finds.put(entry);
                }
            }
            JSONArray tempSon = entry.optJSONArray("sonorg");
            int tempSonLen = tempSon == null ? 0 : tempSon.length();
            for (int j = 0; j < tempSonLen; j++) {
                findUsers(finds, tempSon.optJSONObject(j),constraint);
            }


        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            mTempData = (JSONArray) results.values;
            // An empty result invalidates the list rather than only refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }


}
