// Stand-in for ViewServer (com.android.debug.hv, not served by any registry): only the members this app calls.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

/** A debugging aid (remote view inspection); here every call does nothing. */
public class ViewServer {
	private static final ViewServer INSTANCE = new ViewServer();

	public static ViewServer get(Context context) {
		return INSTANCE;
	}

	public void addWindow(Activity activity) {
	}

	public void removeWindow(Activity activity) {
	}

	public void setFocusedWindow(Activity activity) {
	}
}
