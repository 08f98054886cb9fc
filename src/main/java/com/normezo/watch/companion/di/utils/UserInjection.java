/*
 * Keeps one static user graph, which each inject call builds anew from the application's
 * subcomponent builder.
 */
package com.normezo.watch.companion.di.utils;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.di.component.UserComponent;

/**
 * Holds the graph of the signed-in user.
 */
public final class UserInjection {
    private static UserComponent userComponent;

    private UserInjection() {
    }

    public static void inject(CompanionApplication application) {
        userComponent = application.userComponentBuilder().build();
    }

    public static UserComponent getUserComponent() {
        // Null until inject has run.
        return userComponent;
    }
}
