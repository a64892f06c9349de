/*
 * Lets the user pick one picture type from a single-choice list. When the search button is
 * pressed, it posts an OP_CLOSEBOX event carrying that item's NAME, URL and ALIGN. onAttach parses
 * the APP argument into mAPP, which onCreateView then needs to pick the list: the LIST_NEW array
 * of APPEXT when APPCODE is "jsybt", otherwise LIST. The adapter tags each row view with its
 * JSONObject, onItemClick copies that tag into mCurData, and getPic falls back to row 0 when
 * nothing was clicked.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    TextView mTvYear;
    ListView mListType;
    Button mBtnSearch;
    /**
     * Item of the last clicked row, read from the row view's tag; it stays null until a click,
     * which getPic treats as row 0.
     */
    JSONObject mCurData;
    private JSONObject mAPP;
    private String appCode="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.wxyt_list,container,false);

        mTvYear=view.findViewById(R.id.tvyear);
        mListType=view.findViewById(R.id.listType);
        mBtnSearch=view.findViewById(R.id.btnSearch);

        mTvYear.setOnClickListener(this);
        // Single choice mode keeps one row checked, so the highlight follows the last click.
        mListType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mBtnSearch.setOnClickListener(this);
        mListType.setOnItemClickListener(this);

        JSONArray listJSON;
        String code=mAPP.optString("APPCODE");
        JSONObject appext=mAPP.optJSONObject("APPEXT");
        // Only the exact code "jsybt" switches to the LIST_NEW array; every other code, including
        // an empty one, reads LIST.
        if(code.equals("jsybt")){
            listJSON=appext.optJSONArray("LIST_NEW");
        }else{
            listJSON=appext.optJSONArray("LIST");
        }

        mListType.setAdapter(new Adatper(listJSON));
        // Checking row 0 up front matches getPic, which uses row 0 while mCurData is still null.
        mListType.setItemChecked(0,true);

        return view;
    }

    @Override
    public void changeData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing APP argument becomes an empty string before parsing, and appCode is taken from
        // the parsed result.
        Object appArg=getArguments().get("APP");
        mAPP= JsonUtil.toJSONObject(appArg==null? "" :appArg.toString());
        appCode=mAPP.optString("APPCODE");
    }

    /**
     * If nothing was clicked yet, this reads the adapter's item at row 0, the row checked at
     * creation; with an empty list nothing is posted.
     */
    private void getPic() {
        if(mCurData==null){
            if(mListType.getCount()==0) return;
            mCurData= (JSONObject) mListType.getItemAtPosition(0);
        }
        JSONObject figure=mCurData;
        EventData event=new EventData("OP_CLOSEBOX");
        event.put("NAME",figure.optString("NAME",""));
        event.put("URL",figure.optString("URL",""));
        event.put("ALIGN",figure.optString("ALIGN",""));
        EventData.post(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the JSONObject set by the adapter's getView, so the clicked view itself
        // carries its row's data.
        mCurData= (JSONObject) view.getTag();
    }

    @Override
    public void onClick(View v) {
        // Only the search button triggers a post; other clicks are ignored.
        if(v.getId()==R.id.btnSearch){
            getPic();
        }
    }

    private class Adatper extends BaseAdapter{
        JSONArray data;

        public Adatper(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return JsonUtil.getLength(data);
        }

        @Override
        public JSONObject getItem(int position) {
            return data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection goes by position or by the view tag instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView= View.inflate(getActivity(), R.layout.tflj_list_item,null);
            }
            JSONObject item = getItem(position);
            String name=item.optString("NAME","");
            // The cast requires the root of tflj_list_item to be a CheckedTextView, which is also
            // what draws the checked state.
            CheckedTextView mTvName= (CheckedTextView) convertView;
            mTvName.setText(name);
            // Re-tagging on every bind keeps a recycled view's tag pointing at its current item,
            // which onItemClick depends on.
            convertView.setTag(item);
            return convertView;
        }
    }
}
