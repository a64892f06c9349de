/*
 * Shows a week-by-week duty table. It works out the Monday-to-Sunday range around a calendar date,
 * fetches that week's rows from the server, fills seven day-of-month header cells and an
 * eight-column grid, and opens a detail screen when a filled cell is tapped. initComponent
 * inflates the layout and binds the views, then initAppData wires the buttons, adds a side panel
 * fragment, sets the first week and starts the first load. startTime and endTime, set by initTime,
 * are the state shared by the week buttons, getData and the request URL. Each load runs in a new
 * NetData task, whose onPostExecute rebuilds the header and the grid adapter.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.adapter.CommonAdapter;
import com.synero.fjfxt_v2.adapter.ITextViewEvent;
import com.synero.fjfxt_v2.adapter.ViewHolder;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.widget.ExGridView;
import com.synero.fjfxt_v2.zbxx.bean.CBean;
import com.synero.fjfxt_v2.zbxx.bean.ZBXXInfo;
import com.synero.ui.other.LoadingUI;
import com.synero.util.WebUtil;
import com.synero.fjfxt_v2.login.OAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

public class ZBXXHActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when NetData reports how long the download took.
     */
    private final String TAG = getClass().getSimpleName();

    private LoadingUI mLoadingUI;
    TextView tvyear;
    TextView tvtime;
    Button btnlastweek;
    Button btnnextweek;

    /**
     * Seven header cells for Monday through Sunday; onPostExecute sets each to a two-digit day of
     * month, or to "-" when the response has fewer than seven rows.
     */
    TextView r21;
    TextView r22;
    TextView r23;
    TextView r24;
    TextView r25;
    TextView r26;
    TextView r27;
    ExGridView mGridView;
    private CommonAdapter mAdapter;
    /**
     * Shared cursor for week arithmetic; initTime leaves it on the Sunday, which is why timeChange
     * resets it from startTime before moving a week.
     */
    private Calendar calendar;
    private ArrayList<String> timeList = new ArrayList<>();
    /**
     * First and last day of the shown week as yyyy-MM-dd strings; getData puts both into the
     * request URL.
     */
    private String startTime, endTime;
    /**
     * Preferences file HXZX; this screen only writes the showLoading entry to it.
     */
    private SharedPreferences sp;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.zbxx_h_main);
        initView();
    }

    FrameLayout mFlList;

    /**
     * Needs initComponent to have run first, because the buttons and text views wired here are
     * bound in initView. calendar must exist before initTime, and initTime must run before
     * getData, because getData reads the startTime and endTime that initTime sets.
     */
    @Override
    public void initAppData() {
        super.initAppData();
        sp = getSharedPreferences("HXZX", Context.MODE_PRIVATE);
        mLoadingUI = new LoadingUI(this);
        // The loading UI gets this activity as its refresh listener; onClick answers
        // R.id.btnRefresh by reloading the current week.
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle();
        initButton();
        calendar = Calendar.getInstance();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_tyxz);
        btnlastweek.setOnClickListener(this);
        btnnextweek.setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        setupFragment();
        initTime();
        getData();
    }


    private void initView() {
        tvyear = (TextView) findViewById(R.id.zbxx_tv_year);
        tvtime = (TextView) findViewById(R.id.zbxx_tv_time);
        btnlastweek = (Button) findViewById(R.id.zbxx_btn_lastweek);
        btnnextweek = (Button) findViewById(R.id.zbxx_btn_nextweek);
        r21 = (TextView) findViewById(R.id.zbxx_table_row21);
        r22 = (TextView) findViewById(R.id.zbxx_table_row22);
        r23 = (TextView) findViewById(R.id.zbxx_table_row23);
        r24 = (TextView) findViewById(R.id.zbxx_table_row24);
        r25 = (TextView) findViewById(R.id.zbxx_table_row25);
        r26 = (TextView) findViewById(R.id.zbxx_table_row26);
        r27 = (TextView) findViewById(R.id.zbxx_table_row27);
        mFlList = (FrameLayout) findViewById(R.id.flList);
        mGridView = (ExGridView) findViewById(R.id.gridview);
    }

    /**
     * 初始化Fragment
     */
    private void setupFragment() {
        // Adds ItemFragment into the flList container with the app value as a string under APP;
        // the right title button shows or hides that container.
        Bundle args = new Bundle();
        args.putString("APP", getApp().toString());
        BaseFragment bf = new ItemFragment();
        bf.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.flList, bf);
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                getData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                showHideBox();
                break;
            case R.id.zbxx_btn_lastweek:
                timeChange(false);
                break;
            case R.id.zbxx_btn_nextweek:
                timeChange(true);
                break;
            default:
                break;

        }
    }

    /**
     * Moves calendar back to the Monday of its week, counting Sunday as the last day, then forward
     * six days to Sunday, and writes the week number and the date range into the two labels.
     * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so dayNum is 0 for Sunday and 1 to 6 for
     * Monday to Saturday. Example: a Thursday gives 5-1=4 and a shift of 1-4=-3; a Sunday gives 0
     * and a shift of -6.
     */
    public void initTime() {
        int year = calendar.get(Calendar.YEAR);
        int dayNum = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayNum == 0) {
            dayNum = -6;
        } else {
            dayNum = 1 - dayNum;
        }
        calendar.add(Calendar.DATE, dayNum);
        // Read on the Monday, so the label names the week shown.
        int weekNum = calendar.get(Calendar.WEEK_OF_YEAR);
        startTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
        // From here on the calendar stays on that Sunday, and endTime is that Sunday.
        calendar.add(Calendar.DATE, 6);
        endTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");

        tvyear.setText(String.format(getString(R.string.zbxx_tv_time_show), weekNum + ""));
        tvtime.setText(String.format(getString(R.string.zbxx_tv_date_show), startTime, endTime));
    }

    /**
     * Moves the shown week forward seven days when b is true and back otherwise. It starts from
     * startTime, a Monday, so initTime finds a shift of 0 and the new range is exactly the next or
     * previous Monday-to-Sunday; then the week is reloaded.
     */
    private void timeChange(boolean b) {
        timeList.clear();
        int changeDay = b ? 7 : -7;
        Date date = TimeUtils.string2Date(startTime, "yyyy-MM-dd");
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, changeDay);
        initTime();
        getData();
    }


    /**
     * 读取具体数据
     */
    private void getData() {
        // The @st@ and @et@ placeholders are swapped for startTime and endTime, so the time
        // parameter becomes a bracketed pair of yyyy-MM-dd dates. A new NetData is created per
        // load because an AsyncTask can be executed only once.
        String url = OAuth.SERVER + "/basic/common-data"
                + "?key=select_comapi_duty_person_list&time=[@st@,@et@]&orderby=time";
        url = url.replace("@st@", startTime);
        url = url.replace("@et@", endTime);
        new NetData().execute(url);

    }



    /**
     * Opens ZBXXDetailActivity for a tapped grid cell, with the person id under TXL_PERSON and the
     * app value under APP. It does nothing when the id is empty or is the literal text null, or
     * when the cell shows "-" or nothing. v is cast to TextView to read the shown text.
     */
    private void goToActivity(String item, View v) {
        String name = ((TextView) v).getText().toString();
        if (StringUtils.isEmpty(item) || item.equals("null")) {
            return;
        }
        if (name.equals("-") || StringUtils.isEmpty(name)) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ZBXXDetailActivity.class);
        intent.putExtra("TXL_PERSON", item);
        intent.putExtra("APP", getApp().toString());
        startActivity(intent);
    }

    /**
     * Sizes the grid to eight fixed-width columns, a heading column plus seven days, and sets its
     * width to eight item widths so they fit in one row; an item width of 100 px gives an 800 px
     * grid.
     */
    private void setGridView() {
        int ItemWidth = getResources().getDimensionPixelSize(R.dimen.zbxxh_table_body_item_width);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ItemWidth * 8,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(gridParams);
        mGridView.setNumColumns(8);
        mGridView.setColumnWidth(ItemWidth);
        mGridView.setClickable(false);
        mGridView.setFocusable(false);
    }

    /**
     * Turns a timestamp like yyyy-MM-ddTHH:mm:ss into its day of month. Every T becomes a space to
     * fit the yyyy-MM-dd HH:mm:ss pattern, then only dd is kept, so a time on the 7th gives 07.
     */
    private String dealData(String str) {
        str = str.replace("T", " ");
        return TimeUtils.changeDateFormat(str, "yyyy-MM-dd HH:mm:ss", "dd");
    }


    /**
     * VISIBLE hides the panel; any other state, GONE or INVISIBLE, shows it.
     */
    private void showHideBox() {
        if (mFlList.getVisibility() == View.VISIBLE) {
            hideBox();
        } else {
            showBox();
        }
    }

    private void showBox() {
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.up_in);
        mFlList.setAnimation(ani);
        ani.start();
        mFlList.setVisibility(View.VISIBLE);
    }

    private void hideBox() {
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.up_out);
        mFlList.setAnimation(ani);
        ani.start();
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        mFlList.setVisibility(View.GONE);
    }


    /**
     * Fetches and parses the JSON in doInBackground, off the main thread; onPostExecute runs on
     * the main thread and is the only part that touches views.
     */
    private class NetData extends AsyncTask<String, Void, ZBXXInfo> {

        @Override
        protected ZBXXInfo doInBackground(String... params) {
            // This local startTime shadows the week field of the same name and only times the
            // download for the log line.
            long startTime = System.currentTimeMillis();
            String jsonStr = WebUtil.ReadUrlCon(params[0]);
            Gson gson = new Gson();
            // Gson maps JSON keys to ZBXXInfo fields by name, and fields with no matching key keep
            // their defaults.
            ZBXXInfo info = gson
                    .fromJson(jsonStr, ZBXXInfo.class);
            LogUtils.d(TAG, "down Data User Time :"
                    + (System.currentTimeMillis() - startTime));
            return info;
        }

        @Override
        protected void onPreExecute() {
            mLoadingUI.showLoading();
            // Besides showing the loading view, stores a showLoading entry ending in CR LF in the
            // HXZX preferences; apply writes it in the background.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("showLoading", "showLoading" + "\r\n");
            edit.apply();
        }

        @Override
        protected void onPostExecute(ZBXXInfo info) {
            // Loading is hidden before the result is checked, so it also clears on a failed
            // response; a response with no schema leaves the previous table as it was.
            mLoadingUI.hide();
            if (info == null || info.getSchema() == null) {
                return;
            }
            List<ZBXXInfo.DataBean> data = info.getData();
            // Seven slots, one per header cell from Monday to Sunday, filled in the order the rows
            // arrive, so row i's date labels column i.
            String[] temp = new String[7];
            for (int i = 0; i < data.size(); i++) {
                String time = data.get(i).getTime();
                temp[i] = dealData(time);
            }
            //待填入的数据不足，就补长度
            int c = temp.length - data.size();
            // Slots past the last row get "-"; with three rows, c is 4 and slots 3 to 6 are
            // padded.
            if (c > 0) {
                for (int i = 0; i < c; i++) {
                    temp[data.size() + i] = "-";
                }
            }
            r21.setText(temp[0]);
            r22.setText(temp[1]);
            r23.setText(temp[2]);
            r24.setText(temp[3]);
            r25.setText(temp[4]);
            r26.setText(temp[5]);
            r27.setText(temp[6]);

            // ChangeD.dataChange turns the day rows into CBean grid rows, each filling eight
            // cells: the Head label, then Monday through Sunday. Each load replaces the adapter
            // with a new one.
            mGridView.setAdapter(mAdapter = new CommonAdapter<CBean>(getApplicationContext(), ChangeD.dataChange(info.getData()), R.layout.zbxx_h_gridview_item) {

                @Override
                public void convert(ViewHolder holder, final CBean item, int position) {

                    holder.setText(R.id.zbxx_table_row0, item.Head);
                    holder.setText(R.id.zbxx_table_row1, item.M);
                    holder.setText(R.id.zbxx_table_row2, item.Thus);
                    holder.setText(R.id.zbxx_table_row3, item.Thir);
                    holder.setText(R.id.zbxx_table_row4, item.F);
                    holder.setText(R.id.zbxx_table_row5, item.Fri);
                    holder.setText(R.id.zbxx_table_row6, item.St);
                    holder.setText(R.id.zbxx_table_row7, item.Sun);

                    // Each cell opens the detail screen for the id stored beside its value; the
                    // heading cell and the Monday cell both pass MID.
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row0, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.MID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row1, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.MID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row2, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.ThusID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row3, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.ThirID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row4, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.FID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row5, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.FriID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row6, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.StID, v);
                        }
                    });
                    holder.setTextViewOnclickListener(R.id.zbxx_table_row7, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.SunID, v);
                        }
                    });

                }
            });

            // Sizing runs after every load, once the new adapter is set.
            setGridView();

        }
    }

    private ITextViewEvent clickListner = new ITextViewEvent() {

        @Override
        public void handleTextClickEvent(View v) {
            Intent intent = new Intent(getApplicationContext(),
                    ZBXXDetailActivity.class);
            v.getTag();

            startActivity(intent);
        }
    };
}
