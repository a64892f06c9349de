package com.synero.fjfxt_v2.zqsb.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 战情上报: one report kept on the device until its text and files are uploaded (state "ok").
 */
@Table(name = "zqsb", id = "_id")
public class ZqsbModel extends Model {

    @Column(name = "title")
    public String title;

    @Column(name = "content")
    public String content;

    /** yyyy-MM-dd HH:mm:ss */
    @Column(name = "time")
    public String time;

    @Column(name = "userid")
    public String userid;

    /** null until uploaded, then "ok". */
    @Column(name = "state")
    public String state;
}
