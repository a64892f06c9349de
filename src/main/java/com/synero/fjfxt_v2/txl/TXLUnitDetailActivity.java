/*
 * Shows a unit's address-book details and binds call and SMS actions to its phone numbers.
 * initComponent inflates the layout, finds the text views and requests permissions. initAppData
 * parses the "TXL_PERSON" intent extra as JSON, displays it and then binds the buttons. showPerson
 * fills five number fields, three phone lines and two satellite lines, which bindListener copies
 * into click listeners, so showPerson must run first. Fax, e-mail, address and postcode are only
 * displayed. The class's own onClick handles only the back button; every other button gets its own
 * anonymous listener.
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
 * 通讯录单位详细信息
 */
@SuppressLint("ShowToast")
public class TXLUnitDetailActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTvDanwei;
    protected TextView mTvPhone1;
    protected TextView mTvPhone2;
    protected TextView mTvPhone3;
    protected TextView mTvIsatphone1;
    protected TextView mTvIsatphone2;
    protected TextView mTvAddress;
    protected TextView mTvFax1;
    protected TextView mTvFax2;
    protected TextView mTvEmail;
    protected TextView mTvPostCode;

    /**
     * Filled by showPerson with a number or "--". They stay null until then, which is why
     * bindListener has to wait for showPerson.
     */
    private String     mPhone1;
    private String     mPhone2;
    private String     mPhone3;
    private String     mIsatPhone1;
    private String     mIsatPhone2;
    protected String   mPersonString;
    private JSONObject mPerson;

    private PermissionRequest permissionRequest;
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {}
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only request code 103 is acted on; failures of other requests are ignored.
            if (requestCode == 103) {
                if (AndPermission.hasAlwaysDeniedPermission(TXLUnitDetailActivity.this, deniedPermissions)) {
                    // A permanent denial means the prompt cannot return, so the library's settings
                    // dialog is shown; otherwise a short toast explains the failure.
                    AndPermission.defaultSettingDialog(TXLUnitDetailActivity.this, 103).show();
                } else {
                    ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                }
            }
        }
    };

    @Override
    public void initComponent() {
        super.initComponent();
        // This layout must contain every id looked up in initView and bindListener.
        setContentView(R.layout.txl_unit_detail);
        initView();
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestContactPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        Intent intent = getIntent();
        mPersonString = intent == null ? "" : intent.getStringExtra("TXL_PERSON");
        getBtnLeft().setOnClickListener(this);
        mPerson = JsonUtil.toJSONObject(mPersonString);
        // Runs before bindListener because the listeners capture the phone strings by value when
        // they are bound. Binding first would capture null, and the equals check in each listener
        // would then throw.
        showPerson();
        bindListener();
    }

    private void initView() {
        mTvDanwei = (TextView) findViewById(R.id.tvDanwei);
        mTvPhone1 = (TextView) findViewById(R.id.tvPhone1);
        mTvPhone2 = (TextView) findViewById(R.id.tvPhone2);
        mTvPhone3 = (TextView) findViewById(R.id.tvPhone3);
        mTvIsatphone1 = (TextView) findViewById(R.id.tvIsatphone1);
        mTvIsatphone2 = (TextView) findViewById(R.id.tvIsatphone2);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mTvFax1 = (TextView) findViewById(R.id.tvFax1);
        mTvFax2 = (TextView) findViewById(R.id.tvFax2);
        mTvEmail = (TextView) findViewById(R.id.tvEmail);
        mTvPostCode = (TextView) findViewById(R.id.tvPostCode);
    }

    private void showPerson() {
        mPhone1 = getValue(mPerson.optString("mobileid", ""));
        mPhone2 = getValue(mPerson.optString("phone2", ""));
        mPhone3 = getValue(mPerson.optString("phone3", ""));
        mIsatPhone1 = getValue(mPerson.optString("isatphone", ""));
        mIsatPhone2 = getValue(mPerson.optString("isatphone2", ""));
        mTvPhone1.setText(mPhone1);
        mTvPhone2.setText(mPhone2);
        mTvPhone3.setText(mPhone3);
        mTvIsatphone1.setText(mIsatPhone1);
        mTvIsatphone2.setText(mIsatPhone2);
        mTvDanwei.setText(getValue(mPerson.optString("workunit", "")));
        mTvAddress.setText(getValue(mPerson.optString("unit_address", "")));
        // The two fax fields come from different keys, "unit_fax" and "fax".
        mTvFax1.setText(getValue(mPerson.optString("unit_fax", "")));
        mTvEmail.setText(getValue(mPerson.optString("email", "")));
        mTvFax2.setText(getValue(mPerson.optString("fax", "")));
        mTvPostCode.setText(getValue(mPerson.optString("unit_code", "")));
    }

    /**
     * Returns "--" for empty input or for the word "null" in any letter case, and otherwise
     * returns the input as it is. For example, "Null" gives "--".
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

    private void bindListener() {
        // Index i refers to the same line in phone, ibTel and ibSms, and to the same satellite
        // line in isat and ibIsat. These arrays must stay aligned in length and order.
        final String[] phone = new String[] {mPhone1, mPhone2, mPhone3};
        final String[] isat = new String[] {mIsatPhone1, mIsatPhone2};
        final View[] ibIsat = new View[] {findViewById(R.id.ibIsatphone1), findViewById(R.id.ibIsatphone2)};
        final View[] ibTel = new View[] {findViewById(R.id.ibPhone1), findViewById(R.id.ibPhone2), findViewById(R.id.ibPhone3)};
        final View[] ibSms = new View[] {findViewById(R.id.ibSms1), findViewById(R.id.ibSms2), findViewById(R.id.ibSms3)};
        // The loop runs three times, once per phone line, and reuses the same counter for the two
        // satellite buttons.
        for (int i = 0; i < ibSms.length; i++) {
            // The anonymous listeners need a final local, and that copy fixes this iteration's
            // number so each button keeps its own line. For example, at i = 1 both buttons use
            // mPhone2.
            final String p = phone[i];
            ibTel[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AndPermission.hasPermission(TXLUnitDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                        ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                        return;
                    }
                    // A "--" placeholder means the line is absent, so the click does nothing once
                    // the permission check has passed.
                    if (p.equals("--")) {
                        return;
                    }
                    try {
                        PhoneUtils.dial(TXLUnitDetailActivity.this, p);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TXLUnitDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ibSms[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This line's SMS button texts the same number its call button dials, after
                    // checking SEND_SMS instead of CALL_PHONE.
                    if (!AndPermission.hasPermission(TXLUnitDetailActivity.this, Manifest.permission.SEND_SMS)) {
                        ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                        return;
                    }
                    if (p.equals("--")) {
                        return;
                    }
                    try {
                        PhoneUtils.sendSms(TXLUnitDetailActivity.this, p, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(TXLUnitDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 卫星电话按钮隐藏，但仍绑定拨号
            if (i < ibIsat.length) {
                // Reached only for i = 0 and i = 1, since isat has two entries; at i = 2 no
                // satellite button is touched.
                final String ist = isat[i];
                ibIsat[i].setVisibility(View.GONE);
                ibIsat[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AndPermission.hasPermission(TXLUnitDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                            ToastUtils.showShortToast(TXLUnitDetailActivity.this, R.string.permission_sendsms_error);
                            return;
                        }
                        // An absent satellite number makes the hidden button do nothing, the same
                        // as the phone lines.
                        if (ist.equals("--")) {
                            return;
                        }
                        try {
                            PhoneUtils.dial(TXLUnitDetailActivity.this, ist);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TXLUnitDetailActivity.this, R.string.txl_error_phone, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the title bar's left button is registered with this listener in initAppData, so the
     * back action is the only one matched here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        }
    }
}
