/*
 * Supplies the main menu grid with one cell per app taken from the object's APPS array. Which apps
 * appear depends on the stored area code. For 350000, apps are matched against the cached grant
 * list; for other areas, apps are chosen by their APPSHOW flag. Each cell shows an icon resolved
 * from ICONBYANDROID in the local icons directory, plus APPNAME, and carries its JSON row as the
 * view tag.
 */
package com.synero.fjfxt_v2.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.net.Icon;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.gridview.MenuImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mObj;
    private LocalData mData;
    private String mDir;

    /**
     * Uses the application context, not a caller's, and chooses the filter once, so the item list
     * is fixed for the adapter's lifetime.
     */
    public MenuAdapter(JSONObject obj) {
        mContext = BaseApplication.getApplication();
        mData = new LocalData(mContext);
        mDir = ImageConfig.getNetImagePath(mContext) + "/icons" + File.separator;

        String areaCode = mData.getAreaCode();
        if ("350000".equals(areaCode))
            filter(obj.optJSONArray("APPS"));
        else
            filter_shi(obj.optJSONArray("APPS"));
    }

    @Override
    public int getCount() {
        // mObj stays null when filter() receives no APPS array, so a missing array shows as an
        // empty grid.
        return mObj == null ? 0 : mObj.length();
    }

    @Override
    public Object getItem(int position) {
        return mObj.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; callers identify a cell by its tagged JSON row, not by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(
                    mContext, R.layout.menu_gridview_item, null);
        }

        JSONObject obj = (JSONObject) getItem(position);
        String code = obj.optString("APPCODE");

        convertView.setVisibility(View.VISIBLE);

        MenuImage iv = (MenuImage) convertView.findViewById(R.id.menu_gridview_item_img);
        TextView tv = (TextView) convertView.findViewById(R.id.menu_gridview_item_title);

        String l = obj.optString("ICONBYANDROID");
        // Only the first ';'-separated entry is used. An empty or absent value splits into an
        // empty array, and Icon.getIcon is then given an empty path with the app code.
        String[] target_icon = StringUtils.split(l, ';');
        if (target_icon.length > 0) {
            String icon = FileUtils.getFileName(target_icon[0]);
            Drawable drawable = Icon.getIcon((mDir + icon), code, mContext);
            iv.setImageDrawable(drawable);
        } else {
            Drawable drawable = Icon.getIcon("", code, mContext);
            iv.setImageDrawable(drawable);
        }

        tv.setText(obj.optString("APPNAME"));
        // The row is stored on the view so click handlers can read it back.
        convertView.setTag(obj);

        return convertView;
    }

    private void filter_shi(JSONArray obj) {
        mObj = new JSONArray();
        if (obj == null)
            return;

        int len = obj.length();
        for (int i = 0; i < len; i++) {
            JSONObject row = obj.optJSONObject(i);
            // A row without APPSHOW counts as hidden.
            boolean APPSHOW = row.optBoolean("APPSHOW", false);
            if (APPSHOW) {
                mObj.put(row);
            }
        }
    }

    // Keeps "xtgl" always; other apps only when a granted menu entry exists, each code once
    private void filter(JSONArray obj) {
        // Returning here leaves mObj null, which getCount() reports as 0.
        if (obj == null)
            return;
        this.mObj = new JSONArray();
        long start = SystemClock.uptimeMillis();
        // The grant cache is a JSON list of objects whose "menu_uri" entries are compared against
        // app codes; an empty cache gives no grants.
        String grant = new LocalData(mContext).getAppGrantListString();
        List<LinkedHashMap<String,String>> authCodes;
        if (StringUtils.isEmpty(grant)){
            authCodes = new ArrayList<>();
        }else {
            authCodes = JsonPath.parse(grant).json();
        }
        long end = SystemClock.uptimeMillis();
        LogUtils.e("MenuAdapter", "读取缓存耗时："+(end-start));

        start = SystemClock.uptimeMillis();
        Set<String> S = new HashSet<>();
        int len = obj.length();
        int authLen = authCodes.size();
        for (int i = 0; i < len; i++) {
            JSONObject row = obj.optJSONObject(i);
            String code = row.optString("APPCODE", "");
            // "xtgl" is added with no APPSHOW or grant check.
            if (code.equals("xtgl") && !S.contains(code)){
                mObj.put(row);
                S.add(code);
            }
            // The row is checked once per grant entry, and the set S stops a code from being added
            // twice.
            for (int j = 0; j < authLen; j++) {
                String authCode = authCodes.get(j).get("menu_uri");
                // "xqzy" is added on the first inner pass without an APPSHOW check, so it appears
                // only when the grant list has at least one entry.
                if(code.equals("xqzy") && !S.contains(code)){
                    mObj.put(row);
                    S.add(code);
                }
                else{
                    boolean APPSHOW = row.optBoolean("APPSHOW", false);
                    // The match ignores case. For example, grants "ABC" and "abc" with a shown row
                    // coded "abc" add that row only once.
                    if (APPSHOW && code.equalsIgnoreCase(authCode) && !S.contains(code)) {
                        mObj.put(row);
                        S.add(code);
                    }
                }
            }
        }
        end = SystemClock.uptimeMillis();
        LogUtils.e("MenuAdapter", "遍历过滤耗时："+(end-start));
    }
}
