/*
 * Member-less marker allowed on types, methods, constructors, fields and local variables; CLASS
 * retention keeps it in class files but hides it from runtime reflection.
 */
package com.normezo.watch.dataflow.model.health.process;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.TYPE,ElementType.METHOD,ElementType.CONSTRUCTOR,ElementType.FIELD,ElementType.LOCAL_VARIABLE})
@Retention(value = RetentionPolicy.CLASS)
public @interface NoProguard {
}
