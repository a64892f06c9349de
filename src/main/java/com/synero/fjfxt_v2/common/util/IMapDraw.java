package com.synero.fjfxt_v2.common.util;

import android.view.View;

import org.json.JSONArray;

/**
 * Draws station markers of item type T on the map.
 */
public interface IMapDraw<T> {
    void drawMarker(JSONArray data);

    void buildMarker(T item);

    View createView(T item);

    boolean isDrawValueEqualZero(T item);
}
