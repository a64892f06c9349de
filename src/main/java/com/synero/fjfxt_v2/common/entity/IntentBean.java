/*
 * Carries a station query (time range, station id, name, address and type) between screens as a
 * Parcelable. writeToParcel and the Parcel constructor move the six strings in one fixed order.
 * CREATOR lets Android rebuild the object from that stream.
 */
package com.synero.fjfxt_v2.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Station query passed to the detail screens under "PARCEL_VALUE" in the "VALUE" bundle.
 * Every field defaults to "".
 */
public class IntentBean implements Parcelable {
    private String startTime = "";
    private String endTime = "";
    private String stationID = "";
    private String stationName = "";
    private String stationAddress = "";
    private String type = "";

    /**
     * Parcelable requires this static field; Android looks it up by name to rebuild instances when
     * the Intent or Bundle is read.
     */
    public static final Creator<IntentBean> CREATOR = new Creator<IntentBean>() {
        @Override
        public IntentBean createFromParcel(Parcel in) {
            return new IntentBean(in);
        }

        @Override
        public IntentBean[] newArray(int size) {
            return new IntentBean[size];
        }
    };

    public IntentBean() {
    }

    /**
     * Reads the strings back in the write order; a field that was written as null comes back null
     * rather than "".
     */
    protected IntentBean(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
        stationID = in.readString();
        stationName = in.readString();
        stationAddress = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 IntentBean(Parcel) 一致
        dest.writeString(startTime);
        // Each writeString here pairs with the readString at the same position in the constructor;
        // a new field must be added at matching spots in both.
        dest.writeString(endTime);
        dest.writeString(stationID);
        dest.writeString(stationName);
        dest.writeString(stationAddress);
        dest.writeString(type);
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Setters accept null, after which the getters return null rather than the "" default.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
