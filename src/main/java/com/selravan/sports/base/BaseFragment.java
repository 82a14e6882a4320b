package com.selravan.sports.base;

import android.support.v4.b.q;

/**
 * Each fragment names its title and layout as resource ids.
 */
public abstract class BaseFragment extends q {
    public abstract int getTitleId();

    public abstract int getLayoutId();
}
