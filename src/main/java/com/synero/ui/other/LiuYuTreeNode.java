/*
 * Tree node holding code, name, remark and level, read from a map by key.
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SuppressLint("HandlerLeak")
public class LiuYuTreeNode extends TreeNode {
	public String code;
	public String name;
	public String remark;
	public int currentLevel;

	public LiuYuTreeNode(LinkedHashMap values) {
		// Absent keys become empty strings; current_level defaults to 1 when it is missing or not
		// an integer.
		this.code = ObjectUtils.toString(values.get("code"));
		this.name = ObjectUtils.toString(values.get("name"));
		this.remark = ObjectUtils.toString(values.get("remark"));
		this.currentLevel = NumberUtils.toInt(ObjectUtils.toString(values.get("current_level")), 1);
	}

	public LiuYuTreeNode() {
		super();
	}

}
