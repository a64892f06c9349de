/*
 * Builds a bottom-anchored sheet of rows inside a plain Dialog at construction; show() only
 * displays it. The rows sit in a rounded white group, with the optional non-clickable title and
 * message first and then the clickable items, and a separate bold cancel group below. The listener
 * receives the AlertView itself as its Object argument.
 */
package com.synero.ui.widget.AlterView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的操作列表（ActionSheet），界面在代码中构建。
 * 选项依次为 destructive、others，点击第 i 项回调 onItemClick(this, i) 后关闭；点击取消只关闭。
 */
public class AlertView {

	public enum Style {
		ActionSheet
	}

	public interface OnItemClickListener {
		void onItemClick(Object o, int position);
	}

	private static final int ITEM_COLOR = 0xFF007AFF;

	private final Context mContext;
	private final Dialog mDialog;
	private final OnItemClickListener mListener;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		this.mContext = context;
		this.mListener = onItemClickListener;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(8);
		root.setPadding(pad, pad, pad, pad);

		// 选项组
		LinearLayout group = createGroup();
		if (title != null) {
			group.addView(createRow(title, Color.GRAY, 13, false, null));
		}
		if (msg != null) {
			group.addView(createRow(msg, Color.GRAY, 13, false, null));
		}
		// Positions count only clickable items and run on from destructive into others:
		// destructive {"Delete"} and others {"A","B"} give 0, 1 and 2, while the title and message
		// rows take none.
		int position = 0;
		String[][] items = new String[][] { destructive, others };
		for (String[] list : items) {
			if (list == null) continue;
			for (String item : list) {
				// A divider precedes every item that follows any row, so one also separates the
				// title or message from the first item, but none lies between the title and the
				// message.
				if (group.getChildCount() > 0) {
					group.addView(createDivider());
				}
				// index is copied into a final local because the anonymous listener needs a fixed
				// value, not the moving counter.
				final int index = position++;
				group.addView(createRow(item, ITEM_COLOR, 17, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClick(AlertView.this, index);
						}
						dismiss();
					}
				}));
			}
		}
		// An empty group is left out, so no blank rounded box appears when only cancel is given.
		if (group.getChildCount() > 0) {
			root.addView(group);
		}

		// 取消
		if (cancel != null) {
			LinearLayout cancelGroup = createGroup();
			cancelGroup.addView(createRow(cancel, ITEM_COLOR, 17, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			}));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The cancel group is set apart from the items by the same 8dp as the outer padding.
			params.topMargin = pad;
			root.addView(cancelGroup, params);
		}

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root);
		Window window = mDialog.getWindow();
		// The transparent window background lets the rounded corners and the padding show, and the
		// window is pinned to the bottom at full width.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show() {
		mDialog.show();
	}

	private void dismiss() {
		mDialog.dismiss();
	}

	private LinearLayout createGroup() {
		LinearLayout group = new LinearLayout(mContext);
		group.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		group.setBackgroundDrawable(bg);
		return group;
	}

	private TextView createRow(String text, int color, int sp, boolean bold, View.OnClickListener listener) {
		TextView row = new TextView(mContext);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		row.setGravity(Gravity.CENTER);
		row.setMinHeight(dp(48));
		row.setPadding(dp(8), dp(8), dp(8), dp(8));
		if (bold) {
			row.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (listener != null) {
			row.setOnClickListener(listener);
		}
		return row;
	}

	private View createDivider() {
		View divider = new View(mContext);
		divider.setBackgroundColor(0xFFDDDDDD);
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return divider;
	}

	private int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
