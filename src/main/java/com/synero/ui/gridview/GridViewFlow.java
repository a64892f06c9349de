package com.synero.ui.gridview;

/**
 * Page indicator of an HGridView (see HGridView.setFlowIndicator).
 */
public interface GridViewFlow {
    /** Called when the indicator is attached to the grid. */
    void setHGridView(HGridView view);

    /** Called when the grid moves to another page. */
    void onSwitched(int position);
}
