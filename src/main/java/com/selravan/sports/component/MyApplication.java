/*
 * Sets up process-wide services at launch and hands out a lazily created greenDAO session for the
 * "cache_db" database. onCreate first installs this object as the default uncaught-exception
 * handler. It then configures Fresco with the shared HTTP client from NetworkManager and sets up
 * the social SDK. Only after that does it publish the static instance, so getInstance returns null
 * until onCreate has finished. When any thread throws an uncaught exception, a crash report with
 * device fields and the stack trace is written to app-specific external storage and the process is
 * killed.
 */
package com.selravan.sports.component;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.selravan.sports.SocialConfig;
import com.selravan.sports.db.DaoMaster;
import com.selravan.sports.db.DaoSession;
import com.selravan.sports.network.NetworkManager;
import com.selravan.sports.network.fresco.FrescoConfigFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    private static MyApplication instance;
    private DaoSession daoSession;
    private DaoMaster daoMaster;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the other setup so that crashes during Fresco or social SDK
        // initialisation are also written to a log.
        Thread.setDefaultUncaughtExceptionHandler(this);

        ImagePipelineConfig config = FrescoConfigFactory
                .createConfigBuilder(getApplicationContext(),
                        NetworkManager.getInstance().getHttpClient())
                .build();
        Fresco.initialize(getApplicationContext(), config);

        SocialConfig.configureSocialSdk();

        // Assigned last: callers such as CmdIntentService reach the DAO session through this
        // static, which stays null until here.
        instance = this;
    }

    /**
     * Created on the first call and reused afterwards. getWritableDatabase opens or creates the
     * file and routes version changes to CacheOpenHelper's empty onUpgrade.
     */
    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            CacheOpenHelper openHelper = new CacheOpenHelper(this, "cache_db", null);
            daoMaster = new DaoMaster(openHelper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * One session is built from the master on the first call and shared by every later caller.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = getDaoMaster().newSession();
        }
        return daoSession;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Without mounted external storage no report is written and the handler goes straight to
        // killing the process.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String dateText = format.format(new Date());
                // The name carries the time to the second, so two crashes within the same second
                // write to the same file.
                File file = new File(getExternalFilesDir(null), dateText + "_error_log.txt");

                PrintStream printStream = new PrintStream(new FileOutputStream(file));
                // Reflects over the public fields of android.os.Build and prints each as "name :
                // value".
                for (Field field : Class.forName("android.os.Build").getFields()) {
                    // The device fields are static; a host may add instance ones.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    printStream.println(field.getName() + " : " + field.get(null));
                }
                printStream.println("===========我是分隔线===========");
                // The channel and version lines are fixed text written into the report, not values
                // read from the installed package.
                printStream.println("APP_CHANNEL : 示例_运动手表");
                printStream.println("APP_VERSION_NAME : 1.1.0");
                printStream.println("APP_VERSION_CODE : 110");
                printStream.println("===========我是分隔线===========");
                ex.printStackTrace(printStream);
                printStream.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Runs whether or not the report was written: this handler replaced the default one, so
        // the process is ended here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
