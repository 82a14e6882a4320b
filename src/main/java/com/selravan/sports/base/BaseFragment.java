package com.selravan.sports.base;

import android.support.v4.app.Fragment;

/**
 * Each fragment names its title and tab icon as resource ids.
 */
public abstract class BaseFragment extends Fragment {
    public abstract int getTitleId();

    public abstract int getIconId();
}
