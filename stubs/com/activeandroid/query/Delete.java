// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a delete: {@code new Delete().from(X.class).where("col = ?", value).execute()}.
 */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
