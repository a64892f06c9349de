/*
 * Shows thumbnails for a list of MediaModel items and, in editable modes, two trailing add and
 * delete buttons. The constructor copies the given items and, unless the mode is
 * DangerUploadActivity.EDIT_TYPE_READONLY, appends two pseudo items whose file types are ADD and
 * DELETE. getView binds each position through a recycled ViewHolder. Pseudo items get button
 * drawables. Media items get a thumbnail through ImageLoader, or a frame taken from a video file,
 * plus a play badge for video types. setImageDel turns on a per-item delete badge whose clicks are
 * passed to the DeleteInterface set with setDelInteface.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.VideoUtils;

public class DangerUploadGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MediaModel> mMediaList = new ArrayList<MediaModel>();
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Edit mode fixed at construction; getView compares it with EDIT_TYPE_READONLY and
     * EDIT_TYPE_NEW to choose how thumbnails are loaded, and any other mode loads no thumbnail.
     */
    private int mEditType;
    /**
     * Markers for the pseudo button items; getView tests an item against ADD and DELETE before it
     * looks at media extensions.
     */
    public static String ITEM_TYPE_ADD = "ADD";
    public static String ITEM_TYPE_DEL = "DELETE";
    public static String ITEM_TYPE_VIDEO = "VIDEO";
    public static String ITEM_TYPE_IMG = "IMG";

    /**
     * Holds the same constructor value as mEditType but is only reached through
     * getEditType/setEditType; getView reads mEditType, so calling setEditType later does not
     * change rendering.
     */
    private int editType;
    /**
     * Delete mode, off by default; while on, every real media item shows a delete badge.
     */
    private boolean imageDel = false;
    private DeleteInterface mDeleteInterface;

    public DangerUploadGridViewAdapter(Context context, List<MediaModel> list, int type) {
        mContext = context;
        setEditType(type);
        mInflater = LayoutInflater.from(mContext);
        mEditType = type;
        initImageLoader();

        // Copies the items into the adapter's own list, so the pseudo buttons appended below never
        // land in the caller's list; a null or empty list gives no media items.
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mMediaList.add(list.get(i));
            }
        }

        // 2 = read-only mode: no add/delete buttons
        if (type != DangerUploadActivity.EDIT_TYPE_READONLY) {
            // Appends ADD then DELETE at the end, so three photos give a count of 5, and an empty
            // list still gives the two buttons.
            addDelAndAddBtn();
        }
    }

    private void initImageLoader() {
        // Caches decoded thumbnails in memory and on disk, and rotates them by their EXIF
        // orientation.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mMediaList == null ? 0 : mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMediaList == null ? null : mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View item = null;
        // Inflates one row only when no recycled view is offered, and keeps its three ImageViews
        // in a ViewHolder tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            item = mInflater.inflate(R.layout.danger_upload_media_item_layout, new LinearLayout(
                    mContext), false);
            holder.imgRes = (ImageView) item.findViewById(R.id.imgRes);
            holder.imgMediaType = (ImageView) item.findViewById(R.id.imgMediaType);
            holder.imgMediaDel = (ImageView) item.findViewById(R.id.imgMediaDel);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewHolder) item.getTag();
        }

        final MediaModel model = (MediaModel) getItem(position);

        String type = model == null ? "" : model.getFileType();
        String pathOrUrl = model == null ? "" : model.getThumbPath();

        // Pseudo items only swap the main image for a button drawable and hide the media-type
        // badge.
        if (ITEM_TYPE_ADD.equals(type)) {
            holder.imgMediaType.setVisibility(View.GONE);
            holder.imgRes.setImageResource(R.drawable.btn_add_selector);
        } else if (ITEM_TYPE_DEL.equals(type)) {
            holder.imgMediaType.setVisibility(View.GONE);
            holder.imgRes.setImageResource(R.drawable.btn_remove_selector);
        } else {
            // Extensions are compared exactly and in lower case, so "JPG" matches neither branch
            // and leaves the badge as the recycled view had it.
            if (type.equals("jpg") || type.equals("png") || type.equals("image")) {
                holder.imgMediaType.setVisibility(View.GONE);
            } else if (type.equals("mp4") || type.equals("3gp") || type.equals("mov") || type.equals("video")) {//视频的或者录音
                holder.imgMediaType.setVisibility(View.VISIBLE);
                holder.imgMediaType.setImageResource(R.mipmap.icon_xc_video_playback);
            }

            if (mEditType == DangerUploadActivity.EDIT_TYPE_READONLY) {
                // In read-only mode the thumbnail path is passed to ImageLoader unchanged, so it
                // must already be a loadable URI such as an http URL.
                mImageLoader.displayImage(pathOrUrl, holder.imgRes, mDisplayImageOptions, null);
            } else if (mEditType == DangerUploadActivity.EDIT_TYPE_NEW) {
                if (type.equals("jpg") || type.equals("png") || type.equals("image")) {
                    // Prefixes the plain file path with the file scheme so ImageLoader reads it
                    // from local storage.
                    String imgPath = "file:///" + pathOrUrl;
                    mImageLoader.displayImage(imgPath, holder.imgRes, mDisplayImageOptions, null);
                } else if (type.equals("mp4") || type.equals("3gp") || type.equals("mov") || type.equals("video")) {//视频的或者录音
                    // The video frame is extracted on every bind and is not cached by the image
                    // loader.
                    Bitmap b = VideoUtils.getVideoThumbnail(pathOrUrl);
                    holder.imgRes.setImageBitmap(b);
                    holder.imgMediaType.setVisibility(View.VISIBLE);
                    holder.imgMediaType.setImageResource(R.mipmap.icon_xc_video_playback);
                }
            }
        }

        boolean delVisible = ITEM_TYPE_ADD.equals(type) || ITEM_TYPE_DEL.equals(type) || !isImageDel() ? false : true;//只有编辑状态显示
        holder.imgMediaDel.setVisibility(delVisible == true ? View.VISIBLE : View.GONE);

        // The listener is only attached in delete mode; when the mode is off, an older listener
        // may remain, but its badge is hidden.
        if (isImageDel()) {
            holder.imgMediaDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mDeleteInterface != null) {
                        // Hands the item to the callback only; the adapter does not remove it from
                        // its own list.
                        mDeleteInterface.onDelete(model);
                    }
                }
            });
        }

        // Stores the bound model on the row under danger_item_value, so a grid click handler can
        // read it and tell the ADD and DELETE pseudo items from media by their file type.
        item.setTag(R.id.danger_item_value, model);
        return item;
    }

    private void loadImageByImageLoader(String url, ViewHolder holder) {
        mImageLoader.displayImage(url, holder.imgRes, mDisplayImageOptions, null);
    }

    private void addDelAndAddBtn() {

        MediaModel addModel = new MediaModel();
        addModel.setFileType(ITEM_TYPE_ADD);
        mMediaList.add(addModel);

        MediaModel delModel = new MediaModel();
        delModel.setFileType(ITEM_TYPE_DEL);
        mMediaList.add(delModel);
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    private class ViewHolder {

        private ImageView imgRes;
        private ImageView imgMediaType;
        private ImageView imgMediaDel;
    }

    public boolean isImageDel() {
        return imageDel;
    }

    /**
     * Takes effect on rows bound afterwards, so the grid must be redrawn to show or hide the
     * badges.
     */
    public void setImageDel(boolean imageDel) {
        this.imageDel = imageDel;
    }

    public interface DeleteInterface {

        public void onDelete(MediaModel model);
    }

    public void setDelInteface(DeleteInterface mDeleteInterface) {
        this.mDeleteInterface = mDeleteInterface;
    }

}
