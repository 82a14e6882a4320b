package com.selravan.sports.daily;

import static com.selravan.sports.daily.DailyTestKit.WATCH;
import static com.selravan.sports.daily.DailyTestKit.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.selravan.sports.R;
import com.selravan.sports.db.Daily;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.ui.main.daily.MapHelper;
import com.selravan.sports.ui.main.daily.RouteSummary;
import com.selravan.sports.util.DailyDetailLoader;
import com.selravan.sports.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The rules under the Daily tab: DailyDetailLoader, RouteSummary's tracks and DateUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRulesTest {
    /**
     * Only the kit's app and DaoSession are used here; setUp is never called, so there is no proxy
     * or virtual clock.
     */
    private final DailyTestKit kit = new DailyTestKit();

    private RouteSummary load(String address, String day) {
        return DailyDetailLoader.loadDailyDetail(address, day, kit.db.getDailyDao(), kit.db.getLocationDataDao());
    }

    /** What a summary draws on a fresh AMap stand-in. */
    private AMap draw(RouteSummary summary) {
        // A new MapView per draw, so the returned map holds only what this summary drew.
        AMap map = new MapView(kit.app).getMap();
        summary.drawOnAMap(map);
        return map;
    }

    private static LocationData point(String time, double lat, double lng, String mode) {
        // Every point gets day key "240501" whatever its time; only time, coordinates and mode
        // vary.
        return new LocationData(null, "240501", WATCH, time, lat, lng, mode, 10, null, 20f, time);
    }

    /** The AMap point for a GPS position. */
    private static void assertAt(double lat, double lng, LatLng drawn) {
        // Tolerance is 1e-9 degrees on each axis.
        LatLng expected = MapHelper.toAmapCoord(new LatLng(lat, lng));
        assertEquals(expected.latitude, drawn.latitude, 1e-9);
        assertEquals(expected.longitude, drawn.longitude, 1e-9);
    }

    /** The loader takes one watch's day by its key, its points in time order; no watch or no data gives the empty summary. */
    @Test
    public void loaderReadsOneDayOfOneWatchInTimeOrder() {
        // Metres and kcal take four entries: walk, run, climb, ride.
        int[] none = {0, 0, 0, 0};
        float[] noKcal = {0, 0, 0, 0};
        // Steps 100 + 20 + 3 give the expected totalCount of 123; the other two rows differ by day
        // or by watch and must not be counted.
        kit.saveDay(WATCH, "240501", new int[]{100, 20, 3}, none, noKcal);
        kit.saveDay(WATCH, "240430", new int[]{999, 0, 0}, none, noKcal);
        kit.saveDay("C4:7C:8D:6A:10:02", "240501", new int[]{777, 0, 0}, none, noKcal);
        // The points are inserted out of time order; rising latitude below proves the loader
        // sorted them by time.
        kit.savePoint(WATCH, "240501080400", 30.04, 114.04, "1");
        kit.savePoint(WATCH, "240501080000", 30.00, 114.00, "1");
        kit.savePoint(WATCH, "240501080200", 30.02, 114.02, "1");
        // Another day of the same watch and the same day of another watch, both excluded from the
        // summary.
        kit.savePoint(WATCH, "240430080100", 31.00, 115.00, "1");
        kit.savePoint("C4:7C:8D:6A:10:02", "240501080100", 32.00, 116.00, "1");

        RouteSummary day = load(WATCH, "240501");

        assertFalse(day.isEmpty);
        assertEquals(123, day.totalCount);
        // The three matching points all have mode "1", so they form one polyline.
        List<Polyline> lines = field(draw(day), "polylines");
        assertEquals(1, lines.size());
        List<LatLng> route = lines.get(0).getOptions().getPoints();
        assertEquals(3, route.size());
        assertTrue(route.get(0).latitude < route.get(1).latitude && route.get(1).latitude < route.get(2).latitude);
        // A day with no rows and a null address both give the empty summary.
        assertTrue(load(WATCH, "240502").isEmpty);
        assertTrue(load(null, "240501").isEmpty);
    }

    /**
     * RouteSummary: a mode change closes a segment at the shared point, a gap over five minutes
     * starts a new track joined by an arrow line, and an unreadable coordinate is skipped.
     */
    @Test
    public void routeSplitsByModeAndByGap() {
        // All counters are zero; only the points matter for drawing.
        Daily daily = new Daily(null, WATCH, "240501", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0f, 0f, 0f, null, null);
        // Traced: the 999 latitude is skipped. Walk is 08:00, 08:01 and 08:02, closed at the first
        // run point (3 points). Run is 08:02 and 08:03 (2 points). The seven minutes to 08:10
        // start the ride track 08:10 and 08:11 (2 points), plus an arrow line from 08:03 to 08:10.
        RouteSummary summary = new RouteSummary(daily, Arrays.asList(
                point("240501080000", 30.00, 114.00, "1"),
                point("240501080100", 30.01, 114.01, "1"),
                point("240501080130", 999, 114.01, "1"),
                point("240501080200", 30.02, 114.02, "2"),
                point("240501080300", 30.03, 114.03, "2"),
                point("240501081000", 30.10, 114.10, "3"),
                point("240501081100", 30.11, 114.11, "3")));

        AMap map = draw(summary);

        List<Polyline> lines = field(map, "polylines");
        // Three mode segments, then the gap line as the fourth polyline.
        assertEquals(4, lines.size());
        int[] colours = {R.color.mode_walk, R.color.mode_run, R.color.mode_ride};
        int[] sizes = {3, 2, 2};
        for (int i = 0; i < 3; i++) {
            assertEquals(kit.app.getColor(colours[i]), lines.get(i).getOptions().getColor());
            assertEquals(sizes[i], lines.get(i).getOptions().getPoints().size());
        }
        assertAt(30.02, 114.02, lines.get(0).getOptions().getPoints().get(2));
        assertAt(30.02, 114.02, lines.get(1).getOptions().getPoints().get(0));
        // The gap line is told apart from the mode lines by its custom texture.
        assertNotNull(lines.get(3).getOptions().getCustomTexture());
        assertAt(30.03, 114.03, lines.get(3).getOptions().getPoints().get(0));
        assertAt(30.10, 114.10, lines.get(3).getOptions().getPoints().get(1));
        // Only the count of markers is checked, not where they sit.
        assertEquals(2, ((Collection<?>) field(map, "markers")).size());
    }

    /** DateUtils: the same calendar day, not the same day of another year, never with null. */
    @Test
    public void sameDayMeansTheSameCalendarDay() {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds keep the value from getInstance; none of the checks depend on them.
        calendar.set(2024, Calendar.JANUARY, 5, 0, 0, 0);
        Date morning = calendar.getTime();
        calendar.set(2024, Calendar.JANUARY, 5, 23, 59, 59);
        Date night = calendar.getTime();
        calendar.set(2024, Calendar.JANUARY, 6, 0, 0, 0);
        Date nextDay = calendar.getTime();
        // Same month and day one year earlier must not match, so the year takes part in the
        // comparison.
        calendar.set(2023, Calendar.JANUARY, 5, 12, 0, 0);
        Date yearBefore = calendar.getTime();

        assertTrue(DateUtils.isSameDay(morning, night));
        assertFalse(DateUtils.isSameDay(night, nextDay));
        assertFalse(DateUtils.isSameDay(morning, yearBefore));
        // A null first argument gives false rather than an exception.
        assertFalse(DateUtils.isSameDay(null, morning));
    }
}
