/*
 * Builds a tree node from one JSON record. An area type reads code and name from "code" and
 * "name", and any other type reads them from "area_code" and "vdnm". Remark comes from "remark" in
 * both cases.
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;

import net.minidev.json.JSONObject;

import org.apache.commons.lang3.ObjectUtils;

@SuppressLint("HandlerLeak")
public class VideoListTreeNode extends TreeNode {

	public String code;

	public String name;

	public String remark;

	public JSONObject jsonObj;

	public int level;

	public int type = TYPE_AREA;

	public static final int TYPE_AREA = 1;
	public static final int TYPE_CAMERA = 2;

	public VideoListTreeNode(JSONObject jsonObj, int level, int type) {
		if (type == TYPE_AREA) {
			// ObjectUtils.toString yields "" for a missing key, so these fields are not null.
			code = ObjectUtils.toString(jsonObj.get("code"));
		} else {
			code = ObjectUtils.toString(jsonObj.get("area_code"));
		}
		this.jsonObj = jsonObj;

		if (type == TYPE_AREA) {
			name = ObjectUtils.toString(jsonObj.get("name"));
		} else {
			name = ObjectUtils.toString(jsonObj.get("vdnm"));
		}
		remark = ObjectUtils.toString(jsonObj.get("remark"));
		this.level = level;
		this.type = type;
	}

}
