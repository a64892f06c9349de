package com.synero.fjfxt_v2.gqxx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GqGroupConfig {
	public static final String GROUP_NAME = "GROUP_NAME";
	public static final String GROUP_TYPE = "GROUP_TYPE";
	public static final String GROUP_ITEMS = "GROUP_ITEMS";

	/**
	 * Returns one group per name in existName, in that order, holding the items whose keyName
	 * value, with "null" read as "-", contains the name. Matching is by substring, so "A" also collects "AB" and an item can
	 * sit in several groups. Empty groups are dropped. A null source gives null; an empty source
	 * gives an empty array.
	 */
	public static JSONArray doCreateData(Context mContext, JSONArray sourceArray,
			List<String> existName, String keyName) {
		if (sourceArray == null) {
			return null;
		}
		JSONArray groupArray = new JSONArray();
		int length = sourceArray.length();
		if (length > 0) {
			JSONArray itemArray = null;
			String k;
			JSONObject itemJson = null;
			for (int i = 0; i < existName.size(); i++) {
				itemArray = new JSONArray();
				JSONObject groupJson = new JSONObject();
				try {
					String groupName = existName.get(i);
					for (int j = 0; j < length; j++) {
						itemJson = sourceArray.optJSONObject(j);
						k = itemJson != null ? itemJson.optString(keyName, "").trim() : "";
						if (k.equals("null")) {
							k = "-";
						}
						if (k.contains(groupName)) {
							itemArray.put(itemJson);
						}
					}
					groupJson.put(GROUP_NAME, groupName);
					groupJson.put(GROUP_ITEMS, itemArray);
					if (itemArray.length() > 0) {
						groupArray.put(groupJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupArray;
	}

	/**
	 * Collects distinct keyName values in first-seen order, with "null" turned into "-". The
	 * duplicate test is a substring check on the list's text, so "A" after "AB" is not added. Null
	 * elements add nothing.
	 */
	public static List<String> getGroup(JSONArray mJsonArray, String keyName) {
		List<String> existName = new ArrayList<String>();
		for (int i = 0; i < mJsonArray.length(); i++) {
			JSONObject itemJson = mJsonArray.optJSONObject(i);
			String k = "";
			if (itemJson != null) {
				k = itemJson.optString(keyName, "").trim();
				if (k.equals("null")) {
					k = "-";
				}
				if (existName.size() == 0) {
					existName.add(k);
				}
			}
			if (!existName.toString().contains(k)) {
				existName.add(k);
			}
		}
		return existName;
	}

	/**
	 * Replaces every "null" occurrence, so "null/null" becomes "-/-".
	 */
	public static String dealNull(String value) {
		if (value.contains("null")) {
			return value.replace("null", "-");
		}
		return value;
	}
}
