/*
 * Stand-in for LiteOrm, the SQLite object store that the WuLan SDK carries repackaged under
 * com.welterel.orm, which no registry here serves. It has only the members the SDK calls. Each
 * object is one row of its class's table: its JSON form (Gson) and an auto-increment row id,
 * which is written back into the object's "id" field and used to delete it.
 */
package com.welterel.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welterel.orm.db.assit.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

public class LiteOrm {

    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    private synchronized String table(Class<?> cls) {
        String name = cls.getSimpleName();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        return name;
    }

    private static Field idField(Class<?> cls) throws NoSuchFieldException {
        Field field = cls.getDeclaredField("id");
        field.setAccessible(true);
        return field;
    }

    public long insert(Object entity) {
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(entity));
        long id = db.insert(table(entity.getClass()), null, values);
        try {
            idField(entity.getClass()).setLong(entity, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return id;
    }

    public long queryCount(Class<?> cls) {
        return DatabaseUtils.queryNumEntries(db, table(cls));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table(builder.getQueryClass()), new String[]{"_id", "json"},
                null, null, null, null, "_id", builder.getLimit());
        try {
            Field id = idField(builder.getQueryClass());
            while (cursor.moveToNext()) {
                T entity = gson.fromJson(cursor.getString(1), builder.getQueryClass());
                id.setLong(entity, cursor.getLong(0));
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public int delete(Collection<?> collection) {
        int count = 0;
        try {
            for (Object entity : collection) {
                count += db.delete(table(entity.getClass()), "_id = ?",
                        new String[]{String.valueOf(idField(entity.getClass()).getLong(entity))});
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return count;
    }
}
