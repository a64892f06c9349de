/*
 * Binds a JSON array of pictures to list rows, each showing an image from the image loader and a
 * time label built from the digits in the item's "name". The constructor fixes the row layout
 * choice (alignModel) and the time rule (type) for the whole adapter, and sets up caching display
 * options once. getView formats the time, starts the image load and hides the row's progress bar
 * when the load completes.
 */
package com.synero.fjfxt_v2.wxyt;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.util.RegularExpressionUtil;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicListAdapter extends BaseAdapter {
    private JSONArray mData;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * "normal" selects the full-size row layout; any other value selects the small-image layout.
     */
    private String mAlignModel;
    /**
     * The app code; "tqt" switches the time label to a date plus a fixed hour.
     */
    private String mType;

    public PicListAdapter(JSONArray data, String alignModel, String mType) {
        mData = data;
        mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mAlignModel = alignModel;
        this.mType = mType;
        initImageOptions();
    }

    private void initImageOptions() {

        // Images are cached in memory and on disc and EXIF orientation is applied, so returning to
        // a row can reuse an already loaded bitmap.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return JsonUtil.getLength(mData);
    }

    @Override
    public JSONObject getItem(int i) {
        return mData.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The layout is chosen only when a new view is inflated; recycled views keep theirs,
            // which stays consistent because mAlignModel never changes for one adapter.
            if (mAlignModel.equals("normal")) {
                view = mLayoutInflater.inflate(R.layout.wxyt_pic_list_item, viewGroup, false);
            } else {
                view = mLayoutInflater.inflate(R.layout.wxyt_pic_smallimg_list_item, viewGroup, false);
            }
        }
        JSONObject p = getItem(i);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.pbLoading);
        ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

        String src = p.optString("url");
        // The digits of the name are read as yyyyMMddHHmm and rewritten as yyyy-MM-dd HH:mm.
        String date = RegularExpressionUtil.getNumberStrFromStr(p.optString("name", ""));
        date = TimeUtils.changeDateFormat(date, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm");
        String type = mType;
        // For "tqt" only the date part is kept, and the first row gets " 08:00" while every later
        // row gets " 20:00", so the row position decides the hour, not the name.
        if (type.equals("tqt")) {
            date = RegularExpressionUtil.getNumberStrFromStr(p.optString("name", ""));
            date = TimeUtils.changeDateFormat(date, "yyyyMMddHHmm", "yyyy-MM-dd");
            if (i == 0) {
                date += " 08:00";
            } else {
                date += " 20:00";
            }
        }
        // If formatting gave an empty string, the raw digits of the name are shown instead.
        tvTime.setText(TextUtils.isEmpty(date) ? RegularExpressionUtil.getNumberStrFromStr(p.optString("name", "")) : date);
        mImageLoader.displayImage(src, ivPic, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The progress bar is hidden only on success; on failure or cancel it stays
                // visible.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            public void onLoadingPrepare(String imageUri, View loadView) {

            }
        });
        return view;
    }
}
