/*
 * Plays a sequence of pictures fetched from the network in one zoomable PhotoView, with previous,
 * next and play/stop buttons and a time label. An OP_GETPIC event supplies the URL and the ALIGN
 * value. getNetData resets the position, stops playback and loads the list through UrlCache, and
 * showImage then selects the starting picture. Navigation goes through getPic, which wraps
 * mCurIndex with validatePage before showing that item. Playback loops through three parts:
 * message 1 on MyHandler runs autoPlay, autoPlay steps with getPic(1), and onLoadingComplete sends
 * the next message 500 ms later while isPlay is true; stopPic breaks the loop by clearing isPlay
 * and removing queued messages.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;
import com.synero.util.RegularExpressionUtil;

import java.lang.ref.WeakReference;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicPlayFragment extends BaseFragment implements ImageLoadingListener, View.OnClickListener {
    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;
    TextView mTvTime;
    ImageButton mIbPicLeft, mIbPicRight, mIbPicMiddle;
    PhotoView mPvPhoto;

    private LoadingUI mLoadingUI;
    String mAlign;

    /**
     * Current picture array; null or empty means nothing is shown.
     */
    private JSONArray mPicList;
    /**
     * Index into mPicList of the picture on screen; it is -1 after playback reached the end, so
     * the next step begins at 0.
     */
    private int mCurIndex = 0;
    /**
     * True while playback runs; a completed load only schedules the next step when this is set.
     */
    private boolean isPlay = false;
    private int mDefualtIndex = -1;
    /**
     * Delivers the what == 1 messages that drive playback.
     */
    MyHandler myHandler = new MyHandler(this);
    private PhotoViewAttacher mAttacher;
    private String appCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wxyt_pic_play, container, false);

        mTvTime = view.findViewById(R.id.tvTime);
        mIbPicLeft = view.findViewById(R.id.ibPicLeft);
        mIbPicRight = view.findViewById(R.id.ibPicRight);
        mIbPicMiddle = view.findViewById(R.id.ibPicMiddle);
        mPvPhoto = view.findViewById(R.id.pvPhoto);

        initImageOptions();

        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);

        mIbPicLeft.setOnClickListener(this);
        mIbPicRight.setOnClickListener(this);
        mIbPicMiddle.setOnClickListener(this);

        EventData.register(this);
        // Registering here is paired with the unregister in onDestroy.
        EventData.post(new EventData("OP_WXYT_GETPIC"));
        mDefualtIndex = mAppExt.optInt("PLAY_DEFAULT_INDEX", 0);
        return view;
    }

    @Override
    public void changeData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Object appArg = getArguments().get("APP");
        JSONObject mAPP = JsonUtil.toJSONObject(appArg == null ? "" : appArg.toString());
        appCode = mAPP.optString("APPCODE");
    }

    private void initImageOptions() {

        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("OP_GETPIC")) {
            // The align string is kept for setImageScale, which compares it with "RIGHT" and
            // "LEFT" after each load.
            mAlign = event.get("ALIGN").toString();
            String url = ObjectUtils.toString(event.get("URL"));
            getNetData(url);
        }
    }

    private void getNetData(String url) {
        // Resetting the index and list and stopping playback first means the new list starts from
        // position 0 with no queued step pending.
        mCurIndex = 0;
        mPicList = null;
        stopPic();
        // Same URL rule as the list view: unless the app code is "jsybt", the event URL replaces
        // "@url@" in the PIC template of mAppExt.
        if (!appCode.equals("jsybt")) url = StringUtils.replace(mAppExt.optString("PIC", ""), "@url@", url);
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, 60, new IResponseCallBack() {
            @Override
            public void onError(String error) {
                mLoadingUI.showError();
            }

            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                showImage(result);
            }
        });
    }

    private void showImage(String result) {
        mPicList = null;
        mPicList = JsonUtil.toJSONArray(result);
        if (JsonUtil.getLength(mPicList) != 0) {
            int length = mPicList.length();
            // Each getPic call here sends one item to the loader, so each picture in the list is
            // requested in turn; the index this reaches is discarded right after.
            for (int i = 0; i < length; i++) {
                getPic(i);
            }
            // With mCurIndex reset to 0, getPic(0) shows the first picture when FORECAST is true,
            // and getPic(-1) wraps to the last one otherwise, e.g. a length of 5 gives index 4.
            mCurIndex = 0;
            if (mAppExt.optBoolean("FORECAST", false)) {
                getPic(0);
            } else {
                getPic(-1);
            }
        } else {
            mLoadingUI.showNodataEmpty();
        }
    }

    /**
     * Parses the APP string argument on each call and returns its APPCODE, or "" if it is not
     * valid JSON.
     */
    private String getImageType() {
        Bundle arguments = getArguments();
        String app = arguments.getString("APP");
        try {
            JSONObject jsonObject = new JSONObject(app);
            return jsonObject.optString("APPCODE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both arrow buttons stop playback first, then step one picture with wrap-around.
        if (id == R.id.ibPicLeft) {
            stopPic();
            getPic(-1);
        } else if (id == R.id.ibPicRight) {
            stopPic();
            getPic(1);
        } else if (id == R.id.ibPicMiddle) {
            LogUtils.d("show", "" + isPlay);
            // Starting play sends message 1 at once, so the first step happens without waiting for
            // a load.
            if (!isPlay) {
                mIbPicMiddle.setImageResource(R.drawable.btn_pic_stop);
                isPlay = true;
                Message msg = myHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            } else {
                stopPic();
            }
        } else if (id == mLoadingUI.getRefreshId()) {
            EventData.post(new EventData("OP_WXYT_GETPIC"));
        }
    }

    private void stopPic() {
        // Removing message 1 drops a step that is already queued, so no picture advances after
        // stopping.
        mIbPicMiddle.setImageResource(R.drawable.btn_pic_play);
        isPlay = false;
        myHandler.removeMessages(1);
    }

    private int validatePage(int index) {
        // Wraps an out-of-range index: with 5 pictures, -1 becomes 4 and 5 becomes 0; with an
        // empty list any negative index becomes -1 and any other becomes 0.
        int length = JsonUtil.getLength(mPicList);
        if (index < 0) {
            index = length - 1;
        } else if (index >= length) {
            index = 0;
        }
        return index;
    }

    private void getPic(int num) {
        // The index is updated before the empty check, so an empty list leaves mCurIndex at 0 or
        // -1 and hides the photo view.
        mCurIndex = validatePage(mCurIndex + num);
        if (JsonUtil.getLength(mPicList) == 0) {
            mPvPhoto.setVisibility(View.GONE);
            return;
        }
        mPvPhoto.setVisibility(View.VISIBLE);
        JSONObject p = mPicList.optJSONObject(mCurIndex);
        String src = p.optString("url");
        String date = RegularExpressionUtil.getNumberStrFromStr(p.optString("name", ""));
        date = TimeUtils.changeDateFormat(date, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
        String type = getImageType();
        // For "tqt" the label is the date plus " 08:00" at index 0 and " 20:00" at any other
        // index; other types show yyyy-MM-dd HH:mm. Both fall back to the raw name digits when
        // formatting gives an empty string.
        if (type.equals("tqt")) {
            date = RegularExpressionUtil.getNumberStrFromStr(p.optString("name", ""));
            date=TimeUtils.changeDateFormat(date, "yyyyMMddHHmm", "yyyy-MM-dd");
            if (mCurIndex == 0) {
                mTvTime.setText(!TextUtils.isEmpty(date) ? (date + " 08:00") : RegularExpressionUtil.getNumberStrFromStr(p.optString("name", "")));
            } else {
                mTvTime.setText(!TextUtils.isEmpty(date) ? (date + " 20:00") : RegularExpressionUtil.getNumberStrFromStr(p.optString("name", "")));
            }
        } else {
            mTvTime.setText(!TextUtils.isEmpty(date) ? date : RegularExpressionUtil.getNumberStrFromStr(p.optString("name", "")));
        }
        // This fragment is the listener, so onLoadingComplete below receives each loaded bitmap.
        mImageLoader.displayImage(src, mPvPhoto, mOptions, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Chains playback: the next step runs 500 ms after this picture finished loading, so slow
        // loads slow the playback instead of piling up steps.
        if (isPlay) {
            Message msg = myHandler.obtainMessage();
            msg.what = 1;
            myHandler.sendMessageDelayed(msg, 500);
        }
        setImageScale(loadedImage.getWidth(), loadedImage.getHeight(), mPvPhoto, mAlign);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onPause() {
        // Leaving the screen stops playback, so no queued step runs while paused.
        stopPic();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    /**
     * 自适应
     *
     * @param imgWidth
     * @param imgHeight
     * @param imageView
     * @param align
     */
    private void setImageScale(float imgWidth, float imgHeight, PhotoView imageView, String align ) {
        // Scale is max(viewW / imgW, viewH / imgH), the factor that makes the image cover the
        // view; only the horizontal offset derived from it goes into the matrix. Example: a view
        // of 800x600 and an image of 400x200 give scale 3, scaled width 1200 and offset (800 -
        // 1200) / 2 = -200, so RIGHT translates by -200 and LEFT by +200; other values leave the
        // identity matrix.
        Matrix m = new Matrix();
        int drawableW = imageView.getWidth();
        int drawableH = imageView.getHeight();
        float scaleX = drawableW / imgWidth;
        float scaleY = drawableH / imgHeight;
        float scale = Math.max(scaleX, scaleY);
        //按对齐方式平移（左，右）
        if (align.equals("RIGHT")) {
            m.postTranslate((drawableW - imgWidth * scale) / 2, 0);
        } else if (align.equals("LEFT")) {
            m.postTranslate(-(drawableW - imgWidth * scale) / 2, 0);
        }
        imageView.setDisplayMatrix(m);
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the fragment strongly reachable.
         */
        WeakReference<PicPlayFragment> mActivity;

        MyHandler(PicPlayFragment activity) {
            this.mActivity = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            PicPlayFragment mainActivity = this.mActivity.get();
            switch (msg.what) {
                // Message 1 is the only one handled; it performs one playback step.
                case 1:
                    mainActivity.autoPlay();
                default:
            }
        }

    }

    private void autoPlay() {
        // At the last picture playback stops and the index becomes -1, so pressing play again
        // steps to 0; with 5 pictures, for example, index 4 ends the run.
        if (mCurIndex == JsonUtil.getLength(mPicList) - 1) {
            stopPic();
            mCurIndex = -1;
        } else {
            getPic(1);
        }
    }
}
