/*
 * Maps plain Java objects to SQLite by reflection. Each non-static, non-synthetic declared field
 * becomes a column, and its Java type picks the column type. putValue converts values on write and
 * readValue converts them back on read. saveOrUpdate and findAll both create the class's table
 * before touching it, and both are synchronized on the shared instance that create hands out. Any
 * reflection or SQL failure inside them is rethrown as DbException.
 */
package com.dalsanex.quicklygrab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsanex.quicklygrab.database.exception.DbException;
import com.dalsanex.quicklygrab.database.sqlite.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's one SQLite database. Each entity class has a table named after it, with a column for
 * each field and the int field "id" as its key; the table is made on first use.
 */
public class DbHelper {
    private static final String DB_NAME = "quicklygrab.db";
    /**
     * The shared instance; it is replaced only when create gets a different application context.
     */
    private static DbHelper instance;
    private final Context context;
    private final SQLiteOpenHelper openHelper;

    private DbHelper(Context context) {
        this.context = context;
        // Version 1 with empty onCreate and onUpgrade, because tables come from
        // createTableIfNeeded on each use rather than from these hooks.
        openHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbHelper create(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed by the application context, so callers may pass any Context of the app and still
        // share one instance.
        if (instance == null || instance.context != appContext) {
            instance = new DbHelper(appContext);
        }
        return instance;
    }

    /** Inserts the entity, or updates its row when its id is already stored. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            String table = createTableIfNeeded(db, entity.getClass());
            // Every entity must declare an int field named id; without it getDeclaredField throws
            // and the save fails as DbException.
            Field idField = entity.getClass().getDeclaredField("id");
            idField.setAccessible(true);
            int id = idField.getInt(entity);
            ContentValues values = new ContentValues();
            for (Field field : columns(entity.getClass())) {
                // id is left out here so that the database can assign it on insert.
                if (!field.getName().equals("id")) {
                    putValue(values, field.getName(), field.get(entity));
                }
            }
            // An id of 0 means never saved. A nonzero id tries an update first; if no row has that
            // id, the update returns 0 and control falls through to an insert.
            if (id != 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return;
            }
            // Keeps the caller's nonzero id on that insert instead of letting AUTOINCREMENT pick
            // one.
            if (id != 0) {
                values.put("id", id);
            }
            // Writes the new row id back into the entity: a record saved with id 0 that gets row 1
            // updates row 1 on its next save.
            long rowId = db.insertOrThrow(table, null, values);
            idField.setInt(entity, (int) rowId);
        } catch (Exception e) {
            throw new DbException("saveOrUpdate failed", e);
        }
    }

    /** The entities of the selector's class in its order; an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        List<T> result = new ArrayList<>();
        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            String table = createTableIfNeeded(db, type);
            List<Field> fields = columns(type);
            String orderBy = null;
            if (selector.getOrderBy() != null) {
                // Only a name that matches a field goes into the ORDER BY text; any other name
                // fails the call with DbException.
                if (!hasColumn(fields, selector.getOrderBy())) {
                    throw new IllegalArgumentException("no column " + selector.getOrderBy());
                }
                // E.g. orderBy("createTime", true) gives "createTime" DESC.
                orderBy = "\"" + selector.getOrderBy() + "\"" + (selector.isDesc() ? " DESC" : " ASC");
            }
            try (Cursor cursor = db.query(table, null, null, null, null, null, orderBy)) {
                while (cursor.moveToNext()) {
                    // Each entity class needs a no-argument constructor, which is called once per
                    // row.
                    T entity = type.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        readValue(cursor, field, entity);
                    }
                    result.add(entity);
                }
            }
        } catch (Exception e) {
            throw new DbException("findAll failed", e);
        }
        return result;
    }

    private static boolean hasColumn(List<Field> fields, String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Static and synthetic fields are not columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String createTableIfNeeded(SQLiteDatabase db, Class<?> type) {
        String table = type.getSimpleName();
        // E.g. RedPacketMoney gets id INTEGER PRIMARY KEY AUTOINCREMENT, createTime INTEGER, money
        // REAL and who TEXT. IF NOT EXISTS leaves an existing table unchanged, so a field added to
        // a class later gets no column.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            if (!field.getName().equals("id")) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
        }
        db.execSQL(sql.append(")").toString());
        return table;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // Dates, booleans and all integer types share INTEGER; putValue stores a Date as epoch
        // milliseconds and a boolean as 1 or 0.
        return "INTEGER";
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            // Other numbers, such as int or long, are stored as long.
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, String.valueOf(value));
        }
    }

    private static void readValue(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        // A missing column or a NULL value leaves the field at the value its constructor gave it.
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == Date.class) {
            // Reverses putValue: the stored milliseconds become a Date again.
            field.set(entity, new Date(cursor.getLong(index)));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else {
            // Every other field type is read as an int.
            field.set(entity, cursor.getInt(index));
        }
    }
}
