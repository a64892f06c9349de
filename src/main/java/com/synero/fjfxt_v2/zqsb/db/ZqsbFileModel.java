package com.synero.fjfxt_v2.zqsb.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 战情上报: one attachment of a report (zqsbid = the report's id).
 */
@Table(name = "zqsb_file", id = "_id")
public class ZqsbFileModel extends Model {

    /** The file name. */
    @Column(name = "title")
    public String title;

    @Column(name = "filepath")
    public String filepath;

    /** "image" or "video". */
    @Column(name = "filetype")
    public String filetype;

    /** The HTML fragment that shows the uploaded file; blank until it is uploaded. */
    @Column(name = "relativePath")
    public String relativePath;

    @Column(name = "zqsbid")
    public int zqsbid;
}
