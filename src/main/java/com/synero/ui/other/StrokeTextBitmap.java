/*
 * Renders multi-line text with a colored outline into a scaled ARGB bitmap wrapped in a
 * BitmapDrawable, optionally with an icon bitmap on one of four sides. The constructor splits the
 * text into lines and builds a measuring paint, then outline and fill copies of it. setDrawable
 * optionally adds the icon and its side. getTextStrokDrawable sizes the bitmap through
 * createBitmap, which also stores the unscaled layout rectangle that the draw methods read, and
 * then draws in unscaled units on a scaled canvas. The last bitmap is kept so recycle can free it.
 */
package com.synero.ui.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.apache.commons.lang3.StringUtils;

public class StrokeTextBitmap {
	private Paint fPaint;// 字体画笔
	/**
	 * Outline paint in STROKE style with width strokeSize; each line is drawn with it before the
	 * fill paint, so the fill covers the inner half of the outline.
	 */
	private Paint bPaint;// 描边画笔
	/**
	 * Measuring paint for font metrics and glyph widths; the constructor replaces this initial
	 * instance.
	 */
	private Paint basePaint = new Paint();
	private float scale;// 缩放倍数
	private Typeface font;// 字体
	private String text;// 文字
	private String[] textList;// 文字列表
	private BitmapDrawable drawable;// 图片

	/**
	 * Field initializers run before the constructor body, so the outline paint gets this width of
	 * 3 canvas units before scaling.
	 */
	private int strokeSize = 3;// 描边的大小
	private int position = 0;// 图片位置
	public static int TOP = 1;
	public static int BOTTOM = 2;
	public static int LEFT = 3;
	public static int RIGHT = 4;

	private Bitmap bitmap;
	/**
	 * Unscaled layout size set by createBitmap; the draw methods align and center the icon and the
	 * text against it.
	 */
	private Rect mBitmapRect;

	public StrokeTextBitmap(String title, float textScaleSize,
			int titleFontColor, int bgStrokeColor, float scale) {
		this.text = title;
		this.scale = scale;
		font = Typeface.DEFAULT;
		basePaint = new Paint();
		basePaint.setTextSize(textScaleSize);
		basePaint.setTypeface(font);
		basePaint.setAntiAlias(true);

		fPaint = new Paint(basePaint);
		fPaint.setColor(titleFontColor);

		bPaint = new Paint(basePaint);
		bPaint.setColor(bgStrokeColor);
		bPaint.setStrokeWidth(this.strokeSize);
		bPaint.setStyle(Paint.Style.STROKE);

		// StringUtils.split treats consecutive separators as one, so blank lines are dropped and
		// add no height.
		textList = StringUtils.split(text, "\n");
	}

	/**
	 * The cast throws ClassCastException for any Drawable that is not a BitmapDrawable; position
	 * is compared against TOP, BOTTOM, LEFT and RIGHT.
	 */
	public void setDrawable(Drawable drawable, int position) {
		this.drawable = (BitmapDrawable) drawable;
		this.position = position;
	}

	public void setDrawable(Drawable drawable) {
		setDrawable(drawable, LEFT);
	}

	/**
	 * Example: a widest line of 100 and a line height of 20 over two lines give 100x40. A LEFT
	 * icon of 32x48 makes that 132x48, and scale 2 yields a 264x96 bitmap. Math.max keeps each
	 * side at least 1 pixel.
	 */
	private Bitmap createBitmap() {
		Point p = new Point();
		int width = getTextWidth();
		int height = getTextHeight() * textList.length;
		p.x = width;
		p.y = height;

		if (drawable != null) {
			if (position == TOP || position == BOTTOM) {
				p.y += drawable.getIntrinsicHeight();
				p.x = getMax(p.x, drawable.getIntrinsicWidth());
			} else {
				p.x += drawable.getIntrinsicWidth();
				p.y = getMax(p.y, drawable.getIntrinsicHeight());
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (p.x * scale)),
				Math.max(1, (int) (p.y * scale)), Bitmap.Config.ARGB_8888);
		mBitmapRect = new Rect(0, 0, p.x, p.y);
		return bitmap;
	}

