// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid;

/**
 * Base of a stored row: its @Column fields are the row, and the id is set once it is saved.
 */
public abstract class Model {

    private transient Long id;

    public Model() {
    }

    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /**
     * Inserts the row, or updates it when it has an id. Returns the row id, or -1 when a constraint
     * (NOT NULL, or a UNIQUE group that aborts) refused it; the id stays unset then.
     */
    public Long save() {
        TableInfo table = TableInfo.of(getClass());
        long rowId = table.save(this);
        // ActiveAndroid keeps even a failed insert's -1 as the id.
        if (rowId != -1) {
            id = rowId;
        }
        return rowId;
    }

    public void delete() {
        if (id != null) {
            TableInfo.of(getClass()).delete(TableInfo.ID + " = ?", new Object[]{id});
        }
    }

    @Override
    public String toString() {
        return TableInfo.of(getClass()).getName() + "@" + id;
    }
}
