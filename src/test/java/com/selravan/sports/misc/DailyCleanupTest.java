/*
 * Verifies the daily trim of stored location points: a start of the launcher activity may ask for
 * CmdIntentService, which the tests then run by hand, and the stored last-clean date decides
 * whether a start is the first of its day. Points are inserted straight through the DAO
 * beforehand, and the remaining count and lowest id are read back afterwards. Stub servers run in
 * a fresh temporary folder around each test.
 */
package com.selravan.sports.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selravan.sports.StubServers;
import com.selravan.sports.component.CmdIntentService;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.LocationDataDao;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyCleanupTest {

    private final MyApplication app = MyApplication.getInstance();
    private final LocationDataDao dao = app.getDaoSession().getLocationDataDao();
    @Rule
    public final TemporaryFolder workDir = new TemporaryFolder();
    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new StubServers(workDir.getRoot());
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    /** On the first start of a new day the cleanup keeps the newest 80 000 of more than 100 000 points. */
    @Test
    public void newDayKeepsNewest80000Points() {
        // 100 001 points are one more than 100 000; keeping the newest 80 000 drops the 20 001
        // oldest.
        List<LocationData> points = insertPoints(100_001);
        new AppConfig().setLastCleanDate("1231101"); // written by a start on an earlier day

        runCleanupIfStarted();

        assertEquals(80_000, dao.count());
        // Ids grow with insertion order, so the lowest id left belongs to the point at index 20
        // 001, the first one kept.
        assertEquals(points.get(20_001).getId(),
                ((LocationData) dao.queryBuilder().orderAsc(LocationDataDao.Properties.Id).limit(1).unique()).getId());
        // Date.getYear counts from 1900 and getMonth from 0, so the stored value follows this
        // formula rather than a plain calendar date.
        Date now = new Date();
        assertEquals(String.valueOf(now.getYear() * 10000 + now.getMonth() * 100 + now.getDate()),
                new AppConfig().getLastCleanDate());
    }

    /** Rules: the first start only records the day, a second start that day runs nothing, a small table is kept. */
    @Test
    public void runsOncePerDayAndOnlyAboveTheLimit() {
        insertPoints(3);
        // The first start only records today and starts no service; the second start the same day
        // starts none either.
        assertNull(runCleanupIfStarted());
        assertNull(runCleanupIfStarted());

        new AppConfig().setLastCleanDate("1231101");
        // With an earlier day stored the start asks for the cleanup, yet 3 points are under the
        // limit and all remain.
        assertEquals(CmdIntentService.class.getName(), runCleanupIfStarted().getComponent().getClassName());
        assertEquals(3, dao.count());
    }

    private List<LocationData> insertPoints(int count) {
        List<LocationData> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Every point is the same except for the loop index passed in.
            points.add(new LocationData(null, "g", "watch", "2024-05-01 08:00:00", 31.2, 121.4, "walk", i, 80, 5f, ""));
        }
        dao.insertInTx(points);
        return points;
    }

    /** Starts the app from its launcher activity and runs the cleanup service if the start asked for it. */
    private Intent runCleanupIfStarted() {
        // Clears earlier records so only services asked for by this start are found.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Runs work posted to the main looper during the start, so services it starts are
        // recorded.
        ShadowLooper.idleMainLooper();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(CmdIntentService.class.getName())) {
                // Handles the intent synchronously on this thread, so the table is already trimmed
                // when this returns.
                Robolectric.buildIntentService(CmdIntentService.class, intent).create().handleIntent();
                return intent;
            }
        }
        return null;
    }
}
