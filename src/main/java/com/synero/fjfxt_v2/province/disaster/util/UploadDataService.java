/*
 * Runs queued disaster reports through a two-step upload on a background worker. Attachment files
 * are posted first and the ids returned for them are joined; the report fields plus those ids are
 * then sent as query parameters. Reports are queued through a static synchronized list and
 * attachments through a shared static list reference, both filled by static methods. The intent
 * supplies the two endpoint URLs and the BH extra. Progress and outcome are broadcast as event bus
 * messages such as start, result and refresh-list, and the record list screen listens for
 * refresh-list.
 */
package com.synero.fjfxt_v2.province.disaster.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.util.CustomMultipartEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONArray;

public class UploadDataService extends IntentService {

	/**
	 * Queue of reports still to send. Every access in this class locks on the list itself, and
	 * onHandleIntent holds that lock while draining it.
	 */
	public static ArrayList<ReportRecordModel> zqsblist = new ArrayList<ReportRecordModel>();
	
	public static volatile List<MediaModel> mMediaList = new ArrayList<MediaModel>();

	private String mUploadUrl;


	private String mMediaUploadUrl;


	/**
	 * Read from the BH extra on each intent and sent as the attachment ids when a report's own
	 * status is already OK.
	 */
	public String lastBH;

	CustomMultipartEntity.ProgressListener mProgressListener = new CustomMultipartEntity.ProgressListener() {

		@Override
		public boolean isStop() {
			return false;
		}

		@Override
		public void transferred(long transferedBytes, long totalBytes) {
			EventData event = new EventData("OP_ZQSB_PROGRESS");
			event.put(
					"PROGRESS",
					(int) (transferedBytes * 100 / totalBytes));
			EventData.post(event);
		}
	};

	public static void addUpload(ReportRecordModel model) {
		synchronized (zqsblist) {
			zqsblist.add(model);
		}
	}

	public static void addMedia(List<MediaModel> records) {
		// The copy is built under the caller's list lock and then replaces the shared reference.
		List<MediaModel> copy = new ArrayList<MediaModel>();
		synchronized (records) {
			for (MediaModel mr : records) {
				copy.add(mr);
			}
		}
		mMediaList = copy;
	}

	public static boolean containUpload(ReportRecordModel model) {
		synchronized (zqsblist) {
			return zqsblist.contains(model);
		}
	}

	private void uploadMsgDataHttpClient(ReportRecordModel reportModel) {

		// A report whose status is not OK, null included, starts with its attachments. One that is
		// OK but whose media status is not OK only resends its fields, and one that is OK on both
		// sends nothing.
		if (!"OK".equals(reportModel.getStatus())) {

			uploadMediaFile(reportModel, mMediaList);

		} else if (!reportModel.getMediaStatus().equals("OK")) {

			uploadInfor(reportModel, this.lastBH);
		}
	}

	private HashMap<String, String> getUploadMsgParams(
			ReportRecordModel reportModel, String attaId) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("atta_id", attaId);
		params.put("usr", reportModel.getUserid());
		params.put("createtime", reportModel.getTm());
		params.put("position", reportModel.getPosition());
		params.put("xcid", reportModel.getXcid());
		params.put("descriptions", reportModel.getDescribe());
		params.put("lgtd", reportModel.getLgtd());
		params.put("lttd", reportModel.getLttd());
		params.put("title", reportModel.getTitle());
		params.put("stcd", "");
		params.put("type", "");

		return params;
	}

	private String getMediaIdsFromUploadResult(JSONArray array) {
		// Ids are joined with commas and the trailing comma is trimmed, so entries with ids 7 and
		// 9 give 7,9. A null or empty array gives an empty string.
		if (array == null || array.length() == 0) {
			return "";
		}
		String id = null;
		int length = array.length();
		StringBuffer mediaids = new StringBuffer();
		for (int i = 0; i < length; i++) {
			id = array.optJSONObject(i).optString("id");
			mediaids.append(id);
			mediaids.append(",");
		}
		id = mediaids.toString();
		return id.endsWith(",") ? id.substring(0, id.length() - 1) : id;
	}

	private void uploadInfor(final ReportRecordModel reportModel,
			final String mediaIds) {
		HashMap<String, String> params = getUploadMsgParams(reportModel,
				mediaIds);
		OkHttpUtils.get().params(params).url(mUploadUrl).tag(this).build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// On failure the media status is cleared, and an event with an empty op carries
				// the attempted ids.
				reportModel.setMediaStatus("");
				EventData uploadEvent = new EventData("");
				uploadEvent.put("MSG", mediaIds);
				EventData.post(uploadEvent);
			}
			@Override
			public void onResponse(String response, int id) {
				reportModel.setMediaStatus("OK");
				EventData event = new EventData(
						"OP_ZQSB_END_RESULT");
				event.put("RESULT", "OK");
				EventData.post(event);
				// The refresh event makes the list screen query again so that the new record
				// shows.
				EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
			}
		});
	}

	private void uploadMediaFile(final ReportRecordModel reportModel,
			List<MediaModel> mediaList) {

		EventData event = new EventData("OP_ZQSB_UPLOADING_MSG");
		event.put("MSG", "正在上传附件...");
		EventData.post(event);

		Map<String, File> files = new HashMap<String, File>();

		// With no attachments the method returns after the status message, so neither the field
		// upload nor a result event follows.
		if (mediaList == null || mediaList.size() == 0) {
			return;
		} else {
			for (MediaModel mModel : mediaList) {
				// Files are keyed by name, so two paths ending in the same name leave only the
				// later file.
				files.put(new File(mModel.getFilePath()).getName(), new File(mModel.getFilePath()));
			}
		}

		OkHttpUtils.post().files("file", files).addHeader("contentType", "application/octet-stream")
		.url(mMediaUploadUrl).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				EventData uploadEvent = new EventData("OP_ZQSB_END_RESULT");
				uploadEvent.put("RESULT", "FAIL");
				EventData.post(uploadEvent);
			}
			@Override
			public void onResponse(String response, int id) {
				JSONArray jsultArray = JsonUtil.toJSONArray(response);
				// The server's array of stored attachments becomes the comma-joined id list sent
				// with the report fields.
				String mediaIds = getMediaIdsFromUploadResult(jsultArray);
				uploadInfor(reportModel, mediaIds);
			}
		});
	}
	
	public UploadDataService(String name) {
		super(name);
	}

	/**
	 * The platform creates the service from the manifest through this no-argument constructor.
	 */
	public UploadDataService() {
		super("UploadDataService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Extras are read again for every intent, so the latest start decides the URLs for all
		// reports drained in this pass.
		mUploadUrl = intent.getStringExtra("EXTRA_URL");
		mMediaUploadUrl = intent.getStringExtra("MEDIA_UPLOAD");
		lastBH = intent.getStringExtra("BH");
		
		synchronized (zqsblist) {
			// Each model is removed once uploadMsgDataHttpClient returns. addUpload and
			// containUpload block until the whole queue is drained.
			while (zqsblist.size() != 0) {
				ReportRecordModel zqsbmodel = zqsblist.get(0);
				EventData startEvent = new EventData("OP_ZQSB_STARTUPLOAD");
				EventData.post(startEvent);
				uploadMsgDataHttpClient(zqsbmodel);
				zqsblist.remove(zqsbmodel);
				EventData refresh = new EventData("OP_ZQSB_REFRESH_LIST");
				EventData.post(refresh);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
