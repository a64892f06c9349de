// Stand-in for the kankan wheel widget (not served by any registry): only the members this app calls.
package kankan.wheel.widget;

import android.view.View;

/** Told when a wheel has come to rest on an item. */
public interface OnWheelStopListener {
	/**
	 * @param wv         the wheel
	 * @param scroll     the item it stopped on
	 * @param centerView the view drawn for that item, null for an empty wheel
	 */
	void onStoped(WheelView wv, int scroll, View centerView);
}
