/*
 * Turns one city's forecast records, given as a JSON array, into one display model per forecast
 * date. createList first calls parseData, which uses getAllForecastTime to list the dates and
 * keeps two records for each date: the one with the highest temperature and the one with the
 * lowest. createList then decides which of the pair is day and which is night from their
 * time_interval, and builds the temperature range, weather text and icons. It formats the date
 * with getDay, and getWeatherPic maps a weather phrase to an icon resource. All methods are static
 * and keep no state between calls.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that a list of these models can be stored in a fragment's argument Bundle.
 */
public class TQModel implements Serializable {
  /** 城市名称 */
  public String city;
  /**
   * _id: '350100'，//id是areacode weather_situation: '暴雨', temperature: 17, forecast_time:
   * '2015-01-01T00:00:00+08:00', time_interval: '白天预报', publish_time: '2015-01-01T09:00:00+08:00',
   * wind_dir: '北风', wind_power: '3-4级',
   */
  /** 天气 id */
  public String _id;
  /** 天气现象 多云 */
  public String weather;
  /**
   * 温度范围
   */
  public String temp;
  /** 白天天气图片 */
  public int day_weather_pic;
  /** 夜间天气图片 */
  public int night_weather_pic;
  /** 发布时间 */
  public String publish_time;
  /** 预报日期及星期几 */
  public String forecast_time;
  /** 风力方向 */
  public String wind_dir;
  /** 风力等级 */
  public String wind_power;

  /**
   * 接收服务器返回的json
   * 
   * @param arr
   * @param mContext
   * @return 每个预报日期对应的天气列表
   */
  public static ArrayList<TQModel> createList(JSONArray arr, Context mContext) {

    // rstJobj maps each forecast_time to a two-element array: index 0 holds the
    // highest-temperature record and index 1 the lowest.
    JSONObject rstJobj = parseData(arr);
    List<String> times = TQModel.getAllForecastTime(arr);
    int size = times.size();
    ArrayList<TQModel> mModelList = new ArrayList<TQModel>();

    for (int i = 0; i < size; i++) {
      JSONArray array = rstJobj.optJSONArray(times.get(i));
      JSONObject dayObj = new JSONObject(), nightObj = new JSONObject();
      JSONObject curObj = array.optJSONObject(0);
      String time_interval = curObj.optString("time_interval");
      // The pair from parseData is ordered by temperature, so the day or night role is read from
      // time_interval. When it matches neither string, dayObj and nightObj stay empty objects and
      // the model is built from empty strings and zero temperatures.
      if (time_interval.equals(mContext.getResources().getString(R.string.tqyb_time_situation_day))) {
        dayObj = curObj;
        nightObj = array.optJSONObject(1);
      }
      else if (time_interval.equals(mContext.getResources().getString(R.string.tqyb_time_situation_night))) {
        dayObj = array.optJSONObject(1);
        nightObj = curObj;
      }
      String daySituation = dayObj.optString("weather_situation", ""), nightSituation = "";
      if (nightObj != null) {
        nightSituation = nightObj.optString("weather_situation", "");
      }
      TQModel model = new TQModel();
      if (nightObj != null) {
        // The day temperature comes first, e.g. day 17 and night 9 give "17℃~9℃".
        model.temp =
            String.format("%s℃~%s℃", dayObj.optInt("temperature", 0), nightObj.optInt("temperature", 0));
      }
      else {
        model.temp = String.format("%s℃", dayObj.optInt("temperature", 0));
      }
      model._id = dayObj.optString("_id", "");
      model.wind_dir = dayObj.optString("wind_dir", "");
      model.wind_power = dayObj.optString("wind_power", "");
      // Different phrases are joined with 转 and each gets its own icon, e.g. 暴雨 by day and 多云 at
      // night give 暴雨转多云. When both phrases are equal, only the night icon is set and the day icon
      // is none.
      if (!daySituation.equals(nightSituation)) {
        model.weather = daySituation + "转" + nightSituation;
        model.day_weather_pic = TQModel.getWeatherPic(daySituation);
        model.night_weather_pic = TQModel.getWeatherPic(nightSituation);
      }
      else {
        model.weather = daySituation;
        model.day_weather_pic = R.mipmap.none;
        model.night_weather_pic = TQModel.getWeatherPic(daySituation);
      }
      model.publish_time = DateConfig.repalceTime(dayObj.optString("publish_time", ""));
      model.city = dayObj.optString("name", "");
      // getDay appends the weekday, giving a value like "yyyy-MM-dd 星期一".
      model.forecast_time =
          TQModel.getDay(DateConfig.repalceTime(dayObj.optString("forecast_time", "")));
      mModelList.add(model);
    }
    return mModelList;
  }

