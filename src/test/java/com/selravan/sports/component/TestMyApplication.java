package com.selravan.sports.component;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for MyApplication: Fresco's native loader runs in test mode under the JVM.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
