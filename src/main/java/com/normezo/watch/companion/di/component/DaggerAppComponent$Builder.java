package com.normezo.watch.companion.di.component;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

/**
 * Builds DaggerAppComponent once both bound instances are set.
 */
public final class DaggerAppComponent$Builder implements AppComponent.Builder {
    private Context applicationContext;

    private Application application;

    DaggerAppComponent$Builder(Object unused) {
    }

    static Context contextOf(DaggerAppComponent$Builder builder) {
        return builder.applicationContext;
    }

    static Application applicationOf(DaggerAppComponent$Builder builder) {
        return builder.application;
    }

    @Override
    public DaggerAppComponent$Builder applicationContext(Context context) {
        this.applicationContext = Preconditions.checkNotNull(context);
        return this;
    }

    @Override
    public DaggerAppComponent$Builder application(Application application) {
        this.application = Preconditions.checkNotNull(application);
        return this;
    }

    @Override
    public AppComponent build() {
        if (applicationContext == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        if (application == null) {
            throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
        }
        return new DaggerAppComponent(this);
    }
}
