/*
 * Drives the app under Robolectric with native graphics and saves a PNG of each screen. Before the
 * test, StubServers starts on loopback. The test clicks through three tabs of the launcher
 * activity, then builds four more activities one by one. After the test, the servers stop. Each
 * screen goes through save(), which drains the main looper before drawing.
 */
package com.selravan.sports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.sports.ui.browser.BrowserActivity_;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.ui.main.MainActivity;
import com.selravan.sports.ui.notification.NotifiActivity_;
import com.selravan.sports.ui.settings.SettingsActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's example (README): does the host's part. It starts the server replacements on
 * loopback, starts the app from its launcher activity and opens each screen, saving a PNG of each
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * The path is relative to the working directory; startServers creates it before any save.
     */
    private final File screens = new File("target/screens");
    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        screens.mkdirs();
        // target/start is the work directory under which StubServers keeps its FTP root.
        servers = new StubServers(new File("target/start"));
    }

    @After
    public void stopServers() throws Exception {
        // Runs after a failing test too, so the ports are freed for the next test in this JVM.
        servers.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Names follow the tab bar's child order: child i is clicked and saved as tabs[i], so the
        // bar needs at least three children.
        String[] tabs = {"daily", "weight", "my"};
        ViewGroup tabBar = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < tabs.length; i++) {
            tabBar.getChildAt(i).performClick();
            save(main, tabs[i]);
        }
        save(open(BTActivity_.class, new Intent()), "bluetooth_scan");
        // The page's port is known only once the HTTP stub has started in startServers.
        save(open(BrowserActivity_.class, new Intent()
                .putExtra("url", "http://127.0.0.1:" + servers.http.getPort() + "/help.html")
                .putExtra("title", "Help")), "browser");
        save(open(SettingsActivity_.class, new Intent()), "settings");
        save(open(NotifiActivity_.class, new Intent()), "notifications");
    }

    /**
     * setup() runs create, start, resume and makes the window visible, so the decor view gets laid
     * out.
     */
    private static Activity open(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void save(Activity activity, String name) throws Exception {
        // Runs posted main-looper work so that layout and data it sets up are in the frame.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
