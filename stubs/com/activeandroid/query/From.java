// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table part of a Select or Delete. Each where clause is ANDed to the ones before; its values
 * are bound to the clause's '?' marks.
 */
public final class From {

    private final TableInfo table;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = TableInfo.of(table);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(this.args, args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The rows found, in order; for a Delete, removes the rows and returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        // A Delete returns an empty list here, unlike ActiveAndroid's From.execute, which returns
        // null after deleting.
        if (delete) {
            table.delete(whereClause(), args.toArray());
            return new ArrayList<>();
        }
        return table.query(whereClause(), args.toArray(), orderBy, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> found = table.query(whereClause(), args.toArray(), orderBy, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public int count() {
        return table.count(whereClause(), args.toArray());
    }

    private String whereClause() {
        return where.length() > 0 ? where.toString() : null;
    }
}
