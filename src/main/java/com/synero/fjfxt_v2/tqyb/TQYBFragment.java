/*
 * Shows a weather forecast as a vertical list of cards, built from a serialized list of TQModel
 * passed in the fragment arguments under "data". onCreateView inflates the layout and looks up the
 * card container and the time label. It then calls changeData, which reads the arguments and hands
 * the list to bindTemp, and bindTemp rebuilds the container from scratch. The first entry gets a
 * detailed card with city, weather and wind, and it also sets the publish-time label; every later
 * entry gets a compact card. updateData redraws from whatever list setTqModelist last stored, so
 * callers set the list first and then call it.
 */
package com.synero.fjfxt_v2.tqyb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;

public class TQYBFragment extends BaseFragment implements View.OnClickListener {
    private LoadingUI mLoadingUI;
    private String mCode;
    private ArrayList<TQModel> tqModelist;

    LinearLayout mLlTQList;
    TextView mTvTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tqyb_fragment, container, false);
        mLlTQList = (LinearLayout) view.findViewById(R.id.ll);
        // changeData writes into mLlTQList and mTvTime, so both lookups must happen before it is
        // called.
        mTvTime = (TextView) view.findViewById(R.id.tvTime);
        // This empty list is replaced right away by the list that changeData reads from the
        // arguments.
        tqModelist = new ArrayList<TQModel>();
        changeData();
        return view;
    }

    private void bindTemp(ArrayList<TQModel> tqModelist) {
        // Clearing first lets bindTemp run many times without stacking duplicate cards.
        mLlTQList.removeAllViews();
        // Card backgrounds cycle through these six drawables; the seventh entry (i = 6) gets ban0
        // again because 6 % 6 = 0.
        int[] colors = new int[]{R.drawable.ban0, R.drawable.ban1, R.drawable.ban2, R.drawable.ban3, R.drawable.ban4, R.drawable.ban5};
        int size = tqModelist.size();
        TQModel tqModel;
        for (int i = 0; i < size; i++) {
            tqModel = tqModelist.get(i);
            View v;
            // Only the first entry updates the time label through showTime, so an empty list
            // leaves the label as it was.
            if (i == 0) {
                v = View.inflate(getActivity(), R.layout.tqyb_ban0, null);
                TextView tvweather = (TextView) v.findViewById(R.id.tvweather);
                TextView tvfenxiang = (TextView) v.findViewById(R.id.tvfenxiang);
                TextView tvfenli = (TextView) v.findViewById(R.id.tvfenli);
                TextView tvcity = (TextView) v.findViewById(R.id.tvcity);

                tvcity.setText(tqModel.city);
                tvweather.setText(tqModel.weather);
                tvfenxiang.setText(tqModel.wind_dir);
                tvfenli.setText(tqModel.wind_power);
                showTime(tqModel.publish_time);
            } else {
                v = View.inflate(getActivity(), R.layout.tqyb_ban1, null);
                TextView tvcitys = (TextView) v.findViewById(R.id.tvcity);
                tvcitys.setText(tqModel.weather);
            }
            v.findViewById(R.id.rlBan).setBackgroundResource(colors[i % colors.length]);
            ImageView ivPic1 = (ImageView) v.findViewById(R.id.ivPic1);
            ImageView ivPic2 = (ImageView) v.findViewById(R.id.ivPic2);
            TextView tvdate = (TextView) v.findViewById(R.id.tvdate);
            TextView tvtemp = (TextView) v.findViewById(R.id.tvtemp);

            // The day picture goes to ivPic2 and the night picture to ivPic1; both fields hold
            // drawable resource ids.
            ivPic2.setImageResource(tqModel.day_weather_pic);
            ivPic1.setImageResource(tqModel.night_weather_pic);
            tvdate.setText(tqModel.forecast_time);
            tvtemp.setText(tqModel.temp);


            // With SHOW_DIVIDER_MIDDLE, the transparent drawable is drawn only between cards and
            // acts as spacing.
            mLlTQList.setDividerDrawable(getActivity().getResources().getDrawable(R.drawable.transparent_view));
            mLlTQList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            mLlTQList.addView(v);

        }

    }

    private void showTime(String date) {
        // The publish time fills the placeholder in the tqyb_time string resource.
        mTvTime.setText(getString(R.string.tqyb_time, date));
    }

    @Override
    public void changeData() {


        Bundle arguments = getArguments();

        // Expects the arguments to hold a serializable ArrayList of TQModel under "data"; the cast
        // is unchecked.
        tqModelist = (ArrayList<TQModel>) arguments.getSerializable("data");

        bindTemp(tqModelist);

    }

    public void updateData() {
        bindTemp(tqModelist);
    }

    @Override
    public void onClick(View view) {

    }


    public ArrayList<TQModel> getTqModelist() {
        return tqModelist;
    }

    /**
     * Only stores the list; call updateData afterwards to show it.
     */
    public void setTqModelist(ArrayList<TQModel> tqModelist) {
        this.tqModelist = tqModelist;
    }

}
