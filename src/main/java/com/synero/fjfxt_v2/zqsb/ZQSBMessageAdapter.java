/*
 * Shows attachment models as list rows, each with a file name, a thumbnail and an optional delete
 * button. Image rows get a picture decoded from the file at reduced size, and video rows get a
 * fixed icon. The delete button removes the model from the caller's own list and posts
 * OP_SHOWPIC_COUNT, leaving the owner to rebuild the list. Each row is tagged with its model so
 * that item-click handlers can find it.
 */
package com.synero.fjfxt_v2.zqsb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.ui.other.ImageCoderPaser;

import java.util.List;

public class ZQSBMessageAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so a delete here also changes the caller's data.
     */
    private List<ZqsbFileModel> mData;
    private boolean mShowDelete;
    private LayoutInflater mLayoutInflater;

    public ZQSBMessageAdapter(List<ZqsbFileModel> list) {
        
        this(list, false);
    }

    public ZQSBMessageAdapter(List<ZqsbFileModel> data, boolean showDelete) {
        mData = data;
        // The inflater comes from the application context, so the adapter keeps no reference to an
        // activity.
        mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mShowDelete = showDelete;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never called for it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ZqsbFileModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mLayoutInflater.inflate(R.layout.zqsb_message_item, parent,
                    false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_pic);
        TextView text = (TextView) convertView.findViewById(R.id.tv_uploadFileName);
        ImageButton delete = (ImageButton) convertView.findViewById(R.id.img_delete);

        final ZqsbFileModel fileModel = mData.get(position);
        text.setText(fileModel.title);
        // Recycled rows may still show an earlier thumbnail, so the image is cleared before the
        // new one is set.
        imageView.setImageDrawable(null);
        Bitmap bitmap = null;
        if(fileModel.filetype.equals("image")){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileModel.filepath, opts);
            // The size from the bounds-only decode is passed to ImageCoderPaser.computeSampleSize
            // with a limit of 128*128 pixels, so the thumbnail is decoded at reduced size.
            opts.inSampleSize = ImageCoderPaser.computeSampleSize(opts, -1, 128*128);
            opts.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(fileModel.filepath, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }else if(fileModel.filetype.equals("video")){
            imageView.setImageResource(R.mipmap.sp_x);
        }

        // The button is hidden when mShowDelete is false, so its listener does not need clearing.
        delete.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
        if (mShowDelete) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed by object. No notifyDataSetChanged follows, so the rows
                    // only change once the receiver of OP_SHOWPIC_COUNT rebuilds them.
                    mData.remove(fileModel);
                    EventData event =  new EventData("OP_SHOWPIC_COUNT");
                    EventData.post(event);
                }
            });
        }

        // ZQSBMessageActivity.onItemClick reads this tag to find the file to open.
        convertView.setTag(fileModel);
        return convertView;
    }
}
