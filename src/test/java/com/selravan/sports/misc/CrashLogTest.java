/*
 * Checks that the application, which is itself the default uncaught exception handler, writes a
 * crash log into the external files folder holding device fields, version lines and the stack
 * trace.
 */
package com.selravan.sports.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    /** An uncaught exception is written with the device fields and version lines to the external files folder. */
    @Test
    public void uncaughtExceptionWritesErrorLog() throws Exception {
        // External storage must be mounted for the app's external files folder to hold the log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(app, handler);

        // The handler is called directly, not by letting a thread die, so the test thread lives on
        // to read the file.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("sync broke"));

        File[] logs = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith("_error_log.txt"));
        assertEquals(1, logs.length);
        // The name is a timestamp in the form yyyy-MM-dd HH:mm:ss followed by _error_log.txt.
        assertTrue(logs[0].getName().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}_error_log\\.txt"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("MODEL : " + Build.MODEL));
        assertTrue(text.contains("APP_VERSION_NAME : 1.1.0"));
        assertTrue(text.contains("APP_VERSION_CODE : 110"));
        assertTrue(text.contains("java.lang.IllegalStateException: sync broke"));
        // The exception is created in this method, so its trace must hold a frame from this class.
        assertTrue(text.contains("at " + CrashLogTest.class.getName()));
    }
}
