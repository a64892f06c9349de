/*
 * Shows three images in an ImageSwitcher, one per second in array order, then hides the switcher
 * and notifies a PlayCallback. play posts delayed messages to a Handler, which swaps the image or,
 * for the last message, calls end.
 */
package com.synero.fjfxt_v2.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.synero.fjfxt_v2.R;

public class NumberViewPlay implements ViewSwitcher.ViewFactory {
	Activity mContext;
	ImageSwitcher mImageSwitcher;
	PlayCallback mCallback;

	final int[] res = { R.mipmap.icon_xc_3, R.mipmap.icon_xc_2,
			R.mipmap.icon_xc_1 };
	/**
	 * Any what value of res.length or more ends playback; with three images this is 4.
	 */
	final int PLAY_END = res.length + 1;

	/**
	 * Must run after the activity's content view is set, since the switcher is found by id. It
	 * must also run on a thread with a Looper, where the Handler field binds.
	 */
	public NumberViewPlay(Activity context) {
		mContext = context;
		mImageSwitcher = (ImageSwitcher) mContext
				.findViewById(R.id.imgsw_play);
		mImageSwitcher.setFactory(this);
	}

	public void setCallback(PlayCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public View makeView() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		iv.setLayoutParams(lp);
		return iv;
	}

	public void play() {
		mImageSwitcher.setVisibility(View.VISIBLE);
		for (int i = 0; i < res.length; i++) {
			Message msg = mHandler.obtainMessage();
			msg.what = i;
			// Frame i shows at i seconds: frames at 0, 1000 and 2000 ms, and the end message at
			// 3000 ms.
			mHandler.sendMessageDelayed(msg, i * 1000);
			if (i == res.length - 1) {
				Message msgEnd = mHandler.obtainMessage();
				msgEnd.what = PLAY_END;
				mHandler.sendMessageDelayed(msgEnd, res.length * 1000);
			}
		}
	}

	private void end() {
		mImageSwitcher.setVisibility(View.GONE);
		mImageSwitcher.setImageResource(res[0]);
		if (mCallback != null)
			mCallback.onPlayend();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what < res.length) {
				mImageSwitcher.setImageResource(res[msg.what]);
			} else {
				end();
			}
		}
	};

	public interface PlayCallback {
		void onPlayend();
	}
}
