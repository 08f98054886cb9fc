package com.normezo.watch.companion.di.component;

import dagger.Subcomponent;

/**
 * Builder for the UserComponent subcomponent.
 */
@Subcomponent.Builder
interface Builder {
    UserComponent build();
}
