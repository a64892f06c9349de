/*
 * Turns one typhoon track point in JSON into display fields (position, intensity, motion,
 * wind-circle radii) and builds map popup text, HTML detail text and a marker icon from them. The
 * raw JSON is kept so that createForecastPoint can later read that point's "forecast" array. A
 * TFForecast builds its points through the short constructor and then overwrites their type, name,
 * number and lasttime. After that, forecasttype holds the forecast set ID, and showPopString and
 * getBitmap pick their branches by it. lasttime is set only for forecast points.
 */
package com.synero.fjfxt_v2.tflj;

import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.util.ArrayList;
import java.util.Date;

import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TFItem {
	public static String TYPE_Lishi = "历史";
	public static String TYPE_CURRENT = "当前";

	public static String TYPE_Hongkong = "中国香港";

	public static String TYPE_Taiwan = "中国台湾";

	public static String TYPE_Hanguo = "韩国";

	public static String TYPE_China = "中国";

	public static String TYPE_Japan = "日本";

	public static String TYPE_American = "美国";
	/**
	 * Raw coordinates; a missing key becomes 0, and the longitude is passed through checkLng.
	 */
	private double latitude, longitude;
	public String name, tfbh;
	/**
	 * The source JSON of this point, kept for createForecastPoint.
	 */
	private JSONObject mPoint;
	public WindScope radius7, radius10, radius12;//7级风圈，10级风圈，12级风圈
	public String power, speed, pressure, radius7str, radius10str;
	public String move_dir, move_speed, strong;
	/**
	 * Either TYPE_Lishi, TYPE_CURRENT, or the "sets" value copied in by TFForecast; that value
	 * selects the forecast branch in showPopString.
	 */
	public String time, forecasttype = TYPE_Lishi;
	public ArrayList<TFForecast> forecasts;
	/**
	 * Display strings, two decimals plus a hemisphere suffix, e.g. 20.5 becomes "20.50°N".
	 */
	public String lon, lat;

	public TFItem(JSONObject item, String name) {
		this(item, name, "", false);
	}

	/**
	 * @param item
	 * @param name
	 *            台风名称
	 * @param tfbh
	 *            台风编号
	 * @param isCurrent
	 *            当前台风为true，历史为false
	 */
	public TFItem(JSONObject item, String name, String tfbh, boolean isCurrent) {

		mPoint = item;
		latitude = item.optDouble("latitude", 0);
		longitude = item.optDouble("longitude", 0);
		longitude = checkLng(longitude);
		this.name = name;
		this.tfbh = tfbh;
		//台风等级
		power = NumberUtil.format(item.optString("power", ""), "#0");
		speed = item.optString("speed", "");
		pressure = item.optString("pressure", "");
		radius7str = item.optString("radius7", "");
		radius10str = item.optString("radius10", "");
		time = DateConfig.repalceTime(item.optString("time", ""));

		move_dir = item.optString("move_dir", "");
		move_speed = item.optString("move_speed", "");
		strong = item.optString("strong", "");
		radius7 = new WindScope(item.optJSONObject("radius7_quad"));
		radius10 = new WindScope(item.optJSONObject("radius10_quad"));
		radius12 = new WindScope(item.optJSONObject("radius12_quad"));
		lat = NumberUtil.format(latitude, "#0.00") + "°N";
		lon = NumberUtil.format(longitude, "#0.00") + "°E";
		// The default is historic; only an explicit isCurrent marks the point as current.
		forecasttype = TYPE_Lishi;

		if (isCurrent) {
			forecasttype = TYPE_CURRENT;
		}

	}

	public TFForecast createForecastPoint(int datai) {
		JSONArray forecastDatas = mPoint.optJSONArray("forecast");
		// The parent's time becomes the forecast's start time, and from it each forecast point's
		// hour offset is computed.
		return new TFForecast(forecastDatas.optJSONObject(datai), name, tfbh, time);
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public String showPopString() {
		String pressures = StringUtils.isEmpty(pressure) ? "" : pressure + "百帕";
		String spd = StringUtils.isEmpty(speed) ? "" : speed + "米/秒";
		String s = "";
		String powerstr = StringUtils.isEmpty(power) ? "" : power + "级";
		String strongth = StringUtils.isEmpty(strong) ? "" : strong;
		// Current and historic points give the same six-line text; any other type is treated as a
		// forecast.
		if (this.forecasttype.equals(TYPE_CURRENT)) {
			s = String.format(
					"台风名称：%s \n时间:%s\n强度:%s\n中心风力:%s\n中心风速:%s\n中心气压:%s",
					name, time, strongth, powerstr, spd, pressures);
		}
		else if (this.forecasttype.equals(TYPE_Lishi)) {
			s = String.format(
					"台风名称：%s \n时间:%s\n强度:%s\n中心风力:%s\n中心风速:%s\n中心气压:%s",
					name, time, strongth, powerstr, spd, pressures);
		}
		else {
			String xiaoShi = "";
			// Without both times the hour figure is left blank. Example: time one day after
			// lasttime gives (86 400 000 ms)/1000/60/60 = 24, shown as "24小时预报"; the integer cast
			// drops partial hours.
			if (!StringUtils.isEmpty(time) && !StringUtils.isEmpty(lasttime)) {
				Date ct = TimeUtils.string2Date(time);
				Date lt = TimeUtils.string2Date(lasttime);
				int hour = (int) ((ct.getTime() - lt.getTime()) / 1000 / 60 / 60);
				xiaoShi = hour + "";
			}
			s = String.format("%s %s%s小时预报\n经度:%s 纬度:%s", name, this.forecasttype,
					xiaoShi,
					this.lon, this.lat);
		}
		return s;
	}

	//预测台风的上一个时段
	public String lasttime;

	public String showLjxx() {
		String format = "<font color=\"#0000ff\">%s(%s)</font><br/>"
				+ "时&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;间:%s<br/>"
				+ "强&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;度:%s<br/>"
				+ "中心位置:%s<br/>"
				+ "中心风力:%s<br/>"
				+ "中心风速:%s<br/>"
				+ "中心气压:%s<br/>"
				+ "移动方向:%s<br/>"
				+ "移动速度:%s<br/>"
				+ "风圈半径：<br/>"
				+ "&nbsp;&nbsp;7级  %s<br/>"
				+ "&nbsp;&nbsp;10级  %s";

		String positions = String.format("%s,%s", lon, lat);
		String powerstr = StringUtils.isEmpty(power) ? "" : power + "级";
		String pressures = StringUtils.isEmpty(pressure) ? "" : pressure + "百帕";
		String spd = StringUtils.isEmpty(speed) ? "" : speed + "米/秒";
		String md = StringUtils.isEmpty(move_dir) ? "" : move_dir;
		String mspd = StringUtils.isEmpty(move_speed) ? "" : move_speed + "公里/小时";
		String r7 = StringUtils.isEmpty(radius7str) ? "" : radius7str + "公里";
		String r10 = StringUtils.isEmpty(radius10str) ? "" : radius10str + "公里";
		return String.format(format, name, tfbh, time, strong, positions,
				powerstr, spd, pressures, md, mspd, r7, r10);
	}

	/**
	 * @return 通过台风等级返回对应的图标资源
	 */
	public int getBitmap() {
		int imgId;
		// A current point always gets the typhoon icon, whatever its power.
		if (this.forecasttype.equals(TYPE_CURRENT)) {
			imgId = R.mipmap.tflj_taiphoon;
		}
		else {
			if (StringUtils.isEmpty(power)) {
				return R.mipmap.tflj_white;
			}
			// toInt yields 0 for unparsable text, which falls through to the white icon.
			double powernum = NumberUtils.toInt(power);
			// Power bands, two levels per colour: 6–7 green, 8–9 blue, 10–11 yellow, 12–13 dark
			// yellow, 14–15 cyan, 16 and up red. Below 6 is white; e.g. power "9" gives blue.
			if (powernum >= 6 && powernum <= 7) {
				imgId = R.mipmap.tflj_green;
			}
			else if (powernum >= 8 && powernum <= 9) {
				imgId = R.mipmap.tflj_blue;
			}
			else if (powernum >= 10 && powernum <= 11) {
				imgId = R.mipmap.tflj_yellow;
			}
			else if (powernum >= 12 && powernum <= 13) {
				imgId = R.mipmap.tflj_darkyellow;
			}
			else if (powernum >= 14 && powernum <= 15) {
				imgId = R.mipmap.tflj_cyan;
			}
			else if (powernum >= 16) {
				imgId = R.mipmap.tflj_red;
			}
			else {
				imgId = R.mipmap.tflj_white;
			}
		}
		return imgId;
	}

	/**
	 * 台风风圈
	 * 		"sw": 0, "se": 0, "nw": 0, "ne": 0
	 */
	public class WindScope {
		public int ne, se, sw, nw;

		/**
		 * A missing quadrant object leaves all four radii at 0.
		 */
		public WindScope(JSONObject radiuss) {
			if (radiuss == null) {
				return;
			}
			ne = radiuss.optInt("ne", 0);
			se = radiuss.optInt("se", 0);
			sw = radiuss.optInt("sw", 0);
			nw = radiuss.optInt("nw", 0);
		}
	}

	/**
	 * 台风的预测
	 */
	public class TFForecast {

		public String sets;//	预报集合ID/台风类型
		public TFItem[] points;

		/**
		 * @param item
		 * @param name_tfbh_value
		 *            字段没有从item得到，需要自己传进来
		 * @param tfbh_value
		 *            字段没有从item得到，需要自己传进来
		 * @param tfDateTime
		 *            预报起始时间
		 */
		public TFForecast(JSONObject item, String name_tfbh_value, String tfbh_value,
				String tfDateTime) {
			// The sets value later becomes each point's forecasttype.
			sets = item.optString("sets", "");
			JSONArray datas = item.optJSONArray("points");
			// A missing "points" array yields an empty array rather than a null one.
			int lenth = datas == null ? 0 : datas.length();
			points = new TFItem[lenth];
			JSONObject point;
			for (int datai = 0; datai < lenth; datai++) {
				point = datas.optJSONObject(datai);
				// Built as a historic point with an empty tfbh; the four assignments below then
				// replace those defaults.
				points[datai] = new TFItem(point, "");
				points[datai].forecasttype = this.sets;
				points[datai].name = name_tfbh_value;
				points[datai].tfbh = tfbh_value;
				points[datai].lasttime = tfDateTime;
			}
		}
	}

	// 避开经度正负180度的边界值
	private double checkLng(double lng) {
		// Only exactly ±180 is nudged inward; every other value passes through unchanged.
		if (lng == 180) {
			return 179.999999;
		}
		if (lng == -180) {
			return -179.999999;
		}
		return lng;
	}

}
