package com.selravan.sports.daily;

import static com.selravan.sports.daily.DailyTestKit.WATCH;
import static com.selravan.sports.daily.DailyTestKit.dayKey;
import static com.selravan.sports.daily.DailyTestKit.daysAgo;
import static com.selravan.sports.daily.DailyTestKit.dialog;
import static com.selravan.sports.daily.DailyTestKit.field;
import static com.selravan.sports.daily.DailyTestKit.ok;
import static com.selravan.sports.daily.DailyTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.selravan.sports.R;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.ui.main.daily.MapHelper;
import com.selravan.sports.ui.settings.SettingsActivity_;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.UserConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Daily tab from the launcher activity: the day's summary and route, picking a day, the step goal
 * and the enlarge button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DailySummaryTest {
    private final DailyTestKit kit = new DailyTestKit();
    /**
     * Computed when the test instance is made; it is both the Daily key and the prefix of each
     * point's time.
     */
    private final String today = dayKey(new Date());

    @Before
    public void setUp() throws Exception {
        kit.setUp();
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    private void saveRouteToday() {
        // Steps sum to 4500 and metres to 3800, shown as 3.80 km. The kcal of walk, run and climb
        // are 80.26 + 60 + 20 = 160.26, shown as 160.3.
        kit.saveDay(WATCH, today, new int[]{3000, 1000, 500}, new int[]{2000, 1500, 300, 0},
                new float[]{80.26f, 60f, 20f, 5f});
        // Two walk points then two run points a minute apart, with no gap over five minutes. That
        // gives two polylines, and the camera ends on the 08:03 point.
        kit.savePoint(WATCH, today + "080000", 30.500, 114.300, "1");
        kit.savePoint(WATCH, today + "080100", 30.501, 114.301, "1");
        kit.savePoint(WATCH, today + "080200", 30.502, 114.302, "2");
        kit.savePoint(WATCH, today + "080300", 30.503, 114.303, "2");
    }

    private static AMap aMap(MainActivity activity) {
        return ((com.amap.api.maps.MapView) activity.findViewById(R.id.map)).getMap();
    }

    /** Checks that the Google map shows in place of AMap, and returns it. */
    private static com.google.android.gms.maps.GoogleMap shownGoogleMap(MainActivity activity) {
        com.google.android.gms.maps.MapView googleView = activity.findViewById(R.id.map2);
        assertEquals(View.VISIBLE, googleView.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map).getVisibility());
        // A one-element array because the lambda can only write through an effectively final
        // local; the callback runs when the looper idles.
        com.google.android.gms.maps.GoogleMap[] google = new com.google.android.gms.maps.GoogleMap[1];
        googleView.getMapAsync(map -> google[0] = map);
        ShadowLooper.idleMainLooper();
        // Stays null if getMapAsync has not called back by then.
        return google[0];
    }

    private static String popupLine(PopupWindow popup, int id) {
        return text(popup.getContentView(), id);
    }

    /** A synced day shows its totals, per-mode popups, progress and its route on AMap. */
    @Test
    public void showsTheSyncedDayWithItsRouteOnAMap() {
        kit.saveWatch();
        saveRouteToday();

        MainActivity activity = kit.start();

        assertEquals("4500 步", text(activity, R.id.step_count_tv));
        assertEquals("3.80 km", text(activity, R.id.distance_tv));
        // Riding has no distance, so its 5 kcal are left out.
        assertEquals("160.3 kcal", text(activity, R.id.calorie_tv));
        activity.findViewById(R.id.step_count_rl).performClick();
        // The application shadow tracks the latest PopupWindow shown, which is the steps popup
        // just opened.
        PopupWindow steps = shadowOf(kit.app).getLatestPopupWindow();
        assertTrue(steps.isShowing());
        // text2 holds the run line, with the 1000 saved run steps.
        assertEquals("跑步：1000 步", popupLine(steps, R.id.text2));
        activity.findViewById(R.id.calorie_rl).performClick();
        // text4, the ride line, shows 0.0 rather than the 5 kcal saved for riding.
        assertEquals("骑行：0.0 kcal", popupLine(shadowOf(kit.app).getLatestPopupWindow(), R.id.text4));
        View progress = activity.findViewById(R.id.step_progressView);
        // 10000 is the goal the progress view holds when no goal has been picked.
        assertEquals(10000, (int) field(progress, "goal"));
        assertEquals(4500, (int) field(progress, "progress"));

        AMap map = aMap(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());
        List<Polyline> lines = field(map, "polylines");
        // Walk segment first, then run, coloured by mode.
        assertEquals(2, lines.size());
        assertEquals(activity.getColor(R.color.mode_walk), lines.get(0).getOptions().getColor());
        assertEquals(activity.getColor(R.color.mode_run), lines.get(1).getOptions().getColor());
        assertEquals(2, ((Collection<?>) field(map, "markers")).size());
        // The camera targets the converted coordinate of the last point of the day.
        LatLng end = MapHelper.toAmapCoord(new LatLng(30.503, 114.303));
        LatLng camera = field(map, "target");
        assertEquals(end.latitude, camera.latitude, 1e-9);
        assertEquals(end.longitude, camera.longitude, 1e-9);
    }

    /** Outside a Chinese locale: the route goes on the Google map. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void drawsTheRouteOnGoogleMapElsewhere() {
        kit.saveWatch();
        saveRouteToday();

        MainActivity activity = kit.start();

        com.google.android.gms.maps.GoogleMap google = shownGoogleMap(activity);
        // The same two lines and two markers as on AMap, while AMap itself gets no polylines.
        List<?> lines = field(google, "polylines");
        assertEquals(2, lines.size());
        assertEquals(2, ((Collection<?>) field(google, "markers")).size());
        assertTrue(((Collection<?>) field(aMap(activity), "polylines")).isEmpty());
    }

    /** Map choice: Google chosen in settings shows the open Daily tab's route there; "by language" brings back AMap. */
    @Test
    public void mapChosenInSettingsSwitchesTheDailyTabsMap() {
        kit.saveWatch();
        saveRouteToday();
        MainActivity activity = kit.start();
        // The third tab (index 2) holds settings_iv.
        kit.click(((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(2));
        kit.click(activity.findViewById(R.id.settings_iv));
        // Settings is built from the intent the tap started, and it runs alongside the
        // still-running MainActivity.
        ActivityController<SettingsActivity_> settings =
                Robolectric.buildActivity(SettingsActivity_.class, shadowOf(activity).getNextStartedActivity()).setup();
        RadioGroup choice = settings.get().findViewById(R.id.map_type_rg);

        // Radio child 2 picks Google; the open Daily tab redraws its route there without
        // restarting MainActivity.
        kit.click(choice.getChildAt(2));
        assertEquals(2, ((List<?>) field(shownGoogleMap(activity), "polylines")).size());

        // Child 0 is the by-language choice, which under zh-rCN brings AMap back.
        kit.click(choice.getChildAt(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map2).getVisibility());
        // The kit's tearDown only finishes MainActivity controllers, so settings is finished here.
        settings.pause().stop().destroy();
    }

    /** A day without data shows the placeholder summary on the last location. */
    @Test
    public void dayWithoutDataShowsPlaceholderAtLastLocation() {
        kit.saveWatch();
        // Stored as "lat,lng" text before start, the same form fix() compares against.
        new AppConfig().setLastLocation("30.5,114.3");

        MainActivity activity = kit.start();

        assertEquals("0 步", text(activity, R.id.step_count_tv));
        assertEquals("0.00 km", text(activity, R.id.distance_tv));
        assertEquals("0.0 kcal", text(activity, R.id.calorie_tv));
        assertEquals(0, (int) field(activity.findViewById(R.id.step_progressView), "progress"));
        AMap map = aMap(activity);
        assertTrue(((Collection<?>) field(map, "polylines")).isEmpty());
        LatLng camera = field(map, "target");
        assertEquals(30.5, camera.latitude, 1e-9);
        assertEquals(114.3, camera.longitude, 1e-9);
        // With no route the camera sits on the last location at zoom 16.
        assertEquals(16f, (float) field(map, "zoom"), 0);
    }

    /** The date picker shows another day and "today"; "today" returns; the same day changes nothing. */
    @Test
    public void datePickerShowsAnotherDayAndTodayReturns() {
        kit.saveWatch();
        Date yesterday = daysAgo(1);
        // 4000 steps today and 1200 yesterday, so the step text shows which day is loaded.
        kit.saveDay(WATCH, today, new int[]{4000, 0, 0}, new int[]{3000, 0, 0, 0}, new float[]{90f, 0, 0, 0});
        kit.saveDay(WATCH, dayKey(yesterday), new int[]{1200, 0, 0}, new int[]{900, 0, 0, 0}, new float[]{30f, 0, 0, 0});
        MainActivity activity = kit.start();
        View dateButton = activity.findViewById(R.id.datetime_btn);
        View todayButton = activity.findViewById(R.id.today_btn);
        View loading = activity.findViewById(R.id.loading_pb);
        SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.calendar_datetime_pattern), Locale.getDefault());
        assertEquals("4000 步", text(activity, R.id.step_count_tv));
        // today_btn stays INVISIBLE while today is shown.
        assertEquals(View.INVISIBLE, todayButton.getVisibility());

        kit.click(dateButton);
        Calendar day = Calendar.getInstance();
        day.setTime(yesterday);
        ((DatePicker) dialog().getCustomView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(dialog());
        // The loading bar shows right after OK, before settle runs the debounce.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // settle runs the one-second debounce and the updates it posts, after which loading is
        // GONE.
        kit.settle();
        assertEquals("1200 步", text(activity, R.id.step_count_tv));
        assertEquals(format.format(yesterday), text(activity, R.id.datetime_btn));
        assertEquals(View.VISIBLE, todayButton.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        kit.click(todayButton);
        kit.settle();
        assertEquals("4000 步", text(activity, R.id.step_count_tv));
        assertEquals(format.format(new Date()), text(activity, R.id.datetime_btn));
        assertEquals(View.INVISIBLE, todayButton.getVisibility());

        // OK on the date already shown changes nothing: no loading, and the today button stays
        // hidden.
        kit.click(dateButton);
        ok(dialog());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.INVISIBLE, todayButton.getVisibility());
    }

    /** The picked step goal is stored, drawn in the progress and still there after a restart. */
    @Test
    public void stepGoalIsStoredDrawnAndKept() {
        kit.saveWatch();
        kit.saveDay(WATCH, today, new int[]{4500, 0, 0}, new int[]{3000, 0, 0, 0}, new float[]{90f, 0, 0, 0});
        MainActivity activity = kit.start();
        // The default goal of 10000 shows before any pick.
        assertEquals("目标：10000步", text(activity, R.id.target_tv));

        kit.click(activity.findViewById(R.id.target_rl));
        ((NumberPicker) dialog().getCustomView()).setValue(3);
        ok(dialog());

        // The goal is read through UserConfig for the signed-in user, so it is stored per user.
        assertEquals(4000, new UserConfig(DailyTestKit.USER).getStepGoal());
        assertEquals("目标：4000步", text(activity, R.id.target_tv));
        View progress = activity.findViewById(R.id.step_progressView);
        assertEquals(4000, (int) field(progress, "goal"));
        assertEquals(4500, (int) field(progress, "progress"));

        // restart destroys the running controller and starts a new MainActivity, so the goal must
        // come back from storage.
        activity = kit.restart();
        assertEquals("目标：4000步", text(activity, R.id.target_tv));
        assertEquals(4000, (int) field(activity.findViewById(R.id.step_progressView), "goal"));
    }

    /** The enlarge button slides the panels off the map and back. */
    @Test
    public void enlargeSlidesPanelsAwayAndBack() {
        MainActivity activity = kit.start();
        View top = activity.findViewById(R.id.top_view);
        View bottom = activity.findViewById(R.id.bottom_view);
        View modes = activity.findViewById(R.id.mode_indicator_ll);
        View buttons = activity.findViewById(R.id.bottom_animate_view);
        // A positive height keeps the check meaningful, since a zero height would make the
        // expected translations zero.
        assertTrue(top.getHeight() > 0);

        kit.click(activity.findViewById(R.id.enlarge_btn));
        // 600 ms of looper time lets the slide finish. The top panel and mode indicator move up by
        // top's height, and the bottom panels move down by bottom's height.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(-top.getHeight(), top.getTranslationY(), 0);
        assertEquals(-top.getHeight(), modes.getTranslationY(), 0);
        assertEquals(bottom.getHeight(), bottom.getTranslationY(), 0);
        assertEquals(bottom.getHeight(), buttons.getTranslationY(), 0);

        kit.click(activity.findViewById(R.id.enlarge_btn));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The second tap slides all four back to a translation of 0.
        assertEquals(0, top.getTranslationY(), 0);
        assertEquals(0, modes.getTranslationY(), 0);
        assertEquals(0, bottom.getTranslationY(), 0);
        assertEquals(0, buttons.getTranslationY(), 0);
    }
}
