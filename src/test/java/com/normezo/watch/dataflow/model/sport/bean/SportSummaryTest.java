/*
 * Checks that saving a SportSummary with the same track id, source and type as a stored row
 * replaces that row instead of adding one.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import static org.junit.Assert.assertEquals;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportSummaryTest {

    private static final long TRACK = 1500000000L;

    /**
     * Saves a summary for the fixed track and source with the given type and distance, returning
     * save's result.
     */
    private static long save(int type, int distance) {
        SportSummary summary = new SportSummary();
        summary.setTrackid(TRACK);
        summary.setSource("run.watch.everest.normezo.com");
        summary.setType(type);
        summary.setDis(distance);
        return summary.save();
    }

    @Test
    public void sameTrackSourceAndTypeReplacesTheRow() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        save(1, 5000);
        save(1, 6000);
        save(2, 100);

        // Types 1 and 2 give two rows; the second type-1 save replaced the first, so its distance
        // reads 6000, not 5000.
        assertEquals(2, new Select().from(SportSummary.class).count());
        SportSummary run = new Select().from(SportSummary.class)
                .where("trackid = ?", TRACK).where("type = ?", 1).executeSingle();
        assertEquals(6000, run.getDis());
    }
}
