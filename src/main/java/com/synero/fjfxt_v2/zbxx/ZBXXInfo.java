/*
 * Holds one duty response as Gson fills it from JSON: a schema object whose fields give each
 * column's type name, a keys list, and a list of data rows with one duty record each. The activity
 * takes a null schema as a failed response and otherwise reads the data rows, using each row's
 * time to label the day columns. Field names match the JSON keys because Gson maps by field name,
 * so renaming a field stops that key from being read, with no error raised.
 */
package com.synero.fjfxt_v2.zbxx;

import java.util.List;

public class ZBXXInfo {

    /**
     * schema : {"_id":"String","time":"DateTime","leader_name":"String","driver_name":"String","day_duty_first":"String","day_duty_second":"String","day_duty_third":"String","night_duty_first":"String","night_duty_second":"String","night_duty_third":"String","leader_id":"String","driver_id":"String","day_duty_first_id":"String","day_duty_second_id":"String","day_duty_third_id":"String","night_duty_first_id":"String","night_duty_second_id":"String","night_duty_third_id":"String"}
     * keys : []
     */

    private SchemaBean schema;
    /**
     * Parsed but not read by the activity; with no element type given, Gson fills it with generic
     * values such as strings, doubles or maps.
     */
    private List<?> keys;
    /**
     * Day rows of the requested week in server order; null if the response has no data key.
     */
    private List<DataBean> data;

    /**
     * Null when the JSON has no schema object; onPostExecute uses that to drop the response before
     * reading the data.
     */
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
     * The activity copies each row's time into seven header slots and passes this same list to
     * ChangeD.dataChange for the grid.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Describes the columns rather than holding values: each field carries a type name such as
     * String or DateTime as text, so every field here is a String, even where the matching
     * DataBean field is an int or Object. Its fields pair one for one with those of DataBean.
     */
    public static class SchemaBean {
        /**
         * _id : String
         * time : DateTime
         * leader_name : String
         * driver_name : String
         * day_duty_first : String
         * day_duty_second : String
         * day_duty_third : String
         * night_duty_first : String
         * night_duty_second : String
         * night_duty_third : String
         * leader_id : String
         * driver_id : String
         * day_duty_first_id : String
         * day_duty_second_id : String
         * day_duty_third_id : String
         * night_duty_first_id : String
         * night_duty_second_id : String
         * night_duty_third_id : String
         */

        private String _id;
        /**
         * Type name of the time column, given as DateTime, while DataBean.time holds the value
         * itself as a string.
         */
        private String time;
        private String leader_name;
        private String driver_name;
        private String day_duty_first;
        private String day_duty_second;
        private String day_duty_third;
        private String night_duty_first;
        private String night_duty_second;
        private String night_duty_third;
        /**
         * The id columns pair with the name columns above: the leader, the driver, and three day
         * and three night duty slots each have a name and an id.
         */
        private String leader_id;
        private String driver_id;
        private String day_duty_first_id;
        private String day_duty_second_id;
        private String day_duty_third_id;
        private String night_duty_first_id;
        private String night_duty_second_id;
        private String night_duty_third_id;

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
     * One duty record for a single time in the week, with a name and an id for the leader, the
     * driver, and up to three day and three night duty slots. Keys missing from the JSON leave
     * String and Object fields null and int fields 0.
     */
    public static class DataBean {

        /**
         * Declared int, so the JSON value must be a whole number for Gson to read it; any other
         * value makes fromJson throw.
         */
        private int _id;
        /**
         * Timestamp with a T between date and time; dealData replaces the T and keeps only the day
         * of month.
         */
        private String time;
        private String leader_name;
        private String driver_name;
        private String day_duty_first;
        private String day_duty_second;
        /**
         * Typed Object, as are night_duty_third and the two third-slot id fields, so Gson stores
         * whatever JSON value arrives: null, a String, a Double for a number, or a map or list.
         * Callers must check the type before using it.
         */
        private Object day_duty_third;
        private String night_duty_first;
        private String night_duty_second;
        private Object night_duty_third;
        /**
         * leader_id and driver_id are ints here while the duty slot ids are strings, so ids are
         * read differently by role.
         */
        private int leader_id;
        private int driver_id;
        /**
         * First and second slot ids are kept as strings, matching the String type names in
         * SchemaBean.
         */
        private String day_duty_first_id;
        private String day_duty_second_id;
        private Object day_duty_third_id;
        private String night_duty_first_id;
        private String night_duty_second_id;
        private Object night_duty_third_id;

        /**
         * Returns 0 when the row had no _id key, since an absent int field keeps its default.
         */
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
         * Returns the raw parsed value; a JSON number arrives as a Double, so toString on it shows
         * a decimal point, for example 5 becomes 5.0.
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

        /**
         * Returns 0 when the key is absent, which can't be told apart from a real id of 0.
         */
        public int getLeader_id() {
            return leader_id;
        }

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
         * Same rule as day_duty_third: null when the key is absent or JSON null, otherwise the raw
         * parsed value.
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
