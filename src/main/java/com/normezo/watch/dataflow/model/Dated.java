/*
 * Exposes a record's date string; DataItem implements it with its date column.
 */
package com.normezo.watch.dataflow.model;

public interface Dated {
    public String getDate();
}
