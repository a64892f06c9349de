/*
 * Same APP setup as BaseFragment, but on the framework android.app.Fragment, so instances go
 * through getFragmentManager rather than the support manager; it has no APPEXT getters.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.common.fragment.FragmentListener;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

public abstract class BaseMapFragment extends Fragment implements FragmentListener {
	protected JSONObject mApp;
	protected JSONObject mAppExt;
	protected DisplayMetrics mMetrics = new DisplayMetrics();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setApp();
		View mContentView = super.onCreateView(inflater, container, savedInstanceState);
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		return mContentView;
	}

	protected void setApp() {
		mApp = JsonUtil.toJSONObject(getArguments().getString("APP"));
		mAppExt = mApp.optJSONObject("APPEXT");
		// An absent APPEXT becomes an empty object, so subclasses can call the opt methods on
		// mAppExt without a null check.
		mAppExt = mAppExt == null ? new JSONObject() : mAppExt;
	}
}
