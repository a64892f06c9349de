/*
 * Shows the weather forecast for each stored city as a page in a ViewPager. initAppData reads the
 * area codes from TQYBUpdateCity, falling back to the current area code when none are stored, then
 * fills a URL template and fetches it through UrlCache. bindData splits the reply per city in
 * stored order and turns each group into a TQModel list and one TQYBFragment. fragmentList and
 * tqList are shared by reference with TQYBAdapter, so they are cleared and refilled in place,
 * followed by notifyDataSetChanged. EventBus events trigger a refetch or remove a page, and the
 * registration in initAppData is paired with unregistration in onDestroy.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.widget.CirclePageIndicator;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NetworkUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TQYBActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Only a result code equal to RESULT_CODE_OK makes onActivityResult switch pages; the city list
   * screen is started with REQUEST_CODE.
   */
  public static int RESULT_CODE_OK = 1;
  public static int REQUEST_CODE = 0;
  protected ViewPager mViewPager;
  protected CirclePageIndicator circleIndecator;
  /** 当前数据对应的AreaCode */
  private String mCode;
  /** 当前显示的页面 */
  private int mCurFragment = 0;
  /** 存放所有需要显示的天气页面 */
  private ArrayList<Fragment> fragmentList;
  /** 存放所有需要的天气数据，用于传递到适配器 */
  private ArrayList<ArrayList<TQModel>> tqList;
  /** 页面显示提示：无网络，无数据 */
  private LoadingUI mLoadingUI;
  /** 天气页面适配器 */
  private TQYBAdapter adapter;
  /** 天气城市数据库操作 */
  private TQYBUpdateCity updateCity;

  @Override
  public void initComponent() {
    super.initComponent();
    setContentView(R.layout.tqyb);
    initView();
  }

  @Override
  public void initAppData() {
    super.initAppData();
    EventData.register(this);
    mLoadingUI = new LoadingUI(this);

    setHeadTitle();
    initButton();
    showLeftButton(R.drawable.title_icon_fh);
    showRightButton(R.drawable.title_icon_add);
    getBtnLeft().setOnClickListener(this);
    getBtnRight().setOnClickListener(this);
    // 初始化数据操作
    updateCity = new TQYBUpdateCity(this);

    // 刷新页面按钮操作
    mLoadingUI.setOnRefreshListener(this);

    // 获取数据库中的城市区域编号
    mCode = updateCity.getCityStr();

    // 初始化天气页面数据
    fragmentList = new ArrayList<Fragment>();
    tqList = new ArrayList<ArrayList<TQModel>>();
    // 设置适配器
    adapter = new TQYBAdapter(getSupportFragmentManager(), fragmentList, tqList);

    mViewPager.setAdapter(adapter);
    // The CURRENTPAGE extra picks the starting page and defaults to the first.
    mCurFragment = getIntent().getIntExtra("CURRENTPAGE", 0);
    mViewPager.setCurrentItem(mCurFragment);
    circleIndecator.setViewPager(mViewPager);

    // When no city is stored, the current area code saved in AppShare is mapped through
    // defaultAreaCode and stored as the first city, so later reads of the city list find it.
    if (TextUtils.isEmpty(mCode)) {
      mCode = AppShare.getValue(this, "curareacode").optString("area_code");
      mCode = defaultAreaCode(mCode);
      updateCity.addCity(new String[] {mCode});
    }
    // 设置数据
    getDate(mCode);
  }

  /**
   * 初始化View
   */
  private void initView() {
    mViewPager = (ViewPager) findViewById(R.id.viewPager);
    circleIndecator = (CirclePageIndicator) findViewById(R.id.indicator);
  }

  /**
   * 控件点击事件
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ibLeftButton) {
      finish();
    } else if (id == R.id.ibRightButton) {
      // 跳转到天气城市列表界面
      Intent intent = new Intent(this, TQYBCityListActivity.class);
      intent.putExtra("APP", getApp().toString());
      startActivityForResult(intent, REQUEST_CODE);
    } else if (id == mLoadingUI.getRefreshId()) {
      getDate(mCode);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_CODE_OK) {
      mCurFragment = data.getIntExtra("CURRENTPAGE", 0);
      mViewPager.setCurrentItem(mCurFragment);
    }
  }

  /**
   * 区域代码为 350000 或为空时使用 350100，否则原样返回
   * 
   * @param str
   * @return
   */
  public static String defaultAreaCode(String str) {
    // For example, "350000" or "" return "350100", while "350200" is returned unchanged.
    if ("350000".equals(str) || StringUtils.isEmpty(str)) {
      return "350100";
    } else {
      return str;
    }
  }

  /**
   * 根据区域代码得到数据
   * 
   * @param code
   */
  private void getDate(String code) {
    // mCode may hold several codes separated by commas. defaultAreaCode replaces the string only
    // when it is exactly 350000 or empty, and the result replaces every @areacode@ in the TEMP URL
    // template from getAppExt.
    String code3 = defaultAreaCode(code);
    // 区域代码为 350000 或为空时使用 "350100"
    String url = getAppExt().optString("TEMP", "");
    url = StringUtils.replace(url, "@areacode@", code3);
    getNetData(url);

  }

  /**
   * 获得网络数据
   * 
   * @param url
   */
  private void getNetData(String url) {
    // 显示进度条
    mLoadingUI.showLoading();
    UrlCache.getNetData(url, new IResponseCallBack() {

      @Override
      public void onResponse(String rstString) {
        mLoadingUI.hide();
        bindData(rstString);
      }

      @Override
      public void onError(String error) {
        mLoadingUI.showError(error);
      }
    });
  }

  /**
   * 绑定数据
   * 
   * @param rstString
   */
  private void bindData(String rstString) {

    JSONArray arrays = JsonUtil.toJSONArray(rstString);
    // 先清空后，更新数据
    fragmentList.clear();
    tqList.clear();
    if (JsonUtil.getLength(arrays) == 0) {
      mLoadingUI.showNodataEmpty();
    }
    // 根据areacode拆分成几组数据
    JSONArray array = parseData(arrays);
    if (array != null && array.length() != 0) {
      int group_length = array.length();
      for (int i = 0; i < group_length; i++) {
        // Each group holds one city's records, and createList returns an empty list when the group
        // has none.
        ArrayList<TQModel> list = TQModel.createList(array.optJSONArray(i), this);
        // A stored city without forecast gets no page, as it gets no row in the city list.
        if (list.isEmpty()) {
          continue;
        }
        setFragment(list);
        // The fragment and its model list are added together, so indexes in fragmentList and
        // tqList stay aligned.
        tqList.add(list);
      }
    }
    // Because TQYBAdapter.getItemPosition returns POSITION_NONE, this call rebuilds every page
    // from fragmentList.
    adapter.notifyDataSetChanged();
  }

  /**
   * 动态生成天气Fragment
   * 
   * @param array
   */
  private void setFragment(ArrayList<TQModel> array) {
    TQYBFragment fragment = new TQYBFragment();
    fragmentList.add(fragment);
    Bundle bundle = new Bundle();
    // Storing the list works because TQModel is Serializable; it is kept under the key "data".
    bundle.putSerializable("data", array);
    fragment.setArguments(bundle);
  }

  /**
   * 处理服务器返回数据，将需要的City按areacode拆分成一个个
   * 
   * @param arr 服务器返回的数据
   * @return 将需要展现的城市信息以areacode分组 存放到JsonArray里面
   */
  private JSONArray dealData(JSONArray arr) {
    // Groups records by _id in order of first appearance, e.g. the _id sequence 350100, 350200,
    // 350100 yields two groups, the first holding both 350100 records.
    if (arr == null || arr.length() == 0) {
      return null;
    }
    JSONArray array = new JSONArray();
    int size = arr.length();
    List<String> areaCodes = new ArrayList<String>();
    for (int i = 0; i < size; i++) {
      JSONObject obj = arr.optJSONObject(i);
      String areacode = obj.optString("_id");
      if (i == 0) {
        areaCodes.add(areacode);
      }
      else {
        if (!areaCodes.contains(areacode)) {
          areaCodes.add(areacode);
        }
      }
    }

    int length = areaCodes.size();

    for (int i = 0; i < length; i++) {
      String code = areaCodes.get(i);
      JSONArray temArray = new JSONArray();
      for (int j = 0; j < size; j++) {
        JSONObject obj = arr.optJSONObject(j);
        String _id = obj.optString("_id");
        if (_id.equals(code)) {
          temArray.put(obj);
        }
      }
      array.put(temArray);
    }

    return array;
  }

  /**
   * 根据数据库保存的顺序 重排得到的收集的天气数据，按总的地区顺序组好数据
   * 
   * @param arr
   * @return
   */
  private JSONArray parseData(JSONArray arr) {
    // The groups follow the order of the codes in mCode, not the order of the server reply. A code
    // with no records still gets an empty group, which bindData skips.
    String[] cities = mCode.split(",");
    int len = JsonUtil.getLength(arr);
    if (len == 0)
      return null;
    int clen = cities.length;
    JSONArray array, rstJarray = new JSONArray();
    for (int i = 0; i < clen; i++) {
      array = new JSONArray();
      String id = cities[i];

      // 得到相同ID的所有数据(按顺序的)
      for (int temi = 0; temi < len; temi++) {
        JSONObject obj = arr.optJSONObject(temi);
        String cid = obj.optString("_id");
        if (id.equals(cid)) {
          array.put(obj);
        }
      }
      rstJarray.put(array);
    }

    return rstJarray;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(EventData ed) {

    String op = ed.getOp();
    if (op.equals("OP_TQYB_UPDATE_CITY")) {
      // 更新天气页面数据
      mCode = updateCity.getCityStr();
      if (TextUtils.isEmpty(mCode)) {
        fragmentList.clear();
        tqList.clear();
        adapter.notifyDataSetChanged();
        mLoadingUI.showMsg(R.string.tqyb_no_city);
        // When there is no network, this message replaces the no-city message set just before.
        if (!NetworkUtils.hasNetEnviroment(this)) {
          mLoadingUI.showMsg(R.string.nonetwork);
        }
      }
      else {
        getDate(mCode);
      }
    }
    else if (op.equals("OP_TQYB_REMOVE_CITY")) {
      // POSITION is the page index. The page is removed from fragmentList only, without a refetch.
      int position = (Integer) ed.get("POSITION");
      fragmentList.remove(position);
      if (fragmentList.size() == 0) {
        mLoadingUI.showMsg(R.string.tqyb_no_city);
      }
      if (!NetworkUtils.hasNetEnviroment(this)) {
        mLoadingUI.showError(R.string.tqyb_error);
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventData.unregister(this);
  }
}
