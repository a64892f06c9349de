// Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders, not served by Maven Central): only the members this app calls.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/** A table of cells; row -1 is the header row and column -1 the fixed column. */
public abstract class BaseTableAdapter {
    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    /** Tells a table showing this adapter to lay its cells out again; SKItemAdapter, its only caller, is shown in no table. */
    public void notifyDataSetChanged() {
    }
}
