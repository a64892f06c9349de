/*
 * Parses point lists stored as text, one "longitude,latitude" pair per line, into LatLng objects,
 * reading either from the app's assets or from a file-system path. Both readers stop at the first
 * error and return the points parsed so far, so callers always receive a list, possibly empty.
 */
package com.synero.fjfxt_v2.drawmapline;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.LogUtils;

public class ReadPoint {
    private String TAG = getClass().getSimpleName();

    //从assets中读取文件数据，直接封装好了返回lang
    public List<LatLng> getFromAssets(Context mContext, String filepath) {

        List<LatLng> mlatlng = new ArrayList<LatLng>();
        InputStreamReader inputReader = null;


        try {
            // A null or missing path makes open throw, which is caught and gives an empty list.
            // The reader uses the platform default charset.
            inputReader = new InputStreamReader(mContext.getResources().getAssets().open(filepath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                String[] pointstring = line.split(",");
                // Index 1 is passed as latitude and index 0 as longitude, so the line "119.3,26.1"
                // becomes LatLng(26.1, 119.3). A line with fewer than two fields or a non-number
                // throws and ends the loop.
                LatLng latlng = new LatLng(Double.valueOf(pointstring[1]), Double.valueOf(pointstring[0]));
                mlatlng.add(latlng);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Closing the InputStreamReader also closes the asset stream beneath it.
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mlatlng;


    }


    //从文件中读取点，读取出错时输出耗时
    public ArrayList<LatLng> getFromFile(Context context, String path) {
        long startTime = System.currentTimeMillis();
        ArrayList<LatLng> mlatlng = new ArrayList<LatLng>();

        FileInputStream inputStream = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        boolean failed = false;

        try {
            // path is a file-system path, not an asset name; context is not used.
            inputStream = new FileInputStream(new File(path));
            inputReader = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                String[] pointstring = line.split(",");
                LatLng latlng = new LatLng(Double.valueOf(pointstring[1]), Double.valueOf(pointstring[0]));
                mlatlng.add(latlng);

            }

        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader already closes the reader and stream under it, so the
                // later close calls have no further effect. If one close throws, the rest are
                // skipped.
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Elapsed time is logged only when reading failed.
        if (failed) {
            long endTime = System.currentTimeMillis();
            LogUtils.e(TAG, "----读取解析耗时：" + (endTime - startTime));
        }
        return mlatlng;

    }
}
