package com.normezo.watch.dataflow.sync.bean;

/**
 * The kinds of data the watch syncs through the new sport and health channel.
 */
public enum DataType {
    /**
     * Each name becomes part of the request action in sync(), so renaming a constant changes what
     * is asked of the watch.
     */
    HEALTH, SPORT, FIRST_BEAT
}
