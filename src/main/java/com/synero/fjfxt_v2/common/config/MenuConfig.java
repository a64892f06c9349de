/*
 * Maps menu codes to local icon resources and to the Activity classes they open, and launches the
 * screen for one menu entry. Both lookup tables are public static maps filled once in static
 * blocks and then read by key. gotoMenuItem takes a menu entry JSON, keeps the part of its APPCODE
 * before the first underscore as the lookup key, and starts the matching activity. It passes that
 * activity the whole entry as a string and a nesting depth one higher than its own. findModelJson
 * finds an entry by exact APPCODE in the stored "curapp" APPS array, and existPackage checks
 * whether a package name is installed.
 */
package com.synero.fjfxt_v2.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.bxsk.BxskActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.county.dangerreport.DangerRecordListActivity;
import com.synero.fjfxt_v2.county.disaster.DisasterRecordListActivity;
import com.synero.fjfxt_v2.county.patrol.PatrolRecordListActivity;
import com.synero.fjfxt_v2.county.warn.WarnListActivity;
import com.synero.fjfxt_v2.fqxx.FQXXActivity;
import com.synero.fjfxt_v2.fxkh.FXKHActivity;
import com.synero.fjfxt_v2.gqxx.df.DFActivity;
import com.synero.fjfxt_v2.gqxx.sk.SKActivity;
import com.synero.fjfxt_v2.gqxx.sz.SZActivity;
import com.synero.fjfxt_v2.main.menu.SonMenuActivity;
import com.synero.fjfxt_v2.rainfall.RainActivity;
import com.synero.fjfxt_v2.setting.SettingActivity;
import com.synero.fjfxt_v2.sfwcx.SFWCXActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.tflj.TFLJActivity;
import com.synero.fjfxt_v2.tqyb.TQYBActivity;
import com.synero.fjfxt_v2.txl.TXLActivity;
import com.synero.fjfxt_v2.video.OtherApkActivity;
import com.synero.fjfxt_v2.water.WaterActivity;
import com.synero.fjfxt_v2.web.WebActivity;
import com.synero.fjfxt_v2.wxyt.WXYTActivity;
import com.synero.fjfxt_v2.xgzl.XGZLActivity;
import com.synero.fjfxt_v2.ylfbt.YLFBTActivity;
import com.synero.fjfxt_v2.zbxx.ZBXXActivity;
import com.synero.fjfxt_v2.zqsb.ZQSBActivity;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuConfig {

    public static final String ICON_qytj = "qytj";
    public static final String ICON_sfwcx = "sfwcx";
    public static final String ICON_tflj = "tflj";
    public static final String ICON_tqt = "tqt";
    public static final String ICON_tqyb = "tqyb";
    public static final String ICON_txl = "txl";
    public static final String ICON_wxyt = "wxyt";
    public static final String ICON_xgzl = "xgzl";
    public static final String ICON_yqfw = "yqfw";
    public static final String ICON_xqzy = "xqzy";
    public static final String ICON_fqxx = "fqxx";
    public static final String ICON_xtgl = "xtgl";
    public static final String ICON_zqsb = "zqsb";
    public static final String ICON_fxkh = "fxkh";
    public static final String ICON_spjk = "spjk";
    public static final String ICON_bxsk = "bxsk";
    public static final String ICON_zbxx = "zbxx";
    public static final String ICON_szyb = "szyb";
    public static final String ICON_jyfbt = "jyfbt";
    public static final String ICON_jsybt = "jsybt";
    public static final String ICON_qxld = "qxld";
    public static final String ICON_sqfw = "sqfw";
    /**
     * "sqfw$shi" is a key distinct from "sqfw"; gotoMenuItem splits codes only on "_", so the "$"
     * part stays in the lookup key.
     */
    public static final String ICON_sqfw_shi = "sqfw$shi";
    public static final String ICON_sqfw_xian = "sqfw$xian";
    public static final String ICON_web = "web";

    public static final String ICON_web_tflj = "web$tflj";
    public static final String ICON_web_zlts = "web$zlts";

    /**
     * In gotoMenuItem, a "menus" code that carries an underscore suffix resets the depth count to
     * 0 before it is incremented.
     */
    public static final String ICON_menus = "menus";

    /**
     * gqxx opens SonMenuActivity, a second menu level, while gqsk, gqdf and gqsz each open their
     * own image screen.
     */
    public static final String ICON_gqxx = "gqxx"; //高清图像， 子页面

    public static final String ICON_gqsk = "gqsk"; //高清图像， 水库
    public static final String ICON_gqdf = "gqdf";
    public static final String ICON_gqsz = "gqsz";

    public static final String ICON_danger_county = "danger$county"; // 危险区上报
    public static final String ICON_disaster_county = "disaster$county"; // 灾害上报（县级）
    public static final String ICON_warn_county = "warn$county"; // 预警信息（县级）
    public static final String ICON_disaster_province = "disaster$province"; // 灾害速报（省级）
    public static final String ICON_patrol_county = "patrol$county"; // 基层巡查
    /**
     * Package name strings of the kind existPackage compares against the installed package list.
     */
    public static final String APP_FJFXT_V1_PACKAGENAME_Popular = "net.synero.fjfxb";

    public static final String APP_FJFXT_V1_PACKAGENAME_Leader = "net.synero.fjfxb_newip";


    /**
     * Key to mipmap resource id; the block below registers no icon for web, menus, gqxx or
     * sqfw$xian, so get returns null for those keys. Several keys share one drawable, for example
     * web$tflj reuses menu_tflj and patrol$county reuses menu_zqsb.
     */
    public static final HashMap<String, Integer> LOCALIMAGE = new HashMap<String, Integer>();

    static {

        LOCALIMAGE.put(ICON_jyfbt, R.mipmap.menu_jyfb);
        LOCALIMAGE.put(ICON_qytj, R.mipmap.menu_qytj);
        LOCALIMAGE.put(ICON_sfwcx, R.mipmap.menu_sfwcx);
        LOCALIMAGE.put(ICON_sqfw, R.mipmap.menu_sqfw);
        LOCALIMAGE.put(ICON_tflj, R.mipmap.menu_tflj);
        LOCALIMAGE.put(ICON_tqt, R.mipmap.menu_tqt);
        LOCALIMAGE.put(ICON_tqyb, R.mipmap.menu_tqyb);
        LOCALIMAGE.put(ICON_txl, R.mipmap.menu_txl);
        LOCALIMAGE.put(ICON_wxyt, R.mipmap.menu_wxyt);
        LOCALIMAGE.put(ICON_xgzl, R.mipmap.menu_xgzl);
        LOCALIMAGE.put(ICON_xqzy, R.mipmap.menu_xqjb);
        LOCALIMAGE.put(ICON_yqfw, R.mipmap.menu_yqfw);
        LOCALIMAGE.put(ICON_xtgl, R.mipmap.and_sz);
        LOCALIMAGE.put(ICON_fqxx, R.mipmap.menu_fqxx);
        LOCALIMAGE.put(ICON_fxkh, R.mipmap.menu_fxkh);
        LOCALIMAGE.put(ICON_qxld, R.mipmap.menu_qxld);
        LOCALIMAGE.put(ICON_szyb, R.mipmap.menu_szyb);
        LOCALIMAGE.put(ICON_zqsb, R.mipmap.menu_zqsb);
        LOCALIMAGE.put(ICON_spjk, R.mipmap.menu_spjk);
        LOCALIMAGE.put(ICON_jsybt, R.mipmap.menu_jsybt);
        LOCALIMAGE.put(ICON_bxsk, R.mipmap.menu_bxsk);
        LOCALIMAGE.put(ICON_zbxx, R.mipmap.menu_zbxx);


        // These compound keys reuse the icons of related base codes instead of having their own.
        LOCALIMAGE.put(ICON_web_tflj, R.mipmap.menu_tflj);
        LOCALIMAGE.put(ICON_web_zlts, R.mipmap.menu_sfwcx);
        LOCALIMAGE.put(ICON_sqfw_shi, R.mipmap.menu_sqfw);

        LOCALIMAGE.put(ICON_danger_county, R.mipmap.menu_icon_danger);
        LOCALIMAGE.put(ICON_disaster_county, R.mipmap.menu_icon_disaster);
        LOCALIMAGE.put(ICON_warn_county, R.mipmap.menu_icon_warn);
        LOCALIMAGE.put(ICON_disaster_province, R.mipmap.menu_icon_disaster);
        LOCALIMAGE.put(ICON_patrol_county, R.mipmap.menu_zqsb);

        LOCALIMAGE.put(ICON_gqsk, R.mipmap.menu_sk);
        LOCALIMAGE.put(ICON_gqdf, R.mipmap.menu_df);
        LOCALIMAGE.put(ICON_gqsz, R.mipmap.menu_sz);


    }
    /**
     * Key to the Activity class gotoMenuItem starts. Several keys share one screen, such as
     * WXYTActivity for tqt, qxld, szyb, jsybt and wxyt, or WebActivity for web, web$tflj and
     * web$zlts. The entry JSON passed as the "APP" extra is what gives each launch its own data.
     */
    public static final HashMap<String, Class<? extends Activity>> MENUACTIVITY = new HashMap<String, Class<? extends Activity>>();

    static {

        MENUACTIVITY.put(ICON_zbxx, ZBXXActivity.class);

        MENUACTIVITY.put(ICON_jyfbt, YLFBTActivity.class);
        MENUACTIVITY.put(ICON_qytj, WaterActivity.class);
        MENUACTIVITY.put(ICON_sfwcx, SFWCXActivity.class);
        MENUACTIVITY.put(ICON_sqfw, WaterActivity.class);
        MENUACTIVITY.put(ICON_tflj, TFLJActivity.class);
        MENUACTIVITY.put(ICON_tqt, WXYTActivity.class);
        MENUACTIVITY.put(ICON_qxld, WXYTActivity.class);
        MENUACTIVITY.put(ICON_szyb, WXYTActivity.class);
        MENUACTIVITY.put(ICON_jsybt, WXYTActivity.class);
        MENUACTIVITY.put(ICON_tqyb, TQYBActivity.class);
        MENUACTIVITY.put(ICON_txl, TXLActivity.class);
        MENUACTIVITY.put(ICON_wxyt, WXYTActivity.class);
        MENUACTIVITY.put(ICON_xgzl, XGZLActivity.class);
        MENUACTIVITY.put(ICON_yqfw, RainActivity.class);
        MENUACTIVITY.put(ICON_xtgl, SettingActivity.class);

        MENUACTIVITY.put(ICON_web, WebActivity.class);
        MENUACTIVITY.put(ICON_fqxx, FQXXActivity.class);
        MENUACTIVITY.put(ICON_fxkh, FXKHActivity.class);
        MENUACTIVITY.put(ICON_zqsb, ZQSBActivity.class);
        MENUACTIVITY.put(ICON_spjk, OtherApkActivity.class);
        MENUACTIVITY.put(ICON_bxsk, BxskActivity.class);


        MENUACTIVITY.put(ICON_web_tflj, WebActivity.class);
        MENUACTIVITY.put(ICON_web_zlts, WebActivity.class);
        MENUACTIVITY.put(ICON_sqfw_shi, WaterActivity.class);

        MENUACTIVITY.put(ICON_danger_county, DangerRecordListActivity.class);
        MENUACTIVITY.put(ICON_disaster_county, DisasterRecordListActivity.class);
        MENUACTIVITY.put(ICON_warn_county, WarnListActivity.class);
        // Fully qualified because the county-level DisasterRecordListActivity with the same simple
        // name is already imported.
        MENUACTIVITY.put(ICON_disaster_province, com.synero.fjfxt_v2.province.disaster.DisasterRecordListActivity.class);
        MENUACTIVITY.put(ICON_patrol_county, PatrolRecordListActivity.class);


        MENUACTIVITY.put(ICON_gqxx, SonMenuActivity.class);
        MENUACTIVITY.put(ICON_gqsk, SKActivity.class);
        MENUACTIVITY.put(ICON_gqdf, DFActivity.class);
        MENUACTIVITY.put(ICON_gqsz, SZActivity.class);
    }

    /**
     * context is cast to Activity to read its launch intent, so a non-Activity context throws
     * ClassCastException. Example: with ismain 3 on the current screen, APPCODE "tflj_x" gives key
     * "tflj" and starts TFLJActivity with ismain 4. APPCODE "menus_2" resets the count and would
     * pass ismain 1.
     */
    public static void gotoMenuItem(Context context, JSONObject info) {
        if (info == null) {
            return;
        }
        // A missing or empty APPCODE means the entry cannot be routed, so nothing is started.
        String type = info.optString("APPCODE", "");

        if (type.length() == 0) {
            return;
        }
        // StringUtils.split on separator chars drops empty tokens: "tflj" gives ["tflj"],
        // "tflj_a_b" gives ["tflj","a","b"], and "_tflj" also gives ["tflj"].
        final String[] typeArr = StringUtils.split(type, "_");
        final String key = typeArr[0];
        // The caller's own depth, taken from its launch intent, defaults to 0 when that intent has
        // no "ismain" extra, as on the first menu level.
        int ismain = ((Activity) context).getIntent().getIntExtra("ismain", 0);

        Intent intent = null;
        // An unknown key leaves intent null, so the call ends silently with no screen started and
        // no error.
        if (MENUACTIVITY.containsKey(key))
            intent = new Intent(context, MENUACTIVITY.get(key));
        // 子菜单入口重新从第一层计数
        if (key.equals(ICON_menus) && typeArr.length > 1) {
            ismain = 0;
        }
        if (intent != null && info != null) {
            // Each launch records one level deeper than the screen that started it.
            intent.putExtra("ismain", ismain + 1);
            // The full entry is sent as a JSON string, so the receiving activity must parse it
            // again to read any field.
            intent.putExtra("APP", info.toString());
            context.startActivity(intent);
        }
    }

    /**
     * 从 curapp 中找对应 APPCODE 的 json
     */
    public static JSONObject findModelJson(String sourceCode) {
        // Reads the stored "curapp" JSON object; if it is absent or has no "APPS" array, Apps
        // stays null and the lookup returns null.
        String globalShareKey = "curapp";
        JSONObject object = AppShare.getValue(BaseApplication.getApplication(),
                globalShareKey);

        JSONArray Apps = null;
        if (object != null) {
            Apps = object.optJSONArray("APPS");

        }
        return findModelJson(Apps, sourceCode);
    }

    /**
     * 从 JSONArray 中找对应 APPCODE 的 json
     */
    public static JSONObject findModelJson(JSONArray Apps, String sourceCode) {
        // Linear scan that returns the first entry whose APPCODE equals sourceCode exactly. A null
        // array returns null, and entries with a missing or empty APPCODE are skipped.
        if (Apps == null) {
            return null;
        }
        int count = Apps.length();

        for (int i = 0; i < count && count > 0; i++) {
            JSONObject model = Apps.optJSONObject(i);
            String code = model.optString("APPCODE", "");
            if (code.length() == 0) {
                continue;
            }
            // The comparison is exact, so "tflj" does not match an entry coded "tflj_x", unlike
            // the prefix routing in gotoMenuItem.
            if (code.equals(sourceCode)) {
                return model;
            }

        }
        return null;

    }

    /**
     * 判断包名是否存在
     *
     * @param context     : 上下文
     * @param packageName ： 包名字
     */
    public static boolean existPackage(Context context, String packageName) {
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data, so
        // such a package still counts as existing.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            // StringUtils.equals is null-safe, so a null packageName never matches a real package
            // and the method returns false.
            if (StringUtils.equals(pn, packageName)) {
                return true;
            }
        }
        return false;
    }

}
