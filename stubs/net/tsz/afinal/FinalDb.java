/*
 * Stand-in for the afinal library's FinalDb (net.tsz.afinal), which no registry serves: a small
 * working SQLite ORM over android.database.sqlite with the members the app calls.
 *
 * A class is kept in a table named after the class (its full name with '.' replaced by '_'),
 * created on first use. Its columns are the non-static, non-transient fields of the class and its
 * superclasses whose type is String, a primitive, a boxed primitive or java.util.Date; other fields
 * are not stored. The field named "id" (or, when there is none, "_id") is the primary key: an int
 * or long key is an INTEGER PRIMARY KEY, assigned by SQLite on save when it is 0 and set back on the
 * object.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class FinalDb {
    private static final String TAG = "FinalDb";

    /** One instance per application and database name, shared by every caller. */
    private static final WeakHashMap<Context, HashMap<String, FinalDb>> INSTANCES =
            new WeakHashMap<Context, HashMap<String, FinalDb>>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();
    private volatile boolean debug;

    private FinalDb(Context appContext, String dbName) {
        db = appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static FinalDb create(Context context, String dbName) {
        return create(context, dbName, false);
    }

    /**
     * @param debug when true the SQL that this database runs is logged
     */
    public static FinalDb create(Context context, String dbName, boolean debug) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            HashMap<String, FinalDb> byName = INSTANCES.get(appContext);
            if (byName == null) {
                byName = new HashMap<String, FinalDb>();
                INSTANCES.put(appContext, byName);
            }
            FinalDb finalDb = byName.get(dbName);
            if (finalDb == null || !finalDb.db.isOpen()) {
                finalDb = new FinalDb(appContext, dbName);
                byName.put(dbName, finalDb);
            }
            finalDb.debug = debug;
            return finalDb;
        }
    }

    /** Inserts the entity as a new row and sets its generated id back on it. */
    public synchronized void save(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        List<Field> fields = new ArrayList<Field>();
        List<Object> values = new ArrayList<Object>();
        table.collectValues(entity, true, fields, values);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(table.name)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(quote(fields.get(i).getName()));
            marks.append('?');
        }
        if (fields.isEmpty()) {
            sql.setLength(sql.length() - 2);
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(") VALUES (").append(marks).append(')');
        }
        debugSql(sql + " " + values);
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bind(statement, values);
            long rowId = statement.executeInsert();
            // Sets the id only when it was 0 or null; afinal's save leaves it unset, and only its
            // saveBindId sets it back.
            table.setGeneratedId(entity, rowId);
        } finally {
            statement.close();
        }
    }

    /** Returns every stored row of the class, in insertion order. Never null. */
    public synchronized <T> List<T> findAll(Class<T> clazz) {
        TableInfo table = checkTable(clazz);
        String sql = "SELECT * FROM " + quote(table.name) + " ORDER BY " + table.idColumnOrRowId();
        debugSql(sql);
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Deletes the row whose primary key equals the entity's id. */
    public synchronized void delete(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        if (table.idField == null) {
            throw new IllegalStateException("no id field in " + entity.getClass().getName());
        }
        String sql = "DELETE FROM " + quote(table.name) + " WHERE " + quote(table.idField.getName()) + "=?";
        Object id = TableInfo.get(table.idField, entity);
        debugSql(sql + " [" + id + "]");
        db.execSQL(sql, new Object[]{id});
    }

    /** Writes all columns of the entity into the row whose primary key equals its id. */
    public synchronized void update(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        if (table.idField == null) {
            throw new IllegalStateException("no id field in " + entity.getClass().getName());
        }
        List<Field> fields = new ArrayList<Field>();
        List<Object> values = new ArrayList<Object>();
        table.collectValues(entity, false, fields, values);
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i) == table.idField) {
                continue;
            }
            if (!args.isEmpty()) {
                sql.append(", ");
            }
            sql.append(quote(fields.get(i).getName())).append("=?");
            args.add(values.get(i));
        }
        if (args.isEmpty()) {
            return;
        }
        sql.append(" WHERE ").append(quote(table.idField.getName())).append("=?");
        args.add(TableInfo.get(table.idField, entity));
        debugSql(sql + " " + args);
        db.execSQL(sql.toString(), args.toArray());
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static void bind(SQLiteStatement statement, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Long) {
                statement.bindLong(index, (Long) value);
            } else if (value instanceof Double) {
                statement.bindDouble(index, (Double) value);
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private TableInfo checkTable(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        if (!checkedTables.contains(table.name)) {
            String sql = table.createSql();
            debugSql(sql);
            db.execSQL(sql);
            checkedTables.add(table.name);
        }
        return table;
    }

    /** Column mapping of one entity class, built by reflection once. */
    private static class TableInfo {
        private static final HashMap<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

        final String name;
        final Field idField;
        final List<Field> columns = new ArrayList<Field>();

        static synchronized TableInfo get(Class<?> clazz) {
            TableInfo info = CACHE.get(clazz);
            if (info == null) {
                info = new TableInfo(clazz);
                CACHE.put(clazz, info);
            }
            return info;
        }

        private TableInfo(Class<?> clazz) {
            // Unlike afinal, this stub does not read a @Table name on the class; afinal uses that
            // name when it is given.
            name = clazz.getName().replace('.', '_').replace('$', '_');
            Field id = null;
            Field underscoreId = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || !isBasicType(field.getType()) || hasColumn(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if ("id".equals(field.getName())) {
                        id = field;
                    } else if ("_id".equals(field.getName())) {
                        underscoreId = field;
                    }
                }
            }
            idField = id != null ? id : underscoreId;
        }

        private boolean hasColumn(String columnName) {
            for (Field f : columns) {
                if (f.getName().equalsIgnoreCase(columnName)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean isBasicType(Class<?> type) {
            return type == String.class || type.isPrimitive() || type == Integer.class
                    || type == Long.class || type == Short.class || type == Byte.class
                    || type == Float.class || type == Double.class || type == Boolean.class
                    || type == Character.class || Date.class.isAssignableFrom(type);
        }

        private static boolean isIntegerType(Class<?> type) {
            return type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
        }

        private static String sqlType(Class<?> type) {
            if (isIntegerType(type) || type == boolean.class || type == Boolean.class
                    || Date.class.isAssignableFrom(type)) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            return "TEXT";
        }

        String idColumnOrRowId() {
            return idField != null && isIntegerType(idField.getType()) ? quote(idField.getName()) : "rowid";
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            boolean first = true;
            for (Field field : columns) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                if (field == idField) {
                    sb.append(" PRIMARY KEY");
                    if (isIntegerType(field.getType())) {
                        sb.append(" AUTOINCREMENT");
                    }
                }
            }
            return sb.append(')').toString();
        }

        /**
         * Fills fields and values (Long, Double, String or null) in column order. With skipUnsetId,
         * an integer id of 0 (or a null id) is left out so SQLite assigns it.
         */
        void collectValues(Object entity, boolean skipUnsetId, List<Field> fields, List<Object> values) {
            for (Field field : columns) {
                Object value = get(field, entity);
                if (field == idField && skipUnsetId
                        && (value == null || (value instanceof Number && ((Number) value).longValue() == 0))) {
                    continue;
                }
                Object sqlValue;
                if (value == null || value instanceof String) {
                    sqlValue = value;
                } else if (value instanceof Boolean) {
                    sqlValue = ((Boolean) value) ? 1L : 0L;
                } else if (value instanceof Date) {
                    sqlValue = ((Date) value).getTime();
                } else if (value instanceof Float || value instanceof Double) {
                    sqlValue = ((Number) value).doubleValue();
                } else if (value instanceof Number) {
                    sqlValue = ((Number) value).longValue();
                } else {
                    sqlValue = String.valueOf(value);
                }
                fields.add(field);
                values.add(sqlValue);
            }
        }

        void setGeneratedId(Object entity, long rowId) {
            if (idField == null || !isIntegerType(idField.getType())) {
                return;
            }
            Object current = get(idField, entity);
            if (current == null || ((Number) current).longValue() == 0) {
                set(idField, entity, numberOf(idField.getType(), rowId));
            }
        }

        <T> T fromCursor(Class<T> clazz, Cursor cursor) {
            T entity;
            try {
                java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + clazz.getName(), e);
            }
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getLong(index) != 0;
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    value = s == null || s.length() == 0 ? Character.valueOf((char) 0) : Character.valueOf(s.charAt(0));
                } else if (Date.class.isAssignableFrom(type)) {
                    value = new Date(cursor.getLong(index));
                } else {
                    value = numberOf(type, cursor.getLong(index));
                }
                set(field, entity, value);
            }
            return entity;
        }

        private static Object numberOf(Class<?> type, long v) {
            if (type == int.class || type == Integer.class) {
                return (int) v;
            } else if (type == short.class || type == Short.class) {
                return (short) v;
            } else if (type == byte.class || type == Byte.class) {
                return (byte) v;
            }
            return v;
        }

        private static Object get(Field field, Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        private static void set(Field field, Object entity, Object value) {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
