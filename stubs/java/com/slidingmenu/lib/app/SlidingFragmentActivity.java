// Stand-in for SlidingMenu (com.slidingmenu.lib, not served by any registry): only the members this app calls.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Keeps the window untouched until onPostCreate (subclasses request window features after
 * super.onCreate), then adds the menu as the top child of android.R.id.content.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mMenuAttached;

	private SlidingMenu menu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mMenuAttached = true;
		attachMenu();
	}

	/** Puts the menu on top of the content; setContentView clears the content, so it re-adds it. */
	private void attachMenu() {
		menu().attachTo((ViewGroup) findViewById(android.R.id.content));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (mMenuAttached) attachMenu();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		if (mMenuAttached) attachMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		if (mMenuAttached) attachMenu();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, menu(), false));
	}

	public void setBehindContentView(View view) {
		menu().setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return menu();
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		// There is no action bar to slide.
	}
}
