package android.support.b;

import android.support.multidex.MultiDexApplication;

/**
 * Stand-in for the shortened name of android.support.multidex.MultiDexApplication.
 */
public class b_2 extends MultiDexApplication {
}
