/*
 * Fields named in upper case mirror the keys of the update service's RESULT object.
 */
package com.synero.fjfxt_v2.updateapp.model;

/**
 * 版本检查结果（更新服务 RESULT）；hasNew 由 CheckNewVersion 按本机版本号算出。
 */
public class VersionModel {
    public boolean hasNew;
    public int VERSIONCODE;
    public String VERSIONNAME;
    public String MSG;
    public String UPDATEURL;
}
