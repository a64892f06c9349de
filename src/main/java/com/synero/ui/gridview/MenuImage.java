/*
 * ImageView subclass with only the XML-inflation constructor, so it is meant to be declared in
 * layouts.
 */
package com.synero.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of a main-menu tile (menu_gridview_item).
 */
public class MenuImage extends ImageView {

    public MenuImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
