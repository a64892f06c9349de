/*
 * Screen with back and time-choice title buttons. The right button toggles an animated time-range
 * box together with a bottom popup, and the left button dismisses the popup and closes the screen.
 * The layout and its views are bound in initComponent, and the popup and title buttons are set up
 * in initAppData. onClick relies on the popupWindow created there.
 */
package com.synero.fjfxt_v2.login;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.EditTimeListener;

@SuppressLint("Registered")
public class MainActivityT extends BaseActivity implements View.OnClickListener {

    private PopupWindow popupWindow;
    private EditTimeListener mEditTimeListener;
    EditText mEtStartTime;
    EditText mEtEndTime;
    View mTimeBox;

    @Override
    public void initComponent() {
        super.initComponent();
        // setContentView has to come before initView, because findViewById looks up the views in
        // this layout.
        setContentView(R.layout.yqfw);
        initView();

    }

    @Override
    public void initAppData() {
        super.initAppData();
        TextView view = new TextView(this);
        view.setText("sdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\n");
        // The popup is full width and 200 pixels tall, and it is shown and dismissed in step with
        // the time box.
        popupWindow = new PopupWindow(
                view, WindowManager.LayoutParams.MATCH_PARENT, 200);


        popupWindow.setAnimationStyle(R.style.datechoice_anim);

        setHeadTitle();
        initButton();

        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
    }

    private void initView() {
        mEtStartTime = (EditText) findViewById(R.id.editBegin);
        mEtEndTime = (EditText) findViewById(R.id.editEnd);
        mTimeBox = findViewById(R.id.rlTimeChoice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibLeftButton:
            // Dismissing first takes the popup off the screen before the activity finishes.
            popupWindow.dismiss();
            finish();
            break;
        case R.id.ibRightButton:
            showHideTime();
            break;
        }
    }

    private void showHideTime() {
        // Any state other than GONE, including INVISIBLE, counts as shown, so the click hides the
        // box; only GONE leads to showing it.
        if (this.mTimeBox.getVisibility() != View.GONE) {
            // 隐藏
            Animation animation01 = AnimationUtils.loadAnimation(this,
                    R.anim.up_out);
            mTimeBox.setAnimation(animation01);
            animation01.start();
            mTimeBox.setVisibility(View.GONE);

            popupWindow.dismiss();
        } else {
            Animation animation01 = AnimationUtils.loadAnimation(this,
                    R.anim.up_in);
            mTimeBox.setAnimation(animation01);
            animation01.start();
            mTimeBox.setVisibility(View.VISIBLE);

            // The popup is anchored to the decor view with bottom gravity and zero offsets, so it
            // appears along the bottom edge of the window.
            popupWindow.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);

        }
    }
}
