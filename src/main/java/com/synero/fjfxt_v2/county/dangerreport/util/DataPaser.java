/*
 * Splits a reply into {STATU string, "" when absent; RESULT object, null when absent}.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

import org.json.JSONObject;

public class DataPaser {


	public static Object[] resultPaser(JSONObject obj){
		String statu = obj.optString("STATU", "");
		JSONObject rst = obj.optJSONObject("RESULT");
		Object[] result = new Object[2];
		result[0] = statu;
		result[1] = rst;
		return result;
	}

}
