/*
 * Builds rainfall query URLs from the view's ParamBean and app config templates, fetches them
 * through UrlCache and pushes results back to DistributionFragment. getLvl must run before any
 * average request: it derives mLvl from filter type and code, and both getAreaAndBasinUrl and
 * dealData branch on mLvl. requestAvg fires one request per URL, bindData collects the responses
 * into result, and once all have arrived dealData turns them into grouped JSON for refreshAvgRain.
 * Extreme and radar requests are single fetches, each keyed by its own constant for loading and
 * error display.
 */
package com.synero.fjfxt_v2.rainfall.mvp.presenter;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.fjfxt_v2.rainfall.DistributionFragment;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;
import com.synero.fjfxt_v2.rainfall.mvp.contract.QuYuJiangYuContract;
import com.synero.fjfxt_v2.rainfall.mvp.model.QuYuJiangYuModel;

import java.util.HashMap;
import java.util.Map;

import net.synero.common.androidutils.EncodeUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NumberUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig.*;

/**
 * @ClassName: DistributionPresenter
 */
public class DistributionPresenter implements QuYuJiangYuContract.IPresenter {
    private DistributionFragment mView;
    private QuYuJiangYuModel mModel;
    /**
     * Only getLvl writes this; when getLvl returns LVL_NONE early it does not overwrite it, so the
     * previous level stays in effect.
     */
    private int mLvl = LVL_NONE;
    /**
     * Overall average taken from the first element of the average response, formatted to one
     * decimal, and fed into the title of the "max" group.
     */
    private String totalAvg;
    /**
     * Maps each URL key to its raw response for the current average round; requestAvg replaces it
     * before sending requests.
     */
    private HashMap result;
    /**
     * Groups built by dealData and handed to refreshAvgRain; reset at the start of each
     * requestAvg.
     */
    private JSONArray avgRainArray;

    public DistributionPresenter(DistributionFragment view) {
        mView = view;
        mModel = new QuYuJiangYuModel();

    }

    /**
     * 请求极值
     */
    @Override
    public void requestExtreme() {
        String url = getExtremeUrl();
        // Returning before showLoading means no loading state is shown for an unconfigured URL.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        mView.showLoading(URL_AREA_EXTREAME);
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                // The view is refreshed before the loading indicator is hidden.
                mView.refreshExtreme(result);
                mView.hideLoading(URL_AREA_EXTREAME);
            }

