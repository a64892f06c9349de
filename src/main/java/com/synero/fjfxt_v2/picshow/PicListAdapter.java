/*
 * Shows a list of pictures from a JSON array, one row per object, with the image loaded from
 * "full_url" and a caption made of the time or name plus the row's position. The align model
 * passed in by PicListFragment picks the row layout: "normal" uses the large picture layout and
 * any other value uses the small-image layout. Images load asynchronously through Universal Image
 * Loader with memory and disk caching, and a row's progress bar is hidden when its load completes.
 */
package com.synero.fjfxt_v2.picshow;

import android.graphics.Bitmap;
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
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicListAdapter extends BaseAdapter {

    private JSONArray mData;
    private LayoutInflater mLayoutInflater;
    /**
     * The shared ImageLoader instance, fetched in initImageOptions.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Must not be null, because getView calls equals on it.
     */
    private String mAlignModel;
    private String mType;

    /**
     * 构造方法
     *
     * @param data 数据
     */
    public PicListAdapter(JSONArray data, String alignModel, String type) {
        mData = data;
        mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mAlignModel = alignModel;
        mType = type;
        initImageOptions();
    }

    /**
     * 实例化ImageOptions
     */
    private void initImageOptions() {
        // considerExifParams makes the loader apply each image's EXIF orientation when decoding.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return JsonUtil.getLength(mData);
    }

    @Override
    public JSONObject getItem(int position) {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is picked only when a row is inflated. The align model is fixed for each
        // adapter, so recycled rows always have the matching layout.
        if (convertView == null) {
            if (mAlignModel.equals("normal")) {
                convertView = mLayoutInflater.inflate(R.layout.wxyt_pic_list_item, parent, false);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.wxyt_pic_smallimg_list_item, parent, false);
            }
        }
        final JSONObject item = getItem(position);
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pbLoading);
        final ImageView ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        String picUrl = item.optString("full_url");
        String name = item.optString("name","");
        // The raw "time" goes through DateConfig.repalceTime and is then reformatted to minute
        // precision, dropping the seconds.
        String format = TimeUtils.changeDateFormat(DateConfig.repalceTime(item.optString("time")), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        // The third row of ten gives "(3/10)".
        String index = "(" + (position + 1) + "/" + getCount() + ")";
        // When the time cannot be formatted and comes back empty, the caption falls back to the
        // item's "name".
        tvTime.setText(StringUtils.isEmpty(format) ? (name + index) : (format + index));

        // Only onLoadingComplete changes the progress bar; the other callbacks leave it as it is.
        mImageLoader.displayImage(picUrl,
                ivPic, mOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                    public void onLoadingPrepare(String imageUri, View view) {

                    }
                });
        return convertView;
    }
}
