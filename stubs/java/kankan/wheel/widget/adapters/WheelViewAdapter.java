// Stand-in for the kankan wheel widget (not served by any registry): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Items of a WheelView. */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view for one item; cachedView is a view this adapter made before, or null. */
	View getItem(int index, View cachedView, ViewGroup parent);
}
