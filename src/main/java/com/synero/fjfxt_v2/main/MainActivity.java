/*
 * Runs the home screen shown after login. It records the logged-in state, or, when started with
 * the "zuxiao" extra, clears that state and returns to login. It builds a paged grid of sub-app
 * menus from the current app JSON and rebinds it when an EventBus menu refresh succeeds. At
 * startup it also runs an update check against the system-management app's URL, copies the default
 * area into static fields, offers at most once per day of the month to remove two older packages,
 * and requests file-system and storage permissions.
 */
package com.synero.fjfxt_v2.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.setting.UpdateApp;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.updateapp.CheckNewVersion;
import com.synero.ui.gridview.CircleFlow;
import com.synero.ui.gridview.HGridView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
  private HGridView mGridView;
  private CircleFlow mCircle;
  private UpdateApp mUpdateApp;
  private LocalData mData;

  public void onBeforeInit(Bundle savedInstanceState) {
    super.onBeforeInit(savedInstanceState);
    EventData.register(this);
    mData = new LocalData(this);
    // Every start marks the user as logged in; gotoLoginActivity clears the flag, and
    // LoginActivity.isSkipLogin reads it.
    mData.setHaslogin(true);
    // 注销时跳转到登录页面
    Intent intent = getIntent();
    if (intent != null
        && intent.getBooleanExtra("zuxiao", false))
      gotoLoginActivity();
  }

  public void initComponent() {
    super.initComponent();
    setContentView(R.layout.fxt_main);
    initView();
  }

  /**
   * 初始化控件
   */
  private void initView() {
    mGridView = (HGridView) findViewById(R.id.menu_gridview);
    mCircle = (CircleFlow) findViewById(R.id.menu_circle);
  }

  public void initAppData() {
    super.initAppData();
    LogUtils.d("lifeCycle", "onCreate()");
    JSONObject app = this.getApp();
    // 设置标题：游客显示地区名，否则显示应用名称
    setHeadTitle(
        mData.isGuest() ? mData.getAreaName() + "防汛通" : app.optString(
            "APPLICATION", ""));
    initButton();

    // --版本更新
    mUpdateApp = new UpdateApp(this);
    mUpdateApp.setDialoParam(false, false);
    // 固定子应用菜单为3列,4行
    mGridView.mCols = 3;
    mGridView.mRows = 4;
    // 绑定菜单列表
    bindMenu(app);
    // 设置点击菜单事件
    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each grid cell carrying its menu JSON as its view tag.
        JSONObject menuInfo = (JSONObject) view.getTag();
        MenuConfig.gotoMenuItem(MainActivity.this, menuInfo);
      }
    });
    // 自动检测更新
    autoCheckUpdate();

    // 初始化默认值
    initDefualtArea();
    uninstallOldVersion();
    PermissionRequest pr= new PermissionRequest(this,listener);
    pr.requestFileSystemPermission();
    pr.requestStorgePermission();
  }
  private PermissionListener listener = new PermissionListener() {
    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
      // 权限申请失败回调。
      if(requestCode == 100) {
        if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
          // 用AndPermission默认的提示语，引导用户到设置中授权。
          AndPermission.defaultSettingDialog(MainActivity.this, 100).show();

        } else {
          ToastUtils.showShortToast(MainActivity.this, R.string.permission_storge_error);

        }
      }
    }
  };

  public void onResume() {
    super.onResume();
    LogUtils.d("lifeCycle", "onResume()");
    // Runs on every resume; repeated start calls reach the same service instance if it is already
    // running.
    this.startService(new Intent(this, MainService.class));
  }

  public void onStart() {
    LogUtils.d("lifeCycle", "onStart()");
    super.onStart();
  }

  public void onPause() {
    super.onPause();
    LogUtils.d("lifeCycle", "onPause()");
  }

  protected void onStop() {
    super.onStop();
    LogUtils.d("lifeCycle", "onStop()");
  }

  protected void onDestroy() {
    super.onDestroy();
    EventData.unregister(this);
    // Cancels pending OkHttp requests that were tagged with this activity.
    OkHttpUtils.getInstance().cancelTag(this);
    LogUtils.d("lifeCycle", "onDestroy()");
  }

  /**
   * 绑定子应用菜单列表
   */
  private void bindMenu(JSONObject apps) {
    MenuAdapter adapter = new MenuAdapter(apps);
    mGridView.setAdapter(adapter);
    mGridView.setFlowIndicator(mCircle);
  }

  /**
   * 跳转到登录activity
   */
  private void gotoLoginActivity() {
    mData.setHaslogin(false);
    Intent intent = new Intent(this, LoginActivity.class);
    // The "zuxiao" extra is passed on, and CLEAR_TOP makes an existing login screen the top of the
    // stack.
    intent.putExtra("zuxiao", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // 手动检测更新，对话框。
    if (id == UpdateApp.UPDATEDIALOG_PRE) {
      // The two update-dialog ids map to dialogs owned by UpdateApp; any other id falls back to
      // the default.
      return mUpdateApp.getShowWaitingDialog();
    } // 手动检测更新后，显示对用的对话框，比如（是否更新,显示没有更新等）
    else if(id ==UpdateApp.UPDATEDIALOG_OVER){
      return mUpdateApp.getShowResultDialog();
    } else
      return super.onCreateDialog(id);
  }
  /**
   * 开始时自动检测更新
   */
  private void autoCheckUpdate() {
    String cmdURL = getUpdateUrl();
    CheckNewVersion check = new CheckNewVersion(this, cmdURL, mUpdateApp);
    check.checkUpdate(1);
  }

  /**
   * 获取更新地址
   *
   * @return 系统管理应用的更新地址，找不到时为空串
   */
  private String getUpdateUrl() {
    // Scans APPS for the first entry with APPCODE "xtgl" that has an APPEXT and returns its UPDATE
    // value. An "xtgl" entry without APPEXT is skipped and the scan goes on; if nothing matches,
    // an empty string is returned.
    JSONArray apps = this.getApp().optJSONArray("APPS");
    int len = JsonUtil.getLength(apps);
    String update = "";
    JSONObject app = null;
    for (int i = 0; i < len; i++) {
      app = apps.optJSONObject(i);
      if ("xtgl".equals(app.optString("APPCODE", ""))) {
        JSONObject appext = app.optJSONObject("APPEXT");
        if (appext != null)
          return appext.optString("UPDATE", "");
      }
    }
    return update;
  }

  private void initDefualtArea() {
    JSONObject curapp = AppShare.getValue(getApplicationContext(), "curapp");
    // With no APPEXT the static defaults keep their previous values; a missing key inside APPEXT
    // is stored as an empty string.
    JSONObject appext = curapp.optJSONObject("APPEXT");
    if (appext != null) {
      String DEFAULT_AREA_NAME = appext.optString("DEFAULT_AREA_NAME");
      String DEFAULTCODE = appext.optString("DEFAULTCODE");
        BaseApplication.mDefaultAreaName = DEFAULT_AREA_NAME;
        BaseApplication.mDefaultAreaCode = DEFAULTCODE;
      LogUtils.d("Main", "mDefaultAreaName=" + BaseApplication.mDefaultAreaName
          + " " + "mDefaultAreaCode=" + BaseApplication.mDefaultAreaCode);
    }
  }

  /**
   * 一天提示一次，之前同类app卸载
   */
  private void uninstallOldVersion() {
    // getDate gives the day of the month (1 to 31). If the stored value is 5, a run on the 6th
    // stores 6 and checks; another run that day skips. A run on the 5th of the next month also
    // matches and skips.
    int day = new Date().getDate();
    boolean needcheck = day != mData.getUninstallNoticeDay();
    LogUtils.d("MainAct", "needcheck=" + needcheck);
    if (needcheck) {
      mData.setUninstallNoticeDay(day);
      uninstallAPKIfexist("net.synero.fjfxb_newip");
      uninstallAPKIfexist("net.synero.fjfxb");
    }
  }

  private void uninstallAPKIfexist(final String packagename) {
    // A package counts as installed only if it has a launchable activity; otherwise it is just
    // logged.
    Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packagename);
    if (launchIntent != null) {
      new AlertDialog.Builder(this)
          .setTitle("提示")
          .setMessage("系统检测到您是手机上有安装旧版的福建防汛通，建议您卸载")
          .setPositiveButton("卸载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Uninstall starts only from the positive button; the negative button closes the
              // dialog.
              AppUtils.uninstallApp(MainActivity.this, packagename);
            }
          })
          .setNegativeButton("保留", null)
          .show();
    } else {
      LogUtils.d("MainActivity", "手机上不存在该应用了");
    }
  }

  /**
   * 菜单刷新结果的处理
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventThreadMain(EventData evendata) {
    switch (evendata.getOp()) {
      case "MAIN_MENU_REFRESH_SUCCESS":
        try {
          // A VALUE that does not parse as JSON is only printed, so the grid keeps its old menu;
          // any other op is ignored.
          bindMenu(new JSONObject(evendata.get("VALUE").toString()));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case "MAIN_MENU_REFRESH_FAILED":
        ToastUtils.showShortToast(this, R.string.refresh_menu_error);
        break;
    }
  }

}
