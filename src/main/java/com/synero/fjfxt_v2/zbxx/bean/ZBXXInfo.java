/*
 * Holds one response made of three parts. The first is a SchemaBean whose eighteen properties are
 * all typed String. The second is an untyped keys list, and the third is a list of DataBean rows
 * with the same eighteen property names but mixed types. Each class is a plain bean with one field
 * per property and a getter/setter pair that reads or writes it without checks, so whatever code
 * fills it decides what is null. SchemaBean and DataBean are static nested classes, so their
 * instances can be built and passed around without any enclosing ZBXXInfo.
 */
package com.synero.fjfxt_v2.zbxx.bean;

import java.util.List;

public class ZBXXInfo {

    /**
     * Null until setSchema is called. getSchema hands back this same object, so changes made
     * through it are seen by every holder of this ZBXXInfo.
     */
    private SchemaBean schema;
    /**
     * Declared as List<?>, so elements come back as Object and callers must check or cast them.
     * Through this type nothing but null can be added to the list.
     */
    private List<?> keys;
    /**
     * Rows in list order. This is null until set, and callers must tell null apart from an empty
     * list before iterating.
     */
    private List<DataBean> data;

    public SchemaBean getSchema() {
        return schema;
    }

    public void setSchema(SchemaBean schema) {
        this.schema = schema;
    }

    public List<?> getKeys() {
        return keys;
    }

