/*
 * Stand-in for the AMap location SDK's AMapLocationClient (the vendor's location server): takes
 * the fix from Android's LocationManager and, when an address is asked for, fills address,
 * province, city and district from android.location.Geocoder on a worker thread. Results reach
 * the listener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    /** The SDK's default interval between fixes in continuous mode. */
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService geocoding = Executors.newSingleThreadExecutor();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean requesting;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location fix) {
            // A second provider's fix can still be queued after a single request was stopped.
            if (!requesting) {
                return;
            }
            if (option.isOnceLocation()) {
                stopUpdates();
            }
            if (option.isNeedAddress()) {
                geocoding.execute(() -> deliver(withAddress(fix)));
            } else {
                deliver(new AMapLocation(fix));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Restarts the request on every enabled provider. With none enabled, or without the location
     * permission, the listener gets a result with the matching error code. A destroyed client
     * does nothing.
     */
    public void startLocation() {
        if (geocoding.isShutdown()) {
            return;
        }
        stopUpdates();
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, fixListener, Looper.getMainLooper());
                    requesting = true;
                }
            }
            if (!requesting) {
                deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_LOCATION));
            }
        } catch (SecurityException e) {
            stopUpdates();
            deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
        }
    }

    public void onDestroy() {
        stopUpdates();
        listener = null;
        handler.removeCallbacksAndMessages(null);
        geocoding.shutdownNow();
    }

    private void stopUpdates() {
        if (requesting) {
            locationManager.removeUpdates(fixListener);
            requesting = false;
        }
    }

    /**
     * A failed address lookup still reports the fix, with empty address fields.
     */
    private AMapLocation withAddress(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.setAddress(found.get(0));
                }
            } catch (IOException e) {
                Log.w(TAG, "Address lookup failed", e);
            }
        }
        return location;
    }

    private void deliver(final AMapLocation location) {
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
