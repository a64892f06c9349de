/*
 * Hosts the picture screen. A pop-up list panel (flList) holds an ItemFragment, and a body area
 * (flPicBody) switches between a player fragment and a list fragment. The activity keeps the
 * current picture source in mUrl and mAlign. It starts them from the first entry of LIST_NEW (for
 * "jsybt") or LIST, and replaces them when OP_CLOSEBOX arrives. Whenever a fragment posts
 * OP_WXYT_GETPIC, or a selection closes the panel, it republishes the source as OP_GETPIC. The
 * fragment in flPicBody picks that up to load pictures.
 */
package com.synero.fjfxt_v2.wxyt;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;

import net.synero.common.androidutils.JsonUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class WXYTActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	public RadioGroup mRadioGroup;
	public FrameLayout mFlList;
	/**
	 * Both fields stay null when the configured list is empty, and the later OP_GETPIC then
	 * carries null values.
	 */
	private String mAlign;
	private String mUrl;


	@Override
	public void initComponent() {
		super.initComponent();

		this.setContentView(R.layout.wxyt);

		initView();
	}
	
	@Override
	public void initAppData() {
		super.initAppData();

		String type = getApp().optString("APPCODE") ;
		JSONObject app_ext = getAppExt();
		JSONArray lists;
		// "jsybt" apps read their entries from LIST_NEW, and all other apps read from LIST.
		if(type.equals("jsybt")){
			lists = app_ext.optJSONArray("LIST_NEW");
		}else{
			lists = app_ext.optJSONArray("LIST");
		}

		if (JsonUtil.getLength(lists)==0) {

		}else {
			// Only the first entry is used to start with. Later entries can only take effect
			// through OP_CLOSEBOX.
			JSONObject list = lists.optJSONObject(0);
			mUrl = list.optString("URL", "");
			mAlign = list.optString("ALIGN", "");
		}

		// Registered before the first fragment is shown, so the fragment's OP_WXYT_GETPIC request
		// finds a listener.
		EventData.register(this);
		
		//设置标题区域
		setHeadTitle();

		// 设置标题区域的按钮
		initButton();
		this.showLeftButton(R.drawable.title_icon_fh);
		this.showRightButton(R.drawable.title_icon_tyxz);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		
		//初始化
		mRadioGroup.setOnCheckedChangeListener(this);
		setupFragment();
		// Called directly rather than through the RadioGroup, so the play view is shown at startup
		// using the mAlign just read.
		onCheckedChanged(null, R.id.btnPlay);
	}

	private void initView() {
		mFlList = (FrameLayout)findViewById(R.id.flList);
		mRadioGroup = (RadioGroup)findViewById(R.id.rgHeader);
	}


	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onEventMainThread(EventData eventdata){

		if (eventdata.getOp().equals("OP_CLOSEBOX")) {
			// A closing selection carries the new URL and ALIGN. These are stored first so that
			// changePic publishes the chosen source.
			mUrl = eventdata.get("URL").toString();
			mAlign = eventdata.get("ALIGN").toString();
			hideBox();
			changePic();
		} else if (eventdata.getOp().equals("OP_WXYT_GETPIC")) {
			changePic();
		}
	}

	private void changePic() {
		// Publishes the current source to whichever fragment is listening for OP_GETPIC.
		EventData data = new EventData("OP_GETPIC");
		data.put("URL", mUrl);
		data.put("ALIGN", mAlign);
		EventData.post(data);
	}

	private void setupFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("APP", getApp().toString());
		BaseFragment mDeatilsMoreFragment = new ItemFragment();
		mDeatilsMoreFragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added once here. The panel then only has its visibility toggled, so the fragment is kept
		// alive.
		ft.add(R.id.flList, mDeatilsMoreFragment);
		ft.commit();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ibLeftButton) {
			finish();
		} else if (id == R.id.ibRightButton) {
			// 标题区域的按钮
			showHideBox();
		}
	}
	
	/**
	 * 显示整体结构布局
	 */
	private void showBox() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_in);
		mFlList.setAnimation(anim);
		anim.start();
		mFlList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏整体结构布局
	 */
	private void hideBox() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_out);
		mFlList.setAnimation(anim);
		anim.start();
		// The panel is set to GONE immediately while its exit animation runs.
		mFlList.setVisibility(View.GONE);
	}
	
	private void showHideBox() {
		// The title's right button toggles the panel based on its current visibility.
		if (mFlList.getVisibility() == View.VISIBLE) {
			hideBox();
		} else {
			showBox();
		}
	}
	
	/**
	 * 设置内容布局
	 * 播放或列表
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {

		if (checkedId == R.id.btnPlay) {
			Bundle bundle = new Bundle();
			bundle.putString("APP", getApp().toString());
			// The play fragment gets mAlign as it stands when the tab is chosen, not any later
			// value.
			bundle.putString("ALIGN", mAlign);
			
			BaseFragment fragment = new PicPlayFragment();
			fragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.flPicBody, fragment);
			ft.commit();
		} else if (checkedId == R.id.btnList) {
			BaseFragment fragment;
			String style = getAppExt().optString("ALIGNMODEL", "normal");
			// ALIGNMODEL "small" chooses the compact grid. Any other value, or a missing one, uses
			// PicListFragment.
			if (style.equals("small"))
				fragment = new PicSmallImgListFragment();
			else
				fragment = new PicListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("APP", getApp().toString());
			fragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.flPicBody, fragment);
			ft.commit();
		}
		
	}

	@Override
	protected void onDestroy() {
		EventData.unregister( this );
		super.onDestroy();
	}
}
