/*
 * Shows regional rainfall in three sections of one layout: ranked area and basin values, ranked
 * extreme rainfall for several hour windows, and a short-term radar rainfall list by town. getData
 * starts the presenter's requests. The QuYuJiangYuContract.IView callbacks drive one shared
 * LoadingUI through showLoading, hideLoading and showError, and hand data to refreshAvgRain,
 * refreshExtreme and refreshRadar, each of which builds a fresh adapter. Those callbacks use views
 * and extra header/footer rows that initView finds or inflates, so they depend on it having run.
 * Child clicks in either expandable list open RainDetailActivity with the JSON the adapters tag
 * onto each row view.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.ParamBean;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;
import com.synero.fjfxt_v2.rainfall.mvp.contract.QuYuJiangYuContract;
import com.synero.fjfxt_v2.rainfall.mvp.presenter.DistributionPresenter;
import com.synero.fjfxt_v2.widget.MExpandListView;
import com.synero.fjfxt_v2.widget.MListView;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionFragment extends RLBaseFragment implements View.OnClickListener, QuYuJiangYuContract.IView{
    private MListView mListViewFutrue;
    private DistributionRadarAdapter mRadarRainAdapter;
    private LoadingUI mLoadingUI;
    private MExpandListView mExpandViewArea;
    private DistributionOrderAreaBasinAdapter mAreaAdapter;
    private MExpandListView mExpandViewExtreme;
    private DistributionOrderHourAdapter mExtremeAdapter;
    private View radarfootView;
    private TextView tvCurrentRain;
    private View radarheadView;
    private TextView mtvTime;
    private TextView mTvTimeShow;
    private View areaheadView;
    private RelativeLayout linearAvg;
    private RelativeLayout linearExtreme;
    private RelativeLayout linearRadar;


    private DistributionPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before delegating to the base class, so presenter is already set for anything
        // the base onCreateView triggers.
        presenter = new DistributionPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Lists each request tag that showLoading recognises, in the same grouping: four average tags,
     * two maximum tags, the extreme tag and the radar tag.
     */
    private String[] URLORDER = {QuYuJiangYuConfig.URL_DISHI_AVG,
            QuYuJiangYuConfig.URL_LIUYU_AVG,
            QuYuJiangYuConfig.URL_DISHI_AVG_3,
            QuYuJiangYuConfig.URL_LIUYU_AVG_3,
            QuYuJiangYuConfig.URL_DISHI_MAX_3,
            QuYuJiangYuConfig.URL_LIUYU_MAX_3,
            QuYuJiangYuConfig.URL_AREA_EXTREAME,
            QuYuJiangYuConfig.URL_RADAR_RAINFALL};


    @Override
    public void getData() {
        // Starts the presenter's four requests; each section is made visible only in its own
        // refresh callback, so a section whose request fails keeps its layout state.
        presenter.getLvl();
        presenter.requestExtreme();
        presenter.requestRadar();
        presenter.requestAvg();
        // The base listener is told about this tab with null data and an empty string as soon as
        // the requests are issued.
        mDataListener.onLoadedData(null,"" , YQItem.YQ_QY);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The retry control of the shared LoadingUI reloads through the base class's changeData.
        if (id == mLoadingUI.getRefreshId()) {
            changeData();
        }
        // The footer is the "more" row that refreshRadar adds when there are over five radar rows;
        // clicking it raises the adapter's limit to 10 and removes the footer so it cannot be
        // pressed again.
        if (id == radarfootView.getId()) {
            mRadarRainAdapter.setCount(10);
            mListViewFutrue.removeFooterView(radarfootView);
        }
    }

    @Override
    public void showLoading(String httpTag) {
        // Maps the request tag to a section-specific loading message; unrecognised tags keep the
        // generic R.string.dataloading. httpTag must not be null, since equals is called on it.
        int LoadingID = R.string.dataloading;

        if (httpTag.equals(QuYuJiangYuConfig.URL_DISHI_AVG) ||
                QuYuJiangYuConfig.URL_LIUYU_AVG.equals(httpTag) ||    //地市平均 流域平均
                QuYuJiangYuConfig.URL_DISHI_AVG_3.equals(httpTag) ||
                QuYuJiangYuConfig.URL_LIUYU_AVG_3.equals(httpTag)) {
            LoadingID = R.string.yqfw_qyjy_avg;
        } else if (QuYuJiangYuConfig.URL_DISHI_MAX_3.equals(httpTag) ||
                QuYuJiangYuConfig.URL_LIUYU_MAX_3.equals(httpTag)) { //地市极值 流域极值
            LoadingID = R.string.yqfw_qyjy_total;

        } else if (httpTag.equals(QuYuJiangYuConfig.URL_AREA_EXTREAME)) { // 区域降雨 极值
            LoadingID = R.string.yqfw_qyjy_extreme;
        } else if (httpTag.equals(QuYuJiangYuConfig.URL_RADAR_RAINFALL)) { // 区域降雨 雷达降雨
            LoadingID = R.string.yqfw_qyjy_radar;
        }
        mLoadingUI.showLoading(LoadingID);
    }

    @Override
    public void showError(String tag , String error) {
        // The tag is ignored: whichever request fails, its message replaces the shared loading
        // display.
        mLoadingUI.showError(error);
    }


    @Override
    public void refreshExtreme(String data){
        // Callbacks can arrive after the fragment is detached, when getResources would throw, so
        // they return early.
        if (getActivity() == null) {
            return;
        }
        linearExtreme.setVisibility(View.VISIBLE);
        JSONArray array = JsonUtil.toJSONArray(data);
        String houtr = "";
        // A new adapter replaces any earlier one on every refresh, and the first hour window is
        // expanded so its rows show without a tap.
        mExtremeAdapter = new DistributionOrderHourAdapter(array);
        mExpandViewExtreme.setAdapter(mExtremeAdapter);
        mExpandViewExtreme.expandGroup(0);

        // Joins each group's extrema_hour with a leading slash: hours 1, 3 and 6 give "/1/3/6",
        // which fills the placeholder of yqfw_qyjy_currentrain; with no groups the text is left
        // unchanged.
        int len = JsonUtil.getLength(array);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                JSONObject object = array.optJSONObject(i);
                String extremaHour = object.optString("extrema_hour");
                houtr += "/" + extremaHour;
            }
            tvCurrentRain.setText(String.format(getResources().getString(R.string.yqfw_qyjy_currentrain), houtr));
        }
    }

    @Override
    public void refreshRadar(String data){

        if (getActivity() == null) {
            return;
        }

        // Section visibility follows the presenter flag alone, whether or not rows are present.
        if(presenter.isRadarRainShow()){
            linearRadar.setVisibility(View.VISIBLE);
        }else{
            linearRadar.setVisibility(View.GONE);
        }

        // Both extra rows are removed first so repeated refreshes never stack duplicate footers or
        // headers.
        mListViewFutrue.removeFooterView(radarfootView);
        mListViewFutrue.removeHeaderView(radarheadView);

        JSONObject jsondata = JsonUtil.toJSONObject(data);
        JSONArray array = jsondata.optJSONArray("data");
        String showtime = "";
        int len = JsonUtil.getLength(array);
        if(len > 0){
            // The time shown is that of the first row only: its data_time has "T" replaced by a
            // space to match yyyy-MM-dd HH:mm:ss, then is rewritten as year, month, day, hour and
            // minute in Chinese form.
            JSONObject obj = array.optJSONObject(0);
            String rainTime = obj.optString("data_time").replace("T", " ");
            showtime = TimeUtils.changeDateFormat(rainTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm");

            // The "more" footer appears only when rows exceed the adapter's default limit of 5, so
            // a list of exactly 5 rows has none.
            if(array.length() > 5){
                mListViewFutrue.addFooterView(radarfootView);
            }
        }else{
            // With no rows, the header reuses the footer layout's tvTitle to say there is no
            // province-wide rainfall data for the next hour; showtime stays empty, which clears
            // mtvTime.
            TextView textView = (TextView)radarheadView.findViewById(R.id.tvTitle);
            textView.setText("暂无未来1小时全省降雨数据");
            mListViewFutrue.addHeaderView(radarheadView);
        }
        mtvTime.setText(showtime);
        // The header or footer is added before the new adapter is attached, and the new adapter
        // starts again at the 5-row limit, so an earlier "more" click is not kept.
        mRadarRainAdapter = new DistributionRadarAdapter(array);
        mListViewFutrue.setAdapter(mRadarRainAdapter);
    }

    @Override
    public void refreshAvgRain(JSONArray array) {
        if (getActivity() == null) {
            return;
        }
        if(linearAvg.getVisibility() == View.GONE){
            linearAvg.setVisibility(View.VISIBLE);
        }
        // The empty-data header is removed before it may be re-added, so refreshes don't stack
        // headers.
        mExpandViewArea.removeHeaderView(areaheadView);
        // The title uses the base class's paramBean: start and end times reduced to the hour with
        // 时, plus the area label, so both times must parse as yyyy-MM-dd HH:mm:ss once any "T" is
        // replaced.
        mTvTimeShow.setText(String.format(getResources().getString(R.string.yqfw_qyjy_areabasinrain),
                TimeUtils.changeDateFormat(paramBean.getStartTime().replace("T", " "),
                "yyyy-MM-dd HH:mm:ss", "HH时"),
                TimeUtils.changeDateFormat(paramBean.getEndTime().replace("T", " "),
                "yyyy-MM-dd HH:mm:ss", "HH时"),
                paramBean.getShowArea()));

        mAreaAdapter = new DistributionOrderAreaBasinAdapter(array);
        if(JsonUtil.getLength(array) == 0){
            TextView textView = (TextView)areaheadView.findViewById(R.id.tvTitle);
            textView.setText("暂无降雨分布数据");
            mExpandViewArea.addHeaderView(areaheadView);
        }
        mExpandViewArea.setAdapter(mAreaAdapter);
    }

    @Override
    public ParamBean getParamBean(){
        return paramBean;
    }

    @Override
    public String getAvgTitle(String tag , String... params){
        // Returns an empty title when detached, for the same reason as the refresh callbacks.
        if (getActivity() == null) {
            return "";
        }
        // The two maximum tags use a format with two arguments, so callers must pass at least two
        // params there; every other tag reads only params[0].
        if(QuYuJiangYuConfig.URL_DISHI_MAX_3.equals(tag)
                || QuYuJiangYuConfig.URL_LIUYU_MAX_3.equals(tag)){
            return String.format(getResources().getString(R.string.yqfw_qyjy_sheng_avg) , params[0],params[1]);
        }else {
            return String.format(getResources().getString(R.string.yqfw_qyjy_shi_avg), params[0]);
        }
    }

    @Override
    public void hideLoading(String url){
        // All requests share one LoadingUI, so any hideLoading call hides it whatever the url.
        mLoadingUI.hide();
    }

    @Override
    public int getViewResourceID() {
        return R.layout.yqfw_qyjy_new_layout;
    }

    @Override
    public void initView(View v) {

        mExpandViewArea = (MExpandListView) v.findViewById(R.id.expandListAreaBain);
        mTvTimeShow = (TextView) v.findViewById(R.id.tvTimeShow);
        mExpandViewExtreme = (MExpandListView) v.findViewById(R.id.expandListExtreme);
        tvCurrentRain = (TextView) v.findViewById(R.id.tvCurrentRain);
        mListViewFutrue = (MListView)v.findViewById(R.id.listFutrue);
        mtvTime = (TextView) v.findViewById(R.id.tvTime);

        // All three extra rows come from one footer layout: radarfootView is the clickable "more"
        // row, while radarheadView and areaheadView show empty-data messages through tvTitle.
        // Inflating against the list with attachToRoot false gives them list-suited layout params
        // without adding them yet.
        radarfootView = LayoutInflater.from(getActivity()).inflate(R.layout.yqfw_qyjy_radarrain_footview,
                mListViewFutrue, false);
        radarheadView = LayoutInflater.from(getActivity()).inflate(R.layout.yqfw_qyjy_radarrain_footview, mListViewFutrue, false);
        // Only the footer gets the click listener; onClick tells it apart from the retry control
        // by view id.
        radarfootView.setOnClickListener(this);

        areaheadView = LayoutInflater.from(getActivity()).inflate(R.layout.yqfw_qyjy_radarrain_footview, mExpandViewArea, false);

        mLoadingUI = new LoadingUI(v.findViewById(R.id.flloadingui));
        mLoadingUI.setOnRefreshListener(this);
        // Both expandable lists share one child listener, which tells them apart by the parent's
        // id.
        mExpandViewArea.setOnChildClickListener(onChildClickListener);
        mExpandViewExtreme.setOnChildClickListener(onChildClickListener);
        linearExtreme = (RelativeLayout) v.findViewById(R.id.linearExtreme);
        linearAvg = (RelativeLayout) v.findViewById(R.id.linearAvg);
        linearRadar = (RelativeLayout) v.findViewById(R.id.linearRadar);
    }

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // In the area list only accumulated groups open the detail page
            if(parent.getId() == R.id.expandListAreaBain){
                JSONObject group = mAreaAdapter.getGroup(groupPosition);
                // Returning false leaves the click unhandled, so nothing opens for groups whose
                // extrema lacks 累计.
                if (!group.optString("extrema").contains("累计")) {
                    return false;
                }
            }
            // The item_value tag is set by whichever adapter built the row: the area adapter
            // stores a small station object, the hour adapter the raw row.
            JSONObject jsonv = (JSONObject)v.getTag(R.id.item_value);
            onClick(RainDetailActivity.class, jsonv, "");
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
