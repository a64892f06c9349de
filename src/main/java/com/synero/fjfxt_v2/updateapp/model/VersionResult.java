/*
 * Top-level update service reply; RESULT holds the version fields.
 */
package com.synero.fjfxt_v2.updateapp.model;

/**
 * 更新服务的应答：{"STATU":"success","RESULT":{VERSIONCODE,VERSIONNAME,MSG,UPDATEURL}}。
 */
public class VersionResult {
    public String STATU;
    public VersionModel RESULT;
}
