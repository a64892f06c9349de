/*
 * Drives a sliding side panel for choosing a region: a whole-province button, an expandable area
 * list, a basin tree list and a current-location button. The constructor looks up the views and
 * starts location at once, while requestAreaAndBasin fetches both lists through UrlCache and binds
 * their adapters only when each response arrives. Every click path reports through the one
 * SelectCallback given to setCallback, and each call is skipped while that callback is null. The
 * area and basin buttons toggle the area frame and the basin list, and each show action hides the
 * other view.
 */
package com.synero.fjfxt_v2.common.sliding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.BaseModelImpl;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.location.LocButtonBiz;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LiuYuTreeNode;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * 侧滑选地市区域业务类，包括行政区域和流域
 */
public class SlidingSelectBiz extends BaseModelImpl implements AdapterView.OnItemClickListener,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener, View.OnLongClickListener {
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 侧滑布局对象，拿来初始化控件用
     */
    private View mSlidingView;

    /**
     * 底部当前位置按钮
     */
    private Button mBtnCurLoc;
    /**
     * 底部全省按钮
     */
    private Button mBtnQuansheng;
    /**
     * 底部地市按钮
     */
    private Button mBtnDishi;
    /**
     * 底部流域按钮
     */
    private Button mBtnLiuyu;
    /**
     * 全省地市列表
     */
    private ExpandViewListEx mLvArea;
    /**
     * 流域列表
     */
    private ListView mLvBasin;
    /**
     * 地市效果层级控件
     */
    private FrameLayout mFldishi;

    /**
     * 行政区域Adapter
     */
    private AreaAdapter mAreaAdapter;
    /**
     * 流域Adapter
     */
    private BasinAdapter mBasinAdapter;

    /**
     * 选择行政区域流域回调接口
     */
    private SelectCallback mSelectCallback;

    /**
     * Field initializers run before this body, so mLocBtnCallback already exists when initLoc
     * hands it to LocButtonBiz. Location starts before any setCallback call, so an early location
     * result is dropped by the null check in that callback.
     */
    public SlidingSelectBiz(Context context, View slidingView) {
        this.mContext = context;
        this.mSlidingView = slidingView;
        // The view lookups must come before initLoc, which uses the same panel view to find the
        // location button.
        initView();
        initLoc();
    }

    /**
     * 绑定行政区域控件内容
     *
     * @param areaData 行政区域数据
     */
    private void bindArea(String areaData) {
        // The area list gets no adapter until this runs, so it shows nothing before the response
        // arrives.
        JSONArray areaArr = JsonUtil.toJSONArray(areaData);
        // The "@f@" argument is passed as is, the same value the basin adapter receives.
        mAreaAdapter = new AreaAdapter(areaArr, "@f@");
        mLvArea.setAdapter(mAreaAdapter);

        // Listeners are attached only once data is bound, so a second response replaces the
        // adapter and sets the same listeners again.
        mLvArea.setOnChildClickListener(this);
        mLvArea.setOnItemLongClickListener(this);
    }

    /**
     * 请求行政区域和流域数据
     *
     * @param areaUrl  行政区域url
     * @param basinUrl 流域url
     */
    public void requestAreaAndBasin(String areaUrl, String basinUrl) {
        if (!StringUtils.isEmpty(areaUrl)) {
            // The response is cached for UrlCache.CACHETIME_30m. On error nothing happens and the
            // list stays empty, and a null or empty URL skips the request entirely.
            UrlCache.getNetData(areaUrl, UrlCache.CACHETIME_30m, new IResponseCallBack() {
                @Override
                public void onResponse(String response) {
                    bindArea(response);
                }

                @Override
                public void onError(String response) {
                }
            });
        }

        // The basin request is independent of the area request, so either list can be filled
        // without the other and in any order.
        if (!StringUtils.isEmpty(basinUrl)) {
            UrlCache.getNetData(basinUrl, UrlCache.CACHETIME_30m, new IResponseCallBack() {
                @Override
                public void onResponse(String response) {
                    // 绑定流域
                    bindBasin(response);
                }

                @Override
                public void onError(String response) {
                }
            });
        }
    }

    /**
     * 设置选择回调接口
     *
     * @param callback 回调
     */
    public void setCallback(SelectCallback callback) {
        this.mSelectCallback = callback;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mFldishi = (FrameLayout) mSlidingView.findViewById(R.id.fldishi);
        mLvArea = (ExpandViewListEx) mSlidingView.findViewById(R.id.lvDishilist);
        mLvBasin = (ListView) mSlidingView.findViewById(R.id.lvLiuyulist);
        mBtnQuansheng = (Button) mSlidingView.findViewById(R.id.btnQuansheng);
        mBtnDishi = (Button) mSlidingView.findViewById(R.id.btnDishi);
        mBtnLiuyu = (Button) mSlidingView.findViewById(R.id.btnLiuyu);
        // 全省，地市，流域点击事件
        mBtnQuansheng.setOnClickListener(this);
        mBtnDishi.setOnClickListener(this);
        mBtnLiuyu.setOnClickListener(this);
        // Only the basin button has a long-press action. It reports onLongLiuYuClick instead of
        // toggling the list.
        mBtnLiuyu.setOnLongClickListener(this);
        // 初始化当前选中项
        String quanshengStr = TextUtils.isEmpty(BaseApplication.mDefaultAreaName) ? "全省" : BaseApplication.mDefaultAreaName;
        mBtnQuansheng.setText(quanshengStr);
    }

    /**
     * 初始化定位按钮
     */
    private void initLoc() {
        mBtnCurLoc = (Button) mSlidingView.findViewById(R.id.btnCurLoc);
        LocButtonBiz locBiz = new LocButtonBiz(mContext, mBtnCurLoc);
        locBiz.setCallback(mLocBtnCallback);
        locBiz.startLoc();
    }

