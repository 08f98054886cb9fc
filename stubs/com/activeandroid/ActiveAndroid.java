// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens the app's database; each model's table is made the first time that model is used.
 */
public final class ActiveAndroid {

    /**
     * This name is fixed here. ActiveAndroid reads it from AA_DB_NAME, defaulting to this name.
     */
    private static final String DATABASE_NAME = "Application.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> madeTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database of this application; a second call for the same application does nothing.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (database != null && app == ActiveAndroid.context) {
            return;
        }
        if (database != null) {
            database.close();
        }
        ActiveAndroid.context = app;
        database = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        madeTables.clear();
    }

    static synchronized SQLiteDatabase open(TableInfo table) {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        if (madeTables.add(table.getName())) {
            for (String sql : table.createStatements()) {
                database.execSQL(sql);
            }
        }
        return database;
    }
}
