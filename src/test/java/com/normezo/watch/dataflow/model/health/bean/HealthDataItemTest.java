/*
 * Checks HealthDataItem's save rules in the ActiveAndroid database: a second item with the same
 * date and device id is not saved and leaves the first row's data in place, and an item without a
 * date is refused.
 */
package com.normezo.watch.dataflow.model.health.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthDataItemTest {

    /**
     * Builds an unsaved item for a date, device id and data bytes; data may be null.
     */
    private static HealthDataItem item(String date, String did, byte[] data) {
        HealthDataItem item = new HealthDataItem(date);
        item.setDId(did);
        item.setData(data);
        return item;
    }

    @Test
    public void sameDateAndDeviceAbortsAndDateIsRequired() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        assertTrue(item("2024-05-01", "did-1", new byte[]{1, 2, 3}).save() > 0);
        HealthDataItem again = item("2024-05-01", "did-1", new byte[]{9});
        // The duplicate's save returns -1 and its id stays null.
        assertEquals(-1L, (long) again.save());
        assertNull(again.getId());
        // The same date with another device id is a new row; the dateless item adds none, so the
        // table ends with two.
        assertTrue(item("2024-05-01", "did-2", null).save() > 0);
        assertEquals(-1L, (long) item(null, "did-3", null).save());

        List<HealthDataItem> rows = new Select().from(HealthDataItem.class)
                .where("did = ?", "did-1").execute();
        assertEquals(1, rows.size());
        assertArrayEquals(new byte[]{1, 2, 3}, rows.get(0).getData());
        assertEquals(2, new Select().from(HealthDataItem.class).count());
    }
}
