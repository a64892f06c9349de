/*
 * Replaces the contents of the contact table with a JSON array and reads it back as a tree.
 * loadNewData deletes every row and, inside one transaction, writes one row per JSON object
 * through insertData. Objects without a usable _id are unit nodes, and each also gets a second row
 * from insertParentData whose D_id is "p" plus the unit id. querySubs then lists the children of
 * one unit using these D_id markers, querySeach finds rows by name, and curToJson turns the
 * current cursor row into a JSONObject of strings.
 */
package com.synero.fjfxt_v2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.synero.fjfxt_v2.push.LogUtils;

import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxlDao {

    public final String TAG = getClass().getSimpleName();
    public final static String NULL_STRING = "null";
    public final static int NULL_ID = -99;
    //根节点的unit_id
    public int rootId = -99;
    //查询的列，为null时返回所有列
    public final static String[] TXL_NEED_COLUNMS = null;


    /**
     * Returns false without opening the database when the array is null or empty. The delete and
     * all inserts share one transaction, so an SQLException rolls everything back and the previous
     * rows remain. The database is closed in every case.
     */
    public boolean loadNewData(Context context, JSONArray array) {
        boolean isSuccess = false;
        if (array != null && array.length() > 0) {
            final long startTime = System.currentTimeMillis();
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                //每次更新将所有表的数据全部删除
                db.execSQL(DBHelper.DB_DELETE_ALL_DATA);
                final long startTime2 = System.currentTimeMillis();
                int count = array.length();
                String parentFlag = "";
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    // optString yields "" for a missing key and the text "null" for a JSON null,
                    // which is why both are tested below. Example:
                    // {"_id":null,"unit_id":12,"parent_id":3} gives one row with D_id "null",
                    // unit_id 12 and parent_id 3, plus a parent row with D_id "p12", unit_id 12
                    // and parent_id 12.
                    parentFlag = jsonObject.optString(DBHelper.KEY_ID);
                    insertData(context, db, jsonObject);
                    //_id为空或"null"时表示单位节点，额外插入一条D_id以"p"开头的父节点记录
                    if (StringUtils.isEmpty(parentFlag) || StringUtils.equals(parentFlag, NULL_STRING)) {
                        insertParentData(context, db, jsonObject);
                    }
                }
                long endTime = System.currentTimeMillis();
                LogUtils.e(TAG, "共添加 记录:" + count + "条， " + "耗时：" + (endTime - startTime2));
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (SQLException e) {
                isSuccess = false;
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (db != null) {
                    db.close();
                }
            }
            final long endTime = System.currentTimeMillis();
            LogUtils.d(TAG, "Insert and Parser DATA ------Record=" + array.length() + "+Use Time : " + (endTime - startTime));
        }
        return isSuccess;
    }

    /**
     * D_id, unit_id and parent_id all come from the JSON unit_id, so the row points to itself. _id
     * is left out so SQLite assigns it. Every other column copies the JSON value, or an empty
     * string when the key is missing.
     */
    private void insertParentData(Context context, SQLiteDatabase db, JSONObject json) {
        ContentValues cv = new ContentValues();
        for (String columnName : DBHelper.COLUMN_NAME_SET) {
            if (DBHelper.KEY_DATA_ID.equals(columnName) || DBHelper.KEY_parent_id.equals(columnName) || DBHelper.KEY_ID.equals(columnName)) {
                continue;
            }
            if (DBHelper.KEY_unit_id.equals(columnName)) {
                String value = json.optString(DBHelper.KEY_unit_id, "");
                cv.put(DBHelper.KEY_DATA_ID, "p" + value);
                cv.put(DBHelper.KEY_unit_id, value);
                cv.put(DBHelper.KEY_parent_id, value);
                cv.put(DBHelper.KEY_parent_id, value);
                continue;
            }
            String value = json.optString(columnName, "");
            cv.put(columnName, value);
        }
        db.insert(DBHelper.TABLE_NAME_TXL_TABLE, null, cv);
    }


    /**
     * Copies each column from the same-named JSON key, with an empty string for a missing key. The
     * exception is _id: the JSON _id goes into D_id (empty becomes "null"), and the local _id is
     * never set. insert reports failure by returning -1 rather than throwing, and the result is
     * not checked, so a bad row does not roll back the load.
     */
    public void insertData(Context context, SQLiteDatabase db, JSONObject json) {
        ContentValues cv = new ContentValues();
        for (String columnName : DBHelper.COLUMN_NAME_SET) {
            if (DBHelper.KEY_DATA_ID.equals(columnName)) {
                continue;
            }
            if (DBHelper.KEY_ID.equals(columnName)) {
                String value = json.optString(DBHelper.KEY_ID, NULL_STRING);
                if (StringUtils.isEmpty(value)) {
                    value = NULL_STRING;
                }
                cv.put(DBHelper.KEY_DATA_ID, value);
                continue;
            }

            String value = json.optString(columnName, "");

            cv.put(columnName, value);
        }
        db.insert(DBHelper.TABLE_NAME_TXL_TABLE, null, cv);
    }


    //通过Id查询子节点
    public Cursor querySubs(Context context, SQLiteDatabase db, String id) {
        // Matches unit rows (D_id 'null') whose parent is id, plus rows with a real or "p" D_id
        // whose unit_id is id, and drops rootId. The CASE puts the "p" row first (-1), then child
        // units (0), then the other rows (1), before the order columns apply. Example for id 12:
        // p12 first, then units with parent_id 12, then rows with unit_id 12.
        String sql = "select *  from %1$s where ((parent_id = ? and D_id ='null') or (unit_id =? and D_id <>'null')) and unit_id<> ?  order by (case when substr(d_id,1,1)='p' then -1 when parent_id =? and D_id ='null' then 0  when unit_id =? and D_id <>'null' then 1   else 3 end),  unit_order_id asc, unit_id asc ,order_id asc ";
        // Five values in placeholder order: the two WHERE branches, the rootId exclusion, then the
        // two CASE tests that repeat the branch conditions.
        String args[] = {id, id, rootId + "", id, id};
        String exeSql = String.format(sql, DBHelper.TABLE_NAME_TXL_TABLE);
        return db.rawQuery(exeSql, args);
    }

    //通过name模糊查询所有D_id不为null的记录，按照order_id排序
    public Cursor querySeach(Context context, SQLiteDatabase db, String name) {
        // The name is wrapped in % so it matches anywhere in the column, and any % or _ inside it
        // also acts as a LIKE wildcard. The filter drops unit rows but keeps "p" rows.
        String args[] = {"%" + name + "%"};
        return db.query(DBHelper.TABLE_NAME_TXL_TABLE, TXL_NEED_COLUNMS, "D_id<>'null' and name like ?", args, null, null, "order_id asc");
    }

    /**
     * 将一个curor转换成jsonobject对象
     */
    public JSONObject curToJson(Cursor cur) {
        // Reads only the row the cursor is positioned on, so the caller must move the cursor
        // first. Every value is fetched with getString. A SQL NULL gives a null value, and
        // org.json's put treats that as removing the key, so that column is absent from the
        // result.
        JSONObject jsonObj = new JSONObject();
        if (cur == null || cur.isClosed()) {
            return jsonObj;
        }
        for (int i = 0; i < cur.getColumnCount(); i++) {
            String columnName = cur.getColumnName(i);
            try {
                jsonObj.put(columnName, cur.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }

}
