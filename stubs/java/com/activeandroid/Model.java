// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Base of stored classes (annotated with @Table, fields with @Column); a public no-arg constructor is needed. */
public abstract class Model {

    Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row (and takes the new id) or updates the row with this id. */
    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.database();
        ContentValues values = info.toValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(info.tableName, null, values);
        } else {
            db.update(info.tableName, values, info.idName + "=?", new String[]{String.valueOf(mId)});
        }
    }

    /** Same table and same id; unsaved models equal only themselves. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Model) || mId == null) {
            return false;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.of(getClass()).tableName.equals(TableInfo.of(other.getClass()).tableName);
    }

    @Override
    public int hashCode() {
        return mId == null ? System.identityHashCode(this) : 31 * TableInfo.of(getClass()).tableName.hashCode() + mId.hashCode();
    }
}
