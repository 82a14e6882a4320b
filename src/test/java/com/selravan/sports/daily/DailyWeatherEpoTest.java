package com.selravan.sports.daily;

import static com.selravan.sports.daily.DailyTestKit.answerAddress;
import static com.selravan.sports.daily.DailyTestKit.field;
import static com.selravan.sports.daily.DailyTestKit.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.selravan.sports.R;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Daily tab from the launcher activity: the air condition line after a location fix, and the EPO
 * file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = DailyTestKit.CityGeocoder.class)
public class DailyWeatherEpoTest {
    private final DailyTestKit kit = new DailyTestKit();

    @Before
    public void setUp() throws Exception {
        kit.setUp();
    }

    @After
    public void tearDown() {
        kit.tearDown();
    }

    /**
     * In Chinese the replacement is asked for the city and province without their trailing
     * 市 and 省; an unknown city's error code leaves the line empty and the app locates again on
     * return.
     */
    @Test
    public void airConditionOfTheFixedCityInChinese() {
        MainActivity activity = kit.start();
        answerAddress("湖南省", "长沙市");
        kit.fix(28.2, 112.9);
        assertEquals("", text(activity, R.id.air_condition_tv));

        kit.leaveAndReturn();
        answerAddress("湖北省", "武汉市");
        kit.fix(30.59, 114.3);
        assertEquals("空气质量：良", text(activity, R.id.air_condition_tv));
    }

    /** In another locale no weather is asked; the line stays empty and the map centres on the fix. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void noAirConditionInAnotherLocale() {
        answerAddress("湖北省", "武汉市");
        MainActivity activity = kit.start();
        kit.fix(30.59, 114.3);

        assertEquals("", text(activity, R.id.air_condition_tv));
        GoogleMap[] google = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map2)).getMapAsync(map -> google[0] = map);
        ShadowLooper.idleMainLooper();
        LatLng camera = field(google[0], "target");
        assertEquals(30.59, camera.latitude, 1e-9);
        assertEquals(114.3, camera.longitude, 1e-9);
    }

    /** The EPO file is downloaded when missing or 3 days old and kept with its time; a fresh one stays. */
    @Test
    public void epoFileIsDownloadedWhenMissingOrOld() throws Exception {
        File epo = new File(kit.app.getFilesDir(), "mediatek_epo");
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/EPO_07.DAT"));
        AppConfig config = new AppConfig();

        kit.start();
        assertArrayEquals(served, Files.readAllBytes(epo.toPath()));
        long downloaded = config.getEpoDownloadTime();
        assertTrue(downloaded > 0);

        Files.write(epo.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        config.setEpoDownloadTime(downloaded - 3L * 24 * 3600 * 1000);
        kit.restart();
        assertArrayEquals(served, Files.readAllBytes(epo.toPath()));
        assertTrue(config.getEpoDownloadTime() >= downloaded);

        Files.write(epo.toPath(), "fresh".getBytes(StandardCharsets.UTF_8));
        kit.restart();
        assertEquals("fresh", new String(Files.readAllBytes(epo.toPath()), StandardCharsets.UTF_8));
    }
}
