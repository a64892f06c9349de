/*
 * Binds each ZqsbModel to a list row that holds two panels in one view. A record whose state is
 * "ok" shows its title and time. Any other record shows an upload panel with file progress and
 * delete and upload buttons. Those buttons act through ZqsbDao or ZQSBUploadService, then post
 * EventData ops that ZQSBActivity turns into a list reload or a service start.
 */
package com.synero.fjfxt_v2.zqsb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ZQSBAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<ZqsbModel> mList;
    private ZqsbDao mDao;

    public ZQSBAdapter(List<ZqsbModel> list) {
        mList = list;
        mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        mDao = new ZqsbDao();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ZqsbModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled. Both branches below set the visibility of both panels, so a reused
        // row that last showed the other state is switched correctly.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.zqsb_list_item, parent, false);
        }
        final ZqsbModel data = getItem(position);
        View rlUpload = view.findViewById(R.id.rlUpload);
        View rlInfo = view.findViewById(R.id.rlInfo);
        // StringUtils.equals is null-safe, so a record with a null state falls into the upload
        // branch.
        if (StringUtils.equals(data.state, "ok")) {
            rlUpload.setVisibility(View.GONE);
            rlInfo.setVisibility(View.VISIBLE);

            TextView tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

            tvTitle2.setText(data.title);
            tvTime.setText(data.time);
        } else {
            rlUpload.setVisibility(View.VISIBLE);
            rlInfo.setVisibility(View.GONE);

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvState = (TextView) view.findViewById(R.id.tvState);
            ProgressBar prbProgress = (ProgressBar) view.findViewById(R.id.prbProgress);
            Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
            Button btnUpload = (Button) view.findViewById(R.id.btnUpload);

            tvTitle.setText(data.title);
            // Progress counts the record's files whose relativePath is not blank. For 3 files of
            // which 2 have a path, max is 3, progress is 2 and the label reads "2/3". With no
            // files the label reads "0/0".
            List<ZqsbFileModel> fileList = mDao.getFileList(data.getId().intValue());
            int count = fileList.size();
            int progress = 0;
            for (int i = 0; i < count; i++) {
                ZqsbFileModel item = fileList.get(i);
                if (StringUtils.isNotBlank(item.relativePath)) {
                    progress++;
                }
            }
            prbProgress.setMax(count);
            prbProgress.setProgress(progress);
            tvState.setText(String.format("%s/%s", progress, count));

            // While containUpload reports this record, both buttons are disabled, so delete and
            // upload cannot be pressed for it again.
            boolean isUpload = ZQSBUploadService.containUpload(data);
            btnDelete.setEnabled(!isUpload);
            btnUpload.setEnabled(!isUpload);

            // Listeners are set on every bind, replacing any left on a recycled row, so each
            // button acts on the record shown now.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ZqsbDao().deleteZqsb(data.getId().intValue());
                    EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                }
            });

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is added before either op is posted, so the list refresh and the
                    // service start both come after it is in ZQSBUploadService.
                    ZQSBUploadService.addUpload(data);
                    EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                    EventData.post(new EventData("OP_ZQSB_STARTUPLOAD"));
                }
            });
        }

        // This tag carries the record id for ZQSBActivity.onItemClick, which parses it back with
        // NumberUtils.toInt.
        view.setTag(Integer.valueOf(data.getId().intValue()));

        return view;
    }

}
