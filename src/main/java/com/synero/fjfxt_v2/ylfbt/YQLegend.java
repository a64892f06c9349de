/*
 * Draws a legend bitmap: a title line with the hours value, then one colored swatch per grade from
 * the JSON "data" array, each labelled with its start value. The constructor filters the grades,
 * converts the dp sizes to pixels by density and allocates a bitmap sized by calulateSize.
 * drawLegend then paints it, and getBitmap returns the result. Before drawLegend runs, the bitmap
 * is still empty.
 */
package com.synero.fjfxt_v2.ylfbt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class YQLegend {

    /**
     * Field initializers hold dp values and run before this body, so each size is scaled once here
     * before calulateSize uses them; at density 2 the 20dp swatch becomes 40 px.
     */
    public YQLegend(JSONObject json, String hours, float density) {

        mYuliData = filter(json.optJSONArray("data"));
        mTitle = String.format("%s小时降雨图例", hours);
        mTitleSize = (int) (mTitleSize *density);
        mTxtSize = (int)  (mTxtSize * density);
        mPreHeight = (int) (mPreHeight * density);
        mPreWidth = (int)  (mPreWidth * density);
        mSep = (int)(mSep *density);
        // Padding of 2dp on every side.
        mPaddingRect = new RectF(2*density,2*density,2*density,2*density);
        float[] size = calulateSize();
        mBitmap = Bitmap.createBitmap((int) size[0], (int) size[1],
                Bitmap.Config.ARGB_8888);
    }

    private ArrayList<JSONObject> mYuliData;

    private String mTitle;
    private int mTitleSize = 13;//dp
    private int mTxtSize = 10;//dp
    private int mPreWidth = 20;//dp
    private int mPreHeight =20;//dp
    private int mSep = 5;//dp


    private RectF mPaddingRect ;

    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void drawLegend() {

        Canvas canvas = new Canvas(mBitmap);
        // White fill first, then title and swatches paint over it.
        canvas.drawColor(Color.WHITE);

        drawTitle(canvas);
        drawColor(canvas);

    }

    private void drawTitle(Canvas canvas) {
        String text = mTitle;
        float size = mTitleSize;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);

        float x = mPaddingRect.left;
        // Text is drawn on its baseline, so y = title size + top padding keeps the title inside
        // the top edge.
        float y = size + mPaddingRect.top;
        canvas.drawText(text, x, y, paint);
    }

    private void drawColor(Canvas canvas) {
        // Swatches are inset 20 unscaled pixels from the left padding and start mSep below the
        // title.
        float startX = mPaddingRect.left+20;
        float startY = mTitleSize + mPaddingRect.top + mSep;

        float preWidth = mPreWidth;
        float preHeight = mPreHeight;

        int size = mYuliData.size();
        Paint txtPaint = new Paint();
        txtPaint.setColor(Color.BLACK);
        txtPaint.setTextSize(mTxtSize);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        
        for (int i = 0; i < size; i++) {

            JSONObject obj = mYuliData.get(i);
            // The label is the grade's startdrp, taken as 0.0 when missing.
            String yuli = NumberUtil.format(obj.optDouble("startdrp", 0.0), "");
            String colorStr = "#ffffff";
            // A missing color gives white; a string Color.parseColor cannot parse throws
            // IllegalArgumentException.
            colorStr = obj.optString("color", colorStr);

            float x = startX ;
            float textX = x + preWidth +10;
            // Row i spans preHeight*i to preHeight*(i+1) below startY, and its label sits with its
            // baseline on the row's bottom. Example: preHeight 40 and startY 35 put row 1 at
            // 75..115.
            float bottomY = startY + preHeight * (i + 1);
            
            float topY = startY + preHeight * i;
            RectF rectF = new RectF(x, topY, x + preWidth, bottomY);

            paint.setColor(Color.parseColor(colorStr));

            canvas.drawRect(rectF, paint);

            // 最后一档不标注数值
            if (i != size - 1) {
                
                canvas.drawText(yuli, textX, bottomY, txtPaint);
            }

        }
    }

    /**
     * Drops grades whose startdrp equals enddrp; missing values count as 0.0, so a grade with
     * neither key is dropped.
     */
    private ArrayList<JSONObject> filter(JSONArray data) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        int size = JsonUtil.getLength(data);

        for (int i = 0; i < size; i++) {
            JSONObject obj = data.optJSONObject(i);
            double start = obj.optDouble("startdrp", 0.0);
            double end = obj.optDouble("enddrp", 0.0);
            if (start != end)
                list.add(obj);
        }

        return list;
    }

//[宽,高]
    private float[] calulateSize() {
        // Width fits only the title text plus side padding. Height is title size + one swatch per
        // kept grade + top and bottom padding + mSep. Example: density 2 and 4 grades give 26 +
        // 160 + 8 + 10 = 204 px.
        String title = mTitle;
        float size = mTitleSize;
       
        
        Paint paint = new Paint();
        paint.setTextSize(size);
        float txtWidth = paint.measureText(title);
        txtWidth += (mPaddingRect.left + mPaddingRect.right);
        float width = txtWidth;

        float height = size + mPreHeight * mYuliData.size()
                + mPaddingRect.top + mPaddingRect.bottom +mSep;
       
        return new float[]{width, height};
    }

}
