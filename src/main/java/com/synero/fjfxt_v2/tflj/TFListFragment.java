/*
 * Lets the user pick a year, loads that year's typhoon list into a multi-choice ListView and
 * passes the checked typhoon ids back to the hosting TFLJActivity. onCreateView reads arguments
 * and the selection limit in init, then bindYear starts the fetch that runs through getTFlist,
 * getNetData and bindData, and bindData re-checks the ids held in mTfbh. The year wheel and its OK
 * and cancel buttons sit in a panel that showWheelViewYear toggles, and OK reloads the list for
 * the wheel's year. mYear, mTfbh and mTFArray are the state these methods share.
 */
package com.synero.fjfxt_v2.tflj;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseMapFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TFListFragment extends BaseMapFragment implements OnClickListener, OnItemClickListener {

    // 参数
    private int mYear;
    /**
     * Comma-separated tfbh values of the checked typhoons; seeded from the CURTFBH argument,
     * rewritten on search and used to re-check rows after each list reload.
     */
    private String mTfbh;

    // 台风最多选择个数
    private int mTfmax;

    private LoadingUI mLoadingUI;

    TextView mTvYear;
    ListView mTfList;
    Button mBtnSearch;
    View mVWheelView;
    Button mBtnOK;
    Button mBtnCancel;

    WheelView mWvYear;

    View mView;

    /**
     * Parsed list behind the adapter; row position i maps to element i, which selectedItem and
     * showItemSelected rely on. Null until the first response is bound.
     */
    private JSONArray mTFArray;

    @Override
    public void changeData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.tflj_list, container, false);

        mTvYear = (TextView) rootView.findViewById(R.id.tvyear);
        mTfList = (ListView) rootView.findViewById(R.id.listtf);
        mBtnSearch = (Button) rootView.findViewById(R.id.btnSearch);

        mWvYear = (WheelView) rootView.findViewById(R.id.wvyear);
        mVWheelView = rootView.findViewById(R.id.llWheelView);
        mBtnOK = (Button) rootView.findViewById(R.id.btnOK);
        mBtnCancel = (Button) rootView.findViewById(R.id.btnCancel);

        mView = rootView.findViewById(R.id.flloadingui);

        // init must run before bindYear, and mLoadingUI must exist before bindYear too, because
        // bindYear starts the first fetch and that fetch drives the loading UI.
        init();
        mLoadingUI = new LoadingUI(mView);

        // 点击年弹出日历
        mTvYear.setOnClickListener(this);
        // Multiple choice lets getCheckedItemPositions track several rows at once, which the
        // selection cap in onItemClick counts.
        mTfList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // 日历的确定和取消按钮
        mBtnOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        mBtnSearch.setOnClickListener(this);

        mTfList.setOnItemClickListener(this);

        bindYear();

        return rootView;
    }

    // 初始化信息
    private void init() {
        Bundle bundle = getArguments();

        // A missing CURYEAR falls back to the current calendar year.
        mYear = bundle.getInt("CURYEAR", Calendar.getInstance().get(Calendar.YEAR));

        mTfbh = bundle.getString("CURTFBH");

        // Maximum number of checked typhoons, read from mAppExt, 3 when the LIMIT key is absent.
        mTfmax = mAppExt.optInt("LIMIT", 3);
    }

    private void bindYear() {

        // The wheel spans 1900 to 2100, so the item index is the year minus 1900; for 2015 that is
        // item 115.
        mWvYear.setViewAdapter(new NumericWheelAdapter(getActivity(), 1900, 2100, getString(R.string.tflj_year)));
        mWvYear.setCurrentItem(mYear - 1900);
        mTvYear.setText(getString(R.string.tflj_year, mYear + ""));

        getTFlist(mYear);
    }

    private void showWheelViewYear() {
        // Toggles the panel: slides it in when hidden and out when shown, so the year text, OK and
        // cancel all share this one method.
        if (mVWheelView.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.datechoice_in);
            mVWheelView.setAnimation(anim);
            anim.start();
            mVWheelView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.datechoice_out);
            mVWheelView.setAnimation(anim);
            anim.start();
            mVWheelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.btnCancel:
                showWheelViewYear();
                break;
            // Reloads the list for the chosen year first, then hides the panel.
            case R.id.btnOK:
                searchTFlistByYear();
                showWheelViewYear();
                break;
            case R.id.tvyear:
                showWheelViewYear();
                break;

            case R.id.btnSearch:
                // An empty selection joins to an empty string, and the new value is kept so a
                // later reload re-checks the same ids.
                mTfbh = StringUtils.join(selectedItem(), ",");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((TFLJActivity) getActivity()).refreshTFData(mYear, mTfbh);
                }
                break;
        }
    }

    private ArrayList<String> selectedItem() {
        // The sparse array also keeps positions that were unchecked again, holding false, so each
        // value is tested rather than just the key.
        SparseBooleanArray checkedItem = mTfList.getCheckedItemPositions();
        ArrayList<String> checkedTF = new ArrayList<String>();
        if (mTFArray != null) {
            for (int i = 0; i < checkedItem.size(); i++) {
                if (checkedItem.get(checkedItem.keyAt(i))) {
                    checkedTF.add(mTFArray.optJSONObject(checkedItem.keyAt(i)).optString("tfbh"));
                }
            }
        }
        return checkedTF;
    }

    // 根据年搜索对应台风
    private void searchTFlistByYear() {
        // Reverses the wheel mapping: item 115 gives 2015.
        int year = mWvYear.getCurrentItem() + 1900;
        mYear = year;
        mTvYear.setText(getString(R.string.tflj_year, year + ""));
        getTFlist(year);
    }

    private void getTFlist(int year) {
        String url = mAppExt.optString("TFLIST", "");
        // An entry without APPEXT has no list address: nothing to fetch.
        if (StringUtils.isEmpty(url)) {
            mLoadingUI.showNodataEmpty();
            return;
        }
        // Every @year@ placeholder in the configured address becomes the year, for example 2015.
        url = StringUtils.replace(url, "@year@", year + "");
        getNetData(url);
    }

    private void showItemSelected() {

        // StringUtils.split gives null for a null mTfbh, hence the null guards that turn both
        // counts into zero.
        String[] selectedTF = StringUtils.split(mTfbh, ",");

        int tfCount = mTFArray == null ? 0 : mTFArray.length();
        int selectedCount = selectedTF == null ? 0 : selectedTF.length;

        // Each stored id is compared with every row, so an id absent from this year's list checks
        // nothing and an id repeated in the list checks each matching row.
        for (int i = 0; i < selectedCount; i++) {
            for (int j = 0; j < tfCount; j++) {
                JSONObject item = mTFArray.optJSONObject(j);
                if (selectedTF[i].equals(item.optString("tfbh"))) {
                    mTfList.setItemChecked(j, true);
                }
            }
        }
    }

    private void getNetData(String urlStr) {
        // The loading view stays up until the callback: a response hides it and binds the data, an
        // error replaces it with the message.
        mLoadingUI.showLoading();
        UrlCache.getNetData(urlStr, 0, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String errorMsg) {
                mLoadingUI.showError(errorMsg);
            }
        });
    }

    private void bindData(String data) {
        JSONArray array = JsonUtil.toJSONArray(data);

        TFListAdapter adapter = new TFListAdapter(getActivity(), array);
        mTfList.setAdapter(adapter);
        // Assigned before showItemSelected runs, because that method reads it to match ids to
        // positions.
        mTFArray = array;

        // 选中已经在之前选中的项目
        showItemSelected();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The ListView has already toggled the clicked row when this runs, so the count includes
        // it; with a limit of 3, checking a fourth row gives 4 > 3 and that row is unchecked again
        // with a toast. Unchecking never trips the test because the count only drops.
        ArrayList<String> selected = selectedItem();
        if (selected.size() > mTfmax) {
            mTfList.setItemChecked(position, false);
            Toast.makeText(getActivity(),
                    getString(R.string.tflj_limittf, mTfmax + ""),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
