// Stand-in for the kankan wheel widget (not served by any registry): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Inflates itemResource per item and puts getItemText into its TextView itemTextResource. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private final Context mContext;
	private final int mItemResource;
	private final int mItemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mContext = context;
		mItemResource = itemResource;
		mItemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView != null ? cachedView
				: LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
		TextView text = (TextView) view.findViewById(mItemTextResource);
		text.setText(getItemText(index));
		return view;
	}
}
