// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query: {@code new Select().from(X.class).where("col = ?", value).execute()}.
 */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
