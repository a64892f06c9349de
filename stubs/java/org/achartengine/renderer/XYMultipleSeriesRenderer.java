// Stand-in for AChartEngine (org.achartengine, not served by any registry): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a time chart with one or more y scales (scale 0 on the left by default). Sizes are
 * pixels, times are milliseconds. Zoom, pan, rounded labels, label alignment of the y axes and
 * legend fitting are stored only; the chart cannot be zoomed or panned.
 */
public class XYMultipleSeriesRenderer {
	private final int mScales;
	private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();

	private int[] mMargins = { 20, 30, 10, 20 };
	private int mMarginsColor = Color.TRANSPARENT;
	private int mStep;
	private int mBarTimeWidth;
	private boolean mShowGrid;
	private int mGridColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private float mAxisTitleTextSize = 12;
	private boolean mShowLegend = true;
	private float mLegendTextSize = 12;
	private int mBorderColor = Color.BLACK;
	private int mBorderWidth;

	private String mXTitle = "";
	/**
	 * Both x bounds start at 0 and are used as they stand, whereas in the library an x bound that
	 * was never set is fitted to the series' data.
	 */
	private double mXAxisMin;
	private double mXAxisMax;
	private int mXLabelsColor = Color.LTGRAY;
	private Align mXLabelsAlign = Align.CENTER;
	private int mXAxisColor = Color.LTGRAY;
	private int mYAxisColor = Color.LTGRAY;

	private final String[] mYTitle;
	/**
	 * Per-scale y bounds also start at 0 and are used as they stand; the library fits y bounds
	 * that were never set to the data of that scale's series.
	 */
	private final double[] mYAxisMin;
	private final double[] mYAxisMax;
	private final boolean[] mYMinIsZero;
	private final NumberFormat[] mYLabelFormat;
	private final int[] mYLabelsColor;
	private final Align[] mYAxisAlign;
	private final Align[] mYLabelsAlign;

	private boolean mZoomButtonsVisible;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private boolean mZoomEnabled = true;
	private boolean mPanEnabled = true;
	private boolean mXRoundedLabels = true;
	private boolean mFitLegend;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scaleNumber) {
		mScales = Math.max(1, scaleNumber);
		mYTitle = new String[mScales];
		mYAxisMin = new double[mScales];
		mYAxisMax = new double[mScales];
		mYMinIsZero = new boolean[mScales];
		mYLabelFormat = new NumberFormat[mScales];
		mYLabelsColor = new int[mScales];
		mYAxisAlign = new Align[mScales];
		mYLabelsAlign = new Align[mScales];
		for (int i = 0; i < mScales; i++) {
			mYTitle[i] = "";
			mYLabelsColor[i] = Color.LTGRAY;
			mYAxisAlign[i] = i == 0 ? Align.LEFT : Align.RIGHT;
			mYLabelsAlign[i] = Align.CENTER;
		}
	}

	public int getScalesCount() {
		return mScales;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mSeriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}

	/** @param margins top, left, bottom, right */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	/** Time between two x labels (ms). */
	public void setStep(int step) {
		mStep = step;
	}

	public int getStep() {
		return mStep;
	}

	/** Width of each bar as a time span (ms). */
	public void setBarTimeWidth(int barTimeWidth) {
		mBarTimeWidth = barTimeWidth;
	}

	public int getBarTimeWidth() {
		return mBarTimeWidth;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	/** Colour of the axis titles and the legend text. */
	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setAxisTitleTextSize(float textSize) {
		mAxisTitleTextSize = textSize;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setFitLegend(boolean fit) {
		mFitLegend = fit;
	}

	/** Frame drawn around the plot area. */
	public void setBorderColor(int color) {
		mBorderColor = color;
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public void setAxesColor(int color) {
		mXAxisColor = color;
		mYAxisColor = color;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsAlign(Align align) {
		mXLabelsAlign = align;
	}

	public Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXAxisColor(int color) {
		mXAxisColor = color;
	}

	public int getXAxisColor() {
		return mXAxisColor;
	}

	public void setXRoundedLabels(boolean rounded) {
		mXRoundedLabels = rounded;
	}

	public void setYAxisColor(int color) {
		mYAxisColor = color;
	}

	public int getYAxisColor() {
		return mYAxisColor;
	}

	public void setYTitle(String title) {
		setYTitle(title, 0);
	}

	public void setYTitle(String title, int scale) {
		mYTitle[scale] = title;
	}

	public String getYTitle(int scale) {
		return mYTitle[scale];
	}

	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	public void setYAxisMin(double min, int scale) {
		mYAxisMin[scale] = min;
	}

	public double getYAxisMin(int scale) {
		return mYAxisMin[scale];
	}

	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	public void setYAxisMax(double max, int scale) {
		mYAxisMax[scale] = max;
	}

	public double getYAxisMax(int scale) {
		return mYAxisMax[scale];
	}

	/** The y axis of scale 0 starts at 0 whatever setYAxisMin said. */
	public void setYMinIsZero(boolean isZero) {
		setYMinIsZero(isZero, 0);
	}

	/** The y axis of the scale starts at 0 whatever setYAxisMin said. */
	public void setYMinIsZero(boolean isZero, int scale) {
		mYMinIsZero[scale] = isZero;
	}

	public boolean isYMinIsZero(int scale) {
		return mYMinIsZero[scale];
	}

	public void setYLabelFormat(NumberFormat format, int scale) {
		mYLabelFormat[scale] = format;
	}

	public NumberFormat getYLabelFormat(int scale) {
		return mYLabelFormat[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor[scale] = color;
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor[scale];
	}

	/** LEFT puts the scale's axis on the left edge of the plot area, RIGHT on the right edge. */
	public void setYAxisAlign(Align align, int scale) {
		mYAxisAlign[scale] = align;
	}

	public Align getYAxisAlign(int scale) {
		return mYAxisAlign[scale];
	}

	public void setYLabelsAlign(Align align) {
		setYLabelsAlign(align, 0);
	}

	public void setYLabelsAlign(Align align, int scale) {
		mYLabelsAlign[scale] = align;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabled) {
		mZoomEnabled = enabled;
	}

	public void setPanEnabled(boolean enabled) {
		mPanEnabled = enabled;
	}
}
