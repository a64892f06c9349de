// Stand-in for AChartEngine (org.achartengine, not served by any registry): only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a time chart: margins, plot area with border and grid, x labels every renderer step in
 * the given date format (a "\n" splits a label into lines), five y intervals per scale, and each
 * series as a line or as bars centred on their times. Double.MAX_VALUE values are gaps.
 */
public class GraphicalView extends View {
	private static final int Y_INTERVALS = 5;
	private static final int MAX_X_LABELS = 100;

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final SimpleDateFormat mDateFormat;
	private final boolean mBars;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String dateFormat, boolean bars) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		// Labels are formatted with the Chinese locale whatever the device's locale, where the
		// library's time chart builds its SimpleDateFormat with the default locale.
		mDateFormat = new SimpleDateFormat(dateFormat, Locale.CHINA);
		mBars = bars;
	}

	/**
	 * This view only draws; unlike the library's GraphicalView, which pans and zooms on touch when
	 * the renderer allows it, it handles no touch events.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = mRenderer;
		int width = getWidth();
		int height = getHeight();
		int[] m = r.getMargins();
		float legendHeight = r.isShowLegend() ? r.getLegendTextSize() * 2 : 0;
		float left = m[1];
		float top = m[0];
		float right = width - m[3];
		float bottom = height - m[2] - legendHeight;
		if (right <= left || bottom <= top) {
			return;
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, bottom, width, height, mPaint);
		canvas.drawRect(0, top, left, bottom, mPaint);
		canvas.drawRect(right, top, width, bottom, mPaint);

		// The x range comes only from the renderer, and yMin/yMax read only the renderer too; the
		// library fits an unset range to the series' data, but here an unset range stays at its 0
		// defaults and is widened to 0..1.
		double xMin = r.getXAxisMin();
		double xMax = r.getXAxisMax();
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		double xScale = (right - left) / (xMax - xMin);

		drawXLabels(canvas, left, top, right, bottom, xMin, xMax, xScale);
		for (int s = 0; s < r.getScalesCount(); s++) {
			drawYLabels(canvas, s, left, top, right, bottom);
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			TimeSeries series = mDataset.getSeriesAt(i);
			// Renderers are reused in turn when there are fewer renderers than series; the
			// library's ChartFactory throws IllegalArgumentException when the dataset and renderer
			// have different series counts.
			XYSeriesRenderer sr = r.getSeriesRendererAt(i % r.getSeriesRendererCount());
			int scale = Math.min(series.getScaleNumber(), r.getScalesCount() - 1);
			double yMin = yMin(scale);
			double yScale = (bottom - top) / (yMax(scale) - yMin);
			mPaint.setColor(sr.getColor());
			if (mBars) {
				drawBars(canvas, series, left, bottom, xMin, xScale, yMin, yScale);
			} else {
				drawLine(canvas, series, sr.getLineWidth(), left, bottom, xMin, xScale, yMin, yScale);
			}
		}
		canvas.restore();

		if (r.getBorderWidth() > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(r.getBorderWidth());
			mPaint.setColor(r.getBorderColor());
			canvas.drawRect(left, top, right, bottom, mPaint);
		}
		if (r.isShowLegend()) {
			drawLegend(canvas, left, height - legendHeight);
		}
	}

	private double yMin(int scale) {
		return mRenderer.isYMinIsZero(scale) ? 0 : mRenderer.getYAxisMin(scale);
	}

	private double yMax(int scale) {
		double min = yMin(scale);
		double max = mRenderer.getYAxisMax(scale);
		return max > min ? max : min + 1;
	}

	private void drawXLabels(Canvas canvas, float left, float top, float right, float bottom, double xMin,
			double xMax, double xScale) {
		XYMultipleSeriesRenderer r = mRenderer;
		double step = r.getStep();
		if (step <= 0 || (xMax - xMin) / step > MAX_X_LABELS) {
			step = (xMax - xMin) / Y_INTERVALS;
		}
		float textSize = r.getLabelsTextSize();
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(r.getXLabelsAlign());
		mPaint.setStrokeWidth(1);
		for (double t = xMin; t <= xMax; t += step) {
			float x = (float) (left + (t - xMin) * xScale);
			if (r.isShowGrid()) {
				mPaint.setColor(r.getGridColor());
				canvas.drawLine(x, top, x, bottom, mPaint);
			}
			mPaint.setColor(r.getXAxisColor());
			canvas.drawLine(x, bottom, x, bottom + 4, mPaint);
			mPaint.setColor(r.getXLabelsColor());
			String[] lines = mDateFormat.format(new Date((long) t)).split("\n");
			for (int i = 0; i < lines.length; i++) {
				canvas.drawText(lines[i], x, bottom + 4 + textSize * (i + 1), mPaint);
			}
		}
		mPaint.setColor(r.getXAxisColor());
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		String title = r.getXTitle();
		if (title != null && title.length() > 0) {
			mPaint.setTextSize(r.getAxisTitleTextSize());
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(r.getLabelsColor());
			canvas.drawText(title, (left + right) / 2, bottom + 4 + textSize * 2 + r.getAxisTitleTextSize() * 1.2f,
					mPaint);
		}
	}

	/** Axis line, labels outside the plot area, and for scale 0 the horizontal grid lines. */
	private void drawYLabels(Canvas canvas, int scale, float left, float top, float right, float bottom) {
		XYMultipleSeriesRenderer r = mRenderer;
		boolean onRight = r.getYAxisAlign(scale) == Align.RIGHT;
		float axisX = onRight ? right : left;
		double min = yMin(scale);
		double max = yMax(scale);
		float textSize = r.getLabelsTextSize();
		mPaint.setTextSize(textSize);
		mPaint.setStrokeWidth(1);
		mPaint.setTextAlign(onRight ? Align.LEFT : Align.RIGHT);
		for (int i = 0; i <= Y_INTERVALS; i++) {
			double value = min + (max - min) * i / Y_INTERVALS;
			float y = bottom - (bottom - top) * i / Y_INTERVALS;
			if (scale == 0 && r.isShowGrid()) {
				mPaint.setColor(r.getGridColor());
				canvas.drawLine(left, y, right, y, mPaint);
			}
			String label = r.getYLabelFormat(scale) != null ? r.getYLabelFormat(scale).format(value)
					: String.valueOf((float) value);
			mPaint.setColor(r.getYLabelsColor(scale));
			canvas.drawText(label, onRight ? axisX + 4 : axisX - 4, y + textSize / 3, mPaint);
		}
		mPaint.setColor(r.getYAxisColor());
		canvas.drawLine(axisX, top, axisX, bottom, mPaint);
		String title = r.getYTitle(scale);
		if (title != null && title.length() > 0) {
			float titleSize = r.getAxisTitleTextSize();
			// At the view's edge; rotated, the text reaches inward by about its size.
			float x = onRight ? getWidth() - titleSize : titleSize;
			mPaint.setTextSize(titleSize);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(r.getLabelsColor());
			canvas.save();
			canvas.rotate(onRight ? 90 : -90, x, (top + bottom) / 2);
			canvas.drawText(title, x, (top + bottom) / 2, mPaint);
			canvas.restore();
		}
	}

	private void drawLine(Canvas canvas, TimeSeries series, float lineWidth, float left, float bottom, double xMin,
			double xScale, double yMin, double yScale) {
		mPaint.setStrokeWidth(lineWidth);
		Path path = new Path();
		int run = 0;
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i <= series.getItemCount(); i++) {
			boolean gap = i == series.getItemCount() || series.getY(i) == Double.MAX_VALUE;
			if (gap) {
				if (run == 1) {
					// A point between two gaps shows as a dot.
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(lastX, lastY, Math.max(lineWidth, 2), mPaint);
				}
				run = 0;
				continue;
			}
			lastX = (float) (left + (series.getX(i) - xMin) * xScale);
			lastY = (float) (bottom - (series.getY(i) - yMin) * yScale);
			if (run == 0) {
				path.moveTo(lastX, lastY);
			} else {
				path.lineTo(lastX, lastY);
			}
			run++;
		}
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, mPaint);
	}

	private void drawBars(Canvas canvas, TimeSeries series, float left, float bottom, double xMin, double xScale,
			double yMin, double yScale) {
		float half = (float) Math.max(1, mRenderer.getBarTimeWidth() * xScale / 2);
		float base = (float) (bottom - (Math.max(0, yMin) - yMin) * yScale);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.getItemCount(); i++) {
			if (series.getY(i) == Double.MAX_VALUE) continue;
			float x = (float) (left + (series.getX(i) - xMin) * xScale);
			float y = (float) (bottom - (series.getY(i) - yMin) * yScale);
			canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), mPaint);
		}
	}

	/** One row under the chart: a short line in the series colour, then its title. */
	private void drawLegend(Canvas canvas, float left, float top) {
		float textSize = mRenderer.getLegendTextSize();
		float y = top + textSize * 1.3f;
		float x = left;
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeriesRenderer sr = mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount());
			String title = mDataset.getSeriesAt(i).getTitle();
			mPaint.setColor(sr.getColor());
			mPaint.setStrokeWidth(Math.max(2, sr.getLineWidth()));
			canvas.drawLine(x, y - textSize / 3, x + textSize * 1.5f, y - textSize / 3, mPaint);
			x += textSize * 2;
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(title == null ? "" : title, x, y, mPaint);
			x += mPaint.measureText(title == null ? "" : title) + textSize * 1.5f;
		}
	}
}
