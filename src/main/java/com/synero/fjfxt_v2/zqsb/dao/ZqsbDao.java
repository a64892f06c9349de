/*
 * Stores and queries report records and their attached file records through ActiveAndroid. A file
 * row points to its report through zqsbid: addZqsbFile sets that field before saving, and
 * getFileList and updateFileInfo filter on it. A report's state changes only in updateState, which
 * writes 'ok' with raw SQL, and getZqsbList returns reports newest first by time.
 */
package com.synero.fjfxt_v2.zqsb.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 战情上报的数据操作类
 */

public class ZqsbDao {

    public void addZqsb(ZqsbModel model){
        model.save();
    }
    public void updateState(int zqsbId){
        // The table name zqsb and the column names are written out here, not taken from ZqsbModel,
        // so they must match that model's table mapping.
        SQLiteUtils.execSql("update zqsb set state='ok' where _id=?", new Object[]{zqsbId});
    }
    public void deleteZqsb(int modelId){
        new Delete().from(ZqsbModel.class).where("_id=?",modelId).execute();
    }

    public ZqsbModel getZqsbOne(int modelId){
        return new Select().from(ZqsbModel.class).where("_id=?",modelId).executeSingle();
    }
    public List<ZqsbModel> getZqsbList(){
        return new Select().from(ZqsbModel.class)
                .orderBy("time desc")
                .execute();
    }

    //添加文件列表
    public void addZqsbFile(ArrayList<ZqsbFileModel> filelist, int id){
        // All saves share one transaction, and setTransactionSuccessful must come before
        // endTransaction for the inserts to be kept.
        ActiveAndroid.beginTransaction();
        for (ZqsbFileModel model : filelist){
            model.zqsbid = id;
            model.save();
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }
    public void updateFileInfo(ZqsbModel model,ZqsbFileModel file){
        // Matching on both ids updates the row only if the file belongs to this report.
        new Update(ZqsbFileModel.class)
                .set("relativePath=?",file.relativePath)
                .where("_id=? and zqsbid = ?",file.getId(),model.getId())
                .execute();
    }

    public List<ZqsbFileModel> getFileList(int zqsbid){
       return new Select().from(ZqsbFileModel.class).where("zqsbid=?", zqsbid).execute();
    }
}
