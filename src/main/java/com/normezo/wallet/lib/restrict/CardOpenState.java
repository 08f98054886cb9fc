/*
 * Marker annotation with source retention, so compilation discards it.
 */
package com.normezo.wallet.lib.restrict;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CardOpenState {
}
