/*
 * Wraps three check boxes found in a given view and keeps them consistent: the representative box
 * (chb_qxdb) is never left checked together with chb_qx or chb_yj. setCheckes sets their states
 * from JSON. When built with a callback, every change runs through onCheckedChanged, which applies
 * that rule and then calls actUnitEmpty once getCheckes returns an empty string.
 */
package com.synero.fjfxt_v2.fqxx;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.util.CheckChangedCallBack;
import com.synero.fjfxt_v2.common.util.RLCheckBoxUtil;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FQActUnitStationSelectUtil extends RLCheckBoxUtil implements
		CompoundButton.OnCheckedChangeListener {
	private View mView;
	private CheckBox mCbQX;
	private CheckBox mCbYJ;
	private CheckBox mCbDB;

	public FQActUnitStationSelectUtil(View view) {
		mView = view;
		mCbQX = (CheckBox) mView.findViewById(R.id.chb_qx);
		mCbYJ = (CheckBox) mView.findViewById(R.id.chb_yj);
		mCbDB = (CheckBox) mView.findViewById(R.id.chb_qxdb);
		checkBoxes = new CheckBox[] { mCbQX, mCbYJ, mCbDB };
	}

	/**
	 * Only this constructor registers the listener, so the exclusion rule and the empty callback
	 * act only on instances built with it.
	 */
	public FQActUnitStationSelectUtil(View view,
			CheckChangedCallBack checkChangedCallBack) {
		this(view);
		checkCallBack = checkChangedCallBack;
		mCbQX.setOnCheckedChangeListener(this);
		mCbYJ.setOnCheckedChangeListener(this);
		mCbDB.setOnCheckedChangeListener(this);
	}

	public boolean getRepresentative() {
		return mCbDB.isChecked();
	}

	public void showQxButton(boolean show) {
		mCbQX.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setCheckes(JSONArray array) {
		if (JsonUtil.getLength(array) == 0) {
			return;
		}
		int length = array.length();
		for (CheckBox cb : checkBoxes) {
			// Each box's hint text is its type key. For example, an entry with "type" equal to
			// that hint and "ischeck" true checks the box. A box with no matching entry keeps its
			// state, and if two entries share a type the later one wins.
			String type = cb.getHint().toString();
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj.optString("type").equals(type)) {
					cb.setChecked(obj.optBoolean("ischeck"));
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chb_yj:
			if (isChecked && mCbDB.isChecked()) {
				// Unchecking here re-enters this listener for chb_qxdb with isChecked false, which
				// changes no box but repeats the empty check.
				mCbDB.setChecked(false);
			}
			break;
		case R.id.chb_qx:
			if (isChecked && mCbDB.isChecked()) {
				mCbDB.setChecked(false);
			}
			break;
		case R.id.chb_qxdb:
			if (isChecked) {
				if(mCbQX.isChecked()){
					mCbQX.setChecked(false);
				}
				if(mCbYJ.isChecked()){
					mCbYJ.setChecked(false);
				}
			}
			break;
		}
		// Runs after the exclusion steps so getCheckes reflects the final state of all three
		// boxes.
		if(StringUtils.isEmpty(getCheckes())){
			checkCallBack.actUnitEmpty();
		}
	}
}
