package com.normezo.watch.companion.di.component;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.CompanionApplication_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.InstanceFactory;

import java.util.Collections;

import javax.inject.Provider;

/**
 * Every dispatching injector is built from an empty map, so no activity, fragment, service,
 * receiver or provider has a registered factory here.
 */
public final class DaggerAppComponent implements AppComponent {
    private Provider<Context> applicationContextProvider;

    private Provider<Application> applicationProvider;

    DaggerAppComponent(DaggerAppComponent$Builder builder) {
        initialize(builder);
    }

    /**
     * Fills each DaggerApplication injector field, then marks the application as injected, then
     * the support-fragment injector and the user component builder.
     */
    private CompanionApplication injectCompanionApplication(
            CompanionApplication instance) {
        DaggerApplication_MembersInjector.injectActivityInjector(
                instance,
                createActivityInjector());
        DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
                instance,
                createBroadcastReceiverInjector());
        DaggerApplication_MembersInjector.injectFragmentInjector(
                instance,
                createFragmentInjector());
        DaggerApplication_MembersInjector.injectServiceInjector(
                instance,
                createServiceInjector());
        DaggerApplication_MembersInjector.injectContentProviderInjector(
                instance,
                createContentProviderInjector());
        // Marks the instance as injected after the framework injector fields are set.
        DaggerApplication_MembersInjector.injectSetInjected(instance);
        dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
                instance,
                createSupportFragmentInjector());
        // Each injection gets a new builder bound to this component, so user subcomponents share
        // its singletons.
        CompanionApplication_MembersInjector.injectUserComponentBuilder(
                instance,
                new DaggerAppComponent$UserComponentBuilder(this, null));
        return instance;
    }

    private DispatchingAndroidInjector<Activity> createActivityInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends Activity>, Provider<
                        AndroidInjector.Factory<? extends Activity>>>emptyMap());
    }

    /**
     * Both providers just return the instances given to the builder; nothing is created lazily.
     */
    private void initialize(DaggerAppComponent$Builder builder) {
        this.applicationContextProvider =
                (Provider) InstanceFactory.create(DaggerAppComponent$Builder.contextOf(builder));
        this.applicationProvider =
                (Provider) InstanceFactory.create(DaggerAppComponent$Builder.applicationOf(builder));
    }

    private DispatchingAndroidInjector<BroadcastReceiver> createBroadcastReceiverInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends BroadcastReceiver>, Provider<
                        AndroidInjector.Factory<? extends BroadcastReceiver>>>emptyMap());
    }

    /**
     * Entry point; applicationContext and application must both be set before build.
     */
    public static AppComponent.Builder builder() {
        return new DaggerAppComponent$Builder(null);
    }

    private DispatchingAndroidInjector<Fragment> createFragmentInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends Fragment>, Provider<
                        AndroidInjector.Factory<? extends Fragment>>>emptyMap());
    }

    private DispatchingAndroidInjector<Service> createServiceInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends Service>, Provider<
                        AndroidInjector.Factory<? extends Service>>>emptyMap());
    }

    private DispatchingAndroidInjector<ContentProvider> createContentProviderInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends ContentProvider>, Provider<
                        AndroidInjector.Factory<? extends ContentProvider>>>emptyMap());
    }

    private DispatchingAndroidInjector<android.support.v4.app.Fragment> createSupportFragmentInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<
                        AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>emptyMap());
    }

    @Override
    public void inject(CompanionApplication application) {
        injectCompanionApplication(application);
    }
}
