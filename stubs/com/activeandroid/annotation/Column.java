// Replacement for the ActiveAndroid ORM (com.activeandroid), written from its callers in this project.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of a Model to a column. Columns sharing a name in uniqueGroups form one UNIQUE
 * constraint whose conflict action is the onUniqueConflicts entry at the same position (ABORT when
 * missing); columns sharing a name in indexGroups form one index; index makes a one-column index.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name();

    boolean notNull() default false;

    boolean index() default false;

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};

    String[] indexGroups() default {};
}
