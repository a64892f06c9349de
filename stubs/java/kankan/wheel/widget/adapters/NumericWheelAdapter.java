// Stand-in for the kankan wheel widget (not served by any registry): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The numbers min..max, shown with String.format(format, value) when a format is given. */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context mContext;
	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mContext = context;
		mMin = minValue;
		mMax = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) cachedView;
		if (view == null) {
			view = new TextView(mContext);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextColor(Color.BLACK);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(0, pad, 0, pad);
		}
		int value = mMin + index;
		view.setText(mFormat == null ? Integer.toString(value) : String.format(mFormat, value));
		return view;
	}
}
