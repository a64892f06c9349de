// Stand-in for FlycoDialog (com.flyco.dialog, not served by any registry): only the members this app calls.
package com.flyco.dialog.listener;

/** Click on one button of a NormalDialog. */
public interface OnBtnClickL {
	void onBtnClick();
}
