package com.normezo.watch.transport;

/**
 * An item that the watch link carries; its parameters name where it goes.
 */
public interface IDataItem {

    /**
     * Returns the named parameter ("PackageName", "Id"), or null when the item has none.
     */
    String getParameter(String key);
}
