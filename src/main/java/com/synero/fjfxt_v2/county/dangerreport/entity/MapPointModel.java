/*
 * Mutable bean of six string properties (RSCD, lgtd, lttd, EnnmType, locationType and location),
 * each with a plain getter and setter. Nothing is validated or converted, so numeric values stay
 * strings and any field is null until it is set.
 */
package com.synero.fjfxt_v2.county.dangerreport.entity;

public class MapPointModel {

    private String RSCD;
    private String lgtd;
    private String lttd;
    private String EnnmType;
    private String locationType;
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRSCD() {
        return RSCD;
    }

    public void setRSCD(String RSCD) {
        this.RSCD = RSCD;
    }

    public String getEnnmType() {
        return EnnmType;
    }

    public void setEnnmType(String ennmType) {
        EnnmType = ennmType;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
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

}
