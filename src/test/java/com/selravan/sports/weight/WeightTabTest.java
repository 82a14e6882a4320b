/*
 * Drives the Weight tab end to end through WeightScreen. Each test starts from the launcher,
 * signed in and on the Weight tab with no records, then records, taps, clears, changes height,
 * shares or restarts. It checks the stored WeightLog rows, the chart's lines and the tab's text
 * views. The chart's first line holds the records and its second the best weight. tearDown closes
 * the screen, which stops a running activity, resets the Rx hooks and stops the stub servers.
 */
package com.selravan.sports.weight;

import static com.selravan.sports.weight.WeightScreen.WEIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.selravan.sports.R;
import com.selravan.sports.db.WeightLog;
import com.selravan.sports.view.ShareDialog;
import com.selravan.sports.view.WeightRuler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

/** The Weight tab's jobs, from the launcher activity, signed in. Height is unset: 170 cm. */
@RunWith(RobolectricTestRunner.class)
public class WeightTabTest {
    /**
     * Gives each test its own work folder for WeightScreen's stub servers.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WeightScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new WeightScreen(tmp.getRoot());
        screen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.close();
    }

    private LineChartView chart() {
        return (LineChartView) screen.tabView(WEIGHT).findViewById(R.id.line_chart_view);
    }

    @Test
    public void recordStoresTheWeightAndShowsItAsTheNewest() {
        screen.click(WEIGHT, R.id.record_weight_btn);
        WeightRuler ruler = (WeightRuler) screen.dialog().getCustomView();
        // best weight at 170 cm: BMI 21 = 60.69 kg = 121.38 jin
        assertEquals(121f, ruler.getSelectedValue(), 0);
        // The reading starts below 125, so drag moves the finger left one pixel per event until
        // the ruler reads exactly 125.
        WeightScreen.drag(ruler, ruler::getSelectedValue, 125f, false);
        screen.answer(DialogAction.POSITIVE);

        List<WeightLog> logs = WeightScreen.stored();
        assertEquals(1, logs.size());
        assertEquals(125f, logs.get(0).getWeight(), 0);
        // The id joins the ANDROID_ID that WeightScreen.start writes before picking the first
        // offered sign-in platform with a platform suffix.
        assertEquals("5e1ec7ab1e_WEIXIN", logs.get(0).getUserId());
        assertEquals(View.VISIBLE, chart().getVisibility());
        List<Line> lines = chart().getLineChartData().getLines();
        assertEquals(125f, lines.get(0).getValues().get(0).getY(), 0);
        // The best-weight line sits at 121.38 for the unset 170 cm height.
        assertEquals(121.38f, lines.get(1).getValues().get(0).getY(), 0.01f);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(logs.get(0).getCreationDate())),
                screen.text(R.id.datetime_tv));
        assertEquals("125.0", screen.text(R.id.weight_tv));
        assertEquals(21.63f, Float.parseFloat(screen.text(R.id.bmi_tv)), 0.01f); // 62.5 kg / 1.7² m²
        assertEquals("--", screen.text(R.id.compare_tv));
        assertEquals("正常", screen.text(R.id.condition_tv));
        // The best weight is shown with one decimal and a jin suffix, so 121.38 becomes "121.4斤".
        assertEquals("121.4斤", screen.text(R.id.best_weight_tv));
    }

    /** A finger put down on the ruler while it flings stops it where it is. */
    @Test
    public void touchStopsAFlingingRuler() {
        screen.click(WEIGHT, R.id.record_weight_btn);
        WeightRuler ruler = (WeightRuler) screen.dialog().getCustomView();
        float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Five moves of 40 px, 10 ms apart, travel 200 px in 50 ms, which gives the release enough
        // speed to fling.
        WeightScreen.touch(ruler, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            WeightScreen.touch(ruler, down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y);
        }
        WeightScreen.touch(ruler, down, down + 60, MotionEvent.ACTION_UP, x - 200, y);
        // Under Robolectric, SystemClock.sleep advances the fake clock instead of blocking. No
        // frames are drawn, so computeScroll is called by hand to step the scroll.
        SystemClock.sleep(50);
        ruler.computeScroll();

        // A new gesture starts 100 ms after the first one, while the fling should still be
        // running.
        WeightScreen.touch(ruler, down + 100, down + 100, MotionEvent.ACTION_DOWN, x, y);
        float held = ruler.getSelectedValue();
        SystemClock.sleep(300);
        ruler.computeScroll();
        // After 300 ms of clock time plus another scroll step, an unchanged reading shows the
        // touch stopped the fling.
        assertEquals(held, ruler.getSelectedValue(), 0);
    }

    @Test
    public void tappingAPointShowsThatRecord() {
        screen.record(121);
        screen.record(125);
        assertEquals("125.0", screen.text(R.id.weight_tv));

        // Point 0 is the older record, 121.
        screen.tapPoint(0);

        assertEquals("121.0", screen.text(R.id.weight_tv));
        // The change is measured against the record before the shown one, and 121 has none.
        assertEquals("--", screen.text(R.id.compare_tv));
    }

    @Test
    public void clearAsksAndDeletesOnlyTheShownRecord() {
        screen.record(121);
        screen.record(125);

        screen.click(WEIGHT, R.id.clear_btn);
        // Declining the confirmation dismisses it and deletes nothing.
        screen.answer(DialogAction.NEGATIVE);
        assertEquals(2, WeightScreen.stored().size());

        screen.click(WEIGHT, R.id.clear_btn);
        // The shown record is the newest, 125, so only it goes and 121 becomes the shown record.
        screen.answer(DialogAction.POSITIVE);
        List<WeightLog> left = WeightScreen.stored();
        assertEquals(1, left.size());
        assertEquals(121f, left.get(0).getWeight(), 0);
        assertEquals("121.0", screen.text(R.id.weight_tv));
    }

    @Test
    public void newHeightChangesBmiBandsAndBestWeight() {
        screen.record(121);
        assertEquals("正常", screen.text(R.id.condition_tv));

        screen.height(200);

        assertEquals(15.125f, Float.parseFloat(screen.text(R.id.bmi_tv)), 0.001f); // 60.5 kg / 2² m²
        assertEquals("偏瘦", screen.text(R.id.condition_tv)); // 18.5 × 4 × 2 = 148 jin is the lean bound
        assertEquals("168.0斤", screen.text(R.id.best_weight_tv)); // 21 × 4 × 2
        // The best-weight line moves to the new value too, not just the text.
        assertEquals(168f, chart().getLineChartData().getLines().get(1).getValues().get(0).getY(), 0.001f);
    }

    @Test
    public void shareCapturesTheScreenAndOpensTheShareDialog() {
        // Only the ShareDialog appearing is checked here.
        screen.click(WEIGHT, R.id.share_iv);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutRecordsTheChartHidesAndWeightsStayAfterARestart() {
        // With no records the chart is INVISIBLE rather than GONE, and every value field reads
        // "--".
        assertEquals(View.INVISIBLE, chart().getVisibility());
        assertEquals("--", screen.text(R.id.weight_tv));
        assertEquals("--", screen.text(R.id.bmi_tv));
        assertEquals("--", screen.text(R.id.compare_tv));

        screen.record(121);
        // Destroys the activity and builds a new one. start signs in again only if the sign-in
        // offer is showing.
        screen.stop();
        screen.start();

        // The record comes back after the restart, so the chart shows again.
        assertEquals(View.VISIBLE, chart().getVisibility());
        assertEquals("121.0", screen.text(R.id.weight_tv));
    }
}
