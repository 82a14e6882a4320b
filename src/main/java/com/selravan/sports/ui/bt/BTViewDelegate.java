/*
 * Implements the Bluetooth picker's views. setupLists configures the toolbar menu and both
 * RecyclerViews and turns menu picks, row taps and swipes into events on four PublishSubjects,
 * which the activity subscribes to. A scanning flag decides which menu action is visible, and each
 * scan start arms a ten-second timer that resets the scan UI. onDestroy cancels that timer, closes
 * the dialog and completes all subjects.
 */
package com.selravan.sports.ui.bt;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.util.ToolbarUtils;
import com.selravan.sports.view.DividerItemDecoration;
import com.selravan.sports.view.OnSwipeListener;
import com.selravan.sports.view.RecyclerItemClickListener;
import com.selravan.sports.view.SwipeDeleteCallback;
import com.selravan.sports.view.adapter.BluetoothDeviceAdapter;
import com.selravan.sports.view.adapter.MyDeviceAdapter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BTViewDelegate implements BTView {
    Toolbar toolbar;

    RecyclerView nearbyDevicesList;

    RecyclerView myDevicesList;

    ProgressBar progressBar;

    TextView nearbyDevicesView;

    TextView myDevicesView;

    /**
     * Built on the first showProgress call and reused afterwards.
     */
    private MaterialDialog progressDialog;

    BaseActivity activity;

    MyDeviceAdapter myDevicesAdapter;
    private BluetoothDeviceAdapter nearbyDevicesAdapter;
    /**
     * Read by prepareOptionsMenu; every change is followed by invalidateOptionsMenu so the menu is
     * prepared again.
     */
    private boolean scanning;
    /**
     * Pending reset of the scan UI, or null before the first scan.
     */
    private Subscription scanTimeout;

    /**
     * PublishSubjects hand events only to current subscribers, so taps made before the activity
     * subscribes are dropped. Positions and ids are emitted rather than objects, and the activity
     * maps them back to its own lists.
     */
    PublishSubject<Integer> nearbyClickSubject = PublishSubject.create();
    PublishSubject<Integer> myDeviceClickSubject = PublishSubject.create();
    PublishSubject<Long> removeSubject = PublishSubject.create();
    PublishSubject<Boolean> toggleSubject = PublishSubject.create();

    @Override
    public int getLayoutId() {
        return R.layout.activity_btscan;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, since its callback calls invalidateOptionsMenu on the
        // activity that is set to null below.
        if (scanTimeout != null && !scanTimeout.isUnsubscribed()) {
            scanTimeout.unsubscribe();
        }
        // Dismisses a validation dialog still on screen before the activity goes.
        hideProgress();
        activity = null;
        // Completing the subjects ends the activity's subscriptions on them.
        nearbyClickSubject.onCompleted();
        myDeviceClickSubject.onCompleted();
        toggleSubject.onCompleted();
        removeSubject.onCompleted();
    }

    /**
     * Needs the toolbar, both lists and activity to be set; it runs from onViewChanged once the
     * views are bound.
     */
    void setupLists() {
        ToolbarUtils.setupBackToolbar(toolbar, activity, R.string.scan_device);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Scan sends true and stop sends false; any other item is consumed without an
                // event.
                if (menuItem.getItemId() == R.id.action_scan) {
                    toggleSubject.onNext(true);
                } else if (menuItem.getItemId() == R.id.action_stop) {
                    toggleSubject.onNext(false);
                }
                return true;
            }
        });

        // The list's own size does not change with its contents, which lets RecyclerView skip some
        // layout passes.
        nearbyDevicesList.setHasFixedSize(true);
        nearbyDevicesList.setLayoutManager(new LinearLayoutManager(activity));
        nearbyDevicesList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        nearbyDevicesAdapter = new BluetoothDeviceAdapter(activity.getLayoutInflater());
        nearbyDevicesList.setAdapter(nearbyDevicesAdapter);

        // Taps send the row position; long presses do nothing.
        nearbyDevicesList.addOnItemTouchListener(new RecyclerItemClickListener(activity,
                nearbyDevicesList,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        nearbyClickSubject.onNext(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        myDevicesList.setHasFixedSize(true);
        myDevicesList.setLayoutManager(new LinearLayoutManager(activity));
        myDevicesList.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.VERTICAL));
        myDevicesAdapter = new MyDeviceAdapter(activity.getLayoutInflater());
        myDevicesList.setAdapter(myDevicesAdapter);

        myDevicesList.addOnItemTouchListener(new RecyclerItemClickListener(activity, myDevicesList,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        myDeviceClickSubject.onNext(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
        // A swipe sends the saved row's database id; the row is not removed here, because the
        // activity removes it from its list and shows the list again.
        ItemTouchHelper.Callback callback = new SwipeDeleteCallback(
                new OnSwipeListener() {

                    @Override
                    public void onSwiped(int position) {
                        Long id = myDevicesAdapter.getDeviceId(position);
                        removeSubject.onNext(id);
                    }
                }, false, true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(myDevicesList);
    }

    @Override
    public Observable<Integer> nearbyDeviceClicks() {
        return nearbyClickSubject;
    }

    @Override
    public Observable<Integer> savedDeviceClicks() {
        return myDeviceClickSubject;
    }

    @Override
    public Observable<Boolean> scanToggles() {
        return toggleSubject;
    }

    @Override
    public Observable<Long> deleteRequests() {
        return removeSubject;
    }

    @Override
    public void showProgress() {
        // cancelable(true) lets Back close the dialog, while taps outside it are ignored.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this.activity)
                    .title(R.string.validating)
                    .progress(true, 0)
                    .cancelable(true)
                    .canceledOnTouchOutside(false)
                    .build();
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void startScanUi() {
        // Showing the progress bar and rebuilding the menu swaps the scan action for stop.
        scanning = true;
        progressBar.setVisibility(View.VISIBLE);
        activity.invalidateOptionsMenu();

        // The scan UI is reset after ten seconds; a timeout still pending from an earlier scan is
        // cancelled first.
        if (scanTimeout != null && !scanTimeout.isUnsubscribed()) {
            scanTimeout.unsubscribe();
        }
        // Example: a scan at 0 s followed by another at 6 s cancels the first timer, so the UI
        // resets at 16 s. The timer only resets the UI; it does not stop the Bluetooth scan.
        scanTimeout = Observable
                .timer(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        stopScanUi();
                    }
                });
    }

    @Override
    public void stopScanUi() {
        scanning = false;
        // INVISIBLE hides the bar but keeps its space, and rebuilding the menu brings the scan
        // action back.
        progressBar.setVisibility(View.INVISIBLE);
        activity.invalidateOptionsMenu();
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        // Inflates both actions; prepareOptionsMenu then hides one of them.
        activity.getMenuInflater().inflate(R.menu.menu_bt, menu);
        return true;
    }

    @Override
    public boolean prepareOptionsMenu(Menu menu) {
        // Exactly one of scan and stop is visible, chosen by the scanning flag.
        if (scanning) {
            MenuItem item = menu.findItem(R.id.action_scan);
            item.setVisible(false);
            item = menu.findItem(R.id.action_stop);
            item.setVisible(true);
        } else {
            MenuItem item = menu.findItem(R.id.action_scan);
            item.setVisible(true);
            item = menu.findItem(R.id.action_stop);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public void showDevices(List<BluetoothDevice> foundDevices) {
        // Null hides the nearby header and list, as when a new scan clears results; an empty list
        // still shows both.
        if (foundDevices == null) {
            nearbyDevicesView.setVisibility(View.GONE);
            nearbyDevicesList.setVisibility(View.GONE);
        } else {
            nearbyDevicesAdapter.setDevices(foundDevices);
            nearbyDevicesView.setVisibility(View.VISIBLE);
            nearbyDevicesList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSavedDevices(List<MyDevice> devices) {
        // Saved devices are hidden when the list is null or empty, for example after the last one
        // is swiped away.
        if (devices == null || devices.isEmpty()) {
            myDevicesView.setVisibility(View.GONE);
            myDevicesList.setVisibility(View.GONE);
        } else {
            myDevicesAdapter.setDevices(devices);
            myDevicesView.setVisibility(View.VISIBLE);
            myDevicesList.setVisibility(View.VISIBLE);
        }
    }
}
