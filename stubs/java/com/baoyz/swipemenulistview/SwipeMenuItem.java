// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;

/** One button of a row's menu: background drawable (or colour) resource, icon resource, width in px. */
public class SwipeMenuItem {
    final Context context;
    int background;
    int icon;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
