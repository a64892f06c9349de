// Stand-in for AChartEngine (org.achartengine, not served by any registry): only the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes chart views; x values are times, labelled with a SimpleDateFormat pattern. */
public class ChartFactory {

	/** Each series drawn as a line. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format, false);
	}

	/** Each point drawn as a bar renderer.getBarTimeWidth() wide, centred on its time. */
	public static GraphicalView getTimeBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type, String format) {
		return new GraphicalView(context, dataset, renderer, format, true);
	}
}
