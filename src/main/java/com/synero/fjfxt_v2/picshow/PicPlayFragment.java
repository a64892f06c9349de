/*
 * Shows a remote list of pictures one at a time in a zoomable PhotoView, with previous, next and
 * play/pause buttons and a caption that gives the time or name plus the position. changeData reads
 * the start time, end time, id and URL template from the arguments. getNetData fills in the
 * template and fetches it through UrlCache, and bindData pulls the list out of the response and
 * shows an opening picture through getPic. Playback is a loop between MyHandler and the image
 * loader: a what=1 message runs autoPlay, which advances one picture, and onLoadingComplete posts
 * the next what=1 after 500 ms while isPlay holds. stopPic clears isPlay and pending messages, so
 * every manual step, reload and pause ends playback first.
 */
package com.synero.fjfxt_v2.picshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.lang.ref.WeakReference;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片查看
 */
public class PicPlayFragment extends BaseFragment implements ImageLoadingListener,
        View.OnClickListener {
    // 当前位置坐标
    private int mCurIndex = 0;
    // 预报起始位置
    private int mDefualtIndex = -1;
    // 图片列表数据
    private JSONArray mPicList;

    /**
     * Shows the loading and error states of the fetch; it gets this fragment as refresh listener,
     * and onClick handles that as btnRefresh by fetching again.
     */
    private LoadingUI mLoadingUI;

    TextView mTvTime;
    ImageButton mIbPicLeft, mIbPicRight, mIbPicMiddle;
    PhotoView mPvPhoto;// 图片查看控件

    // 图片参数设置
    private DisplayImageOptions mOptions;
    // 图片下载器
    private ImageLoader mImageLoader;

    // 播放状态
    private boolean isPlay = false;

    // 数据起点
    private String mStartTime;

    // 数据终点
    private String mEndTime;

    // 站点编号
    private String mID;

    private String mUrl;

    /**
     * stopPic removes this handler's pending what=1 messages, which is how a scheduled playback
     * step is cancelled.
     */
    MyHandler myHandler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.wxyt_pic_play, container, false);
        mTvTime = (TextView) root.findViewById(R.id.tvTime);
        mIbPicLeft = (ImageButton) root.findViewById(R.id.ibPicLeft);
        mIbPicRight = (ImageButton) root.findViewById(R.id.ibPicRight);
        mIbPicMiddle = (ImageButton) root.findViewById(R.id.ibPicMiddle);
        mPvPhoto = (PhotoView) root.findViewById(R.id.pvPhoto);

        initImageOptions();

        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);

        mIbPicLeft.setOnClickListener(this);
        mIbPicRight.setOnClickListener(this);
        mIbPicMiddle.setOnClickListener(this);

        // Read each time the view is created; bindData uses it only when FORECAST is set, and
        // validatePage wraps it, so 7 with five pictures becomes 0.
        mDefualtIndex = mAppExt.optInt("PLAY_DEFAULT_INDEX", 0);
        // 初始化数据
        changeData();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * 初始化图片参数
     */
    private void initImageOptions() {
        // Pictures are kept in memory and on disc by the loader, and EXIF orientation is applied
        // when decoding.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        // Position and list are cleared and playback stopped before the request, so a button press
        // during the fetch finds an empty list and returns early.
        mCurIndex = 0;
        mPicList = null;
        stopPic();

        String url = mUrl.replace("@id@", "" + mID)
                .replace("@st@", mStartTime)
                .replace("@et@", mEndTime);
        getNetData(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Comes from LoadingUI's refresh control; refetches with the current arguments.
            case R.id.btnRefresh:
                getNetData();
                break;
            case R.id.ibPicLeft:
                stopPic();
                getPic(-1);
                break;
            case R.id.ibPicMiddle:
                LogUtils.d("show", isPlay + "");
                // Starting sends what=1 at once, so the first step happens immediately; later
                // steps are paced by onLoadingComplete.
                if (!isPlay) {
                    mIbPicMiddle.setImageResource(R.drawable.btn_pic_stop);
                    isPlay = true;
                    Message msg = myHandler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                } else {
                    stopPic();
                }
                break;
            case R.id.ibPicRight:
                stopPic();
                getPic(1);
                break;
            default:
                break;
        }
    }

    /**
     * 停止播放图片
     */
    private void stopPic() {
        mIbPicMiddle.setImageResource(R.drawable.btn_pic_play);
        isPlay = false;
        myHandler.removeMessages(1);
    }

    /**
     * Wraps by one step only: below 0 goes to the last index, count or above goes to 0, so with
     * five pictures -1 becomes 4 and 5 becomes 0. With an empty list -1 stays -1 and anything else
     * becomes 0.
     */
    private int validatePage(int page) {
        int count = JsonUtil.getLength(mPicList);
        if (page < 0) {
            page = count - 1;
        } else if (page >= count) {
            page = 0;
        }
        return page;
    }

    /**
     * 获取列表操作
     * 
     * @param offset 相对当前位置的偏移量
     */
    private void getPic(int offset) {
        // The index is moved and wrapped before the empty check, so it is within range whenever
        // pictures exist.
        mCurIndex += offset;
        mCurIndex = validatePage(mCurIndex);

        if (JsonUtil.getLength(mPicList) == 0) {
            return;
        }

        JSONObject obj = mPicList.optJSONObject(mCurIndex);

        String url = obj.optString("full_url");
        String name = obj.optString("name", "");

        // Caption is the time normalized by DateConfig and cut to minutes, or the name when that
        // gives an empty string, followed by the 1-based position, so index 2 of 5 ends in
        // "(3/5)".
        String time = DateConfig.repalceTime(obj.optString("time"));
        time = TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm");
        String index = "(" + (mCurIndex + 1) + "/" + mPicList.length() + ")";

        mTvTime.setText(StringUtils.isEmpty(time) == true ? (name + index)
                : (time + index));

        // Passing this as listener lets onLoadingComplete continue playback once this picture has
        // loaded.
        mImageLoader.displayImage(url, mPvPhoto, mOptions, this);
    }

    private static class MyHandler extends Handler {
        /**
         * Weak so a queued delayed message does not keep the fragment reachable.
         */
        WeakReference<PicPlayFragment> mActivity;

        MyHandler(PicPlayFragment activity) {
            mActivity = new WeakReference<PicPlayFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PicPlayFragment activity = mActivity.get();
            if (msg.what == 1) {
                activity.autoPlay();
            }
        }
    }

    /**
     * 自动播放
     */
    private void autoPlay() {
        if (JsonUtil.getLength(mPicList) == 0) {
            return;
        }

        // At the last picture playback stops and the index becomes -1, so the next play press
        // steps to 0 and starts over; pressing play while on the last picture therefore only stops
        // and rewinds.
        if (mCurIndex == mPicList
                .length() - 1) {
            stopPic();
            mCurIndex = -1;
        } else {
            getPic(1);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only a completed load schedules the next step, 500 ms after the picture appears.
        if (isPlay) {
            Message msg = myHandler.obtainMessage();
            msg.what = 1;
            myHandler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    public void onLoadingPrepare(String imageUri, View view) {
    }

    @Override
    public void changeData() {
        // Needs the arguments bundle and the views from onCreateView; PictureActivity rewrites
        // these keys and calls this again to reload.
        Bundle ext = getArguments();
        mStartTime = ext.getString("startTime");
        mEndTime = ext.getString("endTime");
        mID = ext.getString("id");
        mUrl = ext.getString("url");

        getNetData();
    }

    private void getNetData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, UrlCache.CACHETIME_1m, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String error) {
                LogUtils.e("error", error);
                // An error shaped as {"error":{"status_code","message"}} is shown as code and
                // message; any other text is shown as it came.
                JSONObject obj = JsonUtil.toJSONObject(error);
                JSONObject errObj = obj == null ? null : obj.optJSONObject("error");
                if (errObj == null) {
                    mLoadingUI.showError(error);
                    return;
                }
                mLoadingUI.showError("错误代码:" + errObj.optString("status_code") + "\n"
                        + errObj.optString("message"));

            }
        });
    }

    private void bindData(String strData) {
        mPicList = null;

        // The picture array is expected at data[0].data; if any level is missing mPicList stays
        // null and nothing is shown.
        JSONObject obj = JsonUtil.toJSONObject(strData);
        JSONArray arr = obj == null ? null : obj.optJSONArray("data");

        JSONObject dataInfo = arr == null ? null : arr.optJSONObject(0);
        mPicList = dataInfo == null ? null : dataInfo.optJSONArray("data");

        if (JsonUtil.getLength(mPicList) == 0) {
            return;
        }

        int count = mPicList.length();
        for (int i = 0; i < count; i++) {
            getPic(i);
        }

        // With FORECAST set the opening picture is mDefualtIndex, wrapped by validatePage;
        // otherwise getPic(-1) from 0 wraps to the last picture, for example index 4 of 5.
        if (mAppExt.optBoolean("FORECAST", false) == true) {
            mCurIndex = mDefualtIndex;
            getPic(0);
        } else {
            mCurIndex = 0;
            getPic(-1);
        }

    }

    @Override
    public void onPause() {
        // Stops playback so no delayed step runs while paused.
        stopPic();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
