/*
 * TextView that, when it has a left compound drawable, shifts its drawing right so that the
 * drawable and the text are centred together across the view's width.
 */
package com.synero.ui.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** 
 * 左侧图标与文字整体居中显示的TextView
 * 
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                // Content width is the measured text plus the left and right compound padding,
                // which include the left drawable, its padding and the view padding. Example: view
                // width 300, text 100 and paddings 40 and 10 give 150, so the canvas moves 75px
                // right.
                float drawableWidth = textWidth + getCompoundPaddingLeft() + getCompoundPaddingRight();
                canvas.translate((getWidth() - drawableWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }

}
