// Stand-in for FlycoDialog (com.flyco.dialog, not served by any registry): only the members this app calls.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * A message dialog with a title, the content text and one or two buttons in a row. Settings
 * chain and take effect on show(); a button without a listener just dismisses the dialog.
 */
public class NormalDialog extends Dialog {
	private final float mDensity;
	private final TextView mContent;
	private final TextView[] mButtons = new TextView[2];
	private final String[] mTexts = { "取消", "确定" };
	private final OnBtnClickL[] mListeners = new OnBtnClickL[2];
	private int mBtnNum = 2;
	/** The line between the two buttons. */
	private View mDivider;

	public NormalDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDensity = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(5));
		root.setBackground(background);

		TextView title = new TextView(context);
		title.setText("温馨提示");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.parseColor("#61AEDC"));
		title.setPadding(dp(15), dp(12), dp(15), dp(8));
		root.addView(title);

		mContent = new TextView(context);
		mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mContent.setTextColor(Color.parseColor("#383838"));
		mContent.setPadding(dp(15), dp(8), dp(15), dp(15));
		root.addView(mContent);

		root.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < mButtons.length; i++) {
			if (i == 1) {
				mDivider = divider();
				row.addView(mDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			final int which = i;
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			button.setTextColor(Color.parseColor("#8a000000"));
			button.setPadding(0, dp(12), 0, dp(12));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListeners[which] != null) {
						mListeners[which].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mButtons[i] = button;
		}
		root.addView(row);
		setContentView(root);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private int dp(float value) {
		return (int) (value * mDensity + 0.5f);
	}

	private View divider() {
		View line = new View(getContext());
		line.setBackgroundColor(Color.parseColor("#DCDCDC"));
		return line;
	}

	public NormalDialog content(String content) {
		mContent.setText(content);
		return this;
	}

	/** 1 or 2 buttons. */
	public NormalDialog btnNum(int btnNum) {
		mBtnNum = btnNum;
		return this;
	}

	/** Texts of the first buttons, in order; buttons without a text keep theirs. */
	public NormalDialog btnText(String... btnTexts) {
		for (int i = 0; i < btnTexts.length && i < mTexts.length; i++) {
			mTexts[i] = btnTexts[i];
		}
		return this;
	}

	/** Listeners of the first buttons, in order; may be set before or after show(). */
	public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
		for (int i = 0; i < onBtnClickLs.length && i < mListeners.length; i++) {
			mListeners[i] = onBtnClickLs[i];
		}
	}

	@Override
	public void show() {
		mButtons[0].setText(mTexts[0]);
		mButtons[1].setText(mTexts[1]);
		int second = mBtnNum > 1 ? View.VISIBLE : View.GONE;
		mButtons[1].setVisibility(second);
		mDivider.setVisibility(second);
		super.show();
		getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Dismisses at once (no exit animation). */
	public void superDismiss() {
		super.dismiss();
	}
}
