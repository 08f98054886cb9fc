/*
 * Starts WeatherService under Robolectric and checks that it fetches weather from the local cloud
 * for the GPS location stored in Box, sends that JSON to the watch as the Weather string, and then
 * stops itself.
 */
package com.normezo.watch.companion.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.normezo.cloud.LocalCloud;
import com.normezo.watch.companion.sync.SyncKit;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.util.Box;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloud cloud;

    @After
    public void tearDown() {
        cloud.stop();
        FakeWatch.reset();
    }

    @Test
    public void serviceSendsWatchTheCloudsWeatherForStoredLocation() throws Exception {
        cloud = SyncKit.start(app);
        // The stored location becomes the location query parameter, so the canned reply must sit
        // at exactly that path.
        Box.putGPSInfo("39.9,116.4");
        cloud.put("/cn/v1/weather?location=39.9,116.4", "{\"temp\":21}");

        // create and startCommand run the service's start path; the instance is kept to check the
        // stop afterwards.
        WeatherService service = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1).get();

        assertEquals("{\"temp\":21}",
                SyncKit.awaitSent(WeatherService.CHANNEL + ".WeatherInfo", 1).getData().getString("Weather"));
        // Polled, since the stop follows the asynchronous fetch and send.
        assertTrue(SyncKit.await(() -> shadowOf(service).isStoppedBySelf()));
    }
}
