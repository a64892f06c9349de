/*
 * Shows one stored ZQSB record read-only: its title, content, file count and file list. The record
 * id arrives in the ZQSBID extra. showData loads the record and its files from ZqsbDao and hands
 * the files to ZQSBMessageAdapter. Tapping a file row opens its file when that row has a path.
 */
package com.synero.fjfxt_v2.zqsb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;
import com.synero.util.FileProvideUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ZQSBDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView mList;
    public TextView mEtTitle;
    public TextView mEtContent;
    public TextView mTvCount;

    /**
     * Record id from the intent. It is read once in initAppData and used by showData for both the
     * record lookup and the file lookup.
     */
    public int mZqsbId;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.zqsb_detail);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);

        getBtnLeft().setOnClickListener(this);
        mList.setOnItemClickListener(this);

        Intent intent = getIntent();
        // A missing intent or missing extra gives -1, which is passed to the DAO lookups
        // unchanged.
        mZqsbId = intent != null ? intent.getIntExtra("ZQSBID", -1) : -1;
        showData();
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        mEtTitle = (TextView) findViewById(R.id.etTitle);
        mEtContent = (TextView) findViewById(R.id.etContent);
        mTvCount = (TextView) findViewById(R.id.tvSelectCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    private void showData() {
        ZqsbDao dao = new ZqsbDao();
        ZqsbModel bean = dao.getZqsbOne(mZqsbId);
        mEtTitle.setText(bean.title);
        mEtContent.setText(bean.content);

        List<ZqsbFileModel> list = dao.getFileList(mZqsbId);
        // The count string resource receives the size as text, e.g. "4" for four files.
        mTvCount.setText(getString(R.string.zqsb_count, list.size() + ""));

        ZQSBMessageAdapter adapter = new ZQSBMessageAdapter(list);
        mList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Depends on each row's tag being a ZqsbFileModel, since any other tag type throws
        // ClassCastException here.
        ZqsbFileModel tag = (ZqsbFileModel) view.getTag();
        // Rows with a blank or null filepath are ignored. Otherwise FileProvideUtil opens the file
        // and is given media_open_error as its message resource.
        if (StringUtils.isNotBlank(tag.filepath)) {
            FileProvideUtil.openFile(tag.filepath, this, R.string.media_open_error);
        }
    }

}
