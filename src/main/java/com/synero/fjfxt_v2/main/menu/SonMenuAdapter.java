/*
 * Lists the child entries in the APPNODE array of an app row, keeping only those with APPSHOW
 * true. Each row shows an icon, resolved from the first ICONBYANDROID entry in the icons
 * directory, and APPNAME. The row's background depends on its position, giving the group rounded
 * ends.
 */
package com.synero.fjfxt_v2.main.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.net.Icon;

import java.io.File;

import net.synero.common.androidutils.FileUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SonMenuAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mObj;
    private String mDir;
    public SonMenuAdapter(Context context, JSONObject obj) {
        mContext = context;
        mDir = ImageConfig.getNetImagePath(mContext) + "/icons" + File.separator;
        filter(obj.optJSONArray("APPNODE"));
    }

    /**
     * The app row must contain an APPNODE array, because its length is read directly; rows without
     * APPSHOW are dropped.
     */
    private void filter(JSONArray obj) {
        mObj = new JSONArray();

        int len = obj.length();
        for (int i = 0; i < len; i++) {
            JSONObject row = obj.optJSONObject(i);
            boolean isShow = row.optBoolean("APPSHOW", false);
            if (isShow)
                mObj.put(row);
        }
    }

    @Override
    public int getCount() {
        // mObj is always created in filter(), so no null check is needed here.
        return mObj.length();
    }

    @Override
    public Object getItem(int position) {
        return mObj.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.menu_son_item, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        TextView text = (TextView) convertView.findViewById(R.id.text);

        JSONObject obj = (JSONObject) getItem(position);
        String code = obj.optString("APPCODE", "");
        String name = obj.optString("APPNAME", "");

        String l = obj.optString("ICONBYANDROID");
        // With no ICONBYANDROID value the split is empty, and the icon is looked up from an empty
        // path plus the app code.
        String[] target_icon = StringUtils.split(l, ';');
        if (target_icon.length > 0) {
            String icon = FileUtils.getFileName(target_icon[0]);
            Drawable drawable = Icon.getIcon((mDir + icon), code, mContext);
            img.setImageDrawable(drawable);
        } else {
            Drawable drawable = Icon.getIcon("", code, mContext);
            img.setImageDrawable(drawable);
        }

        text.setText(name);
        // SonMenuActivity reads this tag when a row is tapped.
        convertView.setTag(obj);

        // Rounded background depends on the row's position in the list
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.main_one);
        } else if (position == 0 && getCount() > 1) {
            convertView.setBackgroundResource(R.drawable.main_head);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.main_foot);
        } else {
            convertView.setBackgroundResource(R.drawable.main_mid);
        }

        return convertView;
    }
}
