package com.normezo.watch.companion.di.module;

import com.normezo.watch.companion.di.component.UserComponent;

import dagger.Module;

/**
 * Application-wide bindings; it also declares the user subcomponent.
 */
@Module(subcomponents = UserComponent.class)
public abstract class AppModule {
}
