/*
 * Static helpers that split a rainfall warning response into the sets that are displayed.
 * dateCreate groups a flat row array by warn_duration to build the map that
 * ShortTimeRainfallAdapter shows, and dateFilterCreate takes the nested rows of the first element
 * that carry warn_info. Both return an empty container rather than null when JsonUtil.getLength
 * reports zero.
 */
package com.synero.fjfxt_v2.rainfall.base;

import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DlsjyDataFilter {
	/**
	 * 预警数据通过不同的预警时长创建对应的Map
	 * 
	 * @param datas
	 * @return Map<预警时长,List<预警数据>>
	 */
	public static HashMap dateCreate(JSONArray datas) {
		HashMap<String, JSONArray> result = new HashMap();
		int dataSize = JsonUtil.getLength(datas);
		if (dataSize == 0) {
			return result;
		}
		//遍历所有站点
		for (int i = 0; i < dataSize && dataSize > 0; i++) {
			JSONObject row = datas.optJSONObject(i);
			// Rows with an empty warn_duration are dropped; the others are appended in input
			// order, so each group keeps the server's ordering.
			String warnDuration = row.optString("warn_duration");
			if (!StringUtils.isEmpty(warnDuration)) {
				JSONArray list = null;
				if (result.get(warnDuration) == null) {
					list = new JSONArray();
					result.put(warnDuration, list);
				} else {
					list = result.get(warnDuration);
				}
				list.put(row);
			}

		}

		return result;
	}

	/**
	 * 取第一项的data，筛选出warn_info不为空的站点
	 * 
	 * @param datas
	 * @return
	 */
	public static JSONArray dateFilterCreate(JSONArray datas) {
		JSONArray result = new JSONArray();
		int dataSize = JsonUtil.getLength(datas);
		if (dataSize == 0) {
			return result;
		}

		// Only the nested "data" array of the first element is read; if the first object or its
		// array is missing, the result is empty.
		JSONArray tempDatas = datas.optJSONObject(0) == null ? null : datas.optJSONObject(0).optJSONArray("data");

		dataSize = JsonUtil.getLength(tempDatas);
		for (int i = 0; i < dataSize && dataSize > 0; i++) {
			JSONObject row = tempDatas.optJSONObject(i);
			String warnInfo = row.optString("warn_info", "");
			if (!StringUtils.isEmpty(warnInfo)) {
				result.put(row);
			}
		}

		return result;
	}

	/**
	 * 获取预警类型
	 * 
	 * @param warnInfo
	 * @return
	 */
	private static String getWarnInfoType(String warnInfo) {
		String result = "";
		if (StringUtils.isEmpty(warnInfo)) {
			return "";
		}
		// Keeps the text up to and including 小时, then strips 最近. For "最近3小时…", 小时 is found at
		// index 3, the cut is at 5 giving "最近3小时", and the result is "3小时". Text without 小时
		// returns an empty string.
		int index = warnInfo.indexOf("小时");
		if (index != -1) {
			index += 2;
			result = warnInfo.substring(0, index);

			result = result.replace("最近", "");
		}
		return result;
	}
}