  /**
   * <br>
   * 功能简述: 得到所有forecast_time,按出现顺序排列
   * 
   * @param arr
   * @return
   */
  private static List<String> getAllForecastTime(JSONArray arr) {
    int len = JsonUtil.getLength(arr);
    String old = "";
    List<String> times = new ArrayList<String>();
    // A time is added only when it differs from the previous record's time, so consecutive repeats
    // collapse while a later repeat is listed again: times A,A,B,A give [A,B,A].
    for (int i = 0; i < len; i++) {
      JSONObject obj = arr.optJSONObject(i);
      String key = obj.optString("forecast_time");
      if (!key.equals(old)) {
        times.add(key);
        old = key;
      }
    }
    return times;
  }

  /**
   * 根据forecast_time重新整理数据结构，每个预报时间保存最高温和最低温两条数据
   * 
   * @param arr
   * @return
   */
  private static JSONObject parseData(JSONArray arr) {
    int len = JsonUtil.getLength(arr);
    // 得到所有的预报时间
    List<String> times = TQModel.getAllForecastTime(arr);
    int clen = times.size();

    JSONObject rstJobj = new JSONObject();
    JSONObject obj;
    for (int i = 0; i < clen; i++) {
      String time = times.get(i);
      JSONArray array = new JSONArray(), array_tem = new JSONArray();
      JSONObject array_hightest = new JSONObject(), array_lowest = new JSONObject();

      // 得到相同预报时间的所有数据(按顺序的)
      for (int temi = 0; temi < len; temi++) {
        obj = arr.optJSONObject(temi);
        String cid = obj.optString("forecast_time");
        if (cid.equals(time)) {
          array.put(obj);
        }
      }
      // 对每个预报时间进行筛选
      int childlen = array.length();
      // With these starting values, a temperature must be above 0 to become the highest and below
      // 100 to become the lowest; if no record qualifies, that slot keeps an empty object. A date
      // with a single record of 17 puts that same record in both slots.
      int MaxTemp = 0;// 最大温度
      int MiniTemp = 100;// 最小温度
      for (int j = 0; j < childlen; j++) {
        obj = array.optJSONObject(j);
        int temp = obj.optInt("temperature");
        if (temp > MaxTemp) {
          MaxTemp = temp;
          array_hightest = obj;
        }
        if (temp < MiniTemp) {
          MiniTemp = temp;
          array_lowest = obj;
        }
      }
      array_tem.put(array_hightest);
      array_tem.put(array_lowest);
      try {
        // A date that getAllForecastTime lists twice writes the same key twice, and the second put
        // replaces the first.
        rstJobj.put(time, array_tem);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return rstJobj;
  }

  private static String getDay(String str) {
    Date date = TimeUtils.string2Date(str);
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is why weekNames keeps an empty
    // entry at index 0.
    int w = c.get(Calendar.DAY_OF_WEEK);
    return TimeUtils.date2String(date, "yyyy-MM-dd") + " " + getWeek(w);
  }

  private static String getWeek(int w) {
    String[] weekNames = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    return weekNames[w];
  }

  private static int getWeatherPic(String s) {
    String[] str =
        {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪",
            "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小雨-中雨", "中雨-大雨", "大雨-暴雨", "暴雨-大暴雨", "大暴雨-特大暴雨", "小雪-中雪", "中雪-大雪", "大雪-暴雪",
            "浮尘", "扬尘", "强沙尘暴", "霾",};
    int[] mipmap = {R.mipmap.tq_0, R.mipmap.tq_1, R.mipmap.tq_2, R.mipmap.tq_3, R.mipmap.tq_4,
        R.mipmap.tq_5, R.mipmap.tq_6, R.mipmap.tq_7, R.mipmap.tq_8, R.mipmap.tq_9, R.mipmap.tq_10,
        R.mipmap.tq_11, R.mipmap.tq_12, R.mipmap.tq_13, R.mipmap.tq_14, R.mipmap.tq_15,
        R.mipmap.tq_16, R.mipmap.tq_17, R.mipmap.tq_18, R.mipmap.tq_19, R.mipmap.tq_20,
        R.mipmap.tq_8, R.mipmap.tq_9, R.mipmap.tq_10, R.mipmap.tq_11, R.mipmap.tq_12,
        R.mipmap.tq_15, R.mipmap.tq_16, R.mipmap.tq_17, R.mipmap.tq_29, R.mipmap.tq_30,
        R.mipmap.tq_31, R.mipmap.tq_53};
    // str and mipmap are parallel arrays, so they must keep the same length and order. Lookup is
    // an exact string match, and unknown phrases get the none icon. Each range entry reuses the
    // icon of its second term, e.g. 小雨-中雨 gets tq_8 like 中雨.
    int index = ArrayUtils.indexOf(str, s);
    return index == -1 ? R.mipmap.none : mipmap[index];
  }


}
