package com.synero.ui.callback;

/**
 * 字母索引条的回调，见 IndexBarView
 */
public interface IIndexBarFilter {
	/**
	 * @param sideIndexY 触摸点的 y 坐标
	 * @param position 该字母在列表中的位置，未知时为 -1
	 * @param previewText 触摸的字母
	 */
	void filterList(float sideIndexY, int position, String previewText);
}
