/*
 * Defines the SQLite schema for a single contact table that holds both unit fields and person
 * fields, and opens it through SQLiteOpenHelper. The column-name constants do three jobs at once:
 * they build the CREATE statement, they fill COLUMN_NAME_SET, and other code uses them as
 * ContentValues and JSON keys. On first open, onCreate builds the table. On any version change,
 * onUpgrade drops and rebuilds it, which discards every stored row.
 */
package com.synero.fjfxt_v2.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synero.fjfxt_v2.push.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {
    private final String TAG = getClass().getSimpleName();

    public static final String DATABASE_NAME = "txl.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, so it must
     * change whenever the CREATE statement changes. The existing table is not migrated.
     */
    public static final int DATABASE_VERSION = 5;
    public final static String TABLE_NAME_TXL_TABLE = "txlTable";
    /**
     * Lists every column of the table, including _id. TxlDao iterates this set to decide which
     * JSON keys become ContentValues, so a column added to the CREATE statement but not here is
     * never written. HashSet iteration order is unspecified, so nothing may depend on the order in
     * which columns are visited.
     */
    public final static Set<String> COLUMN_NAME_SET = new HashSet<String>();
    /**
     * Local autoincrement row key. Inserts never set it, so SQLite assigns it.
     */
    public final static String KEY_ID = "_id";
    /**
     * Holds the source record's own _id. It is declared integer, but TxlDao also stores the text
     * "null" for unit rows and "p" plus unit_id for the extra parent rows. SQLite integer affinity
     * keeps such non-numeric text as text, which the TxlDao queries rely on when they compare D_id
     * to 'null' or test its first character.
     */
    public final static String KEY_DATA_ID = "D_id";
    public final static String KEY_unit_id = "unit_id";
    public final static String KEY_unit_name = "unit_name";
    public final static String KEY_unit_code = "unit_code";
    public final static String KEY_Uunit_fax = "unit_fax";
    public final static String KEY_unit_address = "unit_address";
    public final static String KEY_unit_phone = "unit_phone";
    public final static String KEY_unit_remark = "unit_remark";
    public final static String KEY_unit_create_time = "unit_create_time";
    public final static String KEY_parent_id = "parent_id";
    public final static String KEY_unit_order_id = "unit_order_id";
    public final static String KEY_unit_contact_id = "unit_contact_id";
    public final static String KEY_address = "address";
    public final static String KEY_duty = "duty";
    public final static String KEY_email = "email";
    public final static String KEY_fax = "fax";
    public final static String KEY_mobileid = "mobileid";
    public final static String KEY_phone2 = "phone2";
    public final static String KEY_phone3 = "phone3";
    public final static String KEY_name = "name";
    public final static String KEY_phone = "phone";
    public final static String KEY_remark = "remark";
    public final static String KEY_sex = "sex";
    public final static String KEY_workunit = "workunit";
    public final static String KEY_create_time = "create_time";
    public final static String KEY_order_id = "order_id";
    public final static String KEY_isatiphone = "isatphone";
    public final static String KEY_isatiphone2 = "isatphone2";
    /**
     * Built by string concatenation, so every column fragment except the last needs its trailing
     * comma. IF NOT EXISTS makes a repeated execution harmless.
     */
    public static final String DB_CREATE_TABLE_LOGIN_ACCOUNT =
            "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_TXL_TABLE + " (" +
                    KEY_ID + " integer primary key autoincrement ," + //主键自增长

                    // 单位信息
                    KEY_DATA_ID + " integer, "
                    + KEY_unit_id + " integer , "
                    + KEY_unit_name + " text, "  //名称
                    + KEY_unit_code + " text, "  //编码
                    + KEY_Uunit_fax + " text, "  //单位传真
                    + KEY_unit_address + " text, "  //地址
                    + KEY_unit_phone + " text , "  //单位电话
                    + KEY_unit_remark + " text, "  //备注
                    + KEY_unit_create_time + " text, "  //创建时间
                    + KEY_parent_id + " integer, "
                    + KEY_unit_order_id + " integer, "
                    + KEY_unit_contact_id + " integer , "

                    // 职务信息
                    + KEY_address + " text, "  //地址
                    + KEY_duty + " text, "     //职务
                    + KEY_email + " text, "      //邮件
                    + KEY_fax + " text, "        //传真
                    + KEY_mobileid + " text , "  //手机
                    + KEY_phone2 + " text, "  //电话2
                    + KEY_phone3 + " text, "  //电话3
                    + KEY_name + " text, "  //姓名
                    + KEY_phone + " text, "  //电话
                    + KEY_remark + " text ,"  //备注
                    + KEY_sex + " text, "  //性别
                    + KEY_workunit + " text, "  //单位
                    + KEY_create_time + " text, "  //创建时间
                    + KEY_order_id + " integer ,"  // 排序
                    + KEY_isatiphone + " text ,"
                    + KEY_isatiphone2 + " text"
                    + " );";
    /**
     * Used by TxlDao.loadNewData to empty the table before each full reload.
     */
    public final static String DB_DELETE_ALL_DATA = "DELETE FROM " + TABLE_NAME_TXL_TABLE;

    static {
        COLUMN_NAME_SET.add(KEY_ID);
        COLUMN_NAME_SET.add(KEY_DATA_ID);
        COLUMN_NAME_SET.add(KEY_unit_id);
        COLUMN_NAME_SET.add(KEY_unit_name);
        COLUMN_NAME_SET.add(KEY_unit_code);
        COLUMN_NAME_SET.add(KEY_Uunit_fax);
        COLUMN_NAME_SET.add(KEY_unit_address);
        COLUMN_NAME_SET.add(KEY_unit_phone);
        COLUMN_NAME_SET.add(KEY_unit_remark);
        COLUMN_NAME_SET.add(KEY_unit_create_time);
        COLUMN_NAME_SET.add(KEY_parent_id);
        COLUMN_NAME_SET.add(KEY_unit_order_id);
        COLUMN_NAME_SET.add(KEY_unit_contact_id);

        COLUMN_NAME_SET.add(KEY_address);
        COLUMN_NAME_SET.add(KEY_duty);
        COLUMN_NAME_SET.add(KEY_email);
        COLUMN_NAME_SET.add(KEY_fax);
        COLUMN_NAME_SET.add(KEY_mobileid);
        COLUMN_NAME_SET.add(KEY_phone2);
        COLUMN_NAME_SET.add(KEY_phone3);
        COLUMN_NAME_SET.add(KEY_name);
        COLUMN_NAME_SET.add(KEY_phone);
        COLUMN_NAME_SET.add(KEY_remark);
        COLUMN_NAME_SET.add(KEY_sex);
        COLUMN_NAME_SET.add(KEY_workunit);
        COLUMN_NAME_SET.add(KEY_create_time);
        COLUMN_NAME_SET.add(KEY_order_id);
        COLUMN_NAME_SET.add(KEY_isatiphone);
        COLUMN_NAME_SET.add(KEY_isatiphone2);
    }


    /**
     * Every instance names the same file and version. The table is created or upgraded lazily on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // statement back. The exception is printed rather than rethrown.
        db.beginTransaction();
        try {
            db.execSQL(DB_CREATE_TABLE_LOGIN_ACCOUNT);
            LogUtils.d(TAG, "createTable");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first because the CREATE statement uses IF NOT EXISTS and would
        // otherwise keep the old column layout. The table name is written literally here and must
        // match TABLE_NAME_TXL_TABLE.
        db.execSQL("drop table if exists txlTable");
        db.execSQL(DB_CREATE_TABLE_LOGIN_ACCOUNT);
        LogUtils.d(TAG, "onUpgrade");
    }
}
