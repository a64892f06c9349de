// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid.util;

import com.activeandroid.ActiveAndroid;

/** Raw SQL on the ActiveAndroid database. */
public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    public static void execSql(String sql, Object[] bindArgs) {
        ActiveAndroid.getDatabase().execSQL(sql, bindArgs);
    }
}
