/*
 * Shows one day of activity for a chosen date: steps against a goal, distance, calories and that
 * day's route drawn on one of two map engines, plus device status, air condition, avatar and
 * nickname. onAttach takes the host activity's component as a DailyRepository for pickers and the
 * loading indicator, and its presenter as a MainDataStore for data and settings. onCreateView
 * subscribes to the store's observables and collects every subscription in one
 * CompositeSubscription, which onDestroyView unsubscribes. Subscribers write shared fields such as
 * hasNoDevice, stepTarget, dailyStats, mapType and googleMap, and the click handlers read them
 * later. Both map views are created and given lifecycle calls even though only one is visible at a
 * time.
 */
package com.selravan.sports.ui.main.daily;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.selravan.sports.R;
import com.selravan.sports.base.BaseActivity;
import com.selravan.sports.base.BaseFragment;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.network.response.WeatherResult;
import com.selravan.sports.ui.bt.BTActivity_;
import com.selravan.sports.ui.main.DailyRepository;
import com.selravan.sports.ui.main.MainDataStore;
import com.selravan.sports.util.DateUtils;
import com.selravan.sports.util.DelayTransformer;
import com.selravan.sports.util.ImageUris;
import com.selravan.sports.util.ScreenUtils;
import com.selravan.sports.view.DeviceStatusView;
import com.selravan.sports.view.FourLinePopup;
import com.selravan.sports.view.FourLinePopupAlt;
import com.selravan.sports.view.StepProgress;
import com.selravan.sports.view.ThreeLinePopup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyFragment extends BaseFragment {
    private StepProgress stepProgressView;
    private MainDataStore mainData;
    /**
     * The fragment's own copy of the date on the date button; picked dates are compared with it so
     * that choosing the same day again does not reload.
     */
    private Date selectedDate;
    private DeviceStatusView deviceStatusView;
    private MapView aMapView;
    private com.google.android.gms.maps.MapView googleMapView;
    private AMap aMap;
    private GoogleMap googleMap;
    private View topView;
    private View bottomView;
    /**
     * True while the top and bottom panels are slid off screen; the click handler flips it before
     * toggleMapSize reads it.
     */
    private boolean mapEnlarged;
    private ImageView enlargeButton;
    private View bottomAnimateView;
    private View modeIndicatorView;
    private TextView stepCountText;
    private TextView distanceText;
    private TextView calorieText;
    /**
     * The three popups are created in initPopups before the first summary fills them.
     */
    ThreeLinePopup stepCountPopup;
    FourLinePopupAlt distancePopup;
    FourLinePopup caloriePopup;
    private DailyRepository dailyRepository;
    private CompositeSubscription subscriptions;
    /**
     * Total steps from the latest day summary; it stays 0 until one arrives, and it is paired with
     * stepTarget for the progress bar.
     */
    int stepCount;
    /**
     * The latest day summary, or null until initMapLayer's subscription emits; being null makes
     * map-type switches and weather updates centre on the last location instead of drawing a
     * route.
     */
    RouteSummary dailyStats;
    /**
     * Latest goal from the store; also the starting value for the goal picker.
     */
    int stepTarget;
    // 0 = not chosen yet, 1 = AMap, 2 = Google Maps
    private int mapType = 0;
    /**
     * Both flags start false and are set only by the device subscriber in bindDeviceStatus; when
     * the device goes null only hasNoDevice changes, but the click handler checks it first.
     */
    boolean hasNoDevice;
    boolean deviceConnected;

    public static DailyFragment newInstance() {
        return new DailyFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both map views get onCreate because either may become visible after a map-type change.
        super.onActivityCreated(savedInstanceState);
        if (aMapView != null) {
            aMapView.onCreate(savedInstanceState);
        }
        if (googleMapView != null) {
            googleMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (aMapView != null) {
            aMapView.onResume();
        }
        if (googleMapView != null) {
            googleMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The map views are paused before the fragment's own pause.
        if (aMapView != null) {
            aMapView.onPause();
        }
        if (googleMapView != null) {
            googleMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both maps store their state in the same bundle as the fragment.
        if (aMapView != null) {
            aMapView.onSaveInstanceState(outState);
        }
        if (googleMapView != null) {
            googleMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (aMapView != null) {
            aMapView.onLowMemory();
        }
        if (googleMapView != null) {
            googleMapView.onLowMemory();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new CompositeSubscription is made for each view, because onDestroyView unsubscribed
        // the old one and an unsubscribed CompositeSubscription immediately unsubscribes anything
        // added to it.
        subscriptions = new CompositeSubscription();

        View view = inflater.inflate(R.layout.fragment_daily, container, false);
        topView = view.findViewById(R.id.top_view);
        bottomView = view.findViewById(R.id.bottom_view);
        modeIndicatorView = view.findViewById(R.id.mode_indicator_ll);
        enlargeButton = (ImageView) view.findViewById(R.id.enlarge_btn);
        deviceStatusView = (DeviceStatusView) view.findViewById(R.id.device_status_view);
        stepProgressView = (StepProgress) view.findViewById(R.id.step_progressView);
        bottomAnimateView = view.findViewById(R.id.bottom_animate_view);
        stepCountText = (TextView) view.findViewById(R.id.step_count_tv);
        calorieText = (TextView) view.findViewById(R.id.calorie_tv);
        distanceText = (TextView) view.findViewById(R.id.distance_tv);

        // The popups must exist before the placeholder summary below and before bindStepTarget
        // wires clicks that show them.
        initPopups(view);

        // A RouteSummary built from two nulls fills the three text views and popups before any
        // real day summary arrives.
        new RouteSummary(null, null).showSummary(stepCountText, distanceText, calorieText, stepCountPopup, distancePopup, caloriePopup, getResources());

        bindHeaderImage(view);

        bindUserName(view);

        bindWeather(view);

        bindShare(view);

        // initMaps picks the map engine and, once that engine is ready, starts the day summary
        // subscription in initMapLayer.
        initMaps(view);

        bindStepTarget(view);

        bindDeviceStatus(view);

        bindDateSelector(view);

        bindClickEvents(view);

        return view;
    }

    /**
     * The click handlers read hasNoDevice, deviceConnected and mapEnlarged, which are kept up to date
     * by the subscriptions set up earlier.
     */
    private void bindClickEvents(View view) {
        Subscription subscription;

        // DelayTransformer is applied to every click stream in this fragment before it reaches its
        // handler.
        subscription = RxView.clicks(deviceStatusView)
                .compose(DelayTransformer.<Void>getInstance())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // With no device the user goes to pairing. A connected device shows the
                        // syncing state. A disconnected device only asks to turn Bluetooth on when
                        // it is off; otherwise enableBluetooth reconnects it.
                        if (hasNoDevice) {
                            startActivity(new Intent(getContext(), BTActivity_.class));
                        } else {
                            if (deviceConnected) {
                                showDeviceSyncing();
                            } else if (!mainData.enableBluetooth()) {
                                // The result comes back to the host activity under request code
                                // 1000, not to this fragment.
                                Intent enableBtIntent = new Intent(
                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                getActivity().startActivityForResult(
                                        enableBtIntent,
                                        1000);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);

        subscription = RxView.clicks(enlargeButton)
                .compose(DelayTransformer.<Void>getInstance())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The flag is flipped first so toggleMapSize animates toward the new
                        // state.
                        mapEnlarged = !mapEnlarged;
                        toggleMapSize();
                    }
                });
        subscriptions.add(subscription);
    }

    private void showDeviceSyncing() {
        deviceStatusView.setTransferring(true);
        // The status view is marked as transferring before the sync starts; the transfer flag is
        // cleared when the store's event stream emits 0.
        Date date = mainData.syncData();
        deviceStatusView.updateLastTime(date);
    }

    private void toggleMapSize() {
        // Heights are read at click time so the slide matches the current layout. Example: a top
        // height of 300 moves the top panel from 0 to -300 over 500 ms when enlarging, and from
        // -300 back to 0 when shrinking.
        int topHeight = topView.getHeight();
        int bottomHeight = bottomView.getHeight();
        ObjectAnimator topAnimator;
        ObjectAnimator bottomAnimator;
        if (mapEnlarged) {
            topAnimator = ObjectAnimator.ofFloat(topView, "translationY", 0, -topHeight).setDuration(500);
            bottomAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", 0, bottomHeight).setDuration(500);
            enlargeButton.setImageResource(R.drawable.icon_map_shrink);
        } else {
            topAnimator = ObjectAnimator.ofFloat(topView, "translationY", -topHeight, 0).setDuration(500);
            bottomAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomHeight, 0).setDuration(500);
            enlargeButton.setImageResource(R.drawable.icon_map_enlarge);
        }
        // The mode indicator and bottomAnimateView are not animated directly; they copy each
        // frame's value from the top and bottom animators so they move in step with the panels.
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                modeIndicatorView.setTranslationY((float) animation.getAnimatedValue());
            }
        });
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bottomAnimateView.setTranslationY((float) animation.getAnimatedValue());
            }
        });
        topAnimator.start();
        bottomAnimator.start();
    }

    private void bindDateSelector(View view) {
        final Button dateButton = (Button) view.findViewById(R.id.datetime_btn);
        final View todayButton = view.findViewById(R.id.today_btn);

        final SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.calendar_datetime_pattern), Locale.getDefault());
        // Seeded from the store each time a view is built, so a recreated view shows the store's
        // date and not a stale copy.
        selectedDate = mainData.getSelectedDate();
        updateTodayButton(todayButton, selectedDate);
        dateButton.setText(dateFormat.format(selectedDate));
        Subscription subscription = RxView.clicks(dateButton)
                .compose(DelayTransformer.<Void>getInstance())
                .flatMap(new Func1<Void, Observable<Date>>() {
                    @Override
                    public Observable<Date> call(Void aVoid) {
                        return dailyRepository.pickDay(selectedDate);
                    }
                })
                .subscribe(new Action1<Date>() {
                    @Override
                    public void call(Date date) {
                        // Only a different calendar day counts. Example: with 10:00 on a day
                        // selected, picking 18:00 on the same day is ignored, so no loading
                        // indicator appears and nothing reloads.
                        if (!DateUtils.isSameDay(selectedDate, date)) {
                            selectedDate = date;
                            updateTodayButton(todayButton, date);
                            dateButton.setText(dateFormat.format(date));

                            // The loading indicator shown here is hidden in initMapLayer when the
                            // next day summary arrives.
                            dailyRepository.showLoading();


                            mainData.setSelectedDate(date);
                        }
                    }
                });
        subscriptions.add(subscription);

        // The dates are not compared here; updateTodayButton keeps the button invisible while the
        // start date is already shown.
        subscription = RxView.clicks(todayButton)
                .compose(DelayTransformer.<Void>getInstance())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The button is hidden directly because the date is about to become the
                        // start date.
                        todayButton.setVisibility(View.INVISIBLE);
                        selectedDate = mainData.getStartDate();
                        dateButton.setText(dateFormat.format(selectedDate));

                        dailyRepository.showLoading();
                        mainData.setSelectedDate(selectedDate);
                    }
                });
        subscriptions.add(subscription);

    }

    private void updateTodayButton(View todayButton, Date date) {
        // The button is visible only when the shown day differs from the store's start date,
        // compared by calendar day.
        if (DateUtils.isSameDay(mainData.getStartDate(), date)) {
            todayButton.setVisibility(View.INVISIBLE);
        } else {
            todayButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindDeviceStatus(View view) {
        Subscription subscription;
        subscription = mainData.getDeviceObservable().subscribe(new Action1<MyDevice>() {
            @Override
            public void call(MyDevice device) {
                // A null device means none is paired. hasNoDevice and deviceConnected drive the click
                // handling in bindClickEvents.
                if (device == null) {
                    hasNoDevice = true;
                    deviceStatusView.showNoDevice();
                } else {
                    hasNoDevice = false;
                    deviceConnected = device.connect;
                    if (device.connect) {
                        Date date = mainData.getLastSyncDate();
                        deviceStatusView.showSyncing(date);
                    } else {
                        deviceStatusView.showDisconnected();
                    }
                }
            }
        });
        subscriptions.add(subscription);

        // Sync events are split by sign: 0 ends the transfer indicator, a positive value restarts
        // the status view's timer, and a negative value shows a pending sync.
        subscription = mainData.getEventObservable().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer sync) {
                if (sync == 0) {
                    deviceStatusView.setTransferring(false);
                } else if (sync > 0) {
                    deviceStatusView.restartTimer();
                } else {
                    deviceStatusView.showSyncPending();
                }
            }
        });
        subscriptions.add(subscription);
    }

    private void bindStepTarget(View view) {
        // Tapping a stat row opens the popup for that stat below the row.
        view.findViewById(R.id.step_count_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepCountPopup.showBelow(v);
            }
        });
        view.findViewById(R.id.distance_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distancePopup.showBelow(v);
            }
        });
        view.findViewById(R.id.calorie_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caloriePopup.showBelow(v);
            }
        });

        final TextView targetText = (TextView) view.findViewById(R.id.target_tv);

        Subscription subscription;
        // The goal and summary subscribers both call setProgress with the latest stepTarget and
        // stepCount, so whichever emits later, the bar uses both current values.
        subscription = mainData.getStepGoalObservable().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer target) {
                stepTarget = target;
                // Example: a target of 8000 shows the target label, a full-width colon, 8000, then
                // the step label.
                targetText.setText(getString(R.string.target) + "：" + stepTarget + getString(R.string.step));
                stepProgressView.setProgress(stepTarget, stepCount);
            }
        });
        subscriptions.add(subscription);


        // The picker starts at the current target. The chosen goal is only written to the store;
        // the label and progress change only when getStepGoalObservable emits.
        subscription = RxView.clicks(view.findViewById(R.id.target_rl))
                .compose(DelayTransformer.<Void>getInstance())
                .flatMap(new Func1<Void, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Void aVoid) {
                        return dailyRepository.pickStepGoal(stepTarget);
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer goal) {
                        mainData.setStepGoal(goal);
                    }
                });
        subscriptions.add(subscription);
    }

    private void updateMapVisibility() {
        // Any mapType other than 1 shows the Google map. INVISIBLE keeps the hidden view laid out.
        if (mapType == 1) {
            aMapView.setVisibility(View.VISIBLE);
            googleMapView.setVisibility(View.INVISIBLE);
        } else {
            aMapView.setVisibility(View.INVISIBLE);
            googleMapView.setVisibility(View.VISIBLE);
        }
    }

    private void bindMapData() {
        // aMap is taken synchronously in initMaps, so it is not null-checked. googleMap stays null
        // until its getMapAsync callback runs, so Google drawing is skipped before then. Callers
        // must ensure dailyStats is not null.
        if (mapType == 1) {
            dailyStats.drawOnAMap(aMap);
        } else if (googleMap != null) {
            dailyStats.drawOnGoogleMap(googleMap);
        }
    }

    private void moveToLastLocation() {
        // Uses the same engine choice and null rule as bindMapData.
        if (mapType == 1) {
            MapHelper.moveToLastLocation(aMap);
        } else if (googleMap != null) {
            MapHelper.moveToLastLocationGoogle(googleMap);
        }
    }

    private void initMaps(View view) {
        aMapView = (MapView) view.findViewById(R.id.map);
        googleMapView = (com.google.android.gms.maps.MapView) view.findViewById(R.id.map2);

        // The AMap instance is fetched now, whichever engine ends up visible, because the
        // listeners below need it.
        aMap = aMapView.getMap();

        // mapType 0 means not chosen yet: a Chinese locale picks AMap (1), any other picks Google
        // (2). A fragment instance whose view is rebuilt keeps its earlier choice.
        if (mapType == 0) {
            if (ScreenUtils.isChineseLocale(getContext())) {
                mapType = 1;
            } else {
                mapType = 2;
            }
        }
        updateMapVisibility();
        Subscription subscription;
        // A stored type of 0 follows the same locale rule. Only a real change switches engines.
        // Example: stored 2 while AMap shows turns on the Google view, then redraws dailyStats if
        // a summary exists, or else centres on the last location.
        subscription = mainData.getMapType().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer type) {
                if (type == 0) {
                    if (ScreenUtils.isChineseLocale(getContext())) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                }

                if (mapType != type) {
                    mapType = type;
                    updateMapVisibility();
                    if (dailyStats != null) {
                        bindMapData();
                    } else {
                        moveToLastLocation();
                    }
                }
            }
        });
        subscriptions.add(subscription);

        // Only the engine visible at creation calls initMapLayer from its ready callback, so the
        // day summary subscription starts once that map can draw. Both engines are still prepared:
        // AMap gets setupMap and the Google map reference is stored. A later switch reuses the
        // same subscription through bindMapData.
        if (mapType == 1) {
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // The listener is removed before setup so the setup runs only once.
                    aMap.setOnMapLoadedListener(null);
                    MapHelper.setupMap(aMap);

                    initMapLayer();
                }
            });
            googleMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    DailyFragment.this.googleMap = googleMap;
                }
            });
        } else {
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    aMap.setOnMapLoadedListener(null);
                    MapHelper.setupMap(aMap);
                }
            });

            googleMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    DailyFragment.this.googleMap = googleMap;

                    initMapLayer();
                }
            });
        }
    }

    private void initMapLayer() {
        // Each summary is stored, drawn on the current engine, written to the texts and popups,
        // and used to refresh the progress bar. The loading indicator shown by a date change is
        // then hidden.
        Subscription subscription = mainData.getDaySummaryObservable()
                .subscribe(new Action1<RouteSummary>() {
                    @Override
                    public void call(final RouteSummary summary) {
                        dailyStats = summary;

                        bindMapData();

                        summary.showSummary(stepCountText, distanceText, calorieText, stepCountPopup, distancePopup, caloriePopup, getResources());

                        stepCount = summary.totalCount;
                        stepProgressView.setProgress(stepTarget, stepCount);

                        dailyRepository.hideLoading();
                    }
                });
        subscriptions.add(subscription);
    }

    private void initPopups(View view) {
        // Each popup is created with its own indicator image from the stat row.
        final ImageView stepPopupIndicator = (ImageView) view.findViewById(R.id.pop_indicator1);
        ImageView distancePopupIndicator = (ImageView) view.findViewById(R.id.pop_indicator2);
        ImageView caloriePopupIndicator = (ImageView) view.findViewById(R.id.pop_indicator3);

        stepCountPopup = ThreeLinePopup.create(getContext(), stepPopupIndicator);
        distancePopup = FourLinePopupAlt.create(getContext(), distancePopupIndicator);
        caloriePopup = FourLinePopup.create(getContext(), caloriePopupIndicator);
    }

    private void bindShare(View view) {
        Subscription subscription = RxView.clicks(view.findViewById(R.id.share_iv))
                .compose(DelayTransformer.<Void>getInstance())
                .flatMap(new Func1<Void, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Void aVoid) {
                        // The capture uses the visible engine and is given topView's height and
                        // bottomView's top, both read at click time. The resulting bitmap goes to
                        // the store for sharing.
                        if (mapType == 1) {
                            return MapHelper.screenshotAmap(getActivity(), aMapView, topView.getHeight(), bottomView.getTop());
                        } else {
                            return MapHelper.screenshotGoogle(getActivity(), googleMap, topView.getHeight(), bottomView.getTop());
                        }
                    }
                }).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        mainData.shareBitmap(getActivity(), bitmap);
                    }
                });
        subscriptions.add(subscription);


    }

    private void bindWeather(View view) {
        final TextView airConditionText = (TextView) view.findViewById(R.id.air_condition_tv);
        Subscription subscription;
        subscription = mainData.getWeatherObservable()
                .subscribe(new Subscriber<WeatherResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(WeatherResult weatherResult) {
                        // Every weather emission recentres the map on the last location when there
                        // is no route to show: either no summary has arrived yet or the summary is
                        // empty.
                        if (dailyStats == null || dailyStats.isEmpty) {
                            moveToLastLocation();
                        }
                        // A null result clears the text; otherwise only the first entry of the
                        // result list is shown. Errors are ignored, and because onError ends the
                        // subscription, weather stops updating for this view.
                        if (weatherResult == null) {
                            airConditionText.setText("");
                        } else {
                            airConditionText.setText(getString(R.string.air_condition) + "：" + weatherResult.result.get(0).airCondition);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindUserName(View view) {
        final TextView nameText = (TextView) view.findViewById(R.id.name_tv);
        Subscription subscription;
        subscription =
                mainData.getNicknameObservable().subscribe(new Action1<String>() {
                    @Override
                    public void call(String name) {
                        // Null and empty names both show the none string.
                        if (TextUtils.isEmpty(name)) {
                            nameText.setText(R.string.none);
                        } else {
                            nameText.setText(name);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void bindHeaderImage(View view) {
        final SimpleDraweeView headerView = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        Subscription subscription = mainData.getAvatarObservable()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        // A null URL shows the bundled default header through a resource URI.
                        if (url == null) {
                            headerView.setImageURI(ImageUris.resUri(R.drawable.default_header));
                        } else {
                            headerView.setImageURI(Uri.parse(url));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public int getIconId() {
        return R.drawable.tab_daily;
    }

    @Override
    public int getTitleId() {
        return R.string.daily;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The casts require the host to be a BaseActivity whose component is a DailyRepository and
        // whose presenter is a MainDataStore, or attaching throws ClassCastException. Both are set
        // here, before onCreateView's binders use them.
        dailyRepository = (DailyRepository) ((BaseActivity) context).getComponent();

        mainData = (MainDataStore) ((BaseActivity) context).getPresenter();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first stops store emissions from touching views that are being torn down.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        // The status view is reset to the pending-sync state before the maps are destroyed.
        deviceStatusView.showSyncPending();
        if (aMapView != null) {
            aMapView.onDestroy();
        }
        if (googleMapView != null) {
            googleMapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the Google view gets onStart and onStop; the AMap view is driven by the other
        // lifecycle callbacks.
        if (googleMapView != null) {
            googleMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleMapView != null) {
            googleMapView.onStop();
        }
    }
}
