/*
 * Declares the application-wide singleton graph, built from Android support injection and the app
 * module, which injects CompanionApplication. Its builder binds the application context and the
 * Application instance before build.
 */
package com.normezo.watch.companion.di.component;

import android.app.Application;
import android.content.Context;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.di.module.AppModule;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                AndroidSupportInjectionModule.class,
                AppModule.class
        }
)
public interface AppComponent extends AndroidInjector<CompanionApplication> {

    @Component.Builder
    interface Builder {

        @BindsInstance
        Builder applicationContext(Context context);

        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
