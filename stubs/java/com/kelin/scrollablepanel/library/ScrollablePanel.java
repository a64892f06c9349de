// Stand-in for ScrollablePanel (com.kelin.scrollablepanel, not served by Maven Central): only the members this app calls.
package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A table from a PanelAdapter: column 0 stays fixed on the left, the other columns scroll sideways
 * together, each column's rows stacked from row 0 (the header) down. Every cell is created and bound once.
 */
public class ScrollablePanel extends LinearLayout {
    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPanelAdapter(PanelAdapter adapter) {
        removeAllViews();
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(VERTICAL);
        LinearLayout fixed = new LinearLayout(getContext());
        fixed.setOrientation(VERTICAL);
        for (int row = 0; row < adapter.getRowCount(); row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                ViewGroup parent = column == 0 ? fixed : line;
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(row, column));
                adapter.onBindViewHolder(holder, row, column);
                parent.addView(holder.itemView);
            }
            body.addView(line);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(body);
        addView(fixed);
        addView(scroll);
    }
}
