/*
 * Holds one static setter that puts a UserComponent.Builder into a CompanionApplication's
 * userComponentBuilder field. The class is never instantiated.
 */
package com.normezo.watch.companion;

import com.normezo.watch.companion.di.component.UserComponent;

/**
 * Sets the injected members of CompanionApplication.
 */
public final class CompanionApplication_MembersInjector {
    private CompanionApplication_MembersInjector() {
    }

    public static void injectUserComponentBuilder(CompanionApplication instance, UserComponent.Builder userComponentBuilder) {
        instance.userComponentBuilder = userComponentBuilder;
    }
}
