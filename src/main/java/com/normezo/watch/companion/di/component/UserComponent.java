package com.normezo.watch.companion.di.component;

import com.normezo.watch.companion.di.scope.UserScope;

import dagger.Subcomponent;

/**
 * Graph of the objects that live as long as one signed-in user.
 */
@UserScope
@Subcomponent
public interface UserComponent {

    /**
     * Builder for the UserComponent subcomponent.
     */
    @Subcomponent.Builder
    interface Builder {
        /**
         * Each call makes a new graph, so user-scoped objects are not shared across builds.
         */
        UserComponent build();
    }
}
