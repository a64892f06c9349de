/*
 * Shows one contact's details and lets the user call or text them. initAppData reads the person id
 * from the TXL_PERSON extra, and getPerson requests that record. bindData takes the first object
 * of the response's data array, and showPerson copies its fields into the text views and into
 * mMobile and mTelPhone, which the call, SMS and landline buttons read.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;
import com.synero.fjfxt_v2.login.OAuth;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.PhoneUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户详细信息页面
 */
public class ZBXXDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 视图绑定对象
	 */
	protected TextView mTvUsername;
	protected TextView mTvDanwei;
	protected TextView mTvZhiwu;
	protected TextView mTvAddress;
	protected TextView mTvMobile;
	protected TextView mTvTelphone;
	protected TextView mTvRemark;

	protected View mIbMoble;
	protected View mIbTelphone;
	protected View mIbSms;
	/**
	 * 加载界面
	 */
	private LoadingUI mLoadingUI;

	// 固定电话
	private String mTelPhone = "--";
	// 移动电话
	private String mMobile = "--";
	// 用户Id
	private String personId = "";

	/**
	 * 人员信息数据
	 */
	private JSONObject mPerson = null;
	/**
	 * 日志信息
	 */
	private final String TAG = this.getClass().getSimpleName();

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.txl_detail);
		initView();
	}

	/**
	 * 加载具体业务 异步加载业务数据
	 */
	@Override
	public void initAppData() {
		super.initAppData();
		// Built after initComponent has set the layout; its refresh button is reported to onClick
		// as btnRefresh.
		mLoadingUI = new LoadingUI(this);
		mLoadingUI.setOnRefreshListener(this);
		
		setHeadTitle();

		initButton();
		showLeftButton(R.drawable.title_icon_fh);// 通用头部的左边图标（返回按钮）
		getBtnLeft().setOnClickListener(this);

		// 得到用户id
		Intent intent = getIntent();
		// A missing intent gives an empty id, while a missing extra gives null, which makes
		// getPerson close the screen.
		personId = intent == null ? "" : intent.getStringExtra("TXL_PERSON");
		// 初始化点击监听
		mIbMoble.setOnClickListener(this);
		mIbSms.setOnClickListener(this);
		mIbTelphone.setOnClickListener(this);

		getPerson(personId);
		
	}

	private void initView() {
		mTvUsername = (TextView) findViewById(R.id.tvUsername);
		mTvDanwei = (TextView) findViewById(R.id.tvDanwei);
		mTvZhiwu = (TextView) findViewById(R.id.tvZhiwu);
		mTvAddress = (TextView) findViewById(R.id.tvAddress);
		mTvMobile = (TextView) findViewById(R.id.tvMobile);
		mTvTelphone = (TextView) findViewById(R.id.tvTelphone);
		mTvRemark = (TextView) findViewById(R.id.tvRemark);

		mIbMoble = findViewById(R.id.ibMobile);
		mIbTelphone = findViewById(R.id.ibTelPhone);
		mIbSms = findViewById(R.id.ibSms);
	}

	/**
	 * 设置数据到UI
	 */
	private void showPerson() {
		// Returns early when the response had no data array or an empty one, leaving any earlier
		// values on screen.
		if (mPerson == null) {
			return;
		}
		mMobile = mPerson.optString("mobile", "");// 移动电话
		mTelPhone = mPerson.optString("phone", "");// 固定电话
		mTvUsername.setText(mPerson.optString("name", "")); // 姓名
		mTvDanwei.setText(mPerson.optString("unit_name", "")); // 单位
		mTvZhiwu.setText(mPerson.optString("duty", "")); // 职务
		mTvMobile.setText(mMobile); // 移动电话
		mTvTelphone.setText(mTelPhone); // 固定电话
		mTvAddress.setText(mPerson.optString("unit_address", "")); // 地址
		mTvRemark.setText(mPerson.optString("remark", "")); // 备注
	}

	/**
	 * 接口数据获取用户详情
	 */
	private void getPerson(String userid) {
		String url = "";
		if (userid == null) {
			finish();// 结束Activity
		} else {
			url = OAuth.SERVER + "/basic/common-data?key=select_comapi_backstage_contact_list&_id=@id@";
			// The id is inserted as-is into the query, so an empty id from a missing intent is
			// still requested.
			url = url.replace("@id@", userid);

			LogUtils.e("detailURL", url);
			getNetData(url);
		}
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String message) {
				mLoadingUI.showError(message);
			}
		});
	}

	/**
	 * 绑定数据到UI
	 */
	private void bindData(String result) {
		final JSONObject json = JsonUtil.toJSONObject(result);
		// optJSONArray and optJSONObject return null rather than throw, so an absent or empty data
		// array just leaves mPerson null.
		JSONArray array = json.optJSONArray("data");
		mPerson = array == null ? null : array.optJSONObject(0);
		showPerson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibLeftButton:// 返回上个页面
			finish();
			break;
		case R.id.btnRefresh:// 点击刷新
			// Refresh reruns the lookup with the id captured in initAppData.
			getPerson(personId);
			break;
		case R.id.ibMobile:// 点击打电话
			// The "--" check only matches before a response has been shown; afterwards an absent
			// number is an empty string and is passed on to PhoneUtils.
			if (mMobile.equals("--")) {
				return;
			}
			// Any failure from the dialer helper becomes a toast instead of ending the screen.
			try {
				PhoneUtils.dial(this, mMobile);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, R.string.txl_error_phone);
			}
			break;
		case R.id.ibSms:// 点击发送短信
			if (mMobile.equals("--")) {
				return;
			}
			try {
				PhoneUtils.sendSms(this, mMobile, "");
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, R.string.txl_error_phone);
			}
			break;
		case R.id.ibTelPhone:
			if (mTelPhone.equals("--")) {
				return;
			}
			try {
				PhoneUtils.dial(this, mTelPhone);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, R.string.txl_error_telphone);
			}
			break;
		default:
			break;
		}
	}
}
