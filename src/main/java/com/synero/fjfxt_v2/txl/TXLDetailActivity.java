/*
 * Shows one address-book person's details and lets the user call or text them. initComponent
 * inflates the layout, looks up the views and asks for permissions. initAppData then parses the
 * "TXL_PERSON" intent extra as JSON, fills the text views through showPerson and wires the
 * buttons, so it relies on initComponent having run first. showPerson also stores the mobile and
 * desk numbers in fields that onClick reads later, with "--" standing for a missing value. Each
 * call or SMS button checks its runtime permission, then the "--" placeholder, before passing the
 * number to PhoneUtils.
 */
package com.synero.fjfxt_v2.txl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.PhoneUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONObject;

/**
 * 通讯录
 */
@SuppressLint("ShowToast")
public class TXLDetailActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTvUsername;
    protected TextView mTvDanwei;
    protected TextView mTvZhiwu;
    protected TextView mTvAddress;
    protected TextView mTvMobile;
    protected TextView mTvTelphone;
    protected TextView mTvEmail;
    protected TextView mTvRemark;
    protected View     mIbMoble;
    protected View     mIbTelphone;
    protected View     mIbSms;

    protected String   mPersonString;
    protected String   workUnit;

    private JSONObject mPerson;
    /**
     * These start as "--", so a button pressed before showPerson fills them is ignored by the
     * placeholder check in onClick.
     */
    private String     mTelPhone = "--";
    private String     mMobile   = "--";

    private PermissionRequest permissionRequest;
    /**
     * Receives the outcome of the permission request made in initComponent. Success needs no
     * action because each button checks its permission again at click time.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {}
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only request codes 101, 102 and 103 are handled; a failure with any other code is
            // ignored.
            if (requestCode == 103 || requestCode == 101 || requestCode == 102) {
                // When the user has chosen never to be asked again, the request cannot reappear,
                // so the library's dialog pointing to the system settings is shown instead of a
                // toast.
                if (AndPermission.hasAlwaysDeniedPermission(TXLDetailActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(TXLDetailActivity.this, requestCode).show();
                } else {
                    ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                }
            }
        }
    };

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl_detail);
        initView();
        // The listener is passed in so that denials reach its onFailed callback.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestContactPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        Intent intent = getIntent();
        // A missing intent yields an empty string instead of a call on null.
        mPersonString = intent == null ? "" : intent.getStringExtra("TXL_PERSON");
        workUnit = intent == null ? "" : intent.getStringExtra("workunit");
        mPerson = JsonUtil.toJSONObject(mPersonString);
        // This has to come before the buttons are wired, because it replaces the "--" defaults of
        // mMobile and mTelPhone with the parsed numbers.
        showPerson();
        mIbMoble.setOnClickListener(this);
        mIbSms.setOnClickListener(this);
        mIbTelphone.setOnClickListener(this);
    }

    private void initView() {
        mTvUsername = (TextView) findViewById(R.id.tvUsername);
        mTvDanwei = (TextView) findViewById(R.id.tvDanwei);
        mTvZhiwu = (TextView) findViewById(R.id.tvZhiwu);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mTvMobile = (TextView) findViewById(R.id.tvMobile);
        mTvTelphone = (TextView) findViewById(R.id.tvTelphone);
        mTvEmail = (TextView) findViewById(R.id.tvEmail);
        mTvRemark = (TextView) findViewById(R.id.tvRemark);
        mIbMoble = findViewById(R.id.ibMobile);
        mIbTelphone = findViewById(R.id.ibTelPhone);
        mIbSms = findViewById(R.id.ibSms);
    }

    /**
     * Each field is read with optString and an empty default, then normalised by getValue, so a
     * key absent from the JSON shows as "--".
     */
    private void showPerson() {
        mMobile = getValue(mPerson.optString("mobileid", ""));
        mTelPhone = getValue(mPerson.optString("phone", ""));
        mTvUsername.setText(getValue(mPerson.optString("name", "")));
        mTvDanwei.setText(getValue(mPerson.optString("workunit", "")));
        mTvZhiwu.setText(getValue(mPerson.optString("duty", "")));
        mTvMobile.setText(mMobile);
        mTvTelphone.setText(mTelPhone);
        mTvAddress.setText(getValue(mPerson.optString("unit_address", "")));
        mTvRemark.setText(getValue(mPerson.optString("remark", "")));
        mTvEmail.setText(getValue(mPerson.optString("email", "")));
    }

    /**
     * Maps the literal text "null" in any letter case, and empty values, to the "--" placeholder;
     * anything else is returned unchanged. For example, "NULL" gives "--" and "Room 3" gives "Room
     * 3".
     */
    private String getValue(String s) {
        if ("null".equalsIgnoreCase(s)) {
            return "--";
        }
        if (!StringUtils.isEmpty(s)) {
            return s;
        }
        return "--";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        } else if (id == R.id.ibMobile) {
            // The permission is checked before the placeholder, so without CALL_PHONE the toast
            // appears even when no number is stored.
            if (!AndPermission.hasPermission(TXLDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                return;
            }
            if (mMobile.equals("--")) {
                return;
            }
            try {
                PhoneUtils.dial(this, mMobile);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ibSms) {
            if (!AndPermission.hasPermission(TXLDetailActivity.this, Manifest.permission.SEND_SMS)) {
                ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                return;
            }
            // The SMS button uses the mobile number, not the desk number.
            if (mMobile.equals("--")) {
                return;
            }
            try {
                PhoneUtils.sendSms(this, mMobile, "");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ibTelPhone) {
            if (!AndPermission.hasPermission(TXLDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                ToastUtils.showShortToast(TXLDetailActivity.this, R.string.permission_sendsms_error);
                return;
            }
            if (mTelPhone.equals("--")) {
                return;
            }
            try {
                PhoneUtils.dial(this, mTelPhone);
            } catch (Exception e) {
                e.printStackTrace();
                // The desk-number branch shows its own error message, unlike the mobile and SMS
                // branches.
                Toast.makeText(this, R.string.txl_error_telphone, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
