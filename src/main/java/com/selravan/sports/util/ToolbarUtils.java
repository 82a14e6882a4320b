package com.selravan.sports.util;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selravan.sports.base.BaseActivity;

public class ToolbarUtils {

    /**
     * Makes the toolbar the activity's action bar with the title and a back arrow that finishes
     * the activity.
     */
    public static void setupBackToolbar(Toolbar toolbar, final BaseActivity activity, int titleRes) {
        setupToolbar(toolbar, activity, activity.getString(titleRes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Makes the toolbar the activity's action bar with the title and a back arrow that runs
     * navigation.
     */
    public static void setupToolbar(Toolbar toolbar, BaseActivity activity, String title,
                                    View.OnClickListener navigation) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(navigation);
    }
}
