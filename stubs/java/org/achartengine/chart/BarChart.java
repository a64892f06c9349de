// Stand-in for AChartEngine (org.achartengine, not served by any registry): only the members this app calls.
package org.achartengine.chart;

/** Holds the bar chart type passed to ChartFactory.getTimeBarChartView. */
public class BarChart {
	public enum Type {
		DEFAULT
	}
}
