/*
 * A LinearLayout that inflates a legend layout into itself, holding an image and a toggle button.
 * Tapping the button hides or shows the image and swaps the button's own icon. The image comes
 * from the legendSrc attribute when it is set in XML, or from setImage at run time.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synero.fjfxt_v2.R;

public class LegendView extends LinearLayout {

	private Context mContext;
	private View mRootView;
	private ImageView mImgTuli;

	/**
	 * Both attribute constructors run the same steps. initView must come first so that mImgTuli
	 * exists before legendSrc is applied. The TypedArray is recycled once it has been read.
	 */
	public LegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LegendView);
		Drawable leftDrawable = a.getDrawable(R.styleable.LegendView_legendSrc);
		if (leftDrawable != null) {
			mImgTuli.setImageDrawable(leftDrawable);
		}
		a.recycle();
	}

	public LegendView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initView();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LegendView);
		Drawable leftDrawable = a.getDrawable(R.styleable.LegendView_legendSrc);
		if (leftDrawable != null) {
			mImgTuli.setImageDrawable(leftDrawable);
		}
		a.recycle();
	}

	/**
	 * Views created in code skip attribute parsing, so the image stays as the layout gives it
	 * until setImage is called.
	 */
	public LegendView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.temp_yq_lenged_layout, this, true);
		mImgTuli = (ImageView) mRootView.findViewById(R.id.iv_tuli);
		final ImageView mImgBtn = (ImageView) mRootView
				.findViewById(R.id.ivtuli_btn);
		mImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mImgTuli.getVisibility() == View.VISIBLE) {
					mImgTuli.setVisibility(View.GONE);
					mImgBtn.setImageResource(R.mipmap.btn_tl);
				} else {
					mImgTuli.setVisibility(View.VISIBLE);
					mImgBtn.setImageResource(R.mipmap.tuli_close);
				}
			}
		});
	}

	public void setImage(int resId) {
		mImgTuli.setImageResource(resId);
	}
}
