/*
 * Checks how TQModel.createList folds a JSON array of day and night forecast records into one row
 * per date, run under Robolectric so the application context and resource ids resolve. Each test
 * builds records with the record helper, calls createList and compares each row's merged
 * temperature, weather text, wind, icons and formatted dates.
 */
package com.synero.fjfxt_v2.tqyb;

import static org.junit.Assert.assertEquals;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the forecast records of one city become day rows (TQModel.createList). */
@RunWith(RobolectricTestRunner.class)
public class TQModelTest {

    /**
     * Builds one record for city 350100 at midnight of date; wind is 东风 for a 白天预报 record and 北风
     * otherwise, so the merged row's wind shows which half of the day it came from.
     */
    private static JSONObject record(String date, String interval, String weather, int temp) throws Exception {
        return new JSONObject().put("_id", "350100").put("name", "福州市").put("forecast_time", date + "T00:00:00+08:00")
                .put("time_interval", interval).put("weather_situation", weather).put("temperature", temp)
                .put("wind_dir", interval.equals("白天预报") ? "东风" : "北风").put("wind_power", "3-4级")
                .put("publish_time", "2024-06-01T08:00:00");
    }

    @Test
    public void dayAndNightMergeIntoOneRowWhicheverComesFirst() throws Exception {
        // The first date lists its night record before its day record, the second date the other
        // way round; each must still give one row.
        JSONArray arr = new JSONArray()
                .put(record("2024-06-01", "夜间预报", "多云", 22)).put(record("2024-06-01", "白天预报", "晴", 30))
                .put(record("2024-06-02", "白天预报", "小雨", 27)).put(record("2024-06-02", "夜间预报", "小雨", 21));
        ArrayList<TQModel> rows = TQModel.createList(arr, RuntimeEnvironment.getApplication());

        assertEquals(2, rows.size());
        TQModel first = rows.get(0);
        // The day temperature leads even though the night record came first: 30 then 22.
        assertEquals("30℃~22℃", first.temp);
        assertEquals("晴转多云", first.weather);
        assertEquals("东风", first.wind_dir);
        assertEquals(R.mipmap.tq_0, first.day_weather_pic);
        assertEquals(R.mipmap.tq_1, first.night_weather_pic);
        // forecast_time becomes the date plus its Chinese weekday; 2024-06-01 was a Saturday.
        assertEquals("2024-06-01 星期六", first.forecast_time);
        // The T separator of publish_time turns into a space.
        assertEquals("2024-06-01 08:00:00", first.publish_time);
        // the same weather day and night: one icon, the day's left empty
        TQModel second = rows.get(1);
        // Equal day and night weather gives the single name 小雨, not 小雨转小雨.
        assertEquals("小雨", second.weather);
        assertEquals(R.mipmap.none, second.day_weather_pic);
        assertEquals(R.mipmap.tq_7, second.night_weather_pic);
    }

    @Test
    public void unknownWeatherHasNoIcon() throws Exception {
        JSONArray arr = new JSONArray()
                .put(record("2024-06-01", "白天预报", "冰雹", 30)).put(record("2024-06-01", "夜间预报", "晴", 20));
        TQModel row = TQModel.createList(arr, RuntimeEnvironment.getApplication()).get(0);
        // 冰雹 maps to no icon, while the night's 晴 still maps to tq_0, as in the first test.
        assertEquals(R.mipmap.none, row.day_weather_pic);
        assertEquals(R.mipmap.tq_0, row.night_weather_pic);
    }
}
