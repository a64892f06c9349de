/*
 * Builds a simple alert dialog entirely in code. The Builder stores a title, a message and up to
 * two button texts with their listeners. create() then assembles a white vertical layout with the
 * title, the message and a right-aligned button row, skipping each part that was left null, and
 * sets it as the dialog's content. Every create() or show() call makes a new dialog from the same
 * stored values.
 */
package com.synero.fjfxt_v2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容和最多两个按钮（取消在左，确定在右），界面在代码中构建。
 * 点击按钮先回调监听（可为 null），再关闭对话框。
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context) {
		super(context);
		// The window title is removed before any content is set, because a window feature cannot
		// be requested after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		/**
		 * The resource overloads of setTitle and setMessage keep styled text through getText,
		 * while the button overloads use getString and so drop any styling.
		 */
		public Builder setTitle(int resId) {
			this.mTitle = mContext.getText(resId);
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setMessage(int resId) {
			this.mMessage = mContext.getText(resId);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.mPositiveText = text;
			this.mPositiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(resId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.mNegativeText = text;
			this.mNegativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(resId), listener);
		}

		/**
		 * The title has no bottom padding, so the message's top padding makes the only gap between
		 * them; the button row is added even when both buttons are absent.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(mContext);
			int pad = dp(16);

			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setMinimumWidth(dp(280));

			if (mTitle != null) {
				TextView tvTitle = new TextView(mContext);
				tvTitle.setText(mTitle);
				tvTitle.setTextColor(Color.BLACK);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tvTitle.setPadding(pad, pad, pad, 0);
				root.addView(tvTitle);
			}
			if (mMessage != null) {
				TextView tvMessage = new TextView(mContext);
				tvMessage.setText(mMessage);
				tvMessage.setTextColor(Color.DKGRAY);
				tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvMessage.setPadding(pad, pad, pad, pad);
				root.addView(tvMessage);
			}

			LinearLayout buttons = new LinearLayout(mContext);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.END);
			// Negative is added before positive, so with END gravity cancel sits to the left of
			// confirm at the right edge.
			if (mNegativeText != null) {
				buttons.addView(createButton(dialog, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE));
			}
			if (mPositiveText != null) {
				buttons.addView(createButton(dialog, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE));
			}
			root.addView(buttons);

			dialog.setContentView(root);
			return dialog;
		}

		public CustomDialog show() {
			CustomDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * which is DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can tell
		 * the two buttons apart.
		 */
		private Button createButton(final CustomDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return button;
		}

		/**
		 * Rounds to the nearest pixel: at density 1.5, 16dp gives 24 and the 280dp minimum width
		 * gives 420.
		 */
		private int dp(int value) {
			return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
