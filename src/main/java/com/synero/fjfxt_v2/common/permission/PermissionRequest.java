/*
 * Wraps AndPermission so callers can check and request runtime permissions through one object that
 * holds a context and a result listener. Each helper passes a fixed request code and permission
 * set to requestPermission. That method returns true when hasPermission reports the set already
 * held. Otherwise it starts an asynchronous request whose outcome reaches the listener, and
 * returns false.
 */
package com.synero.fjfxt_v2.common.permission;

import android.Manifest;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

public class PermissionRequest {
    Context context;
    PermissionListener listener;

    public PermissionRequest(Context context, PermissionListener permissionListener) {
        this.context = context;
        this.listener = permissionListener;
    }

    /**
     * A false result does not mean access was refused. It means a request was started, and its
     * answer will arrive later through the listener, tagged with the given code.
     */
    public boolean requestPermission(int code, String... permissions) {
        boolean result = false;
        if (hasPermission(permissions)) {
            result = true;
        } else {
            AndPermission.with(context).requestCode(code).permission(permissions).callback(listener).start();
            result = false;
        }
        return result;
    }

    public boolean hasPermission(String... permissions) {
        return AndPermission.hasPermission(context, permissions);
    }

    /**
     * Each helper uses its own code from 100 to 107, so the listener can tell which request a
     * callback answers.
     */
    public boolean requestStorgePermission() {
        return requestPermission(100, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean requestSendSMSPermission() {
        return requestPermission(101, Manifest.permission.SEND_SMS);
    }

    public boolean requestCallPhonePermission() {
        return requestPermission(102, Manifest.permission.CALL_PHONE);
    }


    /**
     * Asks for SEND_SMS and CALL_PHONE together under code 103, the same permissions that codes
     * 101 and 102 request one at a time.
     */
    public boolean requestContactPermission() {
        return requestPermission(103, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
    }

    public boolean requestFileSystemPermission() {
        return requestPermission(104, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
    }

    public boolean requestCameraPermission() {
        return requestPermission(105, Manifest.permission.CAMERA);
    }

    public boolean requestAudioPermission() {
        return requestPermission(106, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Coarse and fine location are requested as one set, so true here needs both to be held.
     */
    public boolean requestLocationPermission() {
        return requestPermission(107, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

}
