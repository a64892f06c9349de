/*
 * Controls a time-range panel with start and end text fields and query and cancel buttons. An
 * EditTimeListener built on the same view handles time input and its validation. Query is reported
 * through TimeClick.onOK only when validation passes, otherwise a range-error toast is shown.
 * showOrHideTimeChoice toggles the panel with an animation. setTimeClick must be called before
 * either button is pressed, because mTimeClick is used without a null check.
 */
package com.synero.fjfxt_v2.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.synero.fjfxt_v2.R;
import com.synero.ui.other.EditTimeListener;

import net.synero.common.androidutils.ToastUtils;

public class ShowTimeUtil implements View.OnClickListener {
    public interface TimeClick {
        public void onCancel();

        public void onOK();
    }

    private Context mContext;
    private View mTimeView;

    private EditText mEtStartTime;
    private EditText mEtEndTime;

    private Button mBtnOK;
    private Button mBtnCancle;

    private EditTimeListener mEditTimeListener;
    private TimeClick mTimeClick;

    public ShowTimeUtil(Context context, View timeView) {
        mContext = context;
        mTimeView = timeView;

        initView();
    }

    /**
     * 设置时间
     *
     * @param startT 起止日期
     */
    public void setTime(String[] startT) {
        // The array needs at least two elements: index 0 is the start and index 1 is the end.
        this.mEtStartTime.setText(startT[0]);
        this.mEtEndTime.setText(startT[1]);
    }

    /**
     * 得到查询时间
     *
     * @return 查询时间值
     */
    public String[] getTime() {
        // Returns the raw field text, with no check on format or order.
        return new String[]{mEtStartTime.getText().toString(),
                mEtEndTime.getText().toString()};
    }

    public void DateChoiceDimiss() {
        mEditTimeListener.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCx:
                // Validation is delegated to EditTimeListener. On failure it returns before onOK,
                // so the caller never sees an invalid range.
                if (!mEditTimeListener.checkTimeVerify()) { // 查询时间不合法
                    ToastUtils.showShortToast(mContext,
                            R.string.choicetime_range_error);
                    return;
                }
                mTimeClick.onOK();
                break;
            case R.id.btnQx:
                mTimeClick.onCancel();
                break;
            default:
                break;
        }
    }

    private void initView() {
        mEtStartTime = (EditText) mTimeView.findViewById(R.id.editBegin);
        mEtEndTime = (EditText) mTimeView.findViewById(R.id.editEnd);
        mBtnOK = (Button) mTimeView.findViewById(R.id.btnCx);
        mBtnCancle = (Button) mTimeView.findViewById(R.id.btnQx);

        mBtnOK.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);

        // Created after the fields and buttons are looked up, using the same panel view.
        mEditTimeListener = new EditTimeListener(mContext, mTimeView);
    }

    public void showOrHideTimeChoice() {
        if (mTimeView.getVisibility() == View.GONE) {
            // The animation is loaded again on every toggle: up_in when showing and up_out when
            // hiding. Visibility changes right after start, so the hide animation plays on a view
            // that is already GONE.
            Animation alphaAm = AnimationUtils.loadAnimation(mContext, R.anim.up_in);
            mTimeView.setAnimation(alphaAm);
            alphaAm.start();

            mTimeView.setVisibility(View.VISIBLE);
        } else {
            Animation alphaAm = AnimationUtils.loadAnimation(mContext, R.anim.up_out);
            mTimeView.setAnimation(alphaAm);
            alphaAm.start();

            mTimeView.setVisibility(View.GONE);
        }
    }

    public void setTimeClick(TimeClick timeClick) {
        this.mTimeClick = timeClick;
    }

}
