/*
 * Shows one warning record in full. A JSON object passed in the launching intent under "data" is
 * parsed, and its ADNM value becomes the header text. One label/value row is then inflated into a
 * vertical list for each field key, with labels taken from a static key-to-label map. The back
 * button closes the screen.
 */
package com.synero.fjfxt_v2.county.warn;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;

import java.util.HashMap;

import net.synero.common.androidutils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WarnDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each entry of key needs a matching entry here to get a label in its row.
     */
    private static HashMap<String, String> colunmMap = new HashMap<>();

    static {
        colunmMap.put("ADNM", "行政区划");
        colunmMap.put("ADCD", "行政区划码");
        colunmMap.put("WARNNM", "预警名称");
        colunmMap.put("WARNSTATUSNM", "预警状态");
        colunmMap.put("WARNGRADENM", "预警等级");
        colunmMap.put("WARNSTM", "预警开始时间");
        colunmMap.put("WARNETM", "预警结束时间");
        colunmMap.put("RESPGRADENM", "预警响应等级");
        colunmMap.put("RESPSTIME", "预警相应时间");
        colunmMap.put("WARNDESC", "预警说明");
    }

    protected TextView mTvADNM;
    protected LinearLayout mLinearDetail;
    /**
     * Sets both which fields are shown and their top-to-bottom order.
     */
    private String[] key = {"ADNM","ADCD","WARNNM","WARNSTATUSNM","WARNGRADENM",
            "WARNSTM","WARNETM","RESPGRADENM","RESPSTIME","WARNDESC"};

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.warn_detail_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle("预警信息");
        initButton();

        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        // A missing intent counts as no data, and blindData then leaves the layout as it is.
        String json = getIntent() == null ? "" : getIntent().getStringExtra("data");
        blindData(json);
    }


    private void initView(){
        mTvADNM = (TextView) findViewById(R.id.tvADNM);
        mLinearDetail = (LinearLayout) findViewById(R.id.linearDetail);
    }

    private void blindData(String json){
        if(StringUtils.isEmpty(json)){
            return;
        }

        // Malformed JSON is only logged, and no rows are added.
        try {
            JSONObject object = new JSONObject(json);
            createLinearDetail(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createLinearDetail(JSONObject object){
        // Clearing first means a second call replaces the rows instead of appending to them.
        mLinearDetail.removeAllViews();
        mTvADNM.setText(object.optString("ADNM"));
        // An object with no fields leaves the list empty. The header then shows the empty string
        // that optString returns for a missing key.
        if(object == null || object.length() == 0){
            return;
        }

        for(String k : key){
            View v = View.inflate(this,R.layout.warn_detail_item_layout,null);
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
            tvTitle.setText(colunmMap.get(k));
            String value = object.optString(k);
            // Every capital T becomes a space, so a timestamp with a T between date and time reads
            // as a date and a time.
            value = value.replace("T"," ");
            value = StringUtils.isEmpty(value) ? "-" : value;
            // org.json's optString returns the text "null" for a JSON null, so that value is shown
            // as a dash, like an empty one.
            if(value.equals("null")){
                value = "-";
            }
            tvValue.setText(value);
            mLinearDetail.addView(v);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }
}
