/*
 * Page indicator view that draws one circle per page of an HGridView, centred as a row in the
 * view, and paints the current page's circle in the fill colour over the others. HGridView passes
 * itself in through setHGridView, which reads the page count only there, so the count reflects the
 * adapter set before that call. HGridView then calls onSwitched with the page while dragging and
 * when snapping, which stores the page and redraws.
 */
package com.synero.ui.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.synero.fjfxt_v2.R;

/**
 * This flow indicator draws a simple circle for each page. The currently
 * active page is drawn in the fill color, the other ones in the stroke color.
 */
public class CircleFlow extends View implements GridViewFlow {
    private int radius = 4;

    private int circleSep = 10;

    private final Paint mPaintStroke
            = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mPaintFill
            = new Paint(Paint.ANTI_ALIAS_FLAG);

    private HGridView gv;
    private int currentScroll = 0;
    private int mCount = 0;

    //绘制原点开始位置x轴
    private int drawStartX = 0;
    //绘制原点开始位置y轴
    private int drawStartY = 0;

    public CircleFlow(Context context) {
        super(context);
        initColors(Color.WHITE, Color.WHITE);
    }

    public CircleFlow(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.HGridViewFlowIndicator);

        int fillColor = typedArray.getColor(R.styleable.HGridViewFlowIndicator_flowTintActive, Color.WHITE);
        // The inactive default is white with a partly transparent alpha, so the active circle
        // stands out against the others.
        int strokeColor = typedArray.getColor(R.styleable.HGridViewFlowIndicator_flowTintInactive, 0x88FFFFFF);

        // Dimensions come back in pixels as floats and are truncated; the field values serve as
        // defaults when the attribute is absent.
        radius = (int) typedArray.getDimension(R.styleable.HGridViewFlowIndicator_flowRadius, radius);
        circleSep = (int) typedArray.getDimension(R.styleable.HGridViewFlowIndicator_flowSpacing, circleSep);

        initColors(fillColor, strokeColor);

        typedArray.recycle();
    }

    public CircleFlow(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mCount = this.mCount;
        // With one page or none there is nothing to indicate, so nothing is drawn.
        if (mCount <= 1) {
            return;
        }

        calculateMiddlePosition();

        for (int i = 0; i < mCount; i++) {
            // Circle centres step by one diameter plus the gap, e.g. radius 4 and spacing 10 put
            // centres at drawStartX+4, +18, +32.
            canvas.drawCircle(drawStartX + (radius)
                            + ((radius * 2 + circleSep) * i), (drawStartY + radius),
                    radius, mPaintStroke);
        }

        //Draw the filled circle of the current page
        int currentScroll = this.currentScroll * ((radius * 2 + circleSep));
        // The fill circle uses the same step times the page index, so it lands exactly on that
        // page's outline circle.
        canvas.drawCircle(drawStartX + (radius) + currentScroll,
                (drawStartY + radius), radius, mPaintFill);
    }

    private void calculateMiddlePosition() {
        if (mCount == 0) return;
        int width = getWidth();
        int height = getHeight();

        int count = mCount;
        // Total row width is every diameter plus the gaps between circles, e.g. 3 circles, radius
        // 4, spacing 10: 24 + 20 = 44; in a 100 px wide view drawStartX is (100 - 44) / 2 = 28.
        int circlesWidth = radius * 2 * count + (count - 1) * circleSep;
        int circlesHeight = radius * 2;

        drawStartX = (width - circlesWidth) / 2;
        drawStartY = (height - circlesHeight) / 2;
    }

    /**
     * Set colors of the drawing objects.
     *
     * @param fillColor   The color of the current page's circle
     * @param strokeColor The color of the other circles
     */
    private void initColors(int fillColor, int strokeColor) {
        mPaintStroke.setStyle(Paint.Style.FILL);
        mPaintStroke.setColor(strokeColor);

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);
    }

    @Override
    public void setHGridView(HGridView view) {
        gv = view;
        if (gv != null) {
            mCount = gv.getPage();
        }
    }

    @Override
    public void onSwitched(int position) {
        this.currentScroll = position;
        invalidate();
    }

}
