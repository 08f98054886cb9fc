package com.normezo.watch.dataflow.model.sport.bean;

/**
 * One entry of a SportSummary's child list.
 */
public class ChildItem {
}
