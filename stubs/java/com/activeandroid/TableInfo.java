// Stand-in for ActiveAndroid (com.activeandroid, not served by any registry): only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Table layout read from a Model subclass's annotations (internal). */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

    public final String tableName;
    public final String idName;
    private final Constructor<?> mConstructor;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<String> mColumns = new ArrayList<String>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table.name();
        idName = table.id();
        try {
            mConstructor = type.getDeclaredConstructor();
            mConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-arg constructor", e);
        }
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    f.setAccessible(true);
                    mFields.add(f);
                    mColumns.add(column.name().isEmpty() ? f.getName() : column.name());
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    /** The database, with this table created if it is not there yet. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (ActiveAndroid.sCreatedTables) {
            if (!ActiveAndroid.sCreatedTables.contains(tableName)) {
                // This stub creates each table only when it is first used, with CREATE TABLE IF
                // NOT EXISTS; ActiveAndroid instead creates the tables of all models when the
                // database is first created.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                        .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (int i = 0; i < mFields.size(); i++) {
                    sql.append(", ").append(mColumns.get(i)).append(' ').append(sqlType(mFields.get(i).getType()));
                }
                db.execSQL(sql.append(')').toString());
                ActiveAndroid.sCreatedTables.add(tableName);
            }
        }
        return db;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < mFields.size(); i++) {
                String column = mColumns.get(i);
                Object v = mFields.get(i).get(model);
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof String) {
                    values.put(column, (String) v);
                } else if (v instanceof Integer) {
                    values.put(column, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(column, (Long) v);
                } else if (v instanceof Double) {
                    values.put(column, (Double) v);
                } else if (v instanceof Boolean) {
                    values.put(column, (Boolean) v ? 1 : 0);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Makes a model from the cursor's current row. */
    public Model fromCursor(Cursor cursor) {
        try {
            Model model = (Model) mConstructor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(idName));
            for (int i = 0; i < mFields.size(); i++) {
                Field f = mFields.get(i);
                int index = cursor.getColumnIndex(mColumns.get(i));
                Class<?> t = f.getType();
                if (index < 0 || cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == String.class) {
                    f.set(model, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(index) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This stub gives a column type only to String, int, long, double and boolean fields and their
     * boxed forms, and throws for any other type; ActiveAndroid also stores types such as float,
     * short, byte[], enums and references to other models.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("unsupported column type " + t.getName());
    }
}
