/*
 * Declares a javax.inject scope annotation, documented and retained at runtime so injectors can
 * read it.
 */
package com.normezo.wallet.ui.di.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface WalletFragmentScope {
}
