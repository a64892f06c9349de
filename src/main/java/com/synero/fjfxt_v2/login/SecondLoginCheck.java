/*
 * Runs a second-stage login check with a GET to a caller-supplied URL, showing an optional loading
 * dialog while it waits. A reply whose user_id is non-empty is saved to LocalData and reported
 * through onSuc. Any other outcome goes to onFail (HTTP error or server log text) or to
 * onJsonError for unparsable JSON. setLoginDailog and setOnResultListerner must be called before
 * secondLogin to take effect, and each is optional.
 */
package com.synero.fjfxt_v2.login;

import android.content.Context;

import com.jayway.jsonpath.JsonPath;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二次登录验证检测接口
 */

public class SecondLoginCheck
{
    public static final String TAG = "SecondLoginCheck";
    private Context mContext;
    private LoadingDialog dialog;
    private OnResultListerner mOnListerner;

    boolean isShowWaiting;

    public SecondLoginCheck(Context context){
        mContext = context;

    }
    /*
    * 开始进行访问获取数据
    * */
    public void secondLogin(String url){
        if (dialog != null)
        {
            dialog.show();
        }
        // The request is tagged with the context, so it can be cancelled by that tag.
        OkHttpUtils.get().tag(mContext).url(url).build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                if (mOnListerner != null)
                {
                    mOnListerner.onFail(e);
                }
            }

            @Override
            public void onResponse(final String response, int id)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                bindData(response);
            }
        });
    }

    /*
    *数据的处理
    * */
    private void bindData(String obj)
    {
        LogUtils.d("---" + TAG + "----","secondlogin RES="+obj);
        try
        {
            JSONObject jsonObject = new JSONObject(obj);
            String userId = jsonObject.optString("user_id", "");
            String userName = jsonObject.optString("user_name", "");
            String realName = jsonObject.optString("real_name", "");
            String log = jsonObject.optString("log", "");
            String pops = jsonObject.optString("pops", "");

            String areaCode = jsonObject.optString("area_code", "");

            // A missing or empty user_id counts as a failed check, and the reply's log field is
            // passed to onFail.
            if (!"".equals(userId))
            {
                LocalData localdata = new LocalData(mContext);
                localdata.setUserid(userId);
                localdata.setUserName(userName);
                localdata.setRealName(realName);
                localdata.setLoginAreaCode(areaCode);//二次验证接口中获取额当前账号所属区域code。
                // pops is stored as the raw string from the reply.
                localdata.setAppGrantListString(pops);
                if (mOnListerner != null)
                {
                    mOnListerner.onSuc();
                }
            } else
            {
                if (mOnListerner != null)
                {
                    mOnListerner.onFail(log);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            if (mOnListerner != null)
            {
              mOnListerner.onJsonError();
            }

        }

    }

    /*
    * 设置一个加载对话框
    * */
    public void setLoginDailog(LoadingDialog loadingdialog)
    {
        dialog = loadingdialog;
        // loadingdialog must not be null, because setMessage is called on it at once.
        dialog.setMessage(R.string.validatelogin);
    }

    /**
     *  用于处理回调接口的方法
     */
    public void setOnResultListerner(OnResultListerner onResultListerner)
    {
        mOnListerner = onResultListerner;
    }

    /**
     * 处理回调数据的自定义接口对象
     */
    public interface OnResultListerner
    {
        /**
         * onSuc is invoked with no arguments. onFail receives either the Exception or the log
         * string. onJsonError gets no arguments.
         */
        void onSuc(Object...obj);
        void onFail(Object...obgArr);
        void onJsonError(Object...obj);

    }


    /**
     * Keeps only the apps from the saved "curapp" APPS array that the given menu JSON grants.
     * "xtgl" is always kept. Any other app is kept only when APPSHOW is true and the JsonPath
     * filter comparing menu_uri with its APPCODE returns at least one item. Empty input is treated
     * as an empty menu array.
     */
    private String filter(String jsonString) {

        JSONArray myapps = AppShare.getValue(mContext, "curapp").optJSONArray("APPS");
        net.minidev.json.JSONArray  jsonArray;
        if (StringUtils.isEmpty(jsonString)) {
            jsonArray = new net.minidev.json.JSONArray();
        }
        else {
            jsonArray = JsonPath.parse(jsonString).json();
        }

        JSONArray jsonArray2 = new JSONArray();

        // With no stored APPS array the result is "", not "[]".
        if(myapps==null)return "";

        int appslength = myapps.length();

        for (int i = 0; i < appslength; i++) {
            JSONObject appsobj = myapps.optJSONObject(i);
            String menuid = appsobj.optString("APPCODE", "");


            List<Object> jsonTemps = JsonPath.read(jsonArray, "$.[?(@.menu_uri=="+menuid+")]");

            if (menuid.equals("xtgl")) {
                jsonArray2.put(appsobj);
            }
            else {

                // 表明指定的APPCODE在menu中没项数据，则表明没这个权限。或者指明在 APPSHOW=false，也表明没这权限。
                boolean isshowbyserver = appsobj.optBoolean("APPSHOW",false);
                if (isshowbyserver && jsonTemps.size() != 0) {
                    jsonArray2.put(appsobj);
                }

            }

        }

        return jsonArray2.toString();
    }

}
