/*
 * Runs the login screen as the view half of a presenter pair: the presenter decides when to
 * validate, auto-login or pick an app, and calls back into this class to read and fill the name
 * and password fields, mark errors and show dialogs. Saved values from LocalData fill the fields
 * before the first auto-login check. Returning from area selection arrives as an EventBus event,
 * which relabels the area button and runs the auto-login check again. All navigation goes through
 * toTarget, which posts a message to a handler that starts the target screen and may finish this
 * one.
 */
package com.synero.fjfxt_v2.login.mvp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.synero.fjfxt_v2.login.mvp.presenter.LoginPresenter;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingDialog;

import java.lang.ref.WeakReference;

import net.synero.common.androidutils.AppUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
    LoginContract.View, View.OnClickListener {

  /**
   * The handler holds the activity only weakly, so a delayed navigation message does not keep a
   * destroyed screen alive; if the activity is gone when the message runs, the message is dropped.
   */
  private MyHandler mHandler = new MyHandler(this);
  private LoadingDialog loadWaitingDialog;
  private LoginContract.Presenter presenter;
  private LocalData mData;
  private SchemeBean schemeBean;
  private EditText mEtName;
  private EditText mEtPwd;
  private Button mBtnLogin;
  private CheckBox mCbRemember;
  private TextView mTvGuest;
  private ImageView mIvMainLogo;
  private AlertDialog noAppDialog;
  private AlertDialog appChoiceDialog;
  private Button btnArea;
  private Intent intent;

  @Override
  public void onBeforeInit(Bundle savedInstanceState) {
    super.onBeforeInit(savedInstanceState);
    this.setNoTitle(true);
    // LocalData and the presenter are created here, before the view exists, and the launch intent
    // is kept for isGuestAutoLogin.
    mData = new LocalData(this);
    presenter = new LoginPresenter(this);
    intent = getIntent();
  }

  @Override
  public void initComponent() {
    super.initComponent();
    setContentView(R.layout.login);

    initView();
  }

  @Override
  public void initAppData() {
    super.initAppData();
    // Registered before the auto-login check so an area selection can be received; the matching
    // unregister is in onDestroy.
    EventData.register(this);
    // Saved name, password and area are written into the widgets before the auto-login check
    // starts.
    initLoginData();
    presenter.isAutoLogin();
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.bntLogin:
        // The guest flag is stored before validation so the presenter and the navigation bundle
        // see the chosen mode; the guest path also empties both fields first.
        mData.setGuest(false);
        presenter.validateLogin();
        break;

      case R.id.btnArea:
        // No delay and no finish, so this screen stays underneath and receives the area event when
        // the selection screen returns.
        toTarget(false, false, SelectAreaActivity.class);
        break;

      case R.id.tvGuest:
        mData.setGuest(true);
        clearEditLoginData();
        presenter.validateLogin();
        break;
      default:
        break;
    }

  }

  @Override
  public void setEditLoginName(String loginName) {
    mEtName.setText(loginName);
  }

  @Override
  public void setEditLoginPassword(String pwd) {
    mEtPwd.setText(pwd);
  }

  @Override
  public String getEditLoginName() {
    return mEtName.getText().toString();
  }

  @Override
  public String getEditLoginPassword() {
    return mEtPwd.getText().toString();
  }

  @Override
  public void setEditNameError(boolean error) {
    // A non-null message shows the hint on the field; null removes the error mark.
    mEtName.setError(error ? this.getString(R.string.lblnamehit) : null);
  }

  @Override
  public void setEditPasswordError(boolean error) {
    mEtPwd.setError(error ? this.getString(R.string.lblpwdhit) : null);
  }

  @Override
  public void setAreaName(String areaName) {
    btnArea.setText(areaName);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventData.unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(EventData event) {
    // Only the area-selection op is handled; its VALUE text becomes the button label, and the
    // auto-login check reruns for the new area.
    if ("LOGIN_SELECT_AREACODE".equals(event.getOp())) {
      setAreaName(event.get("VALUE").toString());
      presenter.isAutoLogin();
    }
  }

  /**
   * 初始化控件
   */
  private void initView() {
    mEtName = (EditText) findViewById(R.id.etLoginName);
    mEtPwd = (EditText) findViewById(R.id.etLoginPwd);
    mBtnLogin = (Button) findViewById(R.id.bntLogin);
    mCbRemember = (CheckBox) findViewById(R.id.cbRemember);
    mIvMainLogo = (ImageView) findViewById(R.id.ivMainlogo);
    mTvGuest = (TextView) findViewById(R.id.tvGuest);
    btnArea = (Button) findViewById(R.id.btnArea);

    btnArea.setOnClickListener(this);
    mBtnLogin.setOnClickListener(this);
    mTvGuest.setOnClickListener(this);

    mEtName.addTextChangedListener(new EditTextWatcher(R.id.etLoginName));
    mEtPwd.addTextChangedListener(new EditTextWatcher(R.id.etLoginPwd));
  }

  /**
   * 输入框验证
   */
  private class EditTextWatcher implements TextWatcher {

    private int mEditId;

    public EditTextWatcher(int id) {
      mEditId = id;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // A change that neither removed nor added characters leaves the error state as it is.
      if (before == 0 && count == 0) {
        return;
      }
      boolean bEmpty = net.synero.common.androidutils.StringUtils.isEmpty(s.toString());
      // The stored id is matched against each field's view id, which works because each watcher
      // was built with the same R.id values used in findViewById.
      if (mEditId == mEtPwd.getId()) {
        if (bEmpty) {
          mEtPwd.setError(LoginActivity.this.getString(R.string.lblpwdhit));
        } else {
          mEtPwd.setError(null);
        }
      } else if (mEditId == mEtName.getId()) {
        if (bEmpty) {
          mEtName.setError(LoginActivity.this.getString(R.string.lblnamehit));
        } else {
          mEtName.setError(null);
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

  @Override
  public boolean isRememberPassword() {
    return mCbRemember.isChecked();
  }

  @Override
  public void setPasswordCheck(boolean checked) {
    mCbRemember.setChecked(checked);
  }

  @Override
  public void showMainLogo(String path) {
    // createFromPath yields null when the file cannot be decoded, in which case the logo view is
    // made visible with no image.
    Drawable drawable = Drawable.createFromPath(path);
    mIvMainLogo.setImageDrawable(drawable);
    mIvMainLogo.setVisibility(View.VISIBLE);
  }

  @Override
  public void showErrorDialog(String message) {

    // The first listener only closes the dialog; the second runs validateLogin again as a retry.
    AlertDialog dialog = createMessageDialog(message,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog,
              int which) {
            dialog.dismiss();
          }
        }, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog,
              int which) {
            presenter.validateLogin();
          }
        });
    dialog.show();
  }

  @Override
  public void showNoAppDialog() {
    if (noAppDialog == null) {
      // Built once on first use and reused on later calls.
      noAppDialog = createMessageDialog(R.string.tishi, R.string.login_noapp, true, false, null, null,
          R.string.ok, -1);
    }
    noAppDialog.show();
  }

  @Override
  public void showAppChoiceDialog(String[] appNames, final JSONArray apps) {
    // Built anew on each call, so the names and the listener match the apps array of this call.
    if (appChoiceDialog != null) {
      appChoiceDialog.dismiss();
      appChoiceDialog = null;
    }
    if (appChoiceDialog == null) {
      appChoiceDialog = createMessageDialogWithItems(R.string.choiceapp, appNames, 0, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // which is the tapped row index, so appNames must list the entries in the same order as
          // apps.
          presenter.saveApp(apps, which);
        }
      });
    }
    appChoiceDialog.show();
  }

  @Override
  public void showWaitingDialog(boolean show) {
    // Created on any call but shown only when show is true.
    if (loadWaitingDialog == null) {
      loadWaitingDialog = createWaitingDialog();
    }
    if (show) {
      loadWaitingDialog.show();
    }
  }

  @Override
  public void hideWaitingDialog() {
    // Only a dialog that exists and is visible is dismissed, so calling this before any wait
    // dialog was shown does nothing.
    if (loadWaitingDialog != null && loadWaitingDialog.isShowing()) {
      loadWaitingDialog.dismiss();
    }
  }

  @Override
  public void toTarget(boolean delay, boolean finish, Class<?> target) {
    Message msg = Message.obtain();
    Bundle bundle = new Bundle();
    // The guest flag and the finish choice travel in the message bundle and the target class in
    // obj. Example: toTarget(true, true, X) starts X after 1000 ms and then finishes this screen.
    bundle.putBoolean("GUEST", presenter.isGuest());
    bundle.putBoolean("VALUE", finish);
    msg.what = 0;
    msg.obj = target;
    msg.setData(bundle);
    if (delay) {
      mHandler.sendMessageDelayed(msg, 1000L);
    } else {
      mHandler.sendMessageDelayed(msg, 0);
    }

  }

  /**
   * 接受分享方案
   */
  @Override
  public SchemeBean getScheme() {
    Intent intent = getIntent();
    // Returns null when there is no intent, no VALUE bundle or no SCHEME entry; the result is also
    // kept in schemeBean.
    Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
    schemeBean = bundle != null ? (SchemeBean) bundle.getParcelable("SCHEME") : null;
    return schemeBean;

  }

  /**
   * @return 手机是否已经有 Token
   */
  @Override
  public boolean isSkipLogin() {
    // The stored version name is brought up to date as a side effect before the saved login flag
    // is returned.
    if (!mData.getAppVersion().equals(AppUtils.getAppVersionName(this))){
      mData.setAppVersion(AppUtils.getAppVersionName(this));
    }
    return mData.haslogin();
  }

  @Override
  public boolean isGuestAutoLogin() {
    // Reads the intent kept in onBeforeInit; a missing extra counts as false.
    return intent != null && intent.getBooleanExtra("GUEST_AUTO_LOGIN", false);
  }

  /**
   * @return 用户名和密码都已填写时返回 true
   */
  @Override
  public boolean isEditNull() {
    // Both fields are checked with no early return, so both error marks update in one call.
    // Example: empty name and password "x" gives error 1, marks the name, clears the password mark
    // and returns false.
    int error = 0;

    if (StringUtils.isEmpty(this.getEditLoginName())) {
      setEditNameError(true);
      error++;
    } else {
      setEditNameError(false);
    }

    if (StringUtils.isEmpty(this.getEditLoginPassword())) {
      setEditPasswordError(true);
      error++;
    } else {
      setEditPasswordError(false);
    }

    return error == 0;
  }

  /**
   * 初始化登录，载入登录名，密码等
   */
  @Override
  public void initLoginData() {
    this.setPasswordCheck(mData.isRememberPassword());
    // The password is restored only when the remember flag is set; otherwise the field is emptied.
    this.setEditLoginPassword(mData.isRememberPassword() ? mData.getPassword() : "");
    this.setEditLoginName(mData.getLoginName());
    this.setAreaName(mData.getAreaName());
  }

  @Override
  public void clearEditLoginData() {
    this.setEditLoginName("");
    this.setEditLoginPassword("");
  }

  static class MyHandler extends Handler {
    private final WeakReference<LoginActivity> mActivity;

    public MyHandler(LoginActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      LoginActivity activity = mActivity.get();
      if (activity != null) {
        Bundle bundle = msg.getData();
        // msg.obj holds the target Class placed there by toTarget.
        Intent intent = new Intent(activity, (Class<?>) msg.obj);
        JSONObject curApp = AppShare.getValue(BaseApplication.getApplication(), "curapp");
        // The current app from shared storage is passed on as JSON text, or as an empty string
        // when none is stored.
        intent.putExtra("APP", curApp == null ? "" : curApp.toString());
        intent.putExtra("GUEST", bundle.getBoolean("GUEST"));
        // CLEAR_TOP removes any screens above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The VALUE flag is the finish argument of toTarget.
        if (bundle.getBoolean("VALUE", false)) {
          activity.finish();
        }
      }
    }

  }

}
