// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the @Table and @Column annotations of one model class say, and the SQL run for it. Every
 * value reaches SQLite as a bound parameter.
 */
public final class TableInfo {

    static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> infos = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final Map<String, Field> fields = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        this.name = type.getAnnotation(Table.class).name();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.put(column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = infos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            infos.put(type, info);
        }
        return info;
    }

    public String getName() {
        return name;
    }

    SQLiteDatabase database() {
        return ActiveAndroid.open(this);
    }

    List<String> createStatements() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> uniques = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> actions = new HashMap<>();
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        for (Map.Entry<String, Field> entry : fields.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            table.append(", ").append(quote(entry.getKey())).append(' ')
                    .append(sqlType(entry.getValue().getType()));
            if (column.notNull()) {
                table.append(" NOT NULL");
            }
            String[] groups = column.uniqueGroups();
            for (int i = 0; i < groups.length; i++) {
                add(uniques, groups[i], entry.getKey());
                Column.ConflictAction[] conflicts = column.onUniqueConflicts();
                actions.put(groups[i], i < conflicts.length ? conflicts[i] : Column.ConflictAction.ABORT);
            }
            for (String group : column.indexGroups()) {
                add(indexes, group, entry.getKey());
            }
            if (column.index()) {
                add(indexes, entry.getKey(), entry.getKey());
            }
        }
        for (Map.Entry<String, List<String>> unique : uniques.entrySet()) {
            table.append(", UNIQUE (").append(join(unique.getValue())).append(") ON CONFLICT ")
                    .append(actions.get(unique.getKey()).name());
        }
        List<String> statements = new ArrayList<>();
        statements.add(table.append(')').toString());
        for (Map.Entry<String, List<String>> index : indexes.entrySet()) {
            statements.add("CREATE INDEX IF NOT EXISTS " + quote("index_" + name + "_" + index.getKey())
                    + " ON " + quote(name) + " (" + join(index.getValue()) + ")");
        }
        return statements;
    }

    /**
     * Inserts the model, or updates its row when it has an id; returns the row id, or -1 when a
     * constraint refused the row.
     */
    long save(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                Object value = entry.getValue().get(model);
                if (value == null) {
                    values.putNull(entry.getKey());
                } else if (value instanceof Boolean) {
                    values.put(entry.getKey(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(entry.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    values.put(entry.getKey(), (Float) value);
                } else if (value instanceof byte[]) {
                    values.put(entry.getKey(), (byte[]) value);
                } else {
                    values.put(entry.getKey(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = database();
        if (model.getId() == null) {
            return db.insert(quote(name), null, values);
        }
        try {
            db.updateWithOnConflict(quote(name), values, ID + " = ?",
                    new String[]{String.valueOf(model.getId())}, SQLiteDatabase.CONFLICT_NONE);
            return model.getId();
        } catch (SQLException e) {
            return -1;
        }
    }

    public <T extends Model> List<T> query(String where, Object[] args, String orderBy, String limit) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = database().query(quote(name), null, where, strings(args), null, null,
                orderBy, limit)) {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                for (Map.Entry<String, Field> entry : fields.entrySet()) {
                    read(cursor, cursor.getColumnIndexOrThrow(entry.getKey()), entry.getValue(), model);
                }
                @SuppressWarnings("unchecked")
                T t = (T) model;
                models.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    public int count(String where, Object[] args) {
        try (Cursor cursor = database().query(quote(name), new String[]{"COUNT(*)"}, where,
                strings(args), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public int delete(String where, Object[] args) {
        return database().delete(quote(name), where, strings(args));
    }

    private static void read(Cursor cursor, int i, Field field, Model model) throws IllegalAccessException {
        if (cursor.isNull(i)) {
            return;
        }
        Class<?> t = field.getType();
        if (t == int.class) {
            field.setInt(model, cursor.getInt(i));
        } else if (t == long.class) {
            field.setLong(model, cursor.getLong(i));
        } else if (t == float.class) {
            field.setFloat(model, cursor.getFloat(i));
        } else if (t == boolean.class) {
            field.setBoolean(model, cursor.getInt(i) != 0);
        } else if (t == byte[].class) {
            field.set(model, cursor.getBlob(i));
        } else {
            field.set(model, cursor.getString(i));
        }
    }

    /**
     * Only primitive int, long, boolean and float, plus byte[] and String, get a column type here.
     * Any other field type, such as boxed Integer or Long, or double, throws when the table is
     * first made. ActiveAndroid itself maps those types to columns.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        if (t == String.class) {
            return "TEXT";
        }
        throw new IllegalArgumentException("No column type for " + t);
    }

    private static String[] strings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }

    private static void add(Map<String, List<String>> groups, String group, String column) {
        List<String> columns = groups.get(group);
        if (columns == null) {
            columns = new ArrayList<>();
            groups.put(group, columns);
        }
        columns.add(column);
    }

    private static String join(List<String> columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            sb.append(sb.length() > 0 ? ", " : "").append(quote(column));
        }
        return sb.toString();
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }
}
