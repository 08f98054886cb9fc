/*
 * Checks that AppEnterForegroundCallBack, registered for activity lifecycle callbacks, posts one
 * RxBus event per move of the app between foreground and background and none for a configuration
 * change.
 */
package com.normezo.watch.companion.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.util.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class AppEnterForegroundCallBackTest {

    @Test
    public void postsOneEventPerTransition() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new AppEnterForegroundCallBack());
        List<Object> events = new ArrayList<>();
        // Every event posted on RxBus is collected until the subscription is disposed.
        Disposable d = RxBus.get().toObservable().subscribe(events::add);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A rotation, as Android runs it: the activity, marked as changing configurations, is
        // stopped and destroyed, and a new one is started. The app never leaves the front.
        ReflectionHelpers.setField(activity.get(), "mChangingConfigurations", true);
        // The activity is destroyed while changing configurations, so the app counts as staying in
        // front and nothing is posted.
        activity.pause().stop().destroy();
        // The replacement's setup brings it to resumed without a second foreground event.
        activity = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the only activity sends the app to the background: the second event.
        activity.pause().stop();
        // Starting it again brings the app back: the third and last event.
        activity.start().resume();
        d.dispose();
        assertEquals(3, events.size());
        assertTrue(events.get(0) instanceof AppEnterForegroundEvent);
        assertTrue(events.get(1) instanceof AppEnterBackgroundEvent);
        assertTrue(events.get(2) instanceof AppEnterForegroundEvent);
    }
}
