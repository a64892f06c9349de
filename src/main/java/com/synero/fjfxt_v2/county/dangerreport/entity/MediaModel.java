package com.synero.fjfxt_v2.county.dangerreport.entity;

/**
 * One attachment of a report: its file, thumbnail and type ("image", "video", or the grid's
 * "ADD"/"DELETE" tiles). Equality stays identity: a tile is removed as that very object.
 */
public class MediaModel {

    private String fileName;
    private String filePath;
    private String thumbPath;
    private String fileType = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
