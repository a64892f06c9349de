/*
 * Holds one download's URL, byte counts and state; getPercent returns down/total as a fraction, or
 * 0 when total is 0.
 */
package com.synero.fjfxt_v2.video.modal;

public class DownloadFileInfo {
    public String url;
    public long total;
    public long down;
    public String state;
    public DownloadFileInfo(String url) {
        this.url = url;
    }

    public double getPercent() {
        if (total == 0) {
            return 0;
        }
        return down * 1.0 / total;
    }
}
