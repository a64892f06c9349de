/*
 * Builds AChartEngine renderers with a fixed look for two kinds of chart: time-axis bar charts,
 * and line charts with one or two Y axes. Both builders use a black-on-grid style, turn off zoom
 * and panning, and add one series renderer per supplied color. They take the x range as
 * millisecond-based time values and turn an hour step into milliseconds. getStepHour derives that
 * hour step from a data count so that roughly LableNumber labels appear.
 */
package com.synero.fjfxt_v2.common.config;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import java.text.DecimalFormat;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartConfig {

	/**
	 * Target number of axis labels; getStepHour divides the data count by this value.
	 */
	public static final int LableNumber = 6;

	// 直方图部分
	/**
	 * 构造直方图渲染器
	 * 
	 * @param colors
	 *            直方图颜色
	 * @param xTitle
	 *            x轴标题
	 * @param yTitle
	 *            y轴标题
	 * @param startTime
	 *            xMin
	 * @param endTime
	 *            xMax
	 * @param yMin
	 *            y轴最小值
	 * @param yMax
	 *            y轴最大值
	 * @param textSize
	 *            坐标轴刻度字体大小
	 * @param titleSize
	 *            坐标轴标题大小
	 * @param marginsColor
	 *            背景颜色
	 * @param barWidth
	 *            柱形宽度
	 * @param stepHours
	 *            坐标轴label间隔步长,单位：小时
	 * @param margins
	 *            边距
	 * @return 直方图渲染器
	 */
	public static XYMultipleSeriesRenderer buildBarRenderer(int[] colors,

	String xTitle, String yTitle, double startTime, double endTime, double yMin,
			double yMax, float textSize, float titleSize, int marginsColor,
			int barWidth, int stepHours, int[] margins) {

		// One decimal place for Y labels, so 12.345 is shown as 12.3.
		DecimalFormat df = new DecimalFormat("0.0");

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMarginsColor(marginsColor);
		renderer.setMargins(margins);
		// The step is in milliseconds, so stepHours 3 gives 3 * 3600 * 1000 = 10,800,000.
		renderer.setStep(stepHours * 3600 * 1000);

		renderer.setShowGrid(true);
		renderer.setGridColor(0xaa000000);
		// Zoom buttons, zoom on both axes and panning are all disabled, so the chart stays on the
		// x and y ranges set below.
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		// Bar width in milliseconds is barWidth * 3,000,000, so barWidth 1 spans 50 minutes and
		// barWidth 2 spans 100 minutes.
		renderer.setBarTimeWidth(barWidth * 30 * 100000);// 单位：毫秒

		renderer.setLabelsColor(Color.BLACK);
		renderer.setXRoundedLabels(false);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setXAxisColor(Color.BLACK);
		renderer.setXTitle(xTitle);
		renderer.setXAxisMin(startTime);
		renderer.setXAxisMax(endTime);

		renderer.setYAxisAlign(Align.LEFT, 0);
		renderer.setYTitle(yTitle);
		renderer.setYLabelFormat(df, 0);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setYAxisColor(Color.BLACK);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setYMinIsZero(true);
		renderer.setAxisTitleTextSize(titleSize);

		// 设置坐标轴数字标签的大小
		renderer.setLabelsTextSize(textSize);
		renderer.setAxesColor(Color.BLACK);// 设置坐标轴颜色
		renderer.setLabelsColor(Color.BLACK);// 设置数字标签颜色

		renderer.setShowLegend(false);// 设置是否显示标识

		renderer.setBorderColor(Color.BLACK);
		renderer.setBorderWidth(1);

		// One series renderer per color, in the order given, so colors must line up with the
		// dataset's series by position; an empty array adds none.
		for (int tempColor : colors) {
			XYSeriesRenderer temp = new XYSeriesRenderer();
			temp.setColor(tempColor);
			temp.setDisplayChartValues(false);
			renderer.addSeriesRenderer(temp);
		}

		return renderer;

	}

	// 曲线，折线部分
	public static XYMultipleSeriesRenderer buildLineRenderer(int[] colors,
			String xTitle, String[] yTitle, double startTime, double endTime,
			double[] yMin, double[] yMax, float textSize, float titleSize,
			int marginsColor, float lineWidth, int stepHours, int[] margins) {

		// 保留几位小数
		String numTip = "#0.00";
		DecimalFormat df = new DecimalFormat(numTip);
		DecimalFormat df2 = new DecimalFormat("#0.000");
		// Formats and alignments are picked by Y-axis index in the loop below, so yTitle must have
		// one or two entries.
		DecimalFormat[] df_array = { df, df2 };
		Align[] align_array = { Align.LEFT, Align.RIGHT };

		// One scale is created per Y title, so yMin and yMax need at least as many entries as
		// yTitle.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(
				yTitle.length);

		renderer.setMarginsColor(marginsColor);
		renderer.setMargins(margins);
		renderer.setStep(stepHours * 3600 * 1000);
		renderer.setShowGrid(true);
		renderer.setGridColor(0xaa000000);

		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);

		renderer.setLabelsColor(Color.BLACK);
		renderer.setAxesColor(Color.BLACK);

		
		renderer.setXRoundedLabels(false);// 设置刻度显示方式 float rounding
		renderer.setXLabelsColor(Color.BLACK);// 设置刻度颜色
		renderer.setXLabelsAlign(Align.LEFT);// 设置刻度显示x轴左对齐
		renderer.setXAxisColor(Color.BLACK); // 设置x轴颜色

		renderer.setXTitle(xTitle);
		renderer.setXAxisMin(startTime);// 显示开始的刻度
		renderer.setXAxisMax(endTime);// 显示结束的刻度

		//控制双Y轴
		for (int i = 0; i < yTitle.length; i++) {
			// Axis 0 sits on the left with two-decimal labels, and axis 1 sits on the right with
			// three-decimal labels.
			renderer.setYTitle(yTitle[i], i);
			renderer.setYAxisMin(yMin[i], i);
			renderer.setYAxisMax(yMax[i], i);
			renderer.setYLabelFormat(df_array[i], i);
			renderer.setYLabelsColor(i, Color.BLACK);// 设置Y轴标签颜色
			renderer.setYLabelsAlign(align_array[i], i);
			renderer.setYAxisAlign(align_array[i], i);
		}
		// Y轴最小值是否从0开始算取
		if (yMin.length != 1)
			renderer.setYMinIsZero(true, 1); // 控制第二个Y轴的数据是否是由0开算始（最低点）
		

		// 设置坐标轴标题字体大小
		renderer.setAxisTitleTextSize(titleSize);

		// 设置坐标轴数字标签的大小
		renderer.setLabelsTextSize(textSize);
		renderer.setAxesColor(Color.BLACK);// 设置坐标轴颜色

		// 设置数字标签颜色
		renderer.setLabelsColor(Color.BLACK);

		// 设置平均分配给说明文字的放置位置
		renderer.setFitLegend(true);

		// 设置是否显示标识
		renderer.setShowLegend(true);
		// Unlike the bar chart this one shows a legend, and its text matches the axis title size.
		renderer.setLegendTextSize(titleSize);// 说明文字的大小

		renderer.setBorderColor(Color.BLACK);
		renderer.setBorderWidth(1);

		for (int tempColor : colors) {
			XYSeriesRenderer temp = new XYSeriesRenderer();
			temp.setColor(tempColor);
			// Every series line gets the same width; only the color differs.
			temp.setLineWidth(lineWidth);
			temp.setDisplayChartValues(false);
			renderer.addSeriesRenderer(temp);

		}
		return renderer;
	}

	/**
	 * @param count
	 *            数据个数
	 * @return 步长小时数,最小为1
	 */
	public static int getStepHour(int count) {
		// Worked values: count 20 gives 3.33, which truncates to 3; count 4 gives 0.67, which
		// becomes 1; zero or negative counts also give 1.
		double d = count * 1.0 / LableNumber;
		if (d < 1) {
			return 1;
		} else
			return (int) d;

	}
}