    public void setKeys(List<?> keys) {
        this.keys = keys;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing rows through the
     * result changes this object.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are seen
     * here as well.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Mirrors DataBean name for name but types every property as String, including _id, leader_id
     * and driver_id, which DataBean holds as int. A value read here must be parsed before it goes
     * to one of DataBean's int setters, e.g. "5" must become 5 before set_id(5). DataBean's Object
     * setters take the String as it is.
     */
    public static class SchemaBean {
        /**
         * _id : string
         * time : string
         * leader_name : string
         * driver_name : string
         * day_duty_first : string
         * day_duty_second : string
         * day_duty_third : string
         * night_duty_first : string
         * night_duty_second : string
         * night_duty_third : string
         * leader_id : string
         * driver_id : string
         * day_duty_first_id : string
         * day_duty_second_id : string
         * day_duty_third_id : string
         * night_duty_first_id : string
         * night_duty_second_id : string
         * night_duty_third_id : string
         */

        private String _id;
        private String time;
        private String leader_name;
        private String driver_name;
        private String day_duty_first;
        private String day_duty_second;
        private String day_duty_third;
        private String night_duty_first;
        private String night_duty_second;
        private String night_duty_third;
        private String leader_id;
        private String driver_id;
        private String day_duty_first_id;
        private String day_duty_second_id;
        private String day_duty_third_id;
        private String night_duty_first_id;
        private String night_duty_second_id;
        private String night_duty_third_id;

        /**
         * Accessor names keep the underscore spelling of their fields, e.g. get_id and
         * getLeader_name, instead of plain camel case. Any code that finds properties by accessor
         * name depends on this exact spelling.
         */
        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLeader_name() {
            return leader_name;
        }

        public void setLeader_name(String leader_name) {
            this.leader_name = leader_name;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public void setDriver_name(String driver_name) {
            this.driver_name = driver_name;
        }

        public String getDay_duty_first() {
            return day_duty_first;
        }

        public void setDay_duty_first(String day_duty_first) {
            this.day_duty_first = day_duty_first;
        }

        public String getDay_duty_second() {
            return day_duty_second;
        }

        public void setDay_duty_second(String day_duty_second) {
            this.day_duty_second = day_duty_second;
        }

        public String getDay_duty_third() {
            return day_duty_third;
        }

        public void setDay_duty_third(String day_duty_third) {
            this.day_duty_third = day_duty_third;
        }

        public String getNight_duty_first() {
            return night_duty_first;
        }

        public void setNight_duty_first(String night_duty_first) {
            this.night_duty_first = night_duty_first;
        }

        public String getNight_duty_second() {
            return night_duty_second;
        }

        public void setNight_duty_second(String night_duty_second) {
            this.night_duty_second = night_duty_second;
        }

        public String getNight_duty_third() {
            return night_duty_third;
        }

        public void setNight_duty_third(String night_duty_third) {
            this.night_duty_third = night_duty_third;
        }

        public String getLeader_id() {
            return leader_id;
        }

        public void setLeader_id(String leader_id) {
            this.leader_id = leader_id;
        }

        public String getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
        }

        public String getDay_duty_first_id() {
            return day_duty_first_id;
        }

        public void setDay_duty_first_id(String day_duty_first_id) {
            this.day_duty_first_id = day_duty_first_id;
        }

        public String getDay_duty_second_id() {
            return day_duty_second_id;
        }

        public void setDay_duty_second_id(String day_duty_second_id) {
            this.day_duty_second_id = day_duty_second_id;
        }

        public String getDay_duty_third_id() {
            return day_duty_third_id;
        }

        public void setDay_duty_third_id(String day_duty_third_id) {
            this.day_duty_third_id = day_duty_third_id;
        }

        public String getNight_duty_first_id() {
            return night_duty_first_id;
        }

        public void setNight_duty_first_id(String night_duty_first_id) {
            this.night_duty_first_id = night_duty_first_id;
        }

        public String getNight_duty_second_id() {
            return night_duty_second_id;
        }

        public void setNight_duty_second_id(String night_duty_second_id) {
            this.night_duty_second_id = night_duty_second_id;
        }

        public String getNight_duty_third_id() {
            return night_duty_third_id;
        }

        public void setNight_duty_third_id(String night_duty_third_id) {
            this.night_duty_third_id = night_duty_third_id;
        }
    }

    /**
     * Row type held in ZBXXInfo.data. Of its eighteen properties, _id, leader_id and driver_id are
     * int, and the four third-slot fields (day_duty_third, night_duty_third and their _id forms)
     * are Object. The other eleven are String.
     */
    public static class DataBean {

        /**
         * A primitive int defaults to 0, so a row whose _id was never set reads 0 and cannot be
         * told apart from a row whose id really is 0.
         */
        private int _id;
        private String time;
        private String leader_name;
        private String driver_name;
        private String day_duty_first;
        private String day_duty_second;
        /**
         * Typed Object, unlike the first and second day slots, so it may hold null or a value of
         * any type. Check it with instanceof before treating it as a String.
         */
        private Object day_duty_third;
        private String night_duty_first;
        private String night_duty_second;
        private Object night_duty_third;
        /**
         * leader_id and driver_id are int while the duty *_id fields below are String or Object,
         * so comparing a leader id with a duty id needs one side converted first.
         */
        private int leader_id;
        private int driver_id;
        private String day_duty_first_id;
        private String day_duty_second_id;
        private Object day_duty_third_id;
        private String night_duty_first_id;
        private String night_duty_second_id;
        private Object night_duty_third_id;

        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLeader_name() {
            return leader_name;
        }

        public void setLeader_name(String leader_name) {
            this.leader_name = leader_name;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public void setDriver_name(String driver_name) {
            this.driver_name = driver_name;
        }

        public String getDay_duty_first() {
            return day_duty_first;
        }

        public void setDay_duty_first(String day_duty_first) {
            this.day_duty_first = day_duty_first;
        }

        public String getDay_duty_second() {
            return day_duty_second;
        }

        public void setDay_duty_second(String day_duty_second) {
            this.day_duty_second = day_duty_second;
        }

        /**
         * Returns Object. A cast to String throws ClassCastException for any other type, and
         * String.valueOf on a null result gives the text "null", so check the value before showing
         * it.
         */
        public Object getDay_duty_third() {
            return day_duty_third;
        }

        public void setDay_duty_third(Object day_duty_third) {
            this.day_duty_third = day_duty_third;
        }

        public String getNight_duty_first() {
            return night_duty_first;
        }

        public void setNight_duty_first(String night_duty_first) {
            this.night_duty_first = night_duty_first;
        }

        public String getNight_duty_second() {
            return night_duty_second;
        }

        public void setNight_duty_second(String night_duty_second) {
            this.night_duty_second = night_duty_second;
        }

        public Object getNight_duty_third() {
            return night_duty_third;
        }

        public void setNight_duty_third(Object night_duty_third) {
            this.night_duty_third = night_duty_third;
        }

        public int getLeader_id() {
            return leader_id;
        }

        /**
         * Takes an int, so a String id read from SchemaBean.getLeader_id must be parsed first. A
         * non-numeric value fails during that parse, not in this setter.
         */
        public void setLeader_id(int leader_id) {
            this.leader_id = leader_id;
        }

        public int getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(int driver_id) {
            this.driver_id = driver_id;
        }

        public String getDay_duty_first_id() {
            return day_duty_first_id;
        }

        public void setDay_duty_first_id(String day_duty_first_id) {
            this.day_duty_first_id = day_duty_first_id;
        }

        public String getDay_duty_second_id() {
            return day_duty_second_id;
        }

        public void setDay_duty_second_id(String day_duty_second_id) {
            this.day_duty_second_id = day_duty_second_id;
        }

        /**
         * Like the other third-slot accessors, this returns whatever object was set, with no
         * conversion to String or int.
         */
        public Object getDay_duty_third_id() {
            return day_duty_third_id;
        }

        public void setDay_duty_third_id(Object day_duty_third_id) {
            this.day_duty_third_id = day_duty_third_id;
        }

        public String getNight_duty_first_id() {
            return night_duty_first_id;
        }

        public void setNight_duty_first_id(String night_duty_first_id) {
            this.night_duty_first_id = night_duty_first_id;
        }

        public String getNight_duty_second_id() {
            return night_duty_second_id;
        }

        public void setNight_duty_second_id(String night_duty_second_id) {
            this.night_duty_second_id = night_duty_second_id;
        }

        public Object getNight_duty_third_id() {
            return night_duty_third_id;
        }

        public void setNight_duty_third_id(Object night_duty_third_id) {
            this.night_duty_third_id = night_duty_third_id;
        }
    }
}
