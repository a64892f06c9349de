/*
 * Plain holder of the update notification's display fields, filled directly.
 */
package com.synero.fjfxt_v2.updateapp.model;

/**
 * 更新通知的显示内容：图标、标题、点击后打开的 Activity 类名。
 */
public class NotifyModel {
    public int icon;
    public String updateTitle;
    public String action;
}
