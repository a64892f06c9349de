/*
 * Plain holder for one report: title, description, time, coordinates, position text, user, station
 * code, project type and grade, plus the two status strings. It has no logic; every value is
 * stored exactly as set, null included.
 */
package com.synero.fjfxt_v2.county.dangerreport.entity;

/**
 * One report on its way to the server. status is "OK" once the text is accepted; mediaStatus is
 * "IMAGE" or "VIDEO" for the media type whose upload failed, or "OK".
 */
public class ReportRecordModel {

    /**
     * title through grade start null, so their getters return null until a setter runs.
     */
    private String title;
    private String describe;
    private String tm;
    /**
     * Longitude and latitude are kept as strings; no parsing or range check happens here.
     */
    private String lgtd;
    private String lttd;
    private String position;
    private String userid;
    private String RSCD;
    private String ennmType;
    private String grade;
    /**
     * xcid starts as "" and has a getter but no setter, so every instance returns "" from getXcid.
     */
    private String xcid = "";
    /**
     * Both statuses start as "", which is neither "OK" nor a media type, so a new record reads as
     * not yet accepted and with no failed media.
     */
    private String status = "";
    private String mediaStatus = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getLgtd() {
        return lgtd;
    }

    public void setLgtd(String lgtd) {
        this.lgtd = lgtd;
    }

    public String getLttd() {
        return lttd;
    }

    public void setLttd(String lttd) {
        this.lttd = lttd;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRSCD() {
        return RSCD;
    }

    public void setRSCD(String RSCD) {
        this.RSCD = RSCD;
    }

    public String getEnnmType() {
        return ennmType;
    }

    public void setEnnmType(String ennmType) {
        this.ennmType = ennmType;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getXcid() {
        return xcid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(String mediaStatus) {
        this.mediaStatus = mediaStatus;
    }
}
