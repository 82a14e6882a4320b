/*
 * Creates the Bluetooth view delegate for an activity and registers it with the notifier that is
 * current at that moment, which is the activity's own during its setup. When content is set,
 * onViewChanged looks up the toolbar, progress bar, both headers and both lists, then calls
 * setupLists, which needs all of them.
 */
package com.selravan.sports.ui.bt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BTViewDelegateImp_
        extends BTViewDelegate
        implements OnViewChangedListener {

    private Context context;

    private BTViewDelegateImp_(Context context) {
        this.context = context;
        init();
    }

    public static BTViewDelegateImp_ create(Context context) {
        return new BTViewDelegateImp_(context);
    }

    private void init() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Any other context type leaves activity null; only a warning is logged.
        if (context instanceof BaseActivity) {
            activity = ((BaseActivity) context);
        } else {
            Log.w("BTViewDelegateImp_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext BaseActivity won't be populated");
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.activity_btscan2_pb));
        nearbyDevicesView = ((TextView) hasViews.findViewById(R.id.nearby_devices_tv));
        myDevicesView = ((TextView) hasViews.findViewById(R.id.my_devices_tv));
        // recyclerview0 holds the saved devices and recyclerview the nearby ones.
        myDevicesList = ((RecyclerView) hasViews.findViewById(R.id.recyclerview0));
        nearbyDevicesList = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        setupLists();
    }

}
