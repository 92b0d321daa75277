/*
 * Sends catalog page, search and hot-list requests to X8DataModel and checks the replies. Each
 * listener lambda appends its reply as an array to replies. await advances the main looper and
 * sleeps in 25 ms steps, up to 400 rounds (about 10 s), then takes the oldest reply, so each
 * request's reply is consumed in order.
 */
package com.elnenex.sandbox.model;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The model's catalog requests, answered on the main thread from the server stand-in's seed catalog. */
@RunWith(RobolectricTestRunner.class)
public class X8DataModelTest {
    private final List<Object[]> replies = new ArrayList<>();

    private Object[] await() throws InterruptedException {
        for (int i = 0; i < 400 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // If nothing arrived within the rounds, remove(0) throws IndexOutOfBoundsException, which
        // fails the test.
        return replies.remove(0);
    }

    private static List<String> names(Object apps) {
        List<String> names = new ArrayList<>();
        // Unchecked cast: the reply's last element must be a list of AppDataModel.
        for (X8DataModel.AppDataModel app : (List<X8DataModel.AppDataModel>) apps) {
            names.add(app.discovery.appName);
        }
        return names;
    }

    @Test
    public void pagesSearchesAndRanksTheCatalog() throws Exception {
        X8DataModel model = X8DataModel.getInstance(RuntimeEnvironment.getApplication());
        X8DataModel.AppListListener pages = (code, page, last, apps) -> replies.add(new Object[]{code, page, last, apps});
        // The reply carries code 0, page 3 and the last flag, with only two names, so the catalog
        // runs out within that page.
        model.requestAppList("device", 3, 3, "", pages);
        Object[] reply = await();
        assertEquals(0, reply[0]);
        assertEquals(3, reply[1]);
        assertEquals(true, reply[2]);
        assertEquals(List.of("Dragon Flight", "Chess Master"), names(reply[3]));

        // "Dragon" matches two names, with Arena ranked before Flight. "golf" matches none and
        // must still give an empty list, not null.
        model.searchCloudApps("device", 1, 30, "Dragon", pages);
        reply = await();
        assertEquals(List.of("Dragon Quest Arena", "Dragon Flight"), names(reply[3]));
        model.searchCloudApps("device", 1, 30, "golf", pages);
        assertTrue(((List<?>) await()[3]).isEmpty());

        // The hot-list listener stores the type and the data; the top three apps and a top search
        // keyword of "dragon" are checked.
        model.requestHotList("device", X8DataModel.HotType.QUARTERLY, (code, type, data) -> replies.add(new Object[]{type, data}));
        reply = await();
        assertEquals(X8DataModel.HotType.QUARTERLY, reply[0]);
        X8DataModel.HotListData hot = (X8DataModel.HotListData) reply[1];
        assertEquals(List.of("Puzzle Blocks", "Dragon Quest Arena", "Star Racer"), names(hot.apps).subList(0, 3));
        assertEquals("dragon", hot.searches.get(0).keyword);
    }
}
