/*
 * Launches MainActivity through Robolectric's full lifecycle and checks its tab bar: three
 * TextView children titled by the daily, weight and my strings in that order. The first tab's
 * device status view shows at start, and clicking the other two tabs shows the record-weight
 * button and then the settings icon. Each test gets its own StubServers, stopped afterwards.
 */
package com.selravan.sports.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        // The servers are rebuilt for every test, so stopServers must run after each one,
        // including a failing one, which @After ensures.
        servers = new StubServers(new File("target/main-activity-test"));
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void launcherShowsTheDailyWeightAndMyTabs() {
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // and isShown() can report true.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ViewGroup tabBar = activity.findViewById(R.id.tab_bar);
        int[] titles = {R.string.daily, R.string.weight, R.string.my};
        // Checking the count first makes a missing or extra tab fail here rather than as an index
        // error inside the loop.
        assertEquals(titles.length, tabBar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), ((TextView) tabBar.getChildAt(i)).getText().toString());
        }
        // isShown() is true only when the view and every ancestor are visible, so this proves the
        // first tab's content is on screen.
        assertTrue(activity.findViewById(R.id.device_status_view).isShown());

        // Child indices follow the titles array: 1 is the weight tab and 2 the my tab.
        tabBar.getChildAt(1).performClick();
        assertTrue(activity.findViewById(R.id.record_weight_btn).isShown());
        tabBar.getChildAt(2).performClick();
        assertTrue(activity.findViewById(R.id.settings_iv).isShown());
        // Finishes the lifecycle so the activity is destroyed before stopServers runs.
        controller.pause().stop().destroy();
    }
}
