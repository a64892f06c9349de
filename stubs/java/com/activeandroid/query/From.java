// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** Body of a Select or Delete; where values are bound as ? parameters. */
public final class From {

    private final TableInfo mInfo;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> table, boolean delete) {
        mInfo = TableInfo.of(table);
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mWhereArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Select: the matching rows as models. Delete: deletes the matching rows and returns null. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = mInfo.database();
        if (mDelete) {
            db.execSQL("DELETE FROM " + mInfo.tableName + (mWhere == null ? "" : " WHERE " + mWhere), mWhereArgs);
            return null;
        }
        return query(db, "");
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> list = query(mInfo.database(), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(SQLiteDatabase db, String limit) {
        String sql = "SELECT * FROM " + mInfo.tableName
                + (mWhere == null ? "" : " WHERE " + mWhere)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy) + limit;
        String[] args = new String[mWhereArgs.length];
        for (int i = 0; i < args.length; i++) {
            Object v = mWhereArgs[i];
            args[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add((T) mInfo.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