	public BitmapDrawable getTextStrokDrawable() {
		bitmap = createBitmap();
		Canvas canvas = new Canvas(bitmap);
		// Scaling the canvas here lets every draw method use the unscaled sizes from mBitmapRect
		// and the paints.
		canvas.scale(scale, scale);
		if (drawable != null) {
			if (position == LEFT) {
				drawLeft(canvas);
			} else if (position == RIGHT) {
				drawRight(canvas);
			} else if (position == TOP) {
				drawTop(canvas);
			} else if (position == BOTTOM) {
				drawBottom(canvas);
			}
		} else {
			drawText(canvas);
		}
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Shifts the bounds by half the icon size along the icon's axis, and by half or all of the
	 * result image along the other axis. Example with LEFT, a 40-wide icon and a 60-high result:
	 * the offset is (-20, -30). With no icon both offsets stay 0.
	 */
	public BitmapDrawable getOffsetTextStrokeDrawable() {
		BitmapDrawable textDrawable = getTextStrokDrawable();
		int offsetX = 0, offsetY = 0;
		if (drawable != null) {
			if (position == LEFT) {
				offsetX = -drawable.getIntrinsicWidth() / 2;
				offsetY = -textDrawable.getIntrinsicHeight() / 2;
			} else if (position == RIGHT) {
				offsetX = -(textDrawable.getIntrinsicWidth() - drawable
						.getIntrinsicWidth() / 2);
				offsetY = -textDrawable.getIntrinsicHeight() / 2;
			} else if (position == TOP) {
				offsetX = -textDrawable.getIntrinsicWidth() / 2;
				offsetY = -drawable.getIntrinsicHeight() / 2;
			} else if (position == BOTTOM) {
				offsetX = -textDrawable.getIntrinsicWidth() / 2;
				offsetY = -(textDrawable.getIntrinsicHeight() - drawable
						.getIntrinsicHeight() / 2);
			}
		}

		Rect rect = textDrawable.getBounds();
		rect.offset(offsetX, offsetY);
		textDrawable.setBounds(rect);
		return textDrawable;
	}

	private void drawText(Canvas canvas) {
		Paint.FontMetrics fontMetrics = basePaint.getFontMetrics();
		float height = -fontMetrics.ascent;
		for (int i = 0; i < textList.length; i++) {
			// The baseline of line i is -ascent*(i+1), so the first baseline sits one ascent below
			// the top.
			canvas.drawText(textList[i], 0, height * (i + 1), bPaint);
			canvas.drawText(textList[i], 0, height * (i + 1), fPaint);
		}
	}

	private void drawBottom(Canvas canvas) {
		Paint.FontMetrics fontMetrics = basePaint.getFontMetrics();
		int x = getTextWidth();

		// The icon sits on the bottom edge, centered horizontally; when the icon is wider than the
		// text, the layout width equals the icon width and the x offset is 0.
		canvas.drawBitmap(drawable.getBitmap(),
				Math.abs(drawable.getIntrinsicWidth() - mBitmapRect.width()) / 2,
				mBitmapRect.height() - drawable.getIntrinsicHeight(),
				new Paint());

		float height = -fontMetrics.ascent;
		for (int i = 0; i < textList.length; i++) {
			// Text is centered the same way and starts at the top, above the icon.
			canvas.drawText(
					textList[i],
					Math.abs(x - mBitmapRect.width()) / 2,
					height * (i + 1),
					bPaint);
			canvas.drawText(
					textList[i],
					Math.abs(x - mBitmapRect.width()) / 2,
					height * (i + 1),
					fPaint);
		}
	}

	private void drawTop(Canvas canvas) {
		Paint.FontMetrics fontMetrics = basePaint.getFontMetrics();
		int x = getTextWidth();

		canvas.drawBitmap(drawable.getBitmap(),
				Math.abs(drawable.getIntrinsicWidth() - mBitmapRect.width()) / 2,
				0,
				new Paint());

		// 文字绘制在图片下方
		float height = -fontMetrics.ascent;
		for (int i = 0; i < textList.length; i++) {
			// Each baseline adds the icon height to the plain per-line offset.
			canvas.drawText(
					textList[i],
					Math.abs(x - mBitmapRect.width()) / 2,
					drawable.getIntrinsicHeight() + height * (i + 1),
					bPaint);
			canvas.drawText(
					textList[i],
					Math.abs(x - mBitmapRect.width()) / 2,
					drawable.getIntrinsicHeight() + height * (i + 1),
					fPaint);
		}
	}

	private void drawLeft(Canvas canvas) {
		Paint.FontMetrics fontMetrics = basePaint.getFontMetrics();

		// The icon sits at the left edge, vertically centered; the text starts at the icon's
		// width.
		canvas.drawBitmap(drawable.getBitmap(),
				0,
				Math.abs(drawable.getIntrinsicHeight() - mBitmapRect.height()) / 2,
				new Paint());

		float height = -fontMetrics.ascent;
		for (int i = 0; i < textList.length; i++) {
			canvas.drawText(textList[i], drawable.getIntrinsicWidth(), height
					* (i + 1), bPaint);
			canvas.drawText(textList[i], drawable.getIntrinsicWidth(), height
					* (i + 1), fPaint);
		}
	}

	private void drawRight(Canvas canvas) {
		Paint.FontMetrics fontMetrics = basePaint.getFontMetrics();

		// The icon is right-aligned at layout width minus icon width and vertically centered; the
		// text stays at x = 0.
		canvas.drawBitmap(drawable.getBitmap(), mBitmapRect.width()
				- drawable.getIntrinsicWidth(), Math.abs(drawable
				.getIntrinsicHeight()
				- mBitmapRect.height()) / 2, new Paint());

		float height = -fontMetrics.ascent;
		for (int i = 0; i < textList.length; i++) {
			canvas.drawText(textList[i], 0, height * (i + 1), bPaint);
			canvas.drawText(textList[i], 0, height * (i + 1), fPaint);
		}
	}

	/**
	 * Per-line height is descent minus ascent, truncated to int; createBitmap multiplies it by the
	 * line count.
	 */
	public int getTextHeight() {
		Paint.FontMetrics fontMetrics = basePaint.getFontMetrics();
		return (int) (fontMetrics.descent - fontMetrics.ascent);
	}

	/**
	 * Picks the line with the most characters and sums its glyph widths, each rounded up. Null or
	 * empty text gives 0. Example: widths of 7.2 and 5.1 give 8 + 6 = 14.
	 */
	public int getTextWidth() {
		int w = 0;
		if (text != null && text.length() > 0) {
			String tmp = "";
			int count = 0;
			for (String s : textList) {
				int len = StringUtils.length(s);
				if (len > count) {
					count = len;
					tmp = s;
				}
			}

			float[] widths = new float[tmp.length()];
			basePaint.getTextWidths(tmp, widths);
			for (float f : widths) {
				w += (int) Math.ceil(f);
			}
		}
		return w;
	}

	/**
	 * Frees the bitmap from the most recent getTextStrokDrawable call, which must have run first;
	 * the drawable returned by that call can no longer be drawn afterwards.
	 */
	public void recycle() {
		bitmap.recycle();
	}

	private int getMax(int a, int b) {
		int max = a;
		if (max < b) {
			max = b;
		}
		return max;
	}
}