    // 定位按钮定位回调
    LocButtonBiz.LocButtonOnClickCallback mLocBtnCallback = new LocButtonBiz.LocButtonOnClickCallback() {
        @Override
        public void onClick(String areaName, String areaCode) {
            // Location results pass straight through to onCurLocSelect. This class keeps no
            // selection state of its own for them.
            if (mSelectCallback != null)
                mSelectCallback.onCurLocSelect(areaName, areaCode);
        }
    };

    /**
     * 地市或流域列表项长按，取出名称和区域码回调
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.lvDishilist) {
            // ObjectUtils.toString turns a null tag into "", so tag is never null here.
            String tag = ObjectUtils.toString(view.getTag());
            String name = ObjectUtils.toString(view.getTag(R.id.filtername));
            // commons-lang3 split drops empty tokens. For example, "p_123" gives ["p","123"] and
            // reports code "123", while "p_" gives one token and "p_1_2" gives three, so both fall
            // through.
            String[] tagArr = StringUtils.split(tag, "_");
            // 如果是省下面直接的市，tag是p_xxxxx这样的，xxxxx是区域码
            if (tag.startsWith("p_") && tagArr.length == 2) {
                if (mSelectCallback != null)
                    mSelectCallback.onDiShiSelect(name, tagArr[1]);
                // Returning true consumes the long press. Every other row returns false, so the
                // list treats that press as unhandled.
                return true;
            }
        } else if (viewId == R.id.lvLiuyulist) {
            String name = ObjectUtils.toString(view.getTag(R.id.filtername));
            String code = ObjectUtils.toString(view.getTag(R.id.filtercode));
            if (mSelectCallback != null)
                mSelectCallback.onLiuYuSelect(name, code);
        }
        return false;
    }

    /**
     * 流域列表绑定数据
     *
     * @param basinData 流域数据
     */
    private void bindBasin(String basinData) {
        // Unlike bindArea, the raw response string goes to the adapter without JSON parsing here.
        mBasinAdapter = new BasinAdapter(basinData, "@f@");
        mLvBasin.setAdapter(mBasinAdapter);

        mLvBasin.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = ObjectUtils.toString(view.getTag(R.id.filtername));
        String code = ObjectUtils.toString(view.getTag(R.id.filtercode));
        // Each basin row must carry a LiuYuTreeNode under filternode, because it is dereferenced
        // without a check.
        LiuYuTreeNode node = (LiuYuTreeNode) view.getTag(R.id.filternode);

        // Only leaf nodes count as a selection. A node with children just flips its isExpand flag,
        // and the adapter is redrawn to show or hide them.
        if (node.getSonNodesCount() == 0) {
            // 没有子节点，设为选中并回调
            mBasinAdapter.setCurCheck(node);
            if (mSelectCallback != null)
                mSelectCallback.onLiuYuSelect(name, code);
        } else {
            // 有子节点，切换展开与关闭的状态
            node.isExpand = !node.isExpand;
            mBasinAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        String name = ObjectUtils.toString(view.getTag(R.id.filtername));
        String code = ObjectUtils.toString(view.getTag(R.id.filtercode));
        // 设置选中项
        mAreaAdapter.setCheckItem((String) view.getTag(R.id.filtercode));
        mAreaAdapter.notifyDataSetChanged();

        if (mSelectCallback != null)
            mSelectCallback.onDiShiSelect(name, code);
        // Returning false leaves the click unconsumed for the expandable list.
        return false;
    }

    /**
     * 底部区域按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 这两个按钮的话，就是显示和隐藏地市或者流域列表就可以了
             */
            case R.id.btnDishi:
                // Showing the area frame also hides the basin list. Hiding the area frame does not
                // reopen the basin list.
                if (mFldishi.getVisibility() == View.VISIBLE) {
                    mFldishi.setVisibility(View.GONE);
                } else {
                    mFldishi.setVisibility(View.VISIBLE);
                    mLvBasin.setVisibility(View.GONE);
                }
                break;
            case R.id.btnLiuyu:
                // The basin branch tests for GONE, not VISIBLE, so a basin list that is merely
                // INVISIBLE is treated as shown and gets hidden.
                if (mLvBasin.getVisibility() == View.GONE) {
                    mFldishi.setVisibility(View.GONE);
                    mLvBasin.setVisibility(View.VISIBLE);
                } else {
                    mLvBasin.setVisibility(View.GONE);
                }
                break;
            case R.id.btnQuansheng:
                if (mSelectCallback != null)
                    mSelectCallback.onQuanShengSelect();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btnLiuyu)
            if (mSelectCallback != null)
                mSelectCallback.onLongLiuYuClick();
        // Returns true even when no callback is set, so a long press on this button never also
        // fires its click toggle.
        return true;
    }

    /**
     * 定义一个接口，用来回调
     */
    public interface SelectCallback {
        /**
         * 当前位置按钮选中
         *
         * @param areaName 区域名称
         * @param areaCode 区域code
         */
        public void onCurLocSelect(String areaName, String areaCode);

        /**
         * 全省按钮选中
         */
        public void onQuanShengSelect();

        /**
         * 地市选中
         *
         * @param areaName 区域名称
         * @param areaCode 区域码
         */
        public void onDiShiSelect(String areaName, String areaCode);

        /**
         * 流域选中
         *
         * @param liuyuName 流域名称
         * @param liuyuCode 流域码
         */
        public void onLiuYuSelect(String liuyuName, String liuyuCode);

        /**
         * 选择流域按钮长按
         */
        public void onLongLiuYuClick();
    }

}
