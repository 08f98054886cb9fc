package com.normezo.watch.companion.di.component;

/**
 * Builds the user subcomponent of a DaggerAppComponent; it binds nothing of its own yet.
 */
final class DaggerAppComponent$UserComponentBuilder implements UserComponent.Builder {
    private final DaggerAppComponent appComponent;

    DaggerAppComponent$UserComponentBuilder(DaggerAppComponent appComponent, Object unused) {
        this.appComponent = appComponent;
    }

    @Override
    public UserComponent build() {
        return new UserComponent() {
        };
    }
}
