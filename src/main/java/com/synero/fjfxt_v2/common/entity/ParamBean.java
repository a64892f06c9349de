/*
 * Holds a set of string query parameters and a loaded flag in a plain bean. Its getters and
 * setters store and return values exactly as given, with no validation or defaults, so each string
 * is null and the flag is false until set. Because it is Serializable, an instance can be put into
 * an Intent extra or Bundle and rebuilt on the other side with all its fields.
 */
package com.synero.fjfxt_v2.common.entity;

import java.io.Serializable;

public class ParamBean implements Serializable {
    /**
     * The id is fixed, so instances serialized before fields are added still deserialize, and the
     * new fields are left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    private String mCode;
    private String mFilterType;
    private String mAtcunit;
    private String mFilter;
    private String mStationRange;
    /**
     * The two prefix strings are stored separately from mStationRange, and nothing here combines
     * or checks them against it.
     */
    private String mStationRangePrifixAll;
    private String mStationRangePrifixProvince;
    private String mShowArea;
    /**
     * Start and end times are plain strings; this bean checks neither their format nor that start
     * comes before end.
     */
    private String mStartTime;
    private String mEndTime;
    private String mSelectStatistics;
    /**
     * The flag follows JavaBean boolean naming, so it is read with isLoad() and written with
     * setLoad().
     */
    private boolean isLoad;

    public String getSelectStatistics() {
        return mSelectStatistics;
    }

    public void setSelectStatistics(String selectStatistics) {
        mSelectStatistics = selectStatistics;
    }

    public String getShowArea() {
        return mShowArea;
    }

    public void setShowArea(String showArea) {
        mShowArea = showArea;
    }

    public String getStationRange() {
        return mStationRange;
    }

    public void setStationRange(String stationRange) {
        mStationRange = stationRange;
    }

    public String getFilter() {
        return mFilter;
    }

    public void setFilter(String filter) {
        mFilter = filter;
    }

    public String getAtcunit() {
        return mAtcunit;
    }

    public void setAtcunit(String atcunit) {
        mAtcunit = atcunit;
    }

    public String getFilterType() {
        return mFilterType;
    }

    public void setFilterType(String filterType) {
        mFilterType = filterType;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    public String getStationRangePrifixProvince() {
        return mStationRangePrifixProvince;
    }

    public void setStationRangePrifixProvince(String stationRangePrifixProvince) {
        mStationRangePrifixProvince = stationRangePrifixProvince;
    }

    public String getStationRangePrifixAll() {
        return mStationRangePrifixAll;
    }

    public void setStationRangePrifixAll(String stationRangePrifixAll) {
        mStationRangePrifixAll = stationRangePrifixAll;
    }
}
