package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a pick dialog (工程类别, 险情等级, stations): one text per JSON object, read under
 * textKey. Each row's plain tag is its JSONObject, which the callers' item clicks read back. A
 * null array gives no rows.
 */
public class DangerDialogAdapter extends BaseAdapter {

    private JSONArray mArray;
    private String mTextKey;
    private LayoutInflater mInflater;
    /** Tells the callers' shared item click which list was tapped. */
    private String mListType;

    public DangerDialogAdapter(Context context, JSONArray array, String textKey) {
        mInflater = LayoutInflater.from(context);
        mArray = array;
        mTextKey = textKey;
    }

    public void setListType(String listType) {
        mListType = listType;
    }

    public String getListType() {
        return mListType;
    }

    @Override
    public int getCount() {
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public Object getItem(int position) {
        return mArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView == null
                ? mInflater.inflate(R.layout.danger_dialog_list_item, parent, false) : convertView);
        JSONObject item = (JSONObject) getItem(position);
        view.setText(item.optString(mTextKey));
        view.setTag(item);
        return view;
    }
}
