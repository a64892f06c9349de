/*
 * Base for support-library fragments created with an APP JSON string in their arguments:
 * onCreateView parses it into mApp and mAppExt and fills mMetrics with the display size, after
 * which the getters read APPEXT values with defaults.
 */
package com.synero.fjfxt_v2.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.common.fragment.FragmentListener;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements FragmentListener {
	protected JSONObject mApp;
	protected JSONObject mAppExt;
	protected DisplayMetrics mMetrics = new DisplayMetrics();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments Bundle must be set before the view is created, since setApp reads it
		// without a check.
		setApp();
		View mContentView = super.onCreateView(inflater, container, savedInstanceState);
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		return mContentView;
	}

	protected void setApp() {
		mApp = JsonUtil.toJSONObject(getArguments().getString("APP"));
		mAppExt = mApp.optJSONObject("APPEXT");
		mAppExt = mAppExt == null ? new JSONObject() : mAppExt;
	}

	public String getAppExtString(String key, String defValue) {
		return mAppExt.optString(key, defValue);
	}

	public String getAppExtString(String key) {
		return getAppExtString(key, "");
	}

	public boolean getAppExtBoolen(String key,boolean defValue){
		return mAppExt.optBoolean(key,defValue);
	}

	/**
	 * A missing key reads as true; optBoolean also accepts the strings "true" and "false".
	 */
	public boolean getAppExtBoolen(String key){
		return getAppExtBoolen(key,true);
	}
}
