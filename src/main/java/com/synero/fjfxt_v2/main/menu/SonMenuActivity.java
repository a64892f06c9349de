/*
 * Screen that lists the child menu entries of the current app and opens whichever entry is tapped.
 * The left title button closes the screen.
 */
package com.synero.fjfxt_v2.main.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.MenuConfig;

import org.json.JSONObject;

public class SonMenuActivity extends BaseActivity implements View.OnClickListener {

    private ListView mSonMenu;

    @Override
    public void initComponent() {
        super.initComponent();

        // initAppData relies on mSonMenu being found here.
        setContentView(R.layout.menu_son);

        mSonMenu = (ListView) findViewById(R.id.lvSonMenu);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        // The adapter is built from getApp(), whose APPNODE array supplies the rows.
        SonMenuAdapter adapter = new SonMenuAdapter(this, getApp());
        mSonMenu.setAdapter(adapter);
        mSonMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the view tag set in SonMenuAdapter.getView, not from the
                // position, and MenuConfig decides where it leads.
                JSONObject obj = (JSONObject) view.getTag();
                MenuConfig.gotoMenuItem(SonMenuActivity.this, obj);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {

    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }
}
