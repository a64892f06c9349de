package com.synero.fjfxt_v2.zbxx.bean;

/**
 * One row of the weekly duty table: a row heading, then a name and an id for each day.
 */
public class CBean {
    public String Head; // 栏目头
    public String M;  //星期一
    public String MID; //星期一id
    public String Thus;  //星期二
    public String ThusID; //星期二id
    public String Thir;  //星期三
    public String ThirID; //星期三id
    public String F;  //星期四
    public String FID; //星期四id
    public String Fri;  //星期五
    public String FriID; //星期五id
    public String St;   //星期六
    public String StID; //星期六id
    public String Sun;  //星期天
    public String SunID; //星期天id
}
