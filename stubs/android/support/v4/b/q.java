package android.support.v4.b;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the shortened name of android.support.v4.app.Fragment.
 */
public class q extends Fragment {
}
