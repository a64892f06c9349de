// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens the database named by manifest meta-data AA_DB_NAME (default "Application.db"),
 * version AA_DB_VERSION (default 1). Model tables are created on first use.
 */
public final class ActiveAndroid {

    private static SQLiteOpenHelper sHelper;
    /** Tables already made in the open database. */
    static final Set<String> sCreatedTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        String name = "Application.db";
        int version = 1;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                if (meta.getString("AA_DB_NAME") != null) {
                    name = meta.getString("AA_DB_NAME");
                }
                version = meta.getInt("AA_DB_VERSION", 1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // defaults
        }
        sHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sCreatedTables.clear();
    }

    /** The open database (internal; initialize first). */
    public static synchronized SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
