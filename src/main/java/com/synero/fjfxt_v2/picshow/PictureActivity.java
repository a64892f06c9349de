/*
 * Hosts the picture screen: a header radio group switches between PicPlayFragment and
 * PicListFragment stacked in one container, and a slide-in time box sets the query range.
 * initComponent sets the layout and looks up views. initAppData then wires listeners, sets a
 * default range and adds both fragments with one shared argument bundle. A range change, a tab
 * change or a retry event goes through nofityFragmentData, which rewrites the visible fragment's
 * arguments and calls its changeData to reload. EventData registration in initAppData is paired
 * with unregistration in onDestroy.
 */
package com.synero.fjfxt_v2.picshow;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.ui.other.EditTimeListener;

import java.util.Calendar;

import net.synero.common.androidutils.TimeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // 当前显示的fragment
    private BaseFragment mCurFragment;
    /**
     * Both fragments stay added and are only shown or hidden, so switching tabs keeps their views.
     */
    private PicPlayFragment picPlayFragment;
    private PicListFragment picListFragment;
    // 顶部，图片显示 和 图片列表的切换
    private RadioGroup mRadioGroup;
    // 时间选择界面
    private View mTimeBox;
    private EditText mEtStartTime;
    private EditText mEtEndTime;
    /**
     * mBtnCx applies the edited range after validation and mBtnQx only toggles the box; both are
     * handled in onClick.
     */
    private Button mBtnCx;
    private Button mBtnQx;
    // 时间verify工具
    private EditTimeListener mEditTimeListener;
    // 用户选择的时间(起始和终点)
    private String mStartTime;
    /**
     * Holds the last applied range, in yyyy-MM-dd HH:00 form from initTime or as typed once
     * validated; DateConfig.END is appended before it is passed to a fragment.
     */
    private String mEndTime;

    @Override
    public void initComponent() {
        super.initComponent();
        // initView looks up views in this layout, so the content view must be set first.
        setContentView(R.layout.wxyt);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // in between.
        EventData.register(this);

        setHeadTitle();

        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        mRadioGroup.setOnCheckedChangeListener(this);

        // 初始化组件校验工具
        mEditTimeListener = new EditTimeListener(this, mTimeBox);
        // EditTimeListener receives focus changes from both fields and later judges the range in
        // checkTimeVerify.
        mEtStartTime.setOnFocusChangeListener(mEditTimeListener);
        mEtEndTime.setOnFocusChangeListener(mEditTimeListener);

        mBtnCx.setOnClickListener(this);
        mBtnQx.setOnClickListener(this);

        // 设置起始和终点时间
        initTime();
        // 初始化Fragment
        initFragment();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.rgHeader);
        mTimeBox = findViewById(R.id.rlTimeChoice);
        mEtStartTime = (EditText) findViewById(R.id.editBegin);
        mEtEndTime = (EditText) findViewById(R.id.editEnd);
        mBtnCx = (Button) findViewById(R.id.btnCx);
        mBtnQx = (Button) findViewById(R.id.btnQx);
    }

    private void initTime() {
        Calendar c = Calendar.getInstance();

        // At 14:35 the end becomes 15:00 today and the start 15:00 the day before, because the
        // HH:00 pattern drops the minutes after the hour is added.
        c.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(c.getTime(),
                "yyyy-MM-dd HH:00");

        // 时间默认为一天
        c.add(Calendar.HOUR_OF_DAY, -24);
        mStartTime = TimeUtils.date2String(c.getTime(),
                "yyyy-MM-dd HH:00");

        mEtStartTime.setText(mStartTime);
        mEtEndTime.setText(mEndTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                showHideTime();
                break;
            case R.id.btnCx:
                // Fields are copied only after checkTimeVerify passes, so a rejected range leaves
                // the last applied one in effect and the box stays open.
                if (mEditTimeListener.checkTimeVerify()) {
                    mStartTime = mEtStartTime.getText().toString();
                    mEndTime = mEtEndTime.getText().toString();

                    nofityFragmentData();
                    showHideTime();
                } else {
                    Toast.makeText(this, R.string.choicetime_range_error,
                            Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btnQx:
                // Edited text stays in the fields, but mStartTime and mEndTime keep the last
                // applied range.
                showHideTime();
                break;
            default:
                break;
        }
    }

    private void nofityFragmentData() {
        // Only the current fragment is refreshed; the keys match those set in initFragment, which
        // PicPlayFragment.changeData reads.
        mCurFragment.getArguments().putString("APP", getApp().toString());
        mCurFragment.getArguments().putString(
                "startTime",
                DateConfig.repalceTime(mStartTime + DateConfig.END));
        mCurFragment.getArguments().putString(
                "endTime",
                DateConfig.repalceTime(mEndTime + DateConfig.END));
        mCurFragment.getArguments().putString("url",
                getAppExt().optString("IMAGEDETAIL"));
        mCurFragment.getArguments().putString("id",
                getIntent().getStringExtra("id"));
        mCurFragment.changeData();
    }

    private void showHideTime() {
        // Visibility is the toggle state: GONE slides the box in and focuses the start field,
        // anything else slides it out.
        if (mTimeBox.getVisibility() == View.GONE) {
            Animation up = AnimationUtils.loadAnimation(this, R.anim.up_in);
            mTimeBox.setAnimation(up);
            up.start();
            mTimeBox.setVisibility(View.VISIBLE);

            mEtStartTime.requestFocus();
        } else {
            Animation down = AnimationUtils.loadAnimation(this,
                    R.anim.up_out);
            mTimeBox.setAnimation(down);
            down.start();
            mTimeBox.setVisibility(View.GONE);
        }
    }

    private void initFragment() {
        picPlayFragment = new PicPlayFragment();
        picListFragment = new PicListFragment();

        // One bundle is given to both fragments; its url is the IMAGEDETAIL template whose
        // placeholders PicPlayFragment fills in.
        Bundle ext = new Bundle();
        ext.putString("APP", getApp().toString());
        ext.putString("startTime",
                DateConfig.repalceTime(mStartTime + DateConfig.END));
        ext.putString("endTime",
                DateConfig.repalceTime(mEndTime + DateConfig.END));
        ext.putString("url", getAppExt().optString("IMAGEDETAIL"));
        ext.putString("id", getIntent().getStringExtra("id"));

        picPlayFragment.setArguments(ext);
        picListFragment.setArguments(ext);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.flPicBody, picPlayFragment);
        ft.add(R.id.flPicBody, picListFragment);

        // The list fragment starts hidden, so the play fragment is the first current one.
        ft.hide(picListFragment);
        mCurFragment = picPlayFragment;

        ft.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseFragment f = null;

        if (checkedId == R.id.btnPlay) {
            f = picPlayFragment;
        } else if (checkedId == R.id.btnList) {
            f = picListFragment;
        }

        if (f != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Hides whichever fragment was current before showing the chosen one; an id other than
            // the two tabs leaves the current fragment as it is.
            ft.hide(mCurFragment);
            ft.show(f);
            ft.commit();
            mCurFragment = f;
        }

        // Runs even when no tab matched, so every check change reloads the current fragment with
        // the applied range.
        nofityFragmentData();
    }

    /** The fragments' retry button asks for the visible tab to reload. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData e) {
        // Events with any other op are ignored.
        if ("OP_WXYT_GETPIC".equals(e.getOp())) {
            nofityFragmentData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initAppData.
        EventData.unregister(this);
    }
}
