// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/** UPDATE the table of a Model class; set and where values are bound as ? parameters. */
public final class Update {

    private final TableInfo mInfo;
    private String mSet;
    private Object[] mSetArgs = new Object[0];
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    public Update(Class<? extends Model> table) {
        mInfo = TableInfo.of(table);
    }

    public Update set(String set, Object... args) {
        mSet = set;
        mSetArgs = args;
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args;
        return this;
    }

    public void execute() {
        Object[] args = new Object[mSetArgs.length + mWhereArgs.length];
        System.arraycopy(mSetArgs, 0, args, 0, mSetArgs.length);
        System.arraycopy(mWhereArgs, 0, args, mSetArgs.length, mWhereArgs.length);
        mInfo.database().execSQL("UPDATE " + mInfo.tableName + " SET " + mSet
                + (mWhere == null ? "" : " WHERE " + mWhere), args);
    }
}
