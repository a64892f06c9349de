/*
 * Loads and shows a tree-style video list. initAppData wires the title buttons and the loading
 * view, then calls getData. getData reads the AREA and LIST addresses from the app's extension
 * settings and starts a FilterData task. That task shows the loading view, checks the network in
 * the background, and then either builds the list adapter through buildTree or shows a no-data
 * error. The refresh button and the loading view's retry button both run the same getData path
 * again.
 */
package com.synero.fjfxt_v2.video;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.other.VideoListTreeNode;

import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.ResultBody;

public class VideoListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final String TAG = getClass().getSimpleName();
	private LoadingUI mLoadingUI;
	protected ListView mList;

	@Override
	public void initComponent() {
		super.initComponent();
		// The layout must be set before findViewById, and mList must be found here because
		// initAppData attaches the item click listener to it.
		setContentView(R.layout.video_list_main);
		mList = (ListView) findViewById(R.id.list);
	}

	@Override
	public void initAppData() {
		super.initAppData();
		// The loading view is created before getData runs, because FilterData's onPreExecute and
		// onPostExecute both call into it.
		mLoadingUI = new LoadingUI(this);

		setHeadTitle();

		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_sx);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);

		mList.setOnItemClickListener(this);
		// The activity is also the loading view's refresh listener, so its retry button arrives in
		// onClick and is matched by getRefreshId.
		mLoadingUI.setOnRefreshListener(this);
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row carries its tree node under the filternode tag key, so the click reads the node
		// from the view rather than from the position.
		VideoListTreeNode treeNode = (VideoListTreeNode) view
				.getTag(R.id.filternode);
		// Area nodes only toggle their expanded flag. notifyDataSetChanged makes the adapter
		// redraw so the area's children appear or disappear.
		if (treeNode.type == VideoListTreeNode.TYPE_AREA) {
			treeNode.isExpand = !treeNode.isExpand;
            ((VideoAdapter)parent.getAdapter()).notifyDataSetChanged();
		} else {
			int cid = treeNode.type;
		}
	}

	protected void buildTree(final ResultBody[] resultBody) {
		// Element 0 holds the area result and element 1 the list result, matching the order in
		// which getData passes the two addresses. The third adapter argument is always empty here.
		VideoAdapter mVideoSubAdapter = new VideoAdapter(resultBody[0].result
				.toString(), resultBody[1].result.toString(), "");

		mList.setAdapter(mVideoSubAdapter);
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        } else if (id == R.id.ibRightButton) {
            getData();
        } else if (id == mLoadingUI.getRefreshId()) {
            getData();
        }
    }

	private void getData() {
		// Both addresses fall back to an empty string when the key is missing from the extension
		// settings.
		String areaUrl = this.getAppExt().optString("AREA", "");
		String listUrl = this.getAppExt().optString("LIST", "");
		new FilterData().execute(areaUrl, listUrl);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so all loading-view calls stay on the UI thread.
	 */
	private class FilterData extends AsyncTask<String, Void, ResultBody[]> {

		@Override
		protected ResultBody[] doInBackground(String... params) {
			// With no network the task returns null, and onPostExecute then shows the no-data
			// error instead of building the tree.
			if (!NetworkUtils.hasNetEnviroment(getApplicationContext()
					.getApplicationContext())) {
				return null;
			} else {
				// The two slots match the two addresses passed to execute.
				return new ResultBody[2];
			}

		}

		@Override
		protected void onPostExecute(ResultBody[] result) {
			// The spinner is hidden before the branch, so both the success path and the error path
			// leave no loading state behind.
			mLoadingUI.hide();
			if (result != null) {
				buildTree(result);
			} else {
				mLoadingUI.showError(R.string.nodata);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingUI.showLoading();
		}

	}

}
