/*
 * Screen opened through a URI that turns the URI's path and query into a SchemeBean, then forwards
 * to a module screen or to login. initAppData reads the intent data, verifyUri fills the bean, and
 * verifyData checks the credentials and the module code. Every path through initAppData ends with
 * finish(), whether it forwards or shows an error toast. verifyUri and verifyData use mData and
 * schemeBean, which are created in initComponent.
 */
package com.synero.fjfxt_v2.common.scheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sp.LocalData;

import java.util.List;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONObject;

/**
 * 业务系统通过跳转web页面 根据参数完成登录及跳转到业务模块操作
 */

public class SchemeActivity extends BaseActivity {
    /**
     * Queried only for the logged-in check that chooses between the module screen and login.
     */
    LocalData mData;

    SchemeBean schemeBean;

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {
        super.onBeforeInit(savedInstanceState);
        setNoTitle(true);
    }

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.scheme_layout);
        mData = new LocalData(this);
        schemeBean = new SchemeBean();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (null != uri) {
            verifyUri(uri);//解析参数
        } else {
            ToastUtils.showShortToast(this, R.string.schema_illegal_call_app);
            finish();
        }
    }

    /**
     * Missing query parameters come back as null from getQueryParameter, and only username and
     * password are checked afterwards.
     */
    private void verifyUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();

        String code = "";
        for (int i = 0; null != pathSegments && i < pathSegments.size(); i++) {
            String pathSegment = pathSegments.get(i);
            code += pathSegment;
        }

        // All path segments are joined first, and the text before the first underscore becomes the
        // app code. For example, segments abc_1 and x join to abc_1x, which gives code abc.
        schemeBean.setAppCode(code.contains("_") ? code.split("_")[0] : code);
        schemeBean.setUserName(uri.getQueryParameter("username"));
        schemeBean.setPassword(uri.getQueryParameter("password"));
        schemeBean.setAreaType(uri.getQueryParameter("areatype"));
        schemeBean.setAreaName(uri.getQueryParameter("areaname"));
        schemeBean.setAreaCode(uri.getQueryParameter("areacode"));
        schemeBean.setDefaultShow(uri.getQueryParameter("defaultshow"));

        verifyData();
    }

    private void verifyData() {
        if (null == schemeBean) {
            ToastUtils.showShortToast(this, R.string.scheme_illegal_params_error);
            finish();
        } else if (StringUtils.isEmpty(schemeBean.getUserName()) || StringUtils.isEmpty(schemeBean.getPassword())) {
            ToastUtils.showShortToast(this, R.string.scheme_illegal_parameter);
            finish();
        } else {
            // The app code must be a key of MenuConfig.MENUACTIVITY. Unknown codes stop here with
            // a toast.
            Class<?> activityClass = MenuConfig.MENUACTIVITY.get(schemeBean.getAppCode());
            if (null == activityClass) {
                ToastUtils.showShortToast(this, R.string.scheme_illegal_appcode);
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("SCHEME", schemeBean);

                JSONObject object = MenuConfig.findModelJson(schemeBean.getAppCode());
                Intent intent;
                // The module screen is opened directly only when the user is logged in and
                // MenuConfig has model JSON for the code. In every other case login is started
                // instead.
                if (mData.haslogin() && null != object) {
                    intent = new Intent(SchemeActivity.this, activityClass);
                    intent.putExtra("APP", object == null ? "" : object.toString());
                } else {
                    intent = new Intent(SchemeActivity.this, LoginActivity.class);
                }
                // The bundle holding the bean is attached to both targets, so the next screen
                // receives the parsed URI either way.
                intent.putExtra("VALUE", bundle);
                startActivity(intent);
                finish();
            }
        }
    }


}
