/*
 * Checks CalcUtils' BMI conversions directly, then drives the Weight tab through WeightScreen to
 * read the condition and compare text views after each record or height change. Tests that need
 * the screen open a fresh WeightScreen on the temporary folder, and tearDown closes it only when
 * one was opened.
 */
package com.selravan.sports.weight;

import static org.junit.Assert.assertEquals;

import com.selravan.sports.R;
import com.selravan.sports.util.CalcUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the Weight tab rests on: BMI math, the condition bands, the change between records. */
@RunWith(RobolectricTestRunner.class)
public class WeightRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WeightScreen screen;

    /**
     * Stores the screen in the field so tearDown can close it even when an assertion fails later.
     */
    private WeightScreen open() throws Exception {
        screen = new WeightScreen(tmp.getRoot());
        return screen.start();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.close();
        }
    }

    @Test
    public void calcUtilsGivesWeightForBmiAndBmiForWeight() {
        // weights in jin (0.5 kg): BMI 21 at 1.7 m is 60.69 kg
        assertEquals(121.38f, CalcUtils.weightForBmi(21, 170), 0.001f);
        assertEquals(21f, CalcUtils.bmiForWeight(121.38f, 170), 0.001f);
        // 18.5 × 2 m² = 74 kg, which is 148 jin.
        assertEquals(148f, CalcUtils.weightForBmi(18.5f, 200), 0.001f);
        // 121 jin is 60.5 kg, and 60.5 / 2² = 15.125.
        assertEquals(15.125f, CalcUtils.bmiForWeight(121, 200), 0.001f);
    }

    @Test
    public void conditionBandAtAndBeyondEachBound() throws Exception {
        WeightScreen s = open();
        s.height(200); // bounds at BMI 10, 18.5, 24, 28, 36: 80, 148, 192, 224, 288 jin
        // Each value sits on a bound or one jin past it. 148 stays in the first band and 149 moves
        // up, so a weight equal to a bound keeps the lower band.
        float[] weights = {80, 148, 149, 192, 193, 224, 225};
        String[] bands = {"偏瘦", "偏瘦", "正常", "正常", "偏胖", "偏胖", "肥胖"};
        for (int i = 0; i < weights.length; i++) {
            s.record(weights[i]);
            assertEquals(weights[i] + " jin", bands[i], s.text(R.id.condition_tv));
        }
        // 36 × 1.2² × 2 = 103.68 jin. Only the height changes here, so the last record, 225, is
        // rated again.
        s.height(120); // highest bound 103.68: 225 lies beyond it
        assertEquals("肥胖", s.text(R.id.condition_tv));
        // 10 × 2.4² × 2 = 115.2 jin, so 80 jin lies below the lowest bound and still gets the
        // first band.
        s.height(240); // lowest bound 115.2
        s.record(80);
        assertEquals("偏瘦", s.text(R.id.condition_tv));
    }

    @Test
    public void changeFromThePreviousRecord() throws Exception {
        WeightScreen s = open();
        s.record(121);
        // The first record has no earlier one to compare with, so the tab shows "--".
        assertEquals("--", s.text(R.id.compare_tv));
        s.record(125);
        // The change is signed and has one decimal: 125 − 121 gives "+4.0", then 123 − 125 gives
        // "-2.0".
        assertEquals("+4.0", s.text(R.id.compare_tv));
        s.record(123);
        assertEquals("-2.0", s.text(R.id.compare_tv));
    }
}
