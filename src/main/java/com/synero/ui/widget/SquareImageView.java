/*
 * An ImageView measured with its width constraint for both dimensions.
 */
package com.synero.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

	public SquareImageView(Context context) {
		this(context, null);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Passing the width spec twice makes the height follow the width, so an exact width spec
	    // yields a square view.
	    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
