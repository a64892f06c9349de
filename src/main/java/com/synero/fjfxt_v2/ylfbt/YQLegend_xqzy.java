/*
 * Draws a legend bitmap on a transparent background: a fixed title and one colored swatch per
 * grade, stacked so the last grade is on top. Each swatch is labelled with its begin_val after
 * gradeLabel. The constructor converts dp sizes to pixels and allocates the bitmap from
 * calulateSize; drawLegend paints it and getBitmap returns it. YLFBTActivity builds one from the
 * response's grade_data and shows it in its legend ImageView.
 */
package com.synero.fjfxt_v2.ylfbt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.synero.util.DensityUtil;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class YQLegend_xqzy {

	public YQLegend_xqzy(Context context, JSONArray jsonArray, String hours, float density) {

		// filter keeps every element without dropping any.
		mYuliData = filter(jsonArray);
		mTitle = "  图例  ";
		// mContext must be set before calulateSize below, which passes it to DensityUtil.
		mContext = context;
		mTitleSize = (int) (mTitleSize * density);
		mTxtSize = (int) (mTxtSize * density);
		mPreHeight = (int) (mPreHeight * density);
		mPreWidth = (int) (mPreWidth * density);
		mSep = (int) (mSep * density);
		mPaddingRect = new RectF(2 * density, 2 * density, 2 * density,
				2 * density);
		float[] size = calulateSize();
		mBitmap = Bitmap.createBitmap((int) size[0], (int) size[1],
				Bitmap.Config.ARGB_8888);
	}

	private ArrayList<JSONObject> mYuliData;

	private String mTitle;
	private int mTitleSize = 13;// dp
	private int mTxtSize = 10;// dp
	private int mPreWidth = 20;// dp
	private int mPreHeight = 20;// dp
	private int mSep = 5;// dp
	private Context mContext;

	private RectF mPaddingRect;

	private Bitmap mBitmap;

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void drawLegend() {

		Canvas canvas = new Canvas(mBitmap);
		// Clearing to transparent leaves unpainted areas see-through, unlike the white background
		// of YQLegend.
		canvas.drawColor(Color.TRANSPARENT);

		drawTitle(canvas);
		drawColor(canvas);

	}

	private void drawTitle(Canvas canvas) {
		String text = mTitle;
		float size = mTitleSize;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(size);

		// The title is shifted 5dp right and 5dp up from the padded corner.
		float x = mPaddingRect.left + DensityUtil.dip2px(mContext, 5);
		float y = size + mPaddingRect.top
				- DensityUtil.dip2px(mContext, 5);
		canvas.drawText(text, x, y, paint);
	}

	private void drawColor(Canvas canvas) {
		// The swatch column is 10dp in from the left padding and starts 10dp + top padding + mSep
		// down.
		float startX = mPaddingRect.left
				+ DensityUtil.dip2px(mContext, 10);
		float startY = DensityUtil.dip2px(mContext, 10)
				+ mPaddingRect.top + mSep;

		float preWidth = mPreWidth;
		float preHeight = mPreHeight;

		int size = mYuliData.size();
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.BLACK);
		txtPaint.setTextSize(mTxtSize);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		// 倒序绘制，最后一档在最上方
		for (int i = size - 1; i >= 0; i--) {
			JSONObject obj = mYuliData.get(i);
			// A missing begin_val gives an empty label.
			String yuli = obj.optString("begin_val");
			String colorStr = "#ffffff";
			colorStr = obj.optString("color", colorStr);

			float x = startX;
			// Row k = size-i-1, so top and bottom start equal and the rectangle adds preHeight
			// itself. Example: with 3 grades, i=2 is row 0 at the top.
			float bottomY = startY + preHeight * (size - i - 1);

			float topY = startY + preHeight * (size - i - 1);
			int colorInt = Color.parseColor(colorStr);

			RectF rectF = new RectF(x, topY, x + preWidth, bottomY + preHeight);

			paint.setColor(colorInt);
			canvas.drawRect(rectF, paint);
			// Example: "10.0" becomes "10" before the gradeLabel lookup.
			if (yuli.endsWith(".0")) {
				yuli = yuli.substring(0, yuli.length() - 2);
			}
			// Label baseline is bottomY + startY; e.g. startY 34 and preHeight 40 put row 1's
			// label at 34 + 40 + 34 = 108.
			canvas.drawText("" + gradeLabel(yuli), x + preWidth + mSep,
					bottomY + startY, txtPaint);

		}
	}

	private ArrayList<JSONObject> filter(JSONArray data) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		int size = JsonUtil.getLength(data);

		for (int i = 0; i < size; i++) {
			JSONObject obj = data.optJSONObject(i);
			list.add(obj);
		}

		return list;
	}

	// [宽,高]
	private float[] calulateSize() {
		// Width is the title text plus side padding plus 15dp; height adds the title size, one
		// swatch per grade, top and bottom padding, and dip2px of mSep.
		String title = mTitle;
		float size = mTitleSize;

		Paint paint = new Paint();
		paint.setTextSize(size);
		float txtWidth = paint.measureText(title);
		txtWidth += (mPaddingRect.left + mPaddingRect.right);
		float width = txtWidth + DensityUtil.dip2px(mContext, 15);

		float height = size + mPreHeight * mYuliData.size()
				+ mPaddingRect.top + mPaddingRect.bottom
				+ DensityUtil.dip2px(mContext, mSep);

		return new float[] { width, height };
	}

	/**处理 24小时 最大值问题
	 * @param value
	 * @return
	 */
	private String gradeLabel(String value) {
		// Matches exact strings only, mapping the listed values that end in .9 to the next round
		// number, e.g. "24.9" to "25"; any other value, such as "24.90", passes through unchanged.
		if("9.9".equals(value)){
			return "10";
		}else if("24.9".equals(value)){
			return "25";
		}else if("49.9".equals(value)){
			return "50";
		}else if("99.9".equals(value)){
			return "100";
		}else if("249.9".equals(value)){
			return "250";
		}else{
			return value;
		}
	}

}