            @Override
            public void onError(String error) {
                // The error string is parsed as JSON, and optString yields an empty message when
                // it has no "message" field.
                JSONObject obj = JsonUtil.toJSONObject(error);
                // getString needs the fragment attached to an activity; when it is detached the
                // prefix is empty but the message is still shown.
                String strError = (mView.getActivity() != null) ? mView.getString(R.string
                        .error) : "";
                String showError = strError + "\n" + obj.optString
                        ("message");
                mView.showError(URL_AREA_EXTREAME, showError);
            }
        });
    }

    /**
     * 请求雷达
     */
    @Override
    public void requestRadar() {
        String url = getRadarRainUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        mView.showLoading(URL_RADAR_RAINFALL);
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mView.refreshRadar(result);
                mView.hideLoading(URL_RADAR_RAINFALL);
            }

            @Override
            public void onError(String error) {
                JSONObject obj = JsonUtil.toJSONObject(error);
                String strError = (mView.getActivity() != null) ? mView.getString(R.string
                        .error) : "";
                String showError = strError + "\n" + obj.optString
                        ("message");
                mView.showError(URL_RADAR_RAINFALL, showError);
            }
        });
    }

    /**
     * 是否显示雷达图
     */
    @Override
    public boolean isRadarRainShow() {
        // The flag comes from app configuration under the key "isRadarRainShow".
        return mView.getAppExtBoolen("isRadarRainShow");
    }

    /**
     * 请求面雨量
     */
    @Override
    public void requestAvg() {
        /**
         * 1、定义url
         * 2、拼接url
         * 3、请求数据
         * 4、视图绑定
         */
        final boolean isArea;
        // isArea is final so the callbacks below can capture it; only the DISHI filter type makes
        // it true.
        String filterType = mView.getParamBean().getFilterType();
        if (DISHI.equals(filterType)) {
            isArea = true;
        } else {
            isArea = false;
        }
        // State is reset before any request is sent so that bindData counts only responses from
        // this round.
        avgRainArray = new JSONArray();
        totalAvg = "";
        result = new HashMap<>();
        final HashMap<String, String> urlList = getAreaAndBasinUrl();

        if (urlList == null || urlList.size() == 0) {
            // With an empty map, bindData finds both maps empty (0 == 0) and calls dealData, so
            // the view still gets its final refresh and hideLoading.
            bindData("","");
            return;
        }

        for (Map.Entry<String, String> entry : urlList.entrySet()) {
            final String key = entry.getKey().toString();
            String url = entry.getValue().toString();
            // Loading is shown per key, but dealData clears it only once, with hideLoading("")
            // after every response has arrived.
            mView.showLoading(key);
            UrlCache.getNetData(url, new IResponseCallBack() {
                @Override
                public void onResponse(String result) {
                    // Each success is recorded under its own key; the callback's result parameter
                    // shadows the field of the same name.
                    bindData(key, result);
                }

                @Override
                public void onError(String error) {
                    JSONObject obj = JsonUtil.toJSONObject(error);
                    String strError = (mView.getActivity() != null) ? mView.getString(R.string
                            .error) : "";
                    String showError = strError + "\n" + obj.optString
                            ("message");
                    // The error is reported under the average key chosen by filter type, whichever
                    // entry failed; the failed key is never stored, so result never reaches the
                    // size of urlList and dealData does not run for this round.
                    mView.showError((isArea ? URL_DISHI_AVG : URL_LIUYU_AVG), showError);
                }
            });
        }

    }


    private void bindData(String key, String data) {
        // The expected key set is rebuilt from the current mLvl and ParamBean rather than kept
        // from requestAvg, so both must be unchanged since the request or the count may never
        // match.
        HashMap<String, String> urlList = getAreaAndBasinUrl();
        for (Map.Entry<String, String> entry : urlList.entrySet()) {
            String k = entry.getKey().toString();
            // Only keys present in the URL map are stored, and a repeated response for the same
            // key overwrites rather than adds, so it cannot raise the count.
            if (key.equals(k)) {
                result.put(k, data);
            }
        }
        // This fires once every key has a response; for example, the province level has four keys,
        // so dealData runs on the fourth distinct arrival.
        if (urlList.size() == result.size()) {
            dealData(result);
        }

    }

    private void dealData(HashMap<String, String> result) {
        String val = "0";
        JSONArray dataArray;
        // Basin levels take the overall value from the basin average response, and all other
        // levels take it from the area average response.
        if (LVL_LIUYU_1 == mLvl || LVL_LIUYU_2 == mLvl || LVL_LIUYU_3 == mLvl || LVL_LIUYU == mLvl) {
            dataArray = showAvgMax3Value(result.get(URL_LIUYU_AVG));
        } else {
            dataArray = showAvgMax3Value(result.get(URL_DISHI_AVG));
        }
        // When no data is present, val stays "0", so totalAvg is the formatted zero.
        if (JsonUtil.getLength(dataArray) != 0) {
            val = dataArray.optJSONObject(0).optString("val");
        }
        totalAvg = NumberUtil.format(val, "#0.0");
        for (Map.Entry<String, String> entry : result.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            // Keys are compared by identity, which matches because the keys in result are the same
            // constant objects that getAreaAndBasinUrl put into its map.
            if (key == URL_DISHI_AVG_3) {
                JSONObject group = new JSONObject();
                try {
                    group.put("type", "shi_avg");
                    // With an empty flag the title follows mLvl: province gives "各市" and city
                    // gives "各县".
                    String extrema = mView.getAvgTitle(key, showAvgMax3Title(""));
                    group.put("extrema", extrema);
                    JSONArray array = showAvgMax3Value(value);
                    if (JsonUtil.getLength(array) != 0) {
                        group.put("data", array);
                        avgRainArray.put(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (key == URL_LIUYU_AVG_3) {
                //需注意小流域面雨量的分段最大降雨量与其他的差异
                JSONObject group = new JSONObject();
                try {

                    String flag = "";
                    String filterType = mView.getParamBean().getFilterType();
                    // Under the DISHI filter, the basin top-three list (requested only at province
                    // level) is titled via the "other" flag, which forces the basin title "流域".
                    if (filterType.equals(DISHI)) {
                        flag = "other";
                    } else {
                        flag = "";
                    }
                    String shilyTitle = showAvgMax3Title(flag);
                    String extrema = mView.getAvgTitle(key, shilyTitle);

                    group.put("type", "ly_avg");
                    group.put("extrema", extrema);
                    JSONArray array = showAvgMax3Value(value);
                    // A group is added only when its data array is non-empty, so sections with no
                    // data are left out of the result.
                    if (JsonUtil.getLength(array) != 0) {
                        group.put("data", array);
                        avgRainArray.put(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This group's title takes showArea and totalAvg, which is why totalAvg is computed
            // before the loop.
            if (key == URL_DISHI_MAX_3 || key == URL_LIUYU_MAX_3) {
                JSONObject group = new JSONObject();
                try {
                    group.put("type", "max");
                    String title = mView.getParamBean().getShowArea();
                    String extrema = mView.getAvgTitle(key, title, totalAvg);
                    group.put("extrema", extrema);
                    JSONArray array = showAvgMax3Value(value);
                    if (JsonUtil.getLength(array) != 0) {
                        group.put("data", array);
                        avgRainArray.put(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The same growing array is passed on each pass, and group order follows HashMap
            // iteration order rather than the order the URLs were built in.
            mView.refreshAvgRain(avgRainArray);
        }
        mView.hideLoading("");
    }


    @Override
    public String getExtremeUrl() {
        // The AREA_EXTREME_NEW template gets the start time, end time and filter substituted, then
        // the unit parameter, then a prefix chosen by station range.
        String url = mView.getAppExtString("AREA_EXTREME_NEW");
        url = UrlReplaceUtil.replaceUrlParams(url, new String[]{"@st@",
                        "@et@", "@filter@"},
                new String[]{mView.getParamBean().getStartTime(),
                        mView.getParamBean().getEndTime(),
                        mView.getParamBean().getFilter()});
        url = UrlReplaceUtil.replaceUrlParam(url, mView.getParamBean()
                .getAtcunit());
        url = UrlReplaceUtil.replaceUrlPrefix(url, mView.getParamBean().getStationRange());
        return url;
    }



    @Override
    public String getRadarRainUrl() {
        String url = mView.getAppExtString("RADAR_RAINFALL");
        // Chinese characters in the configured radar URL are UTF-8 encoded before the prefix is
        // applied.
        url = EncodeUtils.encodeUrlContainChinese(url, "utf-8");
        url = UrlReplaceUtil.replaceUrlPrefix(url, mView.getParamBean().getStationRange());
        return url;
    }

    /**
     * 获取降雨的分类
     */
    @Override
    public int getLvl() {
        int lvl = LVL_NONE;
        String filterType = mView.getParamBean().getFilterType();

        // For basins, the level depends on how many trailing zeros the code has; an empty code
        // means all basins.
        if (QuYuJiangYuConfig.LIUYU.equals(filterType)) {
            //流域
            String code = mView.getParamBean().getCode();
            if (StringUtils.isEmpty(code)) {
                lvl = LVL_LIUYU;
            } else if (code.endsWith("0000000000")) {
                lvl = LVL_LIUYU_1;
            } else if (code.endsWith("00000000")) {
                lvl = LVL_LIUYU_2;
            } else if (code.endsWith("000000")) {
                lvl = LVL_LIUYU_3;
            } else {
                // A code with fewer than six trailing zeros returns here, so mLvl is not updated.
                return LVL_NONE;
            }
        } else if (QuYuJiangYuConfig.DISHI.equals(filterType)) {
            //地市

            //code的后4位
            String code4 = StringUtils.substring(
                    mView.getParamBean().getCode(), -4);

            //code的后2位
            String code2 = StringUtils.substring(
                    mView.getParamBean().getCode(), -2);

            // Examples: "120000" has last four "0000" and gives province; "123400" has last two
            // "00" and gives city; "123456" gives county. A null or empty code yields an empty
            // code4 and falls to province, and a code shorter than four characters is taken whole.
            if (StringUtils.isEmpty(code4) || "0000".equals(code4)) {
                lvl = LVL_DISHI_SHENG;
            } else if ("00".equals(code2)) {
                lvl = LVL_DISHI_SHI;
            } else {
                lvl = LVL_DISHI_XIAN;
            }
        } else {
            return LVL_NONE;
        }
        // mLvl is stored only on these successful paths; getAreaAndBasinUrl and dealData read it
        // later.
        mLvl = lvl;
        return lvl;
    }

    /**
     * 面雨量请求地址
     */
    @Override
    public HashMap<String, String> getAreaAndBasinUrl() {
        HashMap<String, String> urlList = new HashMap<>();
        // The level is read from mLvl, so this reflects the last successful getLvl call.
        int lvl = mLvl;
        String st = mView.getParamBean().getStartTime();
        String et = mView.getParamBean().getEndTime();
        String area = mView.getParamBean().getStationRange();
        String filter = mView.getParamBean().getFilter();
        String code = mView.getParamBean().getCode();
        String unit = mView.getParamBean().getAtcunit();

        if (LVL_LIUYU == lvl || LVL_LIUYU_1 == lvl || LVL_LIUYU_2 == lvl || LVL_LIUYU_3 == lvl) {
            String url = mView.getAppExtString("AVG_BASIN");
            String level = "";
            String ft = "";
            // Each level picks a @t@ value for the top-three request and a filter template
            // containing @f@ for the code; second- and third-level basins both read BASIN3.
            switch (lvl) {
                //全部级别
                case LVL_LIUYU:
                    level = mView.getAppExtString("BASIN1");
                    ft = "";
                    break;
                //1级流域
                case LVL_LIUYU_1:
                    level = mView.getAppExtString("BASIN2");
                    ft = mView.getAppExtString("F_BASIN1", "");
                    break;
                //2级流域
                case LVL_LIUYU_2:
                    level = mView.getAppExtString("BASIN3");
                    ft = mView.getAppExtString("F_BASIN2", "second_basin[@f@]");
                    break;
                //3级流域
                case LVL_LIUYU_3:
                    level = mView.getAppExtString("BASIN3");
                    ft = mView.getAppExtString("F_BASIN3", "third_basin[@f@]");
                    break;
            }
            //面雨量
            url = StringUtils.replaceEach(mView.getAppExtString("AVG", ""),
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, url, code});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            // The basin branch always yields three entries: the average, the top-three list and
            // the single-station maximum.
            urlList.put(URL_LIUYU_AVG, url);

            //面雨量三个最大降雨流域信息
            url = StringUtils.replaceEach(mView.getAppExtString("AVG_MAX3",
                            ""),
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, level, code});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_LIUYU_AVG_3, url);

            //单站最大降雨量极值
            url = StringUtils.replaceEach(mView.getAppExtString("MAX_NEW",
                            ""),
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{st, et, (StringUtils.isEmpty(code) ? "" :
                            StringUtils.replace(ft, "@f@", code))});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_LIUYU_MAX_3, url);

        } else if (LVL_DISHI_SHENG == lvl) {
            //面雨量
            String url = mView.getAppExtString("AVG", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, mView.getAppExtString("SHENG"), code});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_AVG, url);

            //面雨量3个最大降雨信息
            url = mView.getAppExtString("AVG_MAX3", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, mView.getAppExtString("SHI"), code});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_AVG_3, url);

            //单站最大降雨量极值
            url = mView.getAppExtString("MAX_NEW", "");
            String ft = mView.getAppExtString("F_SHENG", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{st, et, (StringUtils.isEmpty(code) ? "" :
                            StringUtils.replace(ft, "@f@", code))});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_MAX_3, url);

            //小流域面雨量三个最大降雨信息
            url = mView.getAppExtString("AVG_MAX3", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, mView.getAppExtString("BASIN1", ""), ""});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_LIUYU_AVG_3, url);

        } else if (LVL_DISHI_SHI == lvl) {
            //面雨量
            String url = mView.getAppExtString("AVG", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, mView.getAppExtString("SHI"), code});
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            // 替换url
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_AVG, url);

            //面雨量3个最大降雨信息
            url = mView.getAppExtString("AVG_MAX3", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, mView.getAppExtString("XIAN"), code});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_AVG_3, url);

            //单站最大降雨量极值
            url = mView.getAppExtString("MAX_NEW", "");
            String ft = mView.getAppExtString("F_SHI", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{st, et, (StringUtils.replace(ft, "@f@",
                            code))});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_MAX_3, url);

        } else if (LVL_DISHI_XIAN == lvl) {
            //面雨量
            String url = mView.getAppExtString("AVG", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@t@", "@code@"},
                    new String[]{st, et, mView.getAppExtString("XIAN"), code});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_AVG, url);

            //单站最大降雨量极值
            url = mView.getAppExtString("MAX_NEW", "");
            String ft = mView.getAppExtString("F_XIAN", "");
            url = StringUtils.replaceEach(url,
                    new String[]{"@st@", "@et@", "@filter@"},
                    new String[]{st, et, (StringUtils.replace(ft, "@f@",
                            code))});
            // 替换url
            url = UrlReplaceUtil.replaceUrlParam(url, unit);
            url = UrlReplaceUtil.replaceUrlPrefix(url, area);
            urlList.put(URL_DISHI_MAX_3, url);
        }

        // An unknown level falls through every branch and returns an empty map, which requestAvg
        // handles through bindData.
        LogUtils.d("url","urlList"+ urlList);
        return urlList;
    }


    /**
     * 极值标题
     *
     * @return 区域名称
     */
    private String showMax3() {

        String title = "";
        if (LVL_DISHI_SHENG == mLvl) {

            title = "全省";
        } else if (LVL_DISHI_SHI == mLvl) {

            title = "全市";
        } else if (LVL_DISHI_XIAN == mLvl) {

            title = "全县";
        }
        return title;
    }

    /**
     * Expects a response shaped as an array whose first element is an object with a "data" array.
     * It returns an empty array when the response array is empty or its first element is not an
     * object, and optJSONArray gives null when "data" is missing or not an array.
     */
    private JSONArray showAvgMax3Value(String source) {
        JSONArray array = JsonUtil.toJSONArray(source);
        if (array.length() == 0) {
            return new JSONArray();
        }
        JSONObject object = array.optJSONObject(0);
        if (object == null) {
            return new JSONArray();
        }
        return object.optJSONArray("data");
    }

    /**
     * 面雨量标题
     */
    private String showAvgMax3Title(String flag) {
        String title = "";

        int currentLvl = mLvl;
        //这是小流域面雨量的三个分片最大降雨量
        if ("other".equals(flag)) {
            currentLvl = LVL_LIUYU;
        }

        // Only province, city, all-basins and first-level basins get a title; second- and
        // third-level basins and county get an empty string.
        if (LVL_DISHI_SHENG == currentLvl) {
            title = "各市";
        } else if (LVL_DISHI_SHI == currentLvl) {
            title = "各县";
        } else if (LVL_LIUYU == currentLvl || LVL_LIUYU_1 == currentLvl) {
            title = "流域";
        }
        return title;
    }

}
