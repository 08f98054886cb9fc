/*
 * Implements the application component. builder() returns a Builder that takes the context and the
 * Application, and build wraps each one in a provider when the component is created. inject then
 * fills a CompanionApplication with one dispatching injector per Android type (activity, broadcast
 * receiver, framework fragment, service, content provider and support fragment), each built over
 * an empty map, plus a fresh UserComponentBuilder. Each inject call builds new injectors rather
 * than reusing earlier ones.
 */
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
import dagger.internal.Preconditions;

import java.util.Collections;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    private Provider<Context> applicationContextProvider;

    private Provider<Application> applicationProvider;

    /**
     * Only Builder.build calls this, after checking that both instances are set.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Sets the five injectors that DaggerApplication declares, then calls injectSetInjected, and
     * only then sets the support-fragment injector and the app's own user component builder. It
     * returns the same instance it was given.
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
        DaggerApplication_MembersInjector.injectSetInjected(instance);
        dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
                instance,
                createSupportFragmentInjector());
        // UserComponentBuilder is an inner class, so each builder handed out keeps a reference to
        // this component.
        CompanionApplication_MembersInjector.injectUserComponentBuilder(
                instance,
                new UserComponentBuilder());
        return instance;
    }

    /**
     * With an empty map this dispatcher has no Activity subclass bound to route to; the other
     * create methods follow the same pattern for their own type.
     */
    private DispatchingAndroidInjector<Activity> createActivityInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends Activity>, Provider<
                        AndroidInjector.Factory<? extends Activity>>>emptyMap());
    }

    /**
     * InstanceFactory wraps the already-checked objects, so each provider returns that same object
     * every time.
     */
    private void initialize(Builder builder) {
        this.applicationContextProvider = InstanceFactory.create(builder.applicationContext);
        this.applicationProvider = InstanceFactory.create(builder.application);
    }

    private DispatchingAndroidInjector<BroadcastReceiver> createBroadcastReceiverInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends BroadcastReceiver>, Provider<
                        AndroidInjector.Factory<? extends BroadcastReceiver>>>emptyMap());
    }

    /**
     * Callers set both instances on the returned builder, then call build.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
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

    /**
     * Delegates to the private method, which holds all the injection steps.
     */
    @Override
    public void inject(CompanionApplication application) {
        injectCompanionApplication(application);
    }

    /**
     * Builds DaggerAppComponent once both bound instances are set.
     */
    private static final class Builder implements AppComponent.Builder {
        /**
         * Null until its setter runs; build rejects a null value.
         */
        private Context applicationContext;

        private Application application;

        @Override
        public Builder applicationContext(Context context) {
            // checkNotNull throws NullPointerException for a null argument, so null is refused
            // when it is set rather than at build.
            this.applicationContext = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public Builder application(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // Catches a setter that was never called, which checkNotNull alone cannot catch; the
            // message names the missing type's canonical class name.
            if (applicationContext == null) {
                throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
            }
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }
    }

    /**
     * Builds the user subcomponent of a DaggerAppComponent; it binds nothing of its own yet.
     */
    private final class UserComponentBuilder implements UserComponent.Builder {
        @Override
        public UserComponent build() {
            // Each call returns a distinct anonymous instance with no members; nothing is cached
            // between builds.
            return new UserComponent() {
            };
        }
    }
}
