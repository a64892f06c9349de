/*
 * Carries one application event over the process-wide default EventBus: an op string names the
 * event and a HashMap holds optional named parameters. A sender builds an instance with an op,
 * calls put for each parameter and hands it to the static post. A receiver calls register, reads
 * getOp and get in its handler, and calls unregister when done. The constants are the op names,
 * keys and values both sides must agree on.
 */
package com.synero.fjfxt_v2.common;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class EventData {
	// 和气象预报相关
	public static final String OP_TQYB_UPDATE_CITY = "OP_TQYB_UPDATE_CITY";		// 城市更新
	public static final String OP_TQYB_REMOVE_CITY = "OP_TQYB_REMOVE_CITY";		// 城市删除
	public static final String OP_TQYB_REFRESH_FRAGMENT = "OP_TQYB_REFRESH_FRAGMENT";		// 页面刷新
	
	// 应用版本数据操作
	public static final String OP_APK_REFRESH_LIST = "OP_APK_REFRESH_LIST";
	public static final String OP_INSTALL_APK = "OP_INSTALL_APK";
	
	// 涉灾相关
	public static final String DISASTER_UPLOAD_REFRESHPOSITON = "DISASTER_UPLOAD_REFRESHPOSITON";	// 灾情上报选址
	
	// 隐患上报相关
	public static final String DANGER_UPLOAD_REFRESHPOSITION = "DANGER_UPLOAD_REFRESHPOSITION"; // 隐患上报选址
	public static final String DANGER_MAP_GETSTATION = "DANGER_MAP_GETSTATION";	// 隐患地图上-可检查的测站
	
	// 其他公共相关
	public static final String MSG = "MSG";
	public static final String LOGIN_SELECT_AREACODE = "LOGIN_SELECT_AREACODE";
	public static final String UPLOAD_ID = "UPLOAD_ID";
	
	public static final String MAIN_MENU_REFRESH = "MAIN_MENU_REFRESH";
	public static final String MAIN_MENU_REFRESH_SUCCESS = "MAIN_MENU_REFRESH_SUCCESS";
	public static final String MAIN_MENU_REFRESH_FAILED = "MAIN_MENU_REFRESH_FAILED";
	
	/*****************************************************************************/
	/************************以下属于消息推送绑定****************************************/
	/*****************************************************************************/
	public static final String OP_PUSH_BIND_FAIL = "OP_PUSH_BIND_FAIL";
	public static final String OP_PUSH_BIND_SUC = "OP_PUSH_BIND_SUC";
	/*****************************************************************************/
	/************************以下属于遥控拍照****************************************/
	/*****************************************************************************/
	public static final String OP_CLOSEBOX = "OP_CLOSEBOX";
	public static final String OP_GETPIC = "OP_GETPIC";
	public static final String OP_SHOWPIC_COUNT = "OP_SHOWPIC_COUNT";
	public static final String OP_WXYT_GETPIC = "OP_WXYT_GETPIC";
	/*****************************************************************************/
	/************************以下属于指导上报****************************************/
	/*****************************************************************************/
	// 属性定义
	public static final String RESULT = "RESULT";								// 操作结果
	public static final String PROGRESS = "PROGRESS";							// 操作进度
	public static final String URL = "URL";										// 图片地址
	public static final String SK_ID = "SK_ID";									// 测站唯一编码
	public static final String PATROL_RECORD_ID = "PATROL_RECORD_ID";			// 巡检记录ID
	public static final String OP_ZQSB_OK = "OP_ZQSB_OK";								// 现地指导设备监测值上报ID
	public static final String OP_ZQSB_REFRESH_LIST = "OP_ZQSB_REFRESH_LIST";			// 现地指导刷新列表
	public static final String OP_ZQSB_STARTUPLOAD = "OP_ZQSB_STARTUPLOAD";				// 现地指导上报
	public static final String OP_ZQSB_UPLOAD_LAGLNG = "OP_ZQSB_UPLOAD_LAGLNG";			// 现地指导上报经度纬度
	
	public static final String OP_ZQSB_END_RESULT = "OP_ZQSB_END_RESULT";				// 现地指导后上报结果
	public static final String OP_ZQSB_PROGRESS = "OP_ZQSB_PROGRESS";					// 现地指导进度
	
	public static final String OP_ZQSB_MEDIA_ERROR = "OP_ZSQB_MEDIA_ERROR";			// 现地指导上报视频图片错误提醒
	public static final String OP_ZQSB_MEDIA_ERROR_IMAGE = "IMAGE";					// 图片错误
	public static final String OP_ZQSB_MEDIA_ERROR_BOTH = "BOTH";						// 图片和视频都错误
	public static final String OP_ZQSB_MEDIA_ERROR_VIDEO = "VIDEO";						// 视频错误
	
	public static final String OP_ZQSB_INFO_ERROR = "";									// 信息错误
	
	public static final String OP_ZQSB_UPLOADING_MSG = "OP_ZQSB_UPLOADING_MSG";		// 现地指导正在上报
	
	/**
	 * Set only in the constructor and never changed, so an event's op is fixed once it exists; a
	 * null op is accepted and kept.
	 */
	private String op;
	/**
	 * Raw HashMap: values go in and come out as Object, so a receiver casts what get returns and a
	 * wrong cast fails there with ClassCastException. Putting the same key twice keeps only the
	 * last value.
	 */
	private HashMap params;
	
	public EventData(String op) {
		this.op = op;
		params = new HashMap();
	}
	public String getOp() {
		return op;
	}
	public void put(String key, Object value) {
		params.put(key, value);
	}
	/**
	 * Uses containsKey rather than a null check, so a key stored with null returns null, not the
	 * default: after put("URL", null), get("URL", "x") gives null, while get("SK_ID", "x") on a
	 * fresh event gives "x".
	 */
	public Object get(String key, Object defaultValue) {
		if (params.containsKey(key)) {
			return params.get(key);
		}
		else {
			return defaultValue;
		}
	}
	public Object get(String key) {
		return this.get(key, null);
	}
	
	/************************** 事件总线 *******************************/
	public static void post(EventData data) {
		// EventBus routes by parameter type, so every subscriber method taking EventData receives
		// each posted event whatever its op and must filter on getOp itself; with the default
		// thread mode, handlers run on the posting thread before post returns.
		EventBus.getDefault().post(data);
	}
	
	public static void register(Object o) {
		// EventBus throws if the object has no @Subscribe method or is already registered, so each
		// register needs a matching unregister before registering again; an object left registered
		// stays referenced by the bus.
		EventBus.getDefault().register(o);
	}
	public static void unregister(Object o) {
		EventBus.getDefault().unregister(o);
	}
}
