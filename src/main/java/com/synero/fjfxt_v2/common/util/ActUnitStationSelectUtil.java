/*
 * Binds five checkboxes from the given view into the inherited checkBoxes array, so the base
 * class's tag reading and restoring work on them. Each check change is reported to a
 * CheckChangedCallBack: DateChoiceDimiss first, then actUnitEmpty when no box with a tag is left
 * checked.
 */
package com.synero.fjfxt_v2.common.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.StringUtils;

public class ActUnitStationSelectUtil extends RLCheckBoxUtil implements
        CompoundButton.OnCheckedChangeListener {
    private CheckBox mCbQX;
    private CheckBox mCbSW;
    private CheckBox mCbSJ;
    private CheckBox mCbYJ;
    private CheckBox mCbQT;

    /**
     * The array order here fixes the order in which checked tags appear in getCheckes.
     */
    private ActUnitStationSelectUtil(View changeChildAtUnit) {
        this.mCbQX = (CheckBox) changeChildAtUnit.findViewById(R.id.chb_qx);
        this.mCbSW = (CheckBox) changeChildAtUnit.findViewById(R.id.chb_sw);
        this.mCbSJ = (CheckBox) changeChildAtUnit.findViewById(R.id.chb_sh);
        this.mCbYJ = (CheckBox) changeChildAtUnit.findViewById(R.id.chb_yj);
        this.mCbQT = (CheckBox) changeChildAtUnit.findViewById(R.id.chb_qt);

        this.checkBoxes = new CheckBox[] { mCbQX, mCbSW, mCbSJ, mCbYJ, mCbQT };
    }

    /**
     * The callback is stored before the listeners are attached, because onCheckedChanged calls it
     * without a null check.
     */
    public ActUnitStationSelectUtil(View changeChildAtUnit, CheckChangedCallBack callBack) {
        this(changeChildAtUnit);
        this.checkCallBack = callBack;

        this.mCbQX.setOnCheckedChangeListener(this);
        this.mCbSW.setOnCheckedChangeListener(this);
        this.mCbSJ.setOnCheckedChangeListener(this);
        this.mCbYJ.setOnCheckedChangeListener(this);
        this.mCbQT.setOnCheckedChangeListener(this);
    }

    /**
     * Hiding the box does not uncheck it, so a hidden but checked box still adds its tag to
     * getCheckes.
     */
    public void showQxButton(boolean isshow) {
    	mCbQX.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires for changes made by setCheckes in code, since setChecked triggers the
        // listener whenever the state actually changes.
        checkCallBack.DateChoiceDimiss();
        if (StringUtils.isEmpty(this.getCheckes()))
            checkCallBack.actUnitEmpty();
    }
}
