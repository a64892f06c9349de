// Stand-in for AChartEngine (org.achartengine, not served by any registry): only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Points (time in ms, value) of one series, drawn against y scale scaleNumber. Double.MAX_VALUE = no value. */
public class TimeSeries {
	private final String mTitle;
	private final int mScaleNumber;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this(title, 0);
	}

	public TimeSeries(String title, int scaleNumber) {
		mTitle = title;
		mScaleNumber = scaleNumber;
	}

	/** Adds a point; a null time (unparsable server text) adds nothing. */
	public void add(Date x, double y) {
		if (x != null) {
			mPoints.add(new double[] { x.getTime(), y });
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public int getScaleNumber() {
		return mScaleNumber;
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}
}
